/*
 * Adapter for item type 5 that reuses the base category holder and supplies only its own layout,
 * so rows show just the label and icon that the base getView binds.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.activityStream;

import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.BaseCategoriesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;

@DelegateAdapterType(itemType = 5)
public class ActivityStreamDelegateAdapter extends BaseCategoriesDelegateAdapter<ActivityStreamDataModel, BaseCategoriesDelegateAdapter.BaseCategoriesViewHolder> {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_categories_activity_stream;
	}

	@Override
	protected BaseCategoriesDelegateAdapter.BaseCategoriesViewHolder getViewHolder(final View rootView) {
		return new BaseCategoriesDelegateAdapter.BaseCategoriesViewHolder(rootView);
	}

	/**
	 * Left empty on purpose: this row has no fields beyond the shared label and icon.
	 */
	@Override
	protected void complementConvertView(final BaseCategoriesDelegateAdapter.BaseCategoriesViewHolder viewHolder,
	                                     final ActivityStreamDataModel model) {
	}
}
