/*
 * Declares the SQLite access contract for one element type. Reads take a QueryUtils definition,
 * while deletes and updates take a raw selection with its arguments. The @WorkerThread marks keep
 * these calls off the main thread.
 */
package com.vellaria.transflonowplus.data.provider.repository;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.vellaria.transflonowplus.util.QueryUtils;

import java.util.List;

public interface SqltRepository<T>
{
    @WorkerThread
    long insert(T element);

    @WorkerThread
    void insert(List<T> elements);

    @WorkerThread
    int getCount(@NonNull QueryUtils queryDefinition);

    @WorkerThread
    Cursor getCollection(@NonNull QueryUtils queryDefinition);

    @WorkerThread
    T getElement(@NonNull QueryUtils queryDefinition);

    @WorkerThread
    void remove(String selection, String[] selectionArgs);

    @WorkerThread
    int update(String selection, String[] selectionArgs, T element);

    /**
     * Turns the current cursor row into an element; implementations may throw when the cursor's
     * columns don't fit.
     */
    T bindElementFromCursor(Cursor cursor) throws Exception;
}
