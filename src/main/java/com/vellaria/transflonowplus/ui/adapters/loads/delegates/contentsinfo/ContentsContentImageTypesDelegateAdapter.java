/*
 * Shows which content flags apply to a load in the contents list. The model stores three booleans
 * in a SparseBooleanArray under keys 0, 1 and 2. getView reads them back by the same keys and
 * makes the adhesive, fragile and high-value labels visible or GONE. It uses its own layout and
 * nested holder and model rather than the parent adapter's binding, and registers for
 * TYPE_CONTENT_IMAGES (5).
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.ContentImageTypesDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;
import com.vellaria.transflonowplus.util.FontUtil;

@DelegateAdapterType(itemType = ContentsItemTypes.TYPE_CONTENT_IMAGES)
public class ContentsContentImageTypesDelegateAdapter extends ContentImageTypesDelegateAdapter {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_contents_header_icons;
	}

	/**
	 * Replaces the parent's getView entirely, so only these nested model and holder types are
	 * accepted here.
	 */
	@Override
	public View getView(View convertView, ViewGroup parent, LayoutInflater inflater,
	                    Object item) {
		if (!(item instanceof ContentImageTypesDataModel)) {
			throw new IllegalArgumentException(
					"Item must be instance of ContentImageTypesDataModel");
		}
		final ContentImageTypesDataModel model = (ContentImageTypesDataModel) item;
		if (convertView == null) {
			convertView = inflater.inflate(getLayoutResourceId(), parent, false);
			assert convertView != null;
			convertView.setTag(new ContentImageTypesViewHolder(convertView));
		}
		final ContentImageTypesViewHolder viewHolder =
				(ContentImageTypesViewHolder) convertView.getTag();
		// Keys 0, 1 and 2 mean adhesive, fragile and high value, matching the constructor's puts.
		// SparseBooleanArray.get returns false for a missing key. For example, new
		// ContentImageTypesDataModel(true, false, true) shows the adhesive and high-value labels
		// and hides fragile.
		final SparseBooleanArray contentTypes = model.getData();
		viewHolder.setIcons(contentTypes.get(0), contentTypes.get(1),
				contentTypes.get(2));
		return convertView;
	}

	public static class ContentImageTypesViewHolder {
		private TextView mAdhesiveIcon;
		private TextView mFragileIcon;
		private TextView mHighValueIcon;

		public ContentImageTypesViewHolder(final View rootView) {
			mAdhesiveIcon = (TextView) rootView.findViewById(R.id.icon_adhesive);
			FontUtil.setLightTypeface(mAdhesiveIcon);
			mFragileIcon = (TextView) rootView.findViewById(R.id.icon_fragile);
			FontUtil.setLightTypeface(mFragileIcon);
			mHighValueIcon = (TextView) rootView.findViewById(R.id.icon_high_value);
			FontUtil.setLightTypeface(mHighValueIcon);
		}

		public void setIcons(final boolean isAdhesive, final boolean isFragile,
		                     final boolean isHighValue) {
			// Each flag sets visibility on every bind, so a recycled row never keeps an icon from
			// another item; GONE lets hidden icons take no space.
			mAdhesiveIcon.setVisibility(isAdhesive ? View.VISIBLE : View.GONE);
			mFragileIcon.setVisibility(isFragile ? View.VISIBLE : View.GONE);
			mHighValueIcon.setVisibility(isHighValue ? View.VISIBLE : View.GONE);
		}
	}

	public static class ContentImageTypesDataModel implements
			DelegateAdapterDataModel<SparseBooleanArray> {
		/**
		 * Starts with capacity 0 and grows as the constructor puts the three keys.
		 */
		private final SparseBooleanArray mContentTypes = new SparseBooleanArray(0);

		public ContentImageTypesDataModel(final boolean isAdhesive,
		                                  final boolean isFragile,
		                                  final boolean isHighValue) {
			mContentTypes.put(0, isAdhesive);
			mContentTypes.put(1, isFragile);
			mContentTypes.put(2, isHighValue);
		}

		/**
		 * Returns the live array, not a copy, so a caller that changes it changes what later binds
		 * show.
		 */
		@Override
		public SparseBooleanArray getData() {
			return mContentTypes;
		}

		@Override
		public int getType() {
			return ContentsItemTypes.TYPE_CONTENT_IMAGES;
		}
	}
}
