/*
 * Holds six temperatures for one forecast day: day, min, max, night, evening and morning. It moves
 * between components as a Parcelable. writeToParcel emits the six doubles in a fixed order, and
 * CREATOR rebuilds them through the protected constructor, which reads that order back.
 */
package com.vellaria.transflonowplus.processor.weather.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Temperatures of one forecast day.
 */
public class ForecastTemperatureModel implements Parcelable {

    private double day;
    private double min;
    private double max;
    private double night;
    private double eve;
    private double morn;

    /**
     * Reads the same six doubles that writeToParcel writes, in the same order. Swapping two reads
     * would exchange values silently, since every field has the same type.
     */
    protected ForecastTemperatureModel(Parcel in) {
        this.day = in.readDouble();
        this.min = in.readDouble();
        this.max = in.readDouble();
        this.night = in.readDouble();
        this.eve = in.readDouble();
        this.morn = in.readDouble();
    }

    /**
     * Only day and night have getters. Min, max, evening and morning still travel through the
     * parcel so that a copy keeps all six values.
     */
    public double getDay() {
        return day;
    }

    public double getNight() {
        return night;
    }

    public static final Creator<ForecastTemperatureModel> CREATOR = new Creator<ForecastTemperatureModel>() {
        @Override
        public ForecastTemperatureModel createFromParcel(Parcel in) {
            return new ForecastTemperatureModel(in);
        }

        @Override
        public ForecastTemperatureModel[] newArray(int size) {
            return new ForecastTemperatureModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: day, min, max, night, eve, morn. The parcel constructor reads in exactly this
        // sequence.
        dest.writeDouble(day);
        dest.writeDouble(min);
        dest.writeDouble(max);
        dest.writeDouble(night);
        dest.writeDouble(eve);
        dest.writeDouble(morn);
    }
}
