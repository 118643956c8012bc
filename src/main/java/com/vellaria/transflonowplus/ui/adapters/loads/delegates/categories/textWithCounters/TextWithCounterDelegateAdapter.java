/*
 * Adapter for item type 3. After the base binds the label and icon, it sets the counter text and
 * chooses the counter colour from the category id.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.textWithCounters;

import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.BaseCategoriesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;

@DelegateAdapterType(itemType = 3)
public class TextWithCounterDelegateAdapter extends BaseCategoriesDelegateAdapter<TextWithCounterDataModel, TextWithCounterViewHolder> {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_categories_with_counter;
	}

	@Override
	protected TextWithCounterViewHolder getViewHolder(final View rootView) {
		return new TextWithCounterViewHolder(rootView);
	}

	@Override
	protected void complementConvertView(final TextWithCounterViewHolder viewHolder,
	                                      final TextWithCounterDataModel model) {
		viewHolder.setCounterText(model.getCount());
		// Both branches set a colour because rows are recycled: a row once drawn red for the
		// "accepted" id would keep red on rebinding. The id must be non-null here.
		if (model.getData().equals("accepted")) {
			viewHolder.setRedTextColor();
		} else {
			viewHolder.setNormalTextColor();
		}
	}
}
