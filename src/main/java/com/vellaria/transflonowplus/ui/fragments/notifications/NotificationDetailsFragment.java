/*
 * Displays one stored notification, chosen by the "id" fragment argument, through a CursorLoader
 * over the notifications content provider. When the query returns no row, the fragment asks the
 * notification service once to fetch notifications. It then waits for a local update broadcast
 * that restarts the loader. The broadcast receiver is registered only between onResume and
 * onPause, so updates that arrive while paused are missed. The next resume clears the request
 * guard, so an empty result can trigger a new fetch.
 */
package com.vellaria.transflonowplus.ui.fragments.notifications;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract;
import com.vellaria.transflonowplus.ui.fragments.BaseFragment;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.nio.charset.Charset;

/**
 * Displays the details of a notification. Users of this class can request notifications using
 * requestMessages. When a notification update is received, the loader is restarted
 * to reload and display the notification details
 */
public class NotificationDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * The same id is used by initLoader and restartLoader, so a restart replaces this query
     * instead of starting a second one.
     */
    private static final int NOTIFICATION_LOADER_ID = 1;

    private LocalBroadcastManager mBroadcaster;
    private IntentFilter mIntentFilter;
    private String mId;

    private TextView mTitleTextView;
    private TextView mDateTextView;
    private WebView mMessageWebView;
    /**
     * Limits an empty result to one fetch request per resume. If the fetch still yields no row,
     * the restarted loader comes back empty without asking again.
     */
    private boolean mNotificationRequested;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Logs only the part after the last dot, so "...action.NOTIFICATIONS_UPDATE_ACTION"
            // logs "NOTIFICATIONS_UPDATE_ACTION".
            Log.i("NotificationDetails", "Action received: " + action.substring(action.lastIndexOf(".") + 1));

            String error = intent.getStringExtra("com.vellaria.transflonowplus.services.notification.extra.error");

            // An error extra takes precedence: the user sees a toast, and the loader is not
            // restarted for that broadcast.
            if(!StringUtils.isEmpty(error)) {
                showToast(error);
            } else if(!isDetached()) {
                // Restarting discards the current cursor and queries again, so a freshly stored
                // notification appears through onLoadFinished.
                getLoaderManager().restartLoader(NOTIFICATION_LOADER_ID, null, NotificationDetailsFragment.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mId = getArguments().getString("id");

        // The loader starts in onCreate, while the receiver is only prepared here and registered
        // later in onResume.
        getLoaderManager().initLoader(NOTIFICATION_LOADER_ID, null, this);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.vellaria.transflonowplus.services.notification.action.NOTIFICATIONS_UPDATE_ACTION");
        mBroadcaster = LocalBroadcastManager.getInstance(getActivity());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_details, container, false);

        mTitleTextView = (TextView) v.findViewById(R.id.tv_notification_title);
        mDateTextView = (TextView) v.findViewById(R.id.tv_notification_date);
        mMessageWebView = (WebView) v.findViewById(R.id.tv_notification_message);
        // JavaScript and DOM storage are enabled so that notification bodies sent as HTML can run
        // their scripts.
        mMessageWebView.getSettings().setJavaScriptEnabled(true);
        mMessageWebView.getSettings().setDomStorageEnabled(true);

        FontUtil.setMediumTypeface(mTitleTextView);
        FontUtil.setLightTypeface(mDateTextView);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared on every resume, so a notification still missing after returning to the screen
        // triggers one new request.
        mNotificationRequested = false;
        if(mBroadcaster!=null){
            mBroadcaster.registerReceiver(mReceiver,mIntentFilter);
        }
        // Resumes the WebView's timers and scripts, paired with the onPause call below.
        mMessageWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBroadcaster!=null) {
            mBroadcaster.unregisterReceiver(mReceiver);
        }
        mMessageWebView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mMessageWebView.destroy();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The content URI is built from the id argument, so each fragment instance queries only
        // one notification.
        Uri roomUri = TransFloContract.Notifications.buildNotificationUri(mId);
        return new CursorLoader(getActivity(), roomUri, TransFloContract.Notifications.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(cursor != null) {
            // An empty cursor means the notification is not stored locally yet.
            if(cursor.moveToFirst()) {
                mTitleTextView.setText(cursor.getString(cursor.getColumnIndex("title")));

                String notificationBody = cursor.getString(cursor.getColumnIndex("messageHtml"));

                // If the message was not sent as an htmlString, then it's just text.
                // Swap all \n characters for html so it gets displayed correctly
                notificationBody = notificationBody.replace("\n", "<br>");
                // Base64 encoding keeps characters such as '#' or '%' in the HTML from being read
                // as URL syntax by loadData. The UTF-8 charset keeps non-ASCII text intact.
                mMessageWebView.loadData(Base64.encodeToString(notificationBody.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");

                String notificationTimeStamp = DateFormatter.formatMillisToNotificationFullDate(cursor.getLong(cursor.getColumnIndex("timestamp")));
                String recipientName = cursor.getString(cursor.getColumnIndex("recipient_name"));
                String recipientId = cursor.getString(cursor.getColumnIndex("recipient_id"));

                // Without a recipient id only the time is shown. Otherwise the result is "time |
                // name": the separator's space plus the leading space in user give two spaces.
                if(recipientId == null) {
                    mDateTextView.setText(notificationTimeStamp);
                } else {
                    String user = " " + RecipientHelper.buildRecipientFullName(recipientName, recipientId);
                    mDateTextView.setText(String.format("%s | %s", notificationTimeStamp, user));
                }
            } else if(!mNotificationRequested) {
                mNotificationRequested = true;
                // The fetched result comes back as the update broadcast, which restarts the
                // loader.
                requestMessages();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Asks the notification service to fetch notifications
     */
    public void requestMessages() {
        // Public so that callers outside the fragment can also trigger a fetch; the result arrives
        // through the registered receiver.
        NotificationServiceContract.getNotifications(getActivity());
    }

}
