/*
 * Looks up the recipient id and name text views once per row; both recipient layouts must define
 * these two ids, or findViewById leaves the fields null.
 */
package com.vellaria.transflonowplus.ui.adapters.profile;

import android.view.View;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapter;

public class RecipientViewHolder extends DelegateAdapter.ViewHolder {
	TextView recipientIdTextView, recipientNameTextView;

	public RecipientViewHolder(final View v) {
		recipientIdTextView = (TextView)v.findViewById(R.id.tv_profile_recipients_recipient_id);
		recipientNameTextView = (TextView)v.findViewById(R.id.tv_profile_recipients_recipient_name);
	}
}
