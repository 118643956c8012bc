/*
 * Holds a recipient's integration server address and API key, along with two feature switches. It
 * can be copied with clone() and moved between components as a Parcel. Both paths copy the same
 * four fields in the same order.
 */
package com.vellaria.transflonowplus.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recipient's link to its customer integration API: where it is, the key to send as
 * Authorization, and which of its features the recipient uses.
 */
public class CustomerIntegrationModel implements Parcelable {
    /**
     * Has no setter here, so its value comes from the parcel constructor or from direct field
     * writes.
     */
    private String serverUrl;
    private String apiKey;
    private boolean fuelNetworkEnabled;
    private boolean pointsOfInterestEnabled;

    public CustomerIntegrationModel() {
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isFuelNetworkEnabled() {
        return fuelNetworkEnabled;
    }

    public boolean isPointsOfInterestEnabled() {
        return pointsOfInterestEnabled;
    }

    @Override
    public CustomerIntegrationModel clone() {
        CustomerIntegrationModel clone = new CustomerIntegrationModel();
        clone.serverUrl = serverUrl;
        clone.apiKey = apiKey;
        clone.fuelNetworkEnabled = fuelNetworkEnabled;
        clone.pointsOfInterestEnabled = pointsOfInterestEnabled;
        return clone;
    }

    /**
     * Android finds this creator by its exact name through reflection.
     */
    public static Creator<CustomerIntegrationModel> CREATOR = new Creator<CustomerIntegrationModel>() {
        @Override
        public CustomerIntegrationModel createFromParcel(Parcel source) {
            return new CustomerIntegrationModel(source);
        }

        @Override
        public CustomerIntegrationModel[] newArray(int size) {
            return new CustomerIntegrationModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two strings come first and the two flags follow as single bytes. The private
        // constructor reads them back in this order.
        dest.writeString(this.serverUrl);
        dest.writeString(this.apiKey);
        dest.writeByte(this.fuelNetworkEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pointsOfInterestEnabled ? (byte) 1 : (byte) 0);
    }

    private CustomerIntegrationModel(Parcel in) {
        this.serverUrl = in.readString();
        this.apiKey = in.readString();
        // Any nonzero byte is read as true.
        this.fuelNetworkEnabled = in.readByte() != 0;
        this.pointsOfInterestEnabled = in.readByte() != 0;
    }
}
