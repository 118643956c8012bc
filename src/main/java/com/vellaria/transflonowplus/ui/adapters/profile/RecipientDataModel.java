/*
 * Shared base for the two recipient data models: holds the RecipientHelper given at construction
 * and returns it from getData, leaving getType to subclasses.
 */
package com.vellaria.transflonowplus.ui.adapters.profile;

import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

public abstract class RecipientDataModel extends DelegateAdapterDataModel<RecipientHelper> {
	private RecipientHelper recipient;

	public RecipientDataModel(final RecipientHelper recipient) {
		this.recipient = recipient;
	}

	@Override
	public RecipientHelper getData() {
		return recipient;
	}
}
