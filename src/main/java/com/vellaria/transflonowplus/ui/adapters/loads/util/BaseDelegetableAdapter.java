/*
 * Turns a list of typed data models into ListView rows by handing each row to a delegate chosen by
 * the model's type. At construction the subclass's DelegateAdapters annotation is read, and each
 * class it lists must carry DelegateAdapterType. One instance is created and stored per item type,
 * and the highest type plus one becomes the view type count. getView then looks up the delegate
 * for the row's type and lets it build or rebind the row, telling it whether the row is the last
 * one.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseDelegetableAdapter extends BaseAdapter {
    private final List<DelegateAdapterDataModel> mObjects;

    private final LayoutInflater mInflater;

    /**
     * Stays -1 when the subclass has no DelegateAdapters annotation or lists no classes; otherwise
     * it is the largest registered type plus one, e.g. delegates for types 0 and 2 give 3, since
     * ListView expects every row type to lie below this count.
     */
    private int mViewTypeCount = -1;

    private SparseArray<DelegateAdapter> mDelegateAdapters;

    public BaseDelegetableAdapter(Context context, List<DelegateAdapterDataModel> objects) {
        mInflater = LayoutInflater.from(context);
        mObjects = objects;
        initAdapters();
    }

    private void initAdapters() {
        mDelegateAdapters = new SparseArray<>();
        DelegateAdapters annotation = this.getClass().getAnnotation(DelegateAdapters.class);
        if (annotation != null) {
            for (Class<?> clazz : annotation.delegateAdapters()) {
                // Get the annotation
                DelegateAdapterType delegateAdapterAnnotation = clazz.getAnnotation(DelegateAdapterType.class);
                if (delegateAdapterAnnotation == null)
                    throw new IllegalArgumentException("The class " + clazz.getName() + " should have the DelegateAdapterType annotation");

                int itemType = delegateAdapterAnnotation.itemType();
                // A second class claiming an already registered type is rejected instead of
                // replacing the first.
                if (mDelegateAdapters.get(itemType) == null)
                    {
                        if (itemType >= mViewTypeCount)
                            {
                                mViewTypeCount = itemType + 1;
                            }
                        try {
                            // Needs a public no-argument constructor; any failure is rethrown as a
                            // RuntimeException carrying only the original message.
                            DelegateAdapter adapter = (DelegateAdapter) clazz.newInstance();

                            mDelegateAdapters.put(itemType, adapter);

                        } catch (Exception e) {
                            throw new RuntimeException("Can't instantiate " + clazz.getName() + ": " + e.getMessage());
                        }
                    }
                else
                    throw new IllegalArgumentException("Check " + clazz.getName() + ", there are another delegate with the same type");



            }
        }
    }

    @Override
    public final int getCount() {
        return mObjects.size();
    }

    @Override
    public final DelegateAdapterDataModel getItem(int position) {
        return mObjects.get(position);
    }

    public final int getItemType(int position) {
        return getItem(position).getType();
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return this.mViewTypeCount;
    }

    @Override
    public final int getItemViewType(int position) {
        return getItem(position).getType();
    }

    public final DelegateAdapter getDelegate(int position) {
        // Returns null for a type no delegate was registered for.
        return mDelegateAdapters.get(getItemViewType(position));
    }

    public final LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final DelegateAdapter delegateAdapter = getDelegate(position);
        assert delegateAdapter != null;
        return delegateAdapter.getView(convertView, parent, getInflater(), getItem(position), position == getCount() - 1);
    }

}
