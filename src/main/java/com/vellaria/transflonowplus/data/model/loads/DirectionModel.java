/*
 * Holds one address as three raw lines, city, state and zip, together with a contact name,
 * company, phone and a latitude and longitude. It moves between components as a Parcel, and its
 * parcel constructor is protected so that subclasses can read the shared part first. Its only
 * derived value is a short "city, state" label.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An address with its contact and coordinates: where a load, leg or stop starts or ends.
 */
public class DirectionModel implements Parcelable {

    /**
     * This creator always builds a plain DirectionModel, so a subclass needs its own CREATOR, as
     * TruckstopModel has, or it comes back from a parcel as the base type.
     */
    public static Parcelable.Creator<DirectionModel> CREATOR = new Parcelable.Creator<DirectionModel>() {
        @Override
        public DirectionModel createFromParcel(Parcel source) {
            return new DirectionModel(source);
        }

        @Override
        public DirectionModel[] newArray(int size) {
            return new DirectionModel[size];
        }
    };
    protected String name;
    protected String company;
    protected String phoneNumber;
    protected String rawLine1;
    protected String rawLine2;
    protected String rawLine3;
    protected String city;
    protected String state;
    protected String zip;
    /**
     * Latitude and longitude stay at 0.0 until they are set or read from a parcel, and they are
     * the only fields with setters.
     */
    protected double lat;
    protected double lng;

    public DirectionModel() {
    }

    /**
     * Reads in the order writeToParcel writes; subclasses read their own data after it.
     */
    protected DirectionModel(Parcel in) {
        this.name = in.readString();
        this.company = in.readString();
        this.phoneNumber = in.readString();
        this.rawLine1 = in.readString();
        this.rawLine2 = in.readString();
        this.rawLine3 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.zip = in.readString();
        // The two doubles come after all nine strings, in the same order writeToParcel uses.
        // Reading a field out of place would shift every value that follows it.
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRawLine1() {
        return rawLine1;
    }

    public String getRawLine2() {
        return rawLine2;
    }

    public String getRawLine3() {
        return rawLine3;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * City and state joined by ", ", leaving out whichever is empty, e.g. "Tulsa, OK".
     */
    public String buildShortAddress() {
        // An empty or null city gives the state alone, or "" when both are empty, so the result is
        // never null. For example, city "" with state "OK" gives "OK".
        if (TextUtils.isEmpty(city))
            return TextUtils.isEmpty(state) ? "" : state;
        return TextUtils.isEmpty(state) ? city : city + ", " + state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A subclass that adds its own fields has to write them after calling this method, because
        // its constructor reads them after super(in).
        dest.writeString(this.name);
        dest.writeString(this.company);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.rawLine1);
        dest.writeString(this.rawLine2);
        dest.writeString(this.rawLine3);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.zip);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }
}
