/*
 * Exercises the home menu, deep-link entry, help and web pages, the settlements list and the
 * upload recipient chooser under Robolectric, with each test starting from state reset by
 * AppFixture and usually a registered user. Shared static helpers open activities through the full
 * lifecycle and then await, pop started intents from the application shadow's queue, pass intents
 * through a Parcel the way Android delivers them, and run queued notification-service starts.
 * Other helpers flatten views and adapter items into strings so assertions can compare plain text.
 * Before a click, tests usually drain the started-activity queue so the next intent they read
 * belongs to that click.
 */
package com.vellaria.transflonowplus.home;

import static com.vellaria.transflonowplus.support.AppFixture.app;
import static com.vellaria.transflonowplus.support.AppFixture.await;
import static com.vellaria.transflonowplus.support.AppFixture.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.processor.operations.impl.load.GetDeliveriesByRecipientOperation;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.services.notification.NotificationService;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract;
import com.vellaria.transflonowplus.support.AppFixture;
import com.vellaria.transflonowplus.ui.activities.home.HelpActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.home.InstructionalActivity;
import com.vellaria.transflonowplus.ui.activities.home.IntegrationActivity;
import com.vellaria.transflonowplus.ui.activities.home.SubMenuActivity;
import com.vellaria.transflonowplus.ui.activities.profile.AddNewRecipientActivity;
import com.vellaria.transflonowplus.ui.activities.recipient.ChooseRecipientActivity;
import com.vellaria.transflonowplus.ui.activities.registration.RegistrationActivity;
import com.vellaria.transflonowplus.ui.activities.settlements.SettlementsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.accidents.AccidentUploadFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.photoscan.PhotoScanUploadFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.web.WebViewActivity;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.HomeHeaderDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.IconAndTextDelegate;
import com.vellaria.transflonowplus.ui.adapters.profile.RecipientDataModel;
import com.vellaria.transflonowplus.ui.widgets.TransField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Home menu, deep links, help and web pages, settlements and the upload's recipient (R8, R9, R15-R17). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() {
        // Runs before every test because the tests assert exact menus, counts and started intents,
        // which state left over from an earlier test would change.
        AppFixture.reset();
    }

    /**
     * setup() drives create, start, postCreate, resume and visible. The await that follows has a
     * condition that is already true, so the call only serves whatever settling AppFixture.await
     * does before it returns.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        await(() -> true);
        return activity;
    }

    /** The intent as Android hands it to the started activity: through a parcel. */
    static Intent delivered(Intent sent) {
        Parcel p = Parcel.obtain();
        // Writing the intent out and reading it back means the receiver gets unmarshalled copies
        // of parcelable extras rather than the sender's objects, as it would on a device.
        sent.writeToParcel(p, 0);
        // Rewinds to the start of the parcel; without this, createFromParcel would read from the
        // end of what was written.
        p.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Extras are unmarshalled lazily, so the app's Parcelable classes such as RecipientHelper
        // need this class loader to be found when a getParcelableExtra call reads them later.
        received.setExtrasClassLoader(HomeJobsTest.class.getClassLoader());
        return received;
    }

    static Intent nextStarted() {
        // Each call consumes one intent from the application's queue of started activities and
        // returns null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void drainStarted() {
        // Pops intents until none are left, so the next nextStarted call sees only what a later
        // click starts, not what opening the screen already started.
        while (nextStarted() != null) {
            // skipped
        }
    }

    /** Runs the notification service requests the screens started, as Android would. */
    static void runNotificationService() throws Exception {
        Intent i;
        // Popping consumes every queued service intent. Those not aimed at NotificationService are
        // simply dropped.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (NotificationService.class.getName().equals(i.getComponent().getClassName())) {
                // Creates the service and delivers the request with flags 0 and start id 1,
                // standing in for the system's start of the service.
                Robolectric.buildService(NotificationService.class, i).create().startCommand(0, 1);
            }
        }
        // Gives whatever work the service handed off a chance to settle before callers read the
        // stored results.
        await(() -> true);
    }

    /**
     * Joins the visible texts of a view tree with spaces and trims the trailing one. For example,
     * a row with label "My loads" and counter "6" yields "My loads 6".
     */
    static String text(View row) {
        StringBuilder sb = new StringBuilder();
        collect(row, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // Checks only the view's own visibility flag rather than isShown, so rows built by getView
        // and never attached to a window still yield their text. An INVISIBLE or GONE view hides
        // its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped so they add no stray spaces to the joined text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Row labels of the menu list, headers as "--". */
    static List<String> menu(ListView list) {
        // Reads adapter items rather than views. Header models become "--", icon-and-text models
        // give their label, and any other model gives its simple class name, which is why the logo
        // row appears as "LogoTextDelegateDataModel".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof HomeHeaderDelegate.HomeHeaderDataModel ? "--"
                    : item instanceof IconAndTextDelegate.IconAndTextDataModel ? ((IconAndTextDelegate.IconAndTextDataModel) item).getText()
                    : item.getClass().getSimpleName());
        }
        return rows;
    }

    static int row(ListView list, String label) {
        // Returns the position of the first row with this label, or -1 when there is none. Apart
        // from "--", the labels in the asserted menus are distinct.
        return menu(list).indexOf(label);
    }

    static View actionIcon(Activity activity, int index) {
        // Index counts the children of the action-bar button container from the left. The tests
        // rely on 0 opening alerts, 1 opening messages and 2 opening help.
        ViewGroup bar = (ViewGroup) activity.getWindow().getDecorView().findViewById(R.id.ab_action_buttons_container);
        return bar.getChildAt(index);
    }

    static void clickLabeled(Activity activity) throws Exception {
        ViewGroup buttons = (ViewGroup) activity.getWindow().getDecorView().findViewById(R.id.ab_action_buttons_container);
        // Clicks the last button in the action-bar container, then awaits so that the click's
        // effects, such as finishing the activity, are in place.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        await(() -> true);
    }

    static String component(Intent i) {
        // Explicit intents reduce to the simple class name. Implicit ones become action, data and,
        // if set, type, for example "android.intent.action.VIEW <base>/stub/video.mp4 video/mp4".
        // A class name without a dot gives lastIndexOf -1, so the whole name is kept.
        return i.getComponent() == null ? i.getAction() + " " + i.getData() + (i.getType() == null ? "" : " " + i.getType())
                : i.getComponent().getClassName().substring(i.getComponent().getClassName().lastIndexOf('.') + 1);
    }

    /** A second recipient, the broker, added to the registered driver through PUT registration. */
    static void addBroker(UserHelper user) throws Throwable {
        RecipientHelper broker = AppFixture.recipient("BRKR");
        broker.setRegistrationFieldValue("CarrierCode", "BRG");
        broker.setRegistrationFieldValue("DriverNo", "5001");
        user.addRecipient(broker);
        // The recipient exists only in memory until this operation sends the updated registration
        // to the stub server.
        AppFixture.run(new UpdateRegistrationOperation(app(), user));
    }

    // ------------------------------------------------------------------ R8 home menu

    @Test
    public void r8_homeShowsTheActiveRecipientsMenuWithStoredCounters() throws Throwable {
        AppFixture.registeredUser("ACME");
        // Requests notifications and then runs the queued service, so the stored notification
        // counter is in place before the home screen reads it.
        NotificationServiceContract.getNotifications(app());
        runNotificationService();
        // Loads ACME's deliveries in the "cloud_only" mode so the loads and in-transit counters
        // have stored values (6 and 1 below).
        AppFixture.run(new GetDeliveriesByRecipientOperation(app(), "ACME", "cloud_only"));

        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // Pins both the order and the section breaks ("--") of the full menu for a recipient that
        // has every feature.
        assertEquals(Arrays.asList("LogoTextDelegateDataModel", "--", "My loads", "Loads in transit", "Scan for a load",
                "Scan documents", "Trailer inspection", "Report an accident", "File a cargo claim", "--", "Message dispatch",
                "Report a delay", "Notifications", "Settlements", "On Demand", "--", "Find an express stop",
                "Fuel network", "Weather", "Hours of service (ELD)", "--", "Driver portal", "Safety video", "How to scan",
                "Open maps app", "More", "--", "Settings"), menu(list));

        // Position 0 is the logo row. Passing null as the convert view builds a fresh row view.
        View logo = list.getAdapter().getView(0, null, list);
        assertTrue(text(logo), text(logo).startsWith("Acme Freight Lines " + home.getString(R.string.label_home_logo_id, "ACME")
                + " " + Chest.RegistrationInfo.getEmail()));
        // Neither the logo row nor the first header can be clicked.
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(1));

        View loads = list.getAdapter().getView(row(list, "My loads"), null, list);
        View inTransit = list.getAdapter().getView(row(list, "Loads in transit"), null, list);
        View alerts = list.getAdapter().getView(row(list, "Notifications"), null, list);
        // Polled because the counters may not be in place when the rows are first built. All three
        // counts must match at once.
        await(() -> text(loads).equals("My loads 6") && text(inTransit).equals("Loads in transit 1")
                && text(alerts).equals("Notifications 7"));

        // Icons are compared by the resource id each drawable was created from, not by pixels.
        assertEquals(R.drawable.ic_home_loads, icon(loads));
        assertEquals(R.drawable.ic_home_accidents, icon(list.getAdapter().getView(row(list, "Report an accident"), null, list)));
        assertEquals(R.drawable.ic_home_deals, icon(list.getAdapter().getView(row(list, "How to scan"), null, list)));
        View express = list.getAdapter().getView(row(list, "Find an express stop"), null, list);
        // The express-stop row carries an extra trailing icon in iv_after_label besides its usual
        // one.
        assertEquals(R.drawable.ic_scan_with_express,
                shadowOf(((ImageView) express.findViewById(R.id.iv_after_label)).getDrawable()).getCreatedFromResId());
    }

    private static int icon(View row) {
        // Assumes the row has an iv_item_home_icon ImageView with a drawable loaded from a
        // resource.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_item_home_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void r8_eachMenuItemOpensTheFeatureItsFunctionClassNames() throws Throwable {
        AppFixture.registeredUser("ACME");
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // Taken from the running stub server, because the safety video link points at it.
        String base = AppFixture.server().baseUrl();
        // Insertion order follows the menu, so when the assertion fails both maps print in menu
        // order.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("My loads", "LoadsStatesActivity");
        expected.put("Loads in transit", "LoadsListActivity");
        expected.put("Scan for a load", "LoadsScanListActivity");
        expected.put("Scan documents", "DocScanUploadsListActivity");
        expected.put("Trailer inspection", "PhotoScanUploadFieldsActivity");
        expected.put("Report an accident", "AccidentUploadFieldsActivity");
        expected.put("File a cargo claim", "ClaimUploadFieldsActivity");
        expected.put("Message dispatch", "RecipientMessagesActivity");
        expected.put("Report a delay", "CreateFormMessageActivity");
        expected.put("Notifications", "NotificationsActivity");
        expected.put("Settlements", "SettlementsActivity");
        expected.put("On Demand", "TODBatchListActivity");
        expected.put("Find an express stop", "TruckStopActivity");
        expected.put("Fuel network", "FuelNetworkActivity");
        expected.put("Weather", "WeatherActivity");
        expected.put("Hours of service (ELD)", "GTWebActivity");
        expected.put("Driver portal", "WebViewActivity");
        expected.put("Safety video", "android.intent.action.VIEW " + base + "/stub/video.mp4 video/mp4");
        expected.put("How to scan", "android.intent.action.VIEW https://www.youtube.com/watch?v=stubvideo01");
        expected.put("Open maps app", "android.intent.action.VIEW market://details?id=com.example.stubmaps");
        expected.put("More", "SubMenuActivity");
        expected.put("Settings", "MyProfileActivity");

        Map<String, String> opened = new LinkedHashMap<>();
        drainStarted();
        for (String label : expected.keySet()) {
            // Each click should start exactly one activity. If a click starts nothing, nextStarted
            // returns null and component throws, failing the test.
            shadowOf(list).performItemClick(row(list, label));
            Intent started = nextStarted();
            opened.put(label, component(started));
        }
        assertEquals(expected, opened);
    }

    @Test
    public void r8_actionBarIconsOpenAlertsMessagesAndHelp() throws Throwable {
        AppFixture.registeredUser("ACME");
        HomeActivity home = open(HomeActivity.class, new Intent());
        drainStarted();
        actionIcon(home, 0).performClick();
        assertEquals("NotificationsActivity", component(nextStarted()));
        actionIcon(home, 1).performClick();
        Intent chat = nextStarted();
        assertEquals("RecipientMessagesActivity", component(chat));
        actionIcon(home, 2).performClick();
        Intent help = nextStarted();
        assertEquals("HelpActivity", component(help));

        HelpActivity page = open(HelpActivity.class, help);
        WebView web = (WebView) page.findViewById(R.id.wv_help);
        // The help page's URL carries the active recipient's id as rid.
        assertEquals(AppFixture.server().baseUrl() + "/stub/help?rid=ACME", shadowOf(web).getLastLoadedUrl());
    }

    /** Items whose feature the recipient lacks are dropped; On Demand without it becomes a marketing note. */
    @Test
    public void r8_itemsOfFeaturesTheRecipientLacksAreDropped() throws Throwable {
        // The user registered to BRKR gets a second, broker recipient. With two recipients the
        // menu shrinks to the broker's features, and the assertions also show some labels change.
        addBroker(AppFixture.registeredUser("BRKR"));
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("LogoTextDelegateDataModel", "Booked loads", "Send paperwork", "Broker desk", "Alerts",
                "On Demand", "Settings"), menu(list));
        // Two recipients: the title is the recipient id and the chooser shows.
        assertEquals("BRKR", ((TextView) home.getWindow().getDecorView().findViewById(R.id.ab_title)).getText().toString());
        assertEquals(View.VISIBLE, home.getWindow().getDecorView().findViewById(R.id.iv_change_recipient).getVisibility());

        drainStarted();
        shadowOf(list).performItemClick(row(list, "On Demand"));
        // Waits until the dialog fragment tagged message_dialog exists. The next assertion shows
        // that On Demand opened no activity for this recipient.
        await(() -> home.getSupportFragmentManager().findFragmentByTag("message_dialog") != null);
        assertNull(nextStarted());
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Ask your carrier about On Demand.", message.getText().toString());

        // With two recipients the messages icon lists the chat rooms.
        actionIcon(home, 1).performClick();
        // With one recipient the same icon opened RecipientMessagesActivity; with two it opens the
        // room list instead.
        assertEquals("MessagesRoomsActivity", component(nextStarted()));
    }

    // ------------------------------------------------------------------ R9 deep links

    static Intent link(String uri) {
        // Adds the BROWSABLE category, as a browser does for a tapped link, so resolution goes
        // through the app's browsable intent filter.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    @Test
    public void r9_scanLinkOpensTheDocScanThenReturnsToTheCallingApp() throws Throwable {
        AppFixture.registeredUser("ACME");
        Intent call = link("transflomobileplus://scan?recipientid=acme&loadnumber=40211&sourceapp=otherapp%3A%2F%2Fdone&return=confnumber");
        // Checks that the manifest routes this link to IntegrationActivity before the test drives
        // that activity directly.
        ResolveInfo handler = app().getPackageManager().resolveActivity(call, 0);
        assertEquals(IntegrationActivity.class.getName(), handler.activityInfo.name);

        drainStarted();
        org.robolectric.android.controller.ActivityController<IntegrationActivity> entry =
                Robolectric.buildActivity(IntegrationActivity.class, call).setup();
        Intent scan = awaitStarted(DocScanUploadsListActivity.class);
        assertTrue(scan.getBooleanExtra("from_external_app", false));
        assertEquals("40211", scan.getStringExtra("load_id"));
        // Reading this parcelable extra relies on the intent's extras resolving RecipientHelper.
        assertEquals("ACME", ((RecipientHelper) scan.getParcelableExtra("recipient_model_extra")).getRecipientId());

        // The upload's success screen marks the scan finished and adds its confirmation number.
        ExternalIntegrationHelper.AddNewResultForAppSource("confnumber", "7250601000000001");
        // Marking the scan finished is what lets the entry activity send the caller back on its
        // next resume.
        ExternalIntegrationHelper.setScanFinished(true);
        // Pausing and resuming stands in for the user returning to the entry activity from the
        // scan screen.
        entry.pause().resume();
        Intent back = nextStarted();
        // The saved result is appended as a query parameter to the caller's address.
        assertEquals(Uri.parse("otherapp://done?confnumber=7250601000000001"), back.getData());
        // Sending the caller back also clears the stored link data.
        assertFalse(ExternalIntegrationHelper.hasData());
    }

    @Test
    public void r9_photoScanLinkOpensTheNamedPhotoScanAndRefusesAnUnknownOne() throws Throwable {
        AppFixture.registeredUser("ACME");
        open(IntegrationActivity.class, link("transflomobileplus://photoscan?recipientid=ACME&photoscanid=Inspection"));
        Intent photo = awaitStarted(PhotoScanUploadFieldsActivity.class);
        assertEquals("ACME", ((RecipientHelper) photo.getParcelableExtra("recipient_model_extra")).getRecipientId());

        // Clears the first link's stored data so it cannot affect the second, refused link.
        ExternalIntegrationHelper.clearData();
        IntegrationActivity refused = open(IntegrationActivity.class,
                link("transflomobileplus://photoscan?recipientid=ACME&photoscanid=Nothing&sourceapp=otherapp%3A%2F%2Fdone"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        drainStarted();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // On refusal the caller gets back its plain address, with no result parameters.
        assertEquals(Uri.parse("otherapp://done"), nextStarted().getData());
        assertFalse(ExternalIntegrationHelper.hasData());
        // The refusing entry activity stays open after sending the caller back.
        assertFalse(refused.isFinishing());
    }

    @Test
    public void r9_unknownRecipientIsOfferedForAdding() throws Throwable {
        UserHelper user = AppFixture.registeredUser("ACME");
        open(IntegrationActivity.class, link("transflomobileplus://scan?recipientid=brkr"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The unknown id, sent as "brkr", appears upper-cased in the dialog's message.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("BRKR"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent add = awaitStarted(AddNewRecipientActivity.class);
        assertEquals("BRKR", add.getStringExtra("external_app_new_recipient"));
        // The add-recipient screen receives the registered user so the new recipient can be
        // attached to them.
        assertEquals(user.getEmail(), ((UserHelper) add.getParcelableExtra("user_model_extra")).getEmail());
        AddNewRecipientActivity form = open(AddNewRecipientActivity.class, add);
        // The form comes prefilled with the recipient id taken from the link.
        assertEquals("BRKR", ((TransField) form.findViewById(R.id.et_recipient_id)).getText().toString());
    }

    @Test
    public void r9_linkBeforeRegistrationWaitsBehindRegistration() throws Throwable {
        // No user is registered here, so the link cannot be served yet.
        AppFixture.useStubServer();
        Activity entry = Robolectric.buildActivity(IntegrationActivity.class, link("transflomobileplus://scan?recipientid=acme&loadnumber=40211")).create().get();
        assertEquals("BeginRegistrationActivity", component(nextStarted()));
        // The entry activity finishes right after starting registration, but the link's data stays
        // stored for later.
        assertTrue(entry.isFinishing());
        assertTrue(ExternalIntegrationHelper.hasData());
        assertEquals("ACME", ExternalIntegrationHelper.getRecipientId());
        // The registration form, as the licence's Agree opens it, holds the link's recipient.
        RegistrationActivity form = open(RegistrationActivity.class, new Intent());
        assertEquals("ACME", ((TransField) form.findViewById(R.id.et_recipient_id)).getText().toString());

        // Registers ACME with DriverId 2044 and Terminal Macon. The next link then routes to the
        // pending-activation screen rather than to registration.
        AppFixture.register(AppFixture.newEmail(), "ACME", "DriverId", "2044", "Terminal", "Macon");
        Robolectric.buildActivity(IntegrationActivity.class, link("transflomobileplus://scan?recipientid=ACME")).create();
        assertEquals("PendingActivationActivity", component(nextStarted()));
    }

    // ------------------------------------------------------------------ R15 pages and links

    @Test
    public void r15_webLinkVideoAppLinkAndSubMenu() throws Throwable {
        AppFixture.registeredUser("ACME");
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(android.R.id.list);
        drainStarted();

        shadowOf(list).performItemClick(row(list, "Driver portal"));
        // The intent is parcelled first because WebViewActivity reads its extras as an activity on
        // a device would.
        WebViewActivity portal = open(WebViewActivity.class, delivered(nextStarted()));
        WebView web = (WebView) portal.findViewById(R.id.wv_browser);
        assertEquals(AppFixture.server().baseUrl() + "/stub/help", shadowOf(web).getLastLoadedUrl());
        assertEquals("Driver portal", ((TextView) portal.getWindow().getDecorView().findViewById(R.id.ab_title)).getText().toString());

        // An installed app that handles the link is opened directly.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("stubmaps");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.ComponentName maps = new android.content.ComponentName("com.example.stubmaps", "com.example.stubmaps.Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(maps, filter);
        // A fresh home screen is opened only after the handler is registered, so the click below
        // runs with it installed.
        HomeActivity again = open(HomeActivity.class, new Intent());
        ListView list2 = (ListView) again.findViewById(android.R.id.list);
        drainStarted();
        shadowOf(list2).performItemClick(row(list2, "Open maps app"));
        // With a handler installed, the item opens the app's own route link rather than the store
        // page.
        assertEquals(Uri.parse("stubmaps://route"), nextStarted().getData());

        shadowOf(list2).performItemClick(row(list2, "More"));
        SubMenuActivity more = open(SubMenuActivity.class, delivered(nextStarted()));
        ListView sub = (ListView) more.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Truck stop deals", "Delivered loads", "Profile & settings"), menu(sub));
        assertEquals("More", ((TextView) more.getWindow().getDecorView().findViewById(R.id.ab_title)).getText().toString());
        drainStarted();
        // Position 0 is the "Truck stop deals" row, which opens notifications filtered to that
        // type for the active recipient.
        shadowOf(sub).performItemClick(0);
        Intent deals = nextStarted();
        assertEquals("NotificationsActivity", component(deals));
        assertEquals("TruckStopDeal", deals.getStringExtra("notification_filter_extra"));
        assertEquals("ACME", deals.getStringExtra("notification_recipient_extra"));
    }

    @Test
    public void r15_instructionalPageContinuesOrClosesTheScreenThatOpenedIt() throws Throwable {
        AppFixture.registeredUser("ACME");
        HomeActivity home = open(HomeActivity.class, new Intent());
        ListView list = (ListView) home.findViewById(android.R.id.list);
        drainStarted();
        shadowOf(list).performItemClick(row(list, "Report an accident"));
        Intent accidentIntent = delivered(nextStarted());

        AccidentUploadFieldsActivity accident = open(AccidentUploadFieldsActivity.class, accidentIntent);
        // The accident screen starts the instructional page for a result as soon as it opens.
        org.robolectric.shadows.ShadowActivity.IntentForResult page = shadowOf(accident).getNextStartedActivityForResult();
        assertEquals(InstructionalActivity.class.getName(), page.intent.getComponent().getClassName());
        InstructionalActivity instructions = open(InstructionalActivity.class, page.intent);
        // The page's HTML is loaded through loadDataWithBaseURL rather than from a URL.
        assertEquals("Photograph all vehicles involved.", shadowOf(instructionsView(instructions)).getLastLoadDataWithBaseURL().data);
        clickLabeled(instructions);
        assertTrue(instructions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(instructions).getResultCode());
        // Delivering RESULT_OK by hand stands in for the system returning the page's result, and
        // the accident screen stays open.
        shadowOf(accident).receiveResult(page.intent, Activity.RESULT_OK, null);
        assertFalse(accident.isFinishing());

        // Back on the page cancels, and the accident report that waited for it closes too.
        InstructionalActivity again = open(InstructionalActivity.class, page.intent);
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        shadowOf(accident).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        // Delivering RESULT_CANCELED makes the screen that waited for the page finish too.
        assertTrue(accident.isFinishing());

        // The action bar's instructions button shows the page again.
        AccidentUploadFieldsActivity other = open(AccidentUploadFieldsActivity.class, accidentIntent);
        drainStarted();
        other.getWindow().getDecorView().findViewById(R.id.ib_instructional_page).performClick();
        // The button starts the page again, passing the same HTML as an extra.
        assertEquals("Photograph all vehicles involved.", nextStarted().getStringExtra("extra_instructional_page_html"));
    }

    private static WebView instructionsView(Activity activity) {
        // Takes the first child of the content root as the page's WebView and throws
        // ClassCastException if it is anything else.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    // ------------------------------------------------------------------ R16 settlements

    @Test
    public void r16_settlementsListTheActiveRecipientsSettlementNotifications() throws Throwable {
        UserHelper user = AppFixture.registeredUser("ACME");
        addBroker(user);
        // The BRKR notification must not appear in the list below, because ACME is the active
        // recipient.
        notify(user.getEmail(), "BRKR", "Settlements", "Broker settlement");
        notify(user.getEmail(), "ACME", "Settlements", "Fuel advance settled");

        SettlementsActivity screen = open(SettlementsActivity.class, new Intent());
        // Runs after the screen opens, so it serves the notification request the screen queued.
        runNotificationService();
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        assertTrue(text(list.getAdapter().getView(0, null, list)).contains("Fuel advance settled"));
        // The second row, "Weekly settlement", comes from data the stub server already holds, not
        // from the notifications posted above.
        assertTrue(text(list.getAdapter().getView(1, null, list)).contains("Weekly settlement"));
    }

    static void notify(String email, String recipientId, String type, String title) throws Exception {
        // Email and title are URL-encoded because they can hold characters such as "@" and spaces.
        // The recipient id and type are used as given, which here are plain tokens.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppFixture.server().baseUrl()
                + "/stub/notify?email=" + java.net.URLEncoder.encode(email, "UTF-8") + "&recipientId=" + recipientId
                + "&objectType=" + type + "&title=" + java.net.URLEncoder.encode(title, "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The request body is stored as the notification's HTML content.
        c.getOutputStream().write("<p>See the portal.</p>".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    // ------------------------------------------------------------------ R17 recipient of an upload

    @Test
    public void r17_theChosenRecipientGetsTheUploadAndBackAsksAboutTheBatch() throws Throwable {
        addBroker(AppFixture.registeredUser("ACME"));
        // With two recipients and no recipient passed in, the doc-scan intent leads to the chooser
        // rather than straight to the upload.
        Intent choose = ResolveNextUploadActivity.getDocScanIntent(app(), null, null);
        assertEquals(ChooseRecipientActivity.class.getName(), choose.getComponent().getClassName());
        ChooseRecipientActivity screen = open(ChooseRecipientActivity.class, choose);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // Stays -1 if no BRKR row is found, in which case the click below cannot reach the broker.
        int broker = -1;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecipientDataModel) {
                rows.add(((RecipientDataModel) item).getData().getRecipientId());
                if ("BRKR".equals(((RecipientDataModel) item).getData().getRecipientId())) {
                    broker = i;
                }
            } else {
                // Non-recipient rows are section headers, rendered to text and marked with "--".
                rows.add("--" + text(list.getAdapter().getView(i, null, list)));
            }
        }
        assertEquals(Arrays.asList("--Carrier", "ACME", "--Broker", "BRKR"), rows);
        // Clicking the broker row starts the upload for a result, carrying that recipient.
        shadowOf(list).performItemClick(broker);
        org.robolectric.shadows.ShadowActivity.IntentForResult upload = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DocScanUploadsListActivity.class.getName(), upload.intent.getComponent().getClassName());
        assertEquals("BRKR", ((RecipientHelper) upload.intent.getParcelableExtra("recipient_model_extra")).getRecipientId());

        // Reporting a successful upload changes what Back does: instead of leaving, it asks about
        // the batch.
        shadowOf(screen).receiveResult(upload.intent, Activity.RESULT_OK, null);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> true);
        // Confirming the dialog is what finally finishes the chooser.
        assertTrue(screen.isFinishing());
    }
}
