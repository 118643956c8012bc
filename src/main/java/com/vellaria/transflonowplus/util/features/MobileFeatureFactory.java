/*
 * Turns a configured mobile feature into an Android Intent that opens the matching app screen, an
 * external video player, a web view or another app. The two public entry points switch on the
 * feature's class string. The one without a recipient covers only the features that need no
 * recipient data. The one with a RecipientHelper also covers features gated by the recipient's
 * permissions and settings, such as loads, scans, claims, chat and weather. Each case hands off to
 * a private builder, which returns null when attributes are missing or the recipient may not use
 * the feature. Any Intent that is built gets tagged with its feature class under
 * MENU_FUNCTION_CLASS_EXTRA.
 */
package com.vellaria.transflonowplus.util.features;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.youtube.player.YouTubeIntents;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.features.MobileFeatureAttributeModel;
import com.vellaria.transflonowplus.data.model.configs.features.MobileFeatureModel;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowConfigModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.web.WebTarget;
import com.vellaria.transflonowplus.eld.geotab.ui.GTWebActivity;
import com.vellaria.transflonowplus.ui.activities.fuelnetwork.FuelNetworkActivity;
import com.vellaria.transflonowplus.ui.activities.home.SubMenuActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsListActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsScanListActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsStatesActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationsActivity;
import com.vellaria.transflonowplus.ui.activities.ondemand.TODBatchListActivity;
import com.vellaria.transflonowplus.ui.activities.profile.MyProfileActivity;
import com.vellaria.transflonowplus.ui.activities.settlements.SettlementsActivity;
import com.vellaria.transflonowplus.ui.activities.truckstop.TruckStopActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.activities.weather.weather.WeatherActivity;
import com.vellaria.transflonowplus.ui.activities.web.WebViewActivity;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.IntentUtil;
import com.vellaria.transflonowplus.util.LinkUtil;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

/**
 * Used to build the intents of the features to go by them.
 */

public class MobileFeatureFactory {

    /*************************************************************************************************/
    /*                                           CONSTANTS                                           */
    /*************************************************************************************************/

    public static final String MENU_FUNCTION_CLASS_EXTRA = "menu_function_class_extra";

    /*************************************************************************************************/
    /*                                             PUBLIC                                            */
    /*************************************************************************************************/

    /**
     * Returns a new Intent to invoke the feature requested based on the @featureClass passed as
     * parameter. This .*Without* recipient requires @applicationTitle if want to be shown the
     * proper menu title.
     *
     * @param context          The context to use.
     * @param featureClass     The @MobileFeatureModel of the item.
     * @param applicationTitle The application TITLE used to know the name to be shown in the panels
     *                         without recipient needed. This param, is required if want to use the
     *                         Sub Menu feature.
     * @return The Intent to start the Activity to resolve the feature requested. Return null if
     * cannot be started.
     */
    public static Intent getTFMFeatureIntent(Context context, MobileFeatureModel featureClass, String applicationTitle) {
        // Result stays null for any feature class not listed below, so an unknown class yields
        // null rather than an error. getFeatureClass must not return null, since a switch on a
        // null String throws NullPointerException.
        Intent result = null;

        // Case labels are compared with String.equals, so they must match the configured class
        // exactly, including letter case.
        switch (featureClass.getFeatureClass()) {
            case "Settings":
                result = getTFMSettings(context);
                break;
            case "FindTransfloExpress":
                result = getTFMTruckStops(context);
                break;
            case "Link":
                // No recipient is passed here, so getLinkIntent falls back to the active recipient
                // held by Chest.
                result = getLinkIntent(context, null, featureClass.getFeatureAttributes(), applicationTitle);
                break;
            case "Video":
                result = getVideoIntent(featureClass.getFeatureAttributes());
                break;
            case "YouTubeVideo":
                result = getYoutubeVideoIntent(context, featureClass.getFeatureAttributes());
                break;
            case "Menu":
                result = getSubMenuIntent(context, featureClass.getFeatureAttributes(), applicationTitle);
                break;
            case "Notifications":
                // With a null recipient the notifications screen is opened without any recipient,
                // filter or title extras.
                result = getNotificationIntent(context, null, featureClass.getFeatureAttributes(), applicationTitle);
                break;
            case "TransfloEld":
                // The empty string ends up as the footer extra of the ELD web screen.
                result = getTransfloELDIntent(context, applicationTitle, "");
                break;
            case "AppLink":
                result = getAppLinkIntent(context, featureClass.getFeatureAttributes());
                break;
        }

        // The feature-class tag is added only when a builder produced an Intent, so a null result
        // is never touched.
        if (result != null) {
            result.putExtra(MENU_FUNCTION_CLASS_EXTRA, featureClass.getFeatureClass());
        }

        return result;
    }

    /**
     * Returns a new Intent to invoke the feature requested based on the @featureClass passed as
     * parameter. With @RecipientHelper used to understand the current configuration and resolve
     * the @Intent for the requested feature.
     *
     * @param context          The context to use.
     * @param recipient        The recipient used to resolve the @Intent.
     * @param featureClass     The @MobileFeatureModel of the item.
     * @param applicationTitle The application TITLE used to know the panel to be shown. This param,
     *                         is required if want to use the Sub Menu feature or Notifications
     *                         Feature.
     * @return The Intent to start the Activity to resolve the feature requested. Return null if
     * cannot be started.
     */
    public static Intent getTFMFeatureIntent(Context context, RecipientHelper recipient, MobileFeatureModel featureClass,
                                             String applicationTitle) {
        // Most builders reached from this switch dereference recipient directly, so the caller
        // must pass a non-null recipient for those classes.
        Intent result = null;
        switch (featureClass.getFeatureClass()) {
            case "Accidents":
                result = getTFMAccident(context, recipient);
                break;
            case "Claims":
                result = getTFMClaim(context, recipient);
                break;
            case "Loads":
                // Loads and LoadsScan share one builder; the boolean picks LoadsScanListActivity
                // (true) or LoadsListActivity (false) and forces the unfiltered "all" view when
                // true.
                result = getTFMLoad(context, recipient, featureClass.getFeatureAttributes(), applicationTitle, false);
                break;
            case "LoadsScan":
                result = getTFMLoad(context, recipient, featureClass.getFeatureAttributes(), applicationTitle, true);
                break;
            case "PhotoScan":
                // Unlike the other cases, getFeatureAttributes is dereferenced here before the
                // builder runs, so a PhotoScan feature needs non-null attributes.
                result = getTFMPhotoScan(context, recipient, featureClass.getFeatureAttributes().getDivision());
                break;
            case "Scan":
                result = getTFMScan(context, recipient);
                break;
            case "Settings":
                result = getTFMSettings(context);
                break;
            case "Settlements":
                result = getTFMSettlement(context, recipient);
                break;
            case "Video":
                result = getVideoIntent(featureClass.getFeatureAttributes());
                break;
            case "YouTubeVideo":
                result = getYoutubeVideoIntent(context, featureClass.getFeatureAttributes());
                break;
            case "FindTransfloExpress":
                result = getTFMTruckStops(context);
                break;
            case "Link":
                result = getLinkIntent(context, recipient, featureClass.getFeatureAttributes(), applicationTitle);
                break;
            case "TransfloOnDemand":
                result = getTFMTransfloOnDemand(context, recipient);
                break;
            case "Menu":
                result = getSubMenuIntent(context, featureClass.getFeatureAttributes(), applicationTitle);
                break;
            case "Notifications":
                result = getNotificationIntent(context, recipient, featureClass.getFeatureAttributes(), applicationTitle);
                break;
            case "Chat":
                // Chat is only reachable from this recipient-aware overload, since the builder
                // reads the recipient's messaging permission.
                result = getChatIntent(context, recipient, featureClass.getFeatureAttributes());
                break;
            case "FuelNetwork":
                result = getFuelNetworkIntent(context, recipient);
                break;
            case "MessageForm":
                result = getStatusMessageIntent(context, recipient, featureClass.getFeatureAttributes());
                break;
            case "Weather":
                result = getWeatherIntent(context, recipient);
                break;
            case "TransfloEld":
                result = getTransfloELDIntent(context, applicationTitle, "");
                break;
            case "AppLink":
                result = getAppLinkIntent(context, featureClass.getFeatureAttributes());
                break;
        }

        if (result != null) {
            result.putExtra(MENU_FUNCTION_CLASS_EXTRA, featureClass.getFeatureClass());
        }

        return result;
    }

    /*************************************************************************************************/
    /*                                           PRIVATES                                            */
    /*************************************************************************************************/

    private static Intent getLinkIntent(Context context, RecipientHelper recipient, MobileFeatureAttributeModel linkModel, String defaultTitle) {
        // A missing attribute model means there is no URL to open, so no Intent is built.
        if (linkModel == null) {
            return null;
        }

        if (recipient == null) {
            // The active recipient from Chest must exist, because its id and registration fields
            // are read right below.
            recipient = Chest.getRecipientActived(context);
        }

        Intent result = new Intent(context, WebViewActivity.class);
        WebTarget target = new WebTarget();

        target.setRecipientId(recipient.getRecipientId());

        // LinkUtil.buildFinalUrl receives the configured URL together with the recipient id and
        // registration fields, and its result is preferred over the raw URL.
        String url = LinkUtil.buildFinalUrl(linkModel.getUrl(), recipient.getRecipientId(), recipient.getRegistrationFields());
        // If the returned url is null or empty we fall back to using link provided.
        if (StringUtils.isEmpty(url)) {
            target.setUrl(linkModel.getUrl());
        } else {
            target.setUrl(url);
        }

        // The login flag, HTML element ids and default field values are copied unchanged from the
        // link model onto the WebTarget.
        target.setAutoAuthentication(linkModel.getLogin());
        target.setFormElementId(linkModel.getHtmlSubmitFormId());
        target.setSubmitButtonId(linkModel.getHtmlSubmitButtonId());
        target.setPasswordElementId(linkModel.getHtmlPasswordElementId());
        target.setUsernameElementId(linkModel.getHtmlUserElementId());
        target.setPasswordDefaultValue(linkModel.getHtmlPasswordDefaultValue());
        target.setUsernameDefaultValue(linkModel.getHtmlUserDefaultValue());

        // A blank configured title falls back to the caller's title; from the recipient-less entry
        // point that is the application title.
        if (StringUtils.isEmpty(linkModel.getTitle())) {
            target.setTitle(defaultTitle);
        } else {
            target.setTitle(linkModel.getTitle());
        }

        // The whole WebTarget travels as one extra, so it must be Parcelable or Serializable for
        // putExtra to accept it.
        result.putExtra("extra_web_target", target);

        return result;
    }

    /**
     * Builds an implicit view Intent, so the system chooses whichever installed app handles MP4
     * video at the configured URL.
     */
    private static Intent getVideoIntent(MobileFeatureAttributeModel videoModel) {
        if (videoModel == null) {
            return null;
        }

        Intent result = new Intent(Intent.ACTION_VIEW);
        // setDataAndType is used because setData and setType each clear the other field, and both
        // must be present to match video players.
        result.setDataAndType(Uri.parse(videoModel.getUrl()), "video/mp4");

        return result;
    }

    /**
     * Builds an Intent that plays the configured YouTube video id through the YouTube Android
     * Player API.
     */
    private static Intent getYoutubeVideoIntent(Context context, MobileFeatureAttributeModel youtubeModel) {
        if (youtubeModel == null) {
            return null;
        }

        // The two true flags request fullscreen playback and finishing the player when the video
        // ends.
        return YouTubeIntents.createPlayVideoIntentWithOptions(context, youtubeModel.getYouTubeId(), true, true);
    }

    private static Intent getSubMenuIntent(Context context, MobileFeatureAttributeModel submenuModel, String defaultTitle) {

        // A submenu needs both the attribute model and its menu; if either is absent there is
        // nothing to show.
        if (submenuModel == null || submenuModel.getMenu() == null) return null;

        // The default title is written onto the menu object returned by getMenu before it is
        // attached, so an empty configured title shows the application title instead.
        if (StringUtils.isEmpty(submenuModel.getMenu().getMenuTitle())) {
            submenuModel.getMenu().setMenuTitle(defaultTitle);
        }

        Intent result = new Intent(context, SubMenuActivity.class);
        // The menu object itself is the extra, so it must be Parcelable or Serializable.
        result.putExtra("sub_menu_extra_key", submenuModel.getMenu());

        return result;
    }

    private static Intent getChatIntent(Context context, RecipientHelper recipient, MobileFeatureAttributeModel chatModel) {
        // Both a non-null attribute model and the messaging permission are required. Because of
        // the short-circuit, recipient is only dereferenced when chatModel is non-null.
        if (chatModel != null && recipient.getFeatures().canMessaging()) {
            MessageIntentBuilder builder = new MessageIntentBuilder(context, recipient.getRecipientId());
            return builder.buildMessageIntent();
        }

        return null;
    }

    private static Intent getNotificationIntent(Context context, RecipientHelper recipient, MobileFeatureAttributeModel notificationModel, String defaultTitle) {
        // An Intent is always returned here, even without a recipient, so Notifications is never
        // hidden by this builder.
        Intent result = new Intent(context, NotificationsActivity.class);

        if (recipient != null) {
            // Both branches pass the recipient id and title; the type filter is added only when
            // the model has a non-empty filter string, otherwise all notification types are shown.
            if (notificationModel != null && !TextUtils.isEmpty(notificationModel.getFilterByNotificationTypeIn())) {
                result.putExtra("notification_filter_extra", notificationModel.getFilterByNotificationTypeIn());
                result.putExtra("notification_recipient_extra", recipient.getRecipientId());
                result.putExtra("notification_tilte_extra", defaultTitle);

            } else {
                result.putExtra("notification_recipient_extra", recipient.getRecipientId());
                result.putExtra("notification_tilte_extra", defaultTitle);
            }
        }

        return result;
    }

    private static Intent getTFMScan(Context context, RecipientHelper recipient) {
        Intent result = null;
        // Document scan is offered only when the recipient's features allow scanning; otherwise
        // null hides it.
        if (recipient.getFeatures().canScanDocs()) {
            result = ResolveNextUploadActivity.getDocScanIntent(context, recipient, null);
            // The upload source extra marks the flow as started from the home screen;
            // getDocScanIntent must return non-null for this call to succeed.
            result.putExtra("extra_upload_source", "go_to_home_screen");
        }

        return result;
    }

    private static Intent getTFMLoad(Context context, RecipientHelper recipient, MobileFeatureAttributeModel loadModel,
                                     String defaultTitle, boolean fromMenuItem) {
        Intent intent = null;
        // Without load permission the method returns null and none of the filter logic runs.
        if (recipient.getFeatures().canSeeLoads()) {

            LoadWorkflowConfigModel currentCustomization = recipient.getLoadWorkflowCustomization();
            // initialState and currentCategory start empty and are only filled in by
            // getLoadIntentWithoutFilter when no filter is configured.
            String initialState = "";
            String currentCategory = "";
            String filterByLoadState = "";
            String filterByLoadStatus = "";
            // With no attribute model both filters stay empty, which leads to the unfiltered
            // branch below.
            if (loadModel != null) {
                filterByLoadState = loadModel.getFilterByLoadStateIn();
                filterByLoadStatus = loadModel.getFilterByLoadStatusIn();
            }

            if (fromMenuItem) {
                intent = new Intent(context, LoadsScanListActivity.class);
            } else {
                intent = new Intent(context, LoadsListActivity.class);
            }

            Bundle bundle = new Bundle();
            // A state filter takes precedence over a status filter. For example, with state "X"
            // and status "Y" both set, only delivery_state = "X" is passed.
            if (!TextUtils.isEmpty(filterByLoadState)) {
                bundle.putString("recipient_id_extra", recipient.getRecipientId());
                bundle.putString("delivery_filter_extra", "delivery_state");
                bundle.putString("delivery_filter_value_extra", filterByLoadState);
                bundle.putString("deliveries_list_title_extra", defaultTitle);
                intent.putExtras(bundle);

            } else if (!TextUtils.isEmpty(filterByLoadStatus)) {
                bundle.putString("recipient_id_extra", recipient.getRecipientId());
                bundle.putString("delivery_filter_extra", "delivery_status");
                bundle.putString("delivery_filter_value_extra", filterByLoadStatus);
                bundle.putString("deliveries_list_title_extra", defaultTitle);
                intent.putExtras(bundle);

            } else {
                // With no filter, the delegate may replace the list Intent entirely with the
                // state-selection screen.
                intent = getLoadIntentWithoutFilter(context, recipient, intent, currentCustomization, initialState, currentCategory, fromMenuItem);
            }
        }

        return intent;
    }

    /**
     * Fills in extras for an unfiltered loads list, or swaps in LoadsStatesActivity when no single
     * starting category can be chosen.
     */
    @NonNull
    private static Intent getLoadIntentWithoutFilter(Context context, RecipientHelper recipient, Intent intent,
                                                     LoadWorkflowConfigModel currentCustomization, String initialState, String currentCategory, boolean fromMenuItem) {
        // Show all the deliveries when categories are disabled or only scanning is requested.
        if (currentCustomization.isDisableCategories() || fromMenuItem) {
            // The literal "all" later suppresses the state filter extras, so every delivery is
            // listed under the generic loads title.
            initialState = "all";
            currentCategory = context.getResources().getString(R.string.title_loads);

        } else {

            // If there are categories then we resolve the initial category
            // based on the configuration.
            if (currentCustomization.getCategories().getEnabledCategoryIdList().size() == 1) {
                // Delivery list is the only enabled category.
                initialState =
                        currentCustomization.getCategories()
                                .getEnabledCategoryIdList()
                                .get(0);
                // The label is looked up through the recipient's customization, the same source
                // getTFMLoad read currentCustomization from. The enabled category id must resolve
                // to a category, or getLabel would be called on null.
                currentCategory =
                        recipient.getLoadWorkflowCustomization()
                                .getCategories()
                                .getLoadCategoryByCategoryId(initialState)
                                .getLabel();

            }
        }

        // Trace: enabled categories ["A"] gives initialState "A" and filter delivery_state = "A".
        // Zero or two-plus enabled categories leave initialState empty and fall to the else
        // branch. When fromMenuItem is true, initialState is always "all", so the scan list never
        // reaches the state screen.
        if (!TextUtils.isEmpty(initialState)) {
            // Go directly to the delivery state.
            intent.putExtra("recipient_id_extra", recipient.getRecipientId());
            intent.putExtra("deliveries_list_title_extra", currentCategory);

            // If the initial state is ALL shouldn't be pass any filter to show all deliveries.
            // if not, the filters have to be passed and the user must be redirect to the list
            // directly.
            if (!initialState.equals("all")) {
                intent.putExtra("delivery_filter_extra",
                        "delivery_state");
                intent.putExtra("delivery_filter_value_extra", initialState);
            }

        } else {
            // Redirect to the State Selection.
            intent = new Intent(context, LoadsStatesActivity.class);
        }
        // Returns either the caller's Intent with extras added, or a new LoadsStatesActivity
        // Intent carrying none of them.
        return intent;
    }

    private static Intent getTFMAccident(Context context, RecipientHelper recipient) {
        Intent intent = null;
        // Accident upload requires the create-accidents permission; is_first and the upload source
        // are set on the flow Intent.
        if (recipient.getFeatures().canCreateAccidents()) {
            intent = ResolveNextUploadActivity.getAccidentsIntent(context, recipient, null);
            intent.putExtra("is_first", true);
            intent.putExtra("extra_upload_source", "go_to_home_screen");
        }

        return intent;
    }

    private static Intent getTFMClaim(Context context, RecipientHelper recipient) {
        Intent intent = null;
        // Claims mirror accidents: gated by the create-claims permission and flagged as the first
        // step, started from the home screen.
        if (recipient.getFeatures().canCreateClaims()) {
            intent = ResolveNextUploadActivity.getClaimsIntent(context, recipient, null);
            intent.putExtra("is_first", true);
            intent.putExtra("extra_upload_source", "go_to_home_screen");
        }

        return intent;
    }

    private static Intent getTFMPhotoScan(Context context, RecipientHelper recipient, String divisionPhotoScan) {
        // An empty division name returns null before the recipient is consulted at all.
        if (StringUtils.isEmpty(divisionPhotoScan)) return null;

        Intent intent = null;
        if (recipient.getFeatures().canAllowPhotosWithDocuments()) {
            // The configured division is matched against each photo-scan upload by exact name. The
            // first match wins because of the break, and no match leaves the result null. Each
            // upload name must be non-null, since equals is called on it.
            if (recipient.getPhotoScan() != null && recipient.getPhotoScan().size() > 0) {
                for (UploadHelper photoScan : recipient.getPhotoScan()) {
                    if (photoScan.getmUploadName().equals(divisionPhotoScan)) {
                        intent = ResolveNextUploadActivity.getPhotoScanIntent(context, recipient, photoScan, null);
                        intent.putExtra("is_first", true);
                        intent.putExtra("extra_upload_source", "go_to_home_screen");
                        break;
                    }
                }
            }
        }

        return intent;
    }

    private static Intent getTFMSettlement(Context context, RecipientHelper recipient) {
        Intent intent = null;
        // Settlements screen is offered only when the recipient's features allow it.
        if (recipient.getFeatures().canSettlements()) {
            intent = new Intent(context, SettlementsActivity.class);
        }

        return intent;
    }

    private static Intent getTFMTransfloOnDemand(Context context, RecipientHelper recipient) {
        Intent intent = null;
        // On-demand batch list is gated by the remote-delivery permission.
        if (recipient.getFeatures().canRemoteDelivery()) {
            intent = new Intent(context, TODBatchListActivity.class);
        }

        return intent;
    }

    private static Intent getTFMTruckStops(Context context) {
        // Truck stops need no recipient, which is why both entry points can offer it.
        return new Intent(context, TruckStopActivity.class);
    }

    private static Intent getFuelNetworkIntent(Context context, RecipientHelper recipientHelper) {
        Intent result = null;
        // Both customer integration and its fuel-network flag must be on. The outer check runs
        // first, so getCustomerIntegration is read only when integration is enabled.
        if (recipientHelper.isCustomerIntegrationEnabled()) {
            if (recipientHelper.getCustomerIntegration().isFuelNetworkEnabled()) {
                result = new Intent(context, FuelNetworkActivity.class);
            }
        }

        return result;
    }

    private static Intent getTFMSettings(Context context) {
        // Settings opens the profile screen and needs no recipient, so both entry points can offer
        // it.
        return new Intent(context, MyProfileActivity.class);
    }

    private static Intent getWeatherIntent(Context context, RecipientHelper recipientHelper) {
        Intent result;
        String apiKey = recipientHelper.getmWeatherKey();
        // TextUtils.isEmpty treats null and "" alike, so a recipient without a weather key gets no
        // weather feature.
        if (TextUtils.isEmpty(apiKey)) {
            result = null;

        } else {
            result = new Intent(context, WeatherActivity.class);
            // Endpoint URLs come from BehaviorHelper, while the API key comes from the recipient.
            result.putExtra("weather_url_extra", BehaviorHelper.getWeatherUrl());
            result.putExtra("forecast_url_extra", BehaviorHelper.getForecastUrl());
            result.putExtra("find_city_url_extra", BehaviorHelper.getForecastNearCityUrl());
            result.putExtra("weather_api_key_extra", apiKey);
        }

        return result;
    }

    private static Intent getStatusMessageIntent(Context context, RecipientHelper recipient, MobileFeatureAttributeModel mSelectedMessage) {
        // An Intent is always returned; without an attribute model no preselected status is set on
        // the form.
        MessageIntentBuilder builder = new MessageIntentBuilder(context, recipient.getRecipientId());
        if (mSelectedMessage != null) {
            builder.setStatus(mSelectedMessage.getSelectedMessage());
        }
        return builder.buildFormMessageIntent();
    }

    private static Intent getTransfloELDIntent(Context context, String title, String url) {
        // Both callers pass the application title and an empty footer string.
        Intent result = new Intent(context, GTWebActivity.class);

        result.putExtra("title_extra", title);
        result.putExtra("footer_extra", url);
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animation when this activity
        // starts.
        result.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        return result;
    }

    private static Intent getAppLinkIntent(Context context, MobileFeatureAttributeModel attributes) {
        // Attributes are dereferenced without a null check, so an AppLink feature must have
        // attributes configured.
        Intent result = IntentUtil.buildApplicationLinkIntent(attributes.getUrl());

        // If no activity can handle the app link, the Intent is replaced by a Google Play Intent
        // built from the configured Google id.
        if (!isApplicationInstalled(context, result)) {
            result = IntentUtil.buildGooglePlayIntent(attributes.getGoogleId());
        }

        return result;
    }

    private static boolean isApplicationInstalled(Context context, Intent intentUrl) {
        if (intentUrl != null) {
            PackageManager packageManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits resolution to activities declaring CATEGORY_DEFAULT, which
            // is what startActivity itself requires.
            return packageManager.resolveActivity(intentUrl, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }

        // A null Intent counts as not installed, so a link that could not be built also falls back
        // to Google Play.
        return false;
    }
}
