/*
 * Runs messaging requests that arrive as started-service intents and answers them with local
 * broadcasts. onStartCommand maps each request action to a code and hands the work to one of three
 * Processor instances, each paired with an observer field. Those observers turn results or errors
 * into broadcasts through sendLocalBroadcast, which creates the LocalBroadcastManager on demand.
 * mGetNewRoomsOperationId is shared between getMessageReport and the report observer so that a new
 * report is not started while one is running. Response intents are cached in fields and reused, so
 * each broadcast of a kind is sent from the same intent object, which carries the extras last put
 * into it.
 */
package com.vellaria.transflonowplus.services.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;
import com.vellaria.transflonowplus.data.model.messages.RecipientMessageModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.messages.GetMessageReportOperation;
import com.vellaria.transflonowplus.processor.operations.impl.messages.GetMessagesForRecipientOperation;
import com.vellaria.transflonowplus.processor.operations.impl.messages.SendMessageToRecipientOperation;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import rx.Observer;

/**
 * Implements messaging logic.
 */
public class MessagingService extends Service {
    private static final String TAG = Log.getNormalizedTag(MessagingService.class);

    // Broadcaster
    private LocalBroadcastManager mBroadcaster;

    // Processors
    private Processor<String> mGetMessagesProcessor;
    private Processor<RecipientMessageModel> mSendMessageProcessor;
    private Processor<ChatRoomsHelper> mGetMessagesReportProcessor;

    /**
     * Id of the report operation in flight, or -1 when none; getMessageReport sets it, and both
     * callbacks of mMessageReportObserver reset it to -1.
     */
    private long mGetNewRoomsOperationId = -1L;

    // Co-intents
    private Intent mSendMessageIntent;
    /**
     * Response intents are created on first use and reused for every later broadcast of the same
     * action.
     */
    private Intent mGetMessagesIntent;
    private Intent mMessageReportIntent;
    private Intent mRoomsReportIntent;

    // Observers for rxJava
    private SimpleObserver<String> mGetMessagesObserver = new SimpleObserver<String>() {
        @Override
        public void onNext(String messages) {
            // The result string is not forwarded: the broadcast carries no extras, so receivers
            // are only told that an update happened.
            if (mGetMessagesIntent == null) {
                mGetMessagesIntent = new Intent(MessagingServiceContract.Responses.ACTION_MESSAGES_UPDATE);
            }

            sendLocalBroadcast(mGetMessagesIntent);
        }

        @Override
        public void onError(Throwable e) {

            // Errors go out under the same action as success, told apart by EXTRA_ERROR, which
            // holds the text built by ErrorsFabric.
            sendErrorBroadcast(MessagingServiceContract.Responses.ACTION_MESSAGES_UPDATE,
                    ErrorsFabric.getErrorString(getApplicationContext(), e));
        }
    };

    private Observer<RecipientMessageModel> mSendMessageObserver = new SimpleObserver<RecipientMessageModel>() {
        @Override
        public void onNext(RecipientMessageModel messageSent) {
            if (mSendMessageIntent == null) {
                mSendMessageIntent = new Intent(MessagingServiceContract.Responses.ACTION_SEND_MESSAGE_UPDATE);
            }

            // As with fetching, success is signalled by a bare intent that does not include the
            // sent model.
            sendLocalBroadcast(mSendMessageIntent);
        }

        @Override
        public void onError(Throwable e) {

            sendErrorBroadcast(MessagingServiceContract.Responses.ACTION_SEND_MESSAGE_UPDATE,
                    ErrorsFabric.getErrorString(getApplicationContext(), e));
        }
    };

    private SimpleObserver<ChatRoomsHelper> mMessageReportObserver = new SimpleObserver<ChatRoomsHelper>() {
        @Override
        public void onNext(ChatRoomsHelper rooms) {
            Log.d(TAG, "ChatRoomsHelper = " + rooms);

            // Set is not in process.
            mGetNewRoomsOperationId = -1L;

            // Sums new messages over all rooms, and a null result counts as 0; for example, rooms
            // with 2, 0 and 3 new messages give 5.
            int count = 0;
            if (rooms != null) {
                for (ChatRoomsHelper.ChatRoomHelper room : rooms) {
                    count += room.getNumberOfNewMessages();
                }
            }

            // Send new messages report.
            sendMessagesReportBroadcast(count);

            // Send chat rooms.
            sendRoomsBroadcast(rooms, false);
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();

            // Set is not in process.
            mGetNewRoomsOperationId = -1L;

            // The id was cleared above as well, so a failed report does not stop getMessageReport
            // from starting the next one.
            sendErrorBroadcast(MessagingServiceContract.Responses.ACTION_ROOMS_UPDATE,
                    ErrorsFabric.getErrorString(getApplicationContext(), e));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "Created.");

        // If the application context is unavailable here, the broadcaster stays null and
        // sendLocalBroadcast tries again on each send.
        initBroadcaster();

        // Init processors
        mSendMessageProcessor = new Processor<>();
        mGetMessagesProcessor = new Processor<>();
        mGetMessagesReportProcessor = new Processor<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only handle requests once the e-mail is confirmed.
        if (Chest.RegistrationInfo.isEmailConfirmed()) {
            // auto restart after killings by OS and the passed intent is null.
            if (intent == null) {

                // A null intent means the system restarted the service after killing it; there is
                // no request to run, so the service only stays sticky.
                return Service.START_STICKY;

            } else {
                final String action = intent.getAction();

                // Action strings are first mapped to codes: rooms and the messages report share
                // code 1 (cached report), and the updated report is 0 (cache and cloud); an
                // unknown action keeps -1 and does nothing.
                int actionCode = -1;
                switch (action) {
                    case MessagingServiceContract.Requests.ACTION_GET_ROOMS:
                        actionCode = 1;
                        break;
                    case MessagingServiceContract.Requests.ACTION_GET_UPDATED_MESSAGES_REPORT:
                        actionCode = 0;
                        break;
                    case MessagingServiceContract.Requests.ACTION_GET_MESSAGES_REPORT:
                        actionCode = 1;
                        break;
                    case MessagingServiceContract.Requests.ACTION_GET_MESSAGES:
                        actionCode = 3;
                        break;
                    case MessagingServiceContract.Requests.ACTION_SEND_MESSAGE:
                        actionCode = 4;
                        break;
                }

                switch (actionCode) {
                    // Get updated messages report.
                    case 0:
                        getMessageReport(false);
                        break;

                    // Get chat rooms and messages report.
                    case 1:
                    case 2:
                        getMessageReport(true);
                        break;

                    // Get messages.
                    case 3:
                        getMessages(intent.getExtras());
                        break;

                    // Send message.
                    case 4:
                        sendMessage(intent.getExtras());
                        break;
                }

                return Service.START_STICKY;
            }
        } else {
            // Without a confirmed e-mail, the request is ignored and the system is told not to
            // recreate the service.
            return Service.START_NOT_STICKY;
        }
    }

    /**
     * A request made while a report is in flight (its id above 1) is dropped: that report answers
     * it, and an older cached answer can't arrive after the fresh one.
     */
    private void getMessageReport(boolean cached) {

        if (mGetNewRoomsOperationId > 1L) {
            return;
        }

        // The id is stored before the operation starts, so a second request that arrives meanwhile
        // sees it and returns.
        mGetNewRoomsOperationId = Processor.getId();
        // true selects the "cache_only" source, and false selects "cache_cloud_sources".
        mGetMessagesReportProcessor.performOperation(mGetNewRoomsOperationId,
                new GetMessageReportOperation(getApplicationContext(),
                        cached ? "cache_only" : "cache_cloud_sources"),
                mMessageReportObserver);
    }

    /**
     * Requests messages for the recipient id in the extras; missing extras or an empty id are
     * ignored and no broadcast is sent.
     */
    private void getMessages(Bundle extras) {
        if (extras == null) {
            return;
        }

        final String recipientId = extras
                .getString(MessagingServiceContract.Extras.EXTRA_RECIPIENT_ID);

        if (!StringUtils.isEmpty(recipientId)) {
            mGetMessagesProcessor.performOperation(Processor.getId(),
                    new GetMessagesForRecipientOperation(getApplicationContext(), recipientId),
                    mGetMessagesObserver);
        }
    }

    /**
     * Queues the parcelable outgoing message for sending. Unlike getMessages, a missing model is
     * reported back as an error broadcast, while missing extras are ignored.
     */
    private void sendMessage(Bundle extras) {
        if (extras == null) {
            return;
        }

        final RecipientOutgoingMessageModel messageToSend =
                extras.getParcelable(MessagingServiceContract.Extras.EXTRA_OUTGOING_MESSAGE);

        if (messageToSend != null) {

            mSendMessageProcessor.performOperation(Processor.getId(),
                    new SendMessageToRecipientOperation(getApplicationContext(), messageToSend),
                    mSendMessageObserver);

        } else {
            // Error. No model.
            sendErrorBroadcast(MessagingServiceContract.Responses.ACTION_SEND_MESSAGE_UPDATE,
                    getString(R.string.error_message_is_empty));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "Destroyed.");
    }

    /**
     * Returns false when no application context exists yet, leaving mBroadcaster null so that a
     * later send can try again.
     */
    private boolean initBroadcaster() {
        // Prepare local broadcasting.
        final Context context = getApplicationContext();
        if (context == null) {
            return false;
        }

        mBroadcaster = LocalBroadcastManager.getInstance(getApplicationContext());

        return true;
    }

    /**
     * Puts the total into the reused report intent, replacing the previous count, and then
     * broadcasts it.
     */
    private void sendMessagesReportBroadcast(int count) {
        Log.d(TAG, "sendMessagesReportBroadcast() called with: " +
                        "count = [" + count + "]"
        );

        if (mMessageReportIntent == null) {
            mMessageReportIntent = new Intent(MessagingServiceContract.Responses.ACTION_UPDATED_MESSAGES_REPORT_UPDATE);
        }

        mMessageReportIntent.putExtra(MessagingServiceContract.Extras.EXTRA_NEW_MESSAGES_COUNT, count);
        sendLocalBroadcast(mMessageReportIntent);
    }

    /**
     * Broadcasts the whole room set with its cached flag. For fresh data only, it then sends one
     * extra broadcast for each room with new messages, whose action is the prefix plus that room's
     * recipient id, so a listener can follow a single recipient.
     */
    private void sendRoomsBroadcast(ChatRoomsHelper allRooms, boolean cached) {
        Log.d(TAG, "sendRoomsBroadcast() called with: " +
                "roomsHelper = [" + allRooms + "], cached = [" + cached + "]");

        if (mRoomsReportIntent == null) {
            mRoomsReportIntent = new Intent(MessagingServiceContract.Responses.ACTION_ROOMS_UPDATE);
        }

        mRoomsReportIntent.putExtra(MessagingServiceContract.Extras.EXTRA_ROOMS, allRooms);
        mRoomsReportIntent.putExtra(MessagingServiceContract.Extras.EXTRA_CACHED_INFORMATION, cached);
        sendLocalBroadcast(mRoomsReportIntent);

        if (cached) {
            return;
        }

        if (allRooms == null) {
            return;
        }

        // Send new messages counter.
        for (ChatRoomsHelper.ChatRoomHelper roomHelper : allRooms) {
            if (roomHelper.getNumberOfNewMessages() > 0) {
                sendLocalBroadcast(new Intent(
                        MessagingServiceContract.Responses.ACTION_NEW_MESSAGES_FOR_RECIPIENT_UPDATE +
                                roomHelper.getRecipientId()
                ));
            }
        }
    }

    /**
     * Error intents are built fresh on each call, so error text never stays behind in the reused
     * success intents.
     */
    private void sendErrorBroadcast(String action, String error) {
        final Intent i = new Intent(action);
        i.putExtra(MessagingServiceContract.Extras.EXTRA_ERROR, error);

        Log.i(TAG, "Error: " + getActionName(action) + ": " + error);

        sendLocalBroadcast(i);
    }

    private void sendLocalBroadcast(Intent intent) {
        // Drops the broadcast without notice when the broadcaster cannot be created.
        if (mBroadcaster == null && !initBroadcaster()) {
            // Necessary initialization error
            return;
        }

        mBroadcaster.sendBroadcast(intent);
    }

    /**
     * Keeps the text after the last dot for logging: "...action.SEND_MESSAGE_UPDATE_ACTION" gives
     * "SEND_MESSAGE_UPDATE_ACTION", and a string without a dot is returned whole.
     */
    private String getActionName(String action) {
        return action.substring(action.lastIndexOf('.') + 1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients reach the service only through started intents such as
        // those built by MessagingServiceContract.
        throw new UnsupportedOperationException("Use startService instead.");
    }

}
