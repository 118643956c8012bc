/*
 * Bundles newly received recipient messages with lists of message ids marked read and unread, and
 * parcels all three. Iterating the wrapper walks only the new messages; the id lists are reached
 * through their getters.
 */
package com.vellaria.transflonowplus.data.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecipientMessagesWrapper implements Iterable<RecipientMessageModel>, Parcelable {
    public static Parcelable.Creator<RecipientMessagesWrapper> CREATOR =
            new Parcelable.Creator<RecipientMessagesWrapper>() {
        @Override public RecipientMessagesWrapper createFromParcel(Parcel source) {
            return new RecipientMessagesWrapper(source);
        }

        @Override public RecipientMessagesWrapper[] newArray(int size) {
            return new RecipientMessagesWrapper[size];
        }
    };
    /**
     * All three lists are created at declaration, so the Parcel constructor can fill them in place
     * and a fresh wrapper never returns null from its getters unless a setter stores null.
     */
    private List<RecipientMessageModel> newMessages = new ArrayList<>();
    private List<String> readMessageIds = new ArrayList<>();
    private List<String> unreadMessageIds = new ArrayList<>();

    public RecipientMessagesWrapper() {
    }

    public List<RecipientMessageModel> getNewMessages() {
        return newMessages;
    }

    public void setNewMessages(List<RecipientMessageModel> newMessages) {
        this.newMessages = newMessages;
    }

    @Override public Iterator<RecipientMessageModel> iterator() {
        return newMessages.iterator();
    }

    @Override public int describeContents() {
        return 0;
    }

    public List<String> getReadMessageIds() {
        return readMessageIds;
    }

    public void setReadMessageIds(List<String> readMessageIds) {
        this.readMessageIds = readMessageIds;
    }

    public List<String> getUnreadMessageIds() {
        return unreadMessageIds;
    }

    public void setUnreadMessageIds(List<String> unreadMessageIds) {
        this.unreadMessageIds = unreadMessageIds;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.newMessages);
        dest.writeStringList(this.readMessageIds);
        dest.writeStringList(this.unreadMessageIds);
    }

    /**
     * Reads in the write order: the typed message list via RecipientMessageModel.CREATOR, then
     * read ids, then unread ids; swapping the two string reads would silently exchange the lists.
     */
    private RecipientMessagesWrapper(Parcel in) {
        in.readTypedList(newMessages, RecipientMessageModel.CREATOR);
        in.readStringList(readMessageIds);
        in.readStringList(unreadMessageIds);
    }
}
