/*
 * Adapter for item type 4. After the shared label and icon are bound, it picks the tracking image
 * from the model's state or hides it.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.tracking;

import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.BaseCategoriesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;

@DelegateAdapterType(itemType = 4)
public class TrackingDelegateAdapter extends BaseCategoriesDelegateAdapter<TrackingDataModel, TrackingViewHolder> {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_categories_tracking;
	}

	@Override
	protected TrackingViewHolder getViewHolder(final View rootView) {
		return new TrackingViewHolder(rootView);
	}

	@Override
	protected void complementConvertView(final TrackingViewHolder viewHolder,
	                                     final TrackingDataModel model) {
		final TrackingDataModel.TrackingState trackingState = model.getTrackingState();
		// Tracking shows the marker and Paused shows the paused image. Normal or a null state
		// falls to the else branch, because == on enums is safe with null.
		if (TrackingDataModel.TrackingState.Tracking == trackingState) {
			viewHolder.setTrackingImage(R.drawable.ic_categories_marker);
		} else if (TrackingDataModel.TrackingState.Paused == trackingState) {
			viewHolder.setTrackingImage(R.drawable.ic_categories_paused);
		} else {
			viewHolder.hideTrackingImage();
		}
	}

}
