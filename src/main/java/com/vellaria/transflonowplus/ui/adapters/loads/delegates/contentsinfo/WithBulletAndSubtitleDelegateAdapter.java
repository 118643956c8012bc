package com.vellaria.transflonowplus.ui.adapters.loads.delegates.contentsinfo;

import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterType;

/**
 * View with bullet and subtitle
 */
@DelegateAdapterType(itemType = ContentsItemTypes.TYPE_WITH_BULLET_AND_SUBTITLE)
public class WithBulletAndSubtitleDelegateAdapter
        extends com.vellaria.transflonowplus.ui.adapters
        .loads.delegates.loadinfo.WithBulletAndSubtitleDelegateAdapter {
}
