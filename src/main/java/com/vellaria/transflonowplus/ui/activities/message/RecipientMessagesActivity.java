/*
 * Shows the conversation with one recipient and passes the launching intent's extras to its
 * fragment. While the screen is visible, MessagingBroadcastReceiver is switched to rapid updates,
 * and it returns to normal mode when the screen stops. Up returns home when this is the last
 * activity in the stack and otherwise acts as Back.
 */
package com.vellaria.transflonowplus.ui.activities.message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.TransFloApp;
import com.vellaria.transflonowplus.receivers.MessagingBroadcastReceiver;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.fragments.messages.RecipientMessagesFragment;
import com.vellaria.transflonowplus.util.Log;

public class RecipientMessagesActivity extends BaseActivity{

	private static final String FRAGMENT_TAG_RECIPIENT_CHAT =
			RecipientMessagesFragment.class.getName();

	private static final String TAG = "RecipientMessagesActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_container);
		if(savedInstanceState == null)
		{
			// The intent extras become the fragment's arguments. They are placed only on a fresh
			// start, because recreation restores the fragment.
			placeProperFragment(FRAGMENT_TAG_RECIPIENT_CHAT, getIntent().getExtras());
		}
		addAlertsMessagesHomeIcons();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with setUpdateModeNormal in onStop, so rapid updating lasts only while the
		// activity is started.
		MessagingBroadcastReceiver.setUpdateModeRapid(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		MessagingBroadcastReceiver.setUpdateModeNormal(this);
	}

	@Override
	public void onBackPressed()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			super.onBackPressed();
		}
		else
		{
			// Below Ice Cream Sandwich this calls BaseActivity's up handling directly, not the
			// override in this class.
			super.onUpButtonClicked();
		}
	}

	@Override
	public void onUpButtonClicked()
	{
		if (TransFloApp.isLastActivityInStack())
		{
			Log.i(TAG, "This is last activity in the stack");
			// The base up handling runs first. Home is then launched with CLEAR_TOP and
			// SINGLE_TOP, which reuse an existing home instance and clear what sits above it.
			super.onUpButtonClicked();
			Intent intent = new Intent(this, HomeActivity.class);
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
}
