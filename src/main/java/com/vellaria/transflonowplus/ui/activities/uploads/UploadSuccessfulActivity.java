/*
 * Shows the confirmation screen after a document upload, built from a notification model and an
 * optional upload-source string passed in the launching intent. The static getIntent packs both
 * into extras, and onCreate unpacks them to fill the inherited viewer views: a two-colour header,
 * the confirmation number, a link that opens the uploaded document by URI, and an optional bottom
 * message. The upload source is kept in a field so that back and up presses can later choose where
 * navigate() sends the user. navigate() then clears the shared integration doc-type state and
 * finishes this screen.
 */
package com.vellaria.transflonowplus.ui.activities.uploads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.TransFloApp;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.ui.activities.base.BatchViewerActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.home.IntegrationActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadStopActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsListActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsScanListActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationsActivity;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

public class UploadSuccessfulActivity extends BatchViewerActivity {

    private final static String TAG = Log.getNormalizedTag(UploadSuccessfulActivity.class);
    private String mUploadRequestSource;

    /**
     * Returns silently when context is null, because getIntent yields no intent in that case.
     */
    public static void launch(Context context, NotificationWrapperModel notificationWrapperModel, String uploadSource) {
        if (context != null) {
            context.startActivity(getIntent(context, notificationWrapperModel, uploadSource));
        }
    }

    /**
     * Returns null for a null context, but throws when a context is given without a notification
     * model, so a caller with a context must always supply one.
     */
    public static Intent getIntent(Context context, NotificationWrapperModel notificationWrapperModel, String uploadSource) {
        Intent intent = null;

        if (context != null) {
            if (notificationWrapperModel != null) {
                intent = new Intent(context, UploadSuccessfulActivity.class);
                intent.putExtra("notification_extra", notificationWrapperModel);
                intent.putExtra("extra_upload_source", uploadSource);
            } else {
                throw new IllegalArgumentException("Notification model can't be null.");
            }
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iv_conf_viewer_icon.setImageResource(R.drawable.ic_conf_viewer_link);
        // This is the activity's own launch intent, not the static getIntent overload above.
        final Intent intent = getIntent();
        mUploadRequestSource = intent.getStringExtra("extra_upload_source");
        NotificationWrapperModel wrapperModel = intent.getParcelableExtra("notification_extra");
        assert wrapperModel != null;
        final NotificationModel notification = wrapperModel.getNotification();
        assert notification != null;
        // Only when the external integration asked for a "confnumber" return value is the
        // notification's object id recorded as that result.
        if (ExternalIntegrationHelper.hasReturnParameters("confnumber"))
            ExternalIntegrationHelper.AddNewResultForAppSource("confnumber", notification.getObjectId());
        String firstPart = getString(R.string.label_docs_upload_top_message);
        String secondPart = getString(R.string.label_docs_upload_top_message_hl);

        Spannable spannable = new SpannableString(firstPart + " " + secondPart);
        // The span starts right after the first part and covers the joining space plus the second
        // part; for firstPart "abc" and secondPart "de" the text is "abc de" and the span runs
        // from index 3 to 6, colouring " de".
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_default)),
                firstPart.length(), firstPart.length() + 1 + secondPart.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_top_message.setText(spannable);

        tv_confirmation_number.setText(StringUtils.splitStringWithDashes(notification.getObjectId(), 4));
        FontUtil.setMediumTypeface(tv_confirmation_number);
        rl_conf_viewer_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The viewer URI prefix is followed directly by the object id.
                i.setData(Uri.parse(BehaviorHelper.getViewerUri() + notification.getObjectId()));
                // NEW_TASK lets the viewer open in its own task rather than inside this app's back
                // stack.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        rl_find_printer_link.setVisibility(View.GONE);
        iv_tod_feature_logo.setVisibility(View.GONE);

        // When the notification has no recipient id, the bottom message keeps whatever visibility
        // the layout gave it.
        if (!TextUtils.isEmpty(notification.getRecipientId())) {
            RecipientHelper recipient = Chest.getUserHelper(this).getRecipient(notification.getRecipientId());
            // The bottom message is hidden only for a recipient that was found and has scan
            // confirmation emails disabled; an unknown recipient still shows it.
            if (recipient != null && recipient.isScanConfirmationEmailDisabled()) {
                tv_bottom_message.setVisibility(View.GONE);
            } else {
                tv_bottom_message.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onUpButtonClicked() {
        // A non-null upload source forces the custom navigation even when other activities sit
        // below this one; otherwise the up press is handled as a plain back press.
        if(TransFloApp.isLastActivityInStack() || mUploadRequestSource != null) {
            Log.i(TAG, "This is last activity in the stack");
            navigate();
        }else {
            Log.i(TAG, "This is not last activity in the stack");
            // Calls the parent's back handling directly, skipping this class's own onBackPressed
            // override.
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Navigates only when this is the last activity in the stack or an upload source was
        // given.
        if (TransFloApp.isLastActivityInStack() || mUploadRequestSource != null) {
            Log.i(TAG, "This is last activity in the stack");
            navigate();
        }
    }

    private void navigate(){
        // The flag is set to true only if the key already exists, so no new entry is created.
        if (Chest.contains("::load_scanning_dialog_confirmation"))
            Chest.putBoolean("::load_scanning_dialog_confirmation", true);
        // A missing source falls through to the home screen
        switch(mUploadRequestSource != null ? mUploadRequestSource : ""){
            // The home case shares its body with default, so any unknown or empty source also
            // lands here.
            case "go_to_home_screen":
            default:
                Intent homeIntent = new Intent(this, HomeActivity.class);
                // CLEAR_TASK together with NEW_TASK drops the whole existing task, leaving home as
                // the only screen.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                break;

            case "go_to_load_view":
                Intent loadInfoIntent = new Intent(this, LoadInfoActivity.class);
                // SINGLE_TOP with CLEAR_TOP brings back an existing instance already in the stack
                // and removes the screens above it, instead of stacking a new copy.
                loadInfoIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loadInfoIntent);
                break;

            case "go_to_load_scan_list_view":
                Intent loadsScanListIntent = new Intent(this, LoadsScanListActivity.class);
                loadsScanListIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loadsScanListIntent);
                break;

            case "go_to_load_list_view":
                Intent loadsListIntent = new Intent(this, LoadsListActivity.class);
                loadsListIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loadsListIntent);
                break;

            case "go_to_stop_view":
                Intent loadStopIntent = new Intent(this, LoadStopActivity.class);
                loadStopIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loadStopIntent);
                break;

            case "go_to_notification":
                Intent notificationsIntent = new Intent(this, NotificationsActivity.class);
                notificationsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(notificationsIntent);
                break;

            case "go_to_external_app":
                Intent integrationIntent = new Intent(this, IntegrationActivity.class);
                integrationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The scan is marked finished before the integration screen starts, so that screen
                // can read the state on arrival.
                ExternalIntegrationHelper.setScanFinished(true);
                startActivity(integrationIntent);
                break;
        }
        // Runs after every branch, so required doc types are reset and this screen closes
        // whichever destination was chosen.
        ExternalIntegrationHelper.ResetRequiredDocTypes();
        finish();
    }
}
