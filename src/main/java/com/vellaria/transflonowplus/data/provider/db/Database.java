package com.vellaria.transflonowplus.data.provider.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands out the one open helper of the app's database, so the provider and the direct readers
 * share its connection and its transactions.
 */
public class Database {

    private static TransFloDatabase sDatabase;

    public static synchronized SQLiteOpenHelper getDatabase(Context context) {
        if (sDatabase == null) {
            sDatabase = new TransFloDatabase(context);
        }
        return sDatabase;
    }
}
