/*
 * Carries a per-recipient message summary: which recipient it is, how many new messages there are,
 * and whether any are unread or come from a default recipient. The count is kept as the text it
 * arrived in and is turned into an int only when read. All six values pass between components as a
 * Parcelable, and the write method and the Parcel constructor use the same field order.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageReportHelper implements Parcelable {

    private String recipientId;
    private String recipientName;
    private String recipientType;
    /**
     * Stored as text and converted on each call to getNumberOfNewMessages.
     */
    private String numberOfNewMessages;
    private boolean hasUnreadMessages;
    private boolean fromDefaultRecipient;

    public MessageReportHelper() {}

    /**
     * numberOd is the new-message count as text; it is stored unparsed.
     */
    public MessageReportHelper(String recipientId, String numberOd) {
        this.recipientId = recipientId;
        this.numberOfNewMessages = numberOd;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setNumberOfNewMessages(String numberOfNewMessages) {
        this.numberOfNewMessages = numberOfNewMessages;
    }

    public String getRecipientId() {
        return recipientId;
    }

    /**
     * Parses the stored text on every call. "5" gives 5, while "abc", null or a value beyond int
     * range such as "99999999999" make Integer.valueOf throw NumberFormatException, which is
     * caught so the result stays 0.
     */
    public int getNumberOfNewMessages() {
        int numberOfMessages = 0;
        try {
            numberOfMessages = Integer.valueOf(numberOfNewMessages);
        } catch (NumberFormatException e) {
            // not a number, report zero
        }
        return numberOfMessages;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public boolean hasUnreadMessages() {
        return hasUnreadMessages;
    }

    public void setHasUnreadMessages(boolean hasUnreadMessages) {
        this.hasUnreadMessages = hasUnreadMessages;
    }

    public boolean isFromDefaultRecipient() {
        return fromDefaultRecipient;
    }

    public void setFromDefaultRecipient(boolean fromDefaultRecipient) {
        this.fromDefaultRecipient = fromDefaultRecipient;
    }

    public String getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(String recipientType) {
        this.recipientType = recipientType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, and each boolean goes out as one byte.
        dest.writeString(this.recipientId);
        dest.writeString(this.recipientName);
        dest.writeString(this.recipientType);
        dest.writeString(this.numberOfNewMessages);
        dest.writeByte(this.hasUnreadMessages ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (this.fromDefaultRecipient? 1 : 0));
    }

    private MessageReportHelper(Parcel in) {
        this.recipientId = in.readString();
        this.recipientName = in.readString();
        this.recipientType = in.readString();
        this.numberOfNewMessages = in.readString();
        // A non-zero byte reads back as true, matching the 1 or 0 written by writeToParcel.
        this.hasUnreadMessages = in.readByte() != 0;
        this.fromDefaultRecipient = in.readByte() != 0;
    }

    public static Parcelable.Creator<MessageReportHelper> CREATOR = new Parcelable.Creator<MessageReportHelper>() {
        public MessageReportHelper createFromParcel(Parcel source) {
            return new MessageReportHelper(source);
        }

        public MessageReportHelper[] newArray(int size) {
            return new MessageReportHelper[size];
        }
    };
}
