/*
 * Holds an id string and a value string and packs the pair into an Android Parcel so it can be
 * passed between components; writeToParcel and the private Parcel constructor are the two halves
 * of one format and must stay in step.
 */
package com.vellaria.transflonowplus.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Id/value string pair. It is also Serializable, because FormMessageHelper holds a list of these
 * and is itself written as a Serializable.
 */
public class IdValueModel implements Parcelable, Serializable {
    private String id;
    private String value;

    public IdValueModel() {
    }

    public IdValueModel(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ////////////////////////////////////////////////////////////////////////////////
    public static Creator<IdValueModel> CREATOR = new Creator<IdValueModel>() {
        @Override
        public IdValueModel createFromParcel(Parcel source) {
            return new IdValueModel(source);
        }

        @Override
        public IdValueModel[] newArray(int size) {
            return new IdValueModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, since the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id is written first, then value; the Parcel constructor reads them back in the same
        // order, so reordering one side alone would swap the two fields.
        dest.writeString(this.id);
        dest.writeString(this.value);
    }

    private IdValueModel(Parcel in) {
        this.id = in.readString();
        this.value = in.readString();
    }
}
