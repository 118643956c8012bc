/*
 * Robolectric tests of the messaging screens: the chat rooms list, one recipient's conversation,
 * sending text and sending form messages. Each test starts from the driver set up by
 * Comms.carrierAndBrokerDriver, and each ends with comms.calm. A test builds a real activity from
 * an intent, usually made with MessageIntentBuilder for recipient ACME, and then waits with
 * comms.settle until the list or the server reaches the expected state. It then checks three
 * things: the adapter's cursor or items, the intents and services the app started, and the JSON
 * that TransFloApi reads back from the fixture server.
 */
package com.vellaria.transflonowplus.communication;

import static com.vellaria.transflonowplus.support.AppFixture.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.impl.load.GetDeliveryByIdOperation;
import com.vellaria.transflonowplus.services.messaging.MessagingServiceContract;
import com.vellaria.transflonowplus.support.AppFixture;
import com.vellaria.transflonowplus.ui.activities.barcode.BarCodeScannerActivity;
import com.vellaria.transflonowplus.ui.activities.message.MessagesRoomsActivity;
import com.vellaria.transflonowplus.ui.activities.message.RecipientMessagesActivity;
import com.vellaria.transflonowplus.ui.activities.message.form.CreateFormMessageActivity;
import com.vellaria.transflonowplus.ui.adapters.base.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.chat.all.ChatItemDelegateAdapter;
import com.vellaria.transflonowplus.ui.fragments.messages.MessagesRoomsFragment;
import com.vellaria.transflonowplus.ui.fragments.messages.form.WebFormInterface;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.messages.CreateMessageExtras;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** C1-C4: chat rooms, a conversation, sending a message, form messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    /**
     * One Comms per test instance; settle and calm are called on it, while the fixture setup calls
     * such as dispatch and serverDown are static.
     */
    private final Comms comms = new Comms();

    @Before
    public void setUp() throws Throwable {
        // The rooms test expects both a Carrier and a Broker group, so the driver set up here must
        // have recipients of both types.
        Comms.carrierAndBrokerDriver();
    }

    @After
    public void tearDown() throws Exception {
        comms.calm();
    }

    /** C1: rooms grouped by recipient type, default group first, with unread counts; the pull refreshes them. */
    @Test
    public void roomsAreGroupedByRecipientTypeWithUnreadCounts() throws Exception {
        MessagesRoomsActivity activity = Robolectric.buildActivity(MessagesRoomsActivity.class).setup().get();
        MessagesRoomsFragment fragment = (MessagesRoomsFragment) fragment(activity);
        ListView list = fragment.getListView();
        // Four adapter positions are 0 the Carrier header, 1 the ACME room, 2 the Broker header
        // and 3 the BRKR room; BRKR must show 1 new message before the next one is added.
        comms.settle(() -> list.getAdapter().getCount() == 4 && room(list, 3).getNumberOfNewMessages() == 1);

        // The unread count can only go from 1 to 2 if onRefresh, the pull-to-refresh path, fetches
        // the rooms again after this server-side message.
        Comms.dispatch("dispatch", "Call me about B-7781", "recipientId", "BRKR");
        fragment.onRefresh();
        comms.settle(() -> room(list, 3).getNumberOfNewMessages() == 2);
        assertEquals("Carrier", ((HeaderDelegateAdapter.HeaderDataModel) list.getAdapter().getItem(0)).getData());
        assertEquals("ACME", room(list, 1).getRecipientId());
        assertEquals(1, room(list, 1).getNumberOfNewMessages());
        assertEquals("Broker", ((HeaderDelegateAdapter.HeaderDataModel) list.getAdapter().getItem(2)).getData());
        assertEquals("BRKR", room(list, 3).getRecipientId());
        // Passing a null convertView builds a fresh row view, so the unread bullet reflects the
        // current data.
        ImageView bullet = (ImageView) list.getAdapter().getView(3, null, list).findViewById(R.id.iv_chats_has_unread);
        assertEquals(R.drawable.bullit_unread, shadowOf(bullet.getDrawable()).getCreatedFromResId());

        // Tapping the BRKR room must open its conversation with the recipient id passed as an
        // extra.
        shadowOf(list).performItemClick(3);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipientMessagesActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("BRKR", chat.getStringExtra(CreateMessageExtras.RECIPIENT_ID_EXTRA));
    }

    /** C2: stored with a date row before each message 10+ minutes apart, marked read, then only newer ids fetched. */
    @Test
    public void conversationIsFetchedByIdRangeStoredWithDateRowsAndMarkedRead() throws Throwable {
        RecipientMessagesActivity activity = openChat(null);
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        // The pattern 0, 2, 0, 2 means each of the two dispatch messages gets its own date row,
        // because they are 10 or more minutes apart; text(list, 3) is therefore the second
        // message.
        comms.settle(() -> rows(list).equals(Arrays.asList(0, 2, 0, 2)));
        assertEquals("Load 40211 is ready for you in Jacksonville.", text(list, 3));
        // Unread 0 on the server proves that opening the conversation marked ACME's messages read.
        comms.settle(() -> unreadOnServer("ACME") == 0);

        Comms.dispatch("dispatch", "Use door 12", "recipientId", "ACME");
        // This triggers a poll; the two rows already shown stay, and a new date row and dispatch
        // row are appended, giving six.
        MessagingServiceContract.getUpdatedMessagesCount(app());
        comms.settle(() -> rows(list).size() == 6);
        assertEquals(Arrays.asList(0, 2, 0, 2, 0, 2), rows(list));
        assertEquals("Use door 12", text(list, 5));
    }

    /** C3: the message goes out with the load and the last known location, then shows as the driver's own. */
    @Test
    public void sendingAMessageAddsTheLoadAndLocation() throws Throwable {
        // The location must be stored before the send so that the outgoing message can pick it up.
        Chest.putLastKnowLocation(location());
        RecipientMessagesActivity activity = openChat(load(9001));
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        // The four existing rows must be shown first, so that the two extra rows counted later
        // come only from this send.
        comms.settle(() -> list.getCount() == 4);
        comms.calm();

        EditText input = (EditText) activity.findViewById(R.id.et_message);
        Button send = (Button) activity.findViewById(R.id.btn_send);
        // The padding is deliberate: the message that goes out must be trimmed to "At the gate".
        input.setText("  At the gate  ");
        send.performClick();
        // Send stays disabled while the send runs and is enabled again once it ends, as checked
        // after the list settles.
        assertFalse(send.isEnabled());
        // The outgoing message travels as a parcelable extra on the intent of the service that was
        // started; latitude and longitude are carried as strings.
        RecipientOutgoingMessageModel sent = shadowOf(activity.getApplication()).peekNextStartedService()
                .getParcelableExtra(MessagingServiceContract.Extras.EXTRA_OUTGOING_MESSAGE);
        assertEquals("At the gate", sent.getMessage());
        assertEquals(9001L, sent.getLoadId());
        assertEquals("40211", sent.getLoadNumber());
        assertEquals("30.3322", sent.getLocationLatitude());
        assertEquals("-81.6557", sent.getLocationLongitude());

        // A finished send clears the input and appends a date row (0) and the driver's own row
        // (1), so the list goes from four rows to six.
        comms.settle(() -> input.length() == 0 && rows(list).size() == 6);
        assertTrue(send.isEnabled());
        assertEquals(Arrays.asList(0, 2, 0, 2, 0, 1), rows(list));
        // The server copy keeps the load number as well as the text.
        JsonObject stored = lastOnServer("ACME");
        assertEquals("At the gate", stored.get("message").getAsString());
        assertEquals("40211", stored.get("loadNumber").getAsString());
    }

    /** C2, C3: what the driver sent stays in the conversation when the next fetch brings dispatch's answer. */
    @Test
    public void sentMessagesStayAfterTheNextFetch() throws Throwable {
        RecipientMessagesActivity activity = openChat(null);
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        comms.settle(() -> list.getCount() == 4);
        comms.calm();
        EditText input = (EditText) activity.findViewById(R.id.et_message);
        // Each send waits for the input to clear before the next one starts, so the two messages
        // go out in this order.
        for (String message : new String[]{"At the gate, door 4", "Leaving Macon in 10 minutes"}) {
            input.setText(message);
            activity.findViewById(R.id.btn_send).performClick();
            comms.settle(() -> input.length() == 0);
        }

        Comms.dispatch("dispatch", "Use door 12 instead", "recipientId", "ACME");
        MessagingServiceContract.getUpdatedMessagesCount(app());
        comms.settle(() -> "Use door 12 instead".equals(text(list, list.getCount() - 1)));
        comms.calm();
        // Both sent messages fall under one date row, being less than 10 minutes apart, and
        // dispatch's answer follows them without a new date row; the sent rows stay at positions 5
        // and 6.
        assertEquals(Arrays.asList(0, 2, 0, 2, 0, 1, 1, 2), rows(list));
        assertEquals("At the gate, door 4", text(list, 5));
        assertEquals("Leaving Macon in 10 minutes", text(list, 6));
    }

    /** C3 rules: blank text is not sent; a failed send keeps the text, shows the error, re-enables Send. */
    @Test
    public void blankOrFailedSendsKeepTheText() throws Throwable {
        RecipientMessagesActivity activity = openChat(null);
        ListView list = (ListView) fragment(activity).getView().findViewById(android.R.id.list);
        comms.settle(() -> list.getCount() == 4);
        EditText input = (EditText) activity.findViewById(R.id.et_message);
        Button send = (Button) activity.findViewById(R.id.btn_send);

        // Whitespace-only text is trimmed to nothing, so no messaging service is started and
        // peekNextStartedService returns null.
        input.setText("   ");
        send.performClick();
        assertNull(shadowOf(activity.getApplication()).peekNextStartedService());

        // With the server failing, the send must show an error toast, keep the typed text,
        // re-enable Send and add no row, so the count stays at 4.
        Comms.serverDown();
        input.setText("Running late");
        send.performClick();
        comms.settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(send.isEnabled());
        assertEquals("Running late", input.getText().toString());
        assertEquals(4, list.getCount());
    }

    /**
     * C4, fields form from a load's conversation: prefilled from the load and the registration, a
     * barcode field filled by the scanner; a missing required value stops the send.
     */
    @Test
    public void fieldsFormIsPrefilledAndScansBarcodes() throws Throwable {
        RecipientMessagesActivity chat = openChat(load(9001));
        // The forms button is only tapped once it is shown, since the tap starts the form screen
        // for a result.
        comms.settle(() -> fragment(chat).getView().findViewById(R.id.ib_forms_action).isShown());
        chat.findViewById(R.id.ib_forms_action).performClick();
        Intent formIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The form screen is built from the exact intent the chat started, so it receives the load
        // and recipient extras.
        CreateFormMessageActivity form = Robolectric.buildActivity(CreateFormMessageActivity.class, formIntent).setup().get();
        AlertDialog kinds = chooser();
        // The kind is picked by its label's index among the dialog items rather than by a fixed
        // position.
        shadowOf(kinds).clickOnItem(Arrays.asList(shadowOf(kinds).getItems()).indexOf("Seal check"));
        Comms.idle();

        List<TransField> fields = fields(form);
        // Five fields in layout order: the first four are prefilled from load 9001 and the
        // registration, and the last, the seal barcode field, starts empty.
        assertEquals(Arrays.asList("40211", "BOL-40211", "30318", "2044", ""), texts(fields));
        // Resetting the toasts means the toast checked next comes from this send attempt; because
        // the seal is required, the form must not finish.
        ShadowToast.reset();
        clickSend(form);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // The scanner is started for a result carrying the field id; the result echoes that id
        // back so the form fills the right field.
        fields.get(4).getImageButton().performClick();
        Intent scan = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(BarCodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("BarCodeFieldId", scan.getIntExtra("BarCodeFieldId", -1))
                .putExtra("BarCodeScannedResults", "SEAL-778"));
        assertEquals("SEAL-778", fields.get(4).getText().toString());

        RecipientOutgoingMessageModel sent = send(form);
        assertEquals("Seal check", sent.getMessage());
        assertTrue(sent.isForm());
        assertFalse(sent.isWorkflowMessage());
        assertEquals(9001L, sent.getLoadId());
        // The meta fields keep the field order, with the scanned seal value last.
        assertEquals("[LoadNo=40211, Bol=BOL-40211, Zip=30318, Driver=2044, Seal=SEAL-778]", pairs(sent.getMetaFields()));
        assertEquals("Seal check", lastOnServer("ACME").get("message").getAsString());
    }

    /** C4, web form: the page loads with its headers and its script's submit sends the form. */
    @Test
    public void webFormIsSentFromItsJavaScriptBridge() throws Throwable {
        // No load is given here, so the form's message text comes only from the status.
        Intent intent = new MessageIntentBuilder(app(), "ACME").setStatus("Fuel receipt").buildFormMessageIntent();
        CreateFormMessageActivity form = Robolectric.buildActivity(CreateFormMessageActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) form.findViewById(R.id.webview));
        // The loaded URL carries the recipient and the driver number as query parameters, and the
        // request also carries the X-Form-Source header.
        assertEquals(AppFixture.server().baseUrl() + "/stub/form?rid=ACME&driver=2044", web.getLastLoadedUrl());
        assertEquals("app", web.getLastAdditionalHttpHeaders().get("X-Form-Source"));

        WebFormInterface bridge = (WebFormInterface) web.getJavascriptInterface(WebFormInterface.sInterfaceName);
        // This calls the bridge directly, as the page script would; the JSON's metafields array
        // becomes the message's id/value pairs.
        bridge.formSubmitted("{\"metafields\":[{\"id\":\"Gallons\",\"value\":\"88\"}]}");
        RecipientOutgoingMessageModel sent = sent(form);
        assertEquals("Fuel receipt", sent.getMessage());
        assertEquals("[Gallons=88]", pairs(sent.getMetaFields()));
        assertEquals("Fuel receipt", lastOnServer("ACME").get("message").getAsString());
    }

    /** C4, a form for a workflow step of one item goes out as that step's message and moves the load. */
    @Test
    public void workflowFormMovesTheLoad() throws Throwable {
        LoadFullModel load = load(9002);
        // The workflow step is the next operation that ACME's load workflow helper gives for load
        // 9002.
        Intent intent = new MessageIntentBuilder(app(), "ACME").setLoad(load).setStatus("Trip started")
                .setWorkFlowStep(Chest.getUserHelper(app()).getRecipient("ACME").getLoadWorkflowHelper().getNextLoadOperation(load))
                .buildFormMessageIntent();
        CreateFormMessageActivity form = Robolectric.buildActivity(CreateFormMessageActivity.class, intent).setup().get();

        RecipientOutgoingMessageModel sent = send(form);
        assertTrue(sent.isWorkflowMessage());
        assertEquals("startWorkflow", sent.getWorkflowStep());
        // Fetching load 9002 again shows the server moved it to InTransit after the workflow form
        // was sent.
        assertEquals("InTransit", load(9002).getState());
    }

    /**
     * The load may be null, and then the conversation is opened for the recipient alone.
     */
    private RecipientMessagesActivity openChat(LoadFullModel load) {
        Intent intent = new MessageIntentBuilder(app(), "ACME").setLoad(load).buildMessageIntent();
        return Robolectric.buildActivity(RecipientMessagesActivity.class, intent).setup().get();
    }

    private static Fragment fragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragments_container);
    }

    /** The form kind chooser the form screen opens (among the dialogs shown, Play services' too). */
    private static AlertDialog chooser() {
        // Of the dialogs shown, only the chooser has a list view; the first match is returned, and
        // finding none fails the test.
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no form kind chooser");
    }

    private static LoadFullModel load(long id) throws Throwable {
        // Runs the load fetch through AppFixture.run with the "cloud_only" argument, so the result
        // comes from the fixture server.
        return AppFixture.run(new GetDeliveryByIdOperation(app(), id, "cloud_only"));
    }

    private static Location location() {
        Location location = new Location("gps");
        location.setLatitude(30.3322);
        location.setLongitude(-81.6557);
        return location;
    }

    private static ChatRoomsHelper.ChatRoomHelper room(ListView list, int position) {
        // Only room positions hold a ChatItemDataModel; passing a header position fails the cast.
        return ((ChatItemDelegateAdapter.ChatItemDataModel) list.getAdapter().getItem(position)).getData();
    }

    /** The row kinds shown: 0 date, 1 the driver's, 2 dispatch's. */
    private static List<Integer> rows(ListView list) {
        List<Integer> rows = new ArrayList<>();
        Cursor c = ((CursorAdapter) list.getAdapter()).getCursor();
        // A null cursor yields an empty list, so settle can poll before the first load; the loop
        // ends when moveToPosition fails past the last row. The row kind is read from cursor
        // column 2.
        for (int i = 0; c != null && c.moveToPosition(i); i++) {
            rows.add(c.getInt(2));
        }
        return rows;
    }

    private static String text(ListView list, int position) {
        // Column 3 holds the message text; the position is not range-checked.
        Cursor c = ((CursorAdapter) list.getAdapter()).getCursor();
        c.moveToPosition(position);
        return c.getString(3);
    }

    private static int unreadOnServer(String recipientId) throws Exception {
        try {
            // The report for the recipient is looked up in the server's reports array; if no
            // report matches, an AssertionError is thrown, and a JustThrowable from the API is
            // rethrown wrapped in an Exception.
            for (JsonElement r : JsonParser.parseString(TransFloApi.getMessageReports(app())).getAsJsonObject().getAsJsonArray("reports")) {
                if (r.getAsJsonObject().get("recipientId").getAsString().equals(recipientId)) {
                    return r.getAsJsonObject().get("numberOfNewMessages").getAsInt();
                }
            }
            throw new AssertionError("no report for " + recipientId);
        } catch (JustThrowable e) {
            throw new Exception(e);
        }
    }

    private static JsonObject lastOnServer(String recipientId) throws Throwable {
        JsonArray all = JsonParser.parseString(TransFloApi.getMessagesForRecipient(app(), recipientId, "-1", "-1"))
                .getAsJsonObject().getAsJsonArray("newMessages");
        // The last element of newMessages is taken as the newest; an empty array makes get(-1)
        // throw.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static List<TransField> fields(Activity form) {
        List<TransField> fields = new ArrayList<>();
        ViewGroup layout = (ViewGroup) form.findViewById(R.id.fields_layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only direct TransField children are collected, in layout order, which the prefill
            // and pair checks rely on.
            if (layout.getChildAt(i) instanceof TransField) {
                fields.add((TransField) layout.getChildAt(i));
            }
        }
        return fields;
    }

    private static List<String> texts(List<TransField> fields) {
        List<String> texts = new ArrayList<>();
        for (TransField f : fields) {
            texts.add(f.getText().toString());
        }
        return texts;
    }

    private static String pairs(List<IdValueModel> values) {
        List<String> pairs = new ArrayList<>();
        for (IdValueModel v : values) {
            pairs.add(v.getId() + "=" + v.getValue());
        }
        // List.toString renders the pairs as "[id=value, id=value]".
        return pairs.toString();
    }

    /** Taps the Send button the form puts in the action bar. */
    private static void clickSend(Activity form) {
        List<View> found = new ArrayList<>();
        // The whole decor view tree is searched because the Send button sits in the action bar;
        // exactly one button with the Send label must match.
        for (View v : views(form.getWindow().getDecorView())) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(form.getString(R.string.label_send))) {
                found.add(v);
            }
        }
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    /**
     * Depth-first, in pre-order, with the root included.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    private RecipientOutgoingMessageModel send(Activity form) throws Exception {
        clickSend(form);
        return sent(form);
    }

    /** Waits for the form to finish and returns the message it hands back. */
    private RecipientOutgoingMessageModel sent(Activity form) throws Exception {
        // Waits until the form finishes, requires RESULT_OK, and reads the created message from
        // the result intent.
        comms.settle(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        return shadowOf(form).getResultIntent().getParcelableExtra(CreateMessageExtras.CREATED_MESSAGE_EXTRA);
    }
}
