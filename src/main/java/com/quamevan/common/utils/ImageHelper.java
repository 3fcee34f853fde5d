package com.quamevan.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap transformations for the image views. Each returns a new bitmap, or the source itself when
 * nothing changes; the source is never recycled.
 */
public class ImageHelper {

    private ImageHelper() {
    }

    /**
     * Scales the bitmap to cover width x height and cuts off what overflows: the top is always
     * kept, and an overflowing width is cut evenly on both sides. A size of 0 or less, such as
     * the layout values MATCH_PARENT (-1) or WRAP_CONTENT (-2), keeps the bitmap's own size on
     * that axis. For example a 400x300 bitmap for 200x100 is scaled to 200x150 and its bottom
     * 50 rows are dropped.
     */
    public static Bitmap cropOnTop(Bitmap source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int targetWidth = width > 0 ? width : sourceWidth;
        int targetHeight = height > 0 ? height : sourceHeight;

        if (targetWidth == sourceWidth && targetHeight == sourceHeight) {
            return source;
        }

        float scale = Math.max((float) targetWidth / sourceWidth, (float) targetHeight / sourceHeight);
        // The part of the source that ends up visible, in source pixels.
        int cropWidth = Math.min(sourceWidth, Math.max(1, Math.round(targetWidth / scale)));
        int cropHeight = Math.min(sourceHeight, Math.max(1, Math.round(targetHeight / scale)));
        int left = (sourceWidth - cropWidth) / 2;

        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, new Rect(left, 0, left + cropWidth, cropHeight),
                new Rect(0, 0, targetWidth, targetHeight), paint);
        return output;
    }

    /**
     * Copies the bitmap with its corners rounded to the given radius in pixels; the cut corners
     * are transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap source, int pixels) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        // The rounded shape is drawn first; SRC_IN then keeps the bitmap only inside it.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }
}
