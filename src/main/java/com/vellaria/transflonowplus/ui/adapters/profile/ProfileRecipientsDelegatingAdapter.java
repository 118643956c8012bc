/*
 * List adapter for the profile recipients screen, built from a list of data models and served by
 * three delegates: headers, the default recipient and other recipients.
 */
package com.vellaria.transflonowplus.ui.adapters.profile;

import android.content.Context;

import com.vellaria.transflonowplus.ui.adapters.base.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapters;
import com.vellaria.transflonowplus.util.adapters.array.BaseDelegatingAdapter;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

import java.util.List;

@DelegateAdapters(delegateAdapters = {
	HeaderDelegateAdapter.class,
	DefaultRecipientDelegateAdapter.class,
	AnotherRecipientDelegateAdapter.class
})
public class ProfileRecipientsDelegatingAdapter extends BaseDelegatingAdapter {

	public ProfileRecipientsDelegatingAdapter(final Context context, final List<DelegateAdapterDataModel> objects) {
		super(context, objects);
	}

	// Recipient rows (types 1 and 2) are enabled at any position; only type 0 is excluded.
	@Override
	public boolean isEnabled(final int position) {
		// headers (type 0) are not selectable
		return getItemType(position) != 0;
	}
}
