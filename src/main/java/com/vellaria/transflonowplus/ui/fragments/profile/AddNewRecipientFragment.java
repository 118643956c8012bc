/*
 * Lets the user enter a recipient id and look up that recipient before it is added to the current
 * user. Both the keyboard Send action and the labeled Next button lead to validateAndContinue. It
 * rejects ids the user already has and empty input, then starts a ProcessorHelper lookup whose id
 * is kept in mOperationId. GetRecipientInfoObserver shows either RecipientErrorDialog or
 * RecipientConfirmationDialog, and the confirmation dialog's Proceed button opens
 * FillRecipientInfoActivity. mOperationId, the typed id, the user and the profile flag are saved
 * with the instance state, and a pending lookup is requested again with the saved id after
 * recreation.
 */
package com.vellaria.transflonowplus.ui.fragments.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.fields.FieldModel;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.ui.activities.profile.FillRecipientInfoActivity;
import com.vellaria.transflonowplus.ui.fragments.BaseFragment;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import rx.Observer;

/**
 * Screen for adding a new recipient to the current user.
 */
@SuppressWarnings("CanBeFinal")
public class AddNewRecipientFragment extends BaseFragment {
  private static final String TAG = Log.getNormalizedTag(AddNewRecipientFragment.class);
  protected static final String KEY_OPERATION_ID = "operation_id_key";
  private static final String KEY_RECIPIENT_ID = "recipient_id_key";

  protected UserHelper mUserHelper;
  protected long mOperationId;
  /**
   * Each fragment instance creates its own observer, so a recreated fragment passes its new
   * instance to the restored lookup in onActivityCreated.
   */
  protected Observer<RecipientHelper> mGetRecipientInfoObserver = new GetRecipientInfoObserver();
  protected TransField mRecipientIdTransField;
  protected TextView.OnEditorActionListener mValidateAndContinueActionListener =
      new TextView.OnEditorActionListener() {
            // Only IME_ACTION_SEND starts validation, and other editor actions are ignored.
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              if (actionId == EditorInfo.IME_ACTION_SEND) {
                validateAndContinue();
              }
              // Returning false leaves the event unconsumed, so the framework's default handling
              // of the editor action still runs.
              return false;
            }
          };
  private CheckBox mIsDefaultCheckBox;
  private boolean mFlagFromProfile;

  /**
   * Saved state wins over the launching intent. Both use the keys "user_model_extra" and
   * "flag_from_profile", so onSaveInstanceState must keep writing those exact keys.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      mUserHelper = savedInstanceState.getParcelable("user_model_extra");
      mFlagFromProfile = savedInstanceState.getBoolean("flag_from_profile", false);
    } else {
      mUserHelper = getActivity()
          .getIntent()
          .getParcelableExtra("user_model_extra");
      mFlagFromProfile = getActivity().getIntent().getBooleanExtra("flag_from_profile", false);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_add_recipient, container, false);
    assert root != null;
    mRecipientIdTransField = (TransField) root.findViewById(R.id.et_recipient_id);
    mRecipientIdTransField.setUpperCaseCharacters();
    mRecipientIdTransField.setOnEditorActionListener(mValidateAndContinueActionListener);
    mIsDefaultCheckBox = (CheckBox)root.findViewById(R.id.cb_is_default_recipient);

    // The field config is applied on every creation; the prefills only on first creation.
    FieldModel recipientModel = new FieldModel();
    recipientModel.setRequired(true);
    recipientModel.setName(getString(R.string.hint_registration_info_recipient_id));
    recipientModel.setDataType("Alpha");
    // The name set on the model becomes the field config's name, which areFieldsValid puts at the
    // start of its empty-field toast.
    FieldHelper recipientId = new FieldHelper(recipientModel);
    mRecipientIdTransField.setFieldConfig(recipientId);
    if (savedInstanceState == null) {
      // A recipient id passed by the launching intent prefills the field. If the extra is absent,
      // the field stays as inflated.
      String UnknownRecipient = getActivity().getIntent()
              .getStringExtra("external_app_new_recipient");
      if(UnknownRecipient != null) {
        mRecipientIdTransField.setText(UnknownRecipient);
      }
      // Debug builds prefill a test recipient id
      if (isDebugBuild()) {
        // The first test id is used unless the user already has it, and then the second one is
        // used. This keeps the duplicate check in validateAndContinue from rejecting the prefill
        // at once.
        if(mUserHelper.getRecipient("TFLO02F1") == null){
          mRecipientIdTransField.setText("TFLO02F1");
        } else mRecipientIdTransField.setText("TFLO01F3");
      }
    }
    return root;
  }

  /**
   * This runs after onCreateView, so text restored here replaces whatever the view was given at
   * inflation.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initActionListener();
    setLabeledButton();
    if (savedInstanceState != null) {
      // TransField keeps no state of its own, so the typed id is restored here.
      mRecipientIdTransField.setText(savedInstanceState.getString(KEY_RECIPIENT_ID));
      // A missing key yields -1, and both observer callbacks reset the id to -1. Only ids above 1
      // are resumed, so a finished or never-started lookup is not requested again.
      mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID, -1);
      if (mOperationId > 1) {
        Log.i(TAG, "Operation restored");
        // The recipient id is read from the text restored just above, so the restore must stay
        // before this lookup.
        String recipientId = mRecipientIdTransField.getText().toString().trim();
        ProcessorHelper.getInstance()
            .getRecipientInfo(recipientId, mOperationId, mGetRecipientInfoObserver);
      }
    }
  }

  protected void setLabeledButton() {
    addLabeledButton(R.string.action_next);
  }

  @Override public void onLabeledButtonClicked() {
    validateAndContinue();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong(KEY_OPERATION_ID, mOperationId);
    // The raw text is saved untrimmed, and every reader trims it when it uses it.
    outState.putString(KEY_RECIPIENT_ID, mRecipientIdTransField.getText().toString());
    outState.putBoolean("flag_from_profile", mFlagFromProfile);
    if (mUserHelper != null) {
      outState.putParcelable("user_model_extra", mUserHelper);
    }
  }

  /**
   * If the user already has the trimmed id (for example " ABC " becomes "ABC"), the already-exists
   * dialog is shown and no request is sent. A null mUserHelper skips that check. On success the
   * progress dialog stays up until GetRecipientInfoObserver hides it.
   */
  protected void validateAndContinue() {
    String recipientId = mRecipientIdTransField.getText().toString().trim();

    if ((mUserHelper != null) && (mUserHelper.getRecipient(recipientId) != null)) {
      showRecipientErrorDialog(getString(R.string.dialog_message_recipient_already_exists));
    } else {
      boolean fieldsAreValid = areFieldsValid();
      if (fieldsAreValid) {
        showProgressDialog();
        mOperationId =
            ProcessorHelper.getInstance().getRecipientInfo(recipientId, mGetRecipientInfoObserver);
      }
    }
  }

  /**
   * The only check is emptiness after trimming. For example, "   " trims to "", which shows
   * "<field name> field <message>" as a toast, moves focus back to the field and returns false.
   */
  protected boolean areFieldsValid() {
    // The recipient id field must not be empty.
    String recipientId = mRecipientIdTransField.getText().toString().trim();
    boolean isValid;
    if (StringUtils.isEmpty(recipientId)) {
      showToast(mRecipientIdTransField.getFieldConfig().getFieldName()
          + " field " + getString(R.string.error_field_cant_be_empty));
      mRecipientIdTransField.requestFocusFromTouch();
      isValid = false;
    } else {
      isValid = true;
    }
    return isValid;
  }

  protected void showProgressDialog() {
    showProgressDialog(R.string.dialog_progress_validating);
  }

  /**
   * The message travels in the arguments bundle, which the framework keeps when it recreates the
   * dialog fragment.
   */
  protected void showRecipientErrorDialog(String errorMessage) {
    Bundle args = new Bundle();
    args.putString(RecipientErrorDialog.EXTRA_ERROR_MESSAGE, errorMessage);
    RecipientErrorDialog dialog = new RecipientErrorDialog();
    dialog.setArguments(args);
    dialog.show(getFragmentManager(), "recipient_error_dialog");
  }

  /**
   * The class is public and static, so the fragment framework can create it again with its
   * no-argument constructor.
   */
  public static class RecipientErrorDialog extends DialogFragment {
    public static final String EXTRA_ERROR_MESSAGE = "error_message_extra";

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      String errorMessage = getArguments().getString(EXTRA_ERROR_MESSAGE);
      AlertDialog dialog = new AlertDialog.Builder(getActivity())
          .setTitle(R.string.dialog_title_recipient_error)
          .setMessage(errorMessage)
          .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
          .create();
      // Tapping outside the dialog dismisses it, in addition to the OK button.
      dialog.setCanceledOnTouchOutside(true);
      return dialog;
    }
  }

  /**
   * This is an inner class so it can reach the fragment's fields and dialogs. Both callbacks clear
   * mOperationId first, so a later saved state does not resume a finished lookup.
   */
  protected class GetRecipientInfoObserver extends SimpleObserver<RecipientHelper> {
    @Override public void onError(Throwable throwable) {
      mOperationId = -1;
      hideProgressDialog();
      if (throwable instanceof JustThrowable) {
        JustThrowable justThrowable = ((JustThrowable) throwable);
        // 5000: the recipient id is not valid
        if (justThrowable.getErrorCode() == ErrorsFabric.TRANSFLO_SERVER_ERROR) {
          showRecipientErrorDialog(justThrowable.getMessage());
        } else {
          showError(justThrowable);
        }
      } else {
        showError(throwable);
      }
    }

    @Override public void onNext(RecipientHelper recipientHelper) {
      mOperationId = -1;
      Log.d(TAG, "recipient received: " + recipientHelper.getRecipientId());
      hideProgressDialog();
      // The checkbox is read when the result arrives, not when the lookup started, so toggling it
      // while waiting still counts.
      recipientHelper.setDefault(mIsDefaultCheckBox.isChecked());
      // These keys are the ones RecipientConfirmationDialog reads, and its Proceed button passes
      // them on to FillRecipientInfoActivity.
      Bundle args = new Bundle();
      args.putParcelable("user_model_extra", mUserHelper);
      args.putParcelable("recipient_model_extra", recipientHelper);
      args.putBoolean("flag_from_profile", mFlagFromProfile);
      RecipientConfirmationDialog recipientConfirmationDialog = new RecipientConfirmationDialog();
      recipientConfirmationDialog.setArguments(args);
      recipientConfirmationDialog.show(getFragmentManager(), "confirmation_dialog");
    }
  }

  public static class RecipientConfirmationDialog extends DialogFragment {

    private boolean mFlagFromProfile;

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
      mFlagFromProfile = getArguments().getBoolean("flag_from_profile", false);
      RecipientHelper recipient = getArguments().getParcelable(
          "recipient_model_extra");
      assert recipient != null;
      return new AlertDialog.Builder(getActivity())
          .setTitle(R.string.dialog_title_adding_recipient)
          .setMessage(getString(R.string.dialog_message_adding_recipient,
              recipient.getRecipientType(), recipient.getRecipientId(),
              recipient.getRecipientName()))
          .setPositiveButton(R.string.label_proceed, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent(getActivity(), FillRecipientInfoActivity.class);
              // The whole argument bundle is copied into the intent's extras, so the activity
              // receives the user, the recipient and the profile flag.
              intent.putExtras(getArguments());
              intent.putExtra("flag_from_profile", mFlagFromProfile);
              startActivity(intent);
            }
          })
          .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
          .create();
    }
  }

}
