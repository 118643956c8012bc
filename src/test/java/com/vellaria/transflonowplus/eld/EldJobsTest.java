/*
 * Robolectric tests for the ELD screens. They cover signing in through the login dialog of
 * GTWebActivity, keeping the session, the saved server path, and duty-status changes fed by
 * location fixes. Before each test, a registered user is set up, the GeotabManager singleton is
 * cleared by reflection and signed out, and the server path and database "stubfleet" are typed
 * into the hidden Settings fields. The tests then rely on await to wait for dialogs, fragments,
 * loaded URLs, notifications and observer answers. The session created by signIn lives in
 * GeotabManager, so later calls in a test reuse it.
 */
package com.vellaria.transflonowplus.eld;

import static com.vellaria.transflonowplus.support.AppFixture.openFromHome;
import static com.vellaria.transflonowplus.support.AppFixture.app;
import static com.vellaria.transflonowplus.support.AppFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.eld.geotab.GeotabManager;
import com.vellaria.transflonowplus.eld.geotab.ui.GTWebActivity;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.services.location.LegacyTrackingService;
import com.vellaria.transflonowplus.support.AppFixture;
import com.vellaria.transflonowplus.ui.activities.profile.SettingsActivity;
import com.vellaria.transflonowplus.util.FileBasedCacheHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** ELD jobs E1-E2 against the stand-in's Geotab API (HTTPS, self-signed certificate). */
@RunWith(RobolectricTestRunner.class)
public class EldJobsTest {

    @Before
    public void setUp() throws Throwable {
        // Uses the ACME recipient. Every test here starts as a registered user.
        AppFixture.registeredUser("ACME");
        // One manager per process: a new one for this test's application, as a fresh start gives.
        Field manager = GeotabManager.class.getDeclaredField("sInstance");
        // The field is private and static, so it must be made accessible and set on a null target.
        manager.setAccessible(true);
        manager.set(null, null);
        // Signs out with a null callback so that no session left by an earlier test is active when
        // the ELD screen opens.
        GeotabManager.getInstance(app()).logoutUser(null);
        // Points the ELD client at the test server's path and the "stubfleet" database, both of
        // which the login URL below must contain.
        typeGeotabSettings(AppFixture.server().geotabPath(), "stubfleet");
    }

    /** The hidden ELD fields of Settings, revealed by tapping the version label, saved when the screen stops. */
    private static void typeGeotabSettings(String server, String database) {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Sixteen clicks on the version label come before the fields are filled in. The fields are
        // written only after the loop.
        for (int i = 0; i < 16; i++) {
            settings.get().findViewById(R.id.tv_transflo_version).performClick();
        }
        ((EditText) settings.get().findViewById(R.id.et_eld_server_path)).setText(server);
        ((EditText) settings.get().findViewById(R.id.et_eld_database)).setText(database);
        // Saving happens when the screen stops, so pause and stop are needed for the values to be
        // kept.
        settings.pause().stop();
    }

    /** Signs in through the login dialog that the ELD screen shows without a session. */
    private static void signIn(String user, String password) throws Exception {
        // Waits for the dialog that has a password field, so an unrelated dialog shown first is
        // not mistaken for the login dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.password) != null);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String errorShown(FragmentActivity activity) throws Exception {
        // The error dialog is found by its fragment tag. Its message is read from the platform's
        // android.R.id.message view.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("error_dialog") != null);
        DialogFragment error = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error_dialog");
        return ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String loadedUrl(GTWebActivity activity) throws Exception {
        WebView web = (WebView) activity.findViewById(R.id.wv_browser);
        // Robolectric's WebView loads nothing. Only the last URL passed to it is recorded, and the
        // test waits for that.
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static Notification notification(int id) {
        // Returns null while no notification has that id, which the await conditions below depend
        // on.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static Location fixAt(double lat, double lng, float metersPerSecond) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Speed is in meters per second. The time is set to now so each fix counts as current.
        l.setSpeed(metersPerSecond);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    // ------------------------------------------------------------------ E1 Geotab login

    @Test
    public void e1_homeItemSignsInAndOpensTheEldPageWithTheKeptSession() throws Throwable {
        Intent open = openFromHome("Hours of service (ELD)", GTWebActivity.class);
        GTWebActivity eld = Robolectric.buildActivity(GTWebActivity.class, open).setup().get();
        signIn("driver1", "hos-pass");

        String url = loadedUrl(eld);
        // The session id between the quotes is not checked. Only the fixed start with server path
        // and database, and the fixed end with the user name, are checked.
        String prefix = "https://" + AppFixture.server().geotabPath() + "/drive/default.html#ui/login,(credentials:(database:stubfleet,sessionId:'";
        assertTrue(url, url.startsWith(prefix) && url.endsWith("',userName:'driver1'))"));

        // The first dashboard page after a fresh login warns about the battery.
        WebView web = (WebView) eld.findViewById(R.id.wv_browser);
        // Calling the client's onPageFinished directly stands in for the WebView finishing the
        // dashboard page.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://" + AppFixture.server().geotabPath() + "/drive/default.html#dashboard");
        assertEquals(eld.getString(R.string.eld_battery_warning), errorShown(eld));

        // The session is kept: the screen opens the page again without asking.
        assertNotNull(GeotabManager.getInstance(app()).getUserActiveSession());
        // Same intent, with no signIn this time. The loaded URL can only come from the session
        // GeotabManager kept.
        GTWebActivity again = Robolectric.buildActivity(GTWebActivity.class, open).setup().get();
        assertTrue(loadedUrl(again).contains("userName:'driver1'"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheBadCredentialsMessage() throws Throwable {
        // Opens the ELD screen from its own intent rather than from the home item.
        GTWebActivity eld = Robolectric.buildActivity(GTWebActivity.class, GTWebActivity.getComponentIntent(app())).setup().get();
        signIn("driver1", "not-the-password");
        assertEquals(eld.getString(R.string.geotab_webview_bad_credentials_dialog), errorShown(eld));
        // After the refusal, no page was ever handed to the WebView.
        assertNull(shadowOf((WebView) eld.findViewById(R.id.wv_browser)).getLastLoadedUrl());
    }

    /** E1: leaving the ELD screen while the login runs and coming back still loads the signed-in page. */
    @Test
    public void loginAnsweredWhileTheScreenIsStoppedLoadsThePageOnReturn() throws Throwable {
        ActivityController<GTWebActivity> eld = Robolectric.buildActivity(GTWebActivity.class, GTWebActivity.getComponentIntent(app())).setup();
        signIn("driver1", "hos-pass");
        // The screen stops before the login answer has been handled, and the URL is checked only
        // after it comes back.
        eld.pause().stop();
        eld.restart().start().resume();
        assertTrue(loadedUrl(eld.get()).contains("userName:'driver1'"));
    }

    /** E1: opening and leaving Settings keeps the saved Geotab server path. */
    @Test
    public void settingsKeepTheSavedGeotabServerPath() throws Throwable {
        // Settings is opened and stopped without touching its fields. The path typed in setUp must
        // survive that save.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop();
        assertEquals(AppFixture.server().geotabPath(), Chest.getString(GeotabManager.GEOTAB_PREVIOUS_SERVER_PATH_KEY));
    }

    // ------------------------------------------------------------------ E2 duty status

    @Test
    public void e2_drivingFixesPostDrivingStatusShowAvailabilityAndResetLogsOut() throws Throwable {
        GTWebActivity eld = Robolectric.buildActivity(GTWebActivity.class, GTWebActivity.getComponentIntent(app())).setup().get();
        signIn("driver2", "hos-pass2");
        // The loaded URL is read only to wait until the login has finished.
        loadedUrl(eld);

        // The tracking service hands its fixes to the ELD helper while the session is active.
        ServiceController<LegacyTrackingService> service = Robolectric.buildService(LegacyTrackingService.class).create();
        service.get().onLocationResult(fixAt(30.45, -81.7, 0));
        // Availability: the shift is near its 14-hour limit, which shows as an HOS alert.
        await(() -> notification(3458) != null);
        assertTrue(notification(3458).extras.getString(Notification.EXTRA_TEXT).startsWith("Duty: "));

        // Two fixes at driving speed in a row switch the driver to D, which the server keeps.
        service.get().onLocationResult(fixAt(30.45, -81.7, 25));
        service.get().onLocationResult(fixAt(30.45, -81.7, 25));
        await(() -> notification(3456) != null);
        assertEquals("Your duty status is now DRIVING", notification(3456).extras.getString(Notification.EXTRA_TEXT));
        // Reads the status back from the server through GeotabManager, after the change has been
        // posted.
        assertEquals("D", previousLog());
        // The service is destroyed before Settings is opened, so no more fixes reach the ELD
        // helper.
        service.destroy();

        // Reset ELD in Settings signs the driver out.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings.get().findViewById(R.id.btn_reset_eld).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> FileBasedCacheHelper.getCache(app(), "geotab", "auth").isEmpty());
        assertNull(GeotabManager.getInstance(app()).getUserActiveSession());
    }

    private static String previousLog() throws Exception {
        List<String> got = new ArrayList<>();
        GeotabManager.getInstance(app()).getUserPreviousLog(collect(got));
        await(() -> !got.isEmpty());
        // Only the first answer is returned. More than one onNext would go unchecked here.
        return got.get(0);
    }

    private static SimpleObserver<String> collect(List<String> into) {
        // Overrides only onNext, so the other observer callbacks keep SimpleObserver's behaviour.
        return new SimpleObserver<String>() {
            @Override
            public void onNext(String s) {
                into.add(s);
            }
        };
    }

    /** The tracking helper asks for the previous log and posts a status at once: each answer must reach its own caller. */
    @Test
    public void concurrentGeotabCallsAnswerTheirOwnObservers() throws Throwable {
        GTWebActivity eld = Robolectric.buildActivity(GTWebActivity.class, GTWebActivity.getComponentIntent(app())).setup().get();
        signIn("driver2", "hos-pass2");
        loadedUrl(eld);

        List<String> previous = new ArrayList<>();
        List<String> posted = new ArrayList<>();
        GeotabManager manager = GeotabManager.getInstance(app());
        // Both requests are issued before waiting, so their answers can arrive in either order.
        manager.getUserPreviousLog(collect(previous));
        manager.sendUserLog(ELDContract.HOSManager.SB, new java.util.Date(), collect(posted));
        // Waiting for a total of two answers, then requiring one in each list, catches an answer
        // delivered to the wrong observer.
        await(() -> previous.size() + posted.size() >= 2);
        assertEquals(1, previous.size());
        // The post's observer receives the status that was sent, SB, as its only value.
        assertEquals("[SB]", posted.toString());
    }
}
