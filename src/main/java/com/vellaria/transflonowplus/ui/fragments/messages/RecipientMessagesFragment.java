/*
 * Chat screen with one recipient. It lists that recipient's stored messages from the content
 * provider through a CursorLoader, and it sends typed text through the messaging service. The
 * recipient id and an optional load come from the arguments on first creation and from saved state
 * afterwards. While the fragment is resumed, a local receiver handles message updates, send
 * results and a new-messages action specific to this recipient. Each broadcast re-enables the
 * controls, then shows the error if there is one, or otherwise reloads the cursor or asks the
 * service for messages. A load, when present, is attached to outgoing messages, shows the form
 * button and sets the title.
 */
package com.vellaria.transflonowplus.ui.fragments.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.services.messaging.MessagingServiceContract;
import com.vellaria.transflonowplus.ui.adapters.chat.recipient.RecipientMessageDelegatingAdapter;
import com.vellaria.transflonowplus.ui.fragments.BaseListFragment;
import com.vellaria.transflonowplus.util.FontUtil;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

import java.util.Locale;

public class RecipientMessagesFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	//========================================== Constants==========================================
	private static final String TAG = Log.getNormalizedTag(RecipientMessagesFragment.class);;
	/**
	 * Single loader id, used by both initLoader and restartLoader so a restart replaces the same
	 * query.
	 */
	private static final int LOADER_ID_MESSAGES = 0;
	private static final String OUT_STATE_CHAT_ROOM_HELPER = "chat_room_helper_out_state";
	private static final String OUT_STATE_OUTGOING_MESSAGE = "outgoing_message_out_state";
	private static final String OUT_STATE_LOAD = "load__out_state";
	//========================================= Variables===========================================
	/**
	 * Button that sends the message.
	 */
	private Button mSendButton;
	/**
	 * Message edit text widget.
	 */
	private EditText mMessageEditText;
	/**
	 * Progress bar that shows that message is being sent.
	 */
	private ProgressBar mProgressBar;
	/**
	 * Button that launches the form message screen.
	 */
	private ImageButton mFormButton;
	/**
	 * Holds current chat room object.
	 */
	private ChatRoomsHelper.ChatRoomHelper mChatRoomHelper;
	/**
	 * Holds current message model set up before sending.
	 */
	private RecipientOutgoingMessageModel mOutgoingMessage;
	/**
	 * Associated load model.
	 */
	private LoadShortModel mLoad;
	/**
	 * Used to receive broadcasted messages.
	 */
	private LocalBroadcastManager mBroadcaster;
	/**
	 * Built once in onCreate, including the recipient-specific action, so mChatRoomHelper must be
	 * set before it.
	 */
	private IntentFilter mIntentFilter;
	/**
	 * Every broadcast first re-enables the controls, whatever its outcome, which ends the sending
	 * state started by sendMessage.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive (Context context, Intent intent) {
			String action = intent.getAction();
			
			// Logs only the text after the last dot of the action, for example
			// "SEND_MESSAGE_UPDATE_ACTION".
			Log.d(TAG, "Action received: " + action.substring(action.lastIndexOf(".") + 1)); 
			setControlsEnabled(true);
			
			String error = intent.getStringExtra("com.vellaria.transflonowplus.services.messaging.extra.error");
			// When an error extra is present it is shown and the action is not acted on.
			if (!StringUtils.isEmpty(error)) {
				showToast(error);
			} else {
				switch (action) {
					case "com.vellaria.transflonowplus.services.messaging.action.MESSAGES_UPDATE_ACTION":
						// Restarting the loader re-queries the provider, so the list shows rows
						// the service has stored.
						getLoaderManager().restartLoader(LOADER_ID_MESSAGES, null, RecipientMessagesFragment.this);
						break;
					case "com.vellaria.transflonowplus.services.messaging.action.SEND_MESSAGE_UPDATE_ACTION":
						// A send result without an error clears the typed text before the list
						// reloads.
						mMessageEditText.setText("");
						getLoaderManager().restartLoader(LOADER_ID_MESSAGES, null, RecipientMessagesFragment.this);
						break;
					default:
						// The per-recipient action is the base name with the recipient id
						// appended. For id "R7" it ends in "_ACTION_R7", so only this room's
						// broadcast triggers a new fetch from the service.
						String roomUpdateAction = "com.vellaria.transflonowplus.services.messaging.action.NEW_MESSAGES_FOR_RECIPIENT_UPDATE_ACTION_" + mChatRoomHelper.getRecipientId();
						if (roomUpdateAction.equals(action)) {
							requestMessages();
						}
						break;
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState == null) {
			String recipientId; 
			
			// First creation: the recipient id and the optional load come from the fragment
			// arguments, and the room object is built holding only that id.
			recipientId = getArguments().getString("recipient_id_extra");
			mLoad = getArguments().getParcelable("load_extra");
			mChatRoomHelper = new ChatRoomsHelper.ChatRoomHelper();
			mChatRoomHelper.setRecipientId(recipientId);
		} else {
			// After recreation, the room, the last outgoing message and the load are read back
			// from the bundle that onSaveInstanceState wrote.
			mChatRoomHelper = savedInstanceState.getParcelable(OUT_STATE_CHAT_ROOM_HELPER);
			mOutgoingMessage = savedInstanceState.getParcelable(OUT_STATE_OUTGOING_MESSAGE);
			mLoad = savedInstanceState.getParcelable(OUT_STATE_LOAD);
		}
		
		// set up broadcast filter
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.vellaria.transflonowplus.services.messaging.action.MESSAGES_UPDATE_ACTION");
		mIntentFilter.addAction("com.vellaria.transflonowplus.services.messaging.action.SEND_MESSAGE_UPDATE_ACTION");
		mIntentFilter.addAction("com.vellaria.transflonowplus.services.messaging.action.NEW_MESSAGES_FOR_RECIPIENT_UPDATE_ACTION_" + mChatRoomHelper.getRecipientId());

		// Without a load, 0 is passed to the adapter as the load id.
		long loadId = mLoad != null ? mLoad.getId() : 0;
		CursorAdapter adapter = new RecipientMessageDelegatingAdapter(getActivity(), null, loadId);
		setListAdapter(adapter);
		// onCreateLoader reads mChatRoomHelper, so the loader is started only after the room is
		// set above.
		getLoaderManager().initLoader(LOADER_ID_MESSAGES, null, this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v;
		
		v = inflater.inflate(R.layout.fragment_recipient_messages, container, false);
		mSendButton = (Button)v.findViewById(R.id.btn_send);
		FontUtil.setMediumTypeface(mSendButton);
		mMessageEditText = (EditText)v.findViewById(R.id.et_message);
		mProgressBar = (ProgressBar)v.findViewById(R.id.pb_sending_message);
		mFormButton = (ImageButton)v.findViewById(R.id.ib_forms_action);
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The empty-list text greets the recipient by id until the first message arrives.
		setEmptyText(getString(R.string.label_welcome_to_chat, mChatRoomHelper.getRecipientId()));
		
		mSendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		
		mFormButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				launchForm();
			}
		});
		
		// The form button is made visible only when a load is attached; otherwise the layout's own
		// visibility stays.
		if (mLoad != null) {
			mFormButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onLabeledButtonClicked() {
		// In debug builds only, deletes every stored message for this recipient from the provider.
		if (isDebugBuild()) {
			getActivity().getContentResolver().delete(TransFloContract.RecipientMessages.getUriForMessages(mChatRoomHelper.getRecipientId()), null, null);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A load with a number gives a title such as "#1234"; otherwise the generic chat title is
		// used.
		if (mLoad != null && !TextUtils.isEmpty(mLoad.getLoadNumber())) {
			setTitle(String.format(Locale.getDefault(), "#%s", mLoad.getLoadNumber()));
		} else {
			setTitle(R.string.title_activity_chat);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
		// The broadcaster is fetched on each resume and set to null in onPause, and sendMessage
		// checks it, so sending only works while the fragment is resumed.
		mBroadcaster = LocalBroadcastManager.getInstance(getActivity());
		mBroadcaster.registerReceiver(mReceiver, mIntentFilter);
		
		// Messages are requested after the receiver is registered, so the service's reply is
		// caught.
		requestMessages();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelable(OUT_STATE_CHAT_ROOM_HELPER, mChatRoomHelper);
		outState.putParcelable(OUT_STATE_OUTGOING_MESSAGE, mOutgoingMessage);
		outState.putParcelable(OUT_STATE_LOAD, mLoad);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mBroadcaster != null) {
			mBroadcaster.unregisterReceiver(mReceiver);
			mBroadcaster = null;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri roomUri = TransFloContract.RecipientMessages.getUriForMessages(mChatRoomHelper.getRecipientId());
		// Queries every column of this recipient's messages, ordered by the timestamp column.
		CursorLoader loader = new CursorLoader(getActivity(), roomUri, TransFloContract.RecipientMessages.COLUMNS_ALL, null, null, "timestamp");
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		((CursorAdapter)getListAdapter()).swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		((CursorAdapter)getListAdapter()).swapCursor(null);
	}
	
	/**
	 * Sends the typed message to the current recipient, if it is not empty.
	 */
	private void sendMessage() {
		String message;
		
		// Text is trimmed, so a message of only spaces counts as empty and is not sent.
		message = mMessageEditText.getText().toString().trim();
		if (message.length() != 0 && mBroadcaster != null) {
			setControlsEnabled(false);
			
			mOutgoingMessage = new RecipientOutgoingMessageModel();
			mOutgoingMessage.setMessage(message);
			// Load id and number are attached only when a load with a positive id exists.
			if (mLoad != null && mLoad.getId() > 0) {
				mOutgoingMessage.setLoadId(mLoad.getId());
				mOutgoingMessage.setLoadNumber(mLoad.getLoadNumber());
			}
			
			mOutgoingMessage.setRecipientId(mChatRoomHelper.getRecipientId());
			
			// The last known position is added as latitude and longitude strings when one is
			// available; otherwise the message goes without a location.
			if (Chest.getLastKnowLocation() != null) {
				mOutgoingMessage.setLocationLatitude(String.valueOf(Chest.getLastKnowLocation().getLatitude()));
				mOutgoingMessage.setLocationLongitude(String.valueOf(Chest.getLastKnowLocation().getLongitude()));
				
			}
			
			// Controls stay disabled until the service answers with a broadcast.
			MessagingServiceContract.sendMessage(getActivity(), mOutgoingMessage);
		}
	}
	
	/**
	 * Only the send button is toggled, and the text field stays editable. INVISIBLE keeps the
	 * progress bar's space in the layout, so the layout does not shift.
	 */
	private void setControlsEnabled(boolean isEnabled) {
		mSendButton.setEnabled(isEnabled);
		// When the button is enabled that means we need to hide progress bar
		mProgressBar.setVisibility(isEnabled ? View.INVISIBLE : View.VISIBLE);
	}
	
	/**
	 * Launches the form message intent for the current recipient.
	 */
	private void launchForm() {
		MessageIntentBuilder builder = new MessageIntentBuilder(getActivity(), mChatRoomHelper.getRecipientId());
		// Passes this fragment's own arguments, including the load when one was given, on to the
		// form screen.
		Intent intent = builder.buildFormMessageIntent(getArguments());

		startActivityForResult(intent, 1000);
	}
	
	private void requestMessages() {
		// Does nothing when the fragment has no activity or no room. Otherwise it asks the service
		// for this recipient's messages, keyed by recipient id.
		if (getActivity() != null && mChatRoomHelper != null) {
			Bundle extras = new Bundle();
			extras.putString("com.vellaria.transflonowplus.services.messaging.extra.recipient_id", mChatRoomHelper.getRecipientId());
			MessagingServiceContract.getMessages(getActivity(), extras);
		}
	}
}
