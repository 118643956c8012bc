/*
 * Draws the fixed header row of the home list from list_item_home_header, with no data and no
 * per-row binding. Its row type is the literal 0, which HomeHeaderDataModel.getType returns and
 * HomeDelegatingAdapter.isEnabled treats as disabled.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

@DelegateAdapterType(itemType = 0)
public class HomeHeaderDelegate extends DelegateAdapter {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_home_header;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ViewHolder createHolder(final View convertView) {
		// bindItem ignores its holder, so none is built here.
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void bindItem(final ViewHolder tag, final Object item) {

	}

	public static class HomeHeaderDataModel extends DelegateAdapterDataModel<Void> {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Void getData() {
			return null;
		}

		@Override
		public int getType() {
			return 0;
		}
	}
}
