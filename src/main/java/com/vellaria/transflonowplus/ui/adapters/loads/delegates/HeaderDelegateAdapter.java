/*
 * Renders a header row: a HeaderDataModel label shown through the shared SimpleTextViewHolder in a
 * medium typeface. The class is abstract and inflates whatever getLayoutResourceId() returns. Its
 * model reports type 1, the same value as the itemType annotation.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;

@SuppressWarnings("unused")
@DelegateAdapterType(itemType = 1)
public abstract class HeaderDelegateAdapter extends DelegateAdapter {

	/**
	 * Reuses the simple text label but reports type 1 instead of 0.
	 */
	public static class HeaderDataModel extends SimpleTextDelegateAdapter.SimpleTextDataModel {

		public HeaderDataModel(String label) {
			super(label);
		}

		@Override
		public int getType() {
			return 1;
		}
	}

	@Override
	public View getView(View rootView, ViewGroup viewGroup,
			LayoutInflater layoutInflater, Object data) {

		// Anything but a HeaderDataModel is rejected, a plain SimpleTextDataModel included.
		if (!(data instanceof HeaderDataModel)) {
			throw new IllegalArgumentException(
					"Item must be instance of HeaderDataModel");
		}

		HeaderDataModel dataModel = (HeaderDataModel) data;

		if (rootView == null) {
            Log.w("TAGTAGTAGTAG", "getLayoutResourceId() " + getLayoutResourceId());
			rootView = layoutInflater.inflate(getLayoutResourceId(), viewGroup,
					false);
			assert rootView != null;
			rootView.setTag(new SimpleTextDelegateAdapter.SimpleTextViewHolder(rootView));
		}

		SimpleTextDelegateAdapter.SimpleTextViewHolder holder = (SimpleTextDelegateAdapter.SimpleTextViewHolder) rootView.getTag();
		holder.setText(dataModel.getData());
		// Runs after the holder's constructor set the regular face, so each bind, fresh or
		// recycled, ends with the medium face.
		FontUtil.setMediumTypeface(holder.mTextView);

		return rootView;
	}
}
