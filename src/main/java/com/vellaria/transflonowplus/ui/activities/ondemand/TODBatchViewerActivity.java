package com.vellaria.transflonowplus.ui.activities.ondemand;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.TransFloApp;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.ui.activities.base.BatchViewerActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationDetailsActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationsActivity;
import com.vellaria.transflonowplus.ui.activities.truckstop.TruckStopActivity;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * Batch viewer for TOD module.
 */
public class TODBatchViewerActivity extends BatchViewerActivity {

    /**
     * Normalize logging tag
     */
    private static final String TAG = Log.getNormalizedTag(TODBatchViewerActivity.class);

    /**
     * Keeps resources of source for upload.
     * May have next values:<br>1.<i>go_to_notification</i> Activity will navigate back to notification bar
     * 2. <i>go_to_home_screen</i> Activity will navigate back to Home screen
     */
    private String mUploadRequestSource;

    /**
     * Launch viewer activity TODBatchViewerActivity with proper notification model.
     * @param context - Context of application.
     * @param notificationWrapperModel  - Wrapper model containing notification model.
     * @see com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel
     */
    public static void launch(Context context, NotificationWrapperModel notificationWrapperModel) {
        // A null source is stored as a missing extra, so the up button acts as plain back unless
        // this is the last activity.
        launch(context, notificationWrapperModel, null);
    }

    /**
     * Launch viewer activity TODBatchViewerActivity with proper notification model.
     * @param context - Context of application.
     * @param notificationWrapperModel  - Wrapper model containing notification model.
     * @param source -  Keeps resources of source for upload.
     *                                May have next values:<br>1.<i>go_to_notification</i> Activity will
     *                                navigate back to notification bar<br>
     *                                2. <i>go_to_home_screen</i> Activity will navigate back to Home screen
     * @see com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel
     */
    public static void launch(Context context, NotificationWrapperModel notificationWrapperModel,
            String source) {
        if (context != null) {
            context.startActivity(getIntent(context, notificationWrapperModel, source));
        }
    }

    /**
     * Get Intent for launching viewer activity.
     *
     * @param context                - Application context.
     * @param notificationWrapperModel - Notification wrapper model.
     */
    public static Intent getIntent(Context context,
            NotificationWrapperModel notificationWrapperModel) {
        // Passes "" rather than null, so onUpButtonClicked always calls navigate(), which treats
        // "" like go_to_home_screen.
        return getIntent(context, notificationWrapperModel, "");
    }

    /**
     * Get Intent for launching viewer activity.
     *
     * @param context                - Application context.
     * @param notificationWrapperModel - Notification wrapper model.
     * @param source - Keeps resources of source for upload.
     *                                May have next values:<br>1.<i>go_to_notification</i> Activity will
     *                                navigate back to notification bar<br>
     *                                2. <i>go_to_home_screen</i> Activity will navigate back to Home screen
     */
    public static Intent getIntent(Context context,
            NotificationWrapperModel notificationWrapperModel, String source) {
        // NOTE: if the notification's object id is empty we open notification details instead
        Intent _this = null;
        // The model and its notification must be non-null. An empty object id opens the details
        // screen keyed by notification id, and the source is not passed on.
        if (StringUtils.isEmpty(notificationWrapperModel.getNotification().getObjectId())) {
            _this = new Intent(context, NotificationDetailsActivity.class);
            _this.putExtra("id", notificationWrapperModel.getNotification().getNotificationId());
        } else {
            // Returns null for a null context; launch() checks the context before calling.
            if (context == null) {
                _this = null;
            } else {
                _this = new Intent(context, TODBatchViewerActivity.class);
                _this.putExtra("notification_extra", notificationWrapperModel);
                _this.putExtra("extra_upload_source", source);
            }
        }
        return _this;
    }

    /**
     * Called when the Activity is voluntary shown.
     *
     * @param savedInstanceState - in case of application has been killed
     *                           by OS and activity has been recreated, this parameter
     *                           contains last saved state of activity. For example if
     *                           in onSaveInstanceState you save some useful information then
     *                           in case of activity recreation you can restore this information.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iv_conf_viewer_icon.setImageResource(R.drawable.ic_forward_doc_link);

        Intent intent = getIntent();
        // Null when no source was given; a null value is what lets the up button act as plain
        // back.
        mUploadRequestSource = intent.getStringExtra("extra_upload_source");
        NotificationWrapperModel notificationWrapper = intent
                .getParcelableExtra("notification_extra");

        // getIntent() only targets this activity when the object id is non-empty, so both extras
        // are expected to be present.
        assert notificationWrapper != null;
        final NotificationModel notification = notificationWrapper.getNotification();
        assert notification != null;

        final String topMessage = getString(R.string.label_tod_batch_viewer_top_message);
        final String topHlMessage = getString(R.string.label_tod_batch_viewer_top_message_hl);

        // The colour span starts at the separating space, e.g. "Send to" (7) + " " + "printer" (7)
        // gives span [7, 15) over " printer".
        Spannable span = new SpannableString(topMessage + " " + topHlMessage);
        span.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.green_default)),
                topMessage.length(),
                topMessage.length() + 1 + topHlMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_top_message.setText(span);

        tv_confirmation_number
                .setText(StringUtils.splitStringWithDashes(notification.getObjectId(), 4));
        FontUtil.setMediumTypeface(tv_confirmation_number);

        rl_conf_viewer_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The object id is appended to the viewer base URI. NEW_TASK starts the app that
                // handles the URI in its own task.
                i.setData(Uri.parse(BehaviorHelper.getViewerUri() + notification.getObjectId()));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                TODBatchViewerActivity.this.startActivity(i);
            }
        });

        rl_find_printer_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TODBatchViewerActivity.this, TruckStopActivity.class);
                // Opens the truck stop list filtered to stops with printers.
                i.putExtra("extra_feature", TruckStopActivity.TruckStopsFeaturesFilter.WITH_PRINTER);
                TODBatchViewerActivity.this.startActivity(i);
            }
        });

        tv_confirmation_viewer.setText(getString(R.string.tv_forward_document));
        tv_find_nearest_printer.setText(getString(R.string.tv_find_nearest_printer));

        rl_find_printer_link.setVisibility(View.VISIBLE);
        tv_bottom_message.setVisibility(View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpButtonClicked() {
        // Plain back is used only when other activities remain below this one and no source was
        // given. Any source, even "", or being last in the stack goes through navigate(), so the
        // user reaches a main screen instead of leaving the app.
        if (!TransFloApp.isLastActivityInStack()
                && null == mUploadRequestSource) {
            Log.i(TAG, "This is not last activity in the stack");
            super.onBackPressed();
        } else {
            Log.i(TAG, "This is last activity in the stack");
            // Up Button was clicked. Switch main activity and stack.
            navigate();
        }
    }

    /**
     * Called when back button pressed.
     */
    @Override
    public void onBackPressed() {
        // On API 14 and above back keeps its default behavior; below that it follows the up button
        // rules.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            super.onBackPressed();
        } else {
            onUpButtonClicked();
        }
    }

    /**
     * Switches to proper main activity and flushes all activities from stack.
     */
    private void navigate() {
        // Null is mapped to "" because switching on a null String throws NullPointerException.
        switch (mUploadRequestSource == null ? "" : mUploadRequestSource) {
            case "go_to_notification":
                Intent intent = new Intent(TODBatchViewerActivity.this,
                        NotificationsActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing NotificationsActivity and removes
                // the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            // go_to_home_screen, "", and any unknown value all land here. CLEAR_TASK with NEW_TASK
            // empties the task so Home becomes its only activity.
            case "go_to_home_screen":
            default:
                intent = new Intent(TODBatchViewerActivity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }

        // This viewer is finished in both branches.
        finish();
    }
}
