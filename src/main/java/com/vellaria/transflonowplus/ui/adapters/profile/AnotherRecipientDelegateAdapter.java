/*
 * Renders a non-default recipient row: this delegate, registered for TYPE_ANOTHER_RECIPIENT, casts
 * the bound item to a data model, reads its RecipientHelper and writes the id and name into the
 * two text views of a RecipientViewHolder. AnotherRecipientDataModel tags a RecipientHelper with
 * that same type, so the item type and the delegate stay matched.
 */
package com.vellaria.transflonowplus.ui.adapters.profile;

import android.view.View;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

@DelegateAdapterType(itemType = RecipientsAdapterTypes.TYPE_ANOTHER_RECIPIENT)
public class AnotherRecipientDelegateAdapter extends DelegateAdapter {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_another_recipient;
	}

	@Override
	protected ViewHolder createHolder(final View convertView) {
		return new RecipientViewHolder(convertView);
	}

	@Override
	protected void bindItem(final ViewHolder tag, final Object item) {
		final RecipientViewHolder holder = (RecipientViewHolder)tag;
		// The item must be a DelegateAdapterDataModel wrapping a RecipientHelper, or these casts
		// throw ClassCastException.
		final RecipientHelper recipient = (RecipientHelper)((DelegateAdapterDataModel)item).getData();

		holder.recipientIdTextView.setText(recipient.getRecipientId());
		holder.recipientNameTextView.setText(recipient.getRecipientName());
	}

	public static class AnotherRecipientDataModel extends RecipientDataModel {

		public AnotherRecipientDataModel(final RecipientHelper recipient) {
			super(recipient);
		}

		@Override
		public int getType() {
			return RecipientsAdapterTypes.TYPE_ANOTHER_RECIPIENT;
		}
	}
}
