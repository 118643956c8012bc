/*
 * Holds the load id returned by a load search and carries it across Android Parcels. The only
 * constructor is protected, so code outside the package and its subclasses gets instances through
 * CREATOR.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadSearchResponseModel implements Parcelable {

    private long loadId;

    public long getLoadId() {
        return loadId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(loadId);
    }

    /**
     * Reads back the single long that writeToParcel writes.
     */
    protected LoadSearchResponseModel(Parcel in) {
        loadId = in.readLong();
    }

    public static final Creator<LoadSearchResponseModel> CREATOR = new Creator<LoadSearchResponseModel>() {
        @Override
        public LoadSearchResponseModel createFromParcel(Parcel in) {
            return new LoadSearchResponseModel(in);
        }

        @Override
        public LoadSearchResponseModel[] newArray(int size) {
            return new LoadSearchResponseModel[size];
        }
    };
}
