/*
 * Shows stored notifications in a pull-to-refresh list, either all of them or those for one
 * recipient and type taken from the fragment arguments. A CursorLoader reads them from the content
 * provider. Starting the fragment or pulling the list asks the notification service to fetch, and
 * the service's local broadcast restarts the loader. A tap opens a screen chosen by the row's
 * objectType and marks the row read, and a swipe deletes it. Both run through Processor with one
 * shared observer, which reloads the list and reattaches the swipe listener. The receiver is
 * registered only between onStart and onStop.
 */
package com.vellaria.transflonowplus.ui.fragments.notifications;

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
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.notifications.DeleteNotificationOperation;
import com.vellaria.transflonowplus.processor.operations.impl.notifications.PutNotificationsUpdateOperation;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationDetailsActivity;
import com.vellaria.transflonowplus.ui.activities.ondemand.TODBatchViewerActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadSuccessfulActivity;
import com.vellaria.transflonowplus.ui.fragments.BasePullToRefreshFragment;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.list.SwipeDismissListViewListener;

public class NotificationsFragment extends BasePullToRefreshFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SwipeDismissListViewListener.DismissCallbacks {

    /**
     * Argument keys a caller puts in the fragment's Bundle; onCreate reads all three, and onStart
     * reads only the first two again.
     */
    public static final String NOTIFICATION_FILTER_EXTRA = "notification_filter_extra";
    public static final String NOTIFICATION_RECIPIENT_EXTRA = "notification_recipient_extra";
    public static final String NOTIFICATION_TITLE_EXTRA = "notification_tilte_extra";
    private static final String TAG = Log.getNormalizedTag(NotificationsFragment.class);
    /**
     * The only loader this fragment uses; every initLoader and restartLoader call passes this id.
     */
    private static final int LOADER_ID_MESSAGES = 0;
    private LocalBroadcastManager mBroadcaster;
    private NotificationsAdapter mAdapter;
    private IntentFilter mIntentFilter;

    /**
     * Only used when recipientId is non-empty; an empty value then makes onCreateLoader ask for
     * type "all".
     */
    private String notificationFilter;

    /**
     * When empty or null, onCreateLoader ignores notificationFilter and queries the unfiltered
     * content URI.
     */
    private String recipientId;

    /**
     * Pushed to the host activity's title in onViewCreated, and only when non-empty.
     */
    private String notificationViewTitle;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // lastIndexOf returns -1 when there is no dot, so substring(0) logs the whole action.
            Log.i(TAG, "Action received: " + action.substring(action.lastIndexOf(".") + 1));
            // An error extra takes priority: the toast is shown and the list is not reloaded for
            // that broadcast.
            String error = intent.getStringExtra("com.vellaria.transflonowplus.services.notification.extra.error");
            if (!StringUtils.isEmpty(error)) {
                showToast(error);
            } else if ("com.vellaria.transflonowplus.services.notification.action.NOTIFICATIONS_UPDATE_ACTION".equals(action)
                    && !isDetached()) {
                // restartLoader builds a new CursorLoader through onCreateLoader, so the query
                // picks up the current recipientId and notificationFilter. The isDetached check
                // keeps getLoaderManager from being called on a fragment no longer attached.
                getLoaderManager().restartLoader(LOADER_ID_MESSAGES, null, NotificationsFragment.this);
                // Redraws the rows from the current cursor; the new cursor arrives later in
                // onLoadFinished.
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Shared by markNotificationAsRead and removeNotificationAtPosition, so a finished read or
     * delete update reloads the list the same way a service broadcast does.
     */
    private SimpleObserver<String> notificationOperationsObserver = new SimpleObserver<String>() {

        @Override
        public void onNext(String o) {
            super.onNext(o);
            getLoaderManager().restartLoader(LOADER_ID_MESSAGES, null, NotificationsFragment.this);
            mAdapter.notifyDataSetChanged();
            // Builds a fresh swipe listener and replaces the one attached in onViewCreated.
            setupRefreshList();
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing keys default to "", but if there are no arguments at all the fields stay null;
        // TextUtils.isEmpty treats both the same.
        if (getArguments() != null) {
            recipientId = getArguments().getString(
                    NotificationsFragment.NOTIFICATION_RECIPIENT_EXTRA, "");
            notificationFilter = getArguments().getString(
                    NotificationsFragment.NOTIFICATION_FILTER_EXTRA, "");
            notificationViewTitle = getArguments().getString(
                    NotificationsFragment.NOTIFICATION_TITLE_EXTRA, "");
        }

        // The filter matches only the update action, so the receiver's error branch runs only for
        // broadcasts carrying that action.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.vellaria.transflonowplus.services.notification.action.NOTIFICATIONS_UPDATE_ACTION");
        // Starts with no cursor; rows appear once onLoadFinished swaps one in.
        mAdapter = new NotificationsAdapter(getActivity(), null);
        setListAdapter(mAdapter);
        mBroadcaster = LocalBroadcastManager.getInstance(getActivity());
        // On first creation initLoader reuses any existing loader. After a recreation
        // restartLoader forces a fresh query built from the restored fields.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(LOADER_ID_MESSAGES, null, this);
        } else {
            getLoaderManager().restartLoader(LOADER_ID_MESSAGES, null, this);
        }
    }

    @Override
    public boolean canDismiss(int position) {
        return true;
    }

    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
        // getItem moves the adapter's cursor to each position and returns that same cursor. The id
        // and type must be read before the next getItem call moves it again, which
        // removeNotificationAtPosition does straight away.
        for (int position : reverseSortedPositions) {
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            removeNotificationAtPosition(cursor);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Pull-to-refresh is wired to the inflated view before it is returned, because onRefresh
        // depends on it.
        initPullToRefresh(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown when the loaded cursor has no rows.
        setEmptyText(getString(R.string.label_empty_notifications));

        if(!TextUtils.isEmpty(notificationViewTitle)){
            getBaseActivity().setTitle(notificationViewTitle);
        }
        // Needs the list view, so it can only run once the view exists.
        setupRefreshList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the arguments on every start, but the loader is not restarted here. New values
        // take effect at the next restart, from a broadcast or an operation result.
        if (getArguments() != null) {
            recipientId = getArguments().getString(
                    NotificationsFragment.NOTIFICATION_RECIPIENT_EXTRA, "");
            notificationFilter = getArguments().getString(
                    NotificationsFragment.NOTIFICATION_FILTER_EXTRA, "");
        }

        if (mBroadcaster != null) {
            mBroadcaster.registerReceiver(mReceiver, mIntentFilter);
        }
        // Each start fetches from the service; the list updates only after its broadcast restarts
        // the loader.
        requestMessages();
    }

    @Override
    public void onRefresh() {
        // The refresh indicator is cleared in onLoadFinished, after the broadcast-driven reload.
        super.onRefresh();
        requestMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts are not handled while the fragment
        // is stopped.
        if (mBroadcaster != null) {
            mBroadcaster.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no recipient the query returns every notification. With recipient "r1" and filter
        // "" it becomes getNotificationFilteredByRecipientAndType("r1", "all", false), and with
        // filter "Loads" the type is "Loads". The flag is false in both cases.
        Uri roomUri = TransFloContract.Notifications.CONTENT_URI;
        if (!TextUtils.isEmpty(recipientId)) {
            if (!TextUtils.isEmpty(notificationFilter)) {
                roomUri =
                        TransFloContract.Notifications.getNotificationFilteredByRecipientAndType(
                                recipientId, notificationFilter, false);
            } else {
                roomUri =
                        TransFloContract.Notifications.getNotificationFilteredByRecipientAndType(
                                recipientId, "all", false);
            }
        }

        // No selection is passed, so any filtering comes from the URI; rows come newest id first.
        return new CursorLoader(getActivity(), roomUri,
                TransFloContract.Notifications.PROJECTION, null, null,
                "notificationId DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((CursorAdapter) getListAdapter()).swapCursor(data);
        // Clears the refresh indicator on every finished load, including the first one.
        clearRefreshing();
    }

    /**
     * Drops the adapter's reference to the cursor the loader is about to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((CursorAdapter) getListAdapter()).swapCursor(null);
    }

    public void requestMessages() {
        // Only starts the service request; results reach this fragment through mReceiver.
        NotificationServiceContract.getNotifications(getActivity());
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Moves the adapter's cursor to the tapped row; the rest of the method reads from that
        // position.
        Cursor cursor = (Cursor) mAdapter.getItem(position);

        String type = cursor.getString(cursor.getColumnIndex("objectType"));

        String str_id;
        String recipientId;

        switch (type) {
            // objectId is parsed with Long.valueOf, so for this type it must be numeric text.
            case "Loads":
                str_id = cursor.getString(cursor.getColumnIndex("objectId"));
                recipientId = cursor.getString(cursor.getColumnIndex("recipientId"));

                startLoadActivity(Long.valueOf(str_id), recipientId);
                break;
            case "UploadConfirmation":
                str_id = cursor.getString(cursor.getColumnIndex("objectId"));
                recipientId = cursor.getString(cursor.getColumnIndex("recipientId"));

                startUploadConfirmationActivity(str_id, recipientId);
                break;
            // Search results pass the notification id in place of a recipient id.
            case "SearchResult":
                str_id = cursor.getString(cursor.getColumnIndex("objectId"));
                String notifId = cursor.getString(cursor.getColumnIndex("notificationId"));
                startTODBatchViewerActivity(str_id, notifId);
                break;
            // These types all open the details screen by notification id. Other types, such as
            // "LoadMessage", open nothing but are still marked read below.
            case "TruckStopDeal":
            case "Settlements":
            case "Notifications":
            case "SearchPending":
            case "Topic":
                String notificationId = cursor.getString(cursor.getColumnIndex("notificationId"));
                startNotificationDetailsActivity(notificationId);
                break;
            default:
                break;
        }

        // Runs for every type, known or not. The cursor is still on the tapped row because nothing
        // above moves it.
        markNotificationAsRead(cursor);
    }

    private void setupRefreshList(){
        // Each call creates a new listener and replaces the previous touch and scroll listeners on
        // the list.
        SwipeDismissListViewListener touchListener = new SwipeDismissListViewListener(getListView(), this);
        getListView().setOnTouchListener(touchListener);
        getListView().setOnScrollListener(touchListener.makeScrollListener());
    }

    /**
     * Marks the notification at the cursor's position as read.
     */
    private void markNotificationAsRead(Cursor cursor) {
        // Reads the id and type from the cursor's current row, so the caller must have positioned
        // it.
        String id = cursor.getString(cursor.getColumnIndex("notificationId"));
        String objectType = cursor.getString(cursor.getColumnIndex("objectType"));
        Processor<String> processor = new Processor<String>();
        // Runs the read update with the application context and reports to the shared observer,
        // which reloads the list.
        processor.performOperation(Processor.getId(),
                new PutNotificationsUpdateOperation(getActivity().getApplicationContext(), id, objectType),
                notificationOperationsObserver);
    }

    private void removeNotificationAtPosition(Cursor cursor) {
        // Same pattern as markNotificationAsRead, but runs a delete for the swiped row.
        String id = cursor.getString(cursor.getColumnIndex("notificationId"));
        String objectType = cursor.getString(cursor.getColumnIndex("objectType"));
        Processor<String> processor = new Processor<String>();
        processor.performOperation(Processor.getId(),
                new DeleteNotificationOperation(getActivity().getApplicationContext(), id, objectType),
                notificationOperationsObserver);
    }

    /**
     * Start the load activity given the load id and its recipient id
     */
    private void startLoadActivity(long loadId, String recipientId) {
        Intent intent = new Intent(getActivity(), LoadInfoActivity.class);
        // LoadInfoActivity receives the load id as a long and the recipient id as a String.
        intent.putExtra("load_id", loadId);
        intent.putExtra("load_recipient_id", recipientId);
        startActivity(intent);
    }

    private void startUploadConfirmationActivity(String id, String recipientId){
        // Builds a minimal model with only objectId and recipientId set, which is all this path
        // reads from the cursor.
        NotificationWrapperModel model = new NotificationWrapperModel();
        NotificationModel notif = new NotificationModel();
        model.setNotification(notif);
        notif.setObjectId(id);
        notif.setRecipientId(recipientId);

        UploadSuccessfulActivity.launch(getActivity(), model, "go_to_notification");
    }

    private void startTODBatchViewerActivity(String objectid, String notificationId){
        // Builds a minimal model with only objectId and notificationId set; both launch helpers
        // get the same "go_to_notification" string.
        NotificationWrapperModel model = new NotificationWrapperModel();
        NotificationModel notif = new NotificationModel();
        model.setNotification(notif);
        notif.setObjectId(objectid);
        notif.setNotificationId(notificationId);

        TODBatchViewerActivity.launch(getActivity(), model, "go_to_notification");
    }

    /**
     * Start the notification details activity given the notification id
     */
    private void startNotificationDetailsActivity(String id) {
        Intent intent = new Intent(getActivity(), NotificationDetailsActivity.class);
        // The details screen looks the notification up by this single extra.
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Holds the row's views, looked up once in newView and stored as the view's tag for bindView
     * to reuse.
     */
    private static class ViewHolder {
        TextView title;
        TextView dateAndRecipientField;
        CheckBox badge;

        ViewHolder(View v) {
            badge = (CheckBox) v.findViewById(R.id.cb_notification_badge);
            title = (TextView) v.findViewById(R.id.tv_notification_title);
            dateAndRecipientField = (TextView) v.findViewById(R.id.tv_notification_date);
        }
    }

    private class NotificationsAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;

        public NotificationsAdapter(Context context, Cursor c) {
            // The third argument, true, is CursorAdapter's autoRequery flag.
            super(context, c, true);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Creates a row and attaches its ViewHolder; bindView fills it for each cursor
            // position.
            View view = mInflater.inflate(R.layout.list_item_notification, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // The date and recipient line always uses the light typeface; only its color depends
            // on read state.
            FontUtil.setLightTypeface(holder.dateAndRecipientField);

            // Only the value 1 counts as read. Any other value, such as 0, gets a medium title,
            // black date text and a checked badge.
            int dimmed = cursor.getInt(cursor.getColumnIndex("already_read"));
            if (dimmed == 1) {
                FontUtil.setRegularTypeface(holder.title);
                holder.dateAndRecipientField.setTextColor(getResources().getColor(
                        R.color.label_text_color));
                holder.badge.setChecked(false);
            } else {
                FontUtil.setMediumTypeface(holder.title);
                holder.dateAndRecipientField
                        .setTextColor(getResources().getColor(R.color.black));
                holder.badge.setChecked(true);
            }

            holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));

            String date =
                    DateFormatter.formatMillisToNotificationShortDate(cursor.getLong(cursor
                            .getColumnIndex("timestamp")));

            String recipientName = cursor.getString(cursor.getColumnIndex("recipient_name"));
            String recipientId = cursor.getString(cursor.getColumnIndex("recipient_id"));

            // With no recipient id only the date is shown. Otherwise "%s | %s" gets a name that
            // already starts with a space, so it reads as date, " | ", then a space and the name.
            if (recipientId == null) {
                holder.dateAndRecipientField.setText(date);
            } else {
                String fullRecipientName = " " + RecipientHelper.buildRecipientFullName(recipientName, recipientId);
                holder.dateAndRecipientField.setText(String.format("%s | %s", date, fullRecipientName));
            }

            String notificationType = cursor.getString(cursor
                    .getColumnIndex("objectType"));

            int icon;

            // Picks the badge icon by objectType; types not listed fall back to the message icon.
            switch (notificationType) {
                case "Loads":
                    icon = R.drawable.ic_notification_type_load;
                    break;
                case "LoadMessage":
                    icon = R.drawable.ic_notification_type_load_messages;
                    break;
                case "Notifications":
                case "Topic":
                    icon = R.drawable.ic_notification_type_message;
                    break;
                case "Settlements":
                    icon = R.drawable.ic_notification_type_settlements;
                    break;
                case "TruckStopDeal":
                    icon = R.drawable.ic_notification_type_truckstop_deal;
                    break;
                case "SearchResult":
                case "SearchPending":
                    icon = R.drawable.ic_notification_type_tod;
                    break;
                case "UploadConfirmation":
                    icon = R.drawable.ic_notification_type_upload_confirmation;
                    break;
                default:
                    icon = R.drawable.ic_notification_type_message;
                    break;
            }

            // The type icon replaces the checkbox's default button drawable, while setChecked
            // above reflects the read state.
            holder.badge.setButtonDrawable(icon);
        }
    }
}
