/*
 * Builds a downscaled, upright JPEG thumbnail of a local image in the background and returns its
 * file uri, or null if saving fails. The first execute argument is the source path. The task reads
 * the image size, picks a power-of-two sample size against a dimension resource, decodes, rotates
 * by EXIF orientation, runs the correctThumbColor hook and writes the result to the external photo
 * directory.
 */
package com.vellaria.transflonowplus.util.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Background task gives you the opportunity to create thumbnail from original image.
 *
 */
public class CreateThumbAsyncTask extends AsyncTask<String, Void, Uri> {

    private static final String TAG = Log.getNormalizedTag(CreateThumbAsyncTask.class);

    /**
     * Read without a null check in doInBackground, so it must be set before the task runs.
     */
    protected Context mContext;

    @Override
    protected Uri doInBackground(String... strings) {

        final String filePath = strings[0];
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        Resources resources = mContext.getResources();
        final int thumbOrigSize = resources.getDimensionPixelSize(R.dimen.list_preferred_height_xlarge);
        // Example with a 200 px target and a 3000x2000 image: the halves are 1500x1000, and the
        // sample size doubles to 2, 4 and then 8. It stops there because 1000/8 = 125 is not above
        // 200. That gives a 375x250 decode that still covers the target.
        if (height > thumbOrigSize || width > thumbOrigSize) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > thumbOrigSize
                    && (halfWidth / inSampleSize) > thumbOrigSize) {
                inSampleSize *= 2;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // RGB_565 uses two bytes per pixel and drops alpha, which a JPEG thumbnail does not keep
        // anyway.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        File file = new File(filePath);
        String exifOrientation = null;
        try {
            exifOrientation = getBitmapOrientation(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed EXIF read leaves the orientation null, which maps to no rotation.
        float degree = getDegree(exifOrientation);

        bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap != null) {
            if (degree != 0)
                bitmap = rotateBitmap(bitmap, degree);
        }

        bitmap = correctThumbColor(bitmap);

        // Appends a suffix to the full source name, so "IMG_1.jpg" becomes "IMG_1.jpg_thumb.jpg".
        File thumbFile = new File(StorageUtil.getExternalPhotoDir(mContext),
                file.getName() + "_thumb.jpg");
        try {
            StorageUtil.persistBitmapToFile(bitmap, thumbFile);
        } catch (JustThrowable justThrowable) {
            justThrowable.printStackTrace();
            return null;
        }

        return Uri.fromFile(thumbFile);
    }

    /**
     * Correct the thumbnail's color if necessary.
     */
    protected Bitmap correctThumbColor(Bitmap bitmap) {

        // Hook for subclasses; this version returns the bitmap unchanged.
        return bitmap;
    }

    public String getBitmapOrientation(String absolutePath) throws IOException {

        ExifInterface exif = new ExifInterface(absolutePath);
        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        Log.d(TAG, "Picture orientation = " + orientation);
        return orientation;
    }

    /**
     * Maps EXIF orientation values 6, 3 and 8 to 90, 180 and 270 degrees; null and every other
     * value give 0.
     */
    public float getDegree(String exifOrientation) {

        if (exifOrientation == null) {
            return 0;
        } else if (exifOrientation.equals("6")) {
            return 90;
        } else if (exifOrientation.equals("3")) {
            return 180;
        } else if (exifOrientation.equals("8")) {
            return 270;
        }
        return 0;
    }

    public Bitmap rotateBitmap(Bitmap originalBitmap, float degree) {

        if (degree != 0) {
            Matrix mat = new Matrix();
            mat.preRotate(degree);
            // Filtering gives smoother resampling; a 90 or 270 degree turn swaps width and height
            // in the new bitmap.
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                    originalBitmap.getHeight(), mat, true);
        }
        return originalBitmap;
    }

}
