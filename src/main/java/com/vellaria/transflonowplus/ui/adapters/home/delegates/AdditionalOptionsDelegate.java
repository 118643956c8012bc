package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

/**
 * Must stay equal to the value AdditionalOptionsDataModel.getType returns, or the row is routed to
 * another delegate.
 */
@DelegateAdapterType(itemType = HomeItemTypes.TYPE_ADDITIONAL_OPTIONS)
public class AdditionalOptionsDelegate extends IconAndTextDelegate {
	
	@Override
	protected DelegateAdapter.ViewHolder createHolder(final View convertView) {
		return new AdditionalOptionsViewHolder(convertView);
	}
	
	/**
	 * Additional Options of Main page
	 */
	public static class AdditionalOptionsViewHolder extends IconAndTextDelegate.IconAndTextViewHolder {
		/**
		 * Constructs a new object.
		 */
		public AdditionalOptionsViewHolder(final View root) {
			super(root);
		}
		
		/**
		 * Applies the same light typeface the base holder already sets.
		 */
		@Override
		protected void prepareTextView(final TextView textView) {
			FontUtil.setLightTypeface(textView);
		}
	}
	
	/**
	 * Row model for secondary options. Its data is the Intent passed in.
	 */
	public static class AdditionalOptionsDataModel extends IconAndTextDelegate.IconAndTextDataModel {
		/**
		 * Constructs a new object.
		 *
		 * @param iconResId
		 * 		The resource ID for the icon image.
		 * @param text
		 * 		The text.
		 * @param noTint
		 * 		{@code true} to not tint the icon.
		 */
		public AdditionalOptionsDataModel(final Intent intent, final int iconResId, final String iconUrl, final String text,
										  final boolean noTint) {
			// With noTint true the icon's color filter is cleared instead of set to the primary
			// color.
			super(intent, iconResId, iconUrl, text, noTint);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getType() {
			return HomeItemTypes.TYPE_ADDITIONAL_OPTIONS;
		}
	}
}
