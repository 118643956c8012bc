package com.vellaria.transflonowplus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding helpers.
 */
public class BitmapUtils {

    /**
     * Decodes a photo, sub-sampled by powers of two as long as it keeps at least the configured
     * photo size (BehaviorHelper.getPhotoSizeMP), so the caller's exact scaling starts from a
     * smaller bitmap.
     */
    public static Bitmap scaleDownPhotoBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        double maxPixels = BehaviorHelper.getPhotoSizeMP() * 1E06;
        int sampleSize = 1;
        while (maxPixels > 0 && ((double) options.outWidth / (sampleSize * 2)) * ((double) options.outHeight / (sampleSize * 2)) >= maxPixels) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
