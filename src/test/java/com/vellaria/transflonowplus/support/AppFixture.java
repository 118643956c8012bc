package com.vellaria.transflonowplus.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.data.provider.db.Database;
import com.vellaria.transflonowplus.eld.geotab.GeotabManager;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.registration.GetConfigOperation;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.IconAndTextDelegate;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.BehaviorHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

import stubserver.StubServer;

/**
 * Shared test fixture: one server stand-in per JVM, the app pointed at it through its manual
 * server entry, and a driver registered and confirmed through the app's own operations.
 */
public final class AppFixture {

    private static final AtomicInteger USERS = new AtomicInteger();
    private static StubServer sServer;

    private AppFixture() {
    }

    /**
     * The stand-in, started on free ports on first use and stopped when the JVM exits. Its host is
     * 127.0.0.1: the server screen accepts only URLs that android.util.Patterns.WEB_URL matches.
     */
    public static synchronized StubServer server() throws Exception {
        if (sServer == null) {
            sServer = StubServer.start(0, "127.0.0.1");
            Runtime.getRuntime().addShutdownHook(new Thread(sServer::stop));
        }
        return sServer;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric builds a new application for each test but keeps the app's static singletons:
     * drops those that hold the previous test's context or data. useStubServer calls it.
     */
    public static void reset() {
        SQLiteOpenHelper db = ReflectionHelpers.getStaticField(Database.class, "sDatabase");
        if (db != null) {
            db.close();
        }
        ReflectionHelpers.setStaticField(Database.class, "sDatabase", null);
        ReflectionHelpers.setStaticField(ProviderHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GeotabManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(BehaviorHelper.class, "sInstance", null);
        BehaviorHelper.init(app());
        ExternalIntegrationHelper.clearData();
    }

    /**
     * Resets the singletons, then selects the manual server entry (index 1) with the stand-in's
     * URI, as the server screen's Done does.
     */
    public static void useStubServer() throws Exception {
        reset();
        Chest.putString(Chest.ServerUris.SELECTED_SERVER_URI, server().apiUrl());
        Chest.ServerUris.setSelectedServerUri(1);
    }

    /** A fresh address for each registration in this JVM. */
    public static String newEmail() {
        return "driver" + USERS.incrementAndGet() + "." + System.nanoTime() % 100000 + "@example.com";
    }

    /** Runs the main looper until the condition holds; fails after 30 s (a loaded 2-core machine is slow). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for an activity start of the given class (skipping other starts) and returns its intent. */
    public static Intent awaitStarted(Class<?> activity) throws Exception {
        AtomicReference<Intent> found = new AtomicReference<>();
        await(() -> {
            Intent i;
            while (found.get() == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Runs an operation on a Processor as the screens do; returns its last result or throws its error. */
    public static <T> T run(Observable.OnSubscribe<T> operation) throws Throwable {
        Result<T> r = new Result<>();
        new Processor<T>().performOperation(Processor.getId(), operation, r);
        return r.get();
    }

    /** Looks a recipient up as the registration screen does (GET recipients/{id}). */
    public static RecipientHelper recipient(String recipientId) throws Throwable {
        Result<RecipientHelper> r = new Result<>();
        ProcessorHelper.getInstance().getRecipientInfo(recipientId, r);
        return r.get();
    }

    /**
     * Registers a driver with one recipient (fields given as id, value pairs) through the app's
     * operations: recipient lookup, then UpdateRegistrationOperation (PUT registration). The
     * email stays unconfirmed.
     */
    public static UserHelper register(String email, String recipientId, String... fieldValues) throws Throwable {
        useStubServer();
        Chest.putString(Chest.RegistrationInfo.EMAIL, email);
        RecipientHelper recipient = recipient(recipientId);
        for (int i = 0; i < fieldValues.length; i += 2) {
            recipient.setRegistrationFieldValue(fieldValues[i], fieldValues[i + 1]);
        }
        recipient.setDefault(true);
        UserHelper user = new UserHelper().setFirstName("Dale").setLastName("Ruiz").setEmail(email).setPhone("9125550100");
        user.addRecipient(recipient);
        RegistrationModel model = run(new UpdateRegistrationOperation(app(), user));
        if (!model.isEmailConfirmationRequired()) {
            throw new AssertionError("a new driver must confirm the email");
        }
        return user;
    }

    /** Opens the link of the confirmation email (the stand-in's confirm URL). */
    public static void confirm(String email) throws Exception {
        URL url = new URL(server().baseUrl() + "/stub/confirm?email=" + URLEncoder.encode(email, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            in.readAllBytes();
        }
    }

    /**
     * A driver registered with ACME, confirmed, and with the config fetched and stored as Proceed
     * on the pending screen does; activeRecipientId (or null) is made active as the division
     * chooser does.
     */
    public static UserHelper registeredUser(String activeRecipientId) throws Throwable {
        String email = newEmail();
        register(email, "ACME", "DriverId", "2044", "Terminal", "Macon");
        confirm(email);
        run(new GetConfigOperation(app(), ProviderHelper.getInstance(app()).restoreUser()));
        Chest.RegistrationInfo.setEmailConfirmed(true);
        if (activeRecipientId != null) {
            Chest.putString(Chest.RegistrationInfo.DIVISION_ID_ACTIVED, activeRecipientId);
            Chest.setRecipientActived(Chest.getUserHelper(app()).getRecipient(activeRecipientId));
        }
        return Chest.getUserHelper(app());
    }

    /** Collects an operation's last value or error. */
    /** Opens home and clicks the menu item with the given label; returns the intent it starts. */
    public static Intent openFromHome(String label, Class<?> expected) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> true);
        ListView list = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof IconAndTextDelegate.IconAndTextDataModel
                    && label.equals(((IconAndTextDelegate.IconAndTextDataModel) item).getText())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return awaitStarted(expected);
            }
        }
        throw new AssertionError("no home item " + label);
    }

    /** The field inputs of a recipient-fields screen, in their order. */
    public static List<TransField> fields(Activity screen) {
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.ll_recipient_fields_container);
        List<TransField> fields = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TransField) {
                fields.add((TransField) container.getChildAt(i));
            }
        }
        return fields;
    }

    private static final class Result<T> extends SimpleObserver<T> {
        private final AtomicReference<T> value = new AtomicReference<>();
        private final AtomicReference<Throwable> error = new AtomicReference<>();
        private volatile boolean done;

        @Override
        public void onNext(T t) {
            value.set(t);
        }

        @Override
        public void onCompleted() {
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error.set(e);
            done = true;
        }

        T get() throws Throwable {
            await(() -> done);
            if (error.get() != null) {
                throw error.get();
            }
            return value.get();
        }
    }

    /** Plays the maps renderer's part: each call answers a like stand-in for an interface, else a default. */
    @SuppressWarnings("unchecked")
    public static <T> T renderer(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            return r.isInterface() ? renderer(r) : r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }
}
