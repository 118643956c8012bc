/*
 * Renders home-list items of the TYPE_MAJOR_OPTIONS kind by reusing the icon-and-text delegate's
 * layout and binding, changing only the label typeface and the item type. The data model's getType
 * returns the same constant as the class annotation's itemType, which pairs these items with this
 * delegate.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

/**
 * Delegate showing major options
 */
@DelegateAdapterType(itemType = HomeItemTypes.TYPE_MAJOR_OPTIONS)
public class MajorOptionsDelegate extends IconAndTextDelegate {
    @Override
    protected DelegateAdapter.ViewHolder createHolder(View root) {
        return new MajorOptionsViewHolder(root);
    }

    /**
     * View holder for major options items
     */
    public static class MajorOptionsViewHolder extends IconAndTextDelegate.IconAndTextViewHolder {
        public MajorOptionsViewHolder(View root) {
            super(root);
        }

        /**
         * Overrides the base holder's text-styling hook so the label uses FontUtil's light
         * typeface.
         */
        @Override
        protected void prepareTextView(TextView view) {
            FontUtil.setLightTypeface(view);
        }
    }

    /**
     * Data model with icon and text representation
     */
    public static class MajorOptionsDataModel extends IconAndTextDelegate.IconAndTextDataModel {

        /**
         * Passes every argument unchanged to the base model; this subclass adds no state of its
         * own.
         */
        public MajorOptionsDataModel(Intent intent, int iconId, String urlIcon, String text, boolean noTint) {
            super(intent, iconId, urlIcon, text, noTint);
        }

        @Override
        public int getType() {
            return HomeItemTypes.TYPE_MAJOR_OPTIONS;
        }
    }
}
