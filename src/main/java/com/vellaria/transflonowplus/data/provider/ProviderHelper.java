/*
 * Caches app data through a ContentResolver and rebuilds model objects from query cursors: users
 * and recipients with their registration fields, notifications, chat rooms and messages,
 * deliveries and on-demand batches. Writes are collected as ContentProviderOperation lists and
 * sent through one private applyBatch method to a single provider authority. That method turns
 * remote and operation failures into JustThrowable(-1). Reads query content URIs, walk each
 * cursor, map columns by position or by name (or parse stored JSON), and close the cursor in
 * finally blocks. Message caching runs a fixed sequence: insert new rows with date separator rows
 * (direction 0), then clear, prune and trim the table.
 */
package com.vellaria.transflonowplus.data.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientMessageHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.model.loads.CountersModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientMessageModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientMessagesWrapper;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.model.ondemand.TODBatchListWrapperObject;
import com.vellaria.transflonowplus.data.model.ondemand.TODBatchModel;
import com.vellaria.transflonowplus.data.provider.db.Database;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.QueryUtils;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProviderHelper {
	private static final String TAG = Log.getNormalizedTag(ProviderHelper.class);

	/**
	 * Ten minutes in milliseconds (10 × 60 × 1000). addTimestamp uses it as the largest gap
	 * between consecutive messages that gets no separator row.
	 */
	private static final int TEN_MINUTES = 600000;

	private final ContentResolver mResolver;
	private final Context mContext;

	private static ProviderHelper sInstance;

	/**
	 * Creates the instance on the first call only. Later calls ignore their context argument,
	 * because the stored helper keeps the application context from that first call.
	 */
	public static ProviderHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ProviderHelper(context);
		}
		return sInstance;
	}

	private ProviderHelper(@NonNull Context context) {
		// The application context is kept instead of the caller's, so this long-lived instance
		// does not hold on to an Activity or another short-lived context.
		mContext = context.getApplicationContext();
		mResolver = mContext.getContentResolver();
	}

	/*
	User entity helpers
	 */
	public void cacheModel(UserHelper mUser) throws Throwable {
		// Rejects a null user. The registration info is then handed to Chest.RegistrationInfo, and
		// each recipient is written by its own cacheModel(RecipientHelper) call.
		if (mUser == null) {
			throw new IllegalArgumentException("UserHelper can't be null.");
		}

		long s = System.currentTimeMillis();
		Chest.RegistrationInfo.cacheUser(mUser); // Persist the user registration info
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		List<RecipientHelper> recipients = mUser.getRecipients();
		// Each recipient is applied in a separate batch. If a later recipient throws, the earlier
		// ones stay stored.
		for (RecipientHelper recipient : recipients) {
			cacheModel(recipient);
		}
		applyBatch(batch);
		// Integer division truncates the elapsed time, so 1500 ms is logged as "1s".
		Log.i(TAG, "User Helper cached in " + (System.currentTimeMillis() - s) / 1000 + "s");
	}

	/*
	Recipient helper entity handling
	 */
	public void cacheModel(RecipientHelper recipient) throws Throwable {
		// Upserts one recipient row keyed by its recipient id, and replaces its registration
		// fields in the same applyBatch call.
		if (recipient == null) {
			throw new IllegalArgumentException("RecipientHelper can't be null.");
		}

		Cursor mCursor =  null;
		try {
			String mRecipientID = recipient.getRecipientId();
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

			// This query only decides between insert and update. The cursor is closed in the
			// finally block whichever branch runs.
			mCursor = mResolver.query(Uri.withAppendedPath(TransFloContract.Recipients.CONTENT_URI, mRecipientID),
					null, null, null, null);

			ContentProviderOperation.Builder mBuilder;
			// A null or empty cursor means the recipient is not stored, so the method builds an
			// insert and sets recipient_id explicitly. An update targets the id URI and needs no
			// id value.
			if (mCursor == null || mCursor.getCount() == 0) {
				mBuilder = ContentProviderOperation.newInsert(TransFloContract.Recipients.CONTENT_URI);
				mBuilder.withValue("recipient_id", mRecipientID);
			} else {
				mBuilder = ContentProviderOperation.
						newUpdate(Uri.withAppendedPath(TransFloContract.Recipients.CONTENT_URI, mRecipientID));
				// Only the update path resets Chest's active recipient to null, and only when its
				// id equals the one being written. Inserting a new recipient leaves the active one
				// alone.
				if(Chest.getRecipientActived(mContext)!= null && Chest.getRecipientActived(mContext).getRecipientId().equals(mRecipientID)){
					Chest.setRecipientActived(null);
				}
			}
			mBuilder.withValue("recipient_name", recipient
					.getRecipientName());
			mBuilder.withValue("recipient_type", recipient
					.getRecipientType());
			mBuilder.withValue("logo_url", recipient.getLogoUrl());
			// Booleans are stored as 1 or 0. createRecipient reads them back as getInt(...) > 0.
			mBuilder.withValue("is_default", recipient
					.isDefault() ? 1 : 0);
			mBuilder.withValue("performRegistrationValidation", recipient
					.isPerformRegistrationValidationEnabled() ? 1 : 0);

			mBuilder.withValue("remote_registration", recipient
					.ismRemoteRegistered() ? 1 : 0);

			batch.add(mBuilder.build());

			// A null field list keeps whatever fields are already stored. An empty list deletes
			// them all, because appendRegistrationFieldsData adds the delete and then no inserts.
			if (recipient.getRegistrationFields() != null) {
				appendRegistrationFieldsData(batch, recipient);
			}

			applyBatch(batch);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
	}

	/**
	 * Returns null when Chest holds no user. Otherwise it attaches every stored recipient, each
	 * with its registration fields loaded.
	 */
	public UserHelper restoreUser() {
		UserHelper mUser = Chest.RegistrationInfo.restoreUser();
		if (mUser == null) {
			mUser = null;
		} else {
			mUser.setRecipients(restoreRecipients());
		}
		return mUser;
	}

	/**
	 * Builds one RecipientHelper per row, mapping columns by position, and then runs a separate
	 * fields query for each recipient. Returns an empty list, never null, when nothing is stored.
	 */
	public List<RecipientHelper> restoreRecipients() {
		Cursor mCursor =  null;
		List<RecipientHelper> mList = new ArrayList<>();
		try {
			mCursor = mResolver.query(TransFloContract.Recipients.CONTENT_URI,
					TransFloContract.Recipients.COLUMNS_ALL, null, null, null);

			if (mCursor == null || mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
				return mList;
			}
			while (!mCursor.isAfterLast()) {
				RecipientHelper r = createRecipient(mCursor);
				String mRecipientId = r.getRecipientId();
				// restoreRecipientFields throws IllegalArgumentException for a null or empty id.
				// That exception leaves this method after the finally block closes the cursor.
				r.setRegistrationFields(restoreRecipientFields(mRecipientId));
				mList.add(r);
				mCursor.moveToNext();
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return mList;
	}


	/**
	 * Returns just the recipient ids from the remote-registration URI, or an empty list when there
	 * are none.
	 */
	public List<String> restoreRecipientsRemoteRegistered() {
		Cursor mCursor =  null;
		List<String> mList = new ArrayList<>();
		try {
			mCursor = mResolver.query(TransFloContract.Recipients.CONTENT_URI_REMOTE_REGISTRATION,
					TransFloContract.Recipients.COLUMNS_ALL, null, null, null);

			if (mCursor == null || mCursor.getCount() == 0 || !mCursor.moveToFirst()) {
				return mList;
			}
			while (!mCursor.isAfterLast()) {

				// Column 0 of COLUMNS_ALL is the recipient id, the same position createRecipient
				// reads.
				String mRecipientId = mCursor.getString(0);
				mList.add(mRecipientId);
				mCursor.moveToNext();
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return mList;
	}

	/**
	 * Unlike restoreRecipients, this returns null rather than an empty list when there is no
	 * cursor or no row. restoreRecipients passes that null straight to setRegistrationFields.
	 */
	public List<FieldHelper> restoreRecipientFields(String recipientId) {
		if (StringUtils.isEmpty(recipientId)) {
			throw new IllegalArgumentException("RecipientId can't be null or empty.");
		}
		Cursor mCursor =  null;
		List<FieldHelper> mFields = null;
		try {
			mCursor = mResolver.query(TransFloContract.RegistrationFields.getUriForFields(recipientId),
					TransFloContract.RegistrationFields.COLUMNS_ALL, null, null, null);

			if (mCursor == null || !mCursor.moveToFirst()) {
				return mFields;
			}

			// The list is sized to the row count, since each row becomes exactly one FieldHelper.
			mFields = new ArrayList<FieldHelper>(mCursor.getCount());
			while (!mCursor.isAfterLast()) {
				mFields.add(createRegistrationField(mCursor));
				mCursor.moveToNext();
			}
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return mFields;
	}

	/**
	 * Builds two updates in one batch. The first sets is_default to 0 on every recipient row (no
	 * selection); the second sets the given recipient's flag. Reversing the order would let the
	 * blanket update wipe the new default. A null recipient does nothing.
	 */
	public void updateDefaultRecipient(RecipientHelper recipient) throws Throwable {
		if (recipient != null) {
			ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation.Builder mBuilder = ContentProviderOperation.newUpdate(TransFloContract.Recipients.CONTENT_URI);
			// Clear every default recipient
			mBuilder.withValue("is_default", "0");
			batch.add(mBuilder.build());
			// Update the given recipient
			mBuilder = ContentProviderOperation.newUpdate(
					Uri.withAppendedPath(TransFloContract.Recipients.CONTENT_URI, recipient.getRecipientId()));
			// If the recipient's isDefault() is false, no row is left marked as default after this
			// batch.
			mBuilder.withValue("is_default", recipient
					.isDefault() ? 1 : 0);
			batch.add(mBuilder.build());
			applyBatch(batch);
		}
	}

	/**
	 * Deletes the row at the recipient's id URI. A null recipient throws NullPointerException
	 * before any batch is built.
	 */
	public void deleteRecipient(RecipientHelper mRecipient) throws JustThrowable {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder mBuilder = ContentProviderOperation.newDelete(
				Uri.withAppendedPath(TransFloContract.Recipients.CONTENT_URI, mRecipient.getRecipientId()));
		batch.add(mBuilder.build());
		applyBatch(batch);
	}
	/**
	 * Same delete, but addressed by a raw recipient id string.
	 */
	public void deleteRecipient(String mRecipient) throws JustThrowable {
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder mBuilder = ContentProviderOperation.newDelete(
				Uri.withAppendedPath(TransFloContract.Recipients.CONTENT_URI, mRecipient));
		batch.add(mBuilder.build());
		applyBatch(batch);
	}

	/*
	Helpers
	 */

	private void appendRegistrationFieldsData(ArrayList<ContentProviderOperation> batch, RecipientHelper mRecipient)  {
		// Appends operations to the caller's batch without applying them. It adds a delete of
		// every stored field for the recipient, then one insert per field linked by
		// recipient_id_fk. The delete must come before the inserts, or it would remove the new
		// rows too.
		if (batch == null) {
			throw new IllegalArgumentException("Batch can't be null.");
		}
		if (mRecipient == null) {
			throw new IllegalArgumentException("RecipientHelper can't be null.");
		}

		String mRecipientId = mRecipient.getRecipientId();
		List<FieldHelper> mFields = mRecipient.getRegistrationFields();
		ContentProviderOperation.Builder mBuilder = ContentProviderOperation
				.newDelete(TransFloContract.RegistrationFields.getUriForFields(mRecipientId));
		batch.add(mBuilder.build());

		// The list is non-null here because cacheModel(RecipientHelper) only calls this method
		// after checking getRegistrationFields().
		for (FieldHelper f : mFields) {
			mBuilder = ContentProviderOperation.newInsert(TransFloContract.RegistrationFields.CONTENT_URI);
			mBuilder.withValue("field_id", f.getFieldId());
			mBuilder.withValue("field_name", f.getFieldName());
			mBuilder.withValue("field_value", f.getFieldValue());
			mBuilder.withValue("data_type", f.getDataType());
			mBuilder.withValue("default_value", f.getDefaultValue());
			mBuilder.withValue("field_order", f.getOrder());
			mBuilder.withValue("max_length", f.getMaxLength());
			mBuilder.withValue("min_length", f.getMinLength());
			mBuilder.withValue("intention", f.getIntention());
			mBuilder.withValue("usage_type", f.getUsageType());
			mBuilder.withValue("required", f.isRequired() ? 1 : 0);
			mBuilder.withValue("recipient_id_fk", mRecipientId);
			batch.add(mBuilder.build());
		}
	}

	/**
	 * Maps positions 0 to 6 as id, name, type, logo URL, default, validation and remote
	 * registration. These indexes must change together with the order of Recipients.COLUMNS_ALL.
	 * Any positive integer reads as true.
	 */
	private RecipientHelper createRecipient(Cursor mCursor) {
		if (mCursor == null) {
			throw new IllegalArgumentException("Cursor can't be null");
		}

		RecipientHelper recipient = new RecipientHelper();
		recipient.setRecipientId(mCursor.getString(0));
		recipient.setRecipientName(mCursor.getString(1));
		recipient.setRecipientType(mCursor.getString(2));
		recipient.setLogoUrl(mCursor.getString(3));
		recipient.setDefault(mCursor.getInt(4) > 0);
		recipient.setmPerformRegistrationValidation(mCursor.getInt(5) > 0);
		recipient.setmRemoteRegistered(mCursor.getInt(6) > 0);

		return recipient;
	}

	/**
	 * Maps positions 0 to 10 of RegistrationFields.COLUMNS_ALL in the order the setters list.
	 * Order, max and min length are read as ints, and required is true for any positive value.
	 */
	private FieldHelper createRegistrationField(Cursor mCursor) {
		if (mCursor == null) {
			throw new IllegalArgumentException("Cursor can't be null");
		}

		FieldHelper f = new FieldHelper();
		f.setFieldId(mCursor.getString(0));
		f.setFieldName(mCursor.getString(1));
		f.setFieldValue(mCursor.getString(2));
		f.setDataType(mCursor.getString(3));
		f.setDefaultValue(mCursor.getString(4));
		f.setOrder(mCursor.getInt(5));
		f.setMaxLength(mCursor.getInt(6));
		f.setMinLength(mCursor.getInt(7));
		f.setIntention(mCursor.getString(8));
		f.setUsageType(mCursor.getString(9));
		f.setRequired(mCursor.getInt(10) > 0);

		return f;
	}

	/*
	Notifications
	 */

	public void cacheModel(List<NotificationModel> modelNotification, List<String> read, List<String> unread) throws JustThrowable{
		//Cache new notifications as unread
		cacheModel(modelNotification, false);

		//Get all notifications
		Uri notificationsUri = TransFloContract.Notifications.CONTENT_URI;
		// Reconciles every stored notification against the server's id lists in one batch, after
		// the new ones have been inserted as unread. The projection fixes positions: 0 id, 1 read
		// flag, 2 object type. Rows come newest first.
		Cursor cursor = mResolver.query(notificationsUri, new String[]{"notificationId",
				"already_read", "objectType"}, null, null, "timestamp DESC");

		if (cursor != null && cursor.moveToFirst()) {
			boolean isRead, isTopic;
			String id;
			Uri notificationUri;
			ArrayList<ContentProviderOperation> batch = new ArrayList<>();
			ContentProviderOperation.Builder builderOperation;
			do {
				id = cursor.getString(0);
				// withValue(true) is stored as 1, so a row marked read by this class compares
				// equal to 1.
				isRead = cursor.getInt(1) == 1;
				isTopic = cursor.getString(2).equals("Topic");

				if (!StringUtils.isEmpty(id)) {
					notificationUri = TransFloContract.Notifications
							.buildNotificationUri(id);
					// Cases: an id in read that is stored unread is updated to read. An id in read
					// that is already read is left alone. An id in neither list that is not a
					// "Topic" is deleted. An id in unread, or a Topic in neither list, is kept
					// unchanged.
					if (read.contains(id)) {
						if (!isRead) { //Previously unread
							builderOperation = ContentProviderOperation.newUpdate(notificationUri);
							builderOperation.withValue("already_read", true);
							batch.add(builderOperation.build());
						}

					} else if (!unread.contains(id) && !isTopic) {
						builderOperation = ContentProviderOperation.newDelete(notificationUri);
						batch.add(builderOperation.build());
					}
				}
			} while (cursor.moveToNext());
			// All updates and deletes for this pass go to the provider in one applyBatch call.
			applyBatch(batch);
			cursor.close();
		}
	}

	/**
	 * Inserts one row per notification, all with the given read flag. DateFormatter converts the
	 * server timestamp string to milliseconds so that "timestamp DESC" sorts numerically. An empty
	 * list sends an empty batch.
	 */
	public void cacheModel(List<NotificationModel> modelNotification, boolean isRead) throws JustThrowable {
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		ContentProviderOperation.Builder mBuilder;

		for (NotificationModel n : modelNotification) {
			mBuilder = ContentProviderOperation.newInsert(TransFloContract.Notifications.CONTENT_URI);
			mBuilder.withValue("timestamp", DateFormatter
					.getTimeInMillisFromServer(n.getTimeStamp()));
			mBuilder.withValue("notificationId", n
					.getNotificationId());
			mBuilder.withValue("recipientId", n.getRecipientId());
			mBuilder.withValue("title", n.getTitle());
			mBuilder.withValue("objectId", n.getObjectId());
			mBuilder.withValue("objectType", n.getObjectType());
			mBuilder.withValue("messageHtml", n.getMessageHtml());
			mBuilder.withValue("already_read", isRead);
			batch.add(mBuilder.build());
		}
		applyBatch(batch);
	}

	/**
	 * Stores a command as an unread notification. objectId holds the command type and objectType
	 * is the literal "Command". Because the type is not "Topic", a later reconciliation deletes it
	 * when its id is in neither the read nor the unread list.
	 */
	public void cacheNotificationCommandModel(NotificationModel notification) throws JustThrowable{
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		ContentProviderOperation.Builder mBuilder;

		mBuilder = ContentProviderOperation.newInsert(TransFloContract.Notifications.CONTENT_URI);
		mBuilder.withValue("timestamp", DateFormatter
				.getTimeInMillisFromServer(notification.getTimeStamp()));
		mBuilder.withValue("notificationId", notification
				.getNotificationId());
		mBuilder.withValue("recipientId", notification.getRecipientId());
		mBuilder.withValue("title", notification.getTitle());
		mBuilder.withValue("objectId", notification.getCommand().getCommandType());
		mBuilder.withValue("objectType", "Command");
		mBuilder.withValue("messageHtml", notification.getMessageHtml());
		mBuilder.withValue("already_read", false);
		batch.add(mBuilder.build());

		applyBatch(batch);
	}

	/*
	Chat Messages
	 */
	public ChatRoomsHelper cacheModel(ChatRoomsHelper chatRooms) throws JustThrowable {
		// Writes each room's new-message count, then returns a new helper with one room per stored
		// recipient, filled with that recipient's name, type and default flag. Returns null before
		// writing anything when no recipients are stored.
		Cursor mCursor = null;
		try{

			// Reads the recipients table directly through the SQLite helper and QueryUtils rather
			// than through the resolver. The projection fixes positions: 0 id, 1 name, 2 type, 3
			// is_default.
			SQLiteOpenHelper openHelper = Database.getDatabase(mContext);
			SQLiteDatabase db = openHelper.getReadableDatabase();

			QueryUtils query = new QueryUtils();
			query.setTableName("recipients");
			query.setTableProjection(new String[]{"recipient_id", "recipient_name", "recipient_type", "is_default",
					"remote_registration"});
			mCursor = query.query(db);

			if (mCursor == null || !mCursor.moveToFirst() || mCursor.getCount() == 0) {
				Log.d(TAG, "");
				return null;
			}

			ArrayList<ContentProviderOperation> batch = new ArrayList<>(chatRooms.size() + 1);
			for (ChatRoomsHelper.ChatRoomHelper chatRoom : chatRooms) {
				ContentProviderOperation.Builder mBuilder = ContentProviderOperation
						.newInsert(TransFloContract.RecipientRooms.CONTENT_URI);

				// Every incoming room is inserted, including rooms for recipients that are not
				// stored. The returned helper, however, holds only rooms for stored recipients.
				mBuilder.withValue("recipient_id_fk", chatRoom.getRecipientId());
				mBuilder.withValue("new_messages", chatRoom.getNumberOfNewMessages());
				batch.add(mBuilder.build());
			}

			applyBatch(batch);
			ChatRoomsHelper chatRoomsHelper = new ChatRoomsHelper();
			// The cursor is still on its first row from the earlier moveToFirst, so this loop
			// visits every recipient. A recipient without an incoming room gets a fresh room with
			// only its id set.
			while (!mCursor.isAfterLast()) {
				String recipientId = mCursor.getString(0);
				ChatRoomsHelper.ChatRoomHelper chatRoom = chatRooms.getRoomForRecipientId(recipientId);
				if (chatRoom == null) {
					chatRoom = new ChatRoomsHelper.ChatRoomHelper();
					chatRoom.setRecipientId(recipientId);
				}
				chatRoom.setRecipientName(mCursor.getString(1));
				chatRoom.setRecipientType(mCursor.getString(2));
				chatRoom.setFromDefaultRecipient(mCursor.getInt(3) > 0);
				chatRoomsHelper.addChatRoom(chatRoom);

				mCursor.moveToNext();
			}
			mCursor.close();
			return chatRoomsHelper;
		}finally {
			if(mCursor != null){
				mCursor.close();
			}
		}
	}

	public void cacheModel(String mRecipientId, RecipientMessagesWrapper wrapper) throws Throwable {
		// Caches a recipient's incoming messages with separator rows, then cleans the table.
		// previousTime starts at -1, so for the first message addTimestamp queries the newest
		// stored row. Each later message is compared with the previous new message's timestamp,
		// with no further query. Messages with empty text are skipped and leave previousTime
		// unchanged.
		if (StringUtils.isEmpty(mRecipientId)) {
			throw new IllegalArgumentException("Recipient can't be empty or null.");
		}
		if (wrapper == null) {
			throw new IllegalArgumentException("Incoming messages wrapper can't be null.");
		}

		List<RecipientMessageModel> mMessages = wrapper.getNewMessages();
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		long previousTime = -1;
		for (RecipientMessageModel m : mMessages) {
			Log.d(TAG, "new chat message = " + m);
			if (!TextUtils.isEmpty(m.getMessage())) {
				RecipientMessageHelper messageHelper = new RecipientMessageHelper(m);
				long currentTime = messageHelper.getTimestamp();
				addTimestamp(batch, mRecipientId, currentTime, previousTime);
				batch.add(messageHelper.getInsertOperation());
				previousTime = messageHelper.getTimestamp();
			}
		}
		applyBatch(batch);

		// The cleanups run in order: clear everything when both id lists are empty, delete
		// non-separator rows listed in neither list, then delete rows older than the earliest
		// remaining non-separator. The age trim runs last, so it measures against the rows that
		// survived.
		Uri messagesUri = TransFloContract.RecipientMessages.getUriForMessages(mRecipientId);

		cleanMessageTable(wrapper, messagesUri);

		removeDeletedMessages(wrapper, messagesUri);

		cleanOldDateRows(wrapper, messagesUri);
	}


	public void cacheModel(String mRecipientId, RecipientOutgoingMessageModel m) throws JustThrowable {
		// Stores an outgoing message unless it ends a workflow or has empty text. Passing -1 makes
		// addTimestamp compare against the newest stored row for the recipient.
		if (StringUtils.isEmpty(mRecipientId)) {
			throw new IllegalArgumentException("Recipient can't be empty or null.");
		}
		if (m == null) {
			throw new IllegalArgumentException("Outgoing message can't be null.");
		}
		if (!m.isEndWorkflow() && !TextUtils.isEmpty(m.getMessage())) {
			RecipientMessageHelper messageHelper = new RecipientMessageHelper(m);
			ArrayList<ContentProviderOperation> batch = new ArrayList<>();
			addTimestamp(batch, mRecipientId, messageHelper.getTimestamp(), -1);
			batch.add(messageHelper.getInsertOperation());
			applyBatch(batch);
		}
	}

	/*
	Chat Rooms
	 */
	public ChatRoomsHelper restoreChatRooms(ChatRoomsHelper chatRooms) {
		// Copies stored new-message counts (column 0 recipient id, column 1 count) into the
		// matching given rooms and returns the same object. Null or empty input gives a fresh
		// empty helper. No stored rows returns the input unchanged. Stored rows with no matching
		// room are skipped.
		Cursor mCursor =  null;
		if (chatRooms == null || chatRooms.size() == 0) {
			return new ChatRoomsHelper();
		}

		try{
			mCursor = mResolver.query(TransFloContract.RecipientRooms.CONTENT_URI,
					TransFloContract.RecipientRooms.COLUMNS_ALL, null, null, null);
			if (mCursor == null || !mCursor.moveToFirst() || mCursor.getCount() == 0) {
				return chatRooms;
			}

			while (!mCursor.isAfterLast()) {
				ChatRoomsHelper.ChatRoomHelper chatRoom = chatRooms.getRoomForRecipientId(mCursor.getString(0));
				if (chatRoom != null) {
					chatRoom.setNumberOfNewMessages(mCursor.getInt(1));
				}
				mCursor.moveToNext();
			}
		}finally {
			if(mCursor != null){
				mCursor.close();
			}
		}


		return chatRooms;
	}

	public void updateChatRoom(String mRecipientId, int mNewMessages){
		// Only null is rejected. This is a direct update of every room row with that
		// recipient_id_fk, outside any batch, so failures are not wrapped in JustThrowable.
		if(mRecipientId == null){
			throw new IllegalArgumentException("Recipient id can't be empty or null.");
		}

		ContentValues mValues = new ContentValues(1);
		mValues.put("new_messages", mNewMessages);
		mResolver.update(TransFloContract.RecipientRooms.CONTENT_URI, mValues, "recipient_id_fk=?", new String[] {mRecipientId});
	}

	/*
	Inserts a date separator row when the previous message is missing or more than ten minutes away
	 */
	private void addTimestamp(ArrayList<ContentProviderOperation> batch,
	                                     String recipienId, long currentTime, long previousTime) {
		// Adds the separator to the caller's batch without applying it. The cursor exists only
		// when the newest stored row had to be queried.
		Cursor mCursor =  null;

		try{

			// When the caller supplies previousTime, previousDir stays -1, so the direction check
			// below always passes.
			int previousDir = -1;
			if (previousTime < 0) {
				// "LIMIT 1" is appended to the sort order, so only the recipient's newest row is
				// returned.
				mCursor = mResolver.query(
						TransFloContract.RecipientMessages.getUriForMessages(recipienId),
						new String[]{"timestamp", "direction"}, null, null,
						"timestamp DESC LIMIT 1");

				if (mCursor != null && mCursor.moveToFirst()) {
					previousTime = mCursor.getLong(0);
					previousDir = mCursor.getInt(1);
				} else {
					previousTime = -1;
					previousDir = -1;
				}
			}

			long diff = Math.abs(currentTime - previousTime);
			// A direction-0 row is itself a separator, so no second separator follows it directly.
			// Example: the newest stored message (direction 1) is at 1,000,000 and the new one at
			// 1,700,000; the gap of 700,000 exceeds 600,000, so a separator is added. With no
			// stored rows, previousTime is -1 and a separator is always added.
			if (previousDir != 0 && (previousTime < 0 || diff > TEN_MINUTES)) {
				ContentProviderOperation.Builder mBuilder = ContentProviderOperation
						.newInsert(TransFloContract.RecipientMessages.CONTENT_URI);
				// The separator takes currentTime - 1 as both _id and timestamp, so it sorts just
				// before its message. A message at 1,700,000 gets a separator at 1,699,999.
				mBuilder.withValue("_id", currentTime - 1);
				mBuilder.withValue("direction", 0);
				mBuilder.withValue("recipient_id_fk", recipienId);
				mBuilder.withValue("timestamp", currentTime - 1);
				batch.add(mBuilder.build());
			}
		}finally {
			if(mCursor != null){
				mCursor.close();
			}
		}

	}

	private void removeDeletedMessages(RecipientMessagesWrapper messagesWrapper, Uri messagesUri)
		throws JustThrowable {
		// Only non-separator rows (direction not 0) are checked, so separators are never removed
		// here.
		Cursor mCursor = mResolver.query(messagesUri, new String[]{"_id"}, "direction<> 0", null, null);
		if (mCursor != null && mCursor.moveToFirst()) {
			String id;
			ArrayList<ContentProviderOperation> batch = new ArrayList<>();
			ContentProviderOperation.Builder mBuilder;
			do {
				id = mCursor.getString(0);
				if (!StringUtils.isEmpty(id)) {
					// A stored message whose id appears in neither the read nor the unread list
					// gets its own delete, selected by _id on the recipient's messages URI.
					if (!messagesWrapper.getReadMessageIds().contains(id) &&
							!messagesWrapper.getUnreadMessageIds().contains(id)) {
						mBuilder = ContentProviderOperation.newDelete(messagesUri);
						mBuilder.withSelection("_id=? ", new String[] {id});
						batch.add(mBuilder.build());
					}
				}
			} while (mCursor.moveToNext());
			applyBatch(batch);
			mCursor.close();
		}
	}

	private void cleanMessageTable(RecipientMessagesWrapper messagesWrapper, Uri messagesUri)
		throws JustThrowable {
		// When the server lists no read and no unread ids, every row under the recipient's URI is
		// deleted, separators included.
		if (messagesWrapper.getUnreadMessageIds().size() == 0 &&
				messagesWrapper.getReadMessageIds().size() == 0) {
			ArrayList<ContentProviderOperation> batch = new ArrayList<>();
			ContentProviderOperation.Builder cleanAllMessagesOperation = ContentProviderOperation.
					newDelete(messagesUri);
			batch.add(cleanAllMessagesOperation.build());
			applyBatch(batch);
		}
	}

	private void cleanOldDateRows(RecipientMessagesWrapper messagesWrapper, Uri messagesUri)
		throws JustThrowable{
		//Delete rows older than the earliest stored message
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();

		// Ascending order with "LIMIT 1" returns the earliest non-separator row.
		Cursor earliestUnread = mResolver.query(messagesUri,
				new String[]{"timestamp"}, "direction<> 0",
				null, "timestamp LIMIT 1");

		// With no such row the value stays 0 and the selection becomes "timestamp < -1", which
		// matches no row with a non-negative timestamp.
		long earliestUnreadTimestamp = 0;
		if (earliestUnread != null && earliestUnread.moveToFirst()) {
			earliestUnreadTimestamp = earliestUnread.getLong(0);
		}
		if (earliestUnread != null) {
			earliestUnread.close();
		}

		ContentProviderOperation.Builder cleanMessageOperation = ContentProviderOperation.
				newDelete(messagesUri);
		// Example: with the earliest message at 5000, the selection is "timestamp < 4999". Older
		// rows are deleted, but that message's separator at 4999 is kept.
		cleanMessageOperation.withSelection("timestamp" +
				String.format(Locale.getDefault(), " < %s", String.valueOf(earliestUnreadTimestamp - 1)), null);
		batch.add(cleanMessageOperation.build());

		applyBatch(batch);
	}

	/*
		Deliveries Helpers
	 */
	public List<LoadShortModel> getDeliveriesByRecipient(String recipientId) throws JustThrowable {
		// Each row holds a whole LoadShortModel as JSON in "data". Rows are parsed in cursor
		// order. A null cursor gives an empty list. Any exception, including a JSON failure, is
		// rethrown as JustThrowable(DATABASE_ERROR) after the cursor closes.
		List<LoadShortModel> result = new ArrayList<>();
		Cursor cursor = mResolver.query(TransFloContract.ShortDeliveries.buildDeliveriesByRecipientUri(recipientId), null, null, null, null);
		if (cursor != null) {
			try {
				LogUtils.LOGD(TAG, "count = " + cursor.getCount());
				JsonHandler<LoadShortModel> gson = new JsonHandler<>();
				// moveToNext from the start position before the first row visits every row.
				while (cursor.moveToNext()){
					String jDelivery = cursor.getString(cursor.getColumnIndex("data"));
					LoadShortModel delivery = gson.fromJsonString(jDelivery, LoadShortModel.class);
					result.add(delivery);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new JustThrowable(ErrorsFabric.DATABASE_ERROR);
			} finally {
				cursor.close();
			}

		}
		return result;
	}

	public List<LoadShortModel> getFilteredDeliveries(String recipientId, String filter, String filterValue) throws JustThrowable {
		List<LoadShortModel> result = new ArrayList<>();
		// Same pattern on a URI built from the recipient, filter name and filter value.
		// delivery_state is read only for logging.
		Cursor cursor = mResolver.query(TransFloContract.ShortDeliveries.buildFilteredDeliveriesUri(recipientId, filter, filterValue), null, null, null, null);
		if (cursor != null) {
			try {
				LogUtils.LOGD(TAG, "count = " + cursor.getCount());
				JsonHandler<LoadShortModel> gson = new JsonHandler<>();
				while (cursor.moveToNext()){
					String jDelivery = cursor.getString(cursor.getColumnIndex("data"));
					String persistedState = cursor.getString(cursor.getColumnIndex("delivery_state"));
					LogUtils.LOGD(TAG, "persistedState = " + persistedState);
					LoadShortModel delivery = gson.fromJsonString(jDelivery, LoadShortModel.class);
					result.add(delivery);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new JustThrowable(ErrorsFabric.DATABASE_ERROR);
			} finally {
				cursor.close();
			}

		}
		return result;
	}

	public LoadFullModel getDeliveryById(long deliveryId) throws JustThrowable {
		LoadFullModel result = null;
		// Reads one full delivery from the JSON in delivery_full_model. Returns null when there is
		// no cursor or no row. The finally block still closes the cursor after the return inside
		// try.
		Cursor cursor = mResolver.query(TransFloContract.Deliveries.buildDeliveryByIdUri(Long.valueOf(deliveryId)), null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()){
					JsonHandler<LoadFullModel> gson = new JsonHandler<>();
					String jDelivery = cursor.getString(cursor.getColumnIndex("delivery_full_model"));
					result = gson.fromJsonString(jDelivery, LoadFullModel.class);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new JustThrowable(ErrorsFabric.DATABASE_ERROR);
			} finally {
				cursor.close();
			}

		}
		return result;
	}

	public LoadShortModel getShortDeliveryById(long deliveryId) throws JustThrowable {
		LoadShortModel result = null;
		// Same lookup for the short model, parsed from "data". Returns null when no row matches.
		Cursor cursor = mResolver.query(TransFloContract.ShortDeliveries.buildDeliveryByIdUri(deliveryId), null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()){
					JsonHandler<LoadShortModel> gson = new JsonHandler<>();
					String jDelivery = cursor.getString(cursor.getColumnIndex("data"));
					cursor.getString(cursor.getColumnIndex("delivery_state"));
					result = gson.fromJsonString(jDelivery, LoadShortModel.class);
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new JustThrowable(ErrorsFabric.DATABASE_ERROR);
			} finally {
				cursor.close();
			}

		}
		return result;
	}

	public CountersModel getCountersModel(String recipientId) throws JustThrowable {
		CountersModel result = new CountersModel();
		// Each counter row holds a state name in column 0 and its count in column 1. The cases
		// match the lowercased states that persist methods write. Unknown states are ignored, and
		// absent states keep CountersModel's defaults. A null state makes the switch throw, which
		// surfaces as DATABASE_ERROR.
		Cursor cursor = mResolver.query(TransFloContract.ShortDeliveries.buildDeliveriesCounterUri(recipientId), null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			try {
				while (!cursor.isAfterLast()) {
					String state = cursor.getString(0);
					int stateCount = cursor.getInt(1);
					switch (state){
						case "available":
							result.setAvailable(stateCount);
							break;
						case "accepted":
							result.setAccepted(stateCount);
							break;
						case "declined":
							result.setDeclined(stateCount);
							break;
						case "intransit":
							result.setInTransit(stateCount);
							break;
						case "delivered":
							result.setDelivered(stateCount);
							break;
						default:
							break;
					}

					cursor.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new JustThrowable(ErrorsFabric.DATABASE_ERROR);
			} finally {
				cursor.close();
			}
		}

		return result;
	}


	public void persistDeliveriesByRecipient(String recipientId, List<LoadShortModel> deliveries) throws JustThrowable {
		// Replaces a recipient's short deliveries in one batch: a delete by recipient URI, then
		// one insert per delivery.
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		ContentProviderOperation.Builder deleteOperation = ContentProviderOperation
				.newDelete(TransFloContract.ShortDeliveries.buildDeliveriesByRecipientUri(recipientId));
		batch.add(deleteOperation.build());
		JsonHandler<LoadShortModel> gson = new JsonHandler<>();
		ContentProviderOperation.Builder operation;
		for (LoadShortModel delivery : deliveries) {
			operation = ContentProviderOperation.newInsert(TransFloContract.ShortDeliveries.CONTENT_URI);
			operation.withValue("delivery_id", delivery.getId());
			operation.withValue("data", gson.toJsonString(delivery));
			// The state is lowercased so that "Accepted" matches the "accepted" counter case.
			operation.withValue("delivery_state", delivery.getState().toLowerCase());
			operation.withValue("recipient_id", delivery.getRecipientId());
			// The status is lowercased and all Unicode separator characters (\p{Z}) are removed,
			// so "In Transit" becomes "intransit".
			operation.withValue("delivery_status", delivery.getLoadStatus().toLowerCase().replaceAll("\\p{Z}",""));
			// The shipping date is stored as a timestamp produced by DateFormatter.
			operation.withValue("delivery_date", DateFormatter.getTimeStampFromShortDateString(delivery.getShippingDate()));
			batch.add(operation.build());
		}
		applyBatch(batch);
	}

	public void persistShortDeliveryById(LoadShortModel delivery) throws JustThrowable {
		// A null delivery does nothing. Otherwise the row with this id is deleted and re-inserted
		// in one batch, using the same column mapping as persistDeliveriesByRecipient.
		if(delivery != null) {
			ArrayList<ContentProviderOperation> batch = new ArrayList<>();
			ContentProviderOperation.Builder deleteOperation = ContentProviderOperation
					.newDelete(TransFloContract.ShortDeliveries.buildDeliveryByIdUri(delivery.getId()));
			batch.add(deleteOperation.build());

			JsonHandler<LoadShortModel> gson = new JsonHandler<>();
			ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(TransFloContract.ShortDeliveries.CONTENT_URI);
			operation.withValue("delivery_id", delivery.getId());
			operation.withValue("data", gson.toJsonString(delivery));
			operation.withValue("delivery_state", delivery.getState().toLowerCase());
			operation.withValue("recipient_id", delivery.getRecipientId());
			operation.withValue("delivery_status", delivery.getLoadStatus().toLowerCase().replaceAll("\\p{Z}",""));
			operation.withValue("delivery_date", DateFormatter.getTimeStampFromShortDateString(delivery.getShippingDate()));
			batch.add(operation.build());
			applyBatch(batch);
		}

	}

	public void persistDelivery(LoadFullModel delivery) throws JustThrowable {
		// Replaces one full delivery: a delete by id, then an insert with _id set to the delivery
		// id and the whole model as JSON. A null delivery throws NullPointerException.
		ArrayList<ContentProviderOperation> batch = new ArrayList<>(2);
		ContentProviderOperation.Builder deleteOperation = ContentProviderOperation
				.newDelete(TransFloContract.Deliveries.buildDeliveryByIdUri(delivery.getId()));
		batch.add(deleteOperation.build());

		JsonHandler<LoadFullModel> gson = new JsonHandler<>();
		ContentProviderOperation.Builder operation;
		operation = ContentProviderOperation.newInsert(TransFloContract.Deliveries.CONTENT_URI);
		operation.withValue("_id", delivery.getId());
		operation.withValue("delivery_full_model", gson.toJsonString(delivery));
		batch.add(operation.build());
		applyBatch(batch);
	}

	/*
		On Demand Batch Helpers
	 */
	public List<TODBatchModel> getTODBatchListByDivisionId(String divisionId) throws JustThrowable{
		// Only the first row is used. Its batch_model JSON is parsed as a wrapper and that
		// wrapper's list is returned. The result is an empty list when there is no cursor or no
		// row.
		Cursor cursor = mResolver.query(TransFloContract.TOD_Batch.buildTODBatchByDivisionUri(divisionId), null, null, null, null);
		List<TODBatchModel> result = new ArrayList<>();
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()){
					JsonHandler<TODBatchListWrapperObject> gson = new JsonHandler<>();
					String jtod_batch = cursor.getString(cursor.getColumnIndex("batch_model"));
					result = gson.fromJsonString(jtod_batch, TODBatchListWrapperObject.class).getBatchList();
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new JustThrowable(ErrorsFabric.DATABASE_ERROR);
			} finally {
				cursor.close();
			}

		}
		return result;
	}

	public void persistTODBatchList(TODBatchListWrapperObject batchList, String divisionId) throws JustThrowable {
		ArrayList<ContentProviderOperation> batch = new ArrayList<>();
		ContentProviderOperation.Builder deleteOperation;
		// The division's existing row is deleted only when batchList is non-null. The insert of
		// the serialized list and division id is always added.
		if(batchList != null){
			deleteOperation = ContentProviderOperation.newDelete(TransFloContract.TOD_Batch.buildTODBatchByDivisionUri(divisionId));
			batch.add(deleteOperation.build());
		}

		JsonHandler<TODBatchListWrapperObject> jsonHandler = new JsonHandler<>();
		ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(TransFloContract.TOD_Batch.CONTENT_URI);
		operation.withValue("batch_model", jsonHandler.toJsonString(batchList));
		operation.withValue("division_id", divisionId);
		batch.add(operation.build());
		applyBatch(batch);
	}
	/*
		General helpers
	 */
	public void deleteEntityByUri(Uri mUri){
		// A direct delete with no selection, so everything the URI addresses is removed. It is not
		// batched and exceptions are not wrapped.
		mResolver.delete(mUri, null, null);
	}

	/**
	 * Every batched write in this class passes through here to this provider authority.
	 * RemoteException and OperationApplicationException are logged and rethrown as
	 * JustThrowable(-1). Other runtime exceptions propagate unchanged.
	 */
	private ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> batch) throws JustThrowable {
		try {
			return mResolver.applyBatch("com.vellaria.transflonowplus.provider", batch);
		} catch (RemoteException | OperationApplicationException e) {
			e.printStackTrace();
			Log.e(TAG, e);
			throw new JustThrowable(-1);
		}
	}
}
