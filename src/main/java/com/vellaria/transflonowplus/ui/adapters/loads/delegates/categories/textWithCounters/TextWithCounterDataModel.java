/*
 * Category model with a counter string shown beside the label, kept as text as given; type 3 pairs
 * it with TextWithCounterDelegateAdapter.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.textWithCounters;

import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.BaseCategoriesDelegateAdapter;

public class TextWithCounterDataModel extends BaseCategoriesDelegateAdapter.BaseCategoriesDataModel {
	private final String mCount;

	public TextWithCounterDataModel(final String id, final String label,
	                                final int iconResId, final String count) {
		super(id, label, iconResId);
		mCount = count;
	}

	public String getCount() {
		return mCount;
	}

	@Override
	public int getType() {
		return 3;
	}
}
