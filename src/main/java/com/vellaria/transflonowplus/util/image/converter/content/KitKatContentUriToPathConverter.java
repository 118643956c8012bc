package com.vellaria.transflonowplus.util.image.converter.content;

import android.content.ContentResolver;
import android.net.Uri;

import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;

import java.io.FileNotFoundException;

/**
 * Extract file path from Uri file extraction native approach for SDK level 19+.
 * Falls back to the support media query if the native approach finds nothing.
 *
 */
public class KitKatContentUriToPathConverter extends ContentUriToPathConverter {

    public KitKatContentUriToPathConverter(Uri contentUri) {
        super(contentUri);
    }

    @Override
    public String getMediaPath(ContentResolver contentResolver)
            throws RemoteStorageNotSupportedException, FileNotFoundException {

        String mediaPath = null;
        // Only FileNotFoundException is retried with the direct query.
        // RemoteStorageNotSupportedException from the DocumentsContract lookup reaches the caller
        // unchanged.
        try {
            mediaPath = getMediaFilePath(contentUri, contentResolver);
        } catch (FileNotFoundException e) {
            mediaPath = getSupportMediaPath(contentUri, contentResolver);
            e.printStackTrace();
        }
        // The lookup can also return a null DATA value, and that falls back to the direct query
        // too.
        if (mediaPath == null)
            mediaPath = getSupportMediaPath(contentUri, contentResolver);

        return mediaPath;
    }
}
