package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

/**
 * Base for rows showing an icon, a label, an optional image right of the label and a divider
 * below. Subclasses supply the holder and the item type.
 */
public abstract class IconAndTextDelegate extends DelegateAdapter {
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_home_icon_and_text;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void bindItem(final ViewHolder tag, final Object item) {
		final IconAndTextViewHolder viewholder = (IconAndTextViewHolder) tag;
		final IconAndTextDataModel dataModel = (IconAndTextDataModel) item;

		// A non-empty icon URL wins over the resource ID. The resource is used only when
		// StringUtils.isEmpty reports the URL empty.
		if (StringUtils.isEmpty(dataModel.getmIconUrl())) {
			viewholder.setIcon(dataModel.getIconRes());
		} else {
			// ic_home_deals is shown as the placeholder while the remote icon loads.
			viewholder.setIcon(dataModel.getmIconUrl(), R.drawable.ic_home_deals);
		}

		// The model stores "no tint", so it is inverted here: tint is applied unless noTint is
		// true.
		viewholder.applyTint(!dataModel.noTint());
		viewholder.setText(dataModel.getText());
		// Divider, right image and tint are set on every bind, in both directions. A recycled row
		// therefore never keeps the previous item's state.
		viewholder.setIsLast(dataModel.isLast());
		viewholder.setImageRightOfLabel(dataModel.getImageRightOfLabelRes());
	}
	
	/**
	 * Encapsulation of data used by a {@link IconAndTextDelegate}.
	 */
	public static abstract class IconAndTextDataModel extends DelegateAdapterDataModel<Intent> {
		private final int mIconRes;
		/**
		 * Defaults to 0, which the holder treats as "no image" and hides the view.
		 */
		private int mLabelRightImgRes;
		private final String mText;
		private final Intent mIntent;
		private final String mIconUrl;
		
		/**
		 * False by default, so the divider shows unless setLast(true) is called.
		 */
		private boolean mIsLast = false;
		
		/**
		 * Whether the icon should not be tinted the primary color.
		 */
		private boolean mNoTint;
		
		/**
		 * Constructs a new object.
		 *
		 * @param iconResId
		 * 		The resource ID of the icon.
		 * @param text
		 * 		The text.
		 */
		public IconAndTextDataModel(final Intent intent,
									final int iconResId,
									final String iconUrl,
									final String text,
									final boolean noTint) {
			// Only the last-item flag and the right-of-label image can change after construction.
			this.mIconRes = iconResId;
			this.mText = text;
			this.mIntent = intent;
			this.mIconUrl = iconUrl;
			this.mNoTint = noTint;
		}
		
		/**
		 * Sets {@code this} as being the last item in the list, meaning there is no line to be
		 * drawn below the view.
		 *
		 * @return
		 *        {@code this}, for chaining.
		 */
		public IconAndTextDataModel setLast(final boolean isLast) {
			mIsLast = isLast;
			return this;
		}

		/**
		 * Pass 0 to hide the image. Returns this for chaining.
		 */
		public IconAndTextDataModel setImageRightOfLabel(final int imageResId) {
			mLabelRightImgRes = imageResId;
			return this;
		}

		/**
		 * Fetches the icon resource ID.
		 *
		 * @return
		 *        The icon resource ID.
		 */
		public int getIconRes() {
			return mIconRes;
		}

		/**
		 * Fetches the icon URL.
		 *
		 * @return
		 * 		The icon URL.
		 */
		public String getmIconUrl() {
			return mIconUrl;
		}

		/**
		 * Fetches the resource id of image on right side of label.
		 *
		 * @return {@link #mLabelRightImgRes}
		 */
		public int getImageRightOfLabelRes() { return mLabelRightImgRes; }
		/**
		 * Fetches the text.
		 *
		 * @return
		 *        The text.
		 */
		public String getText() {
			return mText;
		}

		/**
		 * Determines whether this item is last in the list.
		 *
		 * @return
		 * 		{@code true} if this item is last.
		 */
		public boolean isLast() { return mIsLast; }

		/**
		 * Determines whether the icon should be tinted the primary color.
		 *
		 * @return
		 *        {@code true} if the icon should not be tinted.
		 */
		public boolean noTint() {
			return mNoTint;
		}
		
		@Override
		public Intent getData() { return mIntent;}
	}
	
	/**
	 * Encapsulation of views used by an {@link IconAndTextDataModel}.
	 */
	public static class IconAndTextViewHolder extends ViewHolder {
		private Context mContext;
		private ImageView mIconView;
		private ImageView mImageRightOfLabel;
		private TextView mTextView;
		private View mDivider;
		
		/**
		 * Constructs a new object.
		 */
		public IconAndTextViewHolder(final View root) {
			mContext = root.getContext();
			mIconView = (ImageView) root.findViewById(R.id.iv_item_home_icon);
			mImageRightOfLabel = (ImageView) root.findViewById(R.id.iv_after_label);
			mTextView = (TextView) root.findViewById(R.id.tv_item_home_text);
			// Runs inside the constructor, before a subclass's own fields are initialized.
			// Overrides must touch only the passed text view.
			prepareTextView(mTextView);
			mDivider = root.findViewById(R.id.divider);
		}
		
		/**
		 * Prepares the {@link TextView} for this holder.
		 * <p/>
		 * Default implementation sets the text view's typeface to the light typeface.
		 *
		 * @param textView
		 * 		The text view to prepare.
		 */
		protected void prepareTextView(final TextView textView) {
			FontUtil.setLightTypeface(textView);
		}
		
		/**
		 * Sets the text of this {@link IconAndTextViewHolder}.
		 *
		 * @param text
		 * 		The text.
		 */
		public void setText(final String text) {
			mTextView.setText(text);
		}
		
		/**
		 * Sets the icon of this {@link IconAndTextViewHolder}.
		 *
		 * @param iconResId
		 * 		The icon resource ID.
		 */
		public void setIcon(final int iconResId) {
			// A pending remote load is cancelled so it cannot overwrite this icon later.
			BaseActivity.sImageLoader.cancelRequest(mIconView);
			mIconView.setImageResource(iconResId);
		}

		/**
		 * Sets the icon of this {@link IconAndTextViewHolder}.
		 *
		 * @param iconUrl
		 * 		The icon URL.
		 * @param loadingResId
		 *		The loading resource ID.
		 */
		public void setIcon(final String iconUrl, final int loadingResId) {
			// The URL is kept on the icon view's tag.
			mIconView.setTag(iconUrl);
			// The placeholder shows until the image at the URL is loaded into the icon view.
			BaseActivity.sImageLoader.load(iconUrl)
					.placeholder(loadingResId)
					.into(mIconView);
		}

		/**
		 * Sets the image on the right side of the label
		 */
		public void setImageRightOfLabel(final int iconResId) {
			// 0 is never a valid resource ID, so it means "no image".
			if(iconResId != 0) {
				mImageRightOfLabel.setImageResource(iconResId);
				mImageRightOfLabel.setVisibility(View.VISIBLE);
			}
			else {
				mImageRightOfLabel.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Sets whether or not the item which the divider below is the last item in the list.
		 *
		 * @param isLast
		 * 		{@code true} if the item is last in list and the divider should be hidden.
		 */
		public void setIsLast(final boolean isLast) {
			// The last row hides its divider so no line is drawn under the list.
			mDivider.setVisibility(isLast ? View.GONE : View.VISIBLE);
		}
		
		/**
		 * Applies the tint to the icon.
		 *
		 * @param apply
		 * 		{@code true} to apply the tint, otherwise {@code false} to clear the color filter.
		 */
		public void applyTint(final boolean apply) {
			if (apply) {
				// Tints the icon with the primary color. clearColorFilter below removes it, so a
				// recycled view does not stay tinted.
				mIconView.setColorFilter(mContext.getResources().getColor(R.color.primary));
			} else {
				mIconView.clearColorFilter();
			}
		}
	}
}
