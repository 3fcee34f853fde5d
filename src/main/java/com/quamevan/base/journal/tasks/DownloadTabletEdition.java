/*
 * Downloads one edition file in the background through FileManager, shows its progress on an
 * optional indicator and, on success, records the edition and its supplements in the local
 * database. Context, edition and the classifieds flag must be set before execute, because
 * doInBackground and onPostExecute read them. FileManager reports back through updateProgress,
 * which hands the values over to the UI thread. The downloading flag is raised in onPreExecute and
 * lowered on completion, failure or cancellation, and the listener is told which of these
 * happened.
 */
package com.quamevan.base.journal.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quamevan.base.journal.db.DownloadedDatabase;
import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.model.TabletsSupplement;
import com.quamevan.common.interfaces.DownloadIndicator;
import com.quamevan.common.interfaces.DownloadProgressReciever;
import com.quamevan.common.utils.FileManager;

import java.io.File;
import java.util.ArrayList;

public class DownloadTabletEdition extends AsyncTask<String, Integer, File> implements DownloadProgressReciever {
	public static final String TAG = "DownloadTabletEdition";
	
	private DownloadIndicator indicator;
	private Context context;
	private TabletsEdition edition;
	private DownloadStatusListener downloadStatusListener;
	/**
	 * Read through isDownloading; it is true from onPreExecute until one of the completion,
	 * failure or cancellation paths clears it.
	 */
	private boolean downloading;
	private boolean classifieds;
	
	@Override
	protected void onPreExecute() {
		downloading = true;
		super.onPreExecute();
	}
	
	@Override
	public boolean updateProgress(int percentagem, int currentBytes, int totalBytes) {
		if(!isCancelled()) {
			publishProgress(percentagem, currentBytes, totalBytes);
			return true;
		}
		return false;
	}
	
	@Override
	protected File doInBackground(String... params) {
		// Needs at least three parameters, which are passed in the same order to downloadFile; a
		// null return is handled as a failure in onPostExecute.
		return FileManager.getInstance().downloadFile(getContext(), params[0], params[1], params[2], this);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(indicator != null && !isCancelled()) {
			indicator.setPercentage(values[0]);
			indicator.setCurrentBytes(values[1]);
			indicator.setTotalBytes(values[2]);
		}
	}

	@Override
	protected void onPostExecute(File result) {
		// Success needs a non-null file that still exists on disk and a task that was not
		// cancelled.
		if (result != null && !isCancelled() && result.exists()) {
			if (isClassifieds()) {
				edition.setClassifiedsDownloaded(true);
			} else {
				edition.setDownloaded(true);
			}
			DownloadedDatabase db = new DownloadedDatabase(getContext());
			// caso necessario atualiza, caso nao insere no DB
			if (edition.isClassifiedsDownloaded() && edition.isDownloaded()) {
				// Example: the classifieds part was marked downloaded earlier and the main part
				// finishes now, so setDownloaded(true) makes both flags true and the edition is
				// updated. When only one flag is true, the edition is inserted.
				db.updateEdition(edition);
			} else {
				db.insertEdition(edition);
			}
			// Only the supplements of the part just downloaded are stored; the flag picks between
			// the classifieds list and the main list.
			ArrayList<TabletsSupplement> supplements = isClassifieds() ? edition.getClassifiedsSupplements() : edition.getSupplements();
			for (TabletsSupplement supplement : supplements) {
				db.insertSupplement(supplement, edition);
			}
			db.close();
			Toast.makeText(
					getContext(),
					"O download dos "
							+ (isClassifieds() ? "classificados" : "cadernos") 
							+ " da edição do dia "
							+ edition.getSimpleDate()
							+ " foi concluido", Toast.LENGTH_SHORT).show();
			// Cleared before the listener runs, so a listener that checks isDownloading already
			// sees false.
			downloading = false;
			if(downloadStatusListener != null) {
				downloadStatusListener.onDownloadComplete(edition);
			}
		} else {
			downloading = false;
			// Only a missing file counts as a failure. A file that exists but ended up in this
			// branch because the task was cancelled gets no listener call and no toast here.
			if(result == null || !result.exists()) {
				if(downloadStatusListener != null) {
					downloadStatusListener.onDownloadFailure(edition, isClassifieds());
				}
				Toast.makeText(getContext(),
						"Ocorreu um erro na sua tentativa de baixar esta edi\u00e7\u00e3o, tente novamente mais tarde.", Toast.LENGTH_SHORT).show();
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask runs this instead of onPostExecute after a cancel; it clears the flag and
		// reports which part was being fetched.
		downloading = false;
		if(downloadStatusListener != null) {
			downloadStatusListener.onDownloadCancel(edition, isClassifieds());
		}
		super.onCancelled();
	}
	
	public TabletsEdition getEdition() {
		return edition;
	}

	public void setEdition(TabletsEdition edition) {
		this.edition = edition;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
	
	public DownloadIndicator getIndicator() {
		return indicator;
	}

	public void setIndicator(DownloadIndicator indicator) {
		this.indicator = indicator;
	}

	public DownloadStatusListener getDownloadStatusListener() {
		return downloadStatusListener;
	}
	
	public void setDownloadStatusListener(DownloadStatusListener downloadStatusListener) {
		this.downloadStatusListener = downloadStatusListener;
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public boolean isClassifieds() {
		return classifieds;
	}

	public void setClassifieds(boolean classifieds) {
		this.classifieds = classifieds;
	}

	/**
	 * Called on the UI thread. Complete passes only the edition, while cancel and failure also
	 * pass whether the classifieds part was being fetched.
	 */
	public interface DownloadStatusListener {
		public void onDownloadCancel(TabletsEdition edition, boolean classifieds);
		public void onDownloadComplete(TabletsEdition edition);
		public void onDownloadFailure(TabletsEdition edition, boolean classifieds);
	}
}
