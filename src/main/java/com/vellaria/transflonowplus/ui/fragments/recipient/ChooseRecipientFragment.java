/*
 * Lists the stored recipients grouped by recipient type, with each group led by a header item, and
 * hands the tapped recipient to the hosting activity. Recipients come from ProviderHelper. They
 * are sorted, bucketed into a TreeMap keyed by type, and then re-ordered by a
 * GroupByDefaultAndTypeMapComparator built over those same groups. The flattened header and
 * recipient models feed a ProfileRecipientsDelegatingAdapter. A click puts the recipient in a
 * Bundle under "recipient_model_extra" and passes it to OnUserNavigationListener.onNext.
 */
package com.vellaria.transflonowplus.ui.fragments.recipient;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.ui.adapters.base.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.profile.AnotherRecipientDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.profile.DefaultRecipientDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.profile.ProfileRecipientsDelegatingAdapter;
import com.vellaria.transflonowplus.ui.adapters.profile.RecipientDataModel;
import com.vellaria.transflonowplus.ui.fragments.BaseListFragment;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.base.OnUserNavigationListener;
import com.vellaria.transflonowplus.util.GroupByDefaultAndTypeMapComparator;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A fragment with a ListView that displays the list of existing recipients.
 */
public class ChooseRecipientFragment extends BaseListFragment {
    private List<RecipientHelper> mUserRecipients;
    /**
     * The host activity, cast in onAttach and used as the target for the next navigation step.
     */
    private OnUserNavigationListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnUserNavigationListener; if it does not, attaching fails
            // with IllegalArgumentException instead of the raw cast error.
            mListener = (OnUserNavigationListener) activity;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(
                    "Activity must implement OnUserNavigationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getArguments().getString("uploads_for_extra");

        // get list of user recipients
        mUserRecipients = ProviderHelper.getInstance(getActivity()).restoreRecipients();

        // prepare models for the adapter items
        List<DelegateAdapterDataModel> adapterModelList = new ArrayList<>();

        // make a map of recipients sorted by their type
        Map<String, List<RecipientHelper>> recipientsGroupsMap = new TreeMap<>();
        // Sorting before bucketing means each group's list is filled in sorted order as recipients
        // are appended to it.
        Collections.sort(mUserRecipients);
        for (RecipientHelper recipient : mUserRecipients) {
            String recipientType = recipient.getRecipientType();
            // A null type becomes the empty string so it can serve as a TreeMap key, because
            // natural ordering rejects null keys. For example, types "B", null and "A" give the
            // keys "", "A" and "B", in that order.
            recipientType = recipientType == null ? "" : recipientType;
            if (!recipientsGroupsMap.containsKey(recipientType)) {
                recipientsGroupsMap.put(recipientType, new ArrayList<RecipientHelper>());
            }
            recipientsGroupsMap.get(recipientType).add(recipient);
        }

        // sort the sortedRecipientsGroupsMap TreeMap
        GroupByDefaultAndTypeMapComparator comparator = new GroupByDefaultAndTypeMapComparator(recipientsGroupsMap);
        Map<String, List<RecipientHelper>> sortedRecipientsGroupsMap =
                new TreeMap<>(comparator);
        // The comparator-ordered TreeMap treats any keys the comparator reports as equal as one
        // key. Such groups would share a single entry, with the later list replacing the earlier
        // one.
        sortedRecipientsGroupsMap.putAll(recipientsGroupsMap);

        // make adapter items out of list of sorted recipients
        for (Map.Entry<String, List<RecipientHelper>> entry : sortedRecipientsGroupsMap.entrySet()) {
            // Every group emits a header carrying its type string, so recipients without a type
            // appear under a header with empty text.
            adapterModelList.add(new HeaderDelegateAdapter.HeaderDataModel(entry.getKey()));
            Collections.sort(entry.getValue());
            for (RecipientHelper recipient : entry.getValue()) {
                // isDefault decides which row model, and so which delegate view, each recipient
                // gets.
                if (recipient.isDefault()) {
                    adapterModelList.add(new DefaultRecipientDelegateAdapter.DefaultRecipientDataModel(recipient));
                } else {
                    adapterModelList.add(new AnotherRecipientDelegateAdapter.AnotherRecipientDataModel(recipient));
                }
            }
        }

        // configure adapter
        ProfileRecipientsDelegatingAdapter adapter = new ProfileRecipientsDelegatingAdapter(getActivity(), adapterModelList);

        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        // The position indexes the flattened list built in onViewCreated, which includes header
        // items as well as recipient rows.
        RecipientHelper recipient = ((RecipientDataModel) getListAdapter().getItem(position)).getData();
        Bundle args = new Bundle();
        args.putParcelable("recipient_model_extra", recipient);
        if (mListener != null) {
            mListener.onNext(args);
        }
    }
}
