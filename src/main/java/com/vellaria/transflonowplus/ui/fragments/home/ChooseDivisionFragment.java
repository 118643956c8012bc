/*
 * Lists the user's recipients grouped under type headers, followed by fixed option rows, and makes
 * the tapped recipient the active one before opening HomeActivity. populateList rebuilds the rows
 * on every onStart. A tap on a recipient row either activates that recipient at once, or first
 * runs a remote validation whose observer leads to onValidationSuccess or onValidationFailed.
 * tempRecipient and intentToStart carry the choice from the tap to those callbacks and to the
 * edit-registration result. Activation stores the division id and a validity entry in Chest and
 * sets the active recipient.
 */
package com.vellaria.transflonowplus.ui.fragments.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.model.recipients.RecipientValidationResponseModel;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.profile.EditRecipientFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.profile.MyProfileActivity;
import com.vellaria.transflonowplus.ui.activities.truckstop.TruckStopActivity;
import com.vellaria.transflonowplus.ui.adapters.home.HomeDelegatingAdapter;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.AdditionalOptionsDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.HomeHeaderDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.HomeHeaderNameDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.IconAndTextDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.NameAndLogoRecipientItemDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.TransfloLogoDelegate;
import com.vellaria.transflonowplus.ui.fragments.BaseListFragment;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.GroupByDefaultAndTypeMapComparator;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Observer;

public class ChooseDivisionFragment extends BaseListFragment {
    private static final String TAG = Log.getNormalizedTag(ChooseDivisionFragment.class);

    /**
     * Shared with mAdapter. populateList clears and refills this same list, so the adapter keeps
     * its reference.
     */
    private List<DelegateAdapterDataModel> mAdapterData;
    private HomeDelegatingAdapter mAdapter;
    /**
     * Set by onListItemClick before validation starts. It is read when validation succeeds or
     * fails within the grace period.
     */
    private Intent intentToStart;
    /**
     * Set on each recipient tap and read by the validation callbacks and the error dialog.
     */
    private RecipientHelper tempRecipient;

    /**
     * Id of the running validation. It is -1 when none is running and is reset to -1 in both
     * outcomes.
     */
    protected long mOperationId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        assert root != null;

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, before onStart calls populateList, which depends on it.
        mAdapterData = new ArrayList<DelegateAdapterDataModel>();

        mAdapter = new HomeDelegatingAdapter(getActivity(), mAdapterData);
        setListAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilt on every start, so recipient changes made in other screens show up on return.
        populateList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        IconAndTextDelegate.IconAndTextDataModel item = ((IconAndTextDelegate.IconAndTextDataModel) getListAdapter().getItem(position));

        // Rows whose model carries no intent do nothing when tapped.
        if (item.getData() != null) {
            UserHelper user = Chest.getUserHelper(v.getContext());
            if(item instanceof NameAndLogoRecipientItemDelegate.NameAndLogoRecipientItemDataModel) {
                //Validate recipient
                tempRecipient = user.getRecipient(((NameAndLogoRecipientItemDelegate.NameAndLogoRecipientItemDataModel) item).getmRecipientId());
                // The user no longer has a recipient with this id, so the list is rebuilt instead
                // of navigating.
                if(tempRecipient == null) {
                    populateList();
                } else {
                    intentToStart = item.getData();

                    // With validation enabled, activation waits for mObserver while a progress
                    // dialog is shown.
                    if (tempRecipient.isPerformRegistrationValidationEnabled()) {
                        mOperationId = ProcessorHelper.getInstance().validateRecipientInfo(tempRecipient, Chest.getUserHelper(v.getContext()), mObserver);
                        showProgressDialog(R.string.dialog_progress_authorizing);
                    } else {//If do not need validation start home activity
                        // Without validation the recipient is activated at once and the validity
                        // entry is stored as null. This fragment's activity is not finished on
                        // this path, unlike the validation paths.
                        Chest.putString(Chest.RegistrationInfo.DIVISION_ID_ACTIVED, tempRecipient.getRecipientId());
                        Chest.putString(Chest.RegistrationInfo.IS_VALID_DRIVER_FOR_DIVISION_ACTIVED, null);
                        Chest.setRecipientActived(tempRecipient);
                        startActivity(item.getData());
                    }
                }
            } else {//Another items
                startActivity(item.getData());
            }
        }
    }

    protected void populateList() {
        // Does nothing while the fragment is not attached to an activity.
        if (getActivity() != null) {
            final UserHelper userHelper = Chest.getUserHelper(getActivity());
            mAdapterData.clear();

            mAdapterData.add(new TransfloLogoDelegate.TransfloLogoDelegateDataModel());

            //Add recipients
            List<RecipientHelper> recipients = userHelper.getRecipients();
            // Natural-order sorting means each group is filled in sorted order.
            Collections.sort(recipients);

            //Create map of recipients
            Map<String, List<RecipientHelper>> recipientsGroupsMap = new TreeMap<>();
            //Group recipients by type
            for(RecipientHelper recipient: recipients) {
                String recipientType = recipient.getRecipientType();

                // Recipients with a null type are grouped with those whose type is empty, under
                // the key "".
                if(recipientType == null) {
                    recipientType = "";
                }

                List<RecipientHelper> recipientsGroup;
                // The first recipient of a type creates its group list.
                if (!recipientsGroupsMap.containsKey(recipientType)) {
                    recipientsGroup = new ArrayList<RecipientHelper>();
                    recipientsGroupsMap.put(recipientType, recipientsGroup);
                }

                recipientsGroupsMap.get(recipientType).add(recipient);

            }

            // The groups are re-keyed into a TreeMap ordered by
            // GroupByDefaultAndTypeMapComparator, which is built from the grouped map. That
            // comparator alone decides the order of the sections.
            Comparator<String> groupByDefaultAndTypeComparator = new GroupByDefaultAndTypeMapComparator<>(recipientsGroupsMap);
            Map<String, List<RecipientHelper>> sortedRecipientsGroupsMap = new TreeMap<>(groupByDefaultAndTypeComparator);
            sortedRecipientsGroupsMap.putAll(recipientsGroupsMap);

            //Build DelegateAdapterDataModel list
            for (Map.Entry<String, List<RecipientHelper>> entry : sortedRecipientsGroupsMap.entrySet()) {

                //Sort recipient in group alphabetically
                Collections.sort(entry.getValue());

                //add header
                String headerTitle = entry.getKey();
                mAdapterData.add(new HomeHeaderNameDelegate.HomeHeaderNameDataModel(headerTitle));

                //add recipients
                for (RecipientHelper recipient : entry.getValue()) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    // The recipient travels under the "recipient_model_extra" key. The flags reuse
                    // an existing HomeActivity and clear the activities above it.
                    intent.putExtra("recipient_model_extra", recipient);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mAdapterData.add(new NameAndLogoRecipientItemDelegate.NameAndLogoRecipientItemDataModel(
                            intent,
                            recipient.getLogoUrl(),
                            recipient.getRecipientId(),
                            recipient.getRecipientName()));
                }

                //set last element
                if (mAdapterData.get(mAdapterData.size() - 1) instanceof NameAndLogoRecipientItemDelegate.NameAndLogoRecipientItemDataModel) {
                    ((NameAndLogoRecipientItemDelegate.NameAndLogoRecipientItemDataModel) mAdapterData.get(mAdapterData.size() - 1)).setLast(true);
                }

            }


            // After all the groups come a header and two fixed option rows, and the second is
            // flagged as last.
            mAdapterData.add(new HomeHeaderDelegate.HomeHeaderDataModel());
            mAdapterData.add(new AdditionalOptionsDelegate.AdditionalOptionsDataModel(
                    new Intent(getActivity(), TruckStopActivity.class),
                    R.drawable.ic_nearby, null,
                    getString(R.string.label_home_nearest_truckstops),
                    false).setImageRightOfLabel(R.drawable.ic_scan_with_express));
            mAdapterData.add(new AdditionalOptionsDelegate.AdditionalOptionsDataModel(
                    new Intent(getActivity(), MyProfileActivity.class),
                    R.drawable.ic_home_settings,
                    null,
                    getString(R.string.label_home_profile_settings),
                    false).setLast(true));

            // The adapter is refreshed only while the fragment is still attached.
            if (mAdapter != null && mAdapterData != null && !isDetached()) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A response carrying a non-empty error string is turned into a Throwable and routed through
     * onError. Both failed requests and rejected validations therefore reach onValidationFailed.
     */
    private Observer<RecipientValidationResponseModel> mObserver = new SimpleObserver<RecipientValidationResponseModel>() {
        @Override
        public void onError(Throwable e) {
            onValidationFailed(e);
        }

        @Override
        public void onNext(RecipientValidationResponseModel validationModel) {
            if(!StringUtils.isEmpty(validationModel.getError())){
                Throwable myError =  new Throwable(validationModel.getError());
                onError(myError);
            } else {
                onValidationSuccess();
            }
        }
    };

    /**
     * Grace-period rule: the deadline is the stored migration time plus the configured grace
     * seconds. Example: migrated at T with 3600 grace seconds, a failure before T+3600 s still
     * activates a migrated recipient. With no stored date the base is epoch 0, so the deadline has
     * passed and the error dialog is shown. A recipient that was not migrated always gets the
     * dialog.
     */
    protected void onValidationFailed(Throwable error) {
        mOperationId = -1;

        hideProgressDialog();

        Calendar migrationDate = Calendar.getInstance();
        migrationDate.setTimeInMillis(Chest.getLong(Chest.RegistrationInfo.MIGRATION_DATE, 0));
        migrationDate.add(Calendar.SECOND, BehaviorHelper.getMigrationValidationGracePeriodinSecond());

        Calendar current = Calendar.getInstance();

        if(current.after(migrationDate) || !tempRecipient.isMigratedRecipient()) {//failed validation show dialog
            ShowValidationErrorDialog(tempRecipient, error);
        } else {//It is inside the migration grace period start Activity when needed for driver login
            Chest.putString(Chest.RegistrationInfo.DIVISION_ID_ACTIVED, tempRecipient.getRecipientId());
            // On this path the failure message is stored as the validity entry. The success path
            // deletes that entry instead.
            Chest.putString(Chest.RegistrationInfo.IS_VALID_DRIVER_FOR_DIVISION_ACTIVED, error.getMessage());
            Chest.setRecipientActived(tempRecipient);
            Activity activity = getActivity();
            if (activity != null) {
                // The home screen replaces this activity, so back does not return to the division
                // list.
                activity.startActivity(intentToStart);

                activity.finish();
            }
        }
    }

    /**
     * Also reached when editing the registration returns RESULT_OK, with no new validation call.
     */
    protected void onValidationSuccess() {
        mOperationId = -1;

        hideProgressDialog();

        Chest.putString(Chest.RegistrationInfo.DIVISION_ID_ACTIVED, tempRecipient.getRecipientId());
        Chest.delete(Chest.RegistrationInfo.IS_VALID_DRIVER_FOR_DIVISION_ACTIVED);
        Chest.setRecipientActived(tempRecipient);
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intentToStart);

            activity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch. It offers only cancel or
     * edit. Edit opens EditRecipientFieldsActivity with request code 3000, which onActivityResult
     * handles.
     */
    private void ShowValidationErrorDialog(final RecipientHelper recipientToEdit, Throwable thr) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(thr.getMessage());

        alertDialog.setNegativeButton(android.R.string.cancel, null);

        alertDialog.setPositiveButton(R.string.edit_registration, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), EditRecipientFieldsActivity.class);
                intent.putExtra("recipient_model_extra", recipientToEdit);
                startActivityForResult(intent, 3000);
            }
        });

        alertDialog.setCancelable(false);
        AlertDialog ad = alertDialog.show();
        ad.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK activates the recipient. Any other result leaves the selection
        // unactivated.
        if(requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            onValidationSuccess();
        }
    }

}
