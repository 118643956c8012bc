/*
 * Takes calls from other apps and links, stores a valid scheme Uri in ExternalIntegrationHelper,
 * and decides where to go. onCreate sends unregistered or unconfirmed users to the helper's launch
 * Intent or the matching registration screen, and otherwise shows the recipient chooser or the
 * logo. onResume runs ManageExternalCalls, which branches on the stored scheme, recipient id and
 * request host to a migration screen, a document or photo scan, a confirmation or error dialog, or
 * the home screen. Every return to the calling app goes through GoToSourceApp, which also clears
 * the stored call.
 */
package com.vellaria.transflonowplus.ui.activities.home;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.ui.activities.migration.MigrationActivity;
import com.vellaria.transflonowplus.ui.activities.profile.AddNewRecipientActivity;
import com.vellaria.transflonowplus.ui.activities.registration.BeginRegistrationActivity;
import com.vellaria.transflonowplus.ui.activities.registration.LicenseAgreementActivity;
import com.vellaria.transflonowplus.ui.activities.registration.PendingActivationActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

/**
 * Activity that handles calls from external apps and links, e.g. to scan a document immediately.
 */
public class IntegrationActivity extends BaseActivity {

	private static final String TAG = Log.getNormalizedTag(IntegrationActivity.class);
    /**
     * Holds the active recipient read in onCreate once registration is complete; it stays null on
     * the earlier branches.
     */
    private RecipientHelper recipient;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_logo_screen);
        // Keep the scheme data if the Intent carries a valid external call
        Intent myIntent = getIntent();
        // Only a Uri the helper accepts is stored; an invalid one leaves any previously stored
        // call in place.
        if (ExternalIntegrationHelper.isThereAValidScheme(myIntent.getData())){
            ExternalIntegrationHelper.setSchemeData(myIntent.getData());
        }
        if (!Chest.RegistrationInfo.isRegistrationSend()){
            // A non-null launch Intent from the helper takes precedence over the registration
            // screen, and this screen finishes in either case.
            Intent i = ExternalIntegrationHelper.GetIntentToLaunch(this);
            if (i != null){
                startActivity(i);
                finish();
            } else {
                BeginRegistrationActivity.launch(this);
                finish();
            }
        } else if (!Chest.RegistrationInfo.isEmailConfirmed()) {
            Intent i = ExternalIntegrationHelper.GetIntentToLaunch(this);
            if (i != null){
                startActivity(i);
                finish();
            } else {
                PendingActivationActivity.launchActivity(this);
                finish();
            }
        } else {
            recipient = Chest.getRecipientActived(this);
            // if there are more than one recipient then show recipient list
            if (Chest.getUserHelper(this).getRecipientsCount() > 1 && recipient != null) {
                setTitle(recipient.getRecipientId());
                showRecipientChooser(recipient.getRecipientId());
            } else {
                showLogo();
            }
        }
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new Intent is not handled in place; this instance finishes and the same Intent is
        // started again, so its data goes through onCreate.
        finish();
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handle a pending or newly received external call
        if(ExternalIntegrationHelper.hasData() || ExternalIntegrationHelper.isThereAValidScheme(getIntent().getData())){
            ManageExternalCalls();
        }
    }

    /**
     * This Function is in Charge to decided what to do with the external Calls
     * */
    private void ManageExternalCalls(){
        // Check if there is already an open Intent, otherwise OpenHomeScreen
        if(ExternalIntegrationHelper.hasData()){
            // Check if there is something Pending or Post Scan to go to previous App
            if(ExternalIntegrationHelper.isScanFinished()){
                // A finished scan means the call is complete, so control goes back to the calling
                // app.
                GoToSourceApp();
            } else {
                // The branch follows the stored Uri's scheme; any scheme other than the three
                // listed does nothing and leaves this screen open.
                switch(ExternalIntegrationHelper.getUrl().getScheme()){
                    case "transflomobileplusmigration":
                        // Migration needs registration first: unregistered users see the license
                        // agreement, registered users the migration screen.
                        if (!Chest.RegistrationInfo.isRegistrationSend()){
                            startActivity(new Intent(this, LicenseAgreementActivity.class));
                        } else {
                            startActivity(new Intent(this, MigrationActivity.class));
                        }
                        finish();
                        break;
                    case "transflomobileplus":
                    case "transflomobile":
                        // An unregistered user gets no action from these two schemes.
                        if (Chest.RegistrationInfo.isRegistrationSend()){
                            // A call without a recipient id is dropped and the home screen opens.
                            if (StringUtils.isEmpty(ExternalIntegrationHelper.getRecipientId())){
                                ExternalIntegrationHelper.InvalidateExternalCall();
                                OpenHomeScreen();
                            } else {
                                // Check if Recipient ID is on Recipient list.
                                RecipientHelper recipient = Chest.getUserHelper(this).getRecipient(ExternalIntegrationHelper.getRecipientId().toUpperCase());
                                // The id is upper-cased before lookup, so abc and ABC find the
                                // same recipient. A null result means the user has no such
                                // recipient, and the user is offered to add it.
                                if (recipient == null){
                                    // ***** Call Alert Unknown Recipient
                                    externalUnknownRecipient();
                                } else {
                                    //Check if registration is Already finished
                                    if (ExternalIntegrationHelper.isRegistrationFinished()){
                                        // Show confirmation alert and the registration values
                                        externalShowConfirmation(recipient);
                                    } else {
                                        // Start any other External Action like "PhotoScan
                                        switch(ExternalIntegrationHelper.getRequestHost() == null ? "unknown" : ExternalIntegrationHelper.getRequestHost()){
                                            // A null request host is mapped to unknown so the
                                            // switch reaches default and opens the home screen,
                                            // rather than throwing on a null String.
                                            case "scan":
                                                // Document scanning needs the recipient's scan
                                                // feature; without it, an alert explains and then
                                                // returns to the caller.
                                                if (recipient.getFeatures().canScanDocs()) {
                                                    externalDocScan(recipient);
                                                } else {
                                                    // ***** Call Alert detailing Unauthorized DocScan
                                                    externalUnauthorizedRecipient();
                                                }
                                                break;
                                            case "photoscan":
                                                // A missing photoscanid, or one the recipient does
                                                // not offer, ends in an alert and a return to the
                                                // caller.
                                                if(isValidPhotoScanId(recipient)) {
                                                    externalPhotoScan(recipient);
                                                } else {
                                                    // ***** Call Alert detailing Unauthorized or Invalid Photo Scan
                                                    externalUnauthorizedPhotoScan();
                                                }
                                                break;
                                            default:
                                                // Go to Home Screen
                                                OpenHomeScreen();
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Open Home Screen for Now
            OpenHomeScreen();
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward instead of stacking a new
     * one, and then this screen finishes.
     */
    private void OpenHomeScreen(){
        Intent i;
        i = new Intent(this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    private void OpenLoadDetails(){
        Intent i = new Intent(this, LoadInfoActivity.class);
        i.putExtra("load_id",(long) 973);
        startActivity(i);
        finish();
    }

    private void GoToSourceApp(){
        // The return Intent is taken first and the stored call is invalidated right after, so the
        // call is cleared whether or not the caller can be started.
        Intent intent = ExternalIntegrationHelper.ReturnToSourceApp();
        ExternalIntegrationHelper.InvalidateExternalCall();
        try {
            // A null Intent means there is no app to return to, so this screen just finishes.
            if (intent != null){
                // Go to previous App
                startActivity(intent);
            } else {
                // Close this App and return
                finish();
            }
        } catch (ActivityNotFoundException e) {
            // If the calling app cannot be found, the failure is logged and this screen finishes
            // instead of crashing.
            Log.w(TAG,"GoToSourceApp: ",e.getMessage());
            finish();
        }
    }

    /** Starts a document scan for the recipient of the external call */
    private void externalDocScan(RecipientHelper value){
        // loadNumber stays null when the call carries none, and the scan then starts without a
        // load number.
        String loadNumber = null;
        if (ExternalIntegrationHelper.hasLoadNumber()){
            loadNumber = ExternalIntegrationHelper.getLoadNumber();
        }
        Intent i = ResolveNextUploadActivity.getDocScanIntent(this, value, null, -1L, loadNumber, null, null);
        i.putExtra("is_first", true);
        i.putExtra("extra_upload_source", "go_to_external_app");
        i.putExtra("from_external_app", true);
        startActivity(i);
    }

    /** Starts a photo scan for the photo scan id given by the external call */
    private void externalPhotoScan(RecipientHelper value){

        // The photoscanid parameter is matched exactly, case included, against each upload name.
        // isValidPhotoScanId applies the same rule first, so on this path a match is found; with
        // no match, targetUpload would reach the Intent as null.
        String divisionId = ExternalIntegrationHelper.getParameter("photoscanid");

        UploadHelper targetUpload = null;
        for (UploadHelper docType : value.getPhotoScan()) {
            if(docType.getmUploadName().equals(divisionId)){
                targetUpload = docType;
                break;
            }
        }
        String loadNumber = null;
        if (ExternalIntegrationHelper.hasLoadNumber()){
            loadNumber = ExternalIntegrationHelper.getLoadNumber();
        }

        Intent i = ResolveNextUploadActivity.getPhotoScanIntent(this, value, targetUpload, null, -1L, loadNumber, null, null);
        i.putExtra("is_first", true);
        i.putExtra("extra_upload_source", "go_to_external_app");
        i.putExtra("from_external_app", true);
        startActivity(i);
    }

    /** Offers to add the unknown recipient of the external call */
    private void externalUnknownRecipient(){
        // Display Alert to Create New Recipient and Finish
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.external_app_dialog_title);
        // The recipient id fills the placeholder in the dialog message.
        alertBuilder.setMessage(String.format(getResources().getString(R.string.external_app_dialog_message),ExternalIntegrationHelper.getRecipientId()));
        // Neither back nor a touch outside closes this dialog, so the user must pick one of its
        // two buttons.
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.label_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user model and the unknown recipient id go to the add-recipient
                        // screen, and then this screen finishes.
                        UserHelper userHelper = Chest.getUserHelper(getBaseContext());
                        Intent i = new Intent(getBaseContext(), AddNewRecipientActivity.class);
                        i.putExtra("user_model_extra", userHelper);
                        i.putExtra("flag_from_profile", false);
                        i.putExtra("external_app_new_recipient", ExternalIntegrationHelper.getRecipientId());
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }
                });

        alertBuilder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel returns to the caller, which also clears the stored call.
                dialog.dismiss();
                GoToSourceApp();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /** Tells that the recipient may not scan documents, then returns to the source app */
    private void externalUnauthorizedRecipient(){
        // Accept is the only button and the dialog cannot be cancelled, so it always ends in
        // GoToSourceApp.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.external_app_dialog_title);
        alertBuilder.setMessage(String.format(getResources().getString(R.string.external_app_unauthorized_recipient),ExternalIntegrationHelper.getRecipientId()));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GoToSourceApp();
            }
        });
        // Create Alert
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /** Checks that the requested photo scan id is one the recipient allows */
    private boolean isValidPhotoScanId(RecipientHelper recipient){

        String divisionId = ExternalIntegrationHelper.getParameter("photoscanid");
        boolean validPhotoScanId = false;
        // The id is valid only when it is non-empty, the recipient allows photos with documents,
        // and the recipient has at least one photo scan upload whose name equals the id exactly.
        // Example: an id that differs only in case is rejected.
        if (!StringUtils.isEmpty(divisionId) && recipient.getFeatures().canAllowPhotosWithDocuments() && recipient.getPhotoScan() != null && recipient.getPhotoScan().size() > 0) {
            for (UploadHelper docType : recipient.getPhotoScan()) {
                if(docType.getmUploadName().equals(divisionId)){
                    validPhotoScanId = true;
                    break;
                }
            }
        }
        return validPhotoScanId;
    }

    /** Tells that the photo scan is not allowed or invalid, then returns to the source app */
    private void externalUnauthorizedPhotoScan(){
        // Same single-button, non-cancellable flow as the unauthorized recipient alert, but with
        // the photo scan message.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.external_app_dialog_title);
        alertBuilder.setMessage(String.format(getResources().getString(R.string.external_app_unauthorized_photoscan),ExternalIntegrationHelper.getRecipientId()));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GoToSourceApp();
            }
        });
        // Create Alert
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /** Asks whether to start a document scan after the registration has finished */
    private void externalShowConfirmation(final RecipientHelper recipient){
        String LoadNumber = "";
        if (ExternalIntegrationHelper.hasLoadNumber()){
            // Example: load 42 gives (Load 42) in the message; without a load number, an empty
            // string fills that placeholder.
            LoadNumber = "(Load " + ExternalIntegrationHelper.getLoadNumber() + ")";
        }
        // Reset Registration Finished check
        ExternalIntegrationHelper.setRegistrationFinished(false);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.external_app_dialog_title);
        alertBuilder.setMessage(String.format(getResources().getString(R.string.external_app_dialog_post_registration),ExternalIntegrationHelper.getRecipientId(), LoadNumber));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.label_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes starts a document scan for this recipient, whatever request host the
                        // call carried.
                        externalDocScan(recipient);
                    }
                });

        alertBuilder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GoToSourceApp();
            }
        });
        // Create Alert
        AlertDialog alert = alertBuilder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

}
