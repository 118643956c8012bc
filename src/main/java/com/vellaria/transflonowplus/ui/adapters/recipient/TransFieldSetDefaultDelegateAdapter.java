/*
 * Draws the "default recipient" checkbox row of the edit screen: bindItem reads isDefault from the
 * item's DataModel and shows the box checked and disabled when true, or unchecked and enabled when
 * false. The same flag is kept in mIsDefault, which isEnabled returns inverted, so the enclosing
 * adapter can decide whether the row is selectable.
 */
package com.vellaria.transflonowplus.ui.adapters.recipient;

import android.view.View;
import android.widget.CheckedTextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

@DelegateAdapterType(itemType = 2)
public class TransFieldSetDefaultDelegateAdapter extends DelegateAdapter {
	private static final String TAG = Log.getNormalizedTag(TransFieldSetDefaultDelegateAdapter.class);
	/**
	 * One field per delegate, overwritten on every bind, so isEnabled reflects the item bound most
	 * recently, not a particular position.
	 */
	private boolean mIsDefault = false;

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_checked_field;
	}

	@Override
	protected ViewHolder createHolder(final View convertView) {
		return new HorizontalTransFieldViewHolder(convertView);
	}

	@Override
	protected void bindItem(final ViewHolder tag, final Object item) {
		final HorizontalTransFieldViewHolder holder = (HorizontalTransFieldViewHolder)tag;

		holder.checkbox.setText(R.string.label_default_recipient);

		// Reads the private field directly, which works because DataModel is nested in this
		// adapter.
		mIsDefault = ((DataModel)item).isDefault;
		if(mIsDefault) {
			holder.checkbox.setEnabled(false);
			holder.checkbox.setChecked(true);
		} else {
			holder.checkbox.setEnabled(true);
			holder.checkbox.setChecked(false);
		}
	}

	@Override
	public boolean isEnabled() {
		return !mIsDefault;
	}

	static class HorizontalTransFieldViewHolder extends ViewHolder {
		CheckedTextView checkbox;

		public HorizontalTransFieldViewHolder(final View v) {
			// The row layout's root view must be a CheckedTextView.
			checkbox = (CheckedTextView)v;
		}
	}

	/**
	 * isDefault can be changed through setDefault; the checkbox shows the change only when the row
	 * is bound again.
	 */
	public static class DataModel extends DelegateAdapterDataModel<FieldHelper> {
		private boolean isDefault;
		private final FieldHelper field;
		private final String value;

		public boolean isDefault() {
			return isDefault;
		}
		public void setDefault(final boolean isDefault) {
			this.isDefault = isDefault;
		}

		public DataModel(final boolean isDefault, final String value, final FieldHelper model) {
			this.field = model;
			this.value = value;
			this.isDefault = isDefault;
		}

		@Override
		public FieldHelper getData() {
			return field;
		}

		public String getValue() {
			return value;
		}

		@Override
		public int getType() {
			return 2;
		}
	}
}
