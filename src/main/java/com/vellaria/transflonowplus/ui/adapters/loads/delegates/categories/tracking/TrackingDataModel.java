/*
 * Category model carrying a tracking state that decides which marker, if any, the row shows; type
 * 4 pairs it with TrackingDelegateAdapter.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.tracking;

import com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories.BaseCategoriesDelegateAdapter;

public class TrackingDataModel extends BaseCategoriesDelegateAdapter.BaseCategoriesDataModel {
	private final TrackingState mTrackingState;

	public TrackingDataModel(final String id, final String label, final int iconResId,
	                         final TrackingState trackingState) {
		super(id, label, iconResId);
		mTrackingState = trackingState;
	}

	public TrackingState getTrackingState() {
		return mTrackingState;
	}

	@Override
	public int getType() {
		return 4;
	}

	/**
	 * Tracking and Paused each map to an image in the adapter; Normal hides it.
	 */
	public static enum TrackingState {
		Tracking, Paused, Normal
	}
}
