/*
 * Background task that downloads an image from its first URL argument through HttpManager and
 * then, on the UI thread, puts it into the target image view. Any failure yields a null bitmap,
 * which is skipped. A cancelled task leaves the view unchanged, and the image view has to be set
 * before the task completes.
 */
package com.quamevan.common.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.quamevan.common.utils.HttpManager;

public class LoadImageFromUrl extends AsyncTask<String, Void, Bitmap> {

    private static final String LOG_TAG = "LoadImageFromUrl";

    private ImageView imageView;

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bmp = null;
        if (params.length > 0) {
            String url = params[0];
            try {
                bmp = HttpManager.getInstance().loadImage(url);
            } catch (Exception e) {
            }
        }
        return bmp;

    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null && imageView != null && !isCancelled()) {
            imageView.setImageBitmap(result);
        }
        super.onPostExecute(result);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

}
