/*
 * Robolectric tests of the notifications screens: the list and its filter, opening a row, fetch
 * errors, swipe-to-delete, the details page and the action bar counters on the home screen. Each
 * test starts with Comms.carrierAndBrokerDriver and ends with comms.calm. The fixture server
 * starts with nine notifications, eight of them unread, and the tests compare what the screens
 * show, through the adapter's cursor and row views, with what TransFloApi reads back from the
 * server. comms.settle is used to wait until the UI and the server agree.
 */
package com.vellaria.transflonowplus.communication;

import static com.vellaria.transflonowplus.support.AppFixture.app;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationDetailsActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationsActivity;
import com.vellaria.transflonowplus.ui.activities.ondemand.TODBatchViewerActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadSuccessfulActivity;
import com.vellaria.transflonowplus.ui.fragments.notifications.NotificationsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** C5-C8: the notifications list, deleting, details, the action-bar counters. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest {

    /**
     * One Comms per test instance; settle and calm run on it, while dispatch and serverDown are
     * static.
     */
    private final Comms comms = new Comms();

    @Before
    public void setUp() throws Throwable {
        Comms.carrierAndBrokerDriver();
    }

    @After
    public void tearDown() throws Exception {
        comms.calm();
    }

    /** C5: all recipients' notifications newest first, unread ones badged; a recipient and type filter narrows them. */
    @Test
    public void notificationsAreListedNewestFirstAndFiltered() throws Exception {
        ListView list = list(Robolectric.buildActivity(NotificationsActivity.class).setup().get());
        comms.settle(() -> list.getCount() == 9);
        // Newest first across all recipients; a checked badge means unread, so the read "Documents
        // received" at position 6 shows unchecked.
        assertEquals(Arrays.asList("Load offered", "Terminal closed Monday", "Weekly settlement", "Free coffee in Valdosta",
                "Search pending", "Batch found", "Documents received", "Message about load 40233", "New load assigned"), titles(list));
        assertFalse(badge(list, 6).isChecked());
        assertTrue(badge(list, 0).isChecked());

        // The filter passes a recipient id and comma-separated types, and "loads,settlements" for
        // ACME leaves two rows.
        Intent filtered = new Intent(app(), NotificationsActivity.class)
                .putExtra(NotificationsFragment.NOTIFICATION_RECIPIENT_EXTRA, "ACME")
                .putExtra(NotificationsFragment.NOTIFICATION_FILTER_EXTRA, "loads,settlements");
        ListView narrowed = list(Robolectric.buildActivity(NotificationsActivity.class, filtered).setup().get());
        comms.settle(() -> narrowed.getCount() == 2);
        assertEquals(Arrays.asList("Weekly settlement", "New load assigned"), titles(narrowed));
    }

    /** C5: a tap opens the screen the object type names (a load message none) and marks it read here and on the server. */
    @Test
    public void openingANotificationShowsItsScreenAndMarksItRead() throws Exception {
        ListView list = list(Robolectric.buildActivity(NotificationsActivity.class).setup().get());
        comms.settle(() -> list.getCount() == 9);
        // Eight unread on the server at the start; opening the unread "New load assigned" brings
        // it to 7.
        assertEquals(8, unreadOnServer());

        Intent load = open(list, "New load assigned");
        assertEquals(LoadInfoActivity.class.getName(), load.getComponent().getClassName());
        // The load notification opens the load's screen with the load id and recipient id as
        // extras.
        assertEquals(9001L, load.getLongExtra("load_id", 0));
        assertEquals("ACME", load.getStringExtra("load_recipient_id"));
        // The row is found again by its title because the badge is read from a freshly built row
        // view.
        comms.settle(() -> !badge(list, titles(list).indexOf("New load assigned")).isChecked() && unreadOnServer() == 7);

        assertEquals(UploadSuccessfulActivity.class.getName(), open(list, "Documents received").getComponent().getClassName());
        assertEquals(TODBatchViewerActivity.class.getName(), open(list, "Batch found").getComponent().getClassName());
        Intent details = open(list, "Free coffee in Valdosta");
        assertEquals(NotificationDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A load message starts no screen, so open returns null, but the tap still marks it read.
        assertNull(open(list, "Message about load 40233"));
        // Four unread rows were opened (New load assigned, Batch found, Free coffee in Valdosta,
        // Message about load 40233), and Documents received was already read, so 8 - 4 = 4.
        comms.settle(() -> unreadOnServer() == 4);
        Cursor c = cursor(list);
        c.moveToPosition(titles(list).indexOf("Free coffee in Valdosta"));
        // The details intent must carry the row's notificationId column.
        assertEquals(c.getString(c.getColumnIndex("notificationId")), details.getStringExtra(NotificationDetailsActivity.EXTRA_ID));
    }

    /** C5, C7 rule: a fetch that fails shows its error, on the list and on the details screen. */
    @Test
    public void aFailedFetchShowsTheError() throws Exception {
        Comms.serverDown();
        ActivityController<NotificationsActivity> list = Robolectric.buildActivity(NotificationsActivity.class).setup();
        comms.settle(() -> ShadowToast.getTextOfLatestToast() != null);

        // The list is torn down and the toasts reset, so the next toast can only come from the
        // details screen's own failed fetch.
        list.pause().stop().destroy();
        ShadowToast.reset();
        Robolectric.buildActivity(NotificationDetailsActivity.class,
                new Intent(app(), NotificationDetailsActivity.class).putExtra(NotificationDetailsActivity.EXTRA_ID, "4711")).setup();
        comms.settle(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** C6: a row swiped away is deleted here and on the server. */
    @Test
    public void swipingANotificationAwayDeletesIt() throws Exception {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = list(activity);
        // The swipe needs laid-out row views, not just a cursor count.
        comms.settle(() -> list.getCount() == 9 && list.getChildCount() > 0);

        swipe(list, 1);
        comms.settle(() -> {
            // Each poll advances the main looper clock by 100 ms so that delayed work posted by
            // the swipe can run before the count is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getCount() == 8;
        });
        assertFalse(titles(list).contains("Terminal closed Monday"));
        // The deletion on the server is checked by searching the raw JSON text for the title.
        comms.settle(() -> !notificationsOnServer().contains("Terminal closed Monday"));
    }

    /** C7: the details screen fetches a notification it doesn't have and shows its HTML body, date and recipient. */
    @Test
    public void detailsShowTheHtmlBody() throws Exception {
        // Comms.dispatch with "notify" returns the created notification, whose id the details
        // screen does not yet have and must fetch.
        String id = Comms.dispatch("notify", "Diesel is $3.89\nat Macon", "recipientId", "ACME", "title", "Fuel price update")
                .get("notificationId").getAsString();
        NotificationDetailsActivity activity = Robolectric.buildActivity(NotificationDetailsActivity.class,
                new Intent(app(), NotificationDetailsActivity.class).putExtra(NotificationDetailsActivity.EXTRA_ID, id)).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.tv_notification_title);
        // The title shows only once the fetch has finished, so the checks below run on fetched
        // data.
        comms.settle(() -> "Fuel price update".equals(title.getText().toString()));
        WebView body = (WebView) activity.findViewById(R.id.tv_notification_message);
        // The body is loaded as Base64 data; decoding it shows the newline turned into <br>.
        assertEquals("Diesel is $3.89<br>at Macon", new String(Base64.decode(shadowOf(body).getLastLoadData().data, Base64.DEFAULT), UTF_8));
        String date = ((TextView) activity.findViewById(R.id.tv_notification_date)).getText().toString();
        // The date line ends with the recipient's name and its id in parentheses.
        assertTrue(date, date.endsWith(" |  Acme Freight Lines (ACME)"));
    }

    /** C8: the action bar counts new messages and new notifications, and a poll updates the count. */
    @Test
    public void actionBarCountsMessagesAndNotifications() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View alerts = button(home, 0);
        View messages = button(home, 1);
        // The message counter shows 2, while the alerts counter stays invisible until a
        // notification report is fetched.
        comms.settle(() -> "2".equals(counter(messages).getText().toString()));
        assertEquals(View.VISIBLE, counter(messages).getVisibility());
        assertEquals(View.INVISIBLE, counter(alerts).getVisibility());

        // Polling the notification report makes the alerts counter visible with the eight unread
        // notifications.
        NotificationServiceContract.getUpdatedNotificationsReport(app());
        comms.settle(() -> counter(alerts).getVisibility() == View.VISIBLE);
        assertEquals("8", counter(alerts).getText().toString());

        alerts.performClick();
        // The alerts button starts the notifications list, and the started activity is read from
        // the application.
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf((Application) app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static ListView list(NotificationsActivity activity) {
        return ((NotificationsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragments_container)).getListView();
    }

    private static Cursor cursor(ListView list) {
        return ((CursorAdapter) list.getAdapter()).getCursor();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        Cursor c = cursor(list);
        for (int i = 0; c != null && c.moveToPosition(i); i++) {
            // Titles come from the cursor's title column; a null cursor gives an empty list.
            titles.add(c.getString(c.getColumnIndex("title")));
        }
        return titles;
    }

    private static CheckBox badge(ListView list, int position) {
        // Builds a fresh row view to read the unread badge.
        return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.cb_notification_badge);
    }

    /** Taps the row with that title; returns the screen it started, or null. */
    private static Intent open(ListView list, String title) {
        // An unknown title gives index -1, and when nothing starts, getNextStartedActivity returns
        // null.
        shadowOf(list).performItemClick(titles(list).indexOf(title));
        return shadowOf((Application) app()).getNextStartedActivity();
    }

    private static int unreadOnServer() throws Exception {
        try {
            // The server's newNotifications count; a JustThrowable is rethrown wrapped in an
            // Exception.
            return JsonParser.parseString(TransFloApi.getNewNotificationReports(app())).getAsJsonObject()
                    .get("newNotifications").getAsInt();
        } catch (JustThrowable e) {
            throw new Exception(e);
        }
    }

    private static String notificationsOnServer() throws Exception {
        try {
            // The raw JSON of all notifications, searched as text by the swipe test.
            return TransFloApi.getNewNotifications(app(), "-1", "-1");
        } catch (JustThrowable e) {
            throw new Exception(e);
        }
    }

    /** Drags the row a whole list width sideways, as a finger does. */
    private static void swipe(ListView list, int position) {
        // The child index is offset by the first visible position, because child views cover only
        // the visible rows.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart each add a tenth of the width; for a width of 480, x runs 53,
            // 101 and so on up to 485, and the UP event comes at 110 ms at x = 480.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 5 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
    }

    /** The action bar's icon buttons: 0 alerts, 1 messages. */
    private static View button(AppCompatActivity activity, int index) {
        // The buttons are children of the action bar's custom view container, in index order.
        ViewGroup buttons = (ViewGroup) activity.getSupportActionBar().getCustomView().findViewById(R.id.ab_action_buttons_container);
        return buttons.getChildAt(index);
    }

    private static TextView counter(View button) {
        // The counter is a TextView inside each action button.
        return (TextView) button.findViewById(R.id.ab_btn_counter);
    }
}
