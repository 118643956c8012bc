/*
 * Holds one editable form field as a mutable model. It is built from a FieldModel or
 * FieldConfigModel, changed through setters that return this so calls can be chained, and turned
 * back into a FieldModel, an IdValueModel or a NameValueModel. The same state passes between
 * Android components as a Parcelable, whose write and read order must stay in step, and it can be
 * copied with clone. The usage-type constants are lowercase to match what getUsageType returns,
 * while the intention constants keep a capital first letter.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.fields.FieldConfigModel;
import com.vellaria.transflonowplus.data.model.fields.FieldModel;
import com.vellaria.transflonowplus.data.model.uploads.NameValueModel;
import com.vellaria.transflonowplus.util.StringUtils;

import java.io.Serializable;

public class FieldHelper implements Parcelable, Serializable {

    /**
     * Usage types are lowercase so they match getUsageType, which lowercases the stored value
     * before returning it.
     */
    public static final String USAGE_TYPE_LOAD_NUMBER = "loadnumber";
    public static final String USAGE_TYPE_BOL_NUMBER = "bolnumber";
    public static final String USAGE_TYPE_DESTINATION_ZIP_CODE = "zipcode";
    public static final String USAGE_TYPE_DRIVER_ID = "driverid";

    /**
     * getIntention returns the stored string unchanged, so comparing it with these values is
     * case-sensitive.
     */
    public static final String INTENTION_DATE = "Date";
    public static final String INTENTION_ADDRESS = "Address";
    public static final String INTENTION_BOOLEAN = "Boolean";
    public static final String INTENTION_BARCODE = "Barcode";

    private String mFieldId;
    private String mFieldName;
    private String mDataType;
    private String mDefaultValue;
    /**
     * Holds the current value, kept apart from mDefaultValue; neither constructor copies the
     * default into it.
     */
    private String mFieldValue;
    private int mOrder;
    private int mMaxLength;
    private int mMinLength;

    private String mRegistrationField;
    private String mIntention;
    private boolean readOnlyIfPrepopulated;
    /**
     * Starts false when built from a model; only setPrePopulated, clone and the Parcel constructor
     * can make it true.
     */
    private boolean prePopulated = false;

    private String mUsageType;
    private boolean mIsRequired;

    public FieldHelper() {
        // DO NOTHING
    }

    /**
     * Reads in exactly the order writeToParcel writes, with the value third, right after the name
     * and not in declaration order; changing one method without the other shifts every later read
     * onto the wrong data. Each boolean arrives as one byte, and any non-zero byte means true.
     */
    private FieldHelper(Parcel in) {
        mFieldId = in.readString();
        mFieldName = in.readString();
        mFieldValue = in.readString();
        mDataType = in.readString();
        mDefaultValue = in.readString();
        mOrder = in.readInt();
        mMaxLength = in.readInt();
        mMinLength = in.readInt();
        mRegistrationField = in.readString();
        mIntention = in.readString();
        mUsageType = in.readString();
        mIsRequired = in.readByte() != 0;
        readOnlyIfPrepopulated =(in.readByte() != 0);
        prePopulated = (in.readByte() != 0);
    }

    /**
     * Copies each attribute from the model, but prePopulated starts false whatever the model
     * holds.
     */
    public FieldHelper(FieldModel recipientField) {
        mFieldId = recipientField.getId();
        mFieldName = recipientField.getName();
        mDataType = recipientField.getDataType();
        mDefaultValue = recipientField.getDefaultValue();
        mFieldValue = recipientField.getValue();
        mOrder = recipientField.getOrder();
        mMaxLength = recipientField.getMaxLength();
        mMinLength = recipientField.getMinLength();
        mRegistrationField = recipientField.getRegistrationField();
        mIntention = recipientField.getIntention();
        mUsageType = recipientField.getUsageType();
        mIsRequired = recipientField.isRequired();
        readOnlyIfPrepopulated = recipientField.isReadOnlyIfPrepopulated();
        prePopulated = false;
    }

    public FieldHelper(FieldConfigModel configField) {
        // The cast selects the FieldModel overload; without it this call would resolve to this
        // same constructor, which does not compile.
        this((FieldModel) configField);
    }

    public String getFieldId() {
        return mFieldId;
    }

    public FieldHelper setFieldId(String id) {
        this.mFieldId = id;
        return this;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public FieldHelper setFieldName(String name) {
        this.mFieldName = name;
        return this;
    }

    public String getDataType() {
        return mDataType;
    }

    public FieldHelper setDataType(String dataType) {
        this.mDataType = dataType;
        return this;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public FieldHelper setDefaultValue(String defaultValue) {
        this.mDefaultValue = defaultValue;
        return this;
    }

    public String getFieldValue() {
        return mFieldValue;
    }

    public FieldHelper setFieldValue(String value) {
        this.mFieldValue = value;
        return this;
    }

    public int getOrder() {
        return mOrder;
    }

    public FieldHelper setOrder(int order) {
        this.mOrder = order;
        return this;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public FieldHelper setMaxLength(int maxLength) {
        this.mMaxLength = maxLength;
        return this;
    }

    public int getMinLength() {
        return mMinLength;
    }

    public FieldHelper setMinLength(int minLength) {
        this.mMinLength = minLength;
        return this;
    }

    public String getmRegistrationField() {
        return mRegistrationField;
    }

    public void setmRegistrationField(String mRegistrationField) {
        this.mRegistrationField = mRegistrationField;
    }

    public String getIntention() {
        return mIntention;
    }

    /**
     * @return whether the field should be read-only when its value is pre-populated
     */
    public boolean isReadOnlyIfPrepopulated() {

        return readOnlyIfPrepopulated;
    }

    public void setReadOnlyIfPrepopulated(boolean readOnlyIfPrepopulated) {
        this.readOnlyIfPrepopulated = readOnlyIfPrepopulated;
    }

    public FieldHelper setIntention(String intention) {
        this.mIntention = intention;
        return this;
    }

    public boolean isPrePopulated() {
        return prePopulated;
    }

    public void setPrePopulated(boolean prePopulated) {
        this.prePopulated = prePopulated;
    }

    public String getUsageType() {
        // A missing usage type reads as "none" and any other value is lowercased, so "LoadNumber"
        // comes back as "loadnumber" and equals USAGE_TYPE_LOAD_NUMBER.
        if(mUsageType == null) {
            return "none";
        } else {
            return mUsageType.toLowerCase();
        }
    }

    public FieldHelper setUsageType(String usageType) {
        this.mUsageType = usageType;
        return this;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public FieldHelper setRequired(boolean required) {
        mIsRequired = required;
        return this;
    }

    public FieldModel getFieldModel() {
        // Builds a new FieldModel from the descriptive attributes; the entered value is not part
        // of it, and getFieldValueModel or getNameValueModel carries the value.
        return new FieldModel()
                .setId(mFieldId)
                .setName(mFieldName)
                .setDataType(mDataType)
                .setDefaultValue(mDefaultValue)
                .setOrder(mOrder)
                .setMaxLength(mMaxLength)
                .setMinLength(mMinLength)
                .setReadOnlyIfPrepopulated(readOnlyIfPrepopulated)
                .setRequired(mIsRequired);
    }

    public IdValueModel getFieldValueModel() {
        return new IdValueModel(mFieldId, mFieldValue);
    }

    public NameValueModel getNameValueModel() {
        // A required field whose value StringUtils.isEmpty reports as empty throws
        // IllegalStateException instead of producing a pair, so callers must check or catch before
        // building an upload. An optional field passes through even when empty.
        if (mIsRequired && StringUtils.isEmpty(mFieldValue)) {
            throw new IllegalStateException("Value of the field is empty!");
        }
        return new NameValueModel(mFieldId, mFieldValue);
    }

    @Override
    public FieldHelper clone() {
        // Copies member by member into a fresh instance; every member is a String, int or boolean,
        // so the copy shares no mutable state with the original.
        FieldHelper field = new FieldHelper();
        field.mFieldId = mFieldId;
        field.mFieldName = mFieldName;
        field.mDataType = mDataType;
        field.mDefaultValue = mDefaultValue;
        field.mFieldValue = mFieldValue;
        field.mOrder = mOrder;
        field.mMaxLength = mMaxLength;
        field.mMinLength = mMinLength;
        field.mRegistrationField = mRegistrationField;
        field.mIntention = mIntention;
        field.mUsageType = mUsageType;
        field.mIsRequired = mIsRequired;
        field.readOnlyIfPrepopulated = readOnlyIfPrepopulated;
        field.prePopulated = prePopulated;
        return field;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's read order exactly; booleans go out as single bytes,
        // 1 or 0.
        dest.writeString(mFieldId);
        dest.writeString(mFieldName);
        dest.writeString(mFieldValue);
        dest.writeString(mDataType);
        dest.writeString(mDefaultValue);
        dest.writeInt(mOrder);
        dest.writeInt(mMaxLength);
        dest.writeInt(mMinLength);
        dest.writeString(mRegistrationField);
        dest.writeString(mIntention);
        dest.writeString(mUsageType);
        dest.writeByte((byte) (mIsRequired ? 1 : 0));
        dest.writeByte((byte) (readOnlyIfPrepopulated ? 1 : 0));
        dest.writeByte((byte) (prePopulated ? 1 : 0));
    }

    /**
     * Rebuilds instances through the private Parcel constructor; FormMessageHelper passes it to
     * readTypedList for its nested fields.
     */
    public static Parcelable.Creator<FieldHelper> CREATOR = new Parcelable.Creator<FieldHelper>() {

        @Override
        public FieldHelper createFromParcel(Parcel source) {
            return new FieldHelper(source);
        }

        @Override
        public FieldHelper[] newArray(int size) {
            return new FieldHelper[size];
        }
    };

}
