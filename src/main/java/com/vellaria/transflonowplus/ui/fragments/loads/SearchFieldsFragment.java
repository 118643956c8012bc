/*
 * Runs a load-number search for the active recipient and, on success, opens the load detail screen
 * and closes the current activity. The labeled button validates the field, then performOperation
 * checks the failed-attempt lock in blockSearch before it submits a
 * SearchDeliveryByLoadNumberOperation through Processor, with mObserver receiving the result. The
 * failed-attempt count and the lock start time live in Chest rather than in fields, so they are
 * not tied to this fragment instance. The observer clears both values on success and increments
 * the count on error. The recipient and the typed load number are saved and restored across
 * re-creation.
 */
package com.vellaria.transflonowplus.ui.fragments.loads;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.fields.FieldModel;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadSearchResponseModel;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.load.SearchDeliveryByLoadNumberOperation;
import com.vellaria.transflonowplus.ui.activities.loads.LoadInfoActivity;
import com.vellaria.transflonowplus.ui.fragments.BaseFragment;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.KeyboardUtil;
import com.vellaria.transflonowplus.util.Log;

import java.util.Calendar;

import rx.Observer;

public class SearchFieldsFragment extends BaseFragment {
    private static final String LOAD_NUMBER_OUT_KEY = "::load_number_out_key";
    /**
     * Key for the time, in milliseconds, at which the fifth consecutive failure happened. The lock
     * window is measured from this value.
     */
    private static final String FAILED_SEARCH_BLOCKED_TIME = "FAILED_SEARCH_BLOCKED_TIME";
    /**
     * Key for the count of consecutive failed searches. Success or an expired lock resets it to 0.
     */
    private static final String FAILED_SEARCH_ATTEMPT_KEY = "FAILED_SEARCH_ATTEMPT_KEY";
    private static final String RECIPIENT_OUT_KEY = "::recipient_out_key";

    private final static String TAG = Log.getNormalizedTag(SearchFieldsFragment.class);

    private TransField mLoadNumberField;
    private RecipientHelper mRecipientHelper;

    /**
     * The value -1 means no id has been taken yet. The first search takes one from
     * Processor.getId(), and later searches reuse it.
     */
    private long mOperationId = -1;

    private Observer<LoadSearchResponseModel> mObserver = new SimpleObserver<LoadSearchResponseModel>() {
        public void onNext(LoadSearchResponseModel loadSearchResponseModel) {
            // A null activity means the fragment is detached. In that case the result is dropped
            // and the counters are left unchanged.
            if (getActivity() != null) {
                Chest.putInt(FAILED_SEARCH_ATTEMPT_KEY, 0);
                Chest.putInt(FAILED_SEARCH_BLOCKED_TIME, 0);
                hideProgressDialog();
                openLoadDetailView(loadSearchResponseModel);
                // Finishing the host activity after startActivity removes the search screen once
                // the detail screen has been launched.
                getActivity().finish();
            }
        }

        @Override
        public void onError(Throwable e) {
            if (getActivity() != null) {
                // The field is cleared on every failed search, so the user has to retype the
                // number.
                mLoadNumberField.setText("");
                int failedAttempt = Chest.getInt(FAILED_SEARCH_ATTEMPT_KEY, 0);
                Chest.putInt(FAILED_SEARCH_ATTEMPT_KEY, ++failedAttempt);
                // The timestamp is written only when the count reaches exactly 5. Later failures
                // during a lock keep incrementing the count but do not move the lock start.
                if (failedAttempt == 5) {
                    Chest.putLong(FAILED_SEARCH_BLOCKED_TIME, Calendar.getInstance().getTimeInMillis());
                }
                hideProgressDialog();
                showError(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the saved recipient is used, and Chest is not read again.
        if (savedInstanceState != null) {
            mRecipientHelper = savedInstanceState.getParcelable(RECIPIENT_OUT_KEY);
        } else {
            mRecipientHelper = Chest.getRecipientActived(getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_load, container, false);
        mLoadNumberField = (TransField) v.findViewById(R.id.et_load_number);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FieldModel searchLoadNumberModel = new FieldModel();
        searchLoadNumberModel.setRequired(true);
        searchLoadNumberModel.setName(getString(R.string.hint_search_load_number));
        searchLoadNumberModel.setDataType("All");
        FieldHelper searchLoadNumber = new FieldHelper(searchLoadNumberModel);
        mLoadNumberField.setFieldConfig(searchLoadNumber);
        mLoadNumberField.requestFocus();
        // The saved text is applied after setFieldConfig, so it is not overwritten by the new
        // configuration.
        if (savedInstanceState != null) {
            mLoadNumberField.setText(savedInstanceState.getString(LOAD_NUMBER_OUT_KEY));
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addLabeledButton(R.string.search_label);
    }


    @Override
    public void onResume() {
        super.onResume();
        initActionListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(RECIPIENT_OUT_KEY, mRecipientHelper);
        outState.putString(LOAD_NUMBER_OUT_KEY, mLoadNumberField.getValue());
    }

    @Override
    public void onLabeledButtonClicked() {
        String loadNumberValidationResult = mLoadNumberField.validate();
        // validate() returns an empty or null string when the input passes. Any other string is
        // the message shown in the toast.
        if (TextUtils.isEmpty(loadNumberValidationResult)) {
            performOperation(mRecipientHelper.getRecipientId(), mLoadNumberField.getValue());
        } else {
            KeyboardUtil.showKeyboard(getActivity(), mLoadNumberField);
            mLoadNumberField.requestFocus();
            showToast(loadNumberValidationResult);
        }
    }

    private void performOperation(String recipientId, String loadNumber) {
        KeyboardUtil.hideKeyboard(getContext(), mLoadNumberField);
        boolean blocked = blockSearch();
        if (!blocked) {
            // This reuses the id from an earlier search when there is one (values of 1 or more).
            if (mOperationId < 1) {
                mOperationId = Processor.getId();
            }
            Processor<LoadSearchResponseModel> searchLoadProcessor = new Processor<>();

            searchLoadProcessor.performOperation(
                    mOperationId,
                    new SearchDeliveryByLoadNumberOperation(getActivity().getApplicationContext(), recipientId, loadNumber),
                    mObserver);

            showProgressDialog(R.string.action_searching);
        }

    }

    /**
     * Returns true while the lock is active and shows the remaining time. When the lock has
     * expired, it resets both counters and lets the search continue.
     */
    private boolean blockSearch() {
        final boolean[] blocked = {false};
        int failedAttempt = Chest.getInt(FAILED_SEARCH_ATTEMPT_KEY, 0);
        if (failedAttempt >= 5) {
            Calendar currentTime = Calendar.getInstance();
            long beforeBlockingTime = Chest.getLong(FAILED_SEARCH_BLOCKED_TIME, 0);
            // Example: with a 600 s setting, a lock that started 650,000 ms ago has expired, so
            // both counters are reset. A lock that started 150,000 ms ago is still active.
            if (currentTime.getTimeInMillis() - beforeBlockingTime > (BehaviorHelper.getSearchLoadBlockTimeInSeconds() * 1000)) {
                Chest.putInt(FAILED_SEARCH_ATTEMPT_KEY, 0);
                Chest.putInt(FAILED_SEARCH_BLOCKED_TIME, 0);
            } else {
                mLoadNumberField.setText("");
                // Integer division truncates the remaining time. For 450,000 ms left this gives 7:
                // the plural form is picked with 7, and the message shows 8.
                int minutes = (int) ((BehaviorHelper.getSearchLoadBlockTimeInSeconds() * 1000) - (currentTime.getTimeInMillis() - beforeBlockingTime)) / (1000 * 60);
                showError(getResources().getQuantityString(R.plurals.search_load_lock_message, minutes, minutes + 1));
                blocked[0] = true;
            }
        }
        return blocked[0];
    }


    private void openLoadDetailView(LoadSearchResponseModel model) {

        Intent intent = new Intent(getContext(), LoadInfoActivity.class);
        // Passes the found load id and the current recipient id to LoadInfoActivity.
        intent.putExtra("load_id", model.getLoadId());
        intent.putExtra("load_recipient_id", mRecipientHelper.getRecipientId());
        startActivity(intent);
    }

}
