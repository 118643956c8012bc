/*
 * Robolectric tests for push: GCM token registration and topic subscription, pushes turning into
 * status-bar alerts, lock and unlock commands, and marking a notification read by tapping its
 * alert. Pushes are delivered with Comms.push, either from the configured sender id or from a
 * topic path, and the work they start is finished with comms.runServices or comms.settle. Results
 * are read back from the shadow NotificationManager, the "gcm_topics" preferences keyed by token,
 * the notifications content provider, and the server's notifications report. Each test sets up its
 * own driver, since the lock test needs a single recipient.
 */
package com.vellaria.transflonowplus.communication;

import static com.vellaria.transflonowplus.support.AppFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.impl.registration.GetConfigOperation;
import com.vellaria.transflonowplus.support.AppFixture;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.notifications.NotificationDetailsActivity;
import com.vellaria.transflonowplus.ui.widgets.loads.mrl.IntegrationAppLockedLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** C11-C13 and C8's lock: push registration, receiving pushes, marking read from the status bar. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Ids under which the app posts the notification alert and the messages alert. The alert
     * helper fails when nothing is posted under an id.
     */
    private static final int NOTIFICATION_ALERT = 944108;
    private static final int MESSAGES_ALERT = 944109;

    private final Comms comms = new Comms();
    private String sender;

    @Before
    public void setUp() {
        // Pushes sent from this sender id are app pushes. The topic push below is sent from
        // "/topics/global" instead.
        sender = app().getString(R.string.config_gcm_sender_id);
    }

    @After
    public void tearDown() throws Exception {
        comms.calm();
    }

    /**
     * C11: the device's token is on the server and subscribed to the global topic and one per
     * recipient. A token GCM renews while the server is down is retried by an alarm, or sent by
     * the next config refresh.
     */
    @Test
    public void registrationSendsTheTokenAndSubscribesTopics() throws Throwable {
        Comms.carrierAndBrokerDriver();
        assertTrue(Chest.RegistrationInfo.isGcmRegisteredToken());
        // Three subscriptions for this token: the global topic plus one per recipient of this
        // driver.
        assertEquals(new HashSet<>(Arrays.asList("/topics/global", "/topics/ACME", "/topics/BRKR")),
                topics(Chest.RegistrationInfo.getGcmToken()));

        // With the server down, the renewed token is still stored, but it is flagged as not
        // registered.
        Comms.serverDown();
        renew("renewed-1");
        assertEquals("renewed-1", Chest.RegistrationInfo.getGcmToken());
        assertFalse(Chest.RegistrationInfo.isGcmRegisteredToken());
        Comms.serverUp();
        // Firing the retry alarm after the server is back sends the stored token and subscribes
        // all three topics again under it.
        Comms.fire(Comms.alarm("com.vellaria.transflonowplus.receivers.action.inner.TIME_HAS_COME"));
        comms.runServices();
        assertTrue(Chest.RegistrationInfo.isGcmRegisteredToken());
        assertEquals(3, topics("renewed-1").size());

        Comms.serverDown();
        renew("renewed-2");
        assertFalse(Chest.RegistrationInfo.isGcmRegisteredToken());
        Comms.serverUp();
        // The second renewal is not retried by the alarm. Running the config operation directly
        // registers it instead.
        AppFixture.run(new GetConfigOperation(app(), Chest.getUserHelper(app())));
        assertTrue(Chest.RegistrationInfo.isGcmRegisteredToken());
        assertEquals(3, topics("renewed-2").size());
    }

    /**
     * C12: a notification push shows its alert, markup as plain text (two unseen ones one alert
     * listing both), a topic message is kept here and shown, a chat push shows the messages
     * alert; opening the app clears them.
     */
    @Test
    public void eachPushEndsInItsAlert() throws Throwable {
        Comms.carrierAndBrokerDriver();
        // The message contains markup. The alert must show its plain text, as asserted on the next
        // lines.
        Comms.push(sender, Comms.dispatch("notify", "<b>Yard</b> closes at 6", "recipientId", "ACME", "title", "Yard hours"));
        comms.runServices();
        assertEquals("Yard hours", title(alert(NOTIFICATION_ALERT)));
        assertEquals("Yard closes at 6", alert(NOTIFICATION_ALERT).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Comms.push("/topics/global", topic("Storm warning", "I-75 closed north of Macon"));
        comms.runServices();
        // A second push arriving before the first was seen replaces the single alert's title with
        // a count of both.
        assertEquals("2 new notifications", title(alert(NOTIFICATION_ALERT)));
        assertEquals(1, count("objectType='Topic'"));

        // The message is put on the server before the chat push, which carries only the recipient
        // id and an empty text.
        Comms.dispatch("dispatch", "Gate code 4471", "recipientId", "BRKR");
        Comms.push(sender, chat("BRKR"));
        comms.runServices();
        Notification messages = alert(MESSAGES_ALERT);
        assertEquals("1 new message", title(messages));
        // The alert's text repeats the recipient id and the count, in the app's own wording.
        assertEquals("BRKR: 1 new messages", messages.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opening the home screen removes every alert the earlier pushes posted.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    /**
     * C8: lock and unlock commands, pushed and then carried by the notifications report, lock and
     * free the screen of a driver with one recipient that allows it.
     */
    @Test
    public void commandsLockAndUnlockTheApp() throws Throwable {
        Comms.carrierDriver();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Command type 1 locks the app and type 2 unlocks it, as the asserts after each call show.
        command(1, "Stay parked: inspection");
        comms.settle(() -> top(home) instanceof IntegrationAppLockedLayout);
        assertTrue(Chest.isAppLocked());
        assertEquals("Stay parked: inspection", ((TextView) top(home).findViewById(R.id.app_locked_message)).getText().toString());

        command(2, "Inspection done");
        comms.settle(() -> !(top(home) instanceof IntegrationAppLockedLayout));
        assertFalse(Chest.isAppLocked());

        // Locking again after an unlock checks that the lock is not a one-time effect.
        command(1, "Stay parked again");
        comms.settle(() -> top(home) instanceof IntegrationAppLockedLayout);
    }

    /** C13: tapping the alert opens the notification and marks it read on the server. */
    @Test
    public void tappingTheAlertOpensTheNotificationAndMarksItRead() throws Throwable {
        Comms.carrierDriver();
        // The returned JSON carries the notificationId the server assigned, which is used below to
        // check the read state.
        JsonObject notice = Comms.dispatch("notify", "Scale at exit 12 is open", "recipientId", "ACME", "title", "Scale open");
        Comms.push(sender, notice);
        comms.runServices();

        String id = notice.get("notificationId").getAsString();
        assertFalse(readOnServer(id));

        // Sending the alert's content intent is what a tap on it does. The read flag reaches the
        // server later, so it is polled with settle.
        alert(NOTIFICATION_ALERT).contentIntent.send();
        Comms.idle();
        assertEquals(id, AppFixture.awaitStarted(NotificationDetailsActivity.class).getStringExtra(NotificationDetailsActivity.EXTRA_ID));
        comms.settle(() -> readOnServer(id));
    }

    /** GCM hands the app a renewed token. */
    private void renew(String token) throws Exception {
        // Legacy GCM registration broadcast carrying the new token. Setting the package restricts
        // delivery to this app's receivers, and idle plus runServices let the resulting work
        // finish.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setPackage(app().getPackageName()).putExtra("registration_id", token));
        Comms.idle();
        comms.runServices();
    }

    private void command(int type, String message) throws Exception {
        // A command is a notification with objectType Command and the command type as a string.
        Comms.push(sender, Comms.dispatch("notify", message, "recipientId", "ACME", "objectType", "Command",
                "commandType", String.valueOf(type)));
        comms.runServices();
    }

    private static Set<String> topics(String token) {
        // An unknown token yields an empty set, so its size is 0 rather than a null pointer.
        return app().getSharedPreferences("gcm_topics", Context.MODE_PRIVATE).getStringSet(token, new HashSet<String>());
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification alert(int id) {
        Notification n = shadowOf(notificationManager()).getNotification(id);
        assertTrue("no alert " + id, n != null);
        return n;
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static JsonObject topic(String title, String text) {
        JsonObject n = new JsonObject();
        // The nanoTime suffix keeps the ids of several topic pushes in one test apart.
        n.addProperty("notificationId", "T-" + System.nanoTime());
        n.addProperty("title", title);
        n.addProperty("messageHtml", text);
        // Same timestamp pattern as the notification fixtures. Locale.US keeps the formatted
        // digits and layout independent of the default locale.
        n.addProperty("timeStamp", new SimpleDateFormat("MM-dd-yyyy HH:mm:ss Z", Locale.US).format(new Date()));
        return n;
    }

    private static JsonObject chat(String recipientId) {
        // A chat push reuses the topic fields with an empty text and adds the Chat type and
        // recipient.
        JsonObject n = topic("New message", "");
        n.addProperty("objectType", "Chat");
        n.addProperty("recipientId", recipientId);
        return n;
    }

    /** Notifications stored on the device that match the selection. */
    private static int count(String selection) {
        // Try-with-resources closes the cursor once the count has been read.
        try (android.database.Cursor c = app().getContentResolver().query(
                com.vellaria.transflonowplus.data.provider.TransFloContract.Notifications.CONTENT_URI,
                null, selection, null, null)) {
            return c.getCount();
        }
    }

    private static boolean readOnServer(String notificationId) throws Exception {
        try {
            // Reads the server's notifications report and checks whether its readNotificationIds
            // array lists this id.
            return JsonParser.parseString(TransFloApi.getNewNotifications(app(), "-1", "-1")).getAsJsonObject()
                    .getAsJsonArray("readNotificationIds").contains(new JsonPrimitive(notificationId));
        } catch (JustThrowable e) {
            // Rewraps the API's JustThrowable in an Exception, the only checked type this method
            // declares.
            throw new Exception(e);
        }
    }

    private static View top(HomeActivity home) {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        // The last child of the decor view is the view added on top. The lock test expects
        // IntegrationAppLockedLayout there while the app is locked.
        return decor.getChildAt(decor.getChildCount() - 1);
    }
}
