package com.vellaria.transflonowplus.util.adapters;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Creates and binds the view for one item type of a delegating adapter.
 */
public abstract class DelegateAdapter {
    /**
     * A delegate instance serves every item of its type, so this flag applies to all of them at
     * once.
     */
    protected boolean mHighlighted;

    /**
     * Get the pass object inflated in a view, it will bind the data in the created view.
     *
     * @param inflater      If convertView is null, this is the Inflater to inflate it.
     * @param convertView   If it is different from null, it will be used to bind the data.
     * @param parent        Parent that is passed while creating the view.
     * @param dataModel     The dataModel to be bound.
     * @return the view with the data bound.
     */
    public final View getView(final LayoutInflater inflater, final View convertView, final ViewGroup parent, final Object dataModel) {
        // A recycled view is used as-is. It must have come from this delegate's newView and carry
        // its holder.
        View adapterConvertView = convertView;
        if (adapterConvertView == null) {
            adapterConvertView = newView(inflater, parent);
        }

        bindView(adapterConvertView, dataModel);

        return adapterConvertView;
    }

    public View newView(final LayoutInflater inflater, final ViewGroup parent) {
        final View listItem = createView(inflater, parent);
        final ViewHolder viewHolder = createHolder(listItem);
        // bindView reads the holder back from the tag. A subclass overriding newView or createView
        // must keep the tag set.
        listItem.setTag(viewHolder);
        return listItem;
    }

    public void bindView(final View convertView, final Object dataModel) {
        // A view without a tag is returned unbound. A tag of any other type throws.
        final Object holder = convertView.getTag();
        if (holder != null) {
            if (!(holder instanceof ViewHolder)) {
                throw new UnsupportedOperationException("Holder must inherit DelegateAdapter.ViewHolder class");
            }
            bindItem((ViewHolder) holder, dataModel);
        }
    }

    /**
     * Inflate the xml resource and return it.
     *
     * @param inflater   to prepare the resource layout
     * @param parent     that will hold this item
     * @return inflated xml in a view
     */
    protected View createView(final LayoutInflater inflater, final ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the list attaches
        // the view itself.
        return inflater.inflate(getLayoutResourceId(), parent, false);
    }

    /**
     * Provide the layout resource id to inflate the view. Required to inflate in the delegation
     *
     * @return the layout resource id
     */
    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * create the view holder for an item view.
     *
     * @param convertView the view that hold every child view component
     * @return ViewHolder extension
     */
    protected abstract ViewHolder createHolder(View convertView);

    /**
     * Bind the item passed with the holder
     *
     * @param holder           The holder you have created in createHolder(View)
     * @param dataModel        The Object to cast and bind to the holder.
     */
    protected abstract void bindItem(ViewHolder holder, Object dataModel);

    /**
     * Is this view enabled or disabled?
     * @return true (enabled) for default value
     */
    public boolean isEnabled() {
        return true;
    }

    public boolean isHighlighted() {
        return mHighlighted;
    }

    public void setHighlighted(boolean isHighlighted) {
        mHighlighted = isHighlighted;
    }

    /**
     * holder class that holds the components to be delegated.
     */
    public static class ViewHolder {
        public ViewHolder() {
            // Default implementation
        }
    }
}
