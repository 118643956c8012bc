/*
 * Holds an id and a timestamp string for a sent message and carries them through a Parcel, writing
 * id before timeStamp.
 */
package com.vellaria.transflonowplus.data.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

public class SendMessageResponseModel implements Parcelable {

    /** Required by Parcelable */
    public static Parcelable.Creator<SendMessageResponseModel> CREATOR = new Parcelable.Creator<SendMessageResponseModel>() {
        @Override
        public SendMessageResponseModel createFromParcel(Parcel source) {
            return new SendMessageResponseModel(source);
        }

        @Override
        public SendMessageResponseModel[] newArray(int size) {
            return new SendMessageResponseModel[size];
        }
    };

    /**
     * Leaves both fields null; the class has no setters, so in the shown code values come only
     * from a parcel.
     */
    public SendMessageResponseModel() {
    }

    private String id;
    private String timeStamp;

    public String getId() {
        return id;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(timeStamp);
    }

    /**
     * Reads in the same order writeToParcel writes, id then timeStamp.
     */
    private SendMessageResponseModel(Parcel in) {
        id = in.readString();
        timeStamp = in.readString();
    }
}
