/*
 * Resolves content uris to local file paths with two queries that subclasses choose between.
 * getSupportMediaPath asks the provider behind the uri for its DATA column. getMediaFilePath takes
 * the row id out of a DocumentsContract uri and looks it up in the external images table. Both
 * close their cursor on every exit. A uri or row that cannot be found gives FileNotFoundException;
 * a provider with no local path column, or an id with no usable form, gives
 * RemoteStorageNotSupportedException.
 */
package com.vellaria.transflonowplus.util.image.converter.content;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Abstract class for helpers extracting files from content uri.
 *
 */
public abstract class ContentUriToPathConverter extends BaseUriToPathConverter {

    // Default constructor.
    public ContentUriToPathConverter(Uri contentUri) {
        super(contentUri);
    }

    /**
     * Constructing a different query with supported media content database instead of
     * DocumentsContract api
     *
     * @param contentUri      Original content uri
     * @param contentResolver Resolver to perform query
     * @return Local file path
     * @throws com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException
     * @throws java.io.FileNotFoundException
     */
    protected static String getSupportMediaPath(Uri contentUri, ContentResolver contentResolver)
            throws RemoteStorageNotSupportedException, FileNotFoundException {

        // Declared outside the try so the finally block can close it even when the query or a
        // later check throws.
        Cursor cursor = null;
        try {
            // A null projection returns every column, so a provider that keeps no local path
            // simply lacks DATA, and the next check turns that into
            // RemoteStorageNotSupportedException.
            cursor = contentResolver.query(contentUri, null, null, null, null);
            if (cursor == null) {
                throw new FileNotFoundException("File for uri " + contentUri + " not found");
            } else {

                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index < 0) {
                    throw new RemoteStorageNotSupportedException(contentUri);
                }

                // An empty cursor means the provider answered but has no row for this uri.
                if (!cursor.moveToFirst()) {
                    throw new FileNotFoundException("File for uri " + contentUri + " not found");
                }
                String result = cursor.getString(column_index);
                // The stored path can name a deleted file, so its existence is checked before it
                // is returned.
                File file = new File(result);
                if (!file.exists()) {
                    throw new FileNotFoundException(
                            "File for uri " + contentUri + " with path " + result + " not found");
                }

                return result;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Native media utils for KitKat and higher.
     * Extract file path from content Uri using DocumentsContract api.
     *
     * @param contentUri      Original Content Uri
     * @param contentResolver Resolver to perform query
     * @return Local file path
     * @throws com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException
     * @throws java.io.FileNotFoundException
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected static String getMediaFilePath(Uri contentUri, ContentResolver contentResolver)
            throws RemoteStorageNotSupportedException, FileNotFoundException {

        String documentId;
        try {
            // Non-document uris make getDocumentId throw IllegalArgumentException; rethrowing it
            // as FileNotFoundException lets the KitKat converter, which catches only that type,
            // fall back to the support query.
            documentId = DocumentsContract.getDocumentId(contentUri);
        } catch (IllegalArgumentException e) {
            throw new FileNotFoundException("File for uri " + contentUri + " not found");
        }
        // Document ids have the form type:id, so "image:42" yields the row id "42"; an id without
        // a colon cannot be matched against the media table.
        String[] splittedDId = documentId.split(":");
        if (splittedDId.length < 2) {
            throw new RemoteStorageNotSupportedException(contentUri);
        }

        String id = splittedDId[1];
        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                column, sel, new String[]{id}, null);
        try {
            if (cursor == null) {
                throw new FileNotFoundException("File for uri " + contentUri + " not found");
            } else {

                int columnIndex = cursor.getColumnIndex(column[0]);
                if (!cursor.moveToFirst()) {
                    throw new FileNotFoundException("File for uri " + contentUri + " not found");
                } else if (columnIndex < 0) {
                    throw new RemoteStorageNotSupportedException(contentUri);
                } else {
                    // The DATA value is returned as stored, possibly null, and the KitKat
                    // converter treats null as a cue to run the support query.
                    return cursor.getString(columnIndex);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
