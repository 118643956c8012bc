/*
 * Wraps a list of truck stops so the whole list can pass through a Parcel as one object, written
 * and read as a typed list of TruckstopModel.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class which holds truckstops list.
 */

public class TruckstopsListModel implements Parcelable {

    public static Creator<TruckstopsListModel> CREATOR = new Creator<TruckstopsListModel>() {

        @Override
        public TruckstopsListModel createFromParcel(Parcel source) {
            return new TruckstopsListModel(source);
        }

        @Override
        public TruckstopsListModel[] newArray(int size) {
            return new TruckstopsListModel[size];
        }
    };
    private List<TruckstopModel> truckStops;

    public TruckstopsListModel() {
        this.truckStops = new ArrayList<>();
    }

    private TruckstopsListModel(Parcel in) {
        truckStops = new ArrayList<>();
        // readTypedList expects the layout writeTypedList produced and builds each element with
        // TruckstopModel.CREATOR; the target list starts empty, so it ends up holding exactly the
        // parcelled stops.
        in.readTypedList(truckStops, TruckstopModel.CREATOR);
    }

    @SuppressWarnings("unused") public List<TruckstopModel> getTruckStops() {
        return truckStops;
    }

    public void setTruckStops(List<TruckstopModel> truckStops) {
        this.truckStops = truckStops;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.truckStops);
    }

}
