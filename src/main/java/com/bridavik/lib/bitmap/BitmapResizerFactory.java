package com.bridavik.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Reads a picture from a URI at no more than a given size, so that large photos never have to
 * be decoded whole.
 */
public class BitmapResizerFactory {

    /**
     * The picture at uri scaled down to fit maxWidth x maxHeight, keeping its proportions; with
     * crop, scaled to cover the bound and cut to it from the centre. Smaller pictures keep their
     * size. filter smooths the final scaling. Null when the picture can't be read.
     */
    public static Bitmap scaleDownBitmap(Context context, Uri uri, int maxWidth, int maxHeight,
                                         Bitmap.Config config, boolean crop, boolean filter) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            int srcWidth = options.outWidth, srcHeight = options.outHeight;
            if (srcWidth <= 0 || srcHeight <= 0) return null;

            float scale = crop
                    ? Math.max((float) maxWidth / srcWidth, (float) maxHeight / srcHeight)
                    : Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight);
            // Decoding skips whole powers of two first; the rest is scaled below.
            int sample = 1;
            while (scale * sample * 2 <= 1) sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            options.inPreferredConfig = config;
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null || scale >= 1) return bitmap;

            int width = Math.max(1, Math.round(srcWidth * scale));
            int height = Math.max(1, Math.round(srcHeight * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
            if (scaled != bitmap) bitmap.recycle();
            if (crop && (width > maxWidth || height > maxHeight)) {
                int w = Math.min(width, maxWidth), h = Math.min(height, maxHeight);
                Bitmap cropped = Bitmap.createBitmap(scaled, (width - w) / 2, (height - h) / 2, w, h);
                if (cropped != scaled) scaled.recycle();
                return cropped;
            }
            return scaled;
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
