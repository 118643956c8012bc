package com.vellaria.transflonowplus.util.image.converter.dummy;

import android.content.ContentResolver;
import android.net.Uri;

import com.vellaria.transflonowplus.util.image.converter.content.BaseUriToPathConverter;
import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;

/**
 * The purpose of this marshaller is to be the default one. Doesn't extract any file path. Don't use
 * it.
 *
 */
public class DummyUriToPathConverter extends BaseUriToPathConverter {

    public DummyUriToPathConverter(Uri contentUri) {
        super(contentUri);
    }


    /**
     * Always throw exception
     *
     * @param contentResolver doesn't matter
     * @return doesn't matter
     * @throws com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException
     */
    @Override
    public String getMediaPath(ContentResolver contentResolver)
            throws RemoteStorageNotSupportedException {

        // Every unsupported or scheme-less Uri ends here, so callers always see remote storage and
        // can show RESOURCE_ERROR_ID.
        throw new RemoteStorageNotSupportedException(contentUri);
    }
}
