/*
 * Shows a summary of a scanned upload batch for one recipient and lets the user send it, discard
 * it, or go back to add pages or photos. The recipient, batch and upload source arrive as
 * parcelable and string extras built by GetIntentToLaunchUploadConfirmationView.
 * onSaveInstanceState saves them again under the same keys, together with the id of any upload in
 * progress. Sending first runs CheckDocType, which can stop on an empty doc type or show a dialog
 * listing required doc types that are not in the batch. performOperation then hands an
 * UploadBatchOperation to a Processor, and mObserver receives the result and opens
 * UploadSuccessfulActivity. Discarding and adding more both leave this screen by starting another
 * activity and calling finish.
 */
package com.vellaria.transflonowplus.ui.activities.uploads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.BatchDocHelper;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.scanning.UploadBatchOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.home.IntegrationActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadStopActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.accidents.AccidentDocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.accidents.AccidentPhotoUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.claims.ClaimDocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.claims.ClaimPhotoUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.documents.DocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.photoscan.PhotoScanDocScanUploadsListActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.photoscan.PhotoScanPhotoUploadsListActivity;
import com.vellaria.transflonowplus.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class UploadConfirmationActivity extends BaseActivity {

    /**
     * Bundle key under which the id of the pending upload survives recreation of the activity.
     */
    public static final String KEY_OPERATION_ID = "operation_id_key";

    private static final String TAG = Log.getNormalizedTag(UploadConfirmationActivity.class);

    private Button btnAddMorePages;
    private Button btnAddMorePhotos;
    private Button btnDiscardAll;
    private Button btnSendAll;
    private TextView tvNumberOfPages;
    private TextView tvNumberOfPhotos;
    private TextView tvRecipientName;
    private TextView tvRecipientId;
    /* ==============================
     * ---- Operation variables ----
     * ============================== */
    private long mOperationId = -1;
    /**
     * Result of the last successful upload. It is set only in mObserver.onNext and passed on to
     * the success screen.
     */
    private NotificationWrapperModel mNotification;
    /**
     * Upload configuration that onCreate picks from the recipient by batch type. It supplies the
     * doc types that CheckDocType and CheckRequiredDocuments test against. It stays null when the
     * batch is null or when no PhotoScan entry matches.
     */
    private UploadHelper mUploadHelper;
    private RecipientHelper mRecipientHelper;
    private BatchHelper mBatchHelper;
    /* ---- OPERATION VARIABLES ---- */

    private Observer<NotificationWrapperModel> mObserver = new SimpleObserver<NotificationWrapperModel>() {
        // On success the operation id is reset to -1 so onResume does not submit the batch again.
        // The success screen then gets the notification and the original upload source before this
        // screen closes.
        @Override public void onNext(NotificationWrapperModel notification) {
            mNotification = notification;
            mOperationId = -1;
            hideProgressDialog();
            UploadSuccessfulActivity.launch(UploadConfirmationActivity.this, mNotification, mUploadRequestSource);
            finish();
        }

        // On failure the operation id is left as it was. performOperation asks Processor for a new
        // id only when the id is below 1, so a retry reuses this one.
        @Override public void onError(Throwable throwable) {
            hideProgressDialog();
            showError(throwable);
        }
    };
    /**
     * One of the go_to_* strings that navigate() switches on. Every intent this screen starts
     * carries it along, so the route back is kept.
     */
    private String mUploadRequestSource;

    /**
     * Packs the recipient, batch and source under the three keys that onCreate reads back.
     * onSaveInstanceState and the add-more intents use the same keys.
     */
    public static Intent GetIntentToLaunchUploadConfirmationView(Context callerContext, RecipientHelper recipientHelper, BatchHelper batchHelper, String uploadRequestSource) {
        Intent baseIntent = new Intent(callerContext, UploadConfirmationActivity.class);
        Bundle params = new Bundle();
        params.putParcelable("recipient_model_extra", recipientHelper);
        params.putParcelable("upload_model_extra", batchHelper);
        params.putString("extra_upload_source", uploadRequestSource);
        baseIntent.putExtras(params);
        return baseIntent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch reads the intent extras. A recreation reads the saved bundle instead,
        // which also restores an in-progress operation id so onResume can resubmit.
        if( savedInstanceState == null) {
            mBatchHelper = getIntent().getParcelableExtra("upload_model_extra");
            mRecipientHelper = getIntent().getParcelableExtra("recipient_model_extra");
            mUploadRequestSource = getIntent().getStringExtra("extra_upload_source");
        } else {
            mRecipientHelper = savedInstanceState.getParcelable("recipient_model_extra");
            mBatchHelper = savedInstanceState.getParcelable("upload_model_extra");
            mUploadRequestSource = savedInstanceState.getString("extra_upload_source");
            mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID, -1);
        }

        // InitView reads mRecipientHelper and mBatchHelper to fill the labels, so it must run
        // after they are restored above.
        InitView();

        // Claim, Accident and Document batches use a clone of the matching entry of the recipient.
        // PhotoScan takes the list entry whose upload name equals the batch's photo-scan division
        // id, and mUploadHelper stays null if none matches.
        if (mBatchHelper != null) {
            switch (mBatchHelper.getBatchType()) {
                case "Claim":
                    mUploadHelper = mRecipientHelper.getClaims().clone();
                    break;
                case "Accident":
                    mUploadHelper = mRecipientHelper.getAccidents().clone();
                    break;
                case "PhotoScan":
                    for (UploadHelper instance : mRecipientHelper.getPhotoScan()) {
                        if (instance.getmUploadName().equals(mBatchHelper.getmPhotoScanDivisionId())) {
                            mUploadHelper = instance;
                            break;
                        }
                    }
                    break;
                case "Document":
                default:
                    mUploadHelper = mRecipientHelper.getDocuments().clone();
                    // Only this branch, taken for Document and any unrecognised type, hides the
                    // add-more-photos button. For the other types the button keeps its layout
                    // state.
                    btnAddMorePhotos.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void InitView() {
        setContentView(R.layout.activity_upload_confirmation);

        btnAddMorePages = (Button) findViewById(R.id.btn_add_more_pages);
        btnAddMorePhotos = (Button) findViewById(R.id.btn_add_more_photos);
        btnDiscardAll = (Button) findViewById(R.id.btn_discard_all);
        btnSendAll = (Button) findViewById(R.id.btn_send_all);
        tvNumberOfPages = (TextView) findViewById(R.id.tv_no_pages_to_upload);
        tvNumberOfPhotos = (TextView) findViewById(R.id.tv_no_photos_to_upload);

        tvRecipientName = (TextView) findViewById(R.id.tv_confirmation_viewer_recipient_name);
        tvRecipientId = (TextView) findViewById(R.id.tv_confirmation_viewer_recipient_id);

        btnSendAll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SendBatchOperation();
            }
        });

        btnDiscardAll.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DiscardBatchOperation();
            }
        });

        btnAddMorePages.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AddMorePagesOperation();
            }
        });

        btnAddMorePhotos.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AddMorePhotosOperation();
            }
        });

        tvRecipientId.setText(mRecipientHelper.getRecipientId());
        tvRecipientName.setText(mRecipientHelper.getRecipientName());

        // Pages are the scanned documents, and every other batch doc counts as a photo. For
        // example, 5 batch docs with 3 scanned give a pages label for 3 and a photos label for 2.
        // A count of 0 hides its label.
        int noPages = mBatchHelper.getScannedDocumentsCount();
        if (noPages > 0) {
            tvNumberOfPages.setVisibility(View.VISIBLE);
            tvNumberOfPages.setText(getResources()
                    .getQuantityString(R.plurals.upload_confirmation_plural_number_pages, noPages, noPages));
        } else {
            tvNumberOfPages.setVisibility(View.GONE);
        }

        if (mBatchHelper.getBatchDocs().size() - noPages > 0) {
            tvNumberOfPhotos.setVisibility(View.VISIBLE);
            tvNumberOfPhotos.setText(getResources().getQuantityString(
                    R.plurals.upload_confirmation_plural_number_photos,
                    mBatchHelper.getBatchDocs().size() - noPages,
                    mBatchHelper.getBatchDocs().size() - noPages));
        } else {
            tvNumberOfPhotos.setVisibility(View.GONE);
        }
    }

    /* ==============================
     * ---- Argument functions ----
     * ============================== */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those onCreate reads on recreation. A rotation during an upload therefore
        // keeps the batch, recipient, source and operation id.
        outState.putLong(KEY_OPERATION_ID, mOperationId);
        outState.putParcelable("recipient_model_extra", mRecipientHelper);
        outState.putParcelable("upload_model_extra", mBatchHelper);
        outState.putString("extra_upload_source", mUploadRequestSource);
    }

    /* ---- Argument functions ---- */

    /* ==============================
     * ---- Activity life cycle functions ----
     * ============================== */
    @Override protected void onResume() {
        super.onResume();
        // An id above 1 means an upload was started before the activity was recreated.
        // SendBatchOperation checks the doc types again and resubmits under that same id.
        if (mOperationId > 1) {
            SendBatchOperation();
        }
    }

    /* ---- Activity life cycle functions---- */

    /* ==================================
     * ---- Screen Operations functions ----
     * ================================== */
    private void DiscardBatchOperation() {
        // Asks for confirmation before discarding. Back or an outside touch cannot dismiss the
        // dialog, and only Yes leads to navigate(), which invalidates the batch.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.dialog_title_confirm);
        alertBuilder.setMessage(R.string.dialog_message_delete_scanned_batch);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                navigate();
            }
        });
        alertBuilder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Returns to the document-scan list for the batch type and passes the batch, recipient and
     * source back. An unknown type goes to the general document list. CLEAR_TOP with SINGLE_TOP
     * reuses an instance of that list already on the back stack instead of stacking a new one.
     */
    private void AddMorePagesOperation() {
        Intent backIntent;
        switch (mBatchHelper.getBatchType()) {
            case "Claim":
                backIntent = new Intent(this, ClaimDocScanUploadsListActivity.class);
                backIntent.putExtra("uploads_for_extra", "claims");
                break;
            case "Accident":
                backIntent = new Intent(this, AccidentDocScanUploadsListActivity.class);
                backIntent.putExtra("uploads_for_extra", "accidents");
                break;
            case "PhotoScan":
                backIntent = new Intent(this, PhotoScanDocScanUploadsListActivity.class);
                backIntent.putExtra("uploads_for_extra", "photo_scan");
                break;
            case "Document":
            default:
                backIntent = new Intent(this, DocScanUploadsListActivity.class);
                backIntent.putExtra("uploads_for_extra", "doc_scan");
                break;
        }
        backIntent.putExtra("upload_model_extra", mBatchHelper);
        backIntent.putExtra("extra_upload_source", mUploadRequestSource);
        backIntent.putExtra("recipient_model_extra", mRecipientHelper);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        backIntent.setAction("add_more_pages");
        startActivity(backIntent);
        finish();
    }

    /**
     * Works the same way as AddMorePagesOperation but targets the photo lists. PhotoScan and any
     * other type, Document included, go to the photo-scan photo list, and the action is also
     * add_more_pages.
     */
    private void AddMorePhotosOperation() {
        Intent backIntent;
        switch (mBatchHelper.getBatchType()) {
            case "Claim":
                backIntent = new Intent(this, ClaimPhotoUploadsListActivity.class);
                backIntent.putExtra("uploads_for_extra", "claims");
                break;
            case "Accident":
                backIntent = new Intent(this, AccidentPhotoUploadsListActivity.class);
                backIntent.putExtra("uploads_for_extra", "accidents");
                break;
            case "PhotoScan":
            default:
                backIntent = new Intent(this, PhotoScanPhotoUploadsListActivity.class);
                backIntent.putExtra("uploads_for_extra", "photo_scan");
                break;
        }
        backIntent.putExtra("upload_model_extra", mBatchHelper);
        backIntent.putExtra("extra_upload_source", mUploadRequestSource);
        backIntent.putExtra("recipient_model_extra", mRecipientHelper);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        backIntent.setAction("add_more_pages");
        startActivity(backIntent);
        finish();
    }

    /**
     * Uploads only when CheckDocType passes. Otherwise CheckDocType has already shown an error or
     * the missing-doc-type dialog.
     */
    private void SendBatchOperation() {
        if (CheckDocType()) {
            performOperation();
        }
    }

    private void performOperation() {
        // Keeps an id carried across recreation or a failed attempt. A new id is taken only while
        // it is below 1, as with the initial -1.
        if (mOperationId < 1) {
            mOperationId = Processor.getId();
        }

        showProgressDialog(getString(R.string.dialog_progress_uploading));

        // A new Processor is built for every send, and the result reaches this activity through
        // mObserver.
        Processor<NotificationWrapperModel> processor = new Processor<>();
        processor.performOperation(mOperationId, new UploadBatchOperation(this, mBatchHelper), mObserver);
    }
    /* ---- Screen Operations functions ---- */

    /* ==================================
     * ---- Navigation functions ----
     * ================================== */
    private void navigate() {
        // Routes back to the screen the upload was started from. An unknown source ends on the
        // home screen with the same flags as go_to_home_screen.
        switch (mUploadRequestSource) {
            case "go_to_home_screen":
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                break;
            case "go_to_load_list_view":
                Intent loadsListIntent = new Intent(this, LoadsListActivity.class);
                loadsListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(loadsListIntent);
                break;
            case "go_to_load_view":
                Intent loadViewIntent = new Intent(this, LoadInfoActivity.class);
                loadViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(loadViewIntent);
                break;
            case "go_to_stop_view":
                Intent stopViewIntent = new Intent(this, LoadStopActivity.class);
                stopViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(stopViewIntent);
                break;
            case "go_to_external_app":
                Intent integrationIntent = new Intent(this, IntegrationActivity.class);
                integrationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Marks the external scan as finished before IntegrationActivity starts.
                ExternalIntegrationHelper.setScanFinished(true);
                startActivity(integrationIntent);
                break;
            default:
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
        }
        // Reached only from the discard confirmation. The batch is invalidated after the next
        // screen has been started, and then this screen closes.
        mBatchHelper.invalidate();
        finish();
    }
    /* ---- Navigation functions ---- */

    public boolean CheckDocType() {
        // Collects each batch doc as a DocTypeModel of name and value, for CheckRequiredDocuments
        // to compare against.
        List<DocTypeModel> existingDocuments = new ArrayList<>();
        for (BatchDocHelper docHelper : mBatchHelper.getBatchDocs()) {
            Log.d(TAG, "type = " + docHelper.getType() + " value = " + docHelper.getValue() + " name = " + docHelper.getName());
            existingDocuments.add(new DocTypeModel(docHelper.getName(), docHelper.getValue()));
            // This fails on the first doc with a null value, but only when the upload helper lists
            // doc types. Any other doc with a null value has it set to an empty string.
            if (docHelper.getValue() == null && recipientHaveDoctypes()) {
                showError(R.string.error_empty_doc_type);
                return false;
            } else if (docHelper.getValue() == null) {
                docHelper.setValue("");
            }
        }
        // Returns true only when no doc failed the null check above and no required doc type is
        // missing. The dialog still lets the user upload anyway.
        List<DocTypeModel> missingDocuments = CheckRequiredDocuments(existingDocuments);
        if (missingDocuments.size() > 0) {
            ShowMissingDocTypeDialog(missingDocuments);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The required list is the upload helper's doc types that also appear in the integration
     * scheme list. If that list is empty, the required-doc-type list is used instead, and with
     * both empty nothing is reported. For example, required A and B with only A in the batch
     * returns [B]. Matching uses List.contains, so it depends on DocTypeModel equality.
     */
    private List<DocTypeModel> CheckRequiredDocuments(final List<DocTypeModel> existingDocuments) {
        List<DocTypeModel> result = new ArrayList<>();
        List<DocTypeModel> requiredDocuments = new ArrayList<>();
        List<DocTypeModel> integrationDT = ExternalIntegrationHelper.getSchemeDocTypes();
        // Without an upload helper there is nothing to require, so an empty list comes back and
        // the upload proceeds.
        if (mUploadHelper == null) {
            return result;
        }

        if (integrationDT.size() > 0) {
            for (DocTypeModel doc: mUploadHelper.getDocTypes()) {
                if (integrationDT.contains(doc)) {
                    requiredDocuments.add(doc.clone());
                }
            }
            for (DocTypeModel doc: requiredDocuments) {
                if (!existingDocuments.contains(doc)) {
                    result.add(doc);
                }
            }
        } else {
            if (ExternalIntegrationHelper.getRequiredDocTypes().size() > 0) {
                for (DocTypeModel doc : mUploadHelper.getDocTypes()) {
                    if (ExternalIntegrationHelper.getRequiredDocTypes().contains(doc)) {
                        requiredDocuments.add(doc.clone());
                    }
                }
                for (DocTypeModel doc: requiredDocuments) {
                    if (!existingDocuments.contains(doc)) {
                        result.add(doc);
                    }
                }
            }
        }

        return result;
    }

    /**
     * True only when the upload helper exists and lists at least one doc type. CheckDocType uses
     * it to decide whether a null doc value is an error.
     */
    private boolean recipientHaveDoctypes() {
        return mUploadHelper != null && mUploadHelper.getDocTypes() != null && mUploadHelper.getDocTypes().size() > 0;
    }

    private void ShowMissingDocTypeDialog(List<DocTypeModel> missingDocuments) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The count picks the plural form of the title. For example, 2 missing types select the
        // form for 2 with the number filled in.
        String title = getResources().getQuantityString(R.plurals.dialog_message_doc_type_missing, missingDocuments.size(), missingDocuments.size());
        builder.setTitle(title);
        String msg = "";
        // Each missing type becomes one bold line of id and name, which Html.fromHtml renders.
        for (DocTypeModel missing: missingDocuments) {
            msg += "<b>" + missing.getId() + " " + missing.getName() + "</b><br/>";
        }
        builder.setMessage(Html.fromHtml(msg));
        // Add more returns to the document-scan list. Continue calls performOperation directly and
        // skips CheckDocType, so this dialog does not come up again.
        builder.setNegativeButton(R.string.dialog_btn_add_more, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AddMorePagesOperation();
            }
        });
        builder.setPositiveButton(R.string.dialog_btn_continue_anyway, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                performOperation();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }
}
