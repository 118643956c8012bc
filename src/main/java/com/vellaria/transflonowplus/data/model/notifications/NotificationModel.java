/*
 * Carries a server notification between components as a Parcel. Only the notification id,
 * recipient id and object id can be changed after construction. Of the nested command, only its
 * integer type goes into the parcel, and the value -1 stands for no command. Reading follows the
 * same order as writing, so both methods must change together.
 */
package com.vellaria.transflonowplus.data.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification from the server. objectType tells what objectId refers to (Loads, LoadMessage,
 * UploadConfirmation, Settlements, Command, ...). timeStamp has the server format
 * "MM-dd-yyyy HH:mm:ss Z". A Command notification carries its command, whose type 1 locks the
 * app and 2 unlocks it.
 */
public class NotificationModel implements Parcelable {

    /** Required by Parcelable */
    public static Parcelable.Creator<NotificationModel> CREATOR = new Parcelable.Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel source) {
            return new NotificationModel(source);
        }

        @Override
        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };
    /**
     * Among the string fields, only this one, recipientId and objectId have setters.
     */
    private String notificationId;
    private String recipientId;
    private String title;
    private String objectId;
    private String objectType;
    private String messageHtml;
    private String timeStamp;
    /**
     * May be null. A parcel round trip keeps only its commandType.
     */
    private Command command;

    /**
     * Leaves every field null or unset; the setters and the parcel constructor fill them.
     */
    public NotificationModel() {
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getMessageHtml() {
        return messageHtml;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public Command getCommand() {
        return command;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads in this order. A missing command travels as type -1.
        dest.writeString(this.notificationId);
        dest.writeString(this.recipientId);
        dest.writeString(this.title);
        dest.writeString(this.objectId);
        dest.writeString(this.objectType);
        dest.writeString(this.messageHtml);
        dest.writeString(this.timeStamp);
        // A command of type 2 writes 2, and a missing command writes -1.
        dest.writeInt(this.command != null ? this.command.commandType : -1);
    }

    private NotificationModel(Parcel in) {
        this.notificationId = in.readString();
        this.recipientId = in.readString();
        this.title = in.readString();
        this.objectId = in.readString();
        this.objectType = in.readString();
        this.messageHtml = in.readString();
        this.timeStamp = in.readString();
        // The value -1 leaves command null. Any other value, such as 1, creates a new Command
        // holding that type. A real command whose type is -1 would therefore come back as null.
        int commandType = in.readInt();
        if (commandType != -1) {
            this.command = new Command();
            this.command.commandType = commandType;
        }
    }

    /**
     * The command a Command notification carries.
     */
    public static class Command {
        /**
         * Private, yet the outer class sets it directly, which Java allows between a class and its
         * nested classes.
         */
        private int commandType;

        public int getCommandType() {
            return commandType;
        }
    }
}
