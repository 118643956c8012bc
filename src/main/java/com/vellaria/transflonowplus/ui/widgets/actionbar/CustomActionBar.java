/*
 * Builds the app's top bar as a RelativeLayout inflated from one layout, with header modes (logo,
 * title, centered title, close label, recipient chooser) that are switched by toggling the
 * visibility of fixed child views. Action buttons are inflated on demand into a horizontal
 * container and cached in a table keyed by button type, so repeated add calls reuse one view per
 * key. Each icon button carries a view holder in its tag that draws its icon and badge counter.
 * Clicks are forwarded to two listener interfaces that the hosting screen sets. Badge counts
 * arrive as local broadcasts after initAndRefreshCounters registers the receiver and asks the
 * notification and messaging services for reports, and dispose unregisters it; the last counts are
 * kept in static fields shared by every bar instance.
 */
package com.vellaria.transflonowplus.ui.widgets.actionbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.services.messaging.MessagingServiceContract;
import com.vellaria.transflonowplus.services.notification.NotificationServiceContract;
import com.vellaria.transflonowplus.ui.activities.home.ChooseDivisionActivity;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;

import java.util.Hashtable;

/**
 * Class that hold the logic around interaction with the top bar in the application.
 */
public class CustomActionBar extends RelativeLayout {

	/**
	 * Tag used for every log line written by the bar and its receiver.
	 */
	private static final String TAG = Log.getNormalizedTag(CustomActionBar.class);
	
	/**
	 * Int constants used to save the buttons into the buttons hash map.
	 */
	private static final int
			TEXT_BUTTON = 0,
			HOME_BUTTON = 1,
			NOTIFICATIONS_BUTTON = 2,
			MESSAGES_BUTTON = 3,
			HELP_BUTTON = 4,
			REFRESH_BUTTON =4;

	/**
	 * One filter is shared by every instance; its three actions are the three cases handled by
	 * mReceiver's switch, so an action added here also needs a case there.
	 */
	private static final IntentFilter sIntentFilter = new IntentFilter();
	static {
		sIntentFilter.addAction("com.vellaria.transflonowplus.services.messaging.action.MESSAGING_AVAILABLE_UPDATE_ACTION");
		sIntentFilter.addAction("com.vellaria.transflonowplus.services.messaging.action.UPDATED_MESSAGES_REPORT_UPDATE_ACTION");
		sIntentFilter.addAction("com.vellaria.transflonowplus.services.notification.action.UPDATED_NOTIFICATIONS_REPORT");
	}

	
	/**
	 * Hash map that keeps the active buttons in the action bar.
	 */
	private Hashtable<Integer, View> mButtonsHashMap;
	
	/**
	 * Set in init and used later by setLabeledButton and createIconButton to inflate buttons into
	 * mButtonsContainer.
	 */
	private LayoutInflater mInflater;
	
	private ImageView mLogoView;

	private TextView mTitle;

	private TextView mCenterTitle;

	/**
	 * Back control; its clicks and those of the close label shown by showCloseButton both reach
	 * OnActionsCallbacks.onUpButtonClicked.
	 */
	private View mUpButton;

	private View mChooseRecipientBtn;

	private LinearLayout mButtonsContainer;

	/**
	 * Kept outside the keyed button table because it already exists in the inflated layout; it
	 * only becomes visible through addInstructionalButton.
	 */
	private ImageButton instructionalBtn;

	// Saving privately the number of messages and alerts
	private static int 
		sNotificationsCount,
		mMessagesCount;

	/**
	 * Either listener may be null; every click handler checks before calling, so clicks made
	 * before a listener is set are dropped.
	 */
	private OnIconsCallbacks mIconsListener;
	private OnActionsCallbacks mActionsListener;

	/**
	 * Created lazily in initBroadcaster; dispose relies on it being set, so initAndRefreshCounters
	 * has to run before dispose.
	 */
	private LocalBroadcastManager mBroadcaster;
	/**
	 * Read when the instructional button is clicked, so a later addInstructionalButton call
	 * changes the text that the existing listener passes on.
	 */
	private String instructionalHtmlText;

	/**
	 * @param context - Context to use in the custom action bar.
	 */
	public CustomActionBar(Context context) {
		super(context);
		
		// The table starts empty; buttons appear only once an add or set method is called.
		mButtonsHashMap = new Hashtable<>();
		
		init(context);
	}
	
	private void init (final Context context) {
		mInflater = LayoutInflater.from(context);
		// Passing this with attach set to true makes the layout's views children of the bar, which
		// is what lets the findViewById calls below find them.
		mInflater.inflate(R.layout.widget_action_bar, this, true);
		
		mLogoView = (ImageView) findViewById(R.id.ab_logo);
		
		mTitle = (TextView) findViewById(R.id.ab_title);
		FontUtil.setMediumTypeface(mTitle);

		mCenterTitle = (TextView) findViewById(R.id.ab_center_title);
		FontUtil.setMediumTypeface(mCenterTitle);
		
		mUpButton = findViewById(R.id.ab_btn_up);
		mChooseRecipientBtn = findViewById(R.id.iv_change_recipient);
		instructionalBtn = (ImageButton) findViewById(R.id.ib_instructional_page);

		mChooseRecipientBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ChooseDivisionActivity.class);
				context.startActivity(intent);
			}
		});
		
		mUpButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActionsListener != null) {
					mActionsListener.onUpButtonClicked();
				}
			}
		});

		mButtonsContainer = (LinearLayout) findViewById(R.id.ab_action_buttons_container);
		
	}

	/**
	 * Initializes the broadcaster.
	 */
	private void initBroadcaster () {
		// The manager is reused on later calls, but the receiver is registered each time this
		// runs.
		if (mBroadcaster == null) {
			mBroadcaster = LocalBroadcastManager.getInstance(getContext());
		}
		mBroadcaster.registerReceiver(mReceiver, sIntentFilter);
		Log.i(TAG, "Broadcaster initialized!");
	}
	
	public void setOnActionsCallbacks (OnActionsCallbacks listener) {
		mActionsListener = listener;
	}
	
	public void setOnIconsCallbacks (OnIconsCallbacks listener) {
		mIconsListener = listener;
	}
	
	/**
	 * Logo-only mode: shows the logo and hides the back control, the title and the recipient
	 * chooser.
	 */
	public void showLogo() { 
		mLogoView.setVisibility(View.VISIBLE);
		
		mUpButton.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		mChooseRecipientBtn.setVisibility(View.GONE);
	}
	
	/**
	 * Reuses the title TextView as a tappable close label; its click is reported as an up-button
	 * click, so hosts handle close and back through one callback.
	 */
	public void showCloseButton() {
		mLogoView.setVisibility(View.GONE);
		
		mUpButton.setVisibility(View.GONE);
		mChooseRecipientBtn.setVisibility(View.GONE);
		
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(R.string.action_close);
		mTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActionsListener != null) {
					mActionsListener.onUpButtonClicked();
				}
			}
		});
	}
	
	public void showCenterTitle(CharSequence title) {

		mLogoView.setVisibility(View.GONE);

		mUpButton.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
		mChooseRecipientBtn.setVisibility(View.GONE);

		mCenterTitle.setVisibility(View.VISIBLE);
		mCenterTitle.setText(title);

	}

	/**
	 * Shows the given logo image next to the back control and hides both titles and the chooser.
	 */
	public void showCustomLogoWithBach(int logoResId) {
		mLogoView.setImageResource(logoResId);
		mLogoView.setVisibility(View.VISIBLE);

		mUpButton.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.GONE);
		mChooseRecipientBtn.setVisibility(View.GONE);

		mCenterTitle.setVisibility(View.GONE);
	}

	/**
	 * Title with a back control; setTitleOnly differs only in hiding the back control.
	 */
	public void setTitle(CharSequence title) {

        mLogoView.setVisibility(View.GONE);
		
		mUpButton.setVisibility(View.VISIBLE);
		mChooseRecipientBtn.setVisibility(View.GONE);

        mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);

        mCenterTitle.setVisibility(View.GONE);
	}


	public void setTitleOnly(CharSequence title) {

		mLogoView.setVisibility(View.GONE);

		mUpButton.setVisibility(View.GONE);
		mChooseRecipientBtn.setVisibility(View.GONE);

		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);

		mCenterTitle.setVisibility(View.GONE);

	}

	/**
	 * Shows only the recipient chooser icon and hides the logo, back control and both titles;
	 * tapping it opens ChooseDivisionActivity through the listener set in init.
	 */
	public void showRecipientChooser(CharSequence title) {

		// Hiding certain items.
		mLogoView.setVisibility(View.GONE);
		mUpButton.setVisibility(View.GONE);
		mChooseRecipientBtn.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.GONE);
		mCenterTitle.setVisibility(View.GONE);
		
	}
	
	/**
	 * Keeps a single labeled button under TEXT_BUTTON. The first call inflates it; later calls
	 * take the cached button out of the container and add it again, so it moves to the end of the
	 * row, after any icon buttons added since.
	 */
	public void setLabeledButton(String text) {
		Button labeledButton = (Button) mButtonsHashMap.get(TEXT_BUTTON);
		if (labeledButton == null) {
			labeledButton = (Button) mInflater.inflate(R.layout.widget_action_bar_button_text, mButtonsContainer, false);
		} else {
			mButtonsContainer.removeView(labeledButton);
		}
		assert labeledButton != null;
		labeledButton.setText(text);
		FontUtil.setRegularTypeface(labeledButton);
		
		// A new listener replaces the previous one on every call.
		labeledButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mActionsListener != null) {
					mActionsListener.onLabeledButtonClicked();
				}
			}
		});
		
		mButtonsHashMap.put(TEXT_BUTTON, labeledButton);
		mButtonsContainer.addView(labeledButton);
	}
	
	/**
	 * Only detaches the view; the button stays in the table, so the next setLabeledButton reuses
	 * it (its removeView then has nothing to remove) and adds it back.
	 */
	public void removeLabeledButton() {
		Button labeledButton = (Button) mButtonsHashMap.get(TEXT_BUTTON);
		if (labeledButton != null) {
			mButtonsContainer.removeView(labeledButton);
		}
	}
	
	/**
	 * Order matters here: createIconButton hides the button and resets it to the normal icon,
	 * setNotificationsCounter then applies the stored count and switches to the activated icon
	 * when that count is above zero, and only then is the button made visible.
	 */
	public void addNotificationsButton() {
		View button = createIconButton(
				NOTIFICATIONS_BUTTON, 
				R.drawable.ic_action_alerts_normal, 
				R.drawable.ic_action_alerts_activated);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIconsListener != null) {
					mIconsListener.onAlertsButtonClicked();
				}
			}
		});

		// Reapplies the static count, so a bar created after a report arrived shows the badge
		// without waiting for a new broadcast.
		setNotificationsCounter(sNotificationsCount);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores the count even when no notifications button exists yet; updateCounter then does
	 * nothing, and addNotificationsButton applies the stored count later.
	 */
	public void setNotificationsCounter (int count) {
		Log.d(TAG, "Notification count update: " + count);
		sNotificationsCount = count;
		updateCounter(NOTIFICATIONS_BUTTON, count);
	}

	/**
	 * Same order as addNotificationsButton, but the button stays GONE, as createIconButton left
	 * it, unless at least one recipient has messaging enabled; the MESSAGING_AVAILABLE broadcast
	 * can show it later.
	 */
	public void addMessagesButton() {
		View button = createIconButton(
				MESSAGES_BUTTON, 
				R.drawable.ic_action_messages_normal, 
				R.drawable.ic_action_messages_activated);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mIconsListener != null) {
					mIconsListener.onMessagesButtonClicked();
				}
			}
		});
		setMessagesCounter(mMessagesCount);
		if (Chest.getUserHelper(getContext()).isThereAnyRecipientsWithMessagingEnabled()) {
			button.setVisibility(View.VISIBLE);
		}
	}
	
	public void setMessagesCounter (int counter) {
		Log.d(TAG, "Messages count update: " + counter);
		mMessagesCount = counter;
		updateCounter(MESSAGES_BUTTON, counter);
	}

	/**
	 * No counter is set for this button; only the notifications and messages badges are ever
	 * updated through updateCounter.
	 */
	public void addHomeButton() {
		View button = createIconButton(
				HOME_BUTTON, 
				R.drawable.ic_action_home_normal, 
				R.drawable.ic_action_home_activated);

		button.setVisibility(View.VISIBLE);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIconsListener != null) {
					mIconsListener.onHomeButtonClicked();
				}
			}
		});

	}

	public void addHelpButton() {
		View button = createIconButton(
				HELP_BUTTON,
				R.drawable.ic_action_help_normal,
				R.drawable.ic_action_help_activated);

		button.setVisibility(View.VISIBLE);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIconsListener != null) {
					mIconsListener.onHelpButtonClicked();
				}
			}
		});

	}

	/**
	 * Shows the layout's own instructional button rather than a keyed one; the HTML goes into a
	 * field that the click listener reads at click time.
	 */
	public void addInstructionalButton(String instructionalHtml) {
		instructionalBtn.setVisibility(View.VISIBLE);
		instructionalHtmlText = instructionalHtml;

		instructionalBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIconsListener != null) {
					mIconsListener.onInstructionsButtonClicked(instructionalHtmlText);
				}
			}
		});

	}

	/**
	 * Icon button that forwards its clicks to onRefreshButtonClicked; like home and help, it gets
	 * no badge count.
	 */
	public void addRefreshWebViewButton() {
		View button = createIconButton(
				HELP_BUTTON,
				R.drawable.ic_action_refresh_normal,
				R.drawable.ic_action_refresh_activated);

		button.setVisibility(View.VISIBLE);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIconsListener != null) {
					mIconsListener.onRefreshButtonClicked();
				}
			}
		});
	}


	/**
	 * Initializes the broadcaster instance and requests for an update
	 * on the messages and notifications for the selected recipient.
	 */
	public void initAndRefreshCounters() {
		// The receiver is registered before the requests are sent, so report broadcasts that
		// answer them can be handled.
		initBroadcaster();
		// Without a user helper no request is made, and the messages count is requested only when
		// some recipient has messaging enabled.
		if (Chest.getUserHelper(getContext()) != null) {
			askIfAnyNewNotificationsAvailable();
			if (Chest.getUserHelper(getContext()).isThereAnyRecipientsWithMessagingEnabled()) {
				askIfAnyNewMessagesAvailable();
			}
		}
	}

	/**
	 * Pairs with initAndRefreshCounters, which creates mBroadcaster and registers mReceiver; once
	 * this runs, broadcasts stop updating this view.
	 */
	public void dispose() {
		mBroadcaster.unregisterReceiver(mReceiver);
	}
	
	/**
	 * Used internally to contact the notifications service and ask them
	 * if it is mandatory to update the counter or not.
	 */
	private void askIfAnyNewNotificationsAvailable() {
		// Only sends the request; the counter here changes only when mReceiver handles an
		// UPDATED_NOTIFICATIONS_REPORT broadcast.
		Context context = getContext();
		if (context != null) {
			NotificationServiceContract.getNotificationsReport(context);
		}
	}
	
	/**
	 * Ask the message service instance if it should update the user interface
	 * on items to be updated. 
	 */
	private void askIfAnyNewMessagesAvailable () {
		Context context = getContext();
		if (context != null) {
			MessagingServiceContract.getUpdatedMessagesCount(context);
		}
	}
	
	
	/**
	 * Utility method to create and initialize the icon buttons.
	 * @param type - The unique type of the button to be created.
	 * This will be used to hash the button into the correspondent
	 * position within the hash map.
	 * @param iconNormalResId - the resource id of the icon to be displayed
	 * as the normal state button.
	 * @param iconActivatedResId - the resource id of the icon to be displayed
	 * for the activated/pressed state button.
	 * @return the action button initialized. The button will be placed in the
	 * hash map for future reference.
	 */
	private View createIconButton(int type, int iconNormalResId, int iconActivatedResId) {
		// Looking up by type first makes repeated add calls for one type reuse a single view
		// instead of stacking duplicates in the container.
		View button = mButtonsHashMap.get(type);
		if (button == null) {
			button = mInflater.inflate(R.layout.widget_action_bar_button_icon, mButtonsContainer, false);
			assert button != null;
			mButtonsHashMap.put(type, button);
			mButtonsContainer.addView(button);
		}

		// Every call, whether the view is new or reused, leaves the button GONE; callers set the
		// visibility afterwards.
		button.setVisibility(View.GONE);

		// Reusing the view holder instance stored in the button tag.
		Object tag = button.getTag();
		// The holder is built once per view and kept in its tag, so updateCounter can reach the
		// icon and counter views without searching the view tree again.
		if (tag == null) {
			ImageActionButtonViewHolder holder = new ImageActionButtonViewHolder(button);
			button.setTag(holder);
		} 
		ImageActionButtonViewHolder holder = (ImageActionButtonViewHolder) button.getTag();
		holder.setIcon(iconNormalResId, iconActivatedResId);

		return button;
	}
	
	/**
	 * Update the counter for the messages and notifications button.
	 * @param type - Type from which the update is coming. Used to pick the correct
	 * button to be updated.
	 * @param count - The new amount of pending elements.
	 */
	private void updateCounter (int type, int count) {
		// Types whose button was never added are skipped; the static count fields cover that case.
		View view = mButtonsHashMap.get(type);
		if (view != null) {
			ImageActionButtonViewHolder holder = (ImageActionButtonViewHolder) view.getTag();
			holder.setCounter(count);
		}
	}
	
	/**
	 * Private class to reuse the button components already created.
	 */
	private class ImageActionButtonViewHolder {
		/**
		 * The two icon ids let setCounter swap between the normal and activated images without the
		 * caller passing them again.
		 */
		private int 
			mIconResNormal,
			mIconResActivated;
		
		private ImageView mIcon;
		private TextView mCounter;
		
		public ImageActionButtonViewHolder (View root) {
			mIcon = (ImageView) root.findViewById(R.id.ab_btn_icon);
			mCounter = (TextView) root.findViewById(R.id.ab_btn_counter);
			FontUtil.setCondensedTypeface(mCounter);
		}
		
		public void setIcon(int iconResNormal, int iconResActivated) {
			mIconResNormal = iconResNormal;
			mIconResActivated = iconResActivated;
			// Shows the normal icon; setCounter switches it to the activated one once a positive
			// count arrives.
			mIcon.setImageResource(mIconResNormal);
		}

		public void setCounter (int counter) {
			String text;
			// Zero or negative counts hide the badge (INVISIBLE keeps its layout space) and
			// restore the normal icon. Positive counts show the number and switch to the activated
			// icon: 7 shows "7", while 100 or more shows "99+", so 150 becomes "99+".
			if (counter <= 0) {
				text  = "0";
				mCounter.setText(text);
				mCounter.setVisibility(View.INVISIBLE);
				mIcon.setImageResource(mIconResNormal);
			} else {
				if (counter >= 100) {
					text = "99+";
				} else {
					text = String.valueOf(counter);
				}
				mCounter.setVisibility(View.VISIBLE);
				mCounter.setText(text);
				mIcon.setImageResource(mIconResActivated);
			}
		}
	}
	
	/**
	 * Interface callbacks to notify the creator activity when a button is clicked.
	 */
	public interface OnActionsCallbacks {
		/**
		 * Called for both back-control clicks and close-label clicks.
		 */
		void onUpButtonClicked();
		void onLabeledButtonClicked();
	}
	
	/**
	 * Interface callbacks to notify the creator activity when a button within the action bar is clicked.
	 */
	public interface OnIconsCallbacks {

		void onAlertsButtonClicked();
		void onMessagesButtonClicked();
		void onHomeButtonClicked();
		void onHelpButtonClicked();
		/**
		 * Receives the HTML last passed to addInstructionalButton.
		 */
		void onInstructionsButtonClicked(String htmlText);
		void onRefreshButtonClicked();
	}
	
	/** 
	 * Broadcast receiver used to update the counters when needed.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Logs only the text after the last dot, e.g. an UPDATED_NOTIFICATIONS_REPORT action
			// logs just UPDATED_NOTIFICATIONS_REPORT.
			Log.d(TAG, "Action received: " + action.substring(action.lastIndexOf('.') + 1));

			// Each case matches one action registered in sIntentFilter.
			switch (action) {

			case "com.vellaria.transflonowplus.services.messaging.action.MESSAGING_AVAILABLE_UPDATE_ACTION":
				// Once some recipient has messaging enabled, this shows the messages button if it
				// was added, then asks for a fresh messages count.
				View messagesButton = mButtonsHashMap.get(MESSAGES_BUTTON);
				if (Chest.getUserHelper(getContext()) != null
						&& Chest.getUserHelper(getContext()).isThereAnyRecipientsWithMessagingEnabled()) {
					if (messagesButton != null) {
						messagesButton.setVisibility(View.VISIBLE);
					}
					askIfAnyNewMessagesAvailable();
				}
				break;
			case "com.vellaria.transflonowplus.services.notification.action.UPDATED_NOTIFICATIONS_REPORT":
				// A missing extra defaults to 0, which hides the notifications badge.
				int newNotificationsCount = intent.getIntExtra("com.vellaria.transflonowplus.services.notification.extra.new_notifications_count", 0);
				setNotificationsCounter(newNotificationsCount);
				break;
			case "com.vellaria.transflonowplus.services.messaging.action.UPDATED_MESSAGES_REPORT_UPDATE_ACTION":

				// A missing extra defaults to 0, which hides the messages badge and restores the
				// normal icon.
				int newMessagesCount = intent.getIntExtra("com.vellaria.transflonowplus.services.messaging.extra.new_messages_count", 0);
				setMessagesCounter(newMessagesCount);

				break;
			}
		}
	};
}
