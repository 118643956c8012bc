/*
 * Holds one forecast entry filled by Gson from JSON and passed between Android components as a
 * Parcelable. The parcel constructor and writeToParcel must handle the fields in the same order.
 * Rain and snow use -1 in the parcel and in their getters to stand for "no value". The getters
 * convert units: time to milliseconds and precipitation from millimetres to inches.
 */
package com.vellaria.transflonowplus.processor.weather.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForecastItemModel implements Parcelable {
    /**
     * Holds the time in seconds as parsed; getDateTime scales it.
     */
    @SerializedName("dt")
    private long dateTime;

    @SerializedName("temp")
    private ForecastTemperatureModel temperature;

    private double pressure;

    private int humidity;
    private double speed;
    private int deg;
    private int clouds;

    /**
     * These are boxed so that a value missing from the JSON stays null instead of 0.
     */
    private Double rain;
    private Double snow;

    private List<WeatherModel> weather;

    /**
     * The reads must follow exactly the order of the writes in writeToParcel, or every later field
     * is read from the wrong position.
     */
    protected ForecastItemModel(Parcel in) {
        this.dateTime = in.readLong();
        this.temperature = in.readParcelable(ForecastTemperatureModel.class.getClassLoader());
        this.pressure = in.readDouble();
        this.humidity = in.readInt();
        this.speed = in.readDouble();
        this.deg = in.readInt();
        this.clouds = in.readInt();
        // A null rain or snow value is written as -1, so -1.0 is read back as null.
        this.rain = in.readDouble();
        if (this.rain == -1D) {
            this.rain = null;
        }
        this.snow = in.readDouble();
        if (this.snow == -1D) {
            this.snow = null;
        }
        // The list written by writeList is read back here with WeatherModel's class loader.
        this.weather = in.readArrayList(WeatherModel.class.getClassLoader());
    }

    public int getClouds() {
        return clouds;
    }

    public long getDateTime() {
        // forecast returns seconds, so they are converted to milliseconds for the correct time representation.
        return dateTime * 1000L;
    }

    public int getDeg() {
        return deg;
    }

    public int getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    /**
     * NOTE: Values are converted to inches.
     */
    public double getRain() {
        // For example, 12.7 mm becomes 0.5 inches, and a null value gives -1.
        return (rain == null) ? -1 : (rain / 25.4d);
    }

    /**
     * NOTE: Values are converted to inches.
     */
    public double getSnow() {
        return (snow == null) ? -1 : (snow / 25.4d);
    }

    public double getSpeed() {
        return speed;
    }

    public ForecastTemperatureModel getTemperature() {
        return temperature;
    }

    /**
     * Only the first weather entry is exposed; a null or empty list gives null.
     */
    public WeatherModel getWeather() {
        return (weather == null || weather.size() <= 0) ? null : weather.get(0);
    }

    public static final Creator<ForecastItemModel> CREATOR = new Creator<ForecastItemModel>() {
        @Override
        public ForecastItemModel createFromParcel(Parcel in) {
            return new ForecastItemModel(in);
        }

        @Override
        public ForecastItemModel[] newArray(int size) {
            return new ForecastItemModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dateTime);
        dest.writeParcelable(temperature, flags);
        dest.writeDouble(pressure);
        dest.writeInt(humidity);
        dest.writeDouble(speed);
        dest.writeInt(deg);
        dest.writeInt(clouds);
        // A null value is written as -1 because writeDouble cannot carry null.
        if (null != rain) {
            dest.writeDouble(rain);
        } else {
            dest.writeDouble(-1D);
        }
        if (null != snow) {
            dest.writeDouble(snow);
        } else {
            dest.writeDouble(-1D);
        }
        dest.writeList(weather);
    }
}
