/*
 * Summarizes one load: its identifying numbers, delivery and shipping dates and times, recipient,
 * state, and origin and destination addresses, along with a string map of metadata. Several
 * getters read the metadata through getLoadMetadata() and prefer its values over the matching
 * fields. The stop count and the high-value flag fall back to, or combine with, their fields. The
 * ScanLoadNumber falls back to the load number. The load travels as a Parcel, written and read
 * field by field in the same order.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Summary of a load as listed per recipient. data holds the load's metadata by key; the keys in
 * UILoadMetadata have their own getters here.
 */
public class LoadShortModel implements Parcelable, UILoadMetadata {

    /**
     * Written first in the parcel, as a long.
     */
    protected long id;
    protected String bolNumber;
    protected String loadNumber;
    protected String confirmationNumber;
    protected String deliveryDate;
    protected String deliveryTime;
    protected String shippingDate;
    protected String shippingTime;
    protected String recipientId;
    /**
     * One of Available, Accepted, Declined, InTransit or Delivered.
     */
    protected String state;
    protected DirectionModel from;
    protected DirectionModel to;
    /**
     * May be null until getLoadMetadata() replaces it with an empty map. The parcel constructor
     * always sets it.
     */
    protected Map<String, String> data;
    /**
     * Used only when the NumberOfStops metadata is missing or is not a number.
     */
    private int stopCount;
    private boolean adhesive;
    private boolean fragile;
    /**
     * Only one of two sources for isHighValue(); metadata can make the load high value even when
     * this is false.
     */
    private boolean highValue;

    public LoadShortModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBolNumber() {
        return bolNumber;
    }

    public void setBolNumber(String bolNumber) {
        this.bolNumber = bolNumber;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public void setLoadNumber(String loadNumber) {
        this.loadNumber = loadNumber;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getShippingDate() {
        return shippingDate;
    }

    public void setShippingDate(String shippingDate) {
        this.shippingDate = shippingDate;
    }

    public String getShippingTime() {
        return shippingTime;
    }

    public void setShippingTime(String shippingTime) {
        this.shippingTime = shippingTime;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public DirectionModel getFrom() {
        return from;
    }

    public void setFrom(DirectionModel from) {
        this.from = from;
    }

    public DirectionModel getTo() {
        return to;
    }

    public void setTo(DirectionModel to) {
        this.to = to;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Never null: a load without metadata gives an empty map.
     */
    public Map<String, String> getLoadMetadata() {
        // The new map is stored in the field, not just returned. Entries a caller puts into the
        // returned map therefore stay with this load and are written to the parcel.
        if (data == null)
            data = new HashMap<>();
        return data;
    }

    public String getMetadataValue(String key) {
        // Returns null when the key is absent.
        return getLoadMetadata().get(key);
    }

    public String getCallNumber() {
        return getMetadataValue(CALL_NUMBER_KEY);
    }

    /**
     * Empty, never null, when the load has no status.
     */
    public String getLoadStatus() {
        String status = getMetadataValue(LOAD_STATUS_KEY);
        return status != null ? status : "";
    }

    public boolean isFreeFormLoad() {
        // equalsIgnoreCase returns false for a null argument, so a missing key means false. "TRUE"
        // gives true, while "yes" gives false.
        return "true".equalsIgnoreCase(getMetadataValue(FREE_FORM_LOAD));
    }

    public String getFreeFormSummary() {
        return getMetadataValue(FREE_FORM_LOAD_SUMMARY);
    }

    /**
     * The fixed width of a free form text; 0 (no limit) when missing or not a number.
     */
    public int getFreeFormWidth() {
        try {
            // A missing value makes trim() throw a NullPointerException, and text such as "80px"
            // makes parseInt throw a NumberFormatException. Catching Exception turns both into 0,
            // while " 80 " gives 80.
            return Integer.parseInt(getMetadataValue(FORM_FIXED_WIDTH).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The number to scan documents under: the ScanLoadNumber metadata, or else the load number.
     */
    public String getScanLoadNumber() {
        String scanLoadNumber = getMetadataValue(SCAN_LOAD_NUMBER);
        // A null or "" value falls back to the loadNumber field, which may itself be null.
        return TextUtils.isEmpty(scanLoadNumber) ? loadNumber : scanLoadNumber;
    }

    /**
     * The NumberOfStops metadata when it holds a number, else the stop count.
     */
    public int getStopCount() {
        try {
            // If the metadata holds "3", the result is 3 whatever setStopCount stored. If the
            // metadata is missing or not a number, the field is returned, for example 2 after
            // setStopCount(2).
            return Integer.parseInt(getMetadataValue(NUMBER_OF_STOPS).trim());
        } catch (Exception e) {
            return stopCount;
        }
    }

    public void setStopCount(int stopCount) {
        this.stopCount = stopCount;
    }

    public boolean isAdhesive() {
        return adhesive;
    }

    public void setAdhesive(boolean adhesive) {
        this.adhesive = adhesive;
    }

    public boolean isFragile() {
        return fragile;
    }

    public void setFragile(boolean fragile) {
        this.fragile = fragile;
    }

    /**
     * Set either by the flag or by the HighValue metadata.
     */
    public boolean isHighValue() {
        // setHighValue(false) cannot clear a "True" metadata value; the load still reports high
        // value.
        return highValue || "true".equalsIgnoreCase(getMetadataValue(HIGH_VALUE));
    }

    public void setHighValue(boolean highValue) {
        this.highValue = highValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads the same fields in this order.
        dest.writeLong(this.id);
        dest.writeString(this.bolNumber);
        dest.writeString(this.loadNumber);
        dest.writeString(this.confirmationNumber);
        dest.writeString(this.deliveryDate);
        dest.writeString(this.deliveryTime);
        dest.writeString(this.shippingDate);
        dest.writeString(this.shippingTime);
        dest.writeString(this.recipientId);
        dest.writeString(this.state);
        // writeParcelable accepts a null address and records the address class, so from and to can
        // each be null.
        dest.writeParcelable(this.from, 0);
        dest.writeParcelable(this.to, 0);
        dest.writeMap(this.data);
        dest.writeInt(this.stopCount);
        dest.writeByte(this.adhesive ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fragile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.highValue ? (byte) 1 : (byte) 0);
    }

    /**
     * Android locates this creator by name through reflection.
     */
    public static Creator<LoadShortModel> CREATOR = new Creator<LoadShortModel>() {
        @Override
        public LoadShortModel createFromParcel(Parcel source) {
            return new LoadShortModel(source);
        }

        @Override
        public LoadShortModel[] newArray(int size) {
            return new LoadShortModel[size];
        }
    };

    /**
     * Must read exactly the sequence writeToParcel writes. Any field added to one method has to go
     * into the same position in the other.
     */
    protected LoadShortModel(Parcel in) {
        this.id = in.readLong();
        this.bolNumber = in.readString();
        this.loadNumber = in.readString();
        this.confirmationNumber = in.readString();
        this.deliveryDate = in.readString();
        this.deliveryTime = in.readString();
        this.shippingDate = in.readString();
        this.shippingTime = in.readString();
        this.recipientId = in.readString();
        this.state = in.readString();
        this.from = in.readParcelable(DirectionModel.class.getClassLoader());
        this.to = in.readParcelable(DirectionModel.class.getClassLoader());
        // The map is created before readMap fills it, so a load read from a parcel never has null
        // metadata.
        this.data = new HashMap<>();
        in.readMap(this.data, String.class.getClassLoader());
        this.stopCount = in.readInt();
        // Any nonzero byte counts as true, matching the 1 or 0 written for each flag.
        this.adhesive = in.readByte() != 0;
        this.fragile = in.readByte() != 0;
        this.highValue = in.readByte() != 0;
    }
}
