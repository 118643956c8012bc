/*
 * Shows one recipient field as a read-only row: TransFieldDataModel pairs a FieldHelper with its
 * value, and bindItem passes the field to the ReadOnlyTransField for its configuration and then
 * sets the stored value as text. Date fields are reformatted when the model is built, not at bind
 * time.
 */
package com.vellaria.transflonowplus.ui.adapters.recipient;

import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.ui.widgets.ReadOnlyTransField;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

@DelegateAdapterType(itemType = 1)
public class TransFieldDelegateAdapter extends DelegateAdapter {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_horizontal_trans_field;
	}

	@Override
	protected ViewHolder createHolder(final View convertView) {
		return new HorizontalTransFieldViewHolder(convertView);
	}

	@Override
	protected void bindItem(final ViewHolder tag, final Object item) {
		final HorizontalTransFieldViewHolder holder = (HorizontalTransFieldViewHolder)tag;
		final FieldHelper field = (FieldHelper)((DelegateAdapterDataModel)item).getData();

		holder.transField.setFieldConfig(field);
		holder.transField.setText(((TransFieldDataModel)item).getValue());
	}

	static class HorizontalTransFieldViewHolder extends ViewHolder {
		ReadOnlyTransField transField;

		public HorizontalTransFieldViewHolder(final View v) {
			// The inflated root view itself must be a ReadOnlyTransField; the cast fails
			// otherwise.
			transField = (ReadOnlyTransField)v;
		}
	}

	public static class TransFieldDataModel extends DelegateAdapterDataModel<FieldHelper> {
		private FieldHelper field;
		private String value;

		public TransFieldDataModel(final String value, final FieldHelper model) {
			field = model;

			// format date intent fields
			if(model.getIntention() != null && model.getIntention().equals("Date")) {
				this.value = DateFormatter.formatDeliveryDate(value);
				model.setFieldValue(this.value);
			} else {
				this.value = value;
			}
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
			return 1;
		}
	}
}
