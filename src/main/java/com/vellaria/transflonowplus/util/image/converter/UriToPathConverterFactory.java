package com.vellaria.transflonowplus.util.image.converter;

import android.content.ContentResolver;
import android.net.Uri;

import com.vellaria.transflonowplus.util.VersionsUtils;
import com.vellaria.transflonowplus.util.image.converter.content.KitKatContentUriToPathConverter;
import com.vellaria.transflonowplus.util.image.converter.content.SupportContentUriToPathConverter;
import com.vellaria.transflonowplus.util.image.converter.dummy.DummyUriToPathConverter;
import com.vellaria.transflonowplus.util.image.converter.file.FileUriToPathConverter;

/**
 * Factory method for converters
 *
 */
public class UriToPathConverterFactory {

    /**
     * Create a path marshaller for the specified Uri.
     *
     * @param contentUri Original Content Uri
     * @return Return the appropriate marshaller depending on the uri content. Will return a dummy
     * one if the uri or its scheme is missing or the scheme is not supported
     */
    public static UriToPathConverter createMarshaller(Uri contentUri) {

        // A null Uri or one with no scheme cannot be routed, so it gets the dummy converter, whose
        // getMediaPath always throws RemoteStorageNotSupportedException.
        if (contentUri != null && contentUri.getScheme() != null) {
            if (ContentResolver.SCHEME_CONTENT.equals(contentUri.getScheme())) {
                // Content Uris use the DocumentsContract lookup on KitKat and later; older
                // releases get the plain resolver query.
                return VersionsUtils.atLeastKitKat() ?
                        new KitKatContentUriToPathConverter(contentUri) :
                        new SupportContentUriToPathConverter(contentUri);
            } else if (ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())) {
                return new FileUriToPathConverter(contentUri);
            } else {
                return new DummyUriToPathConverter(contentUri);
            }
        } else {
            return new DummyUriToPathConverter(contentUri);
        }
    }

}
