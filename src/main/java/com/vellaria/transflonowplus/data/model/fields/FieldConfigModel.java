/*
 * Subtype of the field model that adds no state of its own; it parcels exactly as the parent does
 * and only supplies a creator that rebuilds this subtype.
 */
package com.vellaria.transflonowplus.data.model.fields;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldConfigModel extends FieldModel implements Parcelable {
    public FieldConfigModel() {
        super();
    }

    /**
     * Parcelable Implementation
     */
    protected FieldConfigModel(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds a FieldConfigModel rather than a plain FieldModel, so the parent's CREATOR cannot
     * stand in for this type.
     */
    public static Parcelable.Creator<FieldConfigModel> CREATOR = new Creator<FieldConfigModel>() {
        @Override
        public FieldConfigModel createFromParcel(Parcel source) {
            return new FieldConfigModel(source);
        }

        @Override
        public FieldConfigModel[] newArray(int size) {
            return new FieldConfigModel[size];
        }
    };
}
