/*
 * Renders a single line of text. SimpleTextDataModel holds a fixed label of type 0, matching the
 * annotation. getView inflates list_item_simple_text once per row, keeps its TextView in a
 * SimpleTextViewHolder tag and writes the label on each bind. The holder is reused by the header
 * adapter and extended by both subtitle adapters.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.FontUtil;

@SuppressWarnings("unused")
@DelegateAdapterType(itemType = 0)
public class SimpleTextDelegateAdapter extends DelegateAdapter {

	/**
	 * Accepts a layout whose root is itself the TextView or one with a list_item_text child, and
	 * sets the regular typeface once at construction.
	 */
	public static class SimpleTextViewHolder {
		TextView mTextView;

		public SimpleTextViewHolder(View rootView) {
			if (rootView instanceof TextView) {
				mTextView = (TextView) rootView;
			} else {
				mTextView = (TextView) rootView.findViewById(R.id.list_item_text);
			}
			FontUtil.setRegularTypeface(mTextView);
		}

		public void setText(String text) {
			mTextView.setText(text);
		}

		public void setTitleTypeface(int type) {
            FontUtil.setTypeface(mTextView, type);
		}
	}

	public static class SimpleTextDataModel implements DelegateAdapterDataModel<String> {

		/**
		 * Set once; getData returns it unchanged, null included.
		 */
		private final String mLabel;

		public SimpleTextDataModel(String label) {
			mLabel = label;
		}

		@Override
		public int getType() {
			return 0;
		}

		@Override
		public String getData() {
			return mLabel;
		}
	}

	@Override
	public View getView(View rootView, ViewGroup viewGroup,
			LayoutInflater layoutInflater, Object data) {

		// HeaderDataModel, being a subclass, also passes this check.
		if (!(data instanceof SimpleTextDataModel)) {
			throw new IllegalArgumentException(
					"Item must be instance of SimpleTextDataModel");
		}

		SimpleTextDataModel dataModel = (SimpleTextDataModel) data;

		if (rootView == null) {
			rootView = layoutInflater.inflate(R.layout.list_item_simple_text, viewGroup,
					false);
			assert rootView != null;
			rootView.setTag(new SimpleTextViewHolder(rootView));
		}

		SimpleTextViewHolder holder = (SimpleTextViewHolder) rootView.getTag();
		holder.setText(dataModel.getData());

		return rootView;
	}
}
