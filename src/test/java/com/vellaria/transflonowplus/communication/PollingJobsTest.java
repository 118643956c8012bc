/*
 * Robolectric tests for alarm-driven polling: they move the app's activities through their
 * lifecycle and check which polling alarms are scheduled, at what interval, and what firing them
 * brings in. Alarms are looked up by intent action with Comms.alarm and fired with Comms.fire.
 * Each test starts with MessagingBroadcastReceiver's static mInterval set to 0 and a driver set up
 * by Comms.carrierAndBrokerDriver. The shared comms instance is calmed after every test.
 */
package com.vellaria.transflonowplus.communication;

import static com.vellaria.transflonowplus.support.AppFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.ConfigHelper;
import com.vellaria.transflonowplus.receivers.ConfigsBroadcastReceiver;
import com.vellaria.transflonowplus.receivers.MessagingBroadcastReceiver;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.message.RecipientMessagesActivity;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** C9, C10: message and notification polling, the config refresh. */
@RunWith(RobolectricTestRunner.class)
public class PollingJobsTest {

    /**
     * Intent actions used to look up the alarms: the message poll, the faster message poll that
     * only exists while a conversation is open, and the notification poll.
     */
    private static final String MESSAGES = "com.vellaria.transflonowplus.receivers.messaging.action.inner.TIME_HAS_COME_AT_LAST_ACTION";
    private static final String MESSAGES_LIVE = "com.vellaria.transflonowplus.receivers.messaging.action.inner.TIME_HAS_COME_TOO_SOON_ACTION";
    private static final String NOTIFICATIONS = "com.vellaria.transflonowplus.receivers.notifications.action.inner.TIME_HAS_COME_ACTION";

    private final Comms comms = new Comms();

    @Before
    public void setUp() throws Throwable {
        // As in a new process.
        ReflectionHelpers.setStaticField(MessagingBroadcastReceiver.class, "mInterval", 0);
        Comms.carrierAndBrokerDriver();
    }

    @After
    public void tearDown() throws Exception {
        comms.calm();
    }

    /**
     * C9: the first screen starts polling; an open conversation polls messages every minute and
     * its tick brings what dispatch sent; in the background polling stops and it resumes in front.
     */
    @Test
    public void pollingRunsOnAlarmsAndFasterWhileAConversationIsOpen() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Comms.idle();
        // 600000 ms is ten minutes, the interval of both polls while only the home screen is in
        // front.
        assertEquals(600000, Comms.alarm(MESSAGES).interval);
        assertEquals(600000, Comms.alarm(NOTIFICATIONS).interval);
        assertNull(Comms.alarm(MESSAGES_LIVE));

        // Follows Android's own order when switching activities: home pauses, the conversation is
        // created and resumed, and only then does home stop.
        home.pause();
        ActivityController<RecipientMessagesActivity> chat = Robolectric.buildActivity(RecipientMessagesActivity.class,
                new MessageIntentBuilder(app(), "ACME").buildMessageIntent()).setup();
        home.stop();
        Comms.idle();
        // 60000 ms is one minute. The open conversation replaces the ten-minute message alarm with
        // the live one, so MESSAGES is no longer scheduled.
        assertEquals(60000, Comms.alarm(MESSAGES_LIVE).interval);
        assertNull(Comms.alarm(MESSAGES));
        ListView list = (ListView) chat.get().findViewById(android.R.id.list);
        // Waiting for the conversation's four initial rows first means the rise to six below can
        // only come from the fired live alarm.
        comms.settle(() -> list.getCount() == 4);
        Comms.dispatch("dispatch", "Use door 12", "recipientId", "ACME");
        Comms.fire(Comms.alarm(MESSAGES_LIVE));
        comms.settle(() -> list.getCount() == 6);

        chat.pause();
        home.restart().resume();
        chat.stop().destroy();
        Comms.idle();
        assertEquals(600000, Comms.alarm(MESSAGES).interval);
        assertNull(Comms.alarm(MESSAGES_LIVE));

        // Both alarms are already gone right after home stops, which is checked without
        // Comms.idle. They return once home resumes.
        home.pause().stop();
        assertNull(Comms.alarm(MESSAGES));
        assertNull(Comms.alarm(NOTIFICATIONS));
        home.restart().resume();
        Comms.idle();
        assertNotNull(Comms.alarm(MESSAGES));
        assertNotNull(Comms.alarm(NOTIFICATIONS));

        comms.calm();
        Comms.dispatch("notify", "Yard closes at 6", "recipientId", "ACME", "title", "Yard hours");
        Comms.fire(Comms.alarm(NOTIFICATIONS));
        // Counter view inside the action bar's custom view. The test waits until it reads 9 after
        // the notification alarm fires.
        TextView alerts = (TextView) home.get().getSupportActionBar().getCustomView()
                .findViewById(R.id.ab_action_buttons_container).findViewById(R.id.ab_btn_counter);
        comms.settle(() -> "9".equals(alerts.getText().toString()));
    }

    /** C10: the refresh the app schedules at start fetches the config again on its alarm. */
    @Test
    public void configIsRefreshedOnItsAlarm() throws Exception {
        // No activity is started in this test, so this refresh alarm was scheduled when the
        // application started.
        ShadowAlarmManager.ScheduledAlarm refresh = Comms.alarm(ConfigsBroadcastReceiver.ACTION_FETCH_CONFIG);
        assertTrue(refresh.interval > 0);
        // Deleting the stored config first means its reappearance proves the alarm's fetch wrote
        // it. The assert also requires that a config file existed beforehand.
        assertTrue(app().deleteFile(ConfigHelper.CONFIG_PATH));

        Comms.fire(refresh);
        comms.runServices();
        assertTrue(app().getFileStreamPath(ConfigHelper.CONFIG_PATH).exists());
        assertEquals("Acme Freight", ConfigHelper.readConfig(app()).getRecipients().get(0).getMenuConfiguration().getMenuTitle());
    }
}
