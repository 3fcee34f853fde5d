/*
 * Fetches the details of one gallery in the background. The path set beforehand is a format string
 * filled with the gallery's id and group, and the parser is given the gallery object itself to
 * work on. The listener receives that same gallery object after the task, whether or not a
 * connection existed or parsing succeeded; the Boolean result is not passed on. Context and path
 * must be set before execute.
 */
package com.quamevan.base.journal.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevan.base.journal.model.PhotoGallery;
import com.quamevan.base.journal.xml.GalleryXmlParser;
import com.quamevan.common.utils.HttpManager;

public class LoadSingleGallery extends AsyncTask<PhotoGallery, Void, Boolean> {
	
	private Context context;
	private String path;
	private PhotoGallery gallery;
	private OnCompleteLoadSingleGallery onCompleteListener;
	
	@Override
	protected Boolean doInBackground(PhotoGallery... values) {
		this.gallery = values[0];
		if(HttpManager.getInstance().isConnected(context)) {
			// Example: a path "g/%s/%s" with id 7 and group 3 becomes "g/7/3". A null path makes
			// String.format throw.
			return GalleryXmlParser.parse(context, String.format(path, gallery.getId(), gallery.getGroup()), gallery);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(onCompleteListener != null) {
			// Passes the gallery received in doInBackground, so the listener cannot tell a filled
			// gallery from one left unchanged by a failed or offline load.
			onCompleteListener.onCompleteSingleGalleryLoading(gallery);
		}
		super.onPostExecute(result);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public OnCompleteLoadSingleGallery getOnCompleteListener() {
		return onCompleteListener;
	}
	
	public void setOnCompleteListener(OnCompleteLoadSingleGallery onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
	
	public interface OnCompleteLoadSingleGallery {
		void onCompleteSingleGalleryLoading(PhotoGallery gallery);
		void onLoadingFailed(String errorMessage);
	}
}
