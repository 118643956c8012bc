/*
 * Drives the start-up and registration screens under Robolectric: it builds each activity, clicks
 * its views, and waits with the fixture's await, then asserts on Chest values, the provider's
 * stored user, started intents, dialogs and toasts. Screens are chained by taking the intent one
 * screen started, through awaitStarted or the shadow's queue of started activities, and opening it
 * as the next activity. Several tests recreate an activity in the middle of an operation to check
 * that pending lookups, scans and errors reach the new instance. Each test begins with
 * AppFixture.reset.
 */
package com.vellaria.transflonowplus.registration;

import static com.vellaria.transflonowplus.support.AppFixture.fields;
import static com.vellaria.transflonowplus.support.AppFixture.app;
import static com.vellaria.transflonowplus.support.AppFixture.await;
import static com.vellaria.transflonowplus.support.AppFixture.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.support.AppFixture;
import com.vellaria.transflonowplus.ui.activities.ServerChoosingActivity;
import com.vellaria.transflonowplus.ui.activities.home.ChooseDivisionActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.home.IntegrationActivity;
import com.vellaria.transflonowplus.ui.activities.migration.MigrationActivity;
import com.vellaria.transflonowplus.ui.activities.profile.AddNewRecipientActivity;
import com.vellaria.transflonowplus.ui.activities.profile.FillRecipientInfoActivity;
import com.vellaria.transflonowplus.ui.activities.profile.SettingsActivity;
import com.vellaria.transflonowplus.ui.activities.registration.BeginRegistrationActivity;
import com.vellaria.transflonowplus.ui.activities.registration.ChangeEmailAddressActivity;
import com.vellaria.transflonowplus.ui.activities.registration.PendingActivationActivity;
import com.vellaria.transflonowplus.ui.activities.registration.LicenseAgreementActivity;
import com.vellaria.transflonowplus.ui.activities.registration.RegistrationActivity;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.HomeHeaderNameDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.NameAndLogoRecipientItemDelegate;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Start-up and registration jobs R2-R7 and R10, driven through the screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    /**
     * Runs before each test, so checks such as the still-empty stored email at the end of the
     * field-validation test begin from the fixture's reset state.
     */
    @Before
    public void setUp() {
        AppFixture.reset();
    }

    /**
     * Runs the full setup lifecycle, then calls await with a condition that is already true as a
     * settling step. The same step follows each labelled click. The activity is returned only
     * after this step.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        await(() -> true);
        return activity;
    }

    /**
     * Opens an intent captured from another screen, loading the target class from the intent's
     * component name. The intent must be explicit, or getComponent returns null and this throws.
     * The unchecked cast means a caller's T that does not match the named class fails with a
     * ClassCastException at the caller's assignment.
     */
    private static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return open(cls, intent);
    }

    /** Clicks the action bar's labelled button (Next, Done, ...). */
    private static void clickLabeled(Activity activity) throws Exception {
        // Clicks the last child of the action-bar button container, so it relies on the labelled
        // button being added last. With no children, getChildAt(-1) returns null and performClick
        // throws.
        ViewGroup buttons = (ViewGroup) activity.getWindow().getDecorView().findViewById(R.id.ab_action_buttons_container);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        await(() -> true);
    }

    /**
     * Reads the message of the newest dialog Robolectric recorded. It throws if no dialog has been
     * shown or the dialog has no android.R.id.message view, so callers first wait for a dialog or
     * for its fragment tag.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = (TextView) d.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    // ------------------------------------------------------------------ R2 choose server

    @Test
    public void r2_hiddenServerScreenSelectsTheTypedServer() throws Throwable {
        String api = AppFixture.server().apiUrl();
        BeginRegistrationActivity splash = open(BeginRegistrationActivity.class, new Intent());
        View settings = splash.findViewById(R.id.btn_begin_registration_settings);
        // Sixteen taps on the logo must reveal the hidden settings button, and the next assertion
        // checks that it is visible before it is used.
        for (int i = 0; i < 16; i++) {
            splash.findViewById(R.id.iv_begin_registration_logo).performClick();
        }
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        // The settings button starts the chooser for a result, so the chooser's intent is taken
        // from the shadow's queue instead of through awaitStarted.
        Intent chooserIntent = shadowOf(splash).getNextStartedActivityForResult().intent;

        ServerChoosingActivity chooser = open(chooserIntent);
        Spinner spinner = (Spinner) chooser.findViewById(R.id.spinner_servers);
        // The spinner must offer exactly one row per server label.
        assertEquals(Chest.ServerUris.getServerUriLabels().length, spinner.getAdapter().getCount());
        // Selecting index 1 must make the manual URI field visible.
        spinner.setSelection(1);
        await(() -> true);
        EditText manual = (EditText) chooser.findViewById(R.id.et_manual_server_uri);
        assertEquals(View.VISIBLE, manual.getVisibility());
        // An unusable address must be refused: the chooser stays open, and the saved index reads 0
        // rather than the -1 fallback, so index 1 was not stored.
        manual.setText("not a server");
        clickLabeled(chooser);
        assertFalse(chooser.isFinishing());
        assertEquals(0, Chest.getInt(Chest.ServerUris.SELECTED_SERVER_INDEX, -1));

        // With the fixture server's API URL typed in, the choice is accepted: the chooser finishes
        // and the service URI equals the typed text.
        manual.setText(api);
        clickLabeled(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(api, Chest.ServerUris.getServiceUri());
        assertEquals("ACME", AppFixture.recipient("ACME").getRecipientId());

        // A second chooser is switched to index 2 and left with Back, and the saved service URI
        // must stay unchanged.
        ServerChoosingActivity again = open(chooserIntent);
        ((Spinner) again.findViewById(R.id.spinner_servers)).setSelection(2);
        await(() -> true);
        again.onBackPressed();
        assertEquals(api, Chest.ServerUris.getServiceUri());
    }

    /** From Settings, another server means the email must be confirmed again there. */
    @Test
    public void r2_changingServerFromSettingsAsksForConfirmationAgain() throws Throwable {
        AppFixture.registeredUser("ACME");
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        // Settings unlocks its server option after sixteen taps on the version label, the same
        // count as the logo on the first screen.
        for (int i = 0; i < 16; i++) {
            settings.findViewById(R.id.tv_transflo_version).performClick();
        }
        settings.findViewById(R.id.ctv_settings_select_server).performClick();
        ServerChoosingActivity chooser = open(awaitStarted(ServerChoosingActivity.class));
        ((Spinner) chooser.findViewById(R.id.spinner_servers)).setSelection(0);
        await(() -> true);
        // Confirming index 0, labelled Production, must send the user to pending activation and
        // clear the email-confirmed flag.
        clickLabeled(chooser);
        awaitStarted(PendingActivationActivity.class);
        assertFalse(Chest.RegistrationInfo.isEmailConfirmed());
        assertEquals("Production", Chest.ServerUris.getSelectedServerLabel());
    }

    // ------------------------------------------------------------------ R3 licence

    @Test
    public void r3_agreeOpensRegistrationAndDisagreeLeaves() throws Exception {
        LicenseAgreementActivity licence = open(LicenseAgreementActivity.class, new Intent());
        // Agree must start the registration form; the same licence instance is then used for
        // Disagree, which must finish it.
        licence.findViewById(R.id.btn_license_agreement_agree).performClick();
        awaitStarted(RegistrationActivity.class);
        licence.findViewById(R.id.btn_license_agreement_disagree).performClick();
        assertTrue(licence.isFinishing());
    }

    // ------------------------------------------------------------------ R4 register

    private static void fill(Activity form, String recipientId, String email, String first, String last, String phone) {
        ((TransField) form.findViewById(R.id.et_recipient_id)).setText(recipientId);
        ((TransField) form.findViewById(R.id.et_registration_info_email)).setText(email);
        ((TransField) form.findViewById(R.id.et_registration_info_first_name)).setText(first);
        ((TransField) form.findViewById(R.id.et_registration_info_last_name)).setText(last);
        ((TransField) form.findViewById(R.id.et_registration_info_phone)).setText(phone);
    }

    /**
     * Switches the fixture to its stub server before the form opens, fills all five fields and
     * presses the labelled button. The form is returned so callers can wait for the lookup's
     * outcome or read the validation toast.
     */
    private static RegistrationActivity registrationForm(String recipientId, String email, String first, String last,
                                                         String phone) throws Throwable {
        AppFixture.useStubServer();
        RegistrationActivity form = open(RegistrationActivity.class, new Intent());
        fill(form, recipientId, email, first, last, phone);
        clickLabeled(form);
        return form;
    }

    @Test
    public void r4_registerLooksTheRecipientUpAndConfirmsIt() throws Throwable {
        String email = AppFixture.newEmail();
        // The ID is typed as lowercase "acme" while the started screen carries "ACME", so the
        // looked-up recipient, not the typed text, supplies the ID.
        registrationForm("acme", email, "Dale", "Ruiz", "912 555 0100");
        // The confirmation dialog must show the recipient's display name, and the email is already
        // saved in Chest before the user accepts it.
        await(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("Acme Freight Lines"));
        assertEquals(email, Chest.RegistrationInfo.getEmail());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting starts the fields screen with the recipient marked default and its eight
        // registration fields, along with a user carrying the typed email.
        Intent fill = awaitStarted(FillRecipientInfoActivity.class);
        RecipientHelper recipient = fill.getParcelableExtra("recipient_model_extra");
        assertEquals("ACME", recipient.getRecipientId());
        assertTrue(recipient.isDefault());
        assertEquals(8, recipient.getRegistrationFields().size());
        assertEquals(email, ((UserHelper) fill.getParcelableExtra("user_model_extra")).getEmail());
    }

    /** Every field is required; email and phone are format-checked; nothing is sent until all pass. */
    @Test
    public void r4_registrationFieldsAreRequiredAndFormatChecked() throws Throwable {
        // Each failure shows a toast. For an empty value it is the field's hint, then " field ",
        // then the empty-field message; here that is the email hint plus " field " plus
        // error_field_cant_be_empty.
        RegistrationActivity form = registrationForm("ACME", "", "Dale", "Ruiz", "9125550100");
        assertEquals(form.getString(R.string.hint_registration_info_email) + " field "
                + form.getString(R.string.error_field_cant_be_empty), ShadowToast.getTextOfLatestToast());
        ((TransField) form.findViewById(R.id.et_registration_info_email)).setText("dale@");
        clickLabeled(form);
        assertEquals(form.getString(R.string.error_field_email_is_incorrect), ShadowToast.getTextOfLatestToast());
        ((TransField) form.findViewById(R.id.et_registration_info_email)).setText("dale@example.com");
        ((TransField) form.findViewById(R.id.et_registration_info_last_name)).setText(" ");
        // A last name of a single space is reported as empty too.
        clickLabeled(form);
        assertEquals(form.getString(R.string.hint_registration_info_last_name) + " field "
                + form.getString(R.string.error_field_cant_be_empty), ShadowToast.getTextOfLatestToast());
        ((TransField) form.findViewById(R.id.et_registration_info_last_name)).setText("Ruiz");
        ((TransField) form.findViewById(R.id.et_registration_info_phone)).setText("call me");
        clickLabeled(form);
        assertEquals(form.getString(R.string.error_field_phone_is_incorrect), ShadowToast.getTextOfLatestToast());
        // After four refused attempts the stored email is still empty, so validation runs before
        // the email is saved.
        assertEquals("", Chest.RegistrationInfo.getEmail());
    }

    @Test
    public void r4_unknownRecipientShowsTheRecipientError() throws Throwable {
        RegistrationActivity form = registrationForm("NOSUCH", AppFixture.newEmail(), "Dale", "Ruiz", "9125550100");
        // An unknown ID must produce the fragment tagged recipient_error_dialog, and its message
        // must include the typed ID.
        await(() -> form.getSupportFragmentManager().findFragmentByTag("recipient_error_dialog") != null);
        assertTrue(dialogText().contains("NOSUCH"));
    }

    /** A lookup still running when the screen is recreated (e.g. rotated) reports to the new screen. */
    @Test
    public void r4_recipientLookupSurvivesRecreation() throws Throwable {
        AppFixture.useStubServer();
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        fill(controller.get(), "ACME", AppFixture.newEmail(), "Dale", "Ruiz", "9125550100");
        ViewGroup buttons = (ViewGroup) controller.get().getWindow().getDecorView().findViewById(R.id.ab_action_buttons_container);
        // The click is made directly rather than through clickLabeled, so no await runs before
        // recreate. The lookup is still pending when the activity is rebuilt, and the confirmation
        // fragment must then appear on the new instance.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        controller.recreate();
        await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("confirmation_dialog") != null);
        // The rebuilt form keeps the typed recipient ID.
        assertEquals("ACME", ((TransField) controller.get().findViewById(R.id.et_recipient_id)).getText().toString());
    }

    /** An empty recipient ID on the recreated (e.g. rotated) form still shows the empty-field error. */
    @Test
    public void r4_emptyRecipientIdIsReportedAfterRecreation() throws Throwable {
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class).setup();
        // Recreating before filling checks that validation also works on a rebuilt instance.
        controller.recreate();
        fill(controller.get(), "", "dale@example.com", "Dale", "Ruiz", "9125550100");
        clickLabeled(controller.get());
        assertEquals(controller.get().getString(R.string.hint_registration_info_recipient_id) + " field "
                + controller.get().getString(R.string.error_field_cant_be_empty), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ R5 recipient fields

    @Test
    public void r5_serverFieldsAreValidatedThenAnotherAddedOrSubmitted() throws Throwable {
        AppFixture.useStubServer();
        String email = AppFixture.newEmail();
        // The email is written to Chest directly, as the registration form does before this screen
        // is reached.
        Chest.putString(Chest.RegistrationInfo.EMAIL, email);
        RecipientHelper broker = AppFixture.recipient("BRKR");
        // Marked default, matching what the register flow produces for the first recipient.
        broker.setDefault(true);
        Intent intent = new Intent(app(), FillRecipientInfoActivity.class)
                .putExtra("user_model_extra", new UserHelper().setFirstName("Dale").setLastName("Ruiz").setEmail(email).setPhone("9125550100"))
                .putExtra("recipient_model_extra", broker)
                .putExtra("flag_from_profile", false);
        FillRecipientInfoActivity screen = open(FillRecipientInfoActivity.class, intent);
        List<TransField> fields = fields(screen);
        // The screen must show one TransField per registration field of the recipient.
        assertEquals(broker.getRegistrationFields().size(), fields.size());
        // Field 0 set to BRG with DriverNo 4000 must be rejected, with an error_dialog whose text
        // mentions "not on file".
        fields.get(0).setText("BRG");
        fields.get(1).setText("4000");
        clickLabeled(screen);
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("error_dialog") != null);
        assertTrue(dialogText().contains("not on file"));

        // With 5001 the check passes and a list dialog offers next steps. Item 0 starts
        // AddNewRecipientActivity with a user whose BRKR DriverNo is already 5001.
        fields.get(1).setText("5001");
        clickLabeled(screen);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        UserHelper withBroker = awaitStarted(AddNewRecipientActivity.class).getParcelableExtra("user_model_extra");
        assertEquals("5001", withBroker.getRecipient("BRKR").getRegistrationField("DriverNo").getFieldValue());

        // The earlier list dialog is kept so the wait below ends only on a newly shown one; the
        // fields screen is still live, because the add-recipient screen was only started, not
        // opened.
        Dialog choice = ShadowDialog.getLatestDialog();
        clickLabeled(screen);
        await(() -> ShadowDialog.getLatestDialog() != choice && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        // Item 1 submits the registration: pending activation starts, the sent flag is set, and
        // the stored user's first recipient is BRKR.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        awaitStarted(PendingActivationActivity.class);
        assertTrue(Chest.RegistrationInfo.isRegistrationSend());
        assertEquals("BRKR", ProviderHelper.getInstance(app()).restoreUser().getRecipients().get(0).getRecipientId());
    }

    /** Recreating the fields screen (e.g. rotating it) sends nothing and shows no error. */
    @Test
    public void r5_fieldsScreenSurvivesRecreation() throws Throwable {
        AppFixture.useStubServer();
        RecipientHelper broker = AppFixture.recipient("BRKR");
        Intent intent = new Intent(app(), FillRecipientInfoActivity.class)
                .putExtra("user_model_extra", new UserHelper().setFirstName("Dale").setLastName("Ruiz")
                        .setEmail(AppFixture.newEmail()).setPhone("9125550100"))
                .putExtra("recipient_model_extra", broker);
        ActivityController<FillRecipientInfoActivity> controller = Robolectric.buildActivity(FillRecipientInfoActivity.class, intent).setup();
        controller.recreate();
        // Waits a full second of wall-clock time because no event signals that no request or error
        // will arrive; the condition only becomes true once that second has passed.
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
        // The rebuilt screen must show no error dialog and the same number of fields.
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("error_dialog"));
        assertEquals(broker.getRegistrationFields().size(), fields(controller.get()).size());
    }

    /** A barcode scanned while the fields screen is recreated (e.g. rotated) fills the field that asked for it. */
    @Test
    public void r5_barcodeScannedAcrossRecreationFillsItsField() throws Throwable {
        AppFixture.useStubServer();
        Intent intent = new Intent(app(), FillRecipientInfoActivity.class)
                .putExtra("user_model_extra", new UserHelper().setFirstName("Dale").setLastName("Ruiz")
                        .setEmail(AppFixture.newEmail()).setPhone("9125550100"))
                .putExtra("recipient_model_extra", AppFixture.recipient("ACME"));
        ActivityController<FillRecipientInfoActivity> controller = Robolectric.buildActivity(FillRecipientInfoActivity.class, intent).setup();
        // Field 3's image button starts the scanner for a result, and the request is captured
        // before the recreate.
        fields(controller.get()).get(3).getImageButton().performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.recreate();
        // The result goes to the new instance, carrying the field id from the scanner intent, or
        // -1 if it has none.
        shadowOf(controller.get()).callOnActivityResult(scanner.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("BarCodeFieldId", scanner.intent.getIntExtra("BarCodeFieldId", -1))
                .putExtra("BarCodeScannedResults", "T-5322"));
        // The scanned text must land in field 3, so the mapping from request to field survives
        // recreation.
        assertEquals("T-5322", fields(controller.get()).get(3).getValue());
    }

    // ------------------------------------------------------------------ R6 pending activation

    private static PendingActivationActivity pending() throws Exception {
        // Opened with get_config_immediately set to false. The wait reads the private mUserHelper
        // by reflection and returns once it is non-null, so the buttons below act on a loaded
        // user.
        PendingActivationActivity screen = open(PendingActivationActivity.class,
                new Intent(app(), PendingActivationActivity.class).putExtra("get_config_immediately", false));
        await(() -> ReflectionHelpers.getField(screen, "mUserHelper") != null);
        return screen;
    }

    @Test
    public void r6_proceedIsRefusedUntilConfirmedAndResendWorks() throws Throwable {
        String email = AppFixture.newEmail();
        AppFixture.register(email, "ACME", "DriverId", "2044", "Terminal", "Macon");
        PendingActivationActivity screen = pending();
        screen.findViewById(R.id.btn_instructions_proceed).performClick();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("error_dialog") != null);
        // Before confirmation, Proceed must show error_dialog with exactly the activation-failure
        // text.
        assertEquals(screen.getString(R.string.error_activation_failure), dialogText());

        screen.findViewById(R.id.btn_instructions_resend).performClick();
        // Resend is judged only by the success toast.
        await(() -> screen.getString(R.string.toast_success).equals(ShadowToast.getTextOfLatestToast()));

        AppFixture.confirm(email);
        // After the fixture confirms the email, Proceed must start Home, set the confirmed flag
        // and finish the pending screen.
        screen.findViewById(R.id.btn_instructions_proceed).performClick();
        awaitStarted(HomeActivity.class);
        assertTrue(Chest.RegistrationInfo.isEmailConfirmed());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void r6_changeEmailThenStartOver() throws Throwable {
        AppFixture.register(AppFixture.newEmail(), "ACME", "DriverId", "2044", "Terminal", "Macon");
        PendingActivationActivity screen = pending();
        screen.findViewById(R.id.btn_instructions_email).performClick();
        ChangeEmailAddressActivity change = open(awaitStarted(ChangeEmailAddressActivity.class));
        String newEmail = AppFixture.newEmail();
        ((TransField) change.findViewById(R.id.et_registration_info_email)).setText(newEmail);
        // Submitting the new address must return to pending activation with the new email saved in
        // Chest.
        clickLabeled(change);
        awaitStarted(PendingActivationActivity.class);
        assertEquals(newEmail, Chest.RegistrationInfo.getEmail());
        AppFixture.confirm(newEmail);

        // A fresh pending screen is opened after confirming the new address. Start over must
        // return to the first screen, clear the sent flag and leave no stored user.
        PendingActivationActivity again = pending();
        again.findViewById(R.id.btn_instructions_start_over).performClick();
        awaitStarted(BeginRegistrationActivity.class);
        assertFalse(Chest.RegistrationInfo.isRegistrationSend());
        assertEquals(null, ProviderHelper.getInstance(app()).restoreUser());
    }

    // ------------------------------------------------------------------ R7 choose division

    @Test
    public void r7_recipientsGroupedByTypeAndThePickBecomesActive() throws Throwable {
        UserHelper user = AppFixture.registeredUser(null);
        RecipientHelper broker = AppFixture.recipient("BRKR");
        broker.setRegistrationFieldValue("CarrierCode", "BRG");
        broker.setRegistrationFieldValue("DriverNo", "5001");
        user.addRecipient(broker);
        // BRKR gets both field values and is saved through UpdateRegistrationOperation, so the
        // chooser finds it among the user's recipients.
        AppFixture.run(new UpdateRegistrationOperation(app(), user));

        ChooseDivisionActivity chooser = open(ChooseDivisionActivity.class, new Intent());
        ListView list = (ListView) chooser.findViewById(android.R.id.list);
        List<String> headers = new ArrayList<>();
        int brokerRow = -1;
        // Header rows collect their titles in order, and the row whose recipient ID is BRKR is
        // noted. If none matches, brokerRow stays -1 and the click below targets an invalid
        // position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HomeHeaderNameDelegate.HomeHeaderNameDataModel) {
                headers.add(((HomeHeaderNameDelegate.HomeHeaderNameDataModel) item).getData());
            } else if (item instanceof NameAndLogoRecipientItemDelegate.NameAndLogoRecipientItemDataModel
                    && "BRKR".equals(((NameAndLogoRecipientItemDelegate.NameAndLogoRecipientItemDataModel) item).getmRecipientId())) {
                brokerRow = i;
            }
        }
        // Recipients must be grouped under type headers, with Carrier before Broker.
        assertEquals(Arrays.asList("Carrier", "Broker"), headers);
        shadowOf(list).performItemClick(brokerRow);
        awaitStarted(HomeActivity.class);
        // Picking BRKR must store it as the active division ID, and Chest's active recipient must
        // resolve to it.
        assertEquals("BRKR", Chest.getString(Chest.RegistrationInfo.DIVISION_ID_ACTIVED));
        assertEquals("BRKR", Chest.getRecipientActived(app()).getRecipientId());
        assertTrue(chooser.isFinishing());
    }

    // ------------------------------------------------------------------ R10 migration

    @Test
    public void r10_migrationLinkRegistersTheOlderAppsDriver() throws Throwable {
        AppFixture.useStubServer();
        // A VIEW intent with the migration scheme and an instanceId query must lead to the licence
        // screen.
        open(IntegrationActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("transflomobileplusmigration://migrate?instanceId=MIG-1001")));
        LicenseAgreementActivity licence = open(awaitStarted(LicenseAgreementActivity.class));
        licence.findViewById(R.id.btn_license_agreement_agree).performClick();
        // After Agree, migration must reach Home without further input.
        open(awaitStarted(MigrationActivity.class));
        awaitStarted(HomeActivity.class);
        assertTrue(Chest.RegistrationInfo.isRegistrationSend());
        // A migration time later than the epoch must be stored and the integration data cleared.
        assertTrue(Chest.getLong(Chest.RegistrationInfo.MIGRATION_DATE, 0) > 0);
        assertFalse(ExternalIntegrationHelper.hasData());
        UserHelper user = ProviderHelper.getInstance(app()).restoreUser();
        // The stored user's email and ACME DriverId come from the migration data, since no form
        // was filled in this test.
        assertEquals("rosa.diaz@example.com", user.getEmail());
        assertEquals("2044", user.getRecipient("ACME").getRegistrationField("DriverId").getFieldValue());
    }
}
