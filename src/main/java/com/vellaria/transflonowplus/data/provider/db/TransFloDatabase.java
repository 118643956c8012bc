/*
 * Opens, creates and upgrades the app's single SQLite database, handing each lifecycle step to
 * static onCreate and onUpgrade methods on the table classes. SQLiteOpenHelper calls onCreate once
 * when no database exists. It calls onUpgrade when the stored version is below DATABASE_VERSION.
 * onOpen runs on every open: it turns on foreign keys and, in QA builds, copies the file out to
 * Downloads. Each upgrade step is guarded by a version range, so a jump across several versions
 * runs every step in between, in order.
 */
package com.vellaria.transflonowplus.data.provider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.provider.db.tables.breadcrumb.BreadcrumbTable;
import com.vellaria.transflonowplus.data.provider.db.tables.fields.RegistrationFieldsTable;
import com.vellaria.transflonowplus.data.provider.db.tables.geofence.GeofenceLocationTable;
import com.vellaria.transflonowplus.data.provider.db.tables.loads.FullDeliveryTable;
import com.vellaria.transflonowplus.data.provider.db.tables.loads.ShortDeliveryTable;
import com.vellaria.transflonowplus.data.provider.db.tables.messages.RecipientMessagesTable;
import com.vellaria.transflonowplus.data.provider.db.tables.messages.RecipientRoomsTable;
import com.vellaria.transflonowplus.data.provider.db.tables.notifications.NotificationsTable;
import com.vellaria.transflonowplus.data.provider.db.tables.recipients.RecipientsTable;
import com.vellaria.transflonowplus.data.provider.db.tables.tod.TODCacheTable;
import com.vellaria.transflonowplus.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class TransFloDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "trans.flo";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion. A new step needs its own range check in onUpgrade, and onCreate must build the
     * same final schema for fresh installs.
     */
    public static final int DATABASE_VERSION = 10;

    private final Context mContext;
    private static final String TAG = Log.getNormalizedTag(TransFloDatabase.class);
    private static final String SCRIPT_TO_REMOVE_DOCTYPE_TABLE = "DROP TABLE document_types";
    private static final String SCRIPT_TO_REMOVE_UPLOADS_TABLE = "DROP TABLE uploads";
    private static final String SCRIPT_TO_REMOVE_UPLOAD_FIELDS_TABLE = "DROP TABLE upload_fields";
    private static final String SCRIPT_TO_REMOVE_STATUS_MESSAGES_TABLE = "DROP TABLE status_messages";
    private static final String SCRIPT_TO_REMOVE_STATUS_MESSAGES_FIELDS_TABLE = "DROP TABLE status_message_fields";
    private static final String SCRIPT_TO_REMOVE_CHAT_TABLE = "DROP TABLE chat_messages";

    public TransFloDatabase(Context context) {
        // The application context is used so the helper never holds an Activity. It is kept in
        // mContext because onUpgrade deletes a separate database file through it.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("PRAGMA foreign_keys=ON;");
        if (Chest.BuildInfo.isQaBuild()) {
            ExportDataBase(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds every table at the current schema in one pass, so a fresh install never goes
        // through onUpgrade.
        RecipientsTable.onCreate(db);
        RegistrationFieldsTable.onCreate(db);
        RecipientRoomsTable.onCreate(db);
        RecipientMessagesTable.onCreate(db);
        NotificationsTable.onCreate(db);
        BreadcrumbTable.onCreate(db);
        ShortDeliveryTable.onCreate(db);
        FullDeliveryTable.onCreate(db);
        TODCacheTable.onCreate(db);
        GeofenceLocationTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These four table hooks run on every upgrade, whatever the versions, and each decides for
        // itself what to do.
        RecipientsTable.onUpgrade(db, oldVersion, newVersion);
        RegistrationFieldsTable.onUpgrade(db, oldVersion, newVersion);
        RecipientRoomsTable.onUpgrade(db, oldVersion, newVersion);
        NotificationsTable.onUpgrade(db, oldVersion, newVersion);
        // Runs only for databases that started at version 7 or lower, which are the ones expected
        // to still hold these five tables.
        if (oldVersion <= 7 && newVersion >= 8) {
            db.execSQL(SCRIPT_TO_REMOVE_DOCTYPE_TABLE);
            db.execSQL(SCRIPT_TO_REMOVE_UPLOADS_TABLE);
            db.execSQL(SCRIPT_TO_REMOVE_UPLOAD_FIELDS_TABLE);
            db.execSQL(SCRIPT_TO_REMOVE_STATUS_MESSAGES_TABLE);
            db.execSQL(SCRIPT_TO_REMOVE_STATUS_MESSAGES_FIELDS_TABLE);
        }
        // This applies only to databases older than 9.
        if (oldVersion <= 8 && newVersion >= 9) {
            BreadcrumbTable.onUpgrade(db, oldVersion, newVersion);
        }

        // Example: upgrading from 8 to 10 skips the drop block above and creates breadcrumb. Here
        // it then drops chat_messages, deletes the separate cloud_logistics.db file and builds
        // five tables at their current schema through their onCreate methods.
        if (oldVersion <= 9 && newVersion >= 10) {
            db.execSQL(SCRIPT_TO_REMOVE_CHAT_TABLE);
            this.mContext.deleteDatabase("cloud_logistics.db");
            ShortDeliveryTable.onCreate(db);
            FullDeliveryTable.onCreate(db);
            TODCacheTable.onCreate(db);
            RecipientMessagesTable.onCreate(db);
            GeofenceLocationTable.onCreate(db);
        }
    }

    // Copies the database file to the public Downloads directory (QA builds only)
    private void ExportDataBase(SQLiteDatabase db) {
        // Any failure is only logged, so onOpen still completes and the database stays usable.
        try {
            String sd = Environment.getExternalStorageDirectory().toString();

            File directory = new File(sd);
            // Skips the copy when the external storage root is not writable.
            if (directory.canWrite()) {
                String currentDBPath = db.getPath();
                String backupDBPath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getPath() + "/transflo.db";
                File currentDB = new File(currentDBPath);
                File backupDB = new File(backupDBPath);

                if (currentDB.exists()) {
                    // Both channels are closed by try-with-resources. The copy overwrites any
                    // earlier transflo.db in Downloads with the whole current file, from byte 0 to
                    // its size.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ExportDataBase: ", e);
        }
    }
}
