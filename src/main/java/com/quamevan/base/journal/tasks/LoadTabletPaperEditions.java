/*
 * Parses a feed of tablet paper editions in the background when a connection exists, then reads
 * every stored edition from the local database and hands the list to the listener. The listener
 * gets the stored list whatever the parse result was, so it sees earlier editions when offline.
 * onLoadingFailed is declared but not called in this class. Context must be set before execute,
 * whose first parameter is the feed path.
 */
package com.quamevan.base.journal.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevan.base.journal.db.TabletsPaperDatabase;
import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.xml.TabletsPaperXmlParser;
import com.quamevan.common.utils.HttpManager;

import java.util.ArrayList;

public class LoadTabletPaperEditions extends AsyncTask<String, Void, Boolean> {
	
	private Context context;
	private String path;
	private OnTabletPaperEditionsLoadingCompleteListener onCompleteListener;
	
	@Override
	protected Boolean doInBackground(String... values) {
		this.path = values[0];
		// Offline, the task returns false without parsing, leaving the database as it was for the
		// read in onPostExecute.
		if(HttpManager.getInstance().isConnected(context)) {
			return TabletsPaperXmlParser.parse(context, path);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		TabletsPaperDatabase tabletsPaperDatabase = new TabletsPaperDatabase(context);
		// The database is opened and closed on the UI thread for this single query, before the
		// listener runs.
		ArrayList<TabletsEdition> editions = tabletsPaperDatabase.selectEditions();
		tabletsPaperDatabase.close();
		if(onCompleteListener != null) {
			onCompleteListener.onCompleteTabletPaperEditionsLoading(editions);
		}
		super.onPostExecute(result);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public OnTabletPaperEditionsLoadingCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}
	
	public void setOnCompleteListener(OnTabletPaperEditionsLoadingCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
	
	public interface OnTabletPaperEditionsLoadingCompleteListener {
		void onCompleteTabletPaperEditionsLoading(ArrayList<TabletsEdition> editions);
		void onLoadingFailed(String errorMessage);
	}
}
