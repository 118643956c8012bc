/*
 * Shows the user's recipients grouped under one header per recipient type, opens a recipient's
 * details screen for a result when a row is tapped, and opens the add-recipient screen from the
 * bottom button. The user model comes from the launching intent on first creation and from the
 * saved state afterwards. A background task turns that model into header and recipient rows, then
 * installs a new adapter on the main thread. When a details screen returns, the user is read again
 * from the provider and the rows are rebuilt, so edits made there show up in this list.
 */
package com.vellaria.transflonowplus.ui.fragments.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.ui.activities.profile.AddNewRecipientActivity;
import com.vellaria.transflonowplus.ui.activities.profile.RecipientInfoActivity;
import com.vellaria.transflonowplus.ui.adapters.base.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.profile.AnotherRecipientDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.profile.DefaultRecipientDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.profile.ProfileRecipientsDelegatingAdapter;
import com.vellaria.transflonowplus.ui.adapters.profile.RecipientDataModel;
import com.vellaria.transflonowplus.ui.fragments.BaseListFragment;
import com.vellaria.transflonowplus.util.GroupByDefaultAndTypeMapComparator;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contains list of recipients and allows to perform actions on it.
 */
public class RecipientsFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * TAG for {@link com.vellaria.transflonowplus.util.Log}.
     */
    private static final String TAG = Log.getNormalizedTag(RecipientsFragment.class);

    /**
     * Request code that will be passed to the starting {@link com.vellaria.transflonowplus.ui.activities.profile.RecipientInfoActivity}.
     */
    private static final int EDIT_RECIPIENT_CODE = 1000;

    /**
     * User model.
     */
    private UserHelper mUserHelper;

    /**
     * Key for storing {@link RecipientsFragment#mUserHelper} in out state bundle.
     */
    private static final String USER_HELPER_OUT_STATE = "user_helper_out_state";
    /**
     * Both stay null until the first CreateAdapterModelTask finishes, and each rebuild replaces
     * them instead of changing them in place.
     */
    private ProfileRecipientsDelegatingAdapter mAdapter;
    private List<DelegateAdapterDataModel> mAdapterModelList;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state means the fragment is being recreated, so the saved copy is used instead
        // of the intent extra.
        if (savedInstanceState == null) {//retrieving user model from intent extra or from out state
            mUserHelper = getActivity().getIntent().getParcelableExtra("user_model_extra");
        } else {
            mUserHelper = savedInstanceState.getParcelable(USER_HELPER_OUT_STATE);
        }
        // The rows are built off the main thread, so the list has no adapter until onPostExecute
        // runs.
        new CreateAdapterModelTask().execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_with_bottom_btn, container, false);
        ((TextView) v.findViewById(R.id.btn_list_bottom)).setText(R.string.label_add_new_recipient);
        v.findViewById(R.id.btn_list_bottom).setOnClickListener(this);
        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Recipient rows hand their RecipientHelper to the details screen under the same extra key
        // that screen reads and writes back.
        final RecipientHelper recipient = ((RecipientDataModel) getListAdapter().getItem(position)).getData();
        Intent intent = new Intent(getActivity(), RecipientInfoActivity.class);
        intent.putExtra("recipient_model_extra", recipient);
        startActivityForResult(intent, EDIT_RECIPIENT_CODE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code leads to a reload, whether the details screen reported an edit or a
        // deletion.
        if (requestCode == EDIT_RECIPIENT_CODE) {
            // The user is read from the provider, not taken from the returned extra, so changes to
            // other recipients are picked up too, such as a new default chosen while deleting the
            // old one.
            mUserHelper = ProviderHelper.getInstance(getActivity()).restoreUser();//now it's updates
            new CreateAdapterModelTask().execute();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the user model lets onCreate rebuild the list after recreation without the
        // intent.
        outState.putParcelable(USER_HELPER_OUT_STATE, mUserHelper);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_list_bottom:
                Intent intent = new Intent(getActivity(), AddNewRecipientActivity.class);
                intent.putExtra("user_model_extra", mUserHelper);
                intent.putExtra("flag_from_profile", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Responsible for creating raw data model before showing it in the ListView.
     */
    class CreateAdapterModelTask extends AsyncTask<Void, Void, List<DelegateAdapterDataModel>> {

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<DelegateAdapterDataModel> doInBackground(Void... params) {
            return createAdapterModel();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(List<DelegateAdapterDataModel> delegateAdapterDataModels) {
            // This runs on the main thread, so the new adapter can be set on the list here.
            mAdapterModelList = delegateAdapterDataModels;
            mAdapter = new ProfileRecipientsDelegatingAdapter(getActivity(), mAdapterModelList);
            setListAdapter(mAdapter);
        }

        /**
         *
         * @return Raw data model grouped by the recipients type.
         */
        private List<DelegateAdapterDataModel> createAdapterModel() {
            List<DelegateAdapterDataModel> adapterModelList = new ArrayList<>();

            // With natural ordering a TreeMap rejects null keys, so recipients with no type are
            // grouped under the empty string instead.
            Map<String, List<RecipientHelper>> recipientsGroupsMap = new TreeMap<>();
            // The user's recipient list is sorted in place by RecipientHelper's own ordering, and
            // each group keeps that order as recipients are appended.
            Collections.sort(mUserHelper.getRecipients());
            for (RecipientHelper recipient : mUserHelper.getRecipients()) {
                String recipientType = recipient.getRecipientType();
                if (recipientType == null) {
                    recipientType = "";
                }
                if (!recipientsGroupsMap.containsKey(recipientType)) {
                    recipientsGroupsMap.put(recipientType, new ArrayList<RecipientHelper>());
                }
                recipientsGroupsMap.get(recipientType).add(recipient);
            }

            // The comparator is given the grouped map, so the order of the copied keys can depend
            // on each key's recipients and not only on the type string.
            GroupByDefaultAndTypeMapComparator comparator = new GroupByDefaultAndTypeMapComparator<>(recipientsGroupsMap);
            Map<String, List<RecipientHelper>> sortedRecipientsGroupsMap = new TreeMap<>(comparator);
            sortedRecipientsGroupsMap.putAll(recipientsGroupsMap);
            for (Map.Entry<String, List<RecipientHelper>> entry : sortedRecipientsGroupsMap.entrySet()) {
                // Example: recipients A ("Fuel"), B (no type) and C ("Fuel") give the groups ""
                // with [B] and "Fuel" with [A, C], so the rows are a header "" then B, and a
                // header "Fuel" then A and C, with the comparator setting the order of the two
                // groups.
                adapterModelList.add(new HeaderDelegateAdapter.HeaderDataModel(entry.getKey()));
                Collections.sort(entry.getValue());
                for (RecipientHelper recipient : entry.getValue()) {
                    // The default recipient gets its own row model, so its adapter can show it
                    // differently from the other recipients.
                    if (recipient.isDefault()) {
                        adapterModelList.add(new DefaultRecipientDelegateAdapter.DefaultRecipientDataModel(recipient));
                    } else {
                        adapterModelList.add(new AnotherRecipientDelegateAdapter.AnotherRecipientDataModel(recipient));
                    }
                }
            }
            return adapterModelList;
        }
    }
}
