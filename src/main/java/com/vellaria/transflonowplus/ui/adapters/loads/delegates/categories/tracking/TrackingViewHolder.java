/*
 * Holder for tracking rows that shows or hides the R.id.iv_tracking image.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.tracking;

import android.view.View;
import android.widget.ImageView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.BaseCategoriesDelegateAdapter;

public class TrackingViewHolder extends BaseCategoriesDelegateAdapter.BaseCategoriesViewHolder {
	private ImageView mTrackingView;

	public TrackingViewHolder(final View rootView) {
		super(rootView);
		mTrackingView = (ImageView) rootView.findViewById(R.id.iv_tracking);
	}

	public void setTrackingImage(final int imageResId) {
		// Visibility is restored first because a recycled row may have been hidden by an earlier
		// bind.
		mTrackingView.setVisibility(View.VISIBLE);
		mTrackingView.setImageResource(imageResId);
	}

	public void hideTrackingImage() {
		// INVISIBLE keeps the image's space in the layout, so the row does not reflow when it
		// hides.
		mTrackingView.setVisibility(View.INVISIBLE);
	}
}
