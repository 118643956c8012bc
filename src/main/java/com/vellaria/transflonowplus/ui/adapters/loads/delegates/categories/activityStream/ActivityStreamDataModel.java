/*
 * Category model for the activity stream row, adding no fields; its type 5 matches the itemType on
 * ActivityStreamDelegateAdapter, which routes these items there.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.activityStream;

import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.BaseCategoriesDelegateAdapter;

public class ActivityStreamDataModel extends BaseCategoriesDelegateAdapter.BaseCategoriesDataModel {

	public ActivityStreamDataModel(final String id, final String label,
	                               final int iconResId) {
		super(id, label, iconResId);
	}

	@Override
	public int getType() {
		return 5;
	}
}
