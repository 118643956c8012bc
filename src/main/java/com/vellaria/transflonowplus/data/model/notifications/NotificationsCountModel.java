/*
 * Holds counts of new commands and new notifications together with a list of command
 * notifications, and carries them through a Parcel.
 */
package com.vellaria.transflonowplus.data.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NotificationsCountModel implements Parcelable {
    /** Required by Parcelable */
    public static Parcelable.Creator<NotificationsCountModel> CREATOR = new Parcelable.Creator<NotificationsCountModel>() {
        @Override
        public NotificationsCountModel createFromParcel(Parcel source) {
            return new NotificationsCountModel(source);
        }

        @Override
        public NotificationsCountModel[] newArray(int size) {
            return new NotificationsCountModel[size];
        }
    };

    public NotificationsCountModel() {
    }
    private int newCommands;
    private int newNotifications;
    /**
     * Stays null for an instance made with the no-argument constructor until setCommands is
     * called.
     */
    private List<NotificationModel> commands;

    public List<NotificationModel> getCommands() {
        return commands;
    }

    public void setCommands(List<NotificationModel> commands) {
        this.commands = commands;
    }

    public int getNewNotifications() {
        return newNotifications;
    }

    public void setNewNotifications(int newNotifications) {
        this.newNotifications = newNotifications;
    }


    public int getNewCommands() {
        return newCommands;
    }

    public void setNewCommands(int newCommands) {
        this.newCommands = newCommands;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes newNotifications before newCommands, the reverse of their declaration order; the
     * parcel constructor follows this write order, not the field order, and reordering only one
     * side would swap the two counts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.newNotifications);
        dest.writeInt(this.newCommands);
        dest.writeTypedList(this.commands);
    }

    /**
     * createTypedArrayList returns a new ArrayList, or null when a null commands list was written.
     */
    private NotificationsCountModel(Parcel in) {

        this.newNotifications = in.readInt();
        this.newCommands = in.readInt();
        this.commands = in.createTypedArrayList(NotificationModel.CREATOR);

    }
}
