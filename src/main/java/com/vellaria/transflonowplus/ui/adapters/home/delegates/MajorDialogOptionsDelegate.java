/*
 * Draws home rows that carry dialog text instead of an Intent. Layout and binding come from
 * IconAndTextDelegate, and only the holder's typeface differs. MajorDialogOptionsDataModel stores
 * a dialog title, message and button label next to the icon and text. Each constructor passes a
 * null Intent to the parent, so getData returns null for these rows. The three constructors fill
 * more of the dialog fields in turn and leave the rest null, and the setters can change any of
 * them later.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;

/**
 * An {@link DelegateAdapter} for the home page dialog option items.
 */
@DelegateAdapterType(itemType = HomeItemTypes.TYPE_MAJOR_DIALOG_OPTIONS)
public class MajorDialogOptionsDelegate extends IconAndTextDelegate {
	
	@Override
	protected DelegateAdapter.ViewHolder createHolder(final View convertView) {
		// The holder keeps the IconAndTextViewHolder view lookups and overrides only
		// prepareTextView.
		return new MajorOptionsViewHolder(convertView);
	}
	
	/**
	 * View Holder for views shown of items of {@link MajorDialogOptionsDataModel}.
	 *
	 * @see IconAndTextViewHolder
	 */
	public static class MajorOptionsViewHolder extends IconAndTextDelegate.IconAndTextViewHolder {
		/**
		 * Constructs a new object.
		 *
		 * @param root
		 *        The views root view.
		 */
		public MajorOptionsViewHolder(final View root) {
			super(root);
		}
		
		/**
		 * {@inheritDoc}.
		 *
		 * <p/>
		 * Sets the text view's typeface to regular.
		 */
		@Override
		protected void prepareTextView(final TextView textView) {
			// Called from the parent constructor before this class's constructor body runs, so it
			// must not rely on subclass fields.
			FontUtil.setRegularTypeface(textView);
		}
	}
	
	/**
	 * An {@link IconAndTextDataModel} to encapsulate data used by the dialog options items.
	 */
	public static class MajorDialogOptionsDataModel extends IconAndTextDataModel {
		private String dialogMessage;
		private String dialogTitle;
		private String dialogBtnText;

		public MajorDialogOptionsDataModel(final String message, final int iconResId, final String iconUrl, final String text,
                                           final boolean noTint) {
            // Title and button text stay null with this constructor.
            super(null, iconResId, iconUrl, text, noTint);
            this.dialogMessage = message;
		}

		public MajorDialogOptionsDataModel(final String title, final String message, final int iconResId, final String iconUrl,
				final String text, final boolean noTint) {
			// Only the button text stays null here.
			super(null, iconResId, iconUrl, text, noTint);
			this.dialogMessage = message;
			this.dialogTitle = title;
		}

		public MajorDialogOptionsDataModel(final String title, final String message, final String btnText,
				final int iconResId, final String iconUrl, final String text,
				final boolean noTint) {
			super(null, iconResId, iconUrl, text, noTint);
			this.dialogMessage = message;
			this.dialogTitle = title;
			this.dialogBtnText = btnText;
		}
		
		@Override
		public int getType() {
			// Type 8 selects MajorDialogOptionsDelegate. It is not among HomeDelegatingAdapter's
			// disabled cases, so these rows are enabled.
			return HomeItemTypes.TYPE_MAJOR_DIALOG_OPTIONS;
		}

		public String getDialogMessage() {
			return dialogMessage;
		}

		public void setDialogMessage(String dialogMessage) {
			this.dialogMessage = dialogMessage;
		}

		public String getDialogTitle() {
			return dialogTitle;
		}

		public void setDialogTitle(String dialogTitle) {
			this.dialogTitle = dialogTitle;
		}

		public String getDialogBtnText() {
			return dialogBtnText;
		}

		public void setDialogBtnText(String dialogBtnText) {
			this.dialogBtnText = dialogBtnText;
		}
	}
}
