/*
 * Loads picked images at a size near the screen's, and scales bitmaps to fit a box. Loading reads
 * the image twice, once for its size and once for its pixels, and opens a new stream for each
 * read.
 */
package com.quarovia.app.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Decodes the image behind the Uri, sampled down by a power of two so that it is not much
     * larger than the screen.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, context, options);
        // Bounds of 0 or less mean the data could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("No image in " + uri);
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenSize = Math.max(dm.widthPixels, dm.heightPixels);
        int largest = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Example: a 4000-pixel side on a 1080-pixel screen. 4000 / 2 = 2000 is at least 1080, so
        // the sample size becomes 2; then 4000 / 4 = 1000 is below 1080, so it stops there and the
        // image is decoded at about 2000 pixels. The loop stops before halving would drop below
        // the screen size.
        while (largest / (options.inSampleSize * 2) >= screenSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(uri, context, options);
        if (bitmap == null) {
            throw new IOException("No image in " + uri);
        }
        return bitmap;
    }

    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed even when decoding throws.
            in.close();
        }
    }

    /**
     * Scales the bitmap, up or down, to fit inside width x height, keeping its aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // Example: fitting 200x100 into 100x100 takes min(0.5, 1) = 0.5 and gives 100x50. The
        // 1-pixel floor keeps very thin results from rounding down to 0.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
