/*
 * Header row for the contents list, registered for item type 1; all binding comes from
 * HeaderDelegateAdapter, and only the layout is chosen here.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;

@DelegateAdapterType(itemType = 1)
public class ContentsInfoHeaderDelegateAdapter extends HeaderDelegateAdapter {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_contents_header;
	}
}
