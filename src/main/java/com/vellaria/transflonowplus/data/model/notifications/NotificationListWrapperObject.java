/*
 * Groups newly received notifications with lists of read and unread notification ids and carries
 * all three through a Parcel in that order. There are no setters; callers fill the lists through
 * the getters, which return the held lists themselves.
 */
package com.vellaria.transflonowplus.data.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NotificationListWrapperObject implements Parcelable {
    /** Required by Parcelable */
    public static Parcelable.Creator<NotificationListWrapperObject> CREATOR = new Parcelable.Creator<NotificationListWrapperObject>() {
        @Override
        public NotificationListWrapperObject createFromParcel(Parcel source) {
            return new NotificationListWrapperObject(source);
        }

        @Override
        public NotificationListWrapperObject[] newArray(int size) {
            return new NotificationListWrapperObject[size];
        }
    };

    /**
     * Initialised here rather than in a constructor, so both constructors, the parcel one
     * included, start with non-null lists.
     */
    private List<NotificationModel> newNotifications = new ArrayList<>();
    private List<String> readNotificationIds = new ArrayList<>();
    private List<String> unreadNotificationIds = new ArrayList<>();

    public List<NotificationModel> getNewNotifications() {
        return newNotifications;
    }

    public List<String> getReadNotificationIds() {
        return readNotificationIds;
    }

    public List<String> getUnreadNotificationIds() {
        return unreadNotificationIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(newNotifications);
        dest.writeStringList(readNotificationIds);
        dest.writeStringList(unreadNotificationIds);
    }

    public NotificationListWrapperObject() {
    }

    /**
     * readTypedList and readStringList fill the existing lists made by the field initializers,
     * which run before this body; the read order must match writeToParcel.
     */
    private NotificationListWrapperObject(Parcel in) {
        in.readTypedList(newNotifications, NotificationModel.CREATOR);
        in.readStringList(readNotificationIds);
        in.readStringList(unreadNotificationIds);
    }
}
