/*
 * Decodes one image entry from a zip file in the background and places the bitmap in an image view
 * on the UI thread. The zip file and the view are set through setters before execute, which takes
 * the entry name as its first parameter. A load error is logged and gives a null bitmap, which
 * leaves the view unchanged.
 */
package com.quamevan.base.journal.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.quamevan.common.utils.ZipUtils;

import java.util.zip.ZipFile;

public class LoadImageFromZipFile extends AsyncTask<String, Void, Bitmap> {
	
	private ImageView imageView;
	private ZipFile file;
	
	@Override
	protected Bitmap doInBackground(String... fileNames) {
		Bitmap bitmap = null;
		// With no entry name the task skips decoding and returns null.
		if(fileNames.length > 0) {
			String fileName = fileNames[0];
			try {
				bitmap = ZipUtils.getImage(file, fileName, 2048, 2048);
			} catch (Exception e) {
				// The exception is logged rather than rethrown, so onPostExecute receives null and
				// does nothing.
				Log.e(LoadImageFromZipFile.class.getSimpleName(), "Error loading image...", e);
			}
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// A null result does nothing whether or not a view is set; a bitmap with no view to
		// receive it is recycled in the next branch.
		if(result != null && imageView != null) {
			imageView.setImageBitmap(result);
		} else if(result != null) {
			// sem view para exibir, libera o bitmap
			result.recycle();
			result = null;
		}
		super.onPostExecute(result);
	}
	
	public ImageView getImageView() {
		return imageView;
	}
	
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	
	public ZipFile getFile() {
		return file;
	}
	
	public void setFile(ZipFile file) {
		this.file = file;
	}
}
