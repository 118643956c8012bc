/*
 * Shows the chat rooms as a list grouped under header rows by recipient type, fed by a local
 * broadcast from the messaging service. onResume registers the receiver and asks the service for
 * rooms. Each rooms broadcast replaces mChatRoomsHelper, and prepareAdapterModel rebuilds the
 * shared mAdapterDataModel list in place, then notifies the adapter. That list is written to and
 * read back from the saved state bundle. Pull-to-refresh asks the service for an updated message
 * count, and tapping a row opens the message screen for that room's recipient.
 */
package com.vellaria.transflonowplus.ui.fragments.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.services.messaging.MessagingServiceContract;
import com.vellaria.transflonowplus.ui.adapters.base.HeaderDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.chat.all.ChatItemDefaultDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.chat.all.ChatItemDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.chat.all.ChatsDelegatingAdapter;
import com.vellaria.transflonowplus.ui.fragments.BaseListFragment;
import com.vellaria.transflonowplus.ui.widgets.TransfloSwipeRefreshLayout;
import com.vellaria.transflonowplus.util.GroupByDefaultAndTypeMapComparator;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.adapters.array.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MessagesRoomsFragment extends BaseListFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	//=========================================== Constants=========================================
	private static final String TAG = Log.getNormalizedTag(MessagesRoomsFragment.class);;
	/**
	 * Bundle key for the flattened list of header and room rows, so the list can be shown again
	 * after recreation before a new rooms broadcast arrives.
	 */
	private static final String KEY_ADAPTER_DATA_MODEL = "adapter_data_model_key";
	//========================================== Variables==========================================
	private ChatsDelegatingAdapter mAdapter;
	/**
	 * The adapter is built around this list instance in onCreate, so prepareAdapterModel clears
	 * and refills it rather than assigning a new list.
	 */
	private ArrayList<DelegateAdapterDataModel> mAdapterDataModel;
	/**
	 * Latest rooms snapshot from the last broadcast; while it is null, prepareAdapterModel does
	 * nothing.
	 */
	private ChatRoomsHelper mChatRoomsHelper;
	private TransfloSwipeRefreshLayout mSwipeToRefresh;
	/**
	 * Used to receive broadcasted messages.
	 */
	private LocalBroadcastManager mBroadcaster;
	private IntentFilter mBroadcastsFilter;
	/**
	 * Reacts only to the rooms update action. The refresh spinner stays shown when the "cached"
	 * extra is true and is hidden otherwise; if the extra is missing it defaults to false.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive (Context context, Intent intent) {
			if ("com.vellaria.transflonowplus.services.messaging.action.ROOMS_UPDATE_ACTION".equals(intent.getAction())) {
				mChatRoomsHelper = intent.getParcelableExtra("com.vellaria.transflonowplus.services.messaging.extra.rooms");
				// mSwipeToRefresh is created in onCreateView, and the receiver is registered only
				// in onResume, so the view exists by the time a broadcast is handled.
				mSwipeToRefresh.setRefreshing(intent.getBooleanExtra("com.vellaria.transflonowplus.services.messaging.extra.cached", false));
				prepareAdapterModel();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A model already on the instance is kept. Otherwise it comes from the saved bundle, and
		// if neither exists it starts as an empty list, so mAdapterDataModel is never null past
		// this point.
		if (mAdapterDataModel == null && savedInstanceState != null) {
			mAdapterDataModel = savedInstanceState.getParcelableArrayList(KEY_ADAPTER_DATA_MODEL);
		}
		if (mAdapterDataModel == null) {
			mAdapterDataModel = new ArrayList<>();
		}
		mAdapter = new ChatsDelegatingAdapter(getActivity(), mAdapterDataModel);
		setListAdapter(mAdapter);
		
		// set up broadcast filter
		mBroadcastsFilter = new IntentFilter();
		mBroadcastsFilter.addAction("com.vellaria.transflonowplus.services.messaging.action.ROOMS_UPDATE_ACTION");
		// The broadcaster is obtained here, but the receiver is registered only in onResume and
		// unregistered in onPause.
		mBroadcaster = LocalBroadcastManager.getInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Wraps the list view built by the base class in a swipe layout and returns the wrapper as
		// the fragment's root. setPullableIds limits the pull gesture to the list.
		mSwipeToRefresh = new TransfloSwipeRefreshLayout(getActivity());
		mSwipeToRefresh.setOnRefreshListener(this);
		mSwipeToRefresh.addView(v);
		mSwipeToRefresh.setPullableIds(android.R.id.list);
		mSwipeToRefresh.setColorSchemeResources(R.color.blue_default, R.color.white, R.color.blue_default, R.color.white);
		return mSwipeToRefresh;
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered before rooms are requested, so a reply sent right away is not
		// missed.
		mBroadcaster.registerReceiver(mReceiver, mBroadcastsFilter);
		MessagingServiceContract.getRooms(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(KEY_ADAPTER_DATA_MODEL, mAdapterDataModel);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mBroadcaster != null) {
			mBroadcaster.unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Reads the room from the clicked row's model and opens the message screen for that room's
		// recipient id.
		ChatItemDelegateAdapter.ChatItemDataModel model = (ChatItemDelegateAdapter.ChatItemDataModel) ((ChatsDelegatingAdapter)getListAdapter()).getItem(position);
		ChatRoomsHelper.ChatRoomHelper room = model.getData();
		MessageIntentBuilder builder = new MessageIntentBuilder(getActivity(), room.getRecipientId());
		Intent intent = builder.buildMessageIntent();
		
		startActivity(intent);
	}
	
	@Override
	public void onRefresh() {
		// Skips the service call once the fragment is detached from its activity.
		if (!isDetached()) {
			MessagingServiceContract.getUpdatedMessagesCount(getActivity());
		}
	}
	
	/**
	 * Groups rooms by recipient type into a TreeMap, then copies the groups into a second TreeMap
	 * ordered by GroupByDefaultAndTypeMapComparator. Each group becomes one header row followed by
	 * its rooms in natural order. Example: rooms typed "B", null and "B" give groups "" (one room)
	 * and "B" (two rooms), which yields 2 header rows and 3 room rows.
	 */
	private void prepareAdapterModel() {
		if (mChatRoomsHelper != null) {
			List<DelegateAdapterDataModel> adapterModelList = new ArrayList<>();
			Map<String, List<ChatRoomsHelper.ChatRoomHelper>> chatGroupsMap = new TreeMap<>();
			
			// Sorts the helper's own list in place, so rooms are added to their groups in natural
			// order.
			Collections.sort(mChatRoomsHelper.getChatRoomsList());
			for (ChatRoomsHelper.ChatRoomHelper chatRoomHelper : mChatRoomsHelper.getChatRoomsList()) {
				String recipientType = chatRoomHelper.getRecipientType();
				
				// Rooms with no type are gathered under the "" key, so they form one group whose
				// header text is empty.
				recipientType = recipientType == null ? "" : recipientType;
				if (!chatGroupsMap.containsKey(recipientType)) {
					chatGroupsMap.put(recipientType, new ArrayList<ChatRoomsHelper.ChatRoomHelper>());
				}
				chatGroupsMap.get(recipientType).add(chatRoomHelper);
			}
			
			// The comparator is built from the grouped map, so the group order may depend on each
			// group's contents and not only on its key.
			GroupByDefaultAndTypeMapComparator comparator = new GroupByDefaultAndTypeMapComparator<>(chatGroupsMap);
			Map<String, List<ChatRoomsHelper.ChatRoomHelper>> sortedChatRoomsGroupsMap = new TreeMap<>(comparator);
			
			sortedChatRoomsGroupsMap.putAll(chatGroupsMap);
			for (Map.Entry<String, List<ChatRoomsHelper.ChatRoomHelper>> entry : sortedChatRoomsGroupsMap.entrySet()) {
				adapterModelList.add(new HeaderDelegateAdapter.HeaderDataModel(entry.getKey()));
				
				Collections.sort(entry.getValue());
				for (ChatRoomsHelper.ChatRoomHelper chatRoomHelper : entry.getValue()) {
					// A room is drawn with the default layout only when it is flagged as being
					// from the default recipient and its id equals the user's default recipient
					// id. Every other room is drawn as a plain chat item.
					if (chatRoomHelper.isFromDefaultRecipient()
							&& chatRoomHelper.getRecipientId().equals(Chest.getUserHelper(getActivity()).getDefaultRecipient().getRecipientId())) {
						adapterModelList.add(new ChatItemDefaultDelegateAdapter.ChatItemDefaultDataModel(getActivity(), chatRoomHelper));
					} else {
						adapterModelList.add(new ChatItemDelegateAdapter.ChatItemDataModel(chatRoomHelper));
					}
				}
			}
			
			// Refills the list the adapter holds and then notifies it, so the ListView redraws
			// with the new rows.
			mAdapterDataModel.clear();
			mAdapterDataModel.addAll(adapterModelList);
			mAdapter.notifyDataSetChanged();
		}
	}
}
