/*
 * Loads the details of one tablet edition in the background, with the classifieds flag passed to
 * the parser along with the edition object. The listener receives that same edition after the
 * task, whether or not a connection existed or parsing succeeded; the Boolean result is not passed
 * on. Context and, when needed, the classifieds flag must be set before execute, whose first
 * parameter is the edition.
 */
package com.quamevan.base.journal.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.xml.TabletsPaperXmlParser;
import com.quamevan.common.utils.HttpManager;

public class LoadSingleTabletEdition extends AsyncTask<TabletsEdition, Void, Boolean> {
	
	private Context context;
	private TabletsEdition edition;
	private OnSingleTabletsEditionLoadingCompleteListener onCompleteListener;
	/**
	 * Stays false when setClassifieds is not called before execute.
	 */
	private boolean classifieds;
	
	@Override
	protected Boolean doInBackground(TabletsEdition... params) {
		this.edition = params[0];
		if(HttpManager.getInstance().isConnected(context)) {
			// Offline, the parser is skipped and the edition reaches the listener unchanged.
			return TabletsPaperXmlParser.parse(context, edition, classifieds);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(onCompleteListener != null) {
			onCompleteListener.onCompleteSingleTabletEditionLoading(edition);
		}
		super.onPostExecute(result);
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public void setClassifieds(boolean classifieds) {
		this.classifieds = classifieds;
	}
	
	public OnSingleTabletsEditionLoadingCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}
	
	public void setOnCompleteListener(OnSingleTabletsEditionLoadingCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
	
	public interface OnSingleTabletsEditionLoadingCompleteListener {
		void onCompleteSingleTabletEditionLoading(TabletsEdition edition);
		void onLoadingFailed(String errorMessage);
	}
	
}
