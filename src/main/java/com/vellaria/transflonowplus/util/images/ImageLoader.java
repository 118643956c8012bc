/*
 * Decodes twice: the first pass reads only the bounds to learn the image size, the second decodes
 * the pixels at the chosen sample size, and each pass opens the source anew because a stream is
 * read once.
 */
package com.vellaria.transflonowplus.util.images;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image synchronously, sub-sampled by powers of two until it fits the given bounds.
 */
public class ImageLoader {

    public static Bitmap loadFromUri(Context context, String uri, int maxW, int maxH) throws IOException {
        Uri imageUri = Uri.parse(uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, imageUri, options);

        int sampleSize = 1;
        // Doubles until both sides fit, using integer division: a 4000x3000 image bounded by
        // 1024x1024 gives 2000x1500 at 2, then 1000x750 at 4, so the sample size is 4.
        while (options.outWidth / sampleSize > maxW || options.outHeight / sampleSize > maxH) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(context, imageUri, options);
        if (bitmap == null) {
            // A source that decodes to no bitmap becomes an IOException rather than a null result.
            throw new IOException("Cannot decode image " + uri);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // file: Uris are read from their path directly; any other scheme goes through the content
        // resolver, which can return null.
        InputStream in = ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open image " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
