/*
 * Signals that a picked uri cannot be mapped to a local file; RESOURCE_ERROR_ID gives callers a
 * string resource for showing this error.
 */
package com.vellaria.transflonowplus.util.image.exceptions;

import android.net.Uri;

import com.vellaria.transflonowplus.R;

/**
 * Exception class provides fault handle for local file extraction faults
 *
 */
public class RemoteStorageNotSupportedException extends Throwable {

    public static final int RESOURCE_ERROR_ID = R.string.error_remote_storage_exception;

    private String fileUri;

    public RemoteStorageNotSupportedException(Uri fileUri) {
        super("Files from remote storage not supported. Choose Another one");
        this.fileUri = fileUri.toString();
    }
}
