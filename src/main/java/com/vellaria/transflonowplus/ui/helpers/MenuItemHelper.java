/*
 * Supports home-screen menu items in three ways: mapping an icon template name to a drawable,
 * computing a badge count, and logging clicks to analytics. GetBadgeCounter picks a query helper
 * by the item's feature class. The helper builds a TransFloContract counter URI and queries it
 * through the ContentResolver. GetBadgeCounter then reads the count from the returned cursor and
 * closes it. logEvent is independent of the badge path and sends an event only when the intent
 * carries a menu function class.
 */
package com.vellaria.transflonowplus.ui.helpers;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.homescreen.MenuItemConfigModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.analytics.AnalyticsEvent;
import com.vellaria.transflonowplus.util.analytics.AnalyticsManager;

public class MenuItemHelper {

    private static final String TAG = MenuItemHelper.class.getName();

    /**
     * Matching is exact and case-sensitive. A null or empty template, or any name not listed, such
     * as "weather" in lower case, keeps the deals icon.
     */
    public static int getIconResourceByIconTemplate(String iconTemplate){
        int resId = R.drawable.ic_home_deals;
        if(!StringUtils.isEmpty(iconTemplate)){
            switch(iconTemplate){
                case "Notifications":
                    resId = R.drawable.ic_action_alerts_normal;
                    break;
                case "Chat":
                    resId = R.drawable.ic_action_messages_normal;
                    break;
                case "Settlements":
                    resId = R.drawable.ic_home_settlements;
                    break;
                case "Weather":
                    resId = R.drawable.ic_home_weather;
                    break;
                case "Loads":
                    resId = R.drawable.ic_home_loads;
                    break;
                case "Settings":
                    resId = R.drawable.ic_home_settings;
                    break;
                case "Accidents":
                    resId = R.drawable.ic_home_accidents;
                    break;
                case "OS&D":
                    resId = R.drawable.ic_home_claims;
                    break;
                case "PhotoScan":
                    resId = R.drawable.ic_home_scan;
                    break;
                case "Scan":
                    resId = R.drawable.ic_home_photo_scan;
                    break;
                case "FindTransfloExpress":
                    resId = R.drawable.ic_nearby;
                    break;
                case "FuelNetwork":
                    resId = R.drawable.ic_home_fuel_network;
                    break;
                case "TransfloOnDemand":
                    resId = R.drawable.ic_notification_type_tod;
                    break;
                case "Expirations":
                    resId = R.drawable.ic_home_expirations;
                    break;
                case "Payroll":
                    resId = R.drawable.ic_home_payroll;
                    break;
                case "Payroll Advanced":
                    resId = R.drawable.ic_home_payroll_advanced;
                    break;
                case "Preventative Maintenance":
                    resId = R.drawable.ic_home_preventative_maintenance;
                    break;
                case "Truck Repair Orders":
                    resId = R.drawable.ic_home_truck_repair_orders;
                    break;
                case "Driver Referral":
                    resId = R.drawable.ic_home_driver_referral;
                    break;
            }
        }

        return resId;
    }

    /**
     * @return the badge counter text, or an empty string when there is nothing to show
     */
    public static @NonNull String GetBadgeCounter(RecipientHelper recipientHelper,  MenuItemConfigModel itemConfigModel, ContentResolver cursor, boolean isBadge) {

        // The cursor is declared outside the try so that finally can close it whichever helper
        // opened it, even when reading it throws.
        Cursor counterCursor = null;
        String bagdeCounterStr = "";
        try {
            if (itemConfigModel != null) {
                // Only the Notifications and Loads feature classes have a counter query; any other
                // class leaves the cursor null and the result empty. A null feature class makes
                // the String switch throw a NullPointerException. The catch below logs it, and the
                // method returns an empty string.
                switch (itemConfigModel.getFeatureClass()) {
                    case "Notifications":
                        counterCursor = getNotificationBadge(recipientHelper,itemConfigModel, cursor, isBadge);
                        break;
                    case "Loads":
                        counterCursor = getLoadBadge(recipientHelper,itemConfigModel, cursor);
                        break;
                    default:
                        break;
                }
                // The count is the first column of the first row. A count of 0 becomes an empty
                // string so no badge shows, and a count of 3 becomes "3". An empty cursor also
                // leaves the result empty.
                if(counterCursor!= null && counterCursor.moveToFirst()){
                    bagdeCounterStr = counterCursor.getInt(0) == 0 ? "" : String.valueOf(counterCursor.getInt(0));
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        }
        finally {
            if(counterCursor != null && !counterCursor.isClosed()){
                counterCursor.close();
            }
        }
        return bagdeCounterStr;
    }

    /**
     * Uses the configured notification-type filter when it is present and non-empty, and the "all"
     * type otherwise. The isBadge flag is passed unchanged to the contract's URI builder.
     * recipientHelper must be non-null. The caller owns the returned cursor and must close it;
     * GetBadgeCounter does this in its finally block.
     */
    private static Cursor getNotificationBadge(RecipientHelper recipientHelper, MenuItemConfigModel itemConfigModel, @NonNull ContentResolver cursor, boolean isBadge){
        Uri uri = null;
        Cursor notificationCursor = null;
        if (itemConfigModel != null && itemConfigModel.getFeatureAttributes() != null && !TextUtils.isEmpty(itemConfigModel.getFeatureAttributes().getFilterByNotificationTypeIn())) {
            uri = TransFloContract.Notifications.getNotificationCounterFilteredByRecipientAndType(recipientHelper.getRecipientId(), itemConfigModel.getFeatureAttributes().getFilterByNotificationTypeIn(), isBadge);
        } else {
            uri = TransFloContract.Notifications.getNotificationCounterFilteredByRecipientAndType(recipientHelper.getRecipientId(), "all", isBadge);
        }

        if(uri!= null) {
            notificationCursor = cursor.query(uri, null, null, null, null);
        }
        return  notificationCursor;
    }

    private static Cursor getLoadBadge(RecipientHelper recipientHelper,  MenuItemConfigModel itemConfigModel, @NonNull ContentResolver cursor){

        Uri uri = null;
        Cursor loadsCursor = null;
        String loadState = "";
        String loadStatus = "";

        // Both filters are read here, but the state filter takes precedence. When both are
        // configured only the state one is used. With neither, the counter uses "all_delivery" as
        // both column and value to cover all deliveries.
        if (itemConfigModel != null && itemConfigModel.getFeatureAttributes() != null) {
            loadState = itemConfigModel.getFeatureAttributes().getFilterByLoadStateIn();
            loadStatus  = itemConfigModel.getFeatureAttributes().getFilterByLoadStatusIn();
        }

        if (!TextUtils.isEmpty(loadState)) {
            uri = TransFloContract.ShortDeliveries.buildFilteredDeliveriesCounterUri(recipientHelper.getRecipientId(), "delivery_state", loadState);
        } else if (!TextUtils.isEmpty(loadStatus)) {
            uri = TransFloContract.ShortDeliveries.buildFilteredDeliveriesCounterUri(recipientHelper.getRecipientId(), "delivery_status", loadStatus);
        } else {
            uri = TransFloContract.ShortDeliveries.buildFilteredDeliveriesCounterUri(recipientHelper.getRecipientId(), "all_delivery", "all_delivery");
        }

        // The returned cursor, possibly null, is owned and closed by GetBadgeCounter.
        if(uri != null)
            loadsCursor = cursor.query(uri, null, null, null, null);

        return loadsCursor;
    }

    /**
     * Sends an "onclick_menu_item" event only when the intent names a menu function class. The
     * recipient id and that class become the event's two attributes, and intents without the extra
     * are ignored.
     */
    public static void logEvent(@NonNull String recipientId, @NonNull Intent intent) {
        if(!TextUtils.isEmpty(intent.getStringExtra("menu_function_class_extra"))) {
            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder("onclick_menu_item")
                    .addAttribute("recipientId", recipientId)
                    .addAttribute("function", intent.getStringExtra("menu_function_class_extra"));
            AnalyticsManager.sendEvent(builder.build());
        }
    }
}
