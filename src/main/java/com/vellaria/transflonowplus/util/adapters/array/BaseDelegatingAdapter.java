package com.vellaria.transflonowplus.util.adapters.array;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vellaria.transflonowplus.util.adapters.AdapterInitializer;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapters;

import java.util.List;

/**
 * Delegation implementation of ListAdapter. To work with ListView easily.
 */

@SuppressWarnings("unused")

public abstract class BaseDelegatingAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<DelegateAdapterDataModel> mObjects;

    // Members to handle the different adapters and their different views
    private int mViewTypeCount = -1;
    /**
     * Holds one delegate instance per item type, filled from the DelegateAdapters annotation.
     */
    private SparseArray<DelegateAdapter> mDelegateAdapters = new SparseArray<>();

    /**
     * Constructor
     * @param context  The context where the View associated with this adapter is running
     * @param objects  The objects to represent in the ListView. Each one reports its item type,
     *                 which selects the {@link DelegateAdapter} used to display it.
     */
    public BaseDelegatingAdapter(Context context, List<DelegateAdapterDataModel> objects) {
        mInflater = LayoutInflater.from(context);
        // The list is kept by reference, not copied. Changes to it show after
        // notifyDataSetChanged.
        mObjects = objects;

        // The annotation is read from the runtime class of the concrete adapter. ListView rejects
        // a type count below 1, so at least one delegate must be declared.
        mViewTypeCount = AdapterInitializer.initAdapters(this.getClass(), mDelegateAdapters);
    }

    private void initAdapters() {
        mDelegateAdapters = new SparseArray<>();

        DelegateAdapters delegateAdapterAnnotation = this.getClass().getAnnotation(DelegateAdapters.class);
        if (delegateAdapterAnnotation != null) {
            Class<? extends DelegateAdapter>[] adapterClasses = delegateAdapterAnnotation.delegateAdapters();
            for (Class<? extends DelegateAdapter> adapterClass : adapterClasses) {
                DelegateAdapterType annotation = adapterClass.getAnnotation(DelegateAdapterType.class);
                if (annotation == null) {
                    throw new IllegalArgumentException("The class " + adapterClass.getName() + " should have the DelegateAdapterType annotation");
                } else {
                    int type = annotation.itemType();
                    if (mDelegateAdapters.get(type) != null) {
                        throw new IllegalArgumentException("Check " + adapterClass.getName() + ", there are another delegate with the same type");
                    } else {
                        if (type >= mViewTypeCount) {
                            mViewTypeCount = type + 1;
                        }
                        try {
                            DelegateAdapter delegate = adapterClass.newInstance();
                            mDelegateAdapters.put(type, delegate);
                        } catch (Exception e) {
                            throw new RuntimeException("Can't instantiate " + adapterClass.getName() + ": " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int getCount() {
        return mObjects.size();
    }

    /**
     * This will return the object to be represented in the listView. Its type selects the
     * {@link DelegateAdapter} that displays it.
     * {@inheritDoc}
     */
    @Override
    public final DelegateAdapterDataModel getItem(final int position) {
        return mObjects.get(position);
    }

    public final int getItemType(final int position) {
        return getItem(position).getType();
    }

    @Override
    public final long getItemId(final int position) {
        // Ids are positions, so they are not stable across data changes.
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // ListView requires each getItemViewType result to lie between 0 and this count minus one.
        // With delegates of types 0 and 2, the count is 3.
        return mViewTypeCount;
    }

    @Override
    public final int getItemViewType(final int position) {
        // The type comes straight from the model. It must equal some delegate's itemType, or
        // getDelegate returns null.
        return getItem(position).getType();
    }

    public final DelegateAdapter getDelegate(final int position) {
        return mDelegateAdapters.get(getItemViewType(position));
    }

    @SuppressWarnings("WeakerAccess")
    public final LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * Get the item for the specified position and get the view from the delegate selected by
     * getItemViewType(position).
     * {@inheritDoc}
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final DelegateAdapter delegateAdapter = getDelegate(position);
        // Assertions are normally disabled at runtime, so an item type with no delegate fails with
        // a NullPointerException on the next line.
        assert (delegateAdapter != null);
        return delegateAdapter.getView(getInflater(), convertView, parent, getItem(position));
    }
}
