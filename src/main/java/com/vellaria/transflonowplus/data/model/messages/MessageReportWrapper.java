/*
 * Wraps a list of message reports so it can be used in for-each loops and parcelled as one object;
 * iteration and getMessageReports both work on the same live list.
 */
package com.vellaria.transflonowplus.data.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageReportWrapper implements Iterable<MessageReportModel>, Parcelable {
    public static Parcelable.Creator<MessageReportWrapper> CREATOR =
            new Parcelable.Creator<MessageReportWrapper>() {
        @Override public MessageReportWrapper createFromParcel(Parcel source) {
            return new MessageReportWrapper(source);
        }

        @Override public MessageReportWrapper[] newArray(int size) {
            return new MessageReportWrapper[size];
        }
    };
    /**
     * Initialised at declaration so the Parcel constructor has a list to fill with readTypedList,
     * with each element built by MessageReportModel.CREATOR.
     */
    private List<MessageReportModel> reports = new ArrayList<>();

    public MessageReportWrapper() {
    }

    public List<MessageReportModel> getMessageReports() {
        return reports;
    }

    @Override public Iterator<MessageReportModel> iterator() {
        return reports.iterator();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.reports);
    }

    private MessageReportWrapper(Parcel in) {
        in.readTypedList(reports, MessageReportModel.CREATOR);
    }

}
