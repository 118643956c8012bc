package com.vellaria.transflonowplus.util.image.converter;

import android.content.ContentResolver;

import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;

import java.io.FileNotFoundException;

/**
 * Resolves the local file path of the Uri a converter was created for.
 */
public interface UriToPathConverter {

    String getMediaPath(ContentResolver contentResolver)
            throws RemoteStorageNotSupportedException, FileNotFoundException;
}
