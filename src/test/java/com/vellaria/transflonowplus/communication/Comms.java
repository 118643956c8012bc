package com.vellaria.transflonowplus.communication;

import static com.vellaria.transflonowplus.support.AppFixture.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.TransFloProvider;
import com.vellaria.transflonowplus.data.provider.db.Database;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.support.AppFixture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * What the communication tests share: the services the app starts, run as Android runs them, the
 * stand-in's dispatch pages, and pushes delivered as GCM delivers them.
 */
final class Comms {

    private final Map<Class<?>, ServiceController<?>> running = new HashMap<>();
    private int startId;

    /** A confirmed driver registered with the carrier ACME alone, the active recipient. */
    static UserHelper carrierDriver() throws Throwable {
        // Like the app's other singletons, the local broadcaster outlives a test with the last
        // test's receivers; a new process has a new one.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        AppFixture.reset();
        oneDatabase();
        AppFixture.registeredUser("ACME");
        oneDatabase();
        dropServices();
        return Chest.getUserHelper(app());
    }

    /**
     * A confirmed driver registered with the carrier ACME (default, active) and the broker BRKR,
     * as the add-recipient screens register a second recipient.
     */
    static UserHelper carrierAndBrokerDriver() throws Throwable {
        UserHelper user = carrierDriver();
        RecipientHelper broker = AppFixture.recipient("BRKR");
        broker.setRegistrationFieldValue("CarrierCode", "ACM");
        broker.setRegistrationFieldValue("DriverNo", "5001");
        user.addRecipient(broker);
        AppFixture.run(new UpdateRegistrationOperation(app(), user));
        dropServices();
        return Chest.getUserHelper(app());
    }

    /**
     * The app's provider and its direct reads share one database helper. The provider took the
     * static helper when this test's application started, before AppFixture.reset dropped it:
     * hands it the one the rest of the app now uses.
     */
    private static void oneDatabase() {
        ContentProviderClient client = app().getContentResolver().acquireContentProviderClient(TransFloProvider.AUTHORITY);
        ReflectionHelpers.setField(client.getLocalContentProvider(), "mDatabaseHelper", Database.getDatabase(app()));
        client.release();
    }

    /** Runs the start requests made so far, one instance per service; an IntentService's work runs here. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf((Application) app()).getNextStartedService()) != null) {
            Class cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
            } else {
                if (!running.containsKey(cls)) {
                    running.put(cls, Robolectric.buildService(cls, intent).create());
                }
                running.get(cls).withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** Runs started services and the main looper until the condition holds. */
    void settle(Callable<Boolean> done) throws Exception {
        AppFixture.await(() -> {
            runServices();
            return done.call();
        });
    }

    /**
     * Runs started services until none is pending and no background operation is left, so that
     * none reaches into what follows (or into the next test).
     */
    void calm() throws Exception {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(Processor.class, "THREAD_POOL_EXECUTOR");
        AppFixture.await(() -> {
            runServices();
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        });
        idle();
    }

    static void dropServices() {
        while (shadowOf((Application) app()).getNextStartedService() != null) {
            // forget it
        }
    }

    /** The alarm set for an intent with that action, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** The alarm goes off: its intent is sent and delivered. */
    static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms().fireAlarm(alarm);
        idle();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Posts to a stand-in page that plays dispatch (dispatch: a chat message; notify: a
     * notification) for the current driver; returns the item it made. Query: name, value pairs.
     */
    static JsonObject dispatch(String page, String body, String... query) throws Exception {
        StringBuilder url = new StringBuilder(AppFixture.server().baseUrl()).append("/stub/").append(page)
                .append("?email=").append(URLEncoder.encode(Chest.getUserHelper(app()).getEmail(), "UTF-8"));
        for (int i = 0; i < query.length; i += 2) {
            url.append('&').append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Delivers a push as GCM does: an ordered broadcast to the app, which its manifest receiver takes. */
    static void push(String from, JsonObject notification) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("from", from)
                .putExtra("notification", notification.toString());
        app().sendOrderedBroadcast(intent, null);
        idle();
    }

    /** Points the app at a port where nothing listens, so every call fails. */
    static void serverDown() {
        Chest.putString(Chest.ServerUris.SELECTED_SERVER_URI, "http://127.0.0.1:9/api");
    }

    static void serverUp() throws Exception {
        Chest.putString(Chest.ServerUris.SELECTED_SERVER_URI, AppFixture.server().apiUrl());
    }
}
