/*
 * Robolectric tests of the profile area: the profile screen, edit profile, settings and the
 * recipients screens. Each test registers a driver with ACME through AppFixture (adding the broker
 * BRKR with addBroker where two recipients are needed), opens a screen with open, acts on its
 * views and follows the intents it starts by handing them to the next screen through delivered.
 * Results are checked on three sides: what the screen shows, what is stored
 * (ProviderHelper.restoreUser, Chest) and what the fixture's server keeps or refuses. Work the app
 * does in the background is waited for with await before anything that depends on it is asserted.
 */
package com.vellaria.transflonowplus.home;

import static com.vellaria.transflonowplus.home.HomeJobsTest.addBroker;
import static com.vellaria.transflonowplus.home.HomeJobsTest.clickLabeled;
import static com.vellaria.transflonowplus.home.HomeJobsTest.component;
import static com.vellaria.transflonowplus.home.HomeJobsTest.delivered;
import static com.vellaria.transflonowplus.home.HomeJobsTest.drainStarted;
import static com.vellaria.transflonowplus.home.HomeJobsTest.nextStarted;
import static com.vellaria.transflonowplus.home.HomeJobsTest.open;
import static com.vellaria.transflonowplus.home.HomeJobsTest.text;
import static com.vellaria.transflonowplus.support.AppFixture.fields;
import static com.vellaria.transflonowplus.support.AppFixture.app;
import static com.vellaria.transflonowplus.support.AppFixture.await;
import static com.vellaria.transflonowplus.support.AppFixture.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.eld.geotab.GeotabManager;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.impl.registration.DeleteRecipientOperation;
import com.vellaria.transflonowplus.processor.operations.impl.registration.GetConfigOperation;
import com.vellaria.transflonowplus.support.AppFixture;
import com.vellaria.transflonowplus.ui.activities.profile.AddNewRecipientActivity;
import com.vellaria.transflonowplus.ui.activities.profile.EditProfileActivity;
import com.vellaria.transflonowplus.ui.activities.profile.EditRecipientFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.profile.FillRecipientInfoActivity;
import com.vellaria.transflonowplus.ui.activities.profile.MyProfileActivity;
import com.vellaria.transflonowplus.ui.activities.profile.RecipientInfoActivity;
import com.vellaria.transflonowplus.ui.activities.profile.RecipientsActivity;
import com.vellaria.transflonowplus.ui.activities.profile.SettingsActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.adapters.profile.RecipientDataModel;
import com.vellaria.transflonowplus.ui.widgets.TransField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Profile, edit profile, settings and recipients (R11-R14). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the fixture's reset state and registers
        // its own driver.
        AppFixture.reset();
    }

    private static Intent click(Activity activity, int id) {
        // Clears the activities started so far first; without it nextStarted could return an
        // intent some earlier step started instead of the one this click starts.
        drainStarted();
        activity.findViewById(id).performClick();
        return nextStarted();
    }

    private static void press(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // A condition that holds at once makes await return after a single pass, which still gives
        // the work the button posted a chance to run before the caller checks its result.
        await(() -> true);
    }

    private static String dialogText() {
        // Reads the message view of the latest dialog; a dialog without one, such as a plain list
        // dialog, makes this throw instead of returning text.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** The rows of a list as their visible text. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Each row is built fresh with no view to reuse, so header rows count as well: the
        // recipients list of ACME and BRKR gives four texts, not two.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static int rowOf(ListView list, String recipientId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header rows are not RecipientDataModel items and are skipped; the returned adapter
            // position is what performItemClick takes, and an unknown id fails the test naming
            // that id.
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecipientDataModel && recipientId.equals(((RecipientDataModel) item).getData().getRecipientId())) {
                return i;
            }
        }
        throw new AssertionError(recipientId + " not listed");
    }

    // ------------------------------------------------------------------ R11 profile

    @Test
    public void r11_profileShowsTheDriverAndItsRowsOpenTheirScreens() throws Throwable {
        // Registering with ACME and then adding BRKR leaves two recipients, hence the counter of
        // "2" checked below.
        addBroker(AppFixture.registeredUser("ACME"));
        MyProfileActivity profile = open(MyProfileActivity.class, new Intent());
        assertEquals("Dale Ruiz", ((TextView) profile.findViewById(R.id.tv_my_profile_name)).getText().toString());
        assertEquals(Chest.RegistrationInfo.getEmail(), ((TextView) profile.findViewById(R.id.tv_my_profile_email)).getText().toString());
        assertEquals("2", ((TextView) profile.findViewById(R.id.tv_my_profile_recipients_counter)).getText().toString());
        assertEquals(View.GONE, profile.findViewById(R.id.rl_my_profile_loyalty).getVisibility());

        // click returns the intent the row started; the edit screen gets the same UserHelper
        // extra, so its first name is the registered one.
        Intent edit = click(profile, R.id.rl_my_profile_edit_profile);
        assertEquals("EditProfileActivity", component(edit));
        assertEquals("Dale", ((UserHelper) edit.getParcelableExtra("user_model_extra")).getFirstName());
        assertEquals("SettingsActivity", component(click(profile, R.id.rl_my_profile_settings)));
        Intent recipients = click(profile, R.id.rl_my_profile_recipients);
        assertEquals("RecipientsActivity", component(recipients));
        assertEquals(2, ((UserHelper) recipients.getParcelableExtra("user_model_extra")).getRecipientsCount());
        // The licence row opens the agreement only for reading, which just_show true asks for.
        Intent licence = click(profile, R.id.rl_my_profile_license);
        assertEquals("LicenseAgreementActivity", component(licence));
        assertTrue(licence.getBooleanExtra("just_show", false));
        // ACME asks for breadcrumbs, but a release build offers no history row.
        assertEquals(View.GONE, profile.findViewById(R.id.rl_breadcrumbs).getVisibility());
    }

    // ------------------------------------------------------------------ R12 edit profile

    private static EditProfileActivity editProfile() throws Exception {
        MyProfileActivity profile = open(MyProfileActivity.class, new Intent());
        // Goes through the profile rather than building the intent by hand, so the edit screen
        // gets exactly the extras the profile row puts in.
        return open(EditProfileActivity.class, delivered(click(profile, R.id.rl_my_profile_edit_profile)));
    }

    @Test
    public void r12_editedProfileIsSentAndAChangedEmailIsConfirmedAgain() throws Throwable {
        UserHelper user = AppFixture.registeredUser("ACME");
        EditProfileActivity edit = editProfile();
        TransField first = (TransField) edit.findViewById(R.id.et_registration_info_first_name);
        TransField email = (TransField) edit.findViewById(R.id.et_registration_info_email);
        assertEquals("Dale", first.getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.et_recipient_id).getVisibility());

        // A malformed address is rejected on the screen: a toast names the error and the activity
        // stays open, so nothing is sent.
        email.setText("not-an-email");
        clickLabeled(edit);
        assertEquals(edit.getString(R.string.error_field_email_is_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Same email, new first name: the save ends the screen with RESULT_OK, the stored user has
        // the new name and the address stays confirmed.
        email.setText(user.getEmail());
        first.setText("Dana");
        clickLabeled(edit);
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Dana", ProviderHelper.getInstance(app()).restoreUser().getFirstName());
        assertTrue(Chest.RegistrationInfo.isEmailConfirmed());

        EditProfileActivity again = editProfile();
        assertEquals("Dana", ((TransField) again.findViewById(R.id.et_registration_info_first_name)).getText().toString());
        // A second edit changes the address: the app goes to PendingActivationActivity, marks the
        // email unconfirmed and stores the new one.
        String newEmail = AppFixture.newEmail();
        ((TransField) again.findViewById(R.id.et_registration_info_email)).setText(newEmail);
        clickLabeled(again);
        Intent pending = awaitStarted(com.vellaria.transflonowplus.ui.activities.registration.PendingActivationActivity.class);
        assertFalse(Chest.RegistrationInfo.isEmailConfirmed());
        assertEquals(newEmail, Chest.RegistrationInfo.getEmail());
        // With the new address unconfirmed the server answers the config request with 401, so the
        // operation throws rather than returning a config.
        try {
            AppFixture.run(new GetConfigOperation(app(), ProviderHelper.getInstance(app()).restoreUser()));
            fail("config before the new address is confirmed");
        } catch (JustThrowable e) {
            assertEquals(401, e.getErrorCode());
        }
    }

    // ------------------------------------------------------------------ R13 settings

    @Test
    public void r13_togglesAreStoredAndReadByTheScanScreen() throws Throwable {
        UserHelper user = AppFixture.registeredUser("ACME");
        // setup() takes the screen through create, start, postCreate, resume and visible, as a
        // user opening it would.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        CheckedTextView borders = (CheckedTextView) settings.findViewById(R.id.ctv_settings_autodetect_borders);
        CheckedTextView camera = (CheckedTextView) settings.findViewById(R.id.ctv_settings_use_external_camera);
        // Defaults on a fresh install: border detection on, the external camera app off.
        assertTrue(borders.isChecked());
        assertFalse(camera.isChecked());
        borders.performClick();
        camera.performClick();
        // Each toggle is written to Chest on the click itself, before the screen pauses or closes.
        assertFalse(Chest.getBoolean(Chest.Configs.AUTODETECT_BORDERS, true));
        assertTrue(Chest.Configs.getUseExternalCameraApp());
        controller.pause().stop().destroy();

        // A screen opened after the first is destroyed reads its checks back from Chest.
        SettingsActivity reopened = open(SettingsActivity.class, new Intent());
        assertFalse(((CheckedTextView) reopened.findViewById(R.id.ctv_settings_autodetect_borders)).isChecked());
        assertTrue(((CheckedTextView) reopened.findViewById(R.id.ctv_settings_use_external_camera)).isChecked());

        // The document scan takes its pictures with another camera app now.
        RecipientHelper acme = user.getRecipient("ACME");
        DocScanUploadsListActivity scan = open(DocScanUploadsListActivity.class,
                ResolveNextUploadActivity.getDocScanIntent(app(), acme, null));
        // Takes away the first for-result start of the scan screen, if one was made when it
        // opened, so the next one read is the camera's.
        shadowOf(scan).getNextStartedActivityForResult();
        // Without a provider under the media authority the camera intent could not get a Uri for
        // the scanned file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        scan.findViewById(R.id.btn_camera_scan).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(scan).getNextStartedActivityForResult();
        // Proves the scan screen now hands the picture to another camera app instead of its own
        // camera.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
    }

    /** The device's media provider, as far as a camera intent to another app needs it: the scanned file's Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The rest of the provider is never used here: onCreate accepts, query, getType and insert
         * return null, delete and update report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void r13_hiddenServerAndEldSettingsShowAfterSixteenTaps() throws Throwable {
        AppFixture.registeredUser("ACME");
        // Earlier Geotab values are put in Chest first, so the hidden ELD fields can be checked to
        // show them once revealed.
        Chest.putString(GeotabManager.GEOTAB_PREVIOUS_SERVER_PATH_KEY, "old.example:443");
        Chest.putString(GeotabManager.GEOTAB_PREVIOUS_DATABASE_NAME_KEY, "oldfleet");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        TextView version = (TextView) settings.findViewById(R.id.tv_transflo_version);
        // The version label is the app title, " version: " and the client version, and it is the
        // view the hidden settings are unlocked by.
        assertEquals(settings.getString(R.string.config_app_title) + " version: " + Chest.BuildInfo.getClientVersion(),
                version.getText().toString());
        View server = settings.findViewById(R.id.ctv_settings_select_server);
        View eld = settings.findViewById(R.id.eld_settings_container);
        // Fifteen taps are not enough; the sixteenth shows both the server row and the ELD
        // settings, as the two checks around it prove.
        for (int i = 0; i < 15; i++) {
            version.performClick();
        }
        assertEquals(View.GONE, server.getVisibility());
        assertEquals(View.GONE, eld.getVisibility());
        version.performClick();
        assertEquals(View.VISIBLE, server.getVisibility());
        assertEquals(View.VISIBLE, eld.getVisibility());
        EditText path = (EditText) settings.findViewById(R.id.et_eld_server_path);
        EditText database = (EditText) settings.findViewById(R.id.et_eld_database);
        assertEquals("old.example:443", path.getText().toString());
        assertEquals("oldfleet", database.getText().toString());

        Intent chooser = click(settings, R.id.ctv_settings_select_server);
        assertEquals("ServerChoosingActivity", component(chooser));
        // The server chooser is opened with check_configs true, asking it to check configs for the
        // chosen server.
        assertTrue(chooser.getBooleanExtra("check_configs", false));

        path.setText(AppFixture.server().geotabPath());
        database.setText("stubfleet");
        // The edited ELD path and database are written to Chest when the screen pauses and stops,
        // not as they are typed.
        controller.pause().stop();
        assertEquals(AppFixture.server().geotabPath(), Chest.getString(GeotabManager.GEOTAB_PREVIOUS_SERVER_PATH_KEY));
        assertEquals("stubfleet", Chest.getString(GeotabManager.GEOTAB_PREVIOUS_DATABASE_NAME_KEY));

        controller.start().resume();
        settings.findViewById(R.id.btn_reset_eld).performClick();
        // Confirming the reset dialog sets ELD_RESET and empties the path field on the still open
        // screen.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Chest.getBoolean(Chest.RegistrationInfo.ELD_RESET, false));
        assertEquals("", path.getText().toString());
    }

    // ------------------------------------------------------------------ R14 recipients

    private static RecipientsActivity recipients() throws Exception {
        MyProfileActivity profile = open(MyProfileActivity.class, new Intent());
        RecipientsActivity screen = open(RecipientsActivity.class, delivered(click(profile, R.id.rl_my_profile_recipients)));
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        // The recipients list gets its adapter only after the app has loaded the user, so the
        // helper waits for it before returning the screen.
        await(() -> list.getAdapter() != null);
        return screen;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    @Test
    public void r14_recipientsAreGroupedAndViewedAndEditedThroughTheServer() throws Throwable {
        addBroker(AppFixture.registeredUser("ACME"));
        RecipientsActivity screen = recipients();
        ListView list = list(screen);
        // Recipients are grouped by type under headers: Carrier, the ACME row, Broker, the BRKR
        // row.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Carrier", rows(list).get(0));
        assertTrue(rows(list).get(1), rows(list).get(1).contains("ACME"));
        assertEquals("Broker", rows(list).get(2));
        assertTrue(rows(list).get(3), rows(list).get(3).contains("BRKR"));

        drainStarted();
        shadowOf(list).performItemClick(rowOf(list, "ACME"));
        // A recipient row opens RecipientInfoActivity for a result, so the screen can learn
        // whether the recipient was edited or deleted.
        ShadowActivity.IntentForResult view = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RecipientInfoActivity.class.getName(), view.intent.getComponent().getClassName());
        RecipientInfoActivity info = open(RecipientInfoActivity.class, delivered(view.intent));
        ListView fields = list(info);
        // The field rows arrive from a lookup at the server; twelve rows means it has ended.
        await(() -> fields.getAdapter().getCount() == 12);
        List<String> shown = rows(fields);
        assertTrue(shown.get(0), shown.get(0).contains("ACME"));
        assertTrue(shown.get(1), shown.get(1).contains("Acme Freight Lines"));
        // Row 2 is the default check, checked because ACME is the default recipient.
        assertTrue(((CheckedTextView) fields.getAdapter().getView(2, null, fields)).isChecked());
        assertTrue(shown.get(4), shown.get(4).contains("Driver ID") && shown.get(4).contains("2044"));
        assertTrue(shown.get(5), shown.get(5).contains("Macon"));

        clickLabeled(info);
        ShadowActivity.IntentForResult editing = shadowOf(info).getNextStartedActivityForResult();
        EditRecipientFieldsActivity edit = open(EditRecipientFieldsActivity.class, delivered(editing.intent));
        List<TransField> inputs = fields(edit);
        assertEquals("2044", inputs.get(0).getText().toString());
        // "12" is shorter than the Driver ID minimum of 3, so the save is refused with "Driver ID
        // " and the min-value message, and the screen stays open.
        inputs.get(0).setText("12");
        clickLabeled(edit);
        assertEquals("Driver ID " + edit.getString(R.string.error_field_min_value, 3), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        inputs.get(0).setText("2045");
        inputs.get(1).setText("Savannah");
        // Valid values are saved through the server; the app then starts HomeActivity and ends the
        // edit screen with RESULT_OK, with both fields stored.
        clickLabeled(edit);
        awaitStarted(com.vellaria.transflonowplus.ui.activities.home.HomeActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        RecipientHelper stored = ProviderHelper.getInstance(app()).restoreUser().getRecipient("ACME");
        assertEquals("2045", stored.getRegistrationField("DriverId").getFieldValue());
        assertEquals("Savannah", stored.getRegistrationField("Terminal").getFieldValue());
        // The server kept them: a fresh look-up shows them.
        RecipientInfoActivity fresh = open(RecipientInfoActivity.class, delivered(view.intent));
        await(() -> list(fresh).getAdapter().getCount() == 12 && rows(list(fresh)).get(5).contains("Savannah"));
    }

    @Test
    public void r14_makeDefaultThenDeleteTheDefault() throws Throwable {
        addBroker(AppFixture.registeredUser("ACME"));
        RecipientsActivity screen = recipients();
        drainStarted();
        // BRKR is the second recipient and not the default, so its row 2 is enabled for making it
        // the default.
        shadowOf(list(screen)).performItemClick(rowOf(list(screen), "BRKR"));
        ShadowActivity.IntentForResult view = shadowOf(screen).getNextStartedActivityForResult();
        RecipientInfoActivity info = open(RecipientInfoActivity.class, delivered(view.intent));
        ListView rows = list(info);
        await(() -> rows.getAdapter().getCount() > 4);
        assertTrue(rows.getAdapter().isEnabled(2));
        shadowOf(rows).performItemClick(2);
        // Making BRKR the default is stored for the user and takes the default from ACME.
        await(() -> ProviderHelper.getInstance(app()).restoreUser().getRecipient("BRKR").isDefault());
        assertFalse(ProviderHelper.getInstance(app()).restoreUser().getRecipient("ACME").isDefault());

        // Deleting the default asks which recipient takes its place (the only other one here).
        RecipientInfoActivity again = open(RecipientInfoActivity.class,
                delivered(new Intent(app(), RecipientInfoActivity.class).putExtra("recipient_model_extra",
                        ProviderHelper.getInstance(app()).restoreUser().getRecipient("BRKR"))));
        // its field lookup, when it ends, sets the "edited" result: let it end before the delete
        await(() -> list(again).getAdapter().getCount() > 4);
        again.findViewById(R.id.btn_list_bottom).performClick();
        // The first confirmation leads to a second dialog naming the recipient that becomes the
        // default, ACME here; confirming it deletes BRKR and ends with RESULT_DELETED.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialogText(), dialogText().contains("ACME"));
        press(AlertDialog.BUTTON_POSITIVE);
        await(again::isFinishing);
        assertEquals(RecipientInfoActivity.RESULT_DELETED, shadowOf(again).getResultCode());
        UserHelper left = ProviderHelper.getInstance(app()).restoreUser();
        assertEquals(1, left.getRecipientsCount());
        assertTrue(left.getRecipient("ACME").isDefault());

        // Handing the deleted result back to the recipients screen makes it reload: one header and
        // the ACME row.
        shadowOf(screen).receiveResult(view.intent, RecipientInfoActivity.RESULT_DELETED, null);
        await(() -> list(screen).getAdapter().getCount() == 2);

        // The last recipient is never deleted.
        RecipientInfoActivity last = open(RecipientInfoActivity.class,
                delivered(new Intent(app(), RecipientInfoActivity.class).putExtra("recipient_model_extra", left.getRecipient("ACME"))));
        last.findViewById(R.id.btn_list_bottom).performClick();
        // Deleting the only recipient left is refused with a toast and the stored count stays at
        // one.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(last.getString(R.string.error_cannot_delete_last_recipient), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ProviderHelper.getInstance(app()).restoreUser().getRecipientsCount());
    }

    /** R14 error path: a delete that the server doesn't take leaves the recipient stored. */
    @Test
    public void r14_deleteThatTheServerRefusesKeepsTheRecipient() throws Throwable {
        addBroker(AppFixture.registeredUser("ACME"));
        RecipientHelper broker = ProviderHelper.getInstance(app()).restoreUser().getRecipient("BRKR");
        // Nothing listens on port 9, so the operation cannot reach any server and throws; the
        // recipient must still be stored afterwards.
        Chest.putString(Chest.ServerUris.SELECTED_SERVER_URI, "http://127.0.0.1:9/api");
        try {
            AppFixture.run(new DeleteRecipientOperation(app(), broker, null));
            fail("the delete reached no server");
        } catch (JustThrowable expected) {
        }
        assertEquals(2, ProviderHelper.getInstance(app()).restoreUser().getRecipientsCount());
    }

    @Test
    public void r14_addARecipientFromTheProfile() throws Throwable {
        AppFixture.registeredUser("ACME");
        RecipientsActivity screen = recipients();
        // The add button passes flag_from_profile, so the add flow knows it was started from the
        // profile.
        Intent addIntent = click(screen, R.id.btn_list_bottom);
        assertEquals("AddNewRecipientActivity", component(addIntent));
        assertTrue(addIntent.getBooleanExtra("flag_from_profile", false));

        AddNewRecipientActivity add = open(AddNewRecipientActivity.class, delivered(addIntent));
        TransField id = (TransField) add.findViewById(R.id.et_recipient_id);
        // An id the driver already has brings up the recipient error dialog instead of a lookup.
        id.setText("ACME");
        clickLabeled(add);
        await(() -> add.getSupportFragmentManager().findFragmentByTag("recipient_error_dialog") != null);
        assertEquals(add.getString(R.string.dialog_message_recipient_already_exists), dialogText());

        // The lower-case "brkr" is still found: the confirmation dialog names Bridge Brokerage.
        id.setText("brkr");
        clickLabeled(add);
        await(() -> add.getSupportFragmentManager().findFragmentByTag("confirmation_dialog") != null);
        assertTrue(dialogText(), dialogText().contains("Bridge Brokerage"));
        press(AlertDialog.BUTTON_POSITIVE);
        FillRecipientInfoActivity fill = open(FillRecipientInfoActivity.class, delivered(awaitStarted(FillRecipientInfoActivity.class)));
        List<TransField> inputs = fields(fill);
        // The two fields the broker asks for; the second is checked afterwards as DriverNo "5002".
        inputs.get(0).setText("BRG");
        inputs.get(1).setText("5002");
        clickLabeled(fill);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        // Picks the second item of the list dialog that follows the save.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent home = awaitStarted(com.vellaria.transflonowplus.ui.activities.home.HomeActivity.class);
        // The app restarts at HomeActivity with a cleared task; the stored recipients are ACME
        // then BRKR, and the email stays confirmed.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        UserHelper user = ProviderHelper.getInstance(app()).restoreUser();
        assertEquals(Arrays.asList("ACME", "BRKR"), Arrays.asList(user.getRecipients().get(0).getRecipientId(),
                user.getRecipients().get(1).getRecipientId()));
        assertEquals("5002", user.getRecipient("BRKR").getRegistrationField("DriverNo").getFieldValue());
        assertTrue(Chest.RegistrationInfo.isEmailConfirmed());
    }
}

