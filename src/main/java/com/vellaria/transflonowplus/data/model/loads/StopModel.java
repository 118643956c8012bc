/*
 * Holds one stop of a load: its address, the pickup and dropoff legs handled there, their leg id
 * lists, workflow progress and completion flags. Callers fill it through the add and set methods.
 * getNextLegForPickup and getNextLegForDropOff then find the first leg that has no picked or
 * dropped outcome yet, and isStopCompletedByLegOperation decides completion from those outcomes.
 * setLegOperationCompleted stores that decision in a flag, so the flag reflects leg states only as
 * they were when it was called. The private Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.vellaria.transflonowplus.data.model.loads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StopModel implements Parcelable {

    /**
     * These are the possible stopType values; of them, only Simple_stop changes behaviour in this
     * class, in isStopCompletedByLegOperation.
     */
    public static final String Simple_stop = "simple_stop";
    public static final String Mixed_stop = "mixed_stop";
    public static final String DropOff_Only = "dropoff_only";
    public static final String Pickup_Only = "pickup_only";

    public static Creator<StopModel> CREATOR = new Creator<StopModel>() {
        @Override public StopModel createFromParcel(Parcel source) { return new StopModel(source); }

        @Override public StopModel[] newArray(int size) { return new StopModel[size]; }
    };
    private String stopType;
    private List<LegModel> pickups;
    private List<LegModel> dropoffs;
    /**
     * These leg ids are kept beside the leg objects, and nothing in this class keeps them in step
     * with pickups and dropoffs, so callers add to both.
     */
    private List<Long> pickUpLegIds;
    private List<Long> dropOffLegIds;
    private DirectionModel address;
    private long id;
    private String lastWorkflowStep;
    private int lastMessageId;
    private boolean completed;
    private boolean legOperationCompleted;
    private String integrationId;


    /**
     * Starts with four empty, mutable lists so the add methods can be called straight away.
     */
    public StopModel() {
        pickups = new ArrayList<>();
        dropoffs = new ArrayList<>();
        this.pickUpLegIds = new ArrayList<>();
        this.dropOffLegIds = new ArrayList<>();
    }

    private StopModel(Parcel in) {
        this.pickups = new ArrayList<>();
        this.dropoffs = new ArrayList<>();
        this.pickUpLegIds = new ArrayList<>();
        this.dropOffLegIds = new ArrayList<>();

        // Reads must mirror writeToParcel: id, address, pickups, pickup ids, dropoffs, dropoff
        // ids, then the scalar fields, because a Parcel holds values by position, not by name.
        this.id = in.readLong();
        this.address = in.readParcelable(DirectionModel.class.getClassLoader());

        this.pickups = new ArrayList<>();
        in.readList(pickups, LegModel.class.getClassLoader());
        this.pickUpLegIds = new ArrayList<>();
        in.readList(pickUpLegIds, Long.class.getClassLoader());
        this.dropoffs = new ArrayList<>();
        in.readList(dropoffs, LegModel.class.getClassLoader());
        this.dropOffLegIds = new ArrayList<>();
        in.readList(dropOffLegIds, Long.class.getClassLoader());

        this.lastWorkflowStep = in.readString();
        this.lastMessageId = in.readInt();
        this.stopType = in.readString();
        this.completed = in.readByte() == 1;
        this.legOperationCompleted = in.readByte() == 1;
        this.integrationId = in.readString();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isLegOperationCompleted() {
        return legOperationCompleted;
    }

    /**
     * Takes no argument and stores the current result of isStopCompletedByLegOperation, so it must
     * be called again after leg outcomes change.
     */
    public void setLegOperationCompleted() {
        this.legOperationCompleted = isStopCompletedByLegOperation();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStopType(String stopType) {
        this.stopType = stopType;
    }

    public String getStopType() {
        return stopType;
    }

    public DirectionModel getAddress() {
        return address;
    }

    public void setAddress(DirectionModel address) {
        this.address = address;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this stop.
     */
    public List<LegModel> getPickups() {
        return pickups;
    }

    public void setPickups(List<LegModel> pickups) {
        this.pickups = pickups;
    }

    public List<LegModel> getDropoffs() {
        return dropoffs;
    }

    public void setDropoffs(List<LegModel> dropoffs) {
        this.dropoffs = dropoffs;
    }

    public void addPickup(LegModel leg) {
        this.pickups.add(leg);
    }

    public void addDropoff(LegModel leg) {
        this.dropoffs.add(leg);
    }

    public void addPickupId(Long legId) {
        this.pickUpLegIds.add(legId);
    }

    public void addDropoffId(Long legId) {
        this.dropOffLegIds.add(legId);
    }


    public int getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(int lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public String getLastWorkflowStep() {
        return lastWorkflowStep;
    }

    public void setLastWorkflowStep(String lastWorkflowStep) {
        this.lastWorkflowStep = lastWorkflowStep;
    }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeParcelable(this.address, flags);

        dest.writeList(this.pickups);
        dest.writeList(this.pickUpLegIds);
        dest.writeList(this.dropoffs);
        dest.writeList(this.dropOffLegIds);

        dest.writeString(this.lastWorkflowStep);
        dest.writeInt(this.lastMessageId);
        dest.writeString(this.stopType);
        // Each boolean travels as a single byte, 1 for true; the reader treats any other byte as
        // false.
        dest.writeByte(this.completed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.legOperationCompleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.integrationId);
    }

    public List<Long> getPickUpLegIds() {
        return pickUpLegIds;
    }

    public void setPickUpLegIds(List<Long> pickUpLegIds) {
        this.pickUpLegIds = pickUpLegIds;
    }

    public List<Long> getDropOffLegIds() {
        return dropOffLegIds;
    }

    public void setDropOffLegIds(List<Long> dropOffLegIds) {
        this.dropOffLegIds = dropOffLegIds;
    }

    /**
     * Returns the first pickup, in list order, that is marked neither picked nor not picked; null
     * when every pickup has an outcome or the list is empty.
     */
    public LegModel getNextLegForPickup() {
        for (LegModel model : this.pickups) {
            if (!model.isPicked() && !model.isNotPicked()) {
                return model;
            }
        }
        return null;
    }

    public LegModel getNextLegForDropOff() {
        for (LegModel model : this.dropoffs) {
            if (!model.isDropped() && !model.isNotDropped()) {
                return model;
            }
        }
        return null;
    }

    /**
     * Searches dropoffs before pickups, so if a leg id appears in both lists the dropoff instance
     * is returned; null when no leg matches.
     */
    public LegModel getlLegByLegId(long legId) {
        for (LegModel model : this.dropoffs) {
            if (model.getId() == legId) {
                return model;
            }
        }

        for (LegModel model : this.pickups) {
            if (model.getId() == legId) {
                return model;
            }
        }

        return null;
    }

    /**
     * For any stop type other than Simple_stop, the stop is complete when every pickup is picked
     * or not picked and every dropoff is dropped or not dropped; with no legs at all this gives
     * true. A simple stop instead reports the flag set through setCompleted. Example: two pickups,
     * one picked and one with neither flag, give false.
     */
    public boolean isStopCompletedByLegOperation() {
        if (!getStopType().equals(StopModel.Simple_stop))
        {
            for (LegModel leg : getPickups()) {
                if (!leg.isPicked() && !leg.isNotPicked()) {
                    return false;
                }
            }

            for (LegModel leg : getDropoffs()) {
                if (!leg.isDropped() && !leg.isNotDropped()) {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return isCompleted();
        }
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public void setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
    }
}
