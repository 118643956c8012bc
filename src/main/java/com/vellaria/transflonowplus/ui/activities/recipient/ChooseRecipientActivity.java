/*
 * Lets the user pick a recipient for an upload flow, then forwards to ResolveNextUploadActivity,
 * choosing the intent from the purpose string in uploads_for_extra. The batch and result code that
 * come back are kept and saved across recreation. Leaving this screen after a successful result
 * therefore asks for confirmation first. Both back and up presses go through onBackNavigation.
 */
package com.vellaria.transflonowplus.ui.activities.recipient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.fragments.recipient.ChooseRecipientFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.OnUserNavigationListener;
import com.vellaria.transflonowplus.util.StringUtils;

public class ChooseRecipientActivity extends BaseActivity implements OnUserNavigationListener {
    private static final String CHOOSE_RECIPIENT_FRAGMENT = ChooseRecipientFragment.class.getName();
    /**
     * Tags results coming back from ResolveNextUploadActivity; onActivityResult ignores every
     * other request code.
     */
    private static final int REQUEST_CODE = 3842;
    private static final String KEY_ACTIVITY_RESULT = "activity_result_out";

    private String mChooseRecipientFor = null;
    /**
     * Null until a returned result or saved state supplies one; it is passed to each next-upload
     * intent.
     */
    private BatchHelper mBatchHelper = null;
    private String mLoadNumber;
    private String mBolNumber;
    private boolean mFromExternalApp;
    // -3 means no result has come back yet
    private int mActivityResult = -3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        addAlertsMessagesHomeIcons();

        // Extras are read on every creation, including after recreation, because only the batch
        // and result code go into the saved state.
        Bundle args = getIntent().getExtras();
        mChooseRecipientFor = args.getString("uploads_for_extra");
        mLoadNumber = args.getString("load_id");
        mBolNumber = args.getString("bol_number");
        mFromExternalApp = args.getBoolean("from_external_app", false);

        if (savedInstanceState == null) {
            placeProperFragment(CHOOSE_RECIPIENT_FRAGMENT, args);
        } else {
            mBatchHelper = savedInstanceState.getParcelable("upload_model_extra");
            // Falls back to the -3 no-result sentinel when the key is missing.
            mActivityResult = savedInstanceState.getInt(KEY_ACTIVITY_RESULT, -3);
        }
    }

    @Override
    public void onBackPressed() {
        onBackNavigation();
    }

    @Override
    public void onUpButtonClicked() {
        onBackNavigation();
    }

    @Override
    public void onNext(Bundle bundle) {
        // Continues only with a non-empty purpose and a non-null bundle; otherwise it shows a
        // JustThrowable with code -1.
        if (!StringUtils.isEmpty(mChooseRecipientFor) && bundle != null) {
            RecipientHelper recipient = bundle.getParcelable("recipient_model_extra");

            Intent intent = null;

            // For example, doc_scan builds a doc-scan intent with -1 as its Long argument plus the
            // load and BOL numbers, while claims and accidents pass only the recipient and batch.
            switch (mChooseRecipientFor) {
                case "doc_scan":
                    intent = ResolveNextUploadActivity.getDocScanIntent(this, recipient, mBatchHelper, Long.valueOf(-1L), mLoadNumber, mBolNumber, null);
                    break;
                case "claims":
                    intent = ResolveNextUploadActivity.getClaimsIntent(this, recipient, mBatchHelper);
                    break;
                case "accidents":
                    intent = ResolveNextUploadActivity.getAccidentsIntent(this, recipient, mBatchHelper);
                    break;
            }

            assert intent != null;
            // Forwarded so the next screen sees the same external-app flag this one was launched
            // with.
            intent.putExtra("from_external_app", mFromExternalApp);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            showError(new JustThrowable(-1));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            mActivityResult = resultCode;
            // A null data intent keeps the earlier batch, but the result code is still recorded.
            if (data != null) {
                mBatchHelper = data.getParcelableExtra("upload_model_extra");
            }
        }
    }

    public void onBackNavigation() {
        // RESULT_OK is -1, so both the -3 sentinel and RESULT_CANCELED (0) skip the dialog and
        // leave at once.
        if (mActivityResult == RESULT_OK) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.dialog_title_confirm);
            alertBuilder.setMessage(R.string.dialog_message_delete_scanned_batch);
            // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick Yes
            // or Cancel.
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Calls the base implementation directly, because this class's own
                    // onUpButtonClicked would open the dialog again.
                    ChooseRecipientActivity.super.onUpButtonClicked();
                }
            });
            alertBuilder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alertBuilder.create();
            alert.show();
        } else {
            super.onUpButtonClicked();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated screen still holds the batch and still asks before leaving after a
        // successful result.
        outState.putParcelable("upload_model_extra", mBatchHelper);
        outState.putInt(KEY_ACTIVITY_RESULT, mActivityResult);
    }
}
