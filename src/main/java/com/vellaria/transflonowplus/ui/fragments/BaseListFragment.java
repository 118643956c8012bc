package com.vellaria.transflonowplus.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Class that implements base list fragment functionality: BaseFragment around a ListView with the
 * id android.R.id.list. A subclass layout may hold its own list and an android.R.id.empty view;
 * without a layout of its own the fragment shows a plain list with an empty text.
 */
public class BaseListFragment extends BaseFragment {

    private ListAdapter mAdapter;
    private ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        root.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView empty = new TextView(inflater.getContext());
        empty.setId(android.R.id.empty);
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ListView) view.findViewById(android.R.id.list);
        View empty = view.findViewById(android.R.id.empty);
        if (empty != null) {
            mList.setEmptyView(empty);
        }
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((ListView) parent, v, position, id);
            }
        });
        if (mAdapter != null) {
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    /**
     * Called when an item of the list is clicked.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
        }
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return mList;
    }

    /**
     * Returns the list adapter's item at the given position.
     */
    protected Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    /**
     * The text goes to the layout's android.R.id.empty view, when it is a TextView.
     */
    public void setEmptyText(CharSequence text) {
        View emptyView = getView() != null ? getView().findViewById(android.R.id.empty) : null;
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(text);
        }
    }

    /**
     * Shows or hides the list, e.g. while its content loads.
     */
    public void setListShown(boolean shown) {
        if (mList != null) {
            mList.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
