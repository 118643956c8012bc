package com.vellaria.transflonowplus.util.image.converter.content;

import android.content.ContentResolver;
import android.net.Uri;

import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;

import java.io.FileNotFoundException;

/**
 * Helper Class to resolve file path with support content. Queries the content resolver directly
 * with the provided content Uri.
 *
 */
public class SupportContentUriToPathConverter extends ContentUriToPathConverter {

    public SupportContentUriToPathConverter(Uri contentUri) {
        super(contentUri);
    }

    /**
     * Used below KitKat. It queries the given Uri itself, so a provider without a DATA column ends
     * in RemoteStorageNotSupportedException.
     */
    @Override
    public String getMediaPath(ContentResolver contentResolver)
            throws RemoteStorageNotSupportedException, FileNotFoundException {
        return getSupportMediaPath(contentUri, contentResolver);
    }
}
