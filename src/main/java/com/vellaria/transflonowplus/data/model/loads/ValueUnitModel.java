/*
 * Pairs a numeric amount with its unit string and parcels both; reads of the amount are rounded to
 * two decimals, while the stored and parcelled amount stays unrounded.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ValueUnitModel implements Parcelable {

    public static Parcelable.Creator<ValueUnitModel> CREATOR = new Parcelable.Creator<ValueUnitModel>() {
        @Override
        public ValueUnitModel createFromParcel(Parcel source) {
            return new ValueUnitModel(source);
        }

        @Override
        public ValueUnitModel[] newArray(int size) {
            return new ValueUnitModel[size];
        }
    };
    private double value;
    private String unit;

    public ValueUnitModel() {
    }

    public ValueUnitModel(double value, final String unit) {
        this.value = value;
        this.unit = unit;
    }

    /**
     * Rounds half up to two places from the exact binary value of the double: 3.14159 gives 3.14,
     * but 1.005 gives 1.0 because its stored value lies just below 1.005. A NaN or infinite value
     * makes BigDecimal throw NumberFormatException.
     */
    public double getValue() {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.value);
        dest.writeString(this.unit);
    }

    private ValueUnitModel(Parcel in) {
        this.value = in.readDouble();
        this.unit = in.readString();
    }
}
