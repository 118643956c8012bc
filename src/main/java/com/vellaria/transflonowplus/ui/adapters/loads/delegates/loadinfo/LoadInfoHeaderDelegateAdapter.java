/*
 * Registers the header row under item type 1 and supplies only its layout resource; everything
 * else is inherited from HeaderDelegateAdapter.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;

@DelegateAdapterType(itemType = 1)
public class LoadInfoHeaderDelegateAdapter extends HeaderDelegateAdapter {

    @Override
    protected int getLayoutResourceId() {
        return R.layout.list_item_delivery_info_header;
    }
}
