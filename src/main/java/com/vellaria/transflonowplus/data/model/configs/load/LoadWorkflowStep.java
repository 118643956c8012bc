/*
 * Models one step of a load workflow: a hidden flag, a list of step items, load, stop and leg ids,
 * a step key, a step type and a list of equivalent step names. A step's identity is its
 * workflowStepKey. equals and hashCode both use it, and equals also accepts a plain String key.
 * Parcel writing and reading follow the same field order. clone copies every field except the
 * items, which start as a new empty list.
 */
package com.vellaria.transflonowplus.data.model.configs.load;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LoadWorkflowStep implements Parcelable {
    private boolean hidden;
    /**
     * Both lists start empty, so the Parcel constructor can fill them in place with readTypedList
     * and readStringList.
     */
    private List<LoadWorkflowStepItem> items = new ArrayList<>();

    private long loadId;
    private long stopId;
    private long legId;

    private String workflowStepKey;
    private String stepType;
    private List<String> equivalentStep = new ArrayList<>();

    public LoadWorkflowStep(){
        items = new ArrayList<>();
    };

    /**
     * The reads follow writeToParcel exactly: flag, items, the three longs, key, type, then the
     * equivalent steps.
     */
    public LoadWorkflowStep(Parcel in) {
        this.hidden = in.readByte() == 1;
        in.readTypedList(this.items, LoadWorkflowStepItem.CREATOR);
        this.loadId = in.readLong();
        this.stopId = in.readLong();
        this.legId = in.readLong();
        this.workflowStepKey = in.readString();
        this.stepType = in.readString();
        in.readStringList(this.equivalentStep);
    }

    /**
     * Stores the caller's list as given, so changes made through either reference show in both.
     * equivalentStep stays at its empty default.
     */
    public LoadWorkflowStep(boolean hidden, List<LoadWorkflowStepItem> items) {
        this.hidden = hidden;
        this.items = items;
    }

    public static Parcelable.Creator<LoadWorkflowStep> CREATOR = new Parcelable.Creator<LoadWorkflowStep>() {
        @Override
        public LoadWorkflowStep createFromParcel(Parcel source) {
            return new LoadWorkflowStep(source);
        }

        @Override
        public LoadWorkflowStep[] newArray(int size) {
            return new LoadWorkflowStep[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.items);
        dest.writeLong(this.loadId);
        dest.writeLong(this.stopId);
        dest.writeLong(this.legId);
        dest.writeString(this.workflowStepKey);
        dest.writeString(this.stepType);
        // A null equivalentStep, possible after setEquivalentStep(null), is written as a null
        // list.
        dest.writeStringList(this.equivalentStep);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public List<LoadWorkflowStepItem> getItems() {
        return items;
    }

    public void setItems(List<LoadWorkflowStepItem> items) {
        this.items = items;
    }

    public long getLoadId() {
        return loadId;
    }

    public void setLoadId(long loadId) {
        this.loadId = loadId;
    }

    public long getStopId() {
        return stopId;
    }

    public void setStopId(long stopId) {
        this.stopId = stopId;
    }

    public long getLegId() {
        return legId;
    }

    public void setLegId(long legId) {
        this.legId = legId;
    }

    public String getWorkflowStepKey() {
        return workflowStepKey;
    }

    public void setWorkflowStepKey(String workflowStepKey) {
        this.workflowStepKey = workflowStepKey;
    }

    public String getStepType() {
        return stepType;
    }

    public void setStepType(String stepType) {
        this.stepType = stepType;
    }

    public List<String> getEquivalentStep() {
        return equivalentStep;
    }

    public void setEquivalentStep(List<String> equivalentStep) {
        this.equivalentStep = equivalentStep;
    }

    /**
     * Creates the list on demand, because setEquivalentStep or clone may have left it null.
     * Duplicates are appended without a check.
     */
    public void AddEquivalentStep(String equivalent){
        if(this.equivalentStep == null){
            this.equivalentStep = new ArrayList<>();
        }
        this.equivalentStep.add(equivalent);
    }

    /**
     * A String argument is compared with workflowStepKey, so a step whose key is "pickup" equals
     * the string "pickup". If the key is null, that comparison throws NullPointerException.
     * Another step matches when it is the same object or has an equal non-null key, so two
     * distinct steps that both have null keys are not equal.
     */
    @Override
    public boolean equals(Object object) {
        boolean same = false;
        if (object != null && object instanceof String)
        {
            same = this.workflowStepKey.equals(object.toString());
        }
        else if (object instanceof LoadWorkflowStep)
        {
            same = object == this || (this.workflowStepKey != null
                    && this.workflowStepKey.equals(((LoadWorkflowStep) object).workflowStepKey));
        }
        return same;
    }

    @Override
    public int hashCode() {
        // Uses only the key, so steps that equal each other by key share a hash code. A null key
        // hashes to 0.
        return workflowStepKey != null ? workflowStepKey.hashCode() : 0;
    }

    /**
     * Builds the copy with the no-argument constructor and setters rather than Object.clone. The
     * items are not carried over: the copy gets a new empty list. The equivalent steps are copied
     * into a new list, a shallow copy, and null stays null.
     */
    @Override
    public LoadWorkflowStep clone() {
        LoadWorkflowStep newOperation = new LoadWorkflowStep();
        newOperation.setWorkflowStepKey(this.workflowStepKey);
        newOperation.setLegId(this.legId);
        newOperation.setStopId(this.stopId);
        newOperation.setStepType(this.stepType);
        newOperation.setHidden(this.hidden);
        newOperation.setLoadId(this.loadId);
        newOperation.setItems(new ArrayList<>());
        newOperation.setEquivalentStep(this.equivalentStep == null ? null : new ArrayList<>(this.equivalentStep));

        return newOperation;
    }
}
