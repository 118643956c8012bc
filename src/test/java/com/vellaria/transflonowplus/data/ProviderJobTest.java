package com.vellaria.transflonowplus.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.data.provider.TransFloContract.Notifications;
import com.vellaria.transflonowplus.data.provider.db.TransFloDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P1: what the operations store through ProviderHelper is read back through the provider's URIs. */
@RunWith(RobolectricTestRunner.class)
public class ProviderJobTest {

    private static final String NOTIFICATIONS = "["
            + "{notificationId:'1',recipientId:'A',title:'Pay',objectType:'Settlements',timeStamp:'01-02-2026 10:00:00 +0000'},"
            + "{notificationId:'2',recipientId:'A',title:'Load',objectType:'Load',timeStamp:'01-03-2026 10:00:00 +0000'},"
            + "{notificationId:'3',recipientId:'B',title:'Other',objectType:'Load',timeStamp:'01-04-2026 10:00:00 +0000'}]";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void notificationsStoredByTheOperationsAreServedToTheScreens() throws Throwable {
        ProviderHelper helper = ProviderHelper.getInstance(RuntimeEnvironment.getApplication());
        List<NotificationModel> fetched = new Gson().fromJson(NOTIFICATIONS, new TypeToken<List<NotificationModel>>() {}.getType());
        helper.cacheModel(fetched, Collections.singletonList("2"), Arrays.asList("1", "3"));
        NotificationModel lock = new Gson().fromJson(
                "{notificationId:'4',recipientId:'A',objectType:'Command',timeStamp:'01-05-2026 10:00:00 +0000',command:{commandType:1}}",
                NotificationModel.class);
        helper.cacheNotificationCommandModel(lock);

        // the notifications list (commands are not shown)
        assertEquals(Arrays.asList("3", "2", "1"), ids(Notifications.CONTENT_URI, null, null));
        // one recipient's list, by type, and the unread ones only
        assertEquals(Collections.singletonList("3"), ids(Notifications.getNotificationFilteredByRecipientAndType("B", "load", true), null, null));
        assertEquals(Collections.<String>emptyList(), ids(Notifications.getNotificationFilteredByRecipientAndType("B", "settlements", false), null, null));
        // the home menu badge: unread settlements of A
        assertEquals(1, count(Notifications.getNotificationCounterFilteredByRecipientAndType("A", "settlements", true)));
        // the action bar counter: unread, not commands
        assertEquals(2, count(Notifications.COUNT_URI));
        // settlements of the active recipient and the stored commands
        assertEquals(Collections.singletonList("1"), ids(Notifications.getSettlementsUri(), "recipientId=?", new String[]{"A"}));
        assertEquals(Collections.singletonList("4"), ids(Notifications.getCommandsUri(), null, null));

        // the next sync lists 1 and 2 as read and no longer lists 3: 3 is removed, 1 counts as read
        helper.cacheModel(Collections.<NotificationModel>emptyList(), Arrays.asList("1", "2"), Collections.<String>emptyList());
        assertEquals(Arrays.asList("2", "1"), ids(Notifications.CONTENT_URI, null, null));
        assertEquals(0, count(Notifications.COUNT_URI));
    }

    /** P1: a version 8 database upgraded to the current version gets the breadcrumb table. */
    @Test
    public void upgradeFromVersion8CreatesTheBreadcrumbTable() {
        // Version 8 still has the chat tables that version 10 drops.
        try (SQLiteDatabase db = SQLiteDatabase.create(null)) {
            db.execSQL("CREATE TABLE chat_rooms (_id INTEGER PRIMARY KEY)");
            db.execSQL("CREATE TABLE chat_messages (_id INTEGER PRIMARY KEY)");
            new TransFloDatabase(RuntimeEnvironment.getApplication()).onUpgrade(db, 8, TransFloDatabase.DATABASE_VERSION);
            assertEquals(0, DatabaseUtils.queryNumEntries(db, "breadcrumb"));
        }
    }

    private List<String> ids(Uri uri, String selection, String[] args) {
        try (Cursor cursor = resolver.query(uri, Notifications.PROJECTION, selection, args, "notificationId DESC")) {
            String[] ids = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                ids[cursor.getPosition()] = cursor.getString(cursor.getColumnIndexOrThrow(Notifications.NOTIFICATION_ID));
            }
            return Arrays.asList(ids);
        }
    }

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
