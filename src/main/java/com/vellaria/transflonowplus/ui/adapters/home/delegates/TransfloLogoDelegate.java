/*
 * Provides a fixed logo row whose layout alone draws the item, so createHolder returns no holder,
 * bindItem does nothing and the data model carries no data. Its getType matches the annotation's
 * TYPE_TRANSFLO_LOGO_IMAGE, so such items use the list_item_home_transflo_logo layout.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

/**
 * Delegate for the Transflo logo item
 */
@DelegateAdapterType(itemType = HomeItemTypes.TYPE_TRANSFLO_LOGO_IMAGE)
public class TransfloLogoDelegate extends DelegateAdapter {
    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_home_transflo_logo;
    }

    @Override
    protected ViewHolder createHolder(View root) {
        return null;
    }

    @Override
    protected void bindItem(ViewHolder holder, Object data) {

    }

    public static class TransfloLogoDelegateDataModel extends DelegateAdapterDataModel<String> {

        @Override
        public String getData() {
            return null;
        }

        @Override
        public int getType() {
            return HomeItemTypes.TYPE_TRANSFLO_LOGO_IMAGE;
        }
    }
}
