/*
 * Hosts the recipient-editing fragment. When that fragment reports the edited user and recipient
 * through onActions, it sends an UpdateRegistrationOperation through Processor while a progress
 * dialog shows. On success it sets RESULT_OK with the recipient and goes back to HomeActivity; on
 * failure it hides the dialog and shows the error. Both helpers are saved and restored across
 * recreation, and launchActivityForResult supplies the recipient extra the fragment reads.
 */
package com.vellaria.transflonowplus.ui.activities.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.RegistrationModel;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.registration.UpdateRegistrationOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.fragments.profile.BaseFillRecipientInfoFragment;

import rx.Observer;

public class EditRecipientFieldsActivity extends BaseActivity implements BaseFillRecipientInfoFragment.OnActionsListener {
    private static final String FRAGMENT_TAG_EDIT_RECIPIENT = BaseFillRecipientInfoFragment.class.getName();

    private RecipientHelper mRecipientHelper;
    private UserHelper mUserHelper;

    /**
     * -1 means no update is running. performRegisterOperation replaces any value below 1 with a
     * fresh Processor id, and both observer callbacks set it back to -1.
     */
    private long mRegisterOperationId = -1;

    /**
     * Started from a fragment, so the result is delivered to that fragment's onActivityResult with
     * the given request code.
     */
    public static void launchActivityForResult(Fragment fragment, RecipientHelper recipient, int requestCode) {
        Intent launchIntent = new Intent(fragment.getActivity(), EditRecipientFieldsActivity.class);
        launchIntent.putExtra("recipient_model_extra", recipient);
        fragment.startActivityForResult(launchIntent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        if (savedInstanceState == null) {
            placeProperFragment(FRAGMENT_TAG_EDIT_RECIPIENT, getIntent().getExtras());
        } else {
            mUserHelper = savedInstanceState.getParcelable("user_model_extra");
            mRecipientHelper = savedInstanceState.getParcelable("recipient_model_extra");
        }
        // Cancellation is the default answer, so leaving without a successful update reports
        // RESULT_CANCELED; onNext replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user_model_extra", mUserHelper);
        outState.putParcelable("recipient_model_extra", mRecipientHelper);
    }

    private Observer<RegistrationModel> mRegisterObserver = new SimpleObserver<RegistrationModel>() {
        @Override
        public void onNext(RegistrationModel registrationModel) {
            mRegisterOperationId = -1;
            hideProgressDialog();

            Intent intent = new Intent();
            intent.putExtra("recipient_model_extra", mRecipientHelper);
            // The result is set before finish so the launching fragment receives the edited
            // recipient. The clear-top, single-top Home intent then removes activities stacked
            // above an existing HomeActivity rather than adding another one.
            setResult(Activity.RESULT_OK, intent);


            Intent homeActivity = new Intent(EditRecipientFieldsActivity.this, HomeActivity.class);
            homeActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeActivity);
            finish();
        }

        @Override
        public void onError(Throwable throwable) {
            mRegisterOperationId = -1;
            hideProgressDialog();

            showError(throwable);
        }
    };

    @Override
    public void onActions(UserHelper userHelper, RecipientHelper recipientHelper) {
        mUserHelper = userHelper;
        // Stored before the operation starts because performRegisterOperation reads mUserHelper
        // and onNext returns mRecipientHelper.
        mRecipientHelper = recipientHelper;

        showRegistrationProgressDialog();
        performRegisterOperation();
    }

    private void performRegisterOperation() {
        // An id is kept while one is held, so repeated calls reuse it; a new one is taken only
        // when the field is below 1.
        if (mRegisterOperationId < 1) {
            mRegisterOperationId = Processor.getId();
        }

        Processor<RegistrationModel> processor = new Processor<>();
        processor.performOperation(mRegisterOperationId, new UpdateRegistrationOperation(this, mUserHelper), mRegisterObserver);
    }

    public void showRegistrationProgressDialog() {
        showProgressDialog(R.string.dialog_progress_registering);
    }
}
