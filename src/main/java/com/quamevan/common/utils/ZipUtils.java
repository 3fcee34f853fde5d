package com.quamevan.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.InputStream;
import java.util.zip.ZipFile;

/**
 * Decodes images stored in zip entries, scaling large ones down.
 */
public class ZipUtils {

    private ZipUtils() {
    }

    private static final String LOG_TAG = "ZipUtils";

    public static int IO_BUFFER_SIZE = 1024; // 1kb

    /**
     * 
     * Creates a Bitmap limited to 2048 x 2048.
     * 
     * @param zip
     * @param fileName
     * @return Bitmap or null
     */
    public static Bitmap getImage(final ZipFile zip, final String fileName) {
        // Default limit is 2048 pixels per side.
        return getImage(zip, fileName, 2048, 2048);
    }

    /**
     * Creates a Bitmap with size scaled by maxwidth and maxHeight parameters
     * 
     * @param zip
     * @param fileName
     * @param maxWidth the maximum width of the image.
     * @param maxHeight the maximum height of the image.
     * @return Bitmap or null
     */
    public static Bitmap getImage(final ZipFile zip, final String fileName, int maxWidth, int maxHeight) {
        InputStream in = null;
        Bitmap bm = null;
        try {
            InputStream is = zip.getInputStream(zip.getEntry(fileName));

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: reads the size without allocating pixels.
            options.inJustDecodeBounds = true;
            // Get bitmap size
            BitmapFactory.decodeStream(is, null, options);
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            // The bounds pass consumed the stream, so the entry is opened again for the real
            // decode.
            IOUtilities.closeStream(is);

            in = zip.getInputStream(zip.getEntry(fileName));

            // Only images strictly smaller on both sides skip scaling; one exactly at the limit is
            // scaled by a factor of 1.
            if (originalWidth < maxWidth && originalHeight < maxHeight) {
                bm = BitmapFactory.decodeStream(in);
            } else {
                float factor;
                // The tighter of the two limits decides, so both sides fit and neither grows; e.g.
                // 4096x1024 with a 2048 limit gives 0.5, 2048x1024 gives 1.
                if ((float) maxWidth / (float) (originalWidth) < (float) maxHeight / (float) (originalHeight)) {
                    factor = (float) maxWidth / (float) (originalWidth);
                } else {
                    factor = (float) maxHeight / (float) (originalHeight);
                }

                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inDither = true;

                // Scale uniformly so the aspect ratio is kept
                Bitmap source = BitmapFactory.decodeStream(in, null, options);

                Matrix matrix = new Matrix();
                matrix.postScale(factor, factor);
                // The full-size source is decoded before scaling, so both bitmaps are in memory at
                // once until recycle.
                bm = Bitmap.createBitmap(source, 0, 0, originalWidth, originalHeight, matrix, true);
                source.recycle();
                System.gc();

                Log.i(LOG_TAG, "getImage[scale factor: " + factor + " max width: " + maxWidth + " max height: "
                        + maxHeight + " original width: " + originalWidth + " original height: " + originalHeight
                        + " scaled width: " + bm.getWidth() + " scaled height: " + bm.getHeight() + "]");
            }
        } catch (Exception e) {
        } finally {
            // Any failure leaves bm null, so the caller gets null.
            IOUtilities.closeStream(in);
        }

        return bm;
    }

}
