/*
 * Adds nothing to what it inherits from BaseActivity.
 */
package com.vellaria.transflonowplus.ui.activities.profile;

import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;

public class LoyaltyActivity extends BaseActivity {
}
