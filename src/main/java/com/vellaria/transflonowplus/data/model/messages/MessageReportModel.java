/*
 * Holds a recipient id and that recipient's new-message count, kept as a string and parsed to an
 * int on read; both are parcelled as strings.
 */
package com.vellaria.transflonowplus.data.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageReportModel implements Parcelable {
    public static Parcelable.Creator<MessageReportModel> CREATOR =
            new Parcelable.Creator<MessageReportModel>() {
        @Override public MessageReportModel createFromParcel(Parcel source) {
            return new MessageReportModel(source);
        }

        @Override public MessageReportModel[] newArray(int size) {
            return new MessageReportModel[size];
        }
    };
    private String recipientId;
    private String numberOfNewMessages;

    public MessageReportModel() {
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public void setNumberOfNewMessages(String numberOfNewMessages) {
        this.numberOfNewMessages = numberOfNewMessages;
    }

    /**
     * Parses the stored text with Integer.valueOf and falls back to 0 on NumberFormatException:
     * "7" gives 7, while null, "", " 7", "2.5" or a value beyond int range give 0.
     */
    public int getNumberOfNewMessages() {
        int i = 0;
        try {
            i = Integer.valueOf(numberOfNewMessages);
        } catch (NumberFormatException ignored) {
        }
        return i;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes the raw string, not the parsed number, so unparsable text survives a round trip
     * unchanged.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recipientId);
        dest.writeString(this.numberOfNewMessages);
    }

    private MessageReportModel(Parcel in) {
        this.recipientId = in.readString();
        this.numberOfNewMessages = in.readString();
    }

}
