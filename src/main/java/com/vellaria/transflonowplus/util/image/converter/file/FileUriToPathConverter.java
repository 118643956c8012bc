package com.vellaria.transflonowplus.util.image.converter.file;

import android.content.ContentResolver;
import android.net.Uri;

import com.vellaria.transflonowplus.util.image.converter.content.BaseUriToPathConverter;
import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;

/**
 * Obvious marshaller for file uri. Builds the path from the uri's authority followed by
 * {@link android.net.Uri#getPath()}
 *
 */
public class FileUriToPathConverter extends BaseUriToPathConverter {

    public FileUriToPathConverter(Uri contentUri) {
        super(contentUri);
    }

    @Override
    public String getMediaPath(ContentResolver resolver) throws RemoteStorageNotSupportedException {
        return contentUri.getAuthority() + contentUri.getPath();
    }
}
