/*
 * Renders a category list row. getView checks that the item is a category model and inflates the
 * subclass layout only when no recycled view is passed in. It then stores a view holder in the
 * view's tag and binds the label and icon that every category shares. Last, it hands the holder
 * and model to complementConvertView for the subclass's own fields. Subclasses supply the layout,
 * holder and extra binding, and their models supply the type id.
 */
package com.vellaria.transflonowplus.ui.adapters.loads.delegates.categories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.SimpleTextDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;

public abstract class BaseCategoriesDelegateAdapter<Model extends
		BaseCategoriesDelegateAdapter.BaseCategoriesDataModel, ViewHolder extends
		BaseCategoriesDelegateAdapter.BaseCategoriesViewHolder>
		extends DelegateAdapter {

	@Override
	public View getView(View convertView, ViewGroup parent, LayoutInflater inflater,
	                    Object item) {
		// Only the shared base model type is checked, so the unchecked casts below rely on the
		// list pairing each item type with its own adapter.
		if (!(item instanceof BaseCategoriesDataModel)) {
			throw new IllegalArgumentException(
					"Item must be instance of BaseCategoriesDataModel");
		}
		@SuppressWarnings("unchecked")
		final Model model = (Model) item;
		// A null convertView means no recycled row exists, so the holder is built once and kept in
		// the tag; a reused view must have come from this adapter, or the tag cast below fails.
		if (convertView == null) {
			convertView = inflater.inflate(getLayoutResourceId(), parent, false);
			assert convertView != null;
			convertView.setTag(getViewHolder(convertView));
		}
		@SuppressWarnings("unchecked")
		final ViewHolder vh = (ViewHolder) convertView.getTag();
		// Shared fields are bound before complementConvertView, so the subclass hook runs last and
		// can change them.
		vh.setText(model.getLabel());
		vh.setIcon(model.getIconResId());
		complementConvertView(vh, model);
		return convertView;
	}

	@Override
	protected abstract int getLayoutResourceId();

	protected abstract ViewHolder getViewHolder(final View rootView);

	protected abstract void complementConvertView(final ViewHolder viewHolder,
	                                              final Model model);

	/**
	 * The category id doubles as getData, so callers see it as the item's data, and getType is
	 * left to each subclass to route the row.
	 */
	public abstract static class BaseCategoriesDataModel implements
			DelegateAdapterDataModel<String> {
		private final String mCategoryId;
		private final String mLabel;
		private final int mIconResId;

		public BaseCategoriesDataModel(final String id, final String label,
		                               final int iconResId) {
			mCategoryId = id;
			mLabel = label;
			mIconResId = iconResId;
		}

		@Override
		public String getData() {
			return mCategoryId;
		}

		public String getLabel() {
			return mLabel;
		}

		public int getIconResId() {
			return mIconResId;
		}

		@Override
		public abstract int getType();
	}

	/**
	 * Adds the R.id.icon image to the text holder's views, so every category layout must contain
	 * that id.
	 */
	public static class BaseCategoriesViewHolder extends SimpleTextDelegateAdapter.SimpleTextViewHolder {
		private ImageView mIconView;

		public BaseCategoriesViewHolder(final View rootView) {
			super(rootView);
			mIconView = (ImageView) rootView.findViewById(R.id.icon);
		}

		public void setIcon(final int iconResId) {
			mIconView.setImageResource(iconResId);
		}
	}
}
