/*
 * Drives the app's load screens through Robolectric: it opens activities with the intents a tap
 * would send, taps list rows and buttons, and checks both what the screens show and what the app
 * stores. Before each test, setUp drops the server instance AppFixture keeps and registers the
 * user "ACME", so the loads served start from their seeded state. Each activity is built by open,
 * which records its ActivityController in CONTROLLERS so a test can later pause, resume or destroy
 * that screen. The view helpers flatten visible TextViews into strings (text, rows) and find views
 * by class or by exact text, so assertions compare whole screens as joined strings. The usual path
 * from one screen to the next is list, then click for the started Intent, then open with that
 * Intent.
 */
package com.vellaria.transflonowplus.loads;

import static com.vellaria.transflonowplus.support.AppFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocation;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.LoadSearchResponseModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.data.provider.repository.geofence.GeofenceLocationSqltRepository;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.operations.impl.geofence.GetNearByLocationsOperation;
import com.vellaria.transflonowplus.processor.operations.impl.load.GetDeliveryByIdOperation;
import com.vellaria.transflonowplus.processor.operations.impl.messages.SendMessageToRecipientOperation;
import com.vellaria.transflonowplus.processor.operations.impl.notifications.GetNotificationsOperation;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.services.geofence.TransitionService;
import com.vellaria.transflonowplus.services.location.LegacyTrackingService;
import com.vellaria.transflonowplus.support.AppFixture;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.home.SubMenuActivity;
import com.vellaria.transflonowplus.ui.activities.loads.ContentsInfoActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadStopActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsListActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsScanListActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsStatesActivity;
import com.vellaria.transflonowplus.ui.activities.loads.SearchFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.loads.TrackingActivity;
import com.vellaria.transflonowplus.ui.activities.message.form.CreateFormMessageActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationsActivity;
import com.vellaria.transflonowplus.ui.activities.truckstop.TruckStopActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.fragments.loads.SearchFieldsFragment;
import com.vellaria.transflonowplus.ui.fragments.loads.tracking.TrackingMapFragment;
import com.vellaria.transflonowplus.ui.widgets.loads.SlidingUpPanelLayout;
import com.vellaria.transflonowplus.ui.widgets.loads.mrl.MotionRestrictionLayout;
import com.vellaria.transflonowplus.ui.widgets.loads.stu.SlideToUnlockInverse;
import com.vellaria.transflonowplus.util.LegacyMotionDetectionSettings;
import com.vellaria.transflonowplus.util.QueryUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 7: the load jobs L1-L11 against the server stand-in, as a driver reaches them. */
@RunWith(RobolectricTestRunner.class)
public class LoadsJobsTest {

    /**
     * Runs before every test, so no test sees loads that an earlier workflow test moved on.
     */
    @Before
    public void setUp() throws Throwable {
        // The old server is cleared first so that the registration below happens after the
        // previous test's server is gone.
        freshServer();
        AppFixture.registeredUser("ACME");
    }

    /** The workflow moves the stand-in's loads on: each test, and the classes after this one, start from the seed. */
    @AfterClass
    public static void freshServer() throws Exception {
        // The running server is stopped before its reference is dropped; clearing the field alone
        // would leave it running alongside the next one.
        AppFixture.server().stop();
        // sServer is private and static, so reflection is the only way to reach it from here, and
        // set(null, null) works because a static field needs no target. If the field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test fails in setUp.
        Field server = AppFixture.class.getDeclaredField("sServer");
        server.setAccessible(true);
        server.set(null, null);
    }

    /** L1 + L2: home's Loads item, the categories with their counters, one category's loads, stored. */
    @Test
    public void categoriesWithCountersOpenTheLoadsOfACategory() throws Throwable {
        // click only returns the Intent that the tap started; nothing is launched, so the test
        // opens the next screen itself with that Intent.
        Intent intent = click(list(open(HomeActivity.class, null)), "My loads");
        assertEquals(LoadsStatesActivity.class.getName(), intent.getComponent().getClassName());

        ListView categories = list(open(LoadsStatesActivity.class, intent));
        // The counters arrive after the screen opens, so the test waits for one known row before
        // it compares the whole list.
        await(() -> rows(categories).contains("Available 2"));
        assertEquals("[States, Available 2, Accepted 1, In transit 1, Delivered 1, Declined 1]", rows(categories).toString());

        // The row is matched by its full text including the counter, so a changed count makes the
        // tap fail, not just the assertion.
        Intent inTransit = click(categories, "In transit 1");
        assertEquals(LoadsListActivity.class.getName(), inTransit.getComponent().getClassName());
        ListView loads = loaded(list(open(LoadsListActivity.class, inTransit)));
        assertEquals(1, loads.getAdapter().getCount());
        // startsWith is used because the row holds more text after the load number; the row itself
        // is the failure message, to show what was there instead.
        assertTrue(rows(loads).get(0), rows(loads).get(0).startsWith("#40233"));
        ProviderHelper stored = ProviderHelper.getInstance(AppFixture.app());
        // The stored table agrees with the counters: one load in state "intransit", and six loads
        // for the recipient, the same as the category counts 2 + 1 + 1 + 1 + 1 = 6.
        assertEquals(1, stored.getFilteredDeliveries("ACME", "delivery_state", "intransit").size());
        assertEquals(6, stored.getDeliveriesByRecipient("ACME").size());

        // a menu item filtering on the load's status: More, Delivered loads
        Intent more = click(list(open(HomeActivity.class, null)), "More");
        // This menu path reaches the same list activity with a different filter, so the list's
        // filtering is checked through a second entry point.
        Intent delivered = click(list(open(SubMenuActivity.class, more)), "Delivered loads");
        // The submenu filters on the column "delivery_status", while the categories above filter
        // on "delivery_state".
        assertEquals("delivery_status", delivered.getStringExtra("delivery_filter_extra"));
        ListView done = loaded(list(open(LoadsListActivity.class, delivered)));
        assertEquals(1, done.getAdapter().getCount());
        assertTrue(rows(done).get(0), rows(done).get(0).startsWith("#40244"));
    }

    /** L2 + L5 error paths: offline, and with the server unreachable, the screens show the stored loads and say so. */
    @Test
    public void storedLoadsShowWhenTheServerCannotBeReached() throws Throwable {
        // The load is opened while the server is still up, so its rows are stored before the
        // outage.
        LoadInfoActivity info = openLoad("#40233");
        awaitStep(info, "Slide when at the consignee");

        // Once the server is stopped, the pause and resume below make the screen load again and
        // fail against it.
        AppFixture.server().stop();
        CONTROLLERS.get(info).pause().resume();
        // The footer text is awaited because the failed request finishes after resume returns.
        await(() -> text(info.findViewById(R.id.ll_network_offline_footer_container)).contains("server could not be reached"));
        assertTrue(rows(list(info)).toString().contains("Load number 40233"));
        // While the server can't be reached, the workflow buttons are hidden and only the stored
        // details stay visible.
        assertFalse(info.findViewById(R.id.workflow_actions).isShown());

        ConnectivityManager network = (ConnectivityManager) AppFixture.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection, which is a
        // different error path from the unreachable server above.
        shadowOf(network).setActiveNetworkInfo(null);
        LoadsListActivity offline = open(LoadsListActivity.class, new Intent().putExtra("recipient_id_extra", "ACME"));
        // All six stored loads still show offline; loaded waits until the adapter has rows before
        // the count is taken.
        assertEquals(6, loaded(list(offline)).getAdapter().getCount());
        assertEquals("You are offline. The list may be out of date.", text(offline.findViewById(R.id.ll_network_offline_footer_container)).trim());
    }

    /** L2: a row the list reuses for another load shows only that load's data. */
    @Test
    public void reusedLoadRowShowsOnlyItsLoad() throws Throwable {
        ListView loads = loaded(list(open(LoadsListActivity.class, new Intent().putExtra("recipient_id_extra", "ACME"))));
        List<String> fresh = rows(loads), reused = new ArrayList<>();
        View row = null;
        // The loop walks from the last position to the first and passes the previous row back as
        // convertView. Every getView after the first therefore reuses a view that was showing
        // another load, and any field it fails to overwrite would leak into the text.
        for (int i = fresh.size() - 1; i >= 0; i--) {
            row = loads.getAdapter().getView(i, row, loads);
            // add(0, ...) builds the list back in forward order, so it compares to fresh position
            // by position.
            reused.add(0, text(row).trim());
        }
        assertEquals(fresh, reused);
    }

    /** L3: home's LoadsScan item lists the loads; a pick starts a document scan for that load. */
    @Test
    public void pickingALoadToScanStartsItsDocumentScan() throws Throwable {
        Intent intent = click(list(open(HomeActivity.class, null)), "Scan for a load");
        assertEquals(LoadsScanListActivity.class.getName(), intent.getComponent().getClassName());
        ListView loads = loaded(list(open(LoadsScanListActivity.class, intent)));
        // "Other documents" is listed at once, the loads when they are read
        await(() -> rows(loads).size() > 1);
        // The loads come in descending number order, with the fixed "Other documents" entry last.
        assertEquals("[40266, 40255, 40244, 40233, 40222, 40211, Other documents]", rows(loads).toString());

        // The extras handed to the scan screen are the load number, its BOL and the destination
        // zip.
        Intent scan = click(loads, "40233");
        assertEquals(DocScanUploadsListActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("40233", scan.getStringExtra("load_id"));
        assertEquals("BOL-40233", scan.getStringExtra("bol_number"));
        assertEquals("30316", scan.getStringExtra("zip_code"));
        // a free-form load has no destination: its scan starts without a zip
        Intent freeForm = click(loads, "40266");
        assertEquals("BOL-40266", freeForm.getStringExtra("bol_number"));
        // hasExtra is checked, not a null value, so an empty zip put under the key would also fail
        // this test.
        assertFalse(freeForm.hasExtra("zip_code"));
    }

    /** L4: the categories' Search button finds a load by its number and opens it. */
    @Test
    public void searchOpensTheFoundLoad() throws Throwable {
        SearchFieldsActivity search = openSearch();
        type(search, "BOL-40222");
        clickText(search, "Search");
        // peekNextStartedActivity tests for an Intent without consuming it, so the following
        // getNextStartedActivity still returns it.
        await(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent info = shadowOf(search).getNextStartedActivity();
        assertEquals(LoadInfoActivity.class.getName(), info.getComponent().getClassName());
        // The Intent carries the load's long id under "load_id", not the BOL that was typed; the
        // default 0 makes a missing extra fail.
        assertEquals(9002L, info.getLongExtra("load_id", 0));
        // The search screen finishes itself after starting the found load.
        assertTrue(search.isFinishing());
    }

    /** L4 error path: five failed searches lock the search; the sixth is refused without asking the server. */
    @Test
    public void failedSearchesLockTheSearchOut() throws Throwable {
        SearchFieldsActivity search = openSearch();
        // Each failed search is awaited until its dialog shows and is then dismissed. Because
        // dialogText is empty for a dialog that isn't showing, the next round's await can't pass
        // on the previous dialog.
        for (int i = 1; i <= 5; i++) {
            type(search, "NOPE-" + i);
            clickText(search, "Search");
            await(() -> dialogText().contains("No load NOPE-"));
            ShadowDialog.getLatestDialog().dismiss();
        }
        // The sixth search uses a number that exists, so a refusal here can come only from the
        // lockout and not from a miss.
        type(search, "40222");
        clickText(search, "Search");
        await(() -> dialogText().contains("Too many searches"));
        // No activity was started, so the refused search never opened a load.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** L4: a search whose screen is left before the answer comes is dropped, and not counted as a failed search. */
    @Test
    public void searchLeftBeforeItsAnswerIsNotCountedAsFailed() throws Throwable {
        SearchFieldsActivity search = openSearch();
        type(search, "BOL-40222");
        clickText(search, "Search");
        // The form fragment is taken before the screen is destroyed, while the fragment manager
        // can still find it by its tag.
        Object form = search.getSupportFragmentManager().findFragmentByTag(SearchFieldsFragment.class.getName());
        // The activity is taken through pause, stop and destroy while the search request is still
        // in flight.
        CONTROLLERS.get(search).pause().stop().destroy();
        // mOperationId is read from the fragment that sent the search; it is the key the Processor
        // stores that operation's result under.
        long id = ReflectionHelpers.getField(form, "mOperationId");
        // The wait ends either when the dropped search's answer has been stored or when the
        // failure counter has moved, whichever comes first. The assertion after it then tells the
        // two apart.
        await(() -> new Processor<>().getPreviousResult(id, LoadSearchResponseModel.class) != null
                || Chest.getInt("FAILED_SEARCH_ATTEMPT_KEY", 0) > 0);
        // A counter still at 0 shows that the answer arriving after the screen was gone did not
        // count as a failed attempt.
        assertEquals(0, Chest.getInt("FAILED_SEARCH_ATTEMPT_KEY", 0));
    }

    /** L5: a load picked from the list shows its header, call number, status, directions, dates, contents and workflow buttons. */
    @Test
    public void loadInfoShowsTheLoad() throws Throwable {
        LoadInfoActivity info = openLoad("#40211");
        ListView rows = list(info);
        // The contents row is the last to appear, so waiting for it means the rows above it are
        // built as well.
        await(() -> rows(rows).toString().contains("Contents (1)"));
        String shown = rows(rows).toString();
        // Each piece is checked with contains against the whole joined list. Text inside one piece
        // must be adjacent and in that order, but the pieces themselves may be separated.
        for (String part : new String[]{"[Messages Map Scan, Fragile, Call dispatch, Status Available, Load number 40211, BOL BOL-40211, "
                + "Northside Paper Co. Peach Print Works 1200 Talleyrand Ave 800 Marietta St NW", "Shipping date June 02, 2025, 08:00",
                "Delivery date June 02, 2025, 17:00", "Carrier instructions Tarp required., Commodity Paper rolls, Contents (1)", "Roll 18]"}) {
            // The failure message includes the whole screen text, so a mismatch shows what was
            // actually rendered.
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        // The map button is enabled once the load comes from the server rather than the cache.
        await(() -> row(rows, 0).findViewById(R.id.btn_delivery_map).isEnabled());
        awaitStep(info, "Accept");
        // The left workflow button's label is trimmed, because findText and text both work on
        // trimmed or space-padded strings.
        assertEquals("Accept", ((TextView) info.findViewById(R.id.btn_workflow_left)).getText().toString().trim());
        assertTrue(info.findViewById(R.id.btn_workflow_right).isShown());

        // The row is matched by its start, as tap falls back to startsWith when no row's text
        // matches exactly.
        Intent contents = click(rows, "Jacksonville, FL,  32206 Atlanta");
        assertEquals(ContentsInfoActivity.class.getName(), contents.getComponent().getClassName());
    }

    /** L5 from a notification: the load opens, and its unread Loads notification is marked read. */
    @Test
    public void loadNotificationOpensTheLoadAndIsMarkedRead() throws Throwable {
        // The notification poll runs directly through AppFixture before the screen opens, so the
        // stored list already holds the load's notification.
        AppFixture.run(new GetNotificationsOperation(AppFixture.app())); // the notification poll
        Intent intent = click(list(open(HomeActivity.class, null)), "Notifications");
        assertEquals(NotificationsActivity.class.getName(), intent.getComponent().getClassName());
        NotificationsActivity notifications = open(NotificationsActivity.class, intent);
        ListView list = list(notifications);
        await(() -> rows(list).toString().contains("New load assigned"));
        // Exactly one unread Loads notification exists for the load before it is opened.
        assertEquals(1, unreadLoadNotifications());
        // The row is found by filter because its full text holds more than the title; click then
        // matches it exactly.
        Intent load = click(list, rows(list).stream().filter(r -> r.contains("New load assigned")).findFirst().get());
        // The notification carries the long id of the load, 9001, under "load_id".
        assertEquals(9001L, load.getLongExtra("load_id", 0));
        LoadInfoActivity info = open(LoadInfoActivity.class, load);
        await(() -> rows(list(info)).contains("Load number 40211"));
        // The read mark is written after the load screen shows, so it is awaited rather than
        // asserted at once.
        await(() -> unreadLoadNotifications() == 0);
    }

    /**
     * Counts the stored notifications for Loads object 9001 whose already_read is "0"; a result of
     * 0 means that load's notification has been marked read. The try-with-resources closes the
     * cursor once the count is read.
     */
    private static int unreadLoadNotifications() {
        try (Cursor c = AppFixture.app().getContentResolver().query(TransFloContract.Notifications.CONTENT_URI, new String[]{"notificationId"},
                "objectType=? AND objectId=? AND already_read=?", new String[]{"Loads", "9001", "0"}, null)) {
            return c.getCount();
        }
    }

    /**
     * L6: each step sends its status message from the load's screen; the server's answer moves the load and its stops
     * on and the screen then offers the next step, up to the end of the workflow.
     */
    @Test
    public void workflowTakesALoadFromOfferToDelivered() throws Throwable {
        LoadInfoActivity info = openLoad("#40211");
        awaitStep(info, "Decline");
        // Decline asks for confirmation first; pressing Cancel in that dialog must leave the load
        // where it was.
        clickText(info, "Decline");
        await(() -> dialogText().contains("Decline this load?"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        // The test waits until the workflow buttons are shown again before it presses Accept,
        // since they can be hidden while the dialog is up.
        await(() -> info.findViewById(R.id.btn_workflow_left).isShown());
        clickText(info, "Accept");
        awaitStep(info, "Slide to start the trip");
        slide(info, R.id.slider_left_to_right);
        awaitStep(info, "Slide when at the shipper");
        // The stop step names the shipper in the workflow area, which shows that the step comes
        // from the load's first stop.
        assertTrue(text(info.findViewById(R.id.workflow_actions)).contains("Northside Paper Co."));
        slide(info, R.id.slider_left_to_right);
        awaitStep(info, "Loaded");
        // Loaded opens a dialog offering a scan; dismissing it is enough for the workflow to go on
        // to departure.
        clickText(info, "Loaded");
        await(() -> dialogText().contains("Scan"));
        ShadowDialog.getLatestDialog().dismiss();
        awaitStep(info, "Slide to depart");
        slide(info, R.id.slider_left_to_right);
        awaitStep(info, "Slide when at the consignee");
        slide(info, R.id.slider_left_to_right);
        awaitStep(info, "Unloaded");
        clickText(info, "Unloaded");
        // Unloaded does not send a status at once: it starts the form-message screen with the
        // chosen status as the preselected one.
        Intent form = shadowOf(info).getNextStartedActivity();
        assertEquals(CreateFormMessageActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Unloaded", form.getStringExtra("SELECTED_STATUS_MESSAGE_EXTRA"));

        // back from the form without sending: the screen offers the step again
        CONTROLLERS.get(info).pause().resume();
        // After the form is left unsent, the screen offers the same step again as its Unloaded /
        // Not unloaded choice.
        awaitStep(info, "Not unloaded");
        clickText(info, "Not unloaded");
        awaitStep(info, "Slide to depart");
        // The last step uses the right-to-left slider, which slide drives from the bar's far end
        // back to 0.
        slide(info, R.id.slider_right_to_left);
        await(() -> rows(list(info)).contains("Status Delivered"));
        // Once the load is Delivered, neither the buttons nor the forward slider is shown.
        assertFalse(info.findViewById(R.id.btn_workflow_left).isShown() || info.findViewById(R.id.slider_left_to_right).isShown());
        // The stored model is read back to check that the server's answer was saved, not just
        // shown.
        LoadFullModel stored = ProviderHelper.getInstance(info).getDeliveryById(9001);
        assertEquals("Delivered", stored.getState());
        // Each stop keeps the last workflow step sent for it: "departFromPickup" for stop 0 and
        // "departFromDelivery" for stop 1, and leg 0 is marked picked.
        assertEquals("departFromPickup", stored.getStops().get(0).getLastWorkflowStep());
        assertEquals("departFromDelivery", stored.getStops().get(1).getLastWorkflowStep());
        assertTrue(stored.getLegs().get(0).isPicked());
    }

    /** L6 error path: a step the server refuses (the load was taken meanwhile) shows the server's reason. */
    @Test
    public void refusedStepShowsTheServersReason() throws Throwable {
        LoadInfoActivity info = openLoad("#40211");
        awaitStep(info, "Accept");
        // The decline is sent behind the screen's back through the same operation a screen uses,
        // so the server's state changes while the Accept button is still shown.
        send(9001, "commitOptions", "Load declined");
        clickText(info, "Accept");
        // The dialog shows the server's reason for the refusal.
        await(() -> dialogText().contains("no longer available"));
    }

    /**
     * L7 + L9: the load's map button opens tracking, whose sliding panel lists the stops over the map; a stop opens with
     * its legs, and a leg's step is sent from there.
     */
    @Test
    public void stopShowsItsLegsAndSendsALegStep() throws Throwable {
        // Load 9002 is moved past its start step before tracking opens, so the stop and leg steps
        // that follow are offered.
        send(9002, "startWorkflow", "Trip started");
        TrackingActivity tracking = openTracking("#40222");
        ListView stops = loaded(list(tracking));
        // Stops are listed with their ordinal and city, in stop order.
        assertEquals("[1st stop Garden City, GA, 2nd stop Orlando, FL]", rows(stops).toString());

        Intent intent = click(stops, "1st");
        assertEquals(LoadStopActivity.class.getName(), intent.getComponent().getClassName());
        LoadStopActivity stop = open(LoadStopActivity.class, intent);
        ListView legs = loaded(list(stop));
        // Row 0 is the stop's header and row 1 is the leg, with its Loaded and Not loaded buttons.
        assertEquals("[Savannah Port Gate 3 Garden City, GA 31408, 1. BOL BOL-40222 22000.00 lb 2390.00 cuft Container 1   Loaded   Not loaded]",
                rows(legs).toString());
        // clickText is scoped to the leg row, so a Loaded label elsewhere on the screen can't be
        // clicked by mistake.
        clickText(row(legs, 1), "Loaded");
        // After the step is accepted, the leg reads "Picked" and its step buttons are gone.
        await(() -> rows(legs).get(1).startsWith("1. Picked "));
        assertFalse(rows(legs).get(1).contains("Loaded"));
        // The same scan dialog as on the load screen follows the leg step.
        assertTrue(dialogText().contains("Scan"));
        // Tapping the leg row itself opens its contents.
        Intent contents = click(legs, rows(legs).get(1));
        assertEquals(ContentsInfoActivity.class.getName(), contents.getComponent().getClassName());

        // back on tracking, the stop list shows the stop done
        assertEquals(View.INVISIBLE, row(stops, 0).findViewById(R.id.iv_stop_check).getVisibility());
        // receiveResult delivers the stop screen's return to tracking. The check mark was
        // INVISIBLE before this line and turns VISIBLE only after it, so the refresh comes from
        // this returned result.
        shadowOf(tracking).receiveResult(intent, Activity.RESULT_CANCELED, null);
        await(() -> row(stops, 0).findViewById(R.id.iv_stop_check).getVisibility() == View.VISIBLE);
    }

    /** L7: a document scan from the stop of a free-form load, which has no destination, starts without a zip. */
    @Test
    public void freeFormStopScanStartsWithoutAZip() throws Throwable {
        // The load is fetched with "cloud_only" and handed to the stop screen as extras, skipping
        // the lists in between.
        LoadFullModel load = AppFixture.run(new GetDeliveryByIdOperation(AppFixture.app(), 9006, "cloud_only"));
        LoadStopActivity stop = open(LoadStopActivity.class, new Intent(AppFixture.app(), LoadStopActivity.class)
                .putExtra("extra_delivery", load).putExtra("extra_stop", load.getStops().get(0)));
        // docScan is called directly with the load, and the scan Intent it starts is then read
        // from the shadow.
        stop.docScan(load);
        Intent scan = shadowOf(stop).getNextStartedActivity();
        assertEquals("BOL-40266", scan.getStringExtra("bol_number"));
        assertFalse(scan.hasExtra("zip_code"));
    }

    /** L8: a leg's contents: BOL, directions, weight and cubes, packages and orders. */
    @Test
    public void contentsShowTheLegsFreight() throws Throwable {
        LoadInfoActivity info = openLoad("#40211");
        await(() -> rows(list(info)).toString().contains("Contents (1)"));
        List<String> infoRows = rows(list(info));
        // The last row of the load screen is the leg's contents row, and tapping it opens the
        // contents screen.
        ContentsInfoActivity contents = open(ContentsInfoActivity.class, click(list(info), infoRows.get(infoRows.size() - 1)));
        // A dash stands in for each direction field the leg doesn't fill, and the order and
        // package rows follow the carrier header.
        assertEquals("[Fragile, BOL BOL-40211, Northside Paper Co. Peach Print Works — — Jacksonville, FL 32206 Atlanta, GA 30318, "
                + "Shipping date June 02, 2025, 08:00, Delivery date June 02, 2025, 17:00, 38200.00 lb 2100.00 cuft, Carrier information, "
                + "Newsprint rolls, 55 freight class Roll 18 38200.00 lb 2100.00 cuft, Orders information, PO# PO-88120 Order# SO-5521 18 pkgs, 38200.00 lb]",
                rows(loaded(list(contents))).toString());
    }

    /** L8 rule: a leg without weight, cubes or dates shows dashes and no date rows, not zeros or "null". */
    @Test
    public void contentsShowDashesForZeroAmounts() throws Throwable {
        // The leg is parsed from JSON with every weight and volume set to 0 and no dates, so each
        // zero or missing amount is checked in one screen.
        LegModel leg = new JsonHandler<LegModel>().fromJsonString("{\"id\": 7, \"bolNumber\": \"B-7\", \"package\": {\"packageItems\": [{\"type\": \"Crate\", "
                + "\"quantity\": 2, \"weight\": {\"value\": 0, \"unit\": \"lb\"}, \"volume\": {\"value\": 0, \"unit\": \"cuft\"}}], "
                + "\"weight\": {\"value\": 0, \"unit\": \"lb\"}, \"volume\": {\"value\": 0, \"unit\": \"cuft\"}}}", LegModel.class);
        Intent intent = new Intent(AppFixture.app(), ContentsInfoActivity.class).putExtra("leg_model", leg);
        List<String> rows = rows(loaded(list(open(ContentsInfoActivity.class, intent))));
        // Zeros show as dashes, the date rows are absent, and the package row still shows its type
        // and quantity.
        assertEquals("[BOL B-7, — — — — — —, — lb — cuft, Carrier information, Crate 2 — —]", rows.toString());
    }

    /** L9: the stop list's states and the map type choice; what only onMapReady starts, run as it does. */
    @Test
    public void trackingListsTheStopsAndTakesAMapType() throws Throwable {
        TrackingActivity tracking = openTracking("#40233");
        ListView stops = loaded(list(tracking));
        // The three stops are listed in order, and the next-stop strip names the stop after the
        // first.
        assertEquals("[1st stop Jacksonville, FL, 2nd stop Macon, GA, 3rd stop Atlanta, GA]", rows(stops).toString());
        assertEquals("Next stop Macon, GA", text(tracking.findViewById(R.id.ll_clickable_next_stop)).trim());
        int[] checks = new int[3];
        for (int i = 0; i < 3; i++) checks[i] = row(stops, i).findViewById(R.id.iv_stop_check).getVisibility();
        // The visibility values are 0 for VISIBLE and 4 for INVISIBLE, so only the first stop
        // carries a check.
        assertEquals("[0, 4, 4]", java.util.Arrays.toString(checks));

        tracking.findViewById(R.id.ib_layers).performClick();
        await(() -> dialogText().contains("Satellite"));
        // The map type is picked from the ListView inside the dialog's window, not from the
        // activity.
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), "Satellite");
        // The chosen type is saved in Chest's registration info, and the screen stays open
        // afterwards.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, Chest.RegistrationInfo.getMapType());
        assertFalse(tracking.isFinishing());

        // onMapReady, as Play services calls it: the load from the cache for the stop markers, then its points of interest,
        // built into the layer; the load's trailer shows the Route/Trailers selector
        BitmapDescriptorFactory.zza(AppFixture.renderer(zze.class));
        ((TrackingMapFragment) tracking.getSupportFragmentManager().findFragmentByTag("TrackingMapFragment"))
                .onMapReady(new GoogleMap(AppFixture.renderer(IGoogleMapDelegate.class)));
        // The Route/Trailers selector appears only after onMapReady has run, so the test waits for
        // it.
        await(() -> tracking.findViewById(R.id.rg_buttons_container).isShown());

        // the stops list is the sliding panel's strip over the foot of the map
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) tracking.findViewById(R.id.sliding_up_panel);
        // Child 1 of the panel is the sheet that slides; its list must be the same stops list the
        // test read above.
        View sheet = panel.getChildAt(1);
        assertTrue(sheet.findViewById(android.R.id.list) == stops);
        // The visible strip is 68 dp converted to pixels, within 1 px. At density 2 that is 136 px
        // between the sheet's top and the panel's bottom.
        assertEquals(68 * tracking.getResources().getDisplayMetrics().density, panel.getHeight() - sheet.getTop(), 1);
    }

    /**
     * L10: a registration update fetches the locations of the driver's geofence events and stores them; those near the
     * driver are the ones registered; a dwell at one of them shows its event's notification.
     */
    @Test
    public void dwellAtANearbyLocationShowsItsEventNotification() throws Throwable {
        // The last known location is stored before the update, so the nearby lookup measures from
        // it.
        Chest.putLastKnowLocation(fix(30.3400, -81.6280, 0));
        // a registration update, as saving the profile sends
        AppFixture.run(new UpdateRegistrationOperation(AppFixture.app(), Chest.getUserHelper(AppFixture.app())));
        // The registration update starts TransitionService; its Intent is captured and used below
        // to run the service by hand.
        Intent restart = awaitService(TransitionService.class);
        // doWork is called directly and returns the locations near the stored position: a parent
        // area first, then the customer.
        List<GeofenceLocation> near = new GetNearByLocationsOperation(AppFixture.app()).doWork();
        assertEquals(2, near.size());
        assertTrue(near.get(0).isParentArea());
        assertEquals("Northside Paper Co.", near.get(1).getName());
        // all three are stored, the one without an intersection too
        assertEquals(3, new GeofenceLocationSqltRepository(AppFixture.app()).getCount(new QueryUtils()));
        // Running the service with the captured Intent lets it register the nearby geofences
        // before a transition arrives.
        Robolectric.buildService(TransitionService.class, restart).create().startCommand(0, 1);

        // The geofence's request id is the stored location's id, which is how the service looks up
        // the location the dwell belongs to.
        Geofence northside = new Geofence.Builder().setRequestId(String.valueOf(near.get(1).getId())).setCircularRegion(30.3405, -81.629, 300)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL).setLoiteringDelay(60000).setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        // Each geofence is written to a Parcel and marshalled to bytes, then sent under the extra
        // keys the location library uses for transition events.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) northside).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        Intent dwell = new Intent(AppFixture.app(), TransitionService.class)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_DWELL)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
        // The service is given a different start id from the first run, as a second start would
        // have.
        Robolectric.buildService(TransitionService.class, dwell).create().startCommand(0, 2);
        NotificationManager manager = (NotificationManager) AppFixture.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 444 and opens the truck-stop screen.
        await(() -> shadowOf(manager).getNotification(444) != null);
        Notification shown = shadowOf(manager).getNotification(444);
        assertEquals("Arrived at a customer", shadowOf(shown).getContentTitle().toString());
        assertEquals("Scan your documents at Northside Paper Co. before you leave.", shadowOf(shown).getContentText().toString());
        assertEquals(TruckStopActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * L11: a screen starts the tracking service; a fix above the motion threshold from the location client reaches
     * it, is kept as the last location and locks the screen; sliding to unlock lifts the lock.
     */
    @Test
    public void drivingLocksTheScreenUntilSlidToUnlock() throws Throwable {
        // The motion settings are a shared singleton, so they are reset first to keep other tests'
        // state out.
        LegacyMotionDetectionSettings.getInstance().reset();
        // Fine-location permission and an enabled GPS provider are both needed before the screen
        // will start the tracking service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) AppFixture.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LoadsStatesActivity screen = open(LoadsStatesActivity.class, new Intent());
        // The start Intent for the tracking service is taken from the queue of started services,
        // and its action must be ACTION_START_MONITORING.
        Intent start = awaitService(LegacyTrackingService.class);
        assertEquals(LegacyTrackingService.ACTION_START_MONITORING, start.getAction());
        ServiceController<LegacyTrackingService> service = Robolectric.buildService(LegacyTrackingService.class, start).create().startCommand(0, 1);

        // the location client's callback with a fix at 15 m/s (33 mph, over the 20 mph threshold)
        service.get().onLocationResult(fix(30.50, -81.70, 15f));
        // The lock appears on the screen after the location result, so it is awaited.
        await(() -> lock(screen) != null);
        // The location result is also stored as the last known location.
        assertEquals(30.50, Chest.getLastKnowLocation().getLatitude(), 1e-9);
        // The main looper is moved on 50 ms per poll until the slider has a width, because slide
        // computes its drag from the bar's width.
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); return lock(screen).findViewById(R.id.slide_to_unlock).getWidth() > 0; });
        slide(screen, R.id.slide_to_unlock);
        // The looper is moved on 100 ms per poll until the lock layer is removed from the window.
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return lock(screen) == null; });
        assertFalse(LegacyMotionDetectionSettings.getInstance().isMotionDetected());
        // Unlocking clears motion detection and marks the user as a passenger.
        assertTrue(LegacyMotionDetectionSettings.getInstance().isPassenger());
        // The service is destroyed so it doesn't keep running into later tests.
        service.destroy();
    }

    /**
     * Returns the lock layer when it is the topmost child of the window's decor view, and null
     * otherwise; it is found by position and type only.
     */
    private static View lock(Activity screen) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top instanceof MotionRestrictionLayout ? top : null;
    }

    /**
     * Builds a "fused" Location with an accuracy of 10 and the current time, at the given position
     * and speed in m/s.
     */
    private static Location fix(double lat, double lng, float speed) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Each poll drains the queue of started services until it finds one for the given class.
     * Intents for other services are consumed and lost, and the one-element array carries the
     * result out of the lambda.
     */
    private static Intent awaitService(Class<?> service) throws Exception {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(service.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Sends a workflow status message for recipient "ACME" through the same operation the screens
     * use, moving the load on the server without any UI.
     */
    private static void send(long loadId, String step, String status) throws Throwable {
        RecipientOutgoingMessageModel message = new RecipientOutgoingMessageModel();
        message.setRecipientId("ACME");
        message.setLoadId(loadId);
        message.setMessage(status);
        message.setIsWorkflowMessage(true);
        message.setWorkflowStep(step);
        AppFixture.run(new SendMessageToRecipientOperation(AppFixture.app(), message));
    }

    /**
     * The map button is enabled only once the load has come from the server, so the test waits for
     * that before clicking "Map" in row 0.
     */
    private TrackingActivity openTracking(String loadNumber) throws Exception {
        LoadInfoActivity info = openLoad(loadNumber);
        await(() -> row(list(info), 0).findViewById(R.id.btn_delivery_map).isEnabled());
        clickText(row(list(info), 0), "Map");
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(TrackingActivity.class.getName(), intent.getComponent().getClassName());
        return open(TrackingActivity.class, intent);
    }

    /**
     * Waits until the workflow area's joined text contains the label, which can be a button's text
     * or a slider's caption.
     */
    private static void awaitStep(Activity info, String label) throws Exception {
        await(() -> text(info.findViewById(R.id.workflow_actions)).contains(label));
    }

    /** Drags the slider's thumb from its start to its far end, as a finger does. */
    private static void slide(Activity activity, int sliderId) throws Exception {
        // The SeekBar is the first one found inside the slider view.
        View slider = activity.findViewById(sliderId);
        SeekBar bar = find(slider, SeekBar.class);
        // SlideToUnlockInverse is dragged from right to left; every other slider goes from left to
        // right.
        boolean leftToRight = !(slider instanceof SlideToUnlockInverse);
        // For a 200 px bar going forward, the drag starts at x 0 and ends at 200; going backward
        // it starts at 199 and ends at 0, always at half the bar's height.
        float from = leftToRight ? 0 : bar.getWidth() - 1, to = leftToRight ? bar.getWidth() : 0, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart cover the distance evenly, so for a 200 px bar x is 20, 40, and so
        // on up to 200, and the lift comes 20 ms after the last move.
        for (int i = 1; i <= 10; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens a load from the full list of home's Loads item, as a tap on its row does. */
    private LoadInfoActivity openLoad(String loadNumber) throws Exception {
        // The full list for "ACME" is opened with the extra that home's Loads item would send.
        Intent all = new Intent(AppFixture.app(), LoadsListActivity.class).putExtra("recipient_id_extra", "ACME");
        Intent intent = click(loaded(list(open(LoadsListActivity.class, all))), loadNumber);
        assertEquals(LoadInfoActivity.class.getName(), intent.getComponent().getClassName());
        LoadInfoActivity info = open(LoadInfoActivity.class, intent);
        // More than one row means the load's details have arrived, not just the first row.
        await(() -> rows(list(info)).size() > 1);
        return info;
    }

    /**
     * Goes through the categories screen and its Search button, the way a driver reaches the
     * search.
     */
    private SearchFieldsActivity openSearch() throws Exception {
        LoadsStatesActivity states = open(LoadsStatesActivity.class, new Intent());
        // The test waits for the categories before clicking, as the button is clicked only after
        // they have loaded.
        await(() -> rows(list(states)).size() > 1);
        states.findViewById(R.id.btn_search_load).performClick();
        Intent intent = shadowOf(states).getNextStartedActivity();
        assertEquals(SearchFieldsActivity.class.getName(), intent.getComponent().getClassName());
        return open(SearchFieldsActivity.class, intent);
    }

    private static void type(Activity activity, String text) {
        // The field is found inside the et_load_number view, which works whether that id is the
        // EditText itself or a container around it.
        EditText field = find(activity.findViewById(R.id.et_load_number), EditText.class);
        field.setText(text);
    }

    /**
     * Searches depth-first in child order, the root included, and returns the first view of the
     * type, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the shown view whose text is exactly text, anywhere in the activity's window. */
    private static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /**
     * The test fails if no shown view has that text, or if performClick returns false because no
     * click listener handled it.
     */
    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text + " not shown", view);
        assertTrue(view.performClick());
    }

    private static View findText(View root, String text) {
        // A view that isn't shown hides its whole subtree, so text on a hidden screen is never
        // clicked.
        if (!root.isShown()) return null;
        // Only an exact match of the trimmed text counts, so "Loaded" won't match "Not loaded".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns an empty string when there is no dialog or the latest one is no longer showing, so
     * contains checks pass only while a dialog is up.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView()) : "";
    }

    /**
     * Keyed by activity instance, so a test can look up the controller for a screen it opened; the
     * map is static and is never cleared.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible before it
        // is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Tries the platform list id first and falls back to the app's own list id.
     */
    private static ListView list(Activity activity) {
        View list = activity.findViewById(android.R.id.list);
        return (ListView) (list != null ? list : activity.findViewById(R.id.list));
    }

    /** Waits for the list's rows to be built from the server's answer. */
    private static ListView loaded(ListView list) throws Exception {
        // The adapter is set or filled once the answer arrives, so both a null adapter and an
        // empty one keep the wait going.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Clicks the list row showing text (as a tap does) and returns the activity that it started. */
    private static Intent click(ListView list, String text) throws Exception {
        // getNextStartedActivity consumes the Intent, so a later call sees only activities started
        // after this one.
        tap(list, text);
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertNotNull("nothing started from " + text, next);
        return next;
    }

    private static void tap(ListView list, String text) {
        List<String> rows = rows(list);
        // An exact match wins; only when there is none is the first row starting with the text
        // used.
        int position = rows.indexOf(text);
        for (int i = 0; position < 0 && i < rows.size(); i++) {
            if (rows.get(i).startsWith(text)) position = i;
        }
        assertTrue(text + " in " + rows, position >= 0);
        // performItemClick gets the row's view and the adapter's id for it, as a real tap on that
        // row would pass.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** The visible text of each row, its TextViews joined by spaces. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter is checked on each round, so a list without one gives an empty result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(text(row(list, i)).trim());
        }
        return rows;
    }

    /** The row shown at position, or the one the adapter builds for it when it is scrolled off. */
    private static View row(ListView list, int position) {
        // ListView children are indexed from the first visible position. With position 5 and first
        // visible 3, child 2 is the one taken.
        View shown = list.getChildAt(position - list.getFirstVisiblePosition());
        // A row scrolled off has no child view, so the adapter builds a new one without a
        // convertView.
        return shown != null ? shown : list.getAdapter().getView(position, null, list);
    }

    private static String text(View view) {
        // A view that isn't VISIBLE adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Each non-empty TextView adds its text plus one space, so "Status" and "Available" join
        // as "Status Available " before callers trim it.
        if (view instanceof TextView) return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + " " : "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
