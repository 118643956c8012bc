package com.vellaria.transflonowplus.processor.net;

import android.content.Context;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.breadcrumb.BreadcrumbWrapperModel;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocationRequestModel;
import com.vellaria.transflonowplus.data.model.indexing.IndexFieldValidationRequestModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.data.model.migration.MigrationStatusModel;
import com.vellaria.transflonowplus.data.model.ondemand.TODSearchModel;
import com.vellaria.transflonowplus.data.model.recipients.RecipientIdListModel;
import com.vellaria.transflonowplus.data.model.recipients.RecipientValidationModel;
import com.vellaria.transflonowplus.data.model.user.RegisterUserModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.methods.MethodDelete;
import com.vellaria.transflonowplus.processor.net.methods.MethodGet;
import com.vellaria.transflonowplus.processor.net.methods.MethodMultipartPut;
import com.vellaria.transflonowplus.processor.net.methods.MethodPost;
import com.vellaria.transflonowplus.processor.net.methods.MethodPut;
import com.vellaria.transflonowplus.util.Log;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * Calls to the TRANSFLO REST API. Request bodies are serialized to JSON with
 * {@link JsonHandler}.
 *
 * @see JsonHandler
 */
public class TransFloApi {

    private static final String TAG = Log.getNormalizedTag(TransFloApi.class);

    /**
     * Endpoint segment names. A call's segments are passed in the order shown at each call site.
     */
    private static final String SUFX_CONFIG = "config";
    private static final String CAT_RECIPIENTS = "recipients";
    private static final String CAT_SYSTEM = "system";
    private static final String CAT_REGISTRATION = "registration";
    private static final String CAT_MIGRATION = "migration";
    private static final String CAT_MIGRATION_STATUS = "status";
    private static final String CAT_ONDEMAND = "ondemand";
    private static final String CAT_SEARCH = "search";
    private static final String CAT_BATCH = "batches";
    private static final String CAT_REPORT = "report";
    private static final String SUFX_NOTIFICATIONS = "notifications";
    private static final String CAT_PUSHES = "pushes";
    private static final String CAT_INDEX = "index";
    private static final String SUFX_VALIDATION = "validation";
    private static final String CAT_NOTIFICATION = "notification";
    private static final String CAT_MESSAGES = "messages";
    private static final String CAT_OPERATIONS = "operations";
    private static final String CAT_BREADCRUMB = "breadcrumbs";
    private static final String CAT_EVENTS = "events";
    private static final String CAT_LOCATION = "location";
    private static final String PARAM_BATCH_PART_NAME = "batch";

    /**
     * A GET with no body; the recipient id is the only segment after recipients.
     */
    public static String getRecipientInfo(final Context context, final String recipientId) throws JustThrowable {
        MethodGet connector = new MethodGet(null, CAT_RECIPIENTS, recipientId);
        return connector.perform(context);
    }

    public static String validateRecipient(final Context context, final String recipientId, final RecipientValidationModel fieldsModel) throws JustThrowable {
        JsonHandler<RecipientValidationModel> jsonHandler = new JsonHandler<>();
        String param = jsonHandler.toJsonString(fieldsModel);
        // The fields travel in the body; the recipient id is the last segment, after validation.
        MethodPost connector = new MethodPost(param, CAT_RECIPIENTS, SUFX_VALIDATION, recipientId);
        return connector.perform(context);
    }

    /**
     * When setBasicAuth is true, the anonymous subclass overrides addAuthHeader without calling
     * super. The request then carries only the Chest.RegistrationInfo Authorization value, not the
     * connector's default header.
     */
    public static String updateRegistration(final Context context, final RegisterUserModel userModel,
                                            final boolean setBasicAuth) throws JustThrowable {
        JsonHandler<RegisterUserModel> jsonHandler = new JsonHandler<>();
        String param = jsonHandler.toJsonString(userModel);
        MethodPut connector;
        if (setBasicAuth) {
            connector = new MethodPut(param, CAT_REGISTRATION) {
                @Override
                protected void addAuthHeader(HttpURLConnection conn) {
                    // addRequestProperty appends rather than replaces, so nothing else in this
                    // override should add Authorization.
                    conn.addRequestProperty("Authorization",
                            Chest.RegistrationInfo.getBaseAuthorizationHeader());
                }
            };
        } else {
            connector = new MethodPut(param, CAT_REGISTRATION);
        }
        return connector.perform(context);
    }

    /**
     * Same header override as updateRegistration. The sequence value is the segment after
     * migration.
     */
    public static String getMigrationData(final Context context, final String sequence,
                                          final boolean setBasicAuth) throws JustThrowable {
        MethodGet connector;
        if (setBasicAuth) {
            connector = new MethodGet(null, CAT_MIGRATION, sequence) {
                @Override
                protected void addAuthHeader(HttpURLConnection conn) {
                    conn.addRequestProperty("Authorization",
                            Chest.RegistrationInfo.getBaseAuthorizationHeader());
                }
            };
        } else {
            connector = new MethodGet(null, CAT_MIGRATION, sequence);
        }
        return connector.perform(context);
    }

    /**
     * The new status is sent as the last segment, not in a body, so state must be non-null and
     * getStatus must give a segment value.
     */
    public static String updateMigrationState(final Context context, final String migrationId,
                                              final MigrationStatusModel state, final boolean setBasicAuth) throws JustThrowable {
        MethodPut connector;
        if (setBasicAuth) {
            connector = new MethodPut(null, CAT_MIGRATION, migrationId, CAT_MIGRATION_STATUS,
                    state.getStatus()) {
                @Override
                protected void addAuthHeader(HttpURLConnection conn) {
                    conn.addRequestProperty("Authorization",
                            Chest.RegistrationInfo.getBaseAuthorizationHeader());
                }
            };
        } else {
            // Segment order matches the basic-auth branch; both branches must stay in step.
            connector = new MethodPut(null, CAT_MIGRATION, migrationId, CAT_MIGRATION_STATUS,
                    state.getStatus());
        }
        return connector.perform(context);
    }

    public static String getOnDemandBatches(final Context context, final String divisionId) throws JustThrowable {
        // The division id sits between ondemand and batches.
        MethodGet connector = new MethodGet(null, CAT_ONDEMAND, divisionId, CAT_BATCH);
        return connector.perform(context);
    }

    public static String submitTODBatchSearch(final Context context, final TODSearchModel searchModel) throws JustThrowable {
        JsonHandler<TODSearchModel> jsonHandler = new JsonHandler<>();
        String param = jsonHandler.toJsonString(searchModel);
        // The search criteria travel in the body under ondemand/search.
        MethodPost connector = new MethodPost(param, CAT_ONDEMAND, CAT_SEARCH);
        return connector.perform(context);
    }

    /**
     * Get configuration data from server with method: {@code POST}
     *
     * @param context - Context of the application
     * @throws JustThrowable - if unable send request
     */
    public static String getConfig(final Context context, final RecipientIdListModel recipient) throws JustThrowable {
        // This is a POST, not a GET, because the recipient id list travels in the body.
        JsonHandler<RecipientIdListModel> json = new JsonHandler<>();
        String param = json.toJsonString(recipient);
        MethodPost connector = new MethodPost(param, CAT_SYSTEM, SUFX_CONFIG);
        return connector.perform(context);
    }

    /**
     * Make upload of a batch to server
     *
     * @param context - Context of the application
     * @param comprs  - The batch as a local path
     * @throws JustThrowable - if unable send request
     */
    public static String uploadBatch(final Context context, String comprs) throws JustThrowable {
        // comprs is a local path; its content is sent as the multipart part named "batch" to
        // batches.
        MethodMultipartPut connector = new MethodMultipartPut(comprs, PARAM_BATCH_PART_NAME, CAT_BATCH);
        return connector.perform(context);
    }

    /**
     * Get stats about available notifications from server
     *
     * @param context - Context of the application
     * @throws JustThrowable - if unable send request
     */
    public static String getNewNotificationReports(final Context context) throws JustThrowable {
        // Counts only; the notifications themselves come from getNewNotifications.
        MethodGet connector = new MethodGet(null, CAT_REPORT, SUFX_NOTIFICATIONS);
        return connector.perform(context);
    }

    /**
     * Get a list of new notification from server
     *
     * @param context - Context of the application
     * @param afterId - The first notification ID that newer than local one
     * @param count   - Count of new elements
     * @throws JustThrowable - if unable send request
     */
    public static String getNewNotifications(final Context context, final String afterId,
                                            final String count) throws JustThrowable {
        // The after-id precedes the count. Both are strings, so the caller formats the count.
        MethodGet connector = new MethodGet(null, SUFX_NOTIFICATIONS, afterId, count);
        return connector.perform(context);
    }

    /**
     * Update GCM device tokens
     *
     * @param context - Context of the application
     * @param deviceId      - GCM token for this device
     * @throws JustThrowable - if unable send request
     */
    public static String updateGcmToken(final Context context, String deviceId) throws JustThrowable {
        // quote() escapes the token so it cannot break the JSON body
        String params = "{\"token\":" + JSONObject.quote(String.valueOf(deviceId)) + "}";
        // String.valueOf above turns a null token into the text "null", which is then quoted and
        // sent as that value.
        MethodPost connector = new MethodPost(params, CAT_PUSHES);
        return connector.perform(context);
    }

    /**
     * Remove GCM devices tokens
     *
     * @param context - Context of the application
     * @param deviceId      - GCM tokens that will be removed.
     * @throws JustThrowable - if unable send request
     */
    public static String removeGcmToken(final Context context, String deviceId) throws JustThrowable {
        // The token to remove is a segment, so no body is sent.
        MethodDelete connector = new MethodDelete(null, CAT_PUSHES, deviceId);
        return connector.perform(context);
    }

    /**
     * Validate index fields
     *
     * @param context      of the application
     * @param fieldsRequest to validate
     * @throws JustThrowable if unable to create POST Method
     */
    public static String submitIndexFieldToValidate(final Context context, IndexFieldValidationRequestModel fieldsRequest) throws JustThrowable {
        JsonHandler<IndexFieldValidationRequestModel> jsonHandler = new JsonHandler<>();
        String param = jsonHandler.toJsonString(fieldsRequest);
        // The same validation segment as validateRecipient, but under index and without a
        // recipient id.
        MethodPost connector = new MethodPost(param, CAT_INDEX, SUFX_VALIDATION);
        return connector.perform(context);
    }

    /**
     * Delete selected notification
     *
     * @param context        of the application
     * @param notificationId to delete
     * @throws JustThrowable if unable to create DELETE Method
     */
    public static String deleteNotification(final Context context,final String notificationId) throws JustThrowable {
        // Same path as markNotificationAsRead; only the HTTP method decides between delete and
        // mark-as-read.
        MethodDelete connector = new MethodDelete(null, CAT_NOTIFICATION,CAT_OPERATIONS,notificationId);
        return connector.perform(context);
    }

    /**
     * Mark selected notification as read
     *
     * @param context        of the application
     * @param notificationId to update
     * @throws JustThrowable if unable to create PUT Method
     */
    public static String markNotificationAsRead(final Context context,final String notificationId) throws JustThrowable {
        // A PUT with a null body; the notification id alone selects the item.
        MethodPut connector = new MethodPut(null, CAT_NOTIFICATION,CAT_OPERATIONS,notificationId);
        return connector.perform(context);
    }

    /**
     * Get stats about available messages
     *
     * @param context of the application
     * @throws JustThrowable if unable to create GET Method
     */
    public static String getMessageReports(final Context context) throws JustThrowable {
        // Message counts, parallel to the report/notifications call.
        MethodGet connector = new MethodGet(null, CAT_REPORT, CAT_MESSAGES);
        return connector.perform(context);
    }

    /**
     * Get messages for recipient
     *
     * @param context     of the application
     * @param recipientId to fetch messages
     * @throws JustThrowable if unable to create GET Method
     */
    public static String getMessagesForRecipient(final Context context, final String recipientId, final String lastId, final String amount) throws JustThrowable {
        // The recipient id is the first segment, with no recipients prefix. lastId then amount
        // follow, in that order.
        MethodGet connector = new MethodGet(null, recipientId, CAT_MESSAGES, lastId, amount);
        return connector.perform(context);
    }

    /**
     * Marks all messages above the starting point as received.
     *
     * @param context     of the application
     * @param recipientId to fetch messages
     * @param messageId   required to set received range start from
     * @throws JustThrowable if unable to create PUT Method
     */
    public static String markMessagesAsRead(final Context context, final String recipientId, final String messageId) throws JustThrowable {
        // Same path shape as getMessagesForRecipient minus the amount. The PUT marks from
        // messageId onward.
        MethodPut connector = new MethodPut(null, recipientId, CAT_MESSAGES, messageId);
        return connector.perform(context);
    }

    /**
     * Sends recipient messages to server
     *
     * @param context     of the application
     * @param recipientId Set the value for the recipient ID
     * @throws JustThrowable if unable to create POST Method
     */
    public static String sendMessageToRecipient(final Context context, final String recipientId, final RecipientOutgoingMessageModel recipientOutgoingMessageModel) throws JustThrowable {
        JsonHandler<RecipientOutgoingMessageModel> json = new JsonHandler<>();
        String message = json.toJsonString(recipientOutgoingMessageModel);
        // Posts to recipientId/messages; the message model is the body.
        MethodPost connector = new MethodPost(message, recipientId, CAT_MESSAGES);
        return connector.perform(context);
    }

    /**
     * Transmit breadcrumb data to the server
     *
     * @param context    Context of the application.
     * @param breadcrumb The breadcrumb data that will be sent to the server
     * @throws JustThrowable if unable to create POST Method
     */
    public static String sendBreadcrumb(final Context context, final BreadcrumbWrapperModel breadcrumb) throws JustThrowable {
        JsonHandler<BreadcrumbWrapperModel> jsonHandler = new JsonHandler<>();
        String param = jsonHandler.toJsonString(breadcrumb);
        // The wrapper is serialized whole as one body to breadcrumbs.
        MethodPost connector = new MethodPost(param, CAT_BREADCRUMB);
        return connector.perform(context);
    }

    /**
     * Request location events for the given geofences
     *
     * @param context  context of the application
     * @param geofences containing all potential geofences
     * @throws JustThrowable if an error occurs in POST method
     */
    public static String getLocationEvents(final Context context, final GeofenceLocationRequestModel geofences) throws JustThrowable {
        JsonHandler<GeofenceLocationRequestModel> jsonHandler = new JsonHandler<>();
        String param = jsonHandler.toJsonString(geofences);
        // The geofences travel in the body to location/events; the response is returned as raw
        // text.
        MethodPost connector = new MethodPost(param, CAT_LOCATION, CAT_EVENTS);
        return connector.perform(context);
    }
}
