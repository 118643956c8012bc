/*
 * Describes one message tied to a recipient and a load: sender, text, timestamp, load number and
 * id, plus a direction code used for sorting. Its setters return the same instance so calls can be
 * chained. writeToParcel and the Parcel constructor move the eight fields in the same fixed order.
 * MessageDirection lists the direction codes.
 */
package com.vellaria.transflonowplus.data.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RecipientMessageModel implements Parcelable {

    public static final Parcelable.Creator<RecipientMessageModel> CREATOR =
            new Parcelable.Creator<RecipientMessageModel>() {
        @Override
        public RecipientMessageModel createFromParcel(Parcel in) {
            return new RecipientMessageModel(in);
        }

        @Override
        public RecipientMessageModel[] newArray(int size) {
            return new RecipientMessageModel[size];
        }
    };
    // The message identifier.
    protected String id;
    // The actual message.
    protected String message;
    // What user sent the message.
    protected String sender;
    // The time stamp.
    protected String timeStamp;
    // The load number identifier for the load the message is associated with.
    protected String loadNumber;
    // The load identifier.
    protected long loadId;
    // The recipient id the message is associated with.
    protected String recipientId;
    // For sorting the direction the message is going
    protected int direction;

    // Standard get/setters but the setters return a RecipientMessageModel object
    // so you can chain the methods. i.e. model.setLoadNumber("123").setMessage("testing");.

    public RecipientMessageModel() {
    }

    /**
     * Being protected, subclasses may call it to restore the inherited fields; the read order id,
     * message, sender, timeStamp, loadNumber, loadId, recipientId, direction must match
     * writeToParcel exactly, since a Parcel holds values without names.
     */
    protected RecipientMessageModel(Parcel in) {
        id = in.readString();
        message = in.readString();
        sender = in.readString();
        timeStamp = in.readString();
        loadNumber = in.readString();
        loadId = in.readLong();
        recipientId = in.readString();
        direction = in.readInt();
    }

    public String getId() {
        return id;
    }

    public RecipientMessageModel setId(String id) {
        this.id = id;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public RecipientMessageModel setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getSender() {
        return sender;
    }

    public RecipientMessageModel setSender(String sender) {
        this.sender = sender;
        return this;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public RecipientMessageModel setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public RecipientMessageModel setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
        return this;
    }

    public long getLoadId() {
        return loadId;
    }

    public RecipientMessageModel setLoadId(long newLoadId) {
        this.loadId = newLoadId;
        return this;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public RecipientMessageModel setRecipientId(String recipientId) {
        this.recipientId = recipientId;
        return this;
    }

    public int getDirection() {
        return direction;
    }

    public RecipientMessageModel setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Values go in by position, so changing the order or adding a field here needs the same
        // change in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(message);
        dest.writeString(sender);
        dest.writeString(timeStamp);
        dest.writeString(loadNumber);
        dest.writeLong(loadId);
        dest.writeString(recipientId);
        dest.writeInt(direction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Holds the direction codes for the direction field; with no access modifier the interface is
     * visible only within this package. DATE is 0, which is also the value of direction when no
     * setter has run.
     */
    interface MessageDirection {
        int DATE = 0;
        // Sorting on send
        int FROM_MOBILE_TO_RECIPIENT = 1;
        // Sorting on receive
        int FROM_RECIPIENT_TO_MOBILE = 2;

        /**
         * Source retention means the compiler drops this marker annotation, so nothing of it is
         * left to inspect at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @interface DirectionInt {}
    }
}
