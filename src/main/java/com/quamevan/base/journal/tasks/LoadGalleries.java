/*
 * Parses a photo gallery feed in the background when a connection exists, then loads every stored
 * gallery from the local database and passes the list to the listener. The listener gets the
 * stored list whatever the parse result was. onLoadingFailed is declared but not called in this
 * class, so a false result goes unreported. Context must be set before execute, whose first
 * parameter is the feed path.
 */
package com.quamevan.base.journal.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevan.base.journal.db.GalleryDatabase;
import com.quamevan.base.journal.model.PhotoGallery;
import com.quamevan.base.journal.xml.GalleryXmlParser;
import com.quamevan.common.utils.HttpManager;

import java.util.ArrayList;

public class LoadGalleries extends AsyncTask<String, Void, Boolean> {
	
	private Context context;
	private String path;
	private OnGalleriesLoadingCompleteListener onCompleteListener;
	
	@Override
	protected Boolean doInBackground(String... values) {
		path = values[0];
		// Offline, the task returns false without parsing, so onPostExecute reads whatever
		// galleries were stored before.
		if(HttpManager.getInstance().isConnected(context)) {
			return GalleryXmlParser.parse(context, path);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		GalleryDatabase galleryDatabase = new GalleryDatabase(context);
		// The database is opened and closed on the UI thread for this single query, before the
		// listener runs.
		ArrayList<PhotoGallery> galleries = galleryDatabase.selectAll();
		galleryDatabase.close();
		if(onCompleteListener != null) {
			onCompleteListener.onCompleteGalleriesLoading(galleries);
		}
		super.onPostExecute(result);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public OnGalleriesLoadingCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}
	
	public void setOnCompleteListener(OnGalleriesLoadingCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
	
	public interface OnGalleriesLoadingCompleteListener {
		void onCompleteGalleriesLoading(ArrayList<PhotoGallery> galleries);
		void onLoadingFailed(String errorMessage);
	}
}
