package com.vellaria.transflonowplus.util.image.path;

import android.content.ContentResolver;
import android.net.Uri;

import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.image.converter.UriToPathConverter;
import com.vellaria.transflonowplus.util.image.converter.UriToPathConverterFactory;
import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;

import java.io.FileNotFoundException;

/**
 * We must get local file path from user picked image from another application. Some of them returns
 * content uri(eg. com.google.android.apps.plus) which not explicitly pointing to local file, and
 * content kept in remote storage can't be resolved to a local file at all.
 * <p/>
 * ImagePathHelper class is a solution that select an appropriate marshaller for any Uri. It uses
 * factory pattern for marshallers producing.
 *
 */
public class ImagePathHelper {

    private static final String TAG = Log.getNormalizedTag(ImagePathHelper.class);

    /**
     * Gets the local file path for an uri. Resolving it using marshaller selected by factory.
     *
     * @param cachedFileUri   Original uri. It was cached in application.
     * @param contentResolver Content resolve to perform query to content database(if needed)
     * @return Path to file, that could be opened as java.io.File
     * @throws com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException
     * @throws java.io.FileNotFoundException
     */
    public static String getFilePath(String cachedFileUri, ContentResolver contentResolver)
            throws RemoteStorageNotSupportedException, FileNotFoundException {

        // The cached value is a Uri string. The factory picks the converter from its scheme, so
        // file, content and other schemes take different routes.
        Uri contentUri = Uri.parse(cachedFileUri);
        UriToPathConverter converter = UriToPathConverterFactory.createMarshaller(contentUri);
        // Both exceptions propagate unchanged. RemoteStorageNotSupportedException means the item
        // has no local file and the user has to choose another one.
        String mediaPath = converter.getMediaPath(contentResolver);
        Log.d(TAG, "MEDIA PATH = " + mediaPath);
        return mediaPath;
    }
}
