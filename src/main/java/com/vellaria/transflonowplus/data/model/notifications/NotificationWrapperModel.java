/*
 * Wraps a single NotificationModel so it can be passed as one Parcelable; the notification may be
 * null, since the no-argument constructor leaves it unset.
 */
package com.vellaria.transflonowplus.data.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationWrapperModel implements Parcelable {

    /** Required by Parcelable */
    public static Parcelable.Creator<NotificationWrapperModel> CREATOR = new Parcelable.Creator<NotificationWrapperModel>() {
        @Override
        public NotificationWrapperModel createFromParcel(Parcel source) {
            return new NotificationWrapperModel(source);
        }

        @Override
        public NotificationWrapperModel[] newArray(int size) {
            return new NotificationWrapperModel[size];
        }
    };

    private NotificationModel notification;

    public NotificationModel getNotification() {
        return notification;
    }

    public void setNotification(NotificationModel notification) {
        this.notification = notification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name with the data, and the parcel constructor reads it
        // back with NotificationModel's class loader; a null notification round-trips as null.
        dest.writeParcelable(notification, 0);
    }

    public NotificationWrapperModel() {
    }

    private NotificationWrapperModel(Parcel in) {
        notification = in.readParcelable(NotificationModel.class.getClassLoader());
    }
}
