/*
 * Renders the default recipient row the same way as other recipient rows, binding id and name
 * through RecipientViewHolder, but with its own layout and a medium typeface on the id text.
 * DefaultRecipientDataModel carries TYPE_DEFAULT_RECIPIENT so such items reach this delegate.
 */
package com.vellaria.transflonowplus.ui.adapters.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapterType;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

@DelegateAdapterType(itemType = RecipientsAdapterTypes.TYPE_DEFAULT_RECIPIENT)
public class DefaultRecipientDelegateAdapter extends DelegateAdapter {

	@Override
	protected int getLayoutResourceId() {
		return R.layout.list_item_default_recipient;
	}

	@Override
	protected View createView(final LayoutInflater inflater, final ViewGroup parent) {
		// The typeface is applied here, when the view is created, rather than in bindItem, so it
		// is done once per created view and not on every bind.
		final View v = super.createView(inflater, parent);

		// special font for default recipient
		final TextView recipientIdTextView = (TextView)v.findViewById(R.id.tv_profile_recipients_recipient_id);
		FontUtil.setMediumTypeface(recipientIdTextView);

		return v;
	}

	@Override
	protected ViewHolder createHolder(final View convertView) {
		return new RecipientViewHolder(convertView);
	}

	@Override
	protected void bindItem(final ViewHolder tag, final Object item) {
		final RecipientViewHolder holder = (RecipientViewHolder)tag;
		// Same cast rules as the other recipient delegate: the item must be a data model wrapping
		// a RecipientHelper.
		final RecipientHelper recipient = (RecipientHelper)((DelegateAdapterDataModel)item).getData();

		holder.recipientIdTextView.setText(recipient.getRecipientId());
		holder.recipientNameTextView.setText(recipient.getRecipientName());
	}

	public static class DefaultRecipientDataModel extends RecipientDataModel {

		public DefaultRecipientDataModel(final RecipientHelper recipient) {
			super(recipient);
		}

		@Override
		public int getType() {
			return RecipientsAdapterTypes.TYPE_DEFAULT_RECIPIENT;
		}
	}
}
