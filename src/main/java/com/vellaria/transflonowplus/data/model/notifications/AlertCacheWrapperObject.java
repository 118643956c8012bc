/*
 * Bundles a list of notifications with a ChatRoomsHelper of messages into one Parcelable object.
 * writeToParcel and the private parcel constructor handle the list first and the messages second,
 * so their order must stay matched.
 */
package com.vellaria.transflonowplus.data.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.helpers.ChatRoomsHelper;

import java.util.ArrayList;
import java.util.List;

public class AlertCacheWrapperObject implements Parcelable {

    /** Required by Parcelable */
    public static Parcelable.Creator<AlertCacheWrapperObject> CREATOR = new Parcelable.Creator<AlertCacheWrapperObject>() {
        @Override
        public AlertCacheWrapperObject createFromParcel(Parcel source) {
            return new AlertCacheWrapperObject(source);
        }

        @Override
        public AlertCacheWrapperObject[] newArray(int size) {
            return new AlertCacheWrapperObject[size];
        }
    };

    /**
     * Package-private, so classes in this package can also reach these directly.
     */
    List<NotificationModel> notifications;
    ChatRoomsHelper messages;

    public List<NotificationModel> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<NotificationModel> notifications) {
        this.notifications = notifications;
    }

    public ChatRoomsHelper getMessages() {
        return messages;
    }

    public void setMessages(ChatRoomsHelper messages) {
        this.messages = messages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(notifications);
        // writeParcelable stores the object's class name before its data so readParcelable can
        // rebuild it; a null value round-trips as null.
        dest.writeParcelable(messages, 0);
    }

    /**
     * Starts with an empty list and an empty ChatRoomsHelper, so a new instance returns non-null
     * values, while one read from a parcel can hold nulls if nulls were written.
     */
    public AlertCacheWrapperObject() {
        notifications = new ArrayList<>();
        messages = new ChatRoomsHelper();
    }

    private AlertCacheWrapperObject(Parcel in) {
        notifications = in.createTypedArrayList(NotificationModel.CREATOR);
        messages = in.readParcelable(ChatRoomsHelper.class.getClassLoader());
    }
}
