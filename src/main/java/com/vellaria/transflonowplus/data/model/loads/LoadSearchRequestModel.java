/*
 * Carries the inputs of a load search (a load number, a recipient id and a list of id/value
 * metadata pairs) and moves them across Android Parcels. The Parcel constructor reads the fields
 * in the same order that writeToParcel writes them.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.IdValueModel;

import java.util.ArrayList;
import java.util.List;

public class LoadSearchRequestModel implements Parcelable {

    private String loadNumber;
    private List<IdValueModel> metadata;
    private String recipientId;  // 수신인.

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up in this
     * request.
     */
    public LoadSearchRequestModel(String loadNumber, String recipientId, List<IdValueModel> metadata) {
        this.loadNumber = loadNumber;
        this.recipientId = recipientId;
        this.metadata = metadata;
    }

    /**
     * Starts metadata as an empty list so callers of getMetadata can add entries without a null
     * check.
     */
    public LoadSearchRequestModel(String loadNumber, String recipientId) {
        this.loadNumber = loadNumber;
        this.recipientId = recipientId;
        this.metadata = new ArrayList<>();
    }

    public List<IdValueModel> getMetadata() {
        return metadata;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loadNumber);
        dest.writeString(recipientId);
        dest.writeTypedList(metadata);
    }

    protected LoadSearchRequestModel(Parcel in) {
        loadNumber = in.readString();
        recipientId = in.readString();
        // createTypedArrayList returns null when a null list was written, so a request built with
        // null metadata comes back from the Parcel with null.
        metadata = in.createTypedArrayList(IdValueModel.CREATOR);
    }

    public static final Creator<LoadSearchRequestModel> CREATOR = new Creator<LoadSearchRequestModel>() {
        @Override
        public LoadSearchRequestModel createFromParcel(Parcel in) {
            return new LoadSearchRequestModel(in);
        }

        @Override
        public LoadSearchRequestModel[] newArray(int size) {
            return new LoadSearchRequestModel[size];
        }
    };
}
