/*
 * Home list adapter that lists, in its DelegateAdapters annotation, the delegate classes used to
 * draw home rows, and decides which rows can be selected. The constructor hands the context and
 * row list straight to BaseDelegatingAdapter; this subclass only overrides the two enable queries.
 * Rows whose type is the header 0, the section label, or one of the three logo types return false
 * from isEnabled. Every other type stays enabled.
 */
package com.vellaria.transflonowplus.ui.adapters.home;

import android.content.Context;

import com.vellaria.transflonowplus.ui.adapters.home.delegates.AdditionalOptionsDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.HomeHeaderDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.HomeHeaderNameDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.HomeItemTypes;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.LogoImageDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.LogoTextDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.MajorDialogOptionsDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.MajorOptionsDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.MajorOptionsWithBadgeDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.MajorOptionsWithCounterDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.NameAndLogoRecipientItemDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.ThumbnailAndDescriptionItemDelegate;
import com.vellaria.transflonowplus.ui.adapters.home.delegates.TransfloLogoDelegate;
import com.vellaria.transflonowplus.util.adapters.DelegateAdapters;
import com.vellaria.transflonowplus.util.adapters.array.BaseDelegatingAdapter;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;

import java.util.List;

/**
 * Each listed class declares its row type in its own DelegateAdapterType annotation, for example
 * HomeHeaderDelegate uses 0 and LogoImageDelegate uses TYPE_RECIPIENT_LOGO_IMAGE (2).
 */
@DelegateAdapters(delegateAdapters = {HomeHeaderDelegate.class, TransfloLogoDelegate.class, LogoImageDelegate.class,
        LogoTextDelegate.class, MajorOptionsDelegate.class, MajorDialogOptionsDelegate.class,
        AdditionalOptionsDelegate.class, NameAndLogoRecipientItemDelegate.class, HomeHeaderNameDelegate.class,
        ThumbnailAndDescriptionItemDelegate.class, MajorOptionsWithBadgeDelegate.class,
        MajorOptionsWithCounterDelegate.class})
public class HomeDelegatingAdapter extends BaseDelegatingAdapter {
	
	/**
	 * Constructs a new object.
	 *
	 * @param context
	 *		The context to use.
	 */
	public HomeDelegatingAdapter(final Context context, final List<DelegateAdapterDataModel> data) {
		super(context, data);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// False tells the Android list that enablement differs by row, so it asks isEnabled per
		// position. This must stay false while isEnabled can return false for any type.
		return false;
	}
	
	/**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(final int position) {
		// Example: a MajorDialogOptionsDataModel row has type 8, matches no case and falls to
		// default, so it is enabled. A LogoImageDelegateDataModel row has type 2 and is disabled.
		// Case 0 is the literal HomeHeaderDataModel returns.
		switch (getItemType(position)) {
            // home header
            case 0:
			case HomeItemTypes.TYPE_RECIPIENT_TYPE_HEADER:
            case HomeItemTypes.TYPE_TRANSFLO_LOGO_IMAGE:
			case HomeItemTypes.TYPE_RECIPIENT_LOGO_IMAGE:
            case HomeItemTypes.TYPE_RECIPIENT_LOGO_TEXT:
				return false;
			default:
				return true;
		}
    }
}
