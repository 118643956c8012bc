/*
 * List adapter for editing a recipient, combining header rows, read-only field rows (type 1) and
 * the set-default checkbox row (type 2).
 */
package com.vellaria.transflonowplus.ui.adapters.recipient;

import android.content.Context;

import com.vellaria.transflonowplus.ui.adapters.base.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapters;
import com.vellaria.transflonowplus.util.adapters.array.BaseDelegatingAdapter;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

import java.util.List;

@DelegateAdapters(delegateAdapters = {
	HeaderDelegateAdapter.class,
	TransFieldDelegateAdapter.class,
	TransFieldSetDefaultDelegateAdapter.class
})
public class EditRecipientDelegatingAdapter extends BaseDelegatingAdapter {

	public EditRecipientDelegatingAdapter(final Context context, final List<DelegateAdapterDataModel> objects) {
		super(context, objects);
	}

	@Override
	public boolean isEnabled(final int position) {
		// Enabled only for type 2 rows, and then only as their delegate reports:
		// TransFieldSetDefaultDelegateAdapter returns false after binding an item marked default,
		// so an already default recipient cannot be picked again.
		boolean isEnabled = false;
		// only the "set default" item (type 2) can be selectable
		if(getItemType(position) == 2) {
			isEnabled = getDelegate(position).isEnabled();
		}
		return isEnabled;
	}
}
