package com.vellaria.transflonowplus.data.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.vellaria.transflonowplus.data.provider.db.tables.loads.FullDeliveryTable;
import com.vellaria.transflonowplus.data.provider.db.tables.loads.ShortDeliveryTable;
import com.vellaria.transflonowplus.data.provider.db.tables.tod.TODCacheTable;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * <p>
 * Contains the URIs information to access the content provider
 * for the TransFlo application. To be used by other components to get information
 * about the path and content of each uri.
 * </p>
 */
public class TransFloContract {
    
    /**
     * Column name differs from Recipients.RECIPIENT_ID ("recipient_id"). Tables implementing this
     * share the "_fk" name.
     */
    public interface RowsRecipientFK {
        String RECIPIENT_ID = "recipient_id_fk";
    }

    public interface RowsField {
        String FIELD_ID = "field_id";
        String FIELD_NAME = "field_name";
        String DATA_TYPE = "data_type";
        String DEFAULT_VALUE = "default_value";
        String ORDER = "field_order";
        String MAX_LENGTH = "max_length";
        String MIN_LENGTH = "min_length";
        String INTENTION = "intention";
        String USAGE_TYPE = "usage_type";
        String REQUIRED = "required";
    }


    /**
     * Includes "://" so the authority can be concatenated directly.
     */
    public static final String CONTENT_SCHEME = "content://";

    public static final String PATH_COUNTERS = "counters";
    public static final String PATH_DELIVERIES_RECIPIENT = "recipient";
    public static final String PATH_DELIVERIES_FILTER = "filter";
    public static final String PATH_DELIVERIES_FILTER_VALUE = "value";

    /**
     * Builds the content uri for the given path under the provider authority
     */
    private static Uri getContentUri(String basePath) {
        return Uri.parse(CONTENT_SCHEME + "com.vellaria.transflonowplus.provider/" + basePath);
    }

    /**
     * Builds the mime-type for a directory of the given type
     */
    private static String getDirBaseType(String type) {
        return "vnd.android.cursor.dir/" + type;
    }

    /**
     * Builds the mime-type for a single item of the given type
     */
    private static String getItemBaseType(String type) {
        return "vnd.android.cursor.item/" + type;
    }

    /**
     * <p>
     * Defines the content information of the Breadcrumb table in the content provider
     * Contains the uri, mime-types, projection rows and row column names
     * </p>
     */
    public static class Breadcrumb {
        public static final String BASE_PATH = "breadcrumb";
        public static final String _ID = BaseColumns._ID;
        public static final String TIMESTAMP = "timestamp";
        public static final String SENT = "sent";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        /**
         * <b>_id</b>, timestamp, sent, latitude, longitude
         */
        public static final String[] PROJECTION_ALL = {_ID, TIMESTAMP, SENT,
                LATITUDE, LONGITUDE};
        public static final Uri CONTENT_URI = getContentUri(BASE_PATH);
        public static final String CONTENT_TYPE = getDirBaseType(BASE_PATH);
    }

    /**
     * <p>
     * Defines the information for the Notifications table in the content provider
     * </p>
     */
    public static class Notifications {

        public static final String BASE_PATH = "notifications";

        public static final String COMMANDS_PATH = "commands";
        public static final String SETTLEMENTS_PATH = "settlements";
        public static final String NOTIFICATIONS_COUNT_PATH = "notifications_count";
        public static final String NOTIFICATION_TYPE_FILTER = "type";
        /**
         * Equal to PATH_DELIVERIES_RECIPIENT, which the filter builders actually append.
         */
        public static final String NOTIFICATION_RECIPIENT_FILTER = "recipient";
        public static final String TYPE_ALL_FILTER = "all";

        public static final Uri CONTENT_URI = getContentUri(BASE_PATH);
        public static final Uri COUNT_URI = getContentUri(NOTIFICATIONS_COUNT_PATH);

        public static final String CONTENT_TYPE = getDirBaseType(BASE_PATH);

        public static final String _ID = BaseColumns._ID;

        public static final String TITLE = "title";
        public static final String NOTIFICATION_ID = "notificationId";
        public static final String TIMESTAMP = "timestamp";
        public static final String MESSAGE_HTML = "messageHtml";
        public static final String RECIPIENT_ID = "recipientId";
        public static final String OBJECT_TYPE = "objectType";
        public static final String ALREADY_READ = "already_read";
        public static final String OBJECT_ID = "objectId";

        public static final String[] PROJECTION = {_ID, NOTIFICATION_ID, RECIPIENT_ID, TITLE, OBJECT_ID,
                OBJECT_TYPE, MESSAGE_HTML, TIMESTAMP, ALREADY_READ};

        /**
         * Builds an uri for a certain notification
         *
         * @param notificationId the id of the notification to get the uri for
         *
         * @return the uri for the notification with the given id
         */
        public static Uri buildNotificationUri(String notificationId) {
            // appendPath encodes the id, so any id yields exactly one extra segment.
            return CONTENT_URI.buildUpon().appendPath(notificationId).build();
        }

        /**
         * Builds an uri for the settlements table in the content provider
         *
         * @return the uri for the settlements table in the content provider
         */
        public static Uri getSettlementsUri() {
            return getContentUri(SETTLEMENTS_PATH);
        }

        /**
         * Builds an uri for the commands table in the content provider
         *
         * @return the uri for the commands table in the content provider
         */
        public static Uri getCommandsUri() {
            return getContentUri(COMMANDS_PATH);
        }

        /**
         * Builds an uri to count the notifications filtered by type and recipient id
         * @param recipientId the recipient id for which to count the notifications
         * @param type the type of the notifications to count (all,new etc)
         * @param unreadOnly value of the already read filter
         * @return the uri to count notifications for the given recipient id, type and read flag
         */
        public static Uri getNotificationCounterFilteredByRecipientAndType(String recipientId, String type, boolean unreadOnly) {
            // Uses the separate notifications_count base path, so count and list uris differ only
            // in their first segment. The layout is
            // notifications_count/already_read/{true|false}/recipient/{id}/type/{type}. The
            // segments are not escaped.
            return COUNT_URI.buildUpon()
                            .appendEncodedPath(ALREADY_READ + "/" + String.valueOf(unreadOnly) + "/" + PATH_DELIVERIES_RECIPIENT + "/" + recipientId + "/" +
                                               NOTIFICATION_TYPE_FILTER + "/" + type).build();
        }

        /**
         * Builds an uri to get the notifications filtered by type and recipient id
         * @param recipientId the recipient id for which to retrieve the notifications
         * @param type the type of the notifications to get (all,new etc)
         * @param unreadOnly value of the already read filter
         * @return the uri to get notifications for the given recipient id, type and read flag
         */
        public static Uri getNotificationFilteredByRecipientAndType(String recipientId, String type, boolean unreadOnly) {
            // Same segment layout as the counter uri under notifications. unreadOnly is written as
            // "true" or "false" by String.valueOf.
            return CONTENT_URI.buildUpon()
                              .appendEncodedPath(ALREADY_READ + "/" + String.valueOf(unreadOnly) + "/" + PATH_DELIVERIES_RECIPIENT + "/" + recipientId +
                                                 "/" + NOTIFICATION_TYPE_FILTER + "/" + type).build();
        }
    }
    
    /**
     * <p>
     * Defines the information for Messages Table in the content provider
     * </p>
     */
    public static class RecipientMessages implements RowsRecipientFK {
        public static final String BASE_PATH = "messages";

        public static final Uri CONTENT_URI = getContentUri(BASE_PATH);

        // @formatter:off
        public static final String CONTENT_TYPE = getDirBaseType(BASE_PATH);
        // @formatter:on

        public static final String ID = BaseColumns._ID;
        public static final String ROW_DIRECTION = "direction";
        public static final String LOAD_ID = "load_id";
        public static final String LOAD_NUMBER = "load_number";
        public static final String MESSAGE = "message";
        public static final String TIMESTAMP = "timestamp";
        public static final String SENDER = "sender";
        /**
         * Alias for the inherited foreign-key column, not Recipients.RECIPIENT_ID.
         */
        public static final String RECIPIENT = RECIPIENT_ID;

        /**
         * Distinct int codes for the three row kinds.
         */
        public static final int ROW_TYPE_DATE = 0;
        public static final int ROW_TYPE_FROM_USER = 1;
        public static final int ROW_TYPE_FROM_RECIPIENT = 2;

        /**
         * Index of ROW_DIRECTION within COLUMNS_ALL (ID 0, TIMESTAMP 1, ROW_DIRECTION 2).
         * Reordering COLUMNS_ALL requires changing this.
         */
        public static final int ROW_DIRECTION_POSITION = 2;

        public static final String[] COLUMNS_ALL = {
                ID,
                TIMESTAMP,
                ROW_DIRECTION,
                MESSAGE,
                SENDER,
                LOAD_ID,
                LOAD_NUMBER,
                RECIPIENT
        };

        /**
         * @param recipientId the id of the recipient to get the messages from
         *
         * @return Uri
         */
        public static Uri getUriForMessages(String recipientId) {
            if(StringUtils.isEmpty(recipientId)){
                throw new IllegalArgumentException("Recipient id can't be null or empty");
            }
            // Messages are addressed under the recipients path, e.g. recipients/42/messages, not
            // under CONTENT_URI above. withAppendedPath takes an already-encoded path, so the "/"
            // splits it into two segments.
            return Uri.withAppendedPath(Recipients.CONTENT_URI, recipientId + "/messages");
        }
    }

    /**
     * Defines the information for the table to consult the rooms along with the recipient id to which
     * they belong and their number of new chat messages
     */
    public static class RecipientRooms implements RowsRecipientFK  {
        public static final String BASE_PATH = "chat_rooms";
        public static final Uri CONTENT_URI = getContentUri(BASE_PATH);
        public static final String CONTENT_TYPE = getDirBaseType(BASE_PATH);

        public static final String NEW_MESSAGES = "new_messages";

        public static final String[] COLUMNS_ALL = {
                RECIPIENT_ID,
                NEW_MESSAGES

        };
    }
    
    /**
     * <p>
     * Defines the information for Recipient Table in the content provider
     * </p>
     */
    public static class Recipients {
        public static final String BASE_PATH = "recipients";

        public static final String REMOTE_REGISTRATION = "remote_registration";
        public static final String RECIPIENT_ID = "recipient_id";
        public static final String RECIPIENT_NAME = "recipient_name";
        public static final String RECIPIENT_TYPE = "recipient_type";
        public static final String LOGO_URL = "logo_url";
        public static final String IS_DEFAULT = "is_default";
        public static final String IS_PERFORM_REGISTRATION_VALIDATION_ENABLED = "performRegistrationValidation";

        public static final Uri CONTENT_URI = getContentUri(BASE_PATH);

        /**
         * Resolves to remote_registration/recipients, a separate path from CONTENT_URI.
         */
        public static final Uri CONTENT_URI_REMOTE_REGISTRATION = getContentUri(REMOTE_REGISTRATION + "/" + BASE_PATH);

        // @formatter:off
        public static final String CONTENT_TYPE = getDirBaseType(BASE_PATH);

        /**
         * Item type uses the singular name, while the dir type uses the plural base path.
         */
        public static final String CONTENT_TYPE_ITEM = getItemBaseType("recipient");
        // @formatter:on

        public static final String[] COLUMNS_ALL = {
                RECIPIENT_ID,
                RECIPIENT_NAME,
                RECIPIENT_TYPE,
                LOGO_URL,
                IS_DEFAULT,
                IS_PERFORM_REGISTRATION_VALIDATION_ENABLED,
                REMOTE_REGISTRATION
        };
    }

    public static class TOD_Batch implements TODCacheTable.TODBatchColumns, BaseColumns {
        public static final String BASE_PATH = "tod_batch";

        public static final Uri CONTENT_URI = getContentUri(BASE_PATH);

        /**
         * Hard-coded rather than built with getDirBaseType, so the subtype carries a vendor prefix
         * that the helper-built types lack.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cloudlogistics.tod_batch";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cloudlogistics.tod_batch";

        /** Matches: /tod_batch/[divisionId]/ */
        public static Uri buildTODBatchByDivisionUri(String divisionId) {
            // appendPath encodes the value, so a "/" in divisionId stays inside one segment.
            return CONTENT_URI.buildUpon().appendPath(divisionId).build();
        }

        /** Read division ID value from {@link Uri}. */
        public static String getDivisionId(Uri uri) {
            // Segment 0 is "tod_batch" and segment 1 the division id. This throws when the id
            // segment is absent.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * <p>
     * Defines the information for recipient registration fields Table in the content provider
     * </p>
     */
    public static class RegistrationFields implements RowsField, RowsRecipientFK {
        public static final String BASE_PATH = "recipient_registration_fields";

        public static final Uri CONTENT_URI = getContentUri(BASE_PATH);

        /**
         * Only registration fields carry a value column; it is not part of RowsField.
         */
        public static final String FIELD_VALUE = "field_value";

        // @formatter:off
        public static final String CONTENT_TYPE = getDirBaseType(BASE_PATH);

        public static final String CONTENT_TYPE_ITEM = getItemBaseType("recipient_registration_field");
        // @formatter:on

        public static final String[] COLUMNS_ALL = { FIELD_ID, FIELD_NAME, FIELD_VALUE, DATA_TYPE, DEFAULT_VALUE, ORDER, MAX_LENGTH, MIN_LENGTH, INTENTION,
                                                     USAGE_TYPE, REQUIRED };

        public static Uri getUriForFields(String recipientId) {
            if(StringUtils.isEmpty(recipientId)){
                throw new IllegalArgumentException("RecipientId can't be null or empty");
            }
            // Gives recipients/{recipientId}/recipient_registration_fields, nested under
            // Recipients rather than BASE_PATH.
            return Uri.withAppendedPath(Recipients.CONTENT_URI, recipientId + "/recipient_registration_fields");
        }

        public static Uri getUriForFieldId(String recipientId, String fieldId) {
            if( StringUtils.isEmpty(recipientId) || StringUtils.isEmpty(fieldId)){
                throw new IllegalArgumentException("Both recipientId and fieldId can't be null or empty");
            }
            // Adds the field id as a fourth segment. Both ids are checked first because an empty
            // one would collapse a segment and change the shape of the path.
            return Uri.withAppendedPath(Recipients.CONTENT_URI, recipientId + "/recipient_registration_fields/" + fieldId);
        }
    }

    /**
     * <p>
     * Defines the information for Deliveries table on the content provider
     * </p>
     */
    public static class Deliveries implements FullDeliveryTable.DeliveriesColumns, BaseColumns {
        public static final String BASE_PATH = "delivery";

        public static final Uri CONTENT_URI = getContentUri(BASE_PATH);

        // @formatter:off
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cloudlogistics.delivery";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cloudlogistics.delivery";
        // @formatter:on

        /** Matches: /delivery/[_id]/ */
        public static Uri buildDeliveryByIdUri(Long id) {
            // Id is a boxed Long, so String.valueOf picks the Object overload and a null id
            // becomes the segment "null".
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        /** Read delivery ID item value from {@link Uri}. */
        public static String getId(Uri uri) {
            // Throws IndexOutOfBoundsException when the uri is just the base path, unlike the
            // empty-string getters in ShortDeliveries.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * <p>
     * Defines the information for Deliveries table on the content provider
     * </p>
     */
    public static class ShortDeliveries implements ShortDeliveryTable.ShortDeliveryColumns, BaseColumns {
        public static final String BASE_PATH = "short_deliveries";

        public static final Uri CONTENT_URI = getContentUri(BASE_PATH);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cloudlogistics.deliveries_by_state";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cloudlogistics.deliveries_by_state";

        /** Matches: /short_deliveries/[_id]/ */
        public static Uri buildDeliveryByIdUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static Uri buildDeliveriesByRecipientUri(String recipientId){
            // recipientId is appended unescaped and sits at segment 2.
            return CONTENT_URI.buildUpon().appendEncodedPath(PATH_DELIVERIES_RECIPIENT + "/" + recipientId).build();
        }

        /**
         * Get detailed counter to show (deliveries grouped by state)
         * */
        public static Uri buildDeliveriesCounterUri(String recipientId) {
            // Segments are short_deliveries/recipient/{id}/counters, so getRecipient also works on
            // this uri.
            return CONTENT_URI.buildUpon().appendEncodedPath(PATH_DELIVERIES_RECIPIENT + "/" + recipientId + "/" + PATH_COUNTERS).build();
        }

        public static Uri buildFilteredDeliveriesUri(String recipientId, String filter, String filterValue){
            // appendEncodedPath does not escape its argument. A recipientId or filter value
            // containing "/" adds segments and moves the indices read by getRecipient, getFilter
            // and getFilterValue.
            return CONTENT_URI.buildUpon().appendEncodedPath(PATH_DELIVERIES_RECIPIENT + "/" + recipientId + "/" + PATH_DELIVERIES_FILTER +
                                                             "/" + filter + "/" + PATH_DELIVERIES_FILTER_VALUE + "/" + filterValue).build();
        }

        public static Uri buildFilteredDeliveriesCounterUri(String recipientId, String filter, String filterValue) {
            return CONTENT_URI.buildUpon().appendEncodedPath(PATH_DELIVERIES_RECIPIENT + "/" + recipientId + "/" + PATH_DELIVERIES_FILTER +
                                                             "/" + filter + "/" + PATH_DELIVERIES_FILTER_VALUE + "/" + filterValue + "/" + PATH_COUNTERS).build();
        }

        /**
         * Returns "" rather than throwing when the segment is absent. Index 2 is the recipient id
         * in every recipient uri built below: short_deliveries(0)/recipient(1)/{id}(2).
         */
        public static String getRecipient(Uri uri) {
            String result = "";
            try {
                result = uri.getPathSegments().get(2);
            } catch (Exception e) {
                // missing segment: keep the empty result
            }
            return result;
        }

        /**
         * Index 4 is the filter name in a filtered uri:
         * short_deliveries/recipient/{id}/filter(3)/{filter}(4). An unfiltered uri has fewer
         * segments, so this returns "".
         */
        public static String getFilter(Uri uri) {
            String result = "";
            try {
                result = uri.getPathSegments().get(4);
            } catch (Exception e) {
                // missing segment: keep the empty result
            }
            return result;
        }

        /**
         * Index 6 is the filter value: .../filter(3)/{filter}(4)/value(5)/{value}(6). The trailing
         * "counters" of the counter uri is at index 7 and does not shift this.
         */
        public static String getFilterValue(Uri uri) {
            String result = "";
            try {
                result = uri.getPathSegments().get(6);
            } catch (Exception e) {
                // missing segment: keep the empty result
            }
            return result;
        }

        /** Read delivery ID item value from {@link Uri}. */
        public static String getId(Uri uri) {
            // Only meaningful on an id uri. On a recipient uri, segment 1 is the literal
            // "recipient". A uri with no segment after the base path makes get(1) throw
            // IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
    }

}
