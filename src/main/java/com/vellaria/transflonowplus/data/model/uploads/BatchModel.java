/*
 * Gathers one upload batch: a generated transaction id, a recipient, start and completion strings,
 * a batch type, a location, two name/value field lists, the documents and an origin division id.
 * Adding or replacing documents keeps pageCount equal to the document count. clone gives a copy
 * with the same transaction id and freshly cloned list entries. writeToParcel and the private
 * Parcel constructor must keep the same order of twelve values.
 */
package com.vellaria.transflonowplus.data.model.uploads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BatchModel implements Parcelable {
    private String transactionId;
    private String recipientId;
    /**
     * Set only by addDocument and setDocuments, from documents.size(). For example, three
     * addDocument calls give 3. Editing the list returned by getDocuments does not update it.
     */
    private int pageCount;
    private String startDateTime;
    private String completionDateTime;
    private String batchType;
    /**
     * Both coordinates stay 0 unless their setters are called, and 0 is what gets parceled in that
     * case.
     */
    private double locationLatitude = 0;
    private double locationLongitude = 0;
    /**
     * getFields and setFields read and write RecipientFields, while MetaFields has its own
     * accessors and addMetaField.
     */
    private List<NameValueModel> RecipientFields;
    private List<NameValueModel> MetaFields;
    private List<UploadDocModel> documents;
    private String originDivisionId;

    public BatchModel() {
        // Each new batch gets a random UUID string in the 36-character 8-4-4-4-12 form. clone and
        // the Parcel constructor instead carry over the source's id.
        this.transactionId = UUID.randomUUID().toString();
        this.RecipientFields = new ArrayList<>();
        this.MetaFields = new ArrayList<>();
        this.documents = new ArrayList<>();
        // Stays null until setOriginDivisionId is called, and null is written to the parcel as is.
        this.originDivisionId = null;
    }

    /**
     * Chains to the no-arg constructor so the transaction id and empty lists exist before the
     * recipient is stored.
     */
    public BatchModel(String recipientId) {
        this();
        this.recipientId = recipientId;
    }

    public void addField(NameValueModel field) {
        this.RecipientFields.add(field);
    }

    public void addMetaField(NameValueModel metaField) {
        this.MetaFields.add(metaField);
    }

    /**
     * Recounts after each add, so pageCount is 1 after the first document, 2 after the second, and
     * so on.
     */
    public void addDocument(UploadDocModel docModel) {
        this.documents.add(docModel);
        this.pageCount = this.documents.size();
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public BatchModel setRecipientId(String recipientId) {
        this.recipientId = recipientId;
        return this;
    }

    public String getOriginDivisionId() {
        return originDivisionId;
    }

    public BatchModel setOriginDivisionId(String originDivisionId) {
        this.originDivisionId = originDivisionId;
        return this;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public BatchModel setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
        return this;
    }

    public String getCompletionDateTime() {
        return completionDateTime;
    }

    public BatchModel setCompletionDateTime(String completionDateTime) {
        this.completionDateTime = completionDateTime;
        return this;
    }

    public String getBatchType() {
        return batchType;
    }

    public BatchModel setBatchType(String batchType) {
        this.batchType = batchType;
        return this;
    }

    public double getLocationLatitude() {
        return locationLatitude;
    }

    public BatchModel setLocationLatitude(double locationLatitude) {
        this.locationLatitude = locationLatitude;
        return this;
    }

    public double getLocationLongitude() {
        return locationLongitude;
    }

    public BatchModel setLocationLongitude(double locationLongitude) {
        this.locationLongitude = locationLongitude;
        return this;
    }

    public List<NameValueModel> getFields() {
        return RecipientFields;
    }

    public void setFields(List<NameValueModel> fields) {
        this.RecipientFields = fields;
    }

    public List<NameValueModel> getMetaFields() {
        return MetaFields;
    }

    public void setMetaFields(List<NameValueModel> metaFields) {
        MetaFields = metaFields;
    }

    public List<UploadDocModel> getDocuments() {
        return documents;
    }

    /**
     * The list must be non-null, since its size is read at once. pageCount then equals its size,
     * e.g. 4 for a four-item list.
     */
    public void setDocuments(List<UploadDocModel> documents) {
        this.documents = documents;
        this.pageCount = this.documents.size();
    }

    /**
     * Copies plain values directly and clones each list entry, so the copy's lists are new and
     * their entries are separate objects. The transaction id is kept, not regenerated. A null list
     * on the source leaves the copy's empty list in place. pageCount is copied first and then
     * recomputed by addDocument to the number of cloned documents.
     */
    public BatchModel clone() {
        // The no-arg constructor makes a fresh UUID and empty lists. The UUID is overwritten on
        // the next line.
        BatchModel newModel = new BatchModel();
        newModel.transactionId = this.transactionId;
        newModel.recipientId = this.recipientId;
        newModel.pageCount = this.pageCount;
        newModel.startDateTime = this.startDateTime;
        newModel.completionDateTime = this.completionDateTime;
        newModel.batchType = this.batchType;
        newModel.locationLatitude = this.locationLatitude;
        newModel.locationLongitude = this.locationLongitude;

        if (this.RecipientFields != null) {
            for (NameValueModel field : this.RecipientFields) {
                newModel.addField(field.clone());
            }
        }

        if (this.MetaFields != null) {
            for (NameValueModel metaField : this.MetaFields) {
                newModel.addMetaField(metaField.clone());
            }
        }

        if (this.documents != null) {
            for (UploadDocModel document : this.documents) {
                // Each call resolves to UploadDocModel's clone, so every copy keeps its type as
                // well as its name and value.
                newModel.addDocument(document.clone());
            }
        }

        // Set here because the constructor left it null.
        newModel.originDivisionId = this.originDivisionId;

        return newModel;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ////////////////////////////////////////////////////////////////////////////////
    public static Creator<BatchModel> CREATOR = new Creator<BatchModel>() {
        @Override
        public BatchModel createFromParcel(Parcel source) {
            return new BatchModel(source);
        }

        @Override
        public BatchModel[] newArray(int size) {
            return new BatchModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor read for read: five strings with the page count after
        // the second, two doubles, three typed lists, then the origin division id.
        dest.writeString(this.transactionId);
        dest.writeString(this.recipientId);
        dest.writeInt(this.pageCount);
        dest.writeString(this.startDateTime);
        dest.writeString(this.completionDateTime);
        dest.writeString(this.batchType);
        dest.writeDouble(this.locationLatitude);
        dest.writeDouble(this.locationLongitude);
        dest.writeTypedList(this.RecipientFields);
        dest.writeTypedList(this.MetaFields);
        dest.writeTypedList(this.documents);
        dest.writeString(this.originDivisionId);
    }

    /**
     * The lists are created before reading because readTypedList fills the list it is given.
     * pageCount is taken from the parcel, not recounted.
     */
    private BatchModel(Parcel in) {
        this.RecipientFields = new ArrayList<>();
        this.MetaFields = new ArrayList<>();
        this.documents = new ArrayList<>();
        this.transactionId = in.readString();
        this.recipientId = in.readString();
        this.pageCount = in.readInt();
        this.startDateTime = in.readString();
        this.completionDateTime = in.readString();
        this.batchType = in.readString();
        this.locationLatitude = in.readDouble();
        this.locationLongitude = in.readDouble();
        // Each list is read with its own element CREATOR. documents needs UploadDocModel.CREATOR
        // so each entry's type string is read after its name and value.
        in.readTypedList(this.RecipientFields, NameValueModel.CREATOR);
        in.readTypedList(this.MetaFields, NameValueModel.CREATOR);
        in.readTypedList(this.documents, UploadDocModel.CREATOR);
        this.originDivisionId = in.readString();
    }
}
