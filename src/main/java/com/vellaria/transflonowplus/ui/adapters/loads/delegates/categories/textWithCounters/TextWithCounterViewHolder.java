/*
 * Holder for counter category rows. It tints the icon with the primary colour and gives the
 * counter a light typeface once, at creation, and then lets the adapter set the counter text and
 * switch its colour between red and normal on each bind.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.textWithCounters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.BaseCategoriesDelegateAdapter;
import com.vellaria.transflonowplus.util.FontUtil;

public class TextWithCounterViewHolder extends BaseCategoriesDelegateAdapter.BaseCategoriesViewHolder {
	private ImageView mIconImageView;
	private TextView mCounterTextView;

	public TextWithCounterViewHolder(final View rootView) {
		super(rootView);
		// The tint is applied once here; because the holder lives as long as the recycled view,
		// every later bind keeps it.
		mIconImageView = (ImageView) rootView.findViewById(R.id.icon);
		mIconImageView.setColorFilter(rootView.getResources().getColor(R.color.primary));
		mCounterTextView = (TextView) rootView.findViewById(R.id.tv_counter);
		FontUtil.setLightTypeface(mCounterTextView);
	}

	public void setCounterText(final String count) {
		mCounterTextView.setText(count);
	}

	/**
	 * The colour is read from the counter's own context each call, so nothing is cached in the
	 * holder.
	 */
	public void setRedTextColor() {
		mCounterTextView.setTextColor(mCounterTextView.getContext().getResources().getColor(R.color.label_text_color_red));
	}

	public void setNormalTextColor() {
		mCounterTextView.setTextColor(mCounterTextView.getContext().getResources().getColor(R.color.label_text_color));
	}
}
