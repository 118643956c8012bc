/*
 * Holds an upload batch while it is being assembled: the recipient id, recipient and meta
 * name/value fields, document helpers, start and completion timestamps, batch type and last
 * location. Callers fill it through the fluent setters and add methods. createBatchModel then
 * copies that state into a BatchModel for upload. clone gives a copy with separate field and
 * document lists. invalidate clears the entered data but keeps the documents. The Parcelable
 * members let the whole batch pass between Android components.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.vellaria.transflonowplus.data.model.uploads.BatchModel;
import com.vellaria.transflonowplus.data.model.uploads.NameValueModel;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BatchHelper implements Parcelable {

    /**
     * Values meant for mBatchType. createBatchModel gives PhotoScan special handling, and
     * getScannedDocumentsCount compares document types against the same text as
     * BATCH_TYPE_DOCUMENT.
     */
    public static final String BATCH_TYPE_DOCUMENT = "Document";
    public static final String BATCH_TYPE_CLAIM = "Claim";
    public static final String BATCH_TYPE_ACCIDENT = "Accident";
    public static final String BATCH_TYPE_PHOTO_SCAN = "PhotoScan";

    private String mRecipientId = "";
    private String mPhotoScanDivisionId = "";

    private boolean mFieldsValidated = false;
    /**
     * Starts at (0, 0) rather than null, so createBatchModel sends coordinates even when no
     * location was ever set.
     */
    private LatLng mLastKnownLocation = new LatLng(0, 0);

    private List<NameValueModel> mRecipientFields = new ArrayList<>();
    private List<NameValueModel> mMetaFields = new ArrayList<>();
    private List<BatchDocHelper> mDocuments = new ArrayList<>();

    /**
     * Mirrors mDocuments.size(), but only addDocument and setDocuments update it. A list changed
     * through getBatchDocs leaves the count as it was.
     */
    private int mPageCount;

    private String mStartDateTime;
    private String mCompletionDateTime;

    private String mBatchType;

    public BatchHelper(){
    }

    public BatchHelper(String recipientId){
        this();
        mRecipientId = recipientId;
    }

    public BatchHelper setStartDateTimeNow() {
        mStartDateTime = DateFormatter.formatUploadDate(new Date());
        return this;
    }

    public void addField(NameValueModel field){
        // The null check matters because setFields can store null; in that case the field is
        // dropped without notice.
        if(mRecipientFields != null){
            mRecipientFields.add(field);
        }
    }

    public void addMetaField(NameValueModel metaField) {
        if (mMetaFields != null) {
            mMetaFields.add(metaField);
        }
    }

    public void addDocument(BatchDocHelper docModel){
        if(mDocuments != null){
            mDocuments.add(docModel);
            // Taken from the list size rather than incremented, so after each add the count
            // matches the number of documents held.
            mPageCount = mDocuments.size();
        }
    }

    public String getRecipientId(){
        return mRecipientId;
    }

    public BatchHelper setRecipientId(String recipientId){
        mRecipientId = recipientId;
        return this;
    }

    public String getmPhotoScanDivisionId() {
        return mPhotoScanDivisionId;
    }

    public void setmPhotoScanDivisionId(String mPhotoScanDivisionId) {
        this.mPhotoScanDivisionId = mPhotoScanDivisionId;
    }

    public int getPageCount(){
        return mPageCount;
    }

    public String getStartDateTime(){
        return mStartDateTime;
    }

    public BatchHelper setStartDateTime(String startDateTime){
        mStartDateTime = startDateTime;
        return this;
    }

    public String getCompletionDateTime(){
        return mCompletionDateTime;
    }

    public BatchHelper setCompletionDateTime(String completionDateTime){
        mCompletionDateTime = completionDateTime;
        return this;
    }

    public String getBatchType(){
        return mBatchType;
    }

    public BatchHelper setBatchType(String batchType){
        mBatchType = batchType;
        return this;
    }

    public LatLng getLastKnownLocation(){
        return mLastKnownLocation;
    }

    public BatchHelper setLastKnownLocation(LatLng location){
        mLastKnownLocation = location;
        return this;
    }

    public List<NameValueModel> getFields(){
        return mRecipientFields;
    }

    public void setFields(List<NameValueModel> fields){
        mRecipientFields = fields;
    }

    public List<NameValueModel> getMetaFields() {
        return mMetaFields;
    }

    public void setMetaFields(List<NameValueModel> metaFields) {
        this.mMetaFields = metaFields;
    }

    public List<BatchDocHelper> getBatchDocs(){
        return mDocuments;
    }

    public void setDocuments(List<BatchDocHelper> documents){
        mDocuments = documents;
        // documents must not be null, since its size is read right away to set the page count.
        mPageCount = documents.size();
    }

    public boolean ismFieldsValidated() {
        return mFieldsValidated;
    }

    public void setmFieldsValidated(boolean mFieldsValidated) {
        this.mFieldsValidated = mFieldsValidated;
    }

    /**
     * Builds a new BatchModel on each call. Recipient and meta fields are cloned, so later edits
     * to this helper do not reach the model. Documents are converted through getUploadDocModel. A
     * null list or null location is skipped.
     */
    public BatchModel createBatchModel(){
        BatchModel batch = new BatchModel(mRecipientId);
        batch.setStartDateTime(mStartDateTime);
        batch.setCompletionDateTime(mCompletionDateTime);
        batch.setBatchType(mBatchType);
        if(mLastKnownLocation != null) {
            batch.setLocationLatitude(mLastKnownLocation.latitude);
            batch.setLocationLongitude(mLastKnownLocation.longitude);
        }
        if(mRecipientFields != null){
            for(NameValueModel field : mRecipientFields){
                batch.addField(field.clone());
            }
        }
        if (mMetaFields != null) {
            for(NameValueModel metaField : mMetaFields){
                batch.addMetaField(metaField.clone());
            }
        }
        if(mDocuments != null){
            for(BatchDocHelper docHelper : mDocuments){
                batch.addDocument(docHelper.getUploadDocModel());
            }
        }
        // The origin division is set only for PhotoScan batches with a non-empty division id. For
        // example, a Document batch with a division id set leaves it unset.
        if(BatchHelper.BATCH_TYPE_PHOTO_SCAN.equals(mBatchType)&&!mPhotoScanDivisionId.isEmpty()){
            batch.setOriginDivisionId(mPhotoScanDivisionId);
        }
        return batch;
    }

    /**
     * Searches field names in order and returns the first match itself, not a copy, so edits to it
     * change this batch. Returns null when id is empty or no name matches.
     */
    public NameValueModel getFieldById(String id){
        if(!StringUtils.isEmpty(id)){
            for(NameValueModel nvm : mRecipientFields){
                if(id.equals(nvm.getName())){
                    return nvm;
                }
            }
        }
        return null;
    }

    /**
     * Swaps in new field lists rather than clearing the old ones, so lists fetched earlier through
     * getFields keep their contents. The recipient, type, start time, location and document list
     * stay; each document is reset by its own invalidate.
     */
    public void invalidate(){
        mRecipientFields = new ArrayList<>();
        mMetaFields = new ArrayList<>();
        mCompletionDateTime = "";
        mFieldsValidated = false;

        for(BatchDocHelper doc : mDocuments){
            doc.invalidate();
        }
    }

    /**
     * Relies on BatchDocHelper.equals, so the result follows however that class defines equality.
     */
    public boolean contains(BatchDocHelper docModel){
        for(BatchDocHelper doc : mDocuments){
            if(doc.equals(docModel)){
                return true;
            }
        }
        return false;
    }

    public int getScannedDocumentsCount(){
        int count = 0;
        for(BatchDocHelper doc : mDocuments){
            // The literal matches BATCH_TYPE_DOCUMENT but is compared with each document's own
            // type, not with the batch type.
            if(doc.getType().equals("Document")){
                count++;
            }
        }
        return count;
    }

    @Override
    public BatchHelper clone(){
        BatchHelper batch = new BatchHelper();
        batch.mRecipientId = mRecipientId;
        batch.mPhotoScanDivisionId = mPhotoScanDivisionId;
        batch.mStartDateTime = mStartDateTime;
        batch.mFieldsValidated = mFieldsValidated;
        batch.mCompletionDateTime = mCompletionDateTime;
        batch.mBatchType = mBatchType;
        batch.mPageCount = mPageCount;
        batch.mLastKnownLocation = mLastKnownLocation;
        for(NameValueModel field : mRecipientFields){
            batch.mRecipientFields.add(field.clone());
        }
        for(NameValueModel metaField : mMetaFields){
            batch.mMetaFields.add(metaField.clone());
        }
        for(BatchDocHelper doc : mDocuments){
            batch.mDocuments.add(doc.clone());
        }
        return batch;
    }

    /* PARCELABLE */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly.
        // Changing one without the other shifts every later value.
        dest.writeString(mRecipientId);
        // The boolean travels as a byte, 1 for true, and is read back by comparing with 1.
        dest.writeByte(mFieldsValidated?(byte)1:(byte)0);
        dest.writeString(mPhotoScanDivisionId);
        dest.writeInt(mPageCount);
        dest.writeString(mStartDateTime);
        dest.writeString(mCompletionDateTime);
        dest.writeString(mBatchType);
        // A null location is written as (0, 0), so after unparceling it becomes LatLng(0, 0)
        // rather than null.
        if(mLastKnownLocation != null) {
            dest.writeDouble(mLastKnownLocation.latitude);
            dest.writeDouble(mLastKnownLocation.longitude);
        }else{
            dest.writeDouble(0);
            dest.writeDouble(0);
        }
        dest.writeTypedList(mRecipientFields);
        dest.writeTypedList(mMetaFields);
        dest.writeTypedList(mDocuments);
    }

    /**
     * Field initializers run before this body, so readTypedList fills the empty lists they
     * created.
     */
    private BatchHelper(Parcel in){
        mRecipientId = in.readString();
        mFieldsValidated = in.readByte() == 1;
        mPhotoScanDivisionId = in.readString();
        mPageCount = in.readInt();
        mStartDateTime = in.readString();
        mCompletionDateTime = in.readString();
        mBatchType = in.readString();
        double latitude = in.readDouble();
        double longitude = in.readDouble();
        mLastKnownLocation = new LatLng(latitude,longitude);
        in.readTypedList(mRecipientFields,NameValueModel.CREATOR);
        in.readTypedList(mMetaFields,NameValueModel.CREATOR);
        in.readTypedList(mDocuments,BatchDocHelper.CREATOR);
    }

    public static Parcelable.Creator<BatchHelper> CREATOR = new Parcelable.Creator<BatchHelper>() {
        public BatchHelper createFromParcel(Parcel source) {
            return new BatchHelper(source);
        }

        public BatchHelper[] newArray(int size) {
            return new BatchHelper[size];
        }
    };
}
