/*
 * Outgoing recipient message that adds location, workflow stop and leg ids, form and workflow
 * flags, a step name and id/value meta fields on top of RecipientMessageModel, and can travel
 * through a Parcel. The parcel constructor and writeToParcel both handle the parent's fields first
 * and then this class's fields in one fixed order, so the two must be changed together. Most
 * setters return this, so calls can be chained when building a message.
 */
package com.vellaria.transflonowplus.data.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.IdValueModel;

import java.util.ArrayList;
import java.util.List;

public class RecipientOutgoingMessageModel extends RecipientMessageModel {

    /**
     * Rebuilds instances through the protected parcel constructor; newArray only allocates an
     * empty typed array.
     */
    public static final Parcelable.Creator<RecipientOutgoingMessageModel> CREATOR = new Parcelable.Creator<RecipientOutgoingMessageModel>() {
        @Override
        public RecipientOutgoingMessageModel createFromParcel(Parcel source) {
            return new RecipientOutgoingMessageModel(source);
        }

        @Override
        public RecipientOutgoingMessageModel[] newArray(int size) {
            return new RecipientOutgoingMessageModel[size];
        }
    };

    private String locationLatitude;
    private String locationLongitude;
    private boolean endWorkflow;
    private long stopId;
    private long legId;
    private boolean form;
    private boolean isWorkflowMessage;
    private List<IdValueModel> metaFields;
    private String workflowStep;

    /**
     * Reads fields in exactly the order writeToParcel writes them; super(in) must run first
     * because the parent's data comes first in the parcel. A null meta field list comes back as
     * null here, not as an empty list.
     */
    protected RecipientOutgoingMessageModel(Parcel in) {
        super(in);
        locationLatitude = in.readString();
        locationLongitude = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, so any non-zero byte reads as
        // true.
        endWorkflow = in.readByte() != 0;
        stopId = in.readLong();
        legId = in.readLong();
        form = in.readByte() != 0;
        isWorkflowMessage = in.readByte() != 0;
        metaFields = in.createTypedArrayList(IdValueModel.CREATOR);
        workflowStep = in.readString();
    }

    /**
     * Builds a new outgoing message whose meta field list starts empty and is ready for additions.
     */
    public RecipientOutgoingMessageModel() {
        super();
        // outgoing direction
        direction = 1;
        metaFields = new ArrayList<>();
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public RecipientOutgoingMessageModel setLocationLatitude(String locationLatitude) {
        this.locationLatitude = locationLatitude;
        return this;
    }

    public String getLocationLongitude() {
        return locationLongitude;
    }

    public RecipientOutgoingMessageModel setLocationLongitude(String locationLongitude) {
        this.locationLongitude = locationLongitude;
        return this;
    }

    public boolean isEndWorkflow() {
        return endWorkflow;
    }

    public RecipientOutgoingMessageModel setEndWorkflow(boolean endWorkflow) {
        this.endWorkflow = endWorkflow;
        return this;
    }

    public long getStopId() {
        return stopId;
    }

    public RecipientOutgoingMessageModel setStopId(long stopId) {
        this.stopId = stopId;
        return this;
    }

    public long getLegId() {
        return legId;
    }

    public RecipientOutgoingMessageModel setLegId(long legId) {
        this.legId = legId;
        return this;
    }

    public boolean isForm() {
        return form;
    }

    public RecipientOutgoingMessageModel setForm(boolean form) {
        this.form = form;
        return this;
    }

    public boolean isWorkflowMessage() {
        return isWorkflowMessage;
    }

    /**
     * Chainable form; setWorkflowMessage below sets the same field but returns nothing.
     */
    public RecipientOutgoingMessageModel setIsWorkflowMessage(boolean isWorkflowMessage) {
        this.isWorkflowMessage = isWorkflowMessage;
        return this;
    }

    public void setWorkflowMessage(boolean workflowMessage) {
        isWorkflowMessage = workflowMessage;
    }

    public String getWorkflowStep() {
        return workflowStep;
    }

    /**
     * Unlike most setters here, this returns void and cannot be chained.
     */
    public void setWorkflowStep(String workflowStep) {
        this.workflowStep = workflowStep;
    }

    /**
     * Returns the held list itself, so a caller's changes alter this message.
     */
    public List<IdValueModel> getMetaFields() {
        return metaFields;
    }

    public RecipientOutgoingMessageModel setMetaFields(List<IdValueModel> metaFields) {
        this.metaFields = metaFields;
        return this;
    }


    /**
     * Writes parent data first, then this class's fields in the order the parcel constructor reads
     * them; a new field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(locationLatitude);
        dest.writeString(locationLongitude);
        dest.writeByte((byte) (endWorkflow ? 1 : 0));
        dest.writeLong(stopId);
        dest.writeLong(legId);
        dest.writeByte((byte) (form ? 1 : 0));
        dest.writeByte((byte) (isWorkflowMessage ? 1 : 0));
        dest.writeTypedList(metaFields);
        dest.writeString(workflowStep);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
