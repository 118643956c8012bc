package com.vellaria.transflonowplus.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.messages.MessageReportModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class expands the information about a chat room, keyed by recipient id. It also allows
 * attaching more information to a chat room, for example the number of new messages on a
 * per-room basis.
 *
 * This class acts as a proxy model of a list of {@link ChatRoomsHelper.ChatRoomHelper}s.
 */
public class ChatRoomsHelper implements Parcelable, Iterable<ChatRoomsHelper.ChatRoomHelper>{

    /**
     * Stores a list of chat rooms.
     */
    private List<ChatRoomHelper> mChatRoomsList = new ArrayList<>();

    /**
     * Construct empty chat room object
     */
    public ChatRoomsHelper(){
    }

    /**
     * Replace the whole chat room list with a new list.
     * @param chatRooms
     */
    public void setChatRoomsList(List<ChatRoomHelper> chatRooms){
        // The given list is kept as is, not copied, so later changes the caller makes to it show
        // up here. It must not be null, since the other methods iterate it without checks.
        this.mChatRoomsList = chatRooms;
    }

    /**
     * Add a chat room from a message report model. The message report model contains information
     * about the recipient id and the number of new messages. This method will set this data
     * upon the creation of a chat room helper.
     * @param reportModel - a new message report model
     */
    public void addChatRoom(MessageReportModel reportModel){
        addChatRoom(new ChatRoomHelper(reportModel));
    }

    /**
     * Add a single chat room
     * @param chatRoomHelper
     */
    public void addChatRoom(ChatRoomHelper chatRoomHelper){
        mChatRoomsList.add(chatRoomHelper);
    }

    /**
     * Get the complete list of chat rooms
     */
    public List<ChatRoomHelper> getChatRoomsList() {
        return mChatRoomsList;
    }

    /**
     * Returns the first room with a matching id, or null if there is none. Every room must have a
     * non-null recipient id, because equals is called on it.
     */
    public ChatRoomHelper getRoomForRecipientId(String recipientId){
        for(ChatRoomHelper room : mChatRoomsList){
            if(room.getRecipientId().equals(recipientId)){
                return room;
            }
        }
        return null;
    }

    /**
     * Helper method to return the number of new messages by referencing the numbers stored in the
     * chat room objects
     */
    public int getNumberOfNewMessages(){
        // Adds up the per-room counts of new messages.
        int temp = 0;
        for(ChatRoomHelper room : mChatRoomsList){
            temp += room.getNumberOfNewMessages();
        }

        return temp;
    }

    /*
    // ---------------------------
    // Iterable implementation
    // ---------------------------
    */
    @Override
    public Iterator<ChatRoomHelper> iterator() {
        // This iterates over the live list, so removing an item through the iterator removes that
        // room from this helper.
        return mChatRoomsList.iterator();
    }

    public int size(){
        return mChatRoomsList.size();
    }

    /**
     * Deep clone the chat room helpers
     */
    public ChatRoomsHelper clone(){
        // Each room is cloned into a new list, so changes to the copy do not touch this instance.
        ChatRoomsHelper newChatRooms = new ChatRoomsHelper();

        for(ChatRoomHelper room : mChatRoomsList){
            newChatRooms.addChatRoom(room.clone());
        }

        return newChatRooms;
    }

    @Override
    public String toString() {
        return "ChatRoomsHelper{" +
                "mChatRoomsList=" + mChatRoomsList +
                '}';
    }

    /**
     * This is a sub-helper (sub-class) that should maintain the information from a single chat
     * room. Apart from the recipient details we are also retaining a {@link #mNumberOfNewMessages}
     * parameter.
     */
    public static class ChatRoomHelper implements Parcelable, Comparable<ChatRoomHelper>, IsDefault{

        private String mRecipientId;
        private String mRecipientName;
        private String mRecipientType;
        private int mNumberOfNewMessages = 0;
        private boolean mHasUnreadMessages = false;
        private boolean mFromDefaultRecipient = false;

        /**
         * Construct empty chat helper object
         */
        public ChatRoomHelper(){
        }

        /**
         * Create a chat room object, with the information specified from the supplied message
         * report model. The report model gives an overview of the user messages associated with this
         * particular chat room (recipientId).
         * @param reportModel
         */
        public ChatRoomHelper(MessageReportModel reportModel){
            // Using the setter keeps the unread flag in step with the count. The name and type are
            // left null when a room is built this way.
            setNumberOfNewMessages(reportModel.getNumberOfNewMessages());
            this.mRecipientId = reportModel.getRecipientId();
        }

        public ChatRoomHelper setRecipientId(String recipientId) {
            this.mRecipientId = recipientId;
            return this;
        }

        public ChatRoomHelper setRecipientName(String recipientName) {
            this.mRecipientName = recipientName;
            return this;
        }

        public ChatRoomHelper setRecipientType(String recipientType) {
            this.mRecipientType = recipientType;
            return this;
        }

        public ChatRoomHelper setNumberOfNewMessages(int numberOfNewMessages) {
            this.mNumberOfNewMessages = numberOfNewMessages;
            // The unread flag is derived from the count: for example, 3 gives true, while 0 or a
            // negative count gives false.
            this.mHasUnreadMessages = numberOfNewMessages > 0;
            return this;
        }

        public ChatRoomHelper setFromDefaultRecipient(boolean fromDefaultRecipient){
            this.mFromDefaultRecipient = fromDefaultRecipient;
            return this;
        }

        public String getRecipientId() {
            return mRecipientId;
        }

        public String getRecipientName() {
            return mRecipientName;
        }

        public String getRecipientType() {
            return mRecipientType;
        }

        public int getNumberOfNewMessages() {
            return mNumberOfNewMessages;
        }

        public boolean hasUnreadMessages(){
            return mHasUnreadMessages;
        }

        public boolean isFromDefaultRecipient(){
            return mFromDefaultRecipient;
        }

        /**
         * Deep clone Chat Room Helper object
         */
        public ChatRoomHelper clone(){
            ChatRoomHelper newRoom = new ChatRoomHelper();

            newRoom.mRecipientId = this.mRecipientId;
            newRoom.mRecipientName = this.mRecipientName;
            newRoom.mRecipientType = this.mRecipientType;
            newRoom.mNumberOfNewMessages = this.mNumberOfNewMessages;
            // The flag is copied directly rather than derived again, so the clone matches the
            // source even if the two had drifted.
            newRoom.mHasUnreadMessages = this.mHasUnreadMessages;
            newRoom.mFromDefaultRecipient = this.mFromDefaultRecipient;

            return newRoom;
        }

        @Override
        public int compareTo(ChatRoomHelper another) {
            // Rooms from the default recipient sort ahead of all others. The remaining rooms are
            // ordered by recipient id, which must be non-null.
            if(isFromDefaultRecipient()){
                return -1;
            }else if(another.isFromDefaultRecipient()){
                return 1;
            }else if(!another.isFromDefaultRecipient()&&!isFromDefaultRecipient()){
                return getRecipientId().compareTo(another.getRecipientId());
            }else{
                return 0;
            }
        }

        @Override
        public boolean isDefaultRecipient() {
            return mFromDefaultRecipient;
        }

        @Override
        public String toString() {
            return "ChatRoomHelper{" +
                    "mRecipientId='" + mRecipientId + '\'' +
                    ", mRecipientType='" + mRecipientType + '\'' +
                    ", mFromDefaultRecipient=" + mFromDefaultRecipient +
                    '}';
        }

        /* PARCELABLE */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel constructor reads these values back in this same order. The two booleans
            // are stored as bytes, where 1 means true.
            dest.writeString(this.mRecipientId);
            dest.writeString(this.mRecipientName);
            dest.writeString(this.mRecipientType);
            dest.writeInt(this.mNumberOfNewMessages);
            dest.writeByte(this.mHasUnreadMessages ? (byte) 1 : (byte) 0);
            dest.writeByte(this.mFromDefaultRecipient ? (byte) 1 : (byte) 0);
        }

        private ChatRoomHelper(Parcel in) {
            this.mRecipientId = in.readString();
            this.mRecipientName = in.readString();
            this.mRecipientType = in.readString();
            this.mNumberOfNewMessages = in.readInt();
            this.mHasUnreadMessages = in.readByte() != 0;
            this.mFromDefaultRecipient = in.readByte() != 0;
        }

        public static Parcelable.Creator<ChatRoomHelper> CREATOR = new Parcelable.Creator<ChatRoomHelper>() {
            public ChatRoomHelper createFromParcel(Parcel source) {
                return new ChatRoomHelper(source);
            }

            public ChatRoomHelper[] newArray(int size) {
                return new ChatRoomHelper[size];
            }
        };
    }

    /* PARCELABLE */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mChatRoomsList);
    }

    private ChatRoomsHelper(Parcel in) {
        in.readTypedList(mChatRoomsList, ChatRoomHelper.CREATOR);
    }

    public static Parcelable.Creator<ChatRoomsHelper> CREATOR = new Parcelable.Creator<ChatRoomsHelper>() {
        public ChatRoomsHelper createFromParcel(Parcel source) {
            return new ChatRoomsHelper(source);
        }

        public ChatRoomsHelper[] newArray(int size) {
            return new ChatRoomsHelper[size];
        }
    };
}
