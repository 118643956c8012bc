/*
 * Hosts the message rooms fragment in a fragment container. Up returns to the home screen when
 * TransFloApp reports this as the last activity in the stack, and otherwise behaves like Back.
 */
package com.vellaria.transflonowplus.ui.activities.message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.TransFloApp;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.fragments.messages.MessagesRoomsFragment;
import com.vellaria.transflonowplus.util.Log;

public class MessagesRoomsActivity extends BaseActivity
{
	private static final String FRAGMENT_TAG_CHATS =
			MessagesRoomsFragment.class.getName();

	private static final String TAG = Log.getNormalizedTag(MessagesRoomsActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_container);
		// A recreated activity gets its fragment back from saved state, so the fragment is placed
		// only on a fresh start.
		if(savedInstanceState == null)
		{
			placeProperFragment(FRAGMENT_TAG_CHATS);
		}
	}

	@Override
	public void onUpButtonClicked()
	{
		if (TransFloApp.isLastActivityInStack())
		{
			Log.i(TAG, "This is last activity in the stack");
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing home instance and drops what sits above
			// it, rather than stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		else
		{
			Log.i(TAG, "This is not last activity in the stack");
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed()
	{
		// From Ice Cream Sandwich on, Back uses the default handling. Below it, Back goes through
		// the Up logic above.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			super.onBackPressed();
		}
		else
		{
			onUpButtonClicked();
		}
	}
}
