/*
 * Item type codes for the two recipient rows, used both in delegate annotations and by the data
 * models' getType.
 */
package com.vellaria.transflonowplus.ui.adapters.profile;

import com.vellaria.transflonowplus.ui.adapters.BaseItemTypes;

public interface RecipientsAdapterTypes extends BaseItemTypes {
	public static final int TYPE_DEFAULT_RECIPIENT = 1;
	public static final int TYPE_ANOTHER_RECIPIENT = 2;
}
