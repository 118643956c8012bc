package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A truck stop found near a position. It is an address like any other, so it is shown with the
 * same address helpers.
 */
public class TruckstopModel extends DirectionModel {

    public static Parcelable.Creator<TruckstopModel> CREATOR = new Parcelable.Creator<TruckstopModel>() {
        @Override
        public TruckstopModel createFromParcel(Parcel source) {
            return new TruckstopModel(source);
        }

        @Override
        public TruckstopModel[] newArray(int size) {
            return new TruckstopModel[size];
        }
    };

    public TruckstopModel() {
    }

    private TruckstopModel(Parcel in) {
        super(in);
    }
}
