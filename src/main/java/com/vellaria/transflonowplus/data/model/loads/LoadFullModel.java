/*
 * Holds a full load: the fields inherited from LoadShortModel plus carrier instructions, freight
 * terms, legs, stops, a next stop and a last stop id. The load moves across Android Parcels
 * through CREATOR and the private Parcel constructor, which reads values back in exactly the order
 * writeToParcel writes them. getStopByStopId and getLegByLegId search the lists by id.
 * getShortModel builds a LoadShortModel from the inherited fields only.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadFullModel extends LoadShortModel implements Parcelable {

    private String carrierSpecialInstructions;
    private String freightTerms;
    /**
     * Starts as an empty list so the lookups and parceling work on a freshly built instance; if
     * setLegs is given null, getLegByLegId throws NullPointerException.
     */
    private List<LegModel> legs = new ArrayList<>();
    private StopModel nextStop;
    private long lastStopId;
    private List<StopModel> stops = new ArrayList<>();

    public LoadFullModel() {

    }

    /**
     * The overridden accessors read and write the fields inherited from LoadShortModel directly,
     * with no extra logic.
     */
    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getBolNumber() {
        return bolNumber;
    }

    @Override
    public void setBolNumber(String bolNumber) {
        this.bolNumber = bolNumber;
    }

    @Override
    public String getRecipientId() {
        return recipientId;
    }

    @Override
    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getCarrierSpecialInstructions() {
        return carrierSpecialInstructions;
    }

    public void setCarrierSpecialInstructions(String carrierSpecialInstructions) {
        this.carrierSpecialInstructions = carrierSpecialInstructions;
    }

    @Override
    public String getShippingDate() {
        return shippingDate;
    }

    @Override
    public void setShippingDate(String shippingDate) {
        this.shippingDate = shippingDate;
    }

    @Override
    public String getShippingTime() {
        return shippingTime;
    }

    @Override
    public void setShippingTime(String shippingTime) {
        this.shippingTime = shippingTime;
    }

    @Override
    public String getDeliveryDate() {
        return deliveryDate;
    }

    @Override
    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    @Override
    public String getDeliveryTime() {
        return deliveryTime;
    }

    @Override
    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public void setState(String state) {
        this.state = state;
    }

    public String getFreightTerms() {
        return freightTerms;
    }

    public void setFreightTerms(String freightTerms) {
        this.freightTerms = freightTerms;
    }

    @Override
    public DirectionModel getFrom() {
        return from;
    }

    @Override
    public void setFrom(DirectionModel from) {
        this.from = from;
    }

    @Override
    public DirectionModel getTo() {
        return to;
    }

    @Override
    public void setTo(DirectionModel to) {
        this.to = to;
    }

    /**
     * Returns the live list, so the caller's changes show up in this model and in what
     * writeToParcel writes.
     */
    public List<LegModel> getLegs() {
        return legs;
    }

    public void setLegs(List<LegModel> legs) {
        this.legs = legs;
    }

    public StopModel getNextStop() {
        return nextStop;
    }

    public void setNextStop(StopModel nextStop) {
        this.nextStop = nextStop;
    }

    public long getLastStopId() {
        return lastStopId;
    }

    public void setLastStopId(long lastStopId) {
        this.lastStopId = lastStopId;
    }

    public List<StopModel> getStops() {
        return stops;
    }

    public void setStops(List<StopModel> stops) {
        this.stops = stops;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its part first; the Parcel constructor calls super(in) first, so
        // the two sequences line up.
        super.writeToParcel(dest, flags);
        dest.writeString(this.carrierSpecialInstructions);
        dest.writeString(this.freightTerms);
        dest.writeTypedList(this.legs);
        // writeParcelable accepts a null nextStop and writes a null marker, which readParcelable
        // turns back into null.
        dest.writeParcelable(this.nextStop, 0);
        dest.writeLong(this.lastStopId);
        dest.writeTypedList(this.stops);

        // The inherited fields are written again after this class's own fields, and the
        // constructor reads the same sequence back; adding, removing or reordering a write here
        // without matching the read there shifts every later value onto the wrong field.
        dest.writeLong(this.id);
        dest.writeString(this.bolNumber);
        dest.writeString(this.loadNumber);
        dest.writeString(this.deliveryDate);
        dest.writeString(this.deliveryTime);
        dest.writeString(this.shippingDate);
        dest.writeString(this.shippingTime);
        dest.writeString(this.recipientId);
        dest.writeString(this.state);
        dest.writeParcelable(this.from, 0);
        dest.writeParcelable(this.to, 0);
    }

    public static Creator<LoadFullModel> CREATOR = new Creator<LoadFullModel>() {
        @Override
        public LoadFullModel createFromParcel(Parcel source) {
            return new LoadFullModel(source);
        }

        @Override
        public LoadFullModel[] newArray(int size) {
            return new LoadFullModel[size];
        }
    };

    /**
     * Reached only through CREATOR, and its read order must mirror writeToParcel step for step.
     */
    private LoadFullModel(Parcel in) {
        super(in);
        this.carrierSpecialInstructions = in.readString();
        this.freightTerms = in.readString();
        // The lists are created before readTypedList because that method fills an existing list
        // rather than creating one.
        this.legs = new ArrayList<LegModel>();
        in.readTypedList(this.legs, LegModel.CREATOR);
        this.nextStop = in.readParcelable(StopModel.class.getClassLoader());
        this.lastStopId = in.readLong();
        this.stops = new ArrayList<>();
        in.readTypedList(this.stops, StopModel.CREATOR);

        this.id = in.readLong();
        this.bolNumber = in.readString();
        this.loadNumber = in.readString();
        this.deliveryDate = in.readString();
        this.deliveryTime = in.readString();
        this.shippingDate = in.readString();
        this.shippingTime = in.readString();
        this.recipientId = in.readString();
        this.state = in.readString();
        this.from = in.readParcelable(DirectionModel.class.getClassLoader());
        this.to = in.readParcelable(DirectionModel.class.getClassLoader());
    }

    /**
     * Linear scan that returns the first stop whose id matches, or null if none does; with stop
     * ids 4, 9, 9, a request for 9 yields the stop at index 1 and a request for 3 yields null.
     */
    public StopModel getStopByStopId(long stopId) {
        for (StopModel stop : stops)
            if (stop.getId() == stopId)
                return stop;
        return null;
    }

    /**
     * Same first-match search over legs, so an empty list gives null for any id.
     */
    public LegModel getLegByLegId(long legId) {
        for (LegModel leg : legs)
            if (leg.getId() == legId)
                return leg;
        return null;
    }

    /**
     * Copies only inherited fields, so legs, stops, nextStop, lastStopId, freight terms and
     * carrier instructions are left out; from, to and data are passed to the setters as they are
     * held here.
     */
    public LoadShortModel getShortModel() {
        LoadShortModel loadShortModel = new LoadShortModel();

        loadShortModel.setId(this.getId());
        loadShortModel.setAdhesive(this.isAdhesive());
        loadShortModel.setBolNumber(this.getBolNumber());
        loadShortModel.setConfirmationNumber(this.confirmationNumber);
        loadShortModel.setData(this.data);
        loadShortModel.setDeliveryDate(this.getDeliveryDate());
        loadShortModel.setDeliveryTime(this.getDeliveryTime());
        loadShortModel.setFragile(this.isFragile());
        loadShortModel.setFrom(this.getFrom());
        loadShortModel.setHighValue(this.isHighValue());
        loadShortModel.setLoadNumber(this.getLoadNumber());
        loadShortModel.setRecipientId(this.getRecipientId());
        loadShortModel.setShippingDate(this.getShippingDate());
        loadShortModel.setShippingTime(this.getShippingTime());
        loadShortModel.setState(this.getState());
        loadShortModel.setStopCount(this.getStopCount());
        loadShortModel.setTo(this.getTo());

        return loadShortModel;
    }

    /**
     * Prints only the fields declared in this class, apart from lastStopId; inherited fields such
     * as id and bolNumber do not appear.
     */
    @Override
    public String toString() {
        return "LoadFullModel{" +
                "carrierSpecialInstructions='" + carrierSpecialInstructions + '\'' +
                ", freightTerms='" + freightTerms + '\'' +
                ", legs=" + legs +
                ", nextStop=" + nextStop +
                ", stops=" + stops +
                '}';
    }

}
