/*
 * Shows one carrier contents row: weight, volume, package type and quantity, a contents line and a
 * separator. getView inflates the layout only when there is no recycled view and caches a holder
 * in the tag. It then copies every model field into the holder on each call, so a reused row holds
 * nothing from its last item. The data model is a mutable bean whose getData is always null; only
 * its getType value 7 routes it to this adapter.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.FontUtil;

@DelegateAdapterType(itemType = ContentsItemTypes.TYPE_CARRIER_INFO)
public class CarrierInfoDelegateAdapter extends DelegateAdapter {

	@Override
	public View getView(View convertView, ViewGroup parent, LayoutInflater inflater,
	                    Object item, boolean isLastViewType) {
		// Fail fast on a wrong item type rather than a ClassCastException on the cast below.
		if (!(item instanceof CarrierInfoDataModel)) {
			throw new IllegalArgumentException(
					"Item must be instance of CarrierInfoDataModel");
		}
		final CarrierInfoDataModel model = (CarrierInfoDataModel) item;
		// Inflation and holder creation happen once per new view; later calls reuse the tag
		// holder.
		if (convertView == null) {
			convertView =
					inflater.inflate(R.layout.list_item_contents_carrier_info, parent, false);
			assert convertView != null : "convertView equals null";
			convertView.setTag(new CarrierInfoViewHolder(convertView));
		}
		final CarrierInfoViewHolder holder = (CarrierInfoViewHolder) convertView.getTag();
		holder.setWeight(model.getWeight());
		holder.setVolume(model.getVolume());
		holder.setPackageType(model.getPackageType());
		holder.setPackageQuantity(model.getPackageQuantity());
		holder.setContents(model.getContents());
		// The separator is set on every bind so that a recycled row reflects this item's position,
		// not the previous one.
		holder.setIsLast(model.isLast());
		return convertView;
	}

	/**
	 * Holds the row's text views and separator, found once per inflated view. The package type and
	 * quantity get a medium typeface and the contents a regular one.
	 */
	public static class CarrierInfoViewHolder {
		private TextView mWeight;
		private TextView mVolume;
		private TextView mPackageType;
		private TextView mPackageQuantity;
		private TextView mContents;
		private View mSeparator;

		public CarrierInfoViewHolder(final View rootView) {
			mWeight = (TextView) rootView.findViewById(R.id.tv_contents_weight);
			mVolume = (TextView) rootView.findViewById(R.id.tv_contents_volume);
			mPackageType = (TextView) rootView.findViewById(R.id.tv_package_name);
			FontUtil.setMediumTypeface(mPackageType);
			mPackageQuantity =
					(TextView) rootView.findViewById(R.id.tv_package_quantity);
			FontUtil.setMediumTypeface(mPackageQuantity);
			mContents = (TextView) rootView.findViewById(R.id.tv_contents);
			FontUtil.setRegularTypeface(mContents);
			// Only the R.id.separator_first view is controlled by setIsLast.
			mSeparator = rootView.findViewById(R.id.separator_first);
		}

		public void setWeight(final String weight) {
			mWeight.setText(weight);
		}

		public void setVolume(final String volume) {
			mVolume.setText(volume);
		}

		public void setPackageType(final String packageType) {
			mPackageType.setText(packageType);
		}

		public void setPackageQuantity(final String packageQuantity) {
			mPackageQuantity.setText(packageQuantity);
		}

		/**
		 * The em dash is taken as "no contents", which hides the line with GONE so it takes no
		 * space. Any other value, null included, shows the view with that text, and visibility is
		 * set on each call for recycled rows.
		 */
		public void setContents(final String contents) {
			if (!"\u2014".equals(contents)) {
				mContents.setVisibility(View.VISIBLE);
				mContents.setText(contents);
			} else {
				mContents.setVisibility(View.GONE);
			}
		}

		/**
		 * INVISIBLE keeps the row height the same for the last item while hiding its divider.
		 */
		public void setIsLast(final boolean isLast) {
			mSeparator.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
		}
	}

	/**
	 * Mutable model: either build it with the full constructor, or use the empty one and then the
	 * setters.
	 */
	public static class CarrierInfoDataModel implements
			DelegateAdapterDataModel<Void> {
		private String mWeight;
		private String mVolume;
		private String mPackageType;
		private String mPackageQuantity;
		private String mContents;
		private boolean mIsLast;

		/**
		 * Leaves every string null and isLast false until the setters are called.
		 */
		public CarrierInfoDataModel() {
		}

		public CarrierInfoDataModel(final String weight, final String volume,
		                            final String packageType,
		                            final String packageQuantity,
		                            final String contents, final boolean isLast) {
			mWeight = weight;
			mVolume = volume;
			mPackageType = packageType;
			mPackageQuantity = packageQuantity;
			mContents = contents;
			mIsLast = isLast;
		}

		public String getWeight() {
			return mWeight;
		}

		public void setWeight(final String weight) {
			mWeight = weight;
		}

		public String getVolume() {
			return mVolume;
		}

		public void setVolume(final String volume) {
			mVolume = volume;
		}

		public String getPackageType() {
			return mPackageType;
		}

		public void setPackageType(final String packageType) {
			mPackageType = packageType;
		}

		public String getPackageQuantity() {
			return mPackageQuantity;
		}

		public void setPackageQuantity(final String packageQuantity) {
			mPackageQuantity = packageQuantity;
		}

		public String getContents() {
			return mContents;
		}

		public void setContents(final String contents) {
			mContents = contents;
		}

		public boolean isLast() {
			return mIsLast;
		}

		public void setLast(final boolean isLast) {
			mIsLast = isLast;
		}

		/**
		 * This row carries no single data value, so getData returns null and callers must use the
		 * getters.
		 */
		@Override
		public Void getData() {
			return null;
		}

		@Override
		public int getType() {
			return ContentsItemTypes.TYPE_CARRIER_INFO;
		}
	}
}
