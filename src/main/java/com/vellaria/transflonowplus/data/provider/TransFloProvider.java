/*
 * Exposes the app's SQLite tables through a content provider. A static UriMatcher maps each URI
 * pattern under AUTHORITY to an int code, and query, insert, update, delete and getType switch on
 * that code. Each case picks a table plus extra WHERE, ORDER BY, GROUP BY or join settings, held
 * in a QueryUtils instance. query runs the built statement and ties the cursor to the request URI.
 * The write methods use the writable database from the shared SQLiteOpenHelper and then notify the
 * content resolver. applyBatch wraps a list of operations in one transaction, and the private
 * helpers pull ids and filter lists out of URI path segments.
 */
package com.vellaria.transflonowplus.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.vellaria.transflonowplus.data.provider.db.Database;
import com.vellaria.transflonowplus.util.QueryUtils;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Android runs onCreate before the other callbacks, and every data method depends on mContext and
 * mDatabaseHelper set there.
 */
public class TransFloProvider extends ContentProvider {
    private static final String TAG = "TransFloProvider";
    /**
     * Every pattern below is registered under this authority, so a URI with any other authority
     * matches nothing and the data methods throw IllegalArgumentException.
     */
    public static final String AUTHORITY = "com.vellaria.transflonowplus.provider";

    /**
     * Shared by all instances and filled once in the static block. match() returns
     * UriMatcher.NO_MATCH (-1) for anything unregistered, and every switch sends that to its
     * default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes are chained by +1 within groups and must stay distinct, because the switches use them
     * as case labels and a duplicate label would not compile.
     */
    private static final int URI_MATCH_RECIPIENTS = 0;
    private static final int URI_MATCH_RECIPIENT_ID = URI_MATCH_RECIPIENTS + 1;
    private static final int URI_MATCH_RECIPIENT_REMOTE_REGISTRATION = URI_MATCH_RECIPIENT_ID + 1;
    /**
     * Code 10 is the flat recipient_registration_fields URI used for inserts and deletes. Codes 11
     * and 12 are the nested per-recipient forms.
     */
    private static final int URI_MATCH_REGISTRATION_FIELDS_BASE = 10;
    private static final int URI_MATCH_REGISTRATION_FIELDS = URI_MATCH_REGISTRATION_FIELDS_BASE + 1;
    private static final int URI_MATCH_REGISTRATION_FIELD_ID = URI_MATCH_REGISTRATION_FIELDS + 1;
    private static final int URI_MATCH_CHAT_ROOMS = 60;
    private static final int URI_MATCH_CHAT_MESSAGES_BASE = 65;
    private static final int URI_MATCH_CHAT_MESSAGES = URI_MATCH_CHAT_MESSAGES_BASE + 1;
    /**
     * Continues the chain from 66, so notifications take 67 and the derived codes after it run up
     * to URI_MATCH_COMMANDS_ID = 73, directly below the fixed codes 74 and 75.
     */
    private static final int URI_MATCH_NOTIFICATIONS = URI_MATCH_CHAT_MESSAGES + 1;
    private static final int URI_MATCH_NOTIFICATION_ID = URI_MATCH_NOTIFICATIONS + 1;

    private static final int URI_MATCH_NOTIFICATIONS_COUNT = URI_MATCH_NOTIFICATION_ID + 1;

    private static final int URI_MATCH_SETTLEMENTS = URI_MATCH_NOTIFICATIONS_COUNT + 1;

    private static final int URI_MATCH_SETTLEMENTS_ID = URI_MATCH_SETTLEMENTS + 1;

    private static final int URI_MATCH_COMMANDS = URI_MATCH_SETTLEMENTS_ID + 1;
    private static final int URI_MATCH_COMMANDS_ID = URI_MATCH_COMMANDS + 1;
    private static final int URI_MATCH_BREADCRUMB = 30;


    /**
     * Hard-coded to 74, and 75 below. A new derived code chained after URI_MATCH_COMMANDS_ID would
     * land on 74 and clash.
     */
    private static final int URI_MATCH_NOTIFICATIONS_TYPE = 74;

    private static final int URI_MATCH_NOTIFICATIONS_TYPE_COUNT = 75;

    /**
     * 1300 counts short deliveries per delivery_state for one recipient. 1301 (next) counts them
     * after an optional column filter.
     */
    private static final int LOAD_COUNTERS = 1300;

    private static final int SHORT_FILTERED_COUNTERS = 1301;

    /**
     * Application context from onCreate, used only to reach the content resolver for change
     * notifications.
     */
    private Context mContext;
    /**
     * Obtained from Database.getDatabase. Every data method and applyBatch take their
     * SQLiteDatabase from this one helper.
     */
    private SQLiteOpenHelper mDatabaseHelper;

    private static final int SHORT_DELIVERIES = 300;
    private static final int SHORT_DELIVERY_ID = 301;

    /**
     * 1101 lists one recipient's short deliveries; 1100 lists them after a column filter.
     */
    private static final int SHORT_DELIVERIES_BY_RECIPIENT = 1101;
    private static final int SHORT_FILTERED_DELIVERIES = 1100;

    private static final int DELIVERIES = 500;
    private static final int DELIVERY_ID = 501;

    /**
     * 1400 is the whole tod_batch table; 1401 is the rows of one division.
     */
    private static final int TOD_BATCH = 1400;
    private static final int TOD_BATCH_DIVISION = 1401;


    static {
        // recipients
        sUriMatcher.addURI(AUTHORITY, "recipients", URI_MATCH_RECIPIENTS);
        // The * matches one segment of any text, so recipients/abc yields code 1, and abc is later
        // read as the recipient id via getLastPathSegment.
        sUriMatcher.addURI(AUTHORITY, "recipients/*", URI_MATCH_RECIPIENT_ID);
        // Separate prefix for recipients with remote_registration = 1. query answers it with only
        // their recipient_id column.
        sUriMatcher.addURI(AUTHORITY, "remote_registration/recipients", URI_MATCH_RECIPIENT_REMOTE_REGISTRATION);

        // recipients/(recip_id)/recipient_registration_fields
        sUriMatcher.addURI(AUTHORITY, "recipient_registration_fields", URI_MATCH_REGISTRATION_FIELDS_BASE);
        // Nested form recipients/<id>/recipient_registration_fields. The id is the second-to-last
        // segment, read by appendWhereParentId.
        sUriMatcher.addURI(AUTHORITY, "recipients/*/recipient_registration_fields", URI_MATCH_REGISTRATION_FIELDS);
        // recipients/42/recipient_registration_fields/7 selects field 7 of recipient 42, read by
        // appendWhereParentIdAndChildId.
        sUriMatcher.addURI(AUTHORITY, "recipients/*/recipient_registration_fields/*", URI_MATCH_REGISTRATION_FIELD_ID);

        // chat_rooms
        sUriMatcher.addURI(AUTHORITY, "chat_rooms", URI_MATCH_CHAT_ROOMS);
        // messages
        sUriMatcher.addURI(AUTHORITY, "messages", URI_MATCH_CHAT_MESSAGES_BASE);
        // recipients/<id>/messages is the form query and delete use. Inserts go through the flat
        // messages URI registered just above.
        sUriMatcher.addURI(AUTHORITY, "recipients/*/messages", URI_MATCH_CHAT_MESSAGES);

        //Notifications
        sUriMatcher.addURI(AUTHORITY, "notifications", URI_MATCH_NOTIFICATIONS);
        // Layout notifications/already_read/<flag>/recipient/<id>/type/<types>. query reads the
        // flag at index size-5, the recipient at size-3 and the types from the last segment, so
        // this layout must keep exactly seven segments.
        sUriMatcher.addURI(AUTHORITY, "notifications/already_read/*/recipient/*/type/*", URI_MATCH_NOTIFICATIONS_TYPE);
        // Same layout under notifications_count, answered with a single COUNT(*) row instead of
        // joined rows.
        sUriMatcher.addURI(AUTHORITY, "notifications_count/already_read/*/recipient/*/type/*", URI_MATCH_NOTIFICATIONS_TYPE_COUNT);

        sUriMatcher.addURI(AUTHORITY, "notifications/*", URI_MATCH_NOTIFICATION_ID);
        sUriMatcher.addURI(AUTHORITY, "notifications_count", URI_MATCH_NOTIFICATIONS_COUNT);

        //Settlements
        sUriMatcher.addURI(AUTHORITY, "settlements", URI_MATCH_SETTLEMENTS);
        sUriMatcher.addURI(AUTHORITY, "settlements/*", URI_MATCH_SETTLEMENTS_ID);

        //Commands
        sUriMatcher.addURI(AUTHORITY, "commands", URI_MATCH_COMMANDS);
        sUriMatcher.addURI(AUTHORITY, "commands/*", URI_MATCH_COMMANDS_ID);

        //Breadcrumb stuff
        sUriMatcher.addURI(AUTHORITY, "breadcrumb", URI_MATCH_BREADCRUMB);


        //ShortDeliveries
        sUriMatcher.addURI(AUTHORITY, "short_deliveries/recipient/*/filter/*/value/*/counters", SHORT_FILTERED_COUNTERS);
        sUriMatcher.addURI(AUTHORITY, "short_deliveries/recipient/*/filter/*/value/*/", SHORT_FILTERED_DELIVERIES);
        // Per-state counters for one recipient, grouped by delivery_state in query.
        sUriMatcher.addURI(AUTHORITY, "short_deliveries/recipient/*/counters", LOAD_COUNTERS);
        sUriMatcher.addURI(AUTHORITY, "short_deliveries/recipient/*/", SHORT_DELIVERIES_BY_RECIPIENT);
        sUriMatcher.addURI(AUTHORITY, "short_deliveries/*", SHORT_DELIVERY_ID);
        sUriMatcher.addURI(AUTHORITY, "short_deliveries", SHORT_DELIVERIES);

        //Deliveries
        sUriMatcher.addURI(AUTHORITY, "delivery", DELIVERIES);
        sUriMatcher.addURI(AUTHORITY, "delivery/*", DELIVERY_ID);

        // tod_batch
        sUriMatcher.addURI(AUTHORITY, "tod_batch", TOD_BATCH);
        sUriMatcher.addURI(AUTHORITY, "tod_batch/*", TOD_BATCH_DIVISION);

        sUriMatcher.addURI(AUTHORITY, "delivery/*", DELIVERY_ID);

    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        assert context != null;
        // query, update, delete and notifyResolver all reach the content resolver through this
        // stored application context.
        mContext = context.getApplicationContext();
        assert mContext != null;

        // The data methods open the database through this helper on each call, via
        // getReadableDatabase or getWritableDatabase.
        mDatabaseHelper = Database.getDatabase(context);
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        assert db != null;

        // The caller's selection, args and projection seed the builder. Each case then adds its
        // own table and conditions, and some cases replace the selection, args or projection
        // outright with setSelection, setSelectionArgs or setTableProjection.
        QueryUtils queryUtils = new QueryUtils(selection, selectionArgs)
                .setTableProjection(projection);

        // Only a non-empty sortOrder is handed to setOrderBy; null or empty leaves the builder's
        // ordering as the case sets it.
        if (!StringUtils.isEmpty(sortOrder)) {
            queryUtils.setOrderBy(sortOrder);
        }

        // Read once here for the notification-type cases, which index these segments from the end
        // of the list.
        final List<String> pathSegments = uri.getPathSegments();

        switch (sUriMatcher.match(uri)) {

            case URI_MATCH_RECIPIENTS:
                // Keeps remote_registration = 0, so remote-registration rows appear only through
                // the remote_registration/recipients URI.
                queryUtils.setTableName("recipients")
                        .addSelection("remote_registration", "0")
                        .addOrderBy("is_default", false);
                break;

            case URI_MATCH_RECIPIENT_ID:
                // recipients/abc selects recipient_id = abc but still requires remote_registration
                // = 0, so the id URI of a remote recipient returns an empty cursor.
                queryUtils.addSelection("recipient_id", uri.getLastPathSegment())
                        .addSelection("remote_registration", "0")
                        .setTableName("recipients");
                break;

            case URI_MATCH_RECIPIENT_REMOTE_REGISTRATION:
                // The projection is replaced with recipient_id alone, whatever the caller passed.
                queryUtils.setTableName("recipients")
                        .addSelection("remote_registration", "1")
                        .setTableProjection(new String[]{"recipient_id"});
                break;

            case URI_MATCH_REGISTRATION_FIELDS:
                // For recipients/42/recipient_registration_fields this filters recipient_id_fk on
                // 42.
                appendWhereRecipientId(uri, queryUtils);
                queryUtils.setTableName("registration_fields");
                break;

            case URI_MATCH_REGISTRATION_FIELD_ID:
                appendWhereRecipientAndFieldId(uri, queryUtils);
                queryUtils.setTableName("registration_fields");
                break;

            case URI_MATCH_CHAT_ROOMS:
                queryUtils.setTableName("recipient_rooms");
                break;

            case URI_MATCH_CHAT_MESSAGES:
                appendWhereRecipientId(uri, queryUtils);
                // Messages of one recipient are ordered by _id.
                queryUtils.addOrderBy("_id")
                        .setTableName("recipient_messages");
                break;

            case URI_MATCH_NOTIFICATIONS:
                // Notifications are joined to recipients on recipientId = recipient_id. A null
                // projection falls back to Notifications.PROJECTION for the notifications side,
                // and Command rows are excluded because commands have their own URIs.
                queryUtils.setLeftTable("notifications", projection == null ? TransFloContract.Notifications.PROJECTION : projection)
                        .setRightTable("recipients", TransFloContract.Recipients.COLUMNS_ALL)
                        .setJoinOn("recipientId", "recipient_id")
                        .addSelection("objectType", "!=", "Command")
                        .setTableName("notifications");
                break;

            case URI_MATCH_NOTIFICATION_ID:
                // A single notification is addressed by its notificationId column, taken from the
                // last segment, not by _id.
                queryUtils.setLeftTable("notifications", projection == null ? TransFloContract.Notifications.PROJECTION : projection)
                        .setRightTable("recipients", TransFloContract.Recipients.COLUMNS_ALL)
                        .setJoinOn("recipientId", "recipient_id")
                        .addSelection("notificationId", uri.getLastPathSegment())
                        .setTableName("notifications");
                break;

            case URI_MATCH_NOTIFICATIONS_COUNT:
                // The selection and args are set outright, so the count covers rows with
                // already_read = 0 and objectType other than Command, and any caller selection is
                // replaced.
                queryUtils.setTableName("notifications")
                        .setTableProjection(new String[]{"COUNT(*)"})
                        .setSelection("already_read=? AND objectType !=?")
                        .setSelectionArgs(new String[]{"0", "Command"});
                break;

            case URI_MATCH_NOTIFICATIONS_TYPE:
                // read one or all
                String selectionNotifications = "recipientId=? ";
                // For notifications/already_read/true/recipient/7/type/all the list has seven
                // entries and index 2 holds true, so only unread rows are kept. Boolean.valueOf
                // gives false for anything but true (any letter case), which keeps read and unread
                // rows alike.
                if (Boolean.valueOf(pathSegments.get(pathSegments.size() - 5))) {
                    selectionNotifications += " AND already_read=0 ";
                }
                // Index size-3 (4 in the example, value 7) is bound to recipientId; this selection
                // and its args replace the caller's.
                queryUtils.setSelection(selectionNotifications)
                        .setSelectionArgs(new String[]{pathSegments.get(pathSegments.size() - 3)});

                // filter by one or multiple types
                if (!uri.getLastPathSegment().equals("all")) {
                    String columnObjectType = "lower(objectType) ";
                    final List<String> types = getFilterValues(uri);
                    queryUtils.addINSelection(columnObjectType, types);
                }

                // The notifications side of the join always uses Notifications.PROJECTION here,
                // whatever projection the caller passed.
                queryUtils.setLeftTable("notifications", TransFloContract.Notifications.PROJECTION)
                        .setRightTable("recipients", TransFloContract.Recipients.COLUMNS_ALL)
                        .setJoinOn("recipientId", "recipient_id")
                        .setTableName("notifications");
                break;

            case URI_MATCH_NOTIFICATIONS_TYPE_COUNT:
                // read one or all
                selectionNotifications = "recipientId=? ";
                // Same flag, recipient and type parsing as the list case above.
                if (Boolean.valueOf(pathSegments.get(pathSegments.size() - 5))) {
                    selectionNotifications += " AND already_read=0 ";
                }
                queryUtils.setSelection(selectionNotifications)
                        .setSelectionArgs(new String[]{pathSegments.get(pathSegments.size() - 3)});

                // filter by one or multiple types
                if (!uri.getLastPathSegment().equals("all")) {
                    String columnObjectType = "lower(objectType) ";
                    final List<String> types = getFilterValues(uri);
                    queryUtils.addINSelection(columnObjectType, types);
                }

                // we only need the count, so...
                queryUtils.setTableProjection(new String[]{"COUNT(*)"})
                        .setTableName("notifications");

                break;

            case URI_MATCH_SETTLEMENTS:
                // Settlements are notifications rows whose objectType equals Settlements, joined
                // with recipients like the general list.
                queryUtils.addSelection("objectType", "Settlements")
                        .setLeftTable("notifications", projection == null ? TransFloContract.Notifications.PROJECTION : projection)
                        .setRightTable("recipients", TransFloContract.Recipients.COLUMNS_ALL)
                        .setJoinOn("recipientId", "recipient_id")
                        .setTableName("notifications");
                break;

            case URI_MATCH_SETTLEMENTS_ID:
                // No recipients join is configured here, unlike the Settlements list.
                queryUtils.addSelection("objectType", "Settlements")
                        .addSelection("notificationId", uri.getLastPathSegment())
                        .setTableName("notifications");
                break;

            case URI_MATCH_COMMANDS:
                // Commands use the fixed Notifications.PROJECTION on the notifications side,
                // ignoring the caller's projection.
                queryUtils.addSelection("objectType", "Command")
                        .setLeftTable("notifications", TransFloContract.Notifications.PROJECTION)
                        .setRightTable("recipients", TransFloContract.Recipients.COLUMNS_ALL)
                        .setJoinOn("recipientId", "recipient_id")
                        .setTableName("notifications");
                break;

            case URI_MATCH_COMMANDS_ID:
                queryUtils.addSelection("objectType", "Command")
                        .addSelection("notificationId", uri.getLastPathSegment())
                        .setTableName("notifications");
                break;

            case URI_MATCH_BREADCRUMB:
                queryUtils.setTableName("breadcrumb");
                break;

            case SHORT_DELIVERIES:
                queryUtils.setTableName("short_deliveries");
                break;

            case SHORT_DELIVERY_ID:
                // The id from TransFloContract.ShortDeliveries.getId is matched against
                // delivery_id, not _id.
                String shortDeliveryId = TransFloContract.ShortDeliveries.getId(uri);
                queryUtils
                        .setTableName("short_deliveries")
                        .setSelection("delivery_id =? ")
                        .setSelectionArgs(new String[]{shortDeliveryId});
                break;

            case SHORT_DELIVERIES_BY_RECIPIENT:
                String recipientId = TransFloContract.ShortDeliveries.getRecipient(uri);
                // One recipient's rows, ordered on short_deliveries.delivery_id with the false
                // flag passed to addOrderBy.
                queryUtils
                        .setSelection("recipient_id =? ")
                        .setSelectionArgs(new String[]{recipientId})
                        .addOrderBy("short_deliveries", "delivery_id", false)
                        .setTableName("short_deliveries");
                break;

            case SHORT_FILTERED_DELIVERIES:
                recipientId = TransFloContract.ShortDeliveries.getRecipient(uri);
                queryUtils
                        .setSelection("recipient_id =? ")
                        .setSelectionArgs(new String[]{recipientId});

                //We do not filter deliveries if it's an all deliveries case
                if (!TransFloContract.ShortDeliveries.getFilter(uri).equals("all_delivery")) {
                    String whereGlue = " lower(" + quoteIdentifier(TransFloContract.ShortDeliveries.getFilter(uri)) + ") ";
                    String filterValue = TransFloContract.ShortDeliveries.getFilterValue(uri);
                    queryUtils.addINSelection(whereGlue, getFilterValues(filterValue));
                }
                queryUtils
                        .addOrderBy("short_deliveries", "delivery_id", false)
                        .setTableName("short_deliveries");
                break;

            case LOAD_COUNTERS:
                recipientId = TransFloContract.ShortDeliveries.getRecipient(uri);
                // Yields one row per delivery_state with its count for the recipient, e.g. three
                // rows if that recipient's deliveries sit in three states.
                queryUtils
                        .setSelection("recipient_id =? ")
                        .setSelectionArgs(new String[]{recipientId})
                        .setTableProjection(new String[]{"delivery_state", " COUNT(*) "})
                        .addGroupBy("short_deliveries", "delivery_state")
                        .setTableName("short_deliveries");
                break;


            case SHORT_FILTERED_COUNTERS:
                recipientId = TransFloContract.ShortDeliveries.getRecipient(uri);
                queryUtils
                        .setSelection("recipient_id =? ")
                        .setSelectionArgs(new String[]{recipientId});


                //We do not filter deliveries if it's an all deliveries case
                if (!TransFloContract.ShortDeliveries.getFilter(uri).equals("all_delivery")) {
                    String whereGlue = " lower(" + quoteIdentifier(TransFloContract.ShortDeliveries.getFilter(uri)) + ") ";
                    String filterValue = TransFloContract.ShortDeliveries.getFilterValue(uri);
                    queryUtils.addINSelection(whereGlue, getFilterValues(filterValue));
                }
                queryUtils.setTableProjection(new String[]{" COUNT(*) "})
                        .setTableName("short_deliveries");
                break;

            case DELIVERIES:
                queryUtils.setTableName("deliveries");
                break;

            case DELIVERY_ID:
                String deliveryId = TransFloContract.Deliveries.getId(uri);
                // Full deliveries are addressed by _id, whereas short deliveries use delivery_id.
                queryUtils
                        .setTableName("deliveries")
                        .setSelection("_id =? ")
                        .setSelectionArgs(new String[]{deliveryId});
                break;

            case TOD_BATCH:
                queryUtils.setTableName("tod_batch");
                break;

            case TOD_BATCH_DIVISION:
                // The division id comes from TransFloContract.TOD_Batch.getDivisionId and is
                // matched on division_id.
                String divisionId = TransFloContract.TOD_Batch.getDivisionId(uri);
                queryUtils
                        .setTableName("tod_batch")
                        .setSelection("division_id =?")
                        .setSelectionArgs(new String[]{divisionId});
                break;

            // Besides unregistered URIs, matched codes without a case here, such as the flat
            // registration fields or messages URIs, are logged and rejected.
            default:
                String errMsg = "Unknown URI: " + uri.toString();
                Log.e(TAG, errMsg);
                throw new IllegalArgumentException(errMsg);
        }

        // setNotificationUri ties the cursor to the request URI, so notifyChange calls on that URI
        // from the write methods tell its observers to reload.
        Cursor rc = queryUtils.query(db);
        rc.setNotificationUri(mContext.getContentResolver(), uri);
        return rc;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // returnUri is preset only by cases that name the row by a natural key; the others get the
        // SQLite row id appended after the insert. messagesUri is set only for messages.
        Uri returnUri = null;
        Uri messagesUri = null;
        String tableName = null;
        switch (sUriMatcher.match(uri)) {
            case URI_MATCH_RECIPIENTS:
                // Build the uri for the recipient
                String recipientId = values.getAsString("recipient_id");
                returnUri = Uri.withAppendedPath(uri, recipientId);
                tableName = "recipients";
                break;

            case URI_MATCH_CHAT_ROOMS:
                tableName = "recipient_rooms";
                break;

            case URI_MATCH_CHAT_MESSAGES_BASE:
                tableName = "recipient_messages";
                // The row is inserted through the flat messages URI. The per-recipient messages
                // URI built from recipient_id_fk is notified as well, so cursors opened on
                // recipients/<id>/messages learn of the new row.
                messagesUri = TransFloContract.RecipientMessages.getUriForMessages(
                        values.getAsString("recipient_id_fk"));
                break;

            case URI_MATCH_NOTIFICATIONS:
                tableName = "notifications";
                break;

            case URI_MATCH_REGISTRATION_FIELDS_BASE:
                String fieldRecipientId = values.getAsString("recipient_id_fk");
                String fieldId = values.getAsString("field_id");
                // The returned URI is built from recipient_id_fk and field_id in values, giving
                // the nested field-id form rather than a row id.
                returnUri = TransFloContract.RegistrationFields.getUriForFieldId(fieldRecipientId, fieldId);

                tableName = "registration_fields";
                break;

            case URI_MATCH_REGISTRATION_FIELDS:
            case URI_MATCH_REGISTRATION_FIELD_ID:
                // Nested forms are refused for inserts; callers must use the flat
                // recipient_registration_fields URI with recipient_id_fk and field_id in values.
                throw new IllegalArgumentException("Use RegistrationFields.CONTENT_URI instead.");

            case URI_MATCH_BREADCRUMB:
                tableName = "breadcrumb";
                break;

            case SHORT_DELIVERIES:
                tableName = "short_deliveries";
                break;

            case DELIVERIES:
                tableName = "deliveries";
                break;

            case TOD_BATCH:
                tableName = "tod_batch";
                break;

            default:
                String errMsg = "Unknown URI: " + uri.toString();
                Log.e(TAG, errMsg);
                throw new IllegalArgumentException(errMsg);
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        assert db != null;
        // CONFLICT_REPLACE turns a clash on a unique or primary key into replacement: the old row
        // is removed and the new values written, so re-sending the same record overwrites it.
        long id = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (returnUri == null) {
            // Fallback appends the row id, e.g. an insert into notifications that gets id 42
            // returns notifications/42.
            returnUri = ContentUris.withAppendedId(uri, id);
        }

        // Goes through notifyResolver, so a failed notification is only logged and does not fail
        // the insert already written.
        notifyResolver(returnUri);
        if (messagesUri != null) {
            notifyResolver(messagesUri);
        }
        return returnUri;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the table name, selection and args are read back from the builder for db.update; id
        // cases add conditions or replace the selection outright.
        QueryUtils queryUtils = new QueryUtils(selection, selectionArgs);
        switch (sUriMatcher.match(uri)) {
            case URI_MATCH_RECIPIENTS:
                queryUtils.setTableName("recipients");
                break;

            case URI_MATCH_RECIPIENT_ID:
                // recipients/abc adds recipient_id = abc. Unlike query, remote-registration rows
                // are not excluded here.
                queryUtils.addSelection("recipient_id", uri.getLastPathSegment());
                queryUtils.setTableName("recipients");
                break;

            case URI_MATCH_REGISTRATION_FIELDS:
                appendWhereRecipientId(uri, queryUtils);
                queryUtils.setTableName("registration_fields");
                break;

            case URI_MATCH_REGISTRATION_FIELD_ID:
                appendWhereRecipientAndFieldId(uri, queryUtils);
                queryUtils.setTableName("registration_fields");
                break;

            case URI_MATCH_CHAT_ROOMS:
                queryUtils.setTableName("recipient_rooms");
                break;

            case URI_MATCH_NOTIFICATIONS:
                queryUtils.setTableName("notifications");
                break;

            case URI_MATCH_NOTIFICATION_ID:
                queryUtils.addSelection("notificationId", uri.getLastPathSegment());
                queryUtils.setTableName("notifications");
                break;

            case URI_MATCH_BREADCRUMB:
                queryUtils.setTableName("breadcrumb");
                break;

            case SHORT_DELIVERIES:
                queryUtils.setTableName("short_deliveries");
                break;

            case DELIVERIES:
                queryUtils.setTableName("deliveries");
                break;

            case TOD_BATCH:
                queryUtils.setTableName("tod_batch");
                break;

            case TOD_BATCH_DIVISION:
                String divisionId = TransFloContract.TOD_Batch.getDivisionId(uri);
                queryUtils
                        .setTableName("tod_batch")
                        .setSelection("division_id =?")
                        .setSelectionArgs(new String[]{divisionId});
                break;

            case SHORT_DELIVERY_ID:
                String shortDeliveryId = TransFloContract.ShortDeliveries.getId(uri);
                queryUtils
                        .setTableName("short_deliveries")
                        .setSelection("delivery_id =? ")
                        .setSelectionArgs(new String[]{shortDeliveryId});
                break;

            case DELIVERY_ID:
                String deliveryId = TransFloContract.Deliveries.getId(uri);
                queryUtils
                        .setTableName("deliveries")
                        .setSelection("_id =? ")
                        .setSelectionArgs(new String[]{deliveryId});
                break;

            case SHORT_DELIVERIES_BY_RECIPIENT:
                String recipientId = TransFloContract.ShortDeliveries.getRecipient(uri);
                queryUtils
                        .setSelection("recipient_id =? ")
                        .setSelectionArgs(new String[]{recipientId})
                        .addOrderBy("short_deliveries", "delivery_id", false)
                        .setTableName("short_deliveries");
                break;

            default:
                String errMsg = "Unknown URI: " + uri.toString();
                Log.e(TAG, errMsg);
                throw new IllegalArgumentException(errMsg);
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        assert db != null;
        // Returns the number of rows changed, zero when nothing matched.
        int rc = db.update(queryUtils.getTableName(), values, queryUtils.getSelection(), queryUtils.getSelectionArgs());
        // Calls notifyChange directly rather than through notifyResolver, so an exception here
        // reaches the caller after the update has been written.
        mContext.getContentResolver().notifyChange(uri, null);
        return rc;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Built the same way as in update; the flat registration fields and per-recipient messages
        // URIs are accepted here but not in update.
        QueryUtils queryUtils = new QueryUtils(selection, selectionArgs);
        switch (sUriMatcher.match(uri)) {
            case URI_MATCH_RECIPIENTS:
                queryUtils.setTableName("recipients");
                break;

            case URI_MATCH_RECIPIENT_ID:
                queryUtils.addSelection("recipient_id", uri.getLastPathSegment());
                queryUtils.setTableName("recipients");
                break;

            // Deletes from registration_fields using only the caller's selection.
            case URI_MATCH_REGISTRATION_FIELDS_BASE:
                queryUtils.setTableName("registration_fields");
                break;

            case URI_MATCH_REGISTRATION_FIELDS:
                appendWhereRecipientId(uri, queryUtils);
                queryUtils.setTableName("registration_fields");
                break;

            case URI_MATCH_REGISTRATION_FIELD_ID:
                appendWhereRecipientAndFieldId(uri, queryUtils);
                queryUtils.setTableName("registration_fields");
                break;

            case URI_MATCH_CHAT_ROOMS:
                queryUtils.setTableName("recipient_rooms");
                break;

            case URI_MATCH_CHAT_MESSAGES:
                // recipients/42/messages targets messages whose recipient_id_fk is 42.
                appendWhereRecipientId(uri, queryUtils);
                queryUtils.setTableName("recipient_messages");
                break;

            case URI_MATCH_NOTIFICATIONS:
                queryUtils.setTableName("notifications");
                break;

            case URI_MATCH_NOTIFICATION_ID:
                queryUtils.addSelection("notificationId", uri.getLastPathSegment());
                queryUtils.setTableName("notifications");
                break;

            case URI_MATCH_BREADCRUMB:
                queryUtils.setTableName("breadcrumb");
                break;

            case SHORT_DELIVERIES:
                queryUtils.setTableName("short_deliveries");
                break;

            case DELIVERIES:
                queryUtils.setTableName("deliveries");
                break;

            case SHORT_DELIVERIES_BY_RECIPIENT:
                String recipientId = TransFloContract.ShortDeliveries.getRecipient(uri);
                queryUtils
                        .setSelection("recipient_id =? ")
                        .setSelectionArgs(new String[]{recipientId})
                        .addOrderBy("short_deliveries", "delivery_id", false)
                        .setTableName("short_deliveries");
                break;

            case SHORT_DELIVERY_ID:
                String shortDeliveryId = TransFloContract.ShortDeliveries.getId(uri);
                queryUtils
                        .setTableName("short_deliveries")
                        .setSelection("delivery_id =? ")
                        .setSelectionArgs(new String[]{shortDeliveryId});
                break;

            case DELIVERY_ID:
                String deliveryId = TransFloContract.Deliveries.getId(uri);
                queryUtils
                        .setTableName("deliveries")
                        .setSelection("_id =? ")
                        .setSelectionArgs(new String[]{deliveryId});
                break;

            case TOD_BATCH:
                queryUtils.setTableName("tod_batch");
                break;

            case TOD_BATCH_DIVISION:
                String divisionId = TransFloContract.TOD_Batch.getDivisionId(uri);
                queryUtils
                        .setTableName("tod_batch")
                        .setSelection("division_id =?")
                        .setSelectionArgs(new String[]{divisionId});
                break;

            default:
                String errMsg = "Unknown URI: " + uri.toString();
                Log.e(TAG, errMsg);
                throw new IllegalArgumentException(errMsg);
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        assert db != null;
        // If the built selection is null, SQLiteDatabase.delete removes every row of the table;
        // the return value is the count of rows removed.
        int rc = db.delete(queryUtils.getTableName(), queryUtils.getSelection(), queryUtils.getSelectionArgs());
        mContext.getContentResolver().notifyChange(uri, null);
        return rc;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        // An empty list returns an empty result array without opening the database.
        if (operations.size() == 0) {
            return new ContentProviderResult[0];
        }

        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        assert db != null;

        ContentProviderResult[] results;
        // Each operation's insert, update or delete asks the same helper for the writable database
        // and gets the same instance, so all of them run inside this single transaction.
        db.beginTransaction();
        try {
            results = new ContentProviderResult[operations.size()];
            for (int i = 0; i < operations.size(); i++) {
                final ContentProviderOperation operation = operations.get(i);
                // The results array is passed so an operation can back-reference earlier results,
                // e.g. the id returned by an insert at an earlier index.
                final ContentProviderResult result = operation.apply(this, results, i);
                results[i] = result;
            }
            // Reached only if every operation succeeded. If any throws, endTransaction in the
            // finally block rolls the whole batch back and the exception propagates.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String type;
        // Matched codes without a case here, e.g. notifications, commands, short_deliveries/<id>
        // or tod_batch/<division>, are logged and rejected like unknown URIs.
        switch (sUriMatcher.match(uri)) {
            case URI_MATCH_RECIPIENTS:
                type = TransFloContract.Recipients.CONTENT_TYPE;
                break;

            case URI_MATCH_RECIPIENT_ID:
                type = TransFloContract.Recipients.CONTENT_TYPE_ITEM;
                break;

            case URI_MATCH_REGISTRATION_FIELDS_BASE:
            case URI_MATCH_REGISTRATION_FIELDS:
                type = TransFloContract.RegistrationFields.CONTENT_TYPE;
                break;

            case URI_MATCH_REGISTRATION_FIELD_ID:
                type = TransFloContract.RegistrationFields.CONTENT_TYPE_ITEM;
                break;

            case URI_MATCH_CHAT_ROOMS:
                type = TransFloContract.RecipientRooms.CONTENT_TYPE;
                break;

            case URI_MATCH_CHAT_MESSAGES_BASE:
            case URI_MATCH_CHAT_MESSAGES:
                type = TransFloContract.RecipientMessages.CONTENT_TYPE;
                break;

            case URI_MATCH_BREADCRUMB:
                type = TransFloContract.Breadcrumb.CONTENT_TYPE;
                break;

            case SHORT_DELIVERIES_BY_RECIPIENT:
            case SHORT_DELIVERIES:
                // Plain and per-recipient short delivery lists share one cursor.dir type, which
                // the filtered list also returns.
                type = "vnd.android.cursor.dir/vnd.cloudlogistics.deliveries_by_state";
                break;

            case SHORT_FILTERED_DELIVERIES:
                type = "vnd.android.cursor.dir/vnd.cloudlogistics.deliveries_by_state";
                break;

            case DELIVERIES:
                type = "vnd.android.cursor.dir/vnd.cloudlogistics.delivery";
                break;

            case TOD_BATCH:
                type = "vnd.android.cursor.dir/vnd.cloudlogistics.tod_batch";
                break;

            default:
                String errMsg = "Unknown URI: " + uri.toString();
                Log.e(TAG, errMsg);
                throw new IllegalArgumentException(errMsg);
        }

        return type;
    }

    private List<String> getFilterValues(Uri uri) {
        // \p{Z} strips every Unicode separator character such as spaces, and commas then split the
        // rest. So Settlements, Command becomes [settlements, command], and a segment with no
        // comma gives one value.
        String fromFilter = uri.getLastPathSegment().toLowerCase().replaceAll("\\p{Z}", "");
        String[] prFilterValue = fromFilter.split(",");
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(prFilterValue);
    }

    private static String quoteIdentifier(String name) {
        // Wraps a SQL identifier in double quotes and doubles any embedded quote, so
        // delivery_state becomes "delivery_state" and a"b becomes "a""b". The result is read as
        // one column name.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private List<String> getFilterValues(String fromFilter) {
        // Same normalisation as the Uri overload, applied to a value already extracted by
        // TransFloContract.ShortDeliveries.getFilterValue.
        fromFilter = fromFilter.toLowerCase().replaceAll("\\p{Z}", "");
        String[] prFilterValue = fromFilter.split(",");
        return Arrays.asList(prFilterValue);
    }

    /**
     * Notifies observers of the given uri; failures are only logged.
     */
    private void notifyResolver(Uri uri) {
        try {
            // Catching Exception keeps a notification problem from surfacing as a failed insert,
            // whose row is already written.
            mContext.getContentResolver().notifyChange(uri, null);
        } catch (Exception ex) {
            Log.w(TAG, "notifyResolver: ", ex);
        }
    }

    private void appendWhereRecipientId(Uri uri, QueryUtils queryUtils) {
        // Used for recipients/<id>/<collection> URIs, where the recipient id is the segment just
        // before the last.
        appendWhereParentId(uri, queryUtils, "recipient_id_fk");
    }

    private void appendWhereRecipientAndFieldId(Uri uri, QueryUtils queryUtils) {
        // Used for recipients/<id>/recipient_registration_fields/<field> URIs, filtering both
        // recipient_id_fk and field_id.
        appendWhereParentIdAndChildId(uri, queryUtils,
                "recipient_id_fk",
                "field_id");
    }

    private void appendWhereParentId(Uri uri, QueryUtils queryUtils, String parentColumn) {
        final List<String> pathSegments = uri.getPathSegments();
        assert pathSegments != null;
        // recipients/42/messages has segments [recipients, 42, messages]; index size-2 is 42,
        // which is bound to parentColumn.
        queryUtils.addSelection(parentColumn, pathSegments.get(pathSegments.size() - 2));
    }

    private void appendWhereParentIdAndChildId(Uri uri, QueryUtils queryUtils, String parentColumn, String childColumn) {
        final List<String> pathSegments = uri.getPathSegments();
        assert pathSegments != null;

        // recipients/42/recipient_registration_fields/7 has four segments: index size-3 gives 42
        // for the parent column, and the last segment gives 7 for the child column.
        queryUtils.addSelection(parentColumn, pathSegments.get(pathSegments.size() - 3));
        queryUtils.addSelection(childColumn, uri.getLastPathSegment());
    }
}
