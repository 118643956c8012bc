/*
 * Row type numbers for the home list. Data models return them from getType, and delegates declare
 * them in DelegateAdapterType. The header's 0 is not declared here.
 */
package com.vellaria.transflonowplus.ui.adapters.home.delegates;

import com.vellaria.transflonowplus.ui.adapters.BaseItemTypes;

/**
 * Interface containing types used by the Home page delegate adapters.
 *
 * @see BaseItemTypes
 */
public interface HomeItemTypes extends BaseItemTypes {

	int TYPE_TRANSFLO_LOGO_IMAGE = 1;
	int TYPE_RECIPIENT_LOGO_IMAGE = 2;
    int TYPE_RECIPIENT_LOGO_TEXT = 3;
	int TYPE_MAJOR_OPTIONS = 4;
	int TYPE_ADDITIONAL_OPTIONS = 5;
	int TYPE_RECIPIENT_OPTION = 6;
    int TYPE_RECIPIENT_TYPE_HEADER = 7;
	int TYPE_MAJOR_DIALOG_OPTIONS = 8;
	int TYPE_THUMBNAIL_AND_DESCRIPTION = 9;
	int TYPE_MAJOR_OPTION_BADGE = 10;
	int TYPE_MAJOR_OPTION_COUNTER = 11;
}
