/*
 * Holds one configurable form field: identity, data type, default and current value, display
 * order, length bounds and two flags, with most setters returning the same instance so calls can
 * be chained. The model can be flattened into an Android Parcel and rebuilt, with writeToParcel
 * and the Parcel constructor walking the fields in one fixed order. Getters return fields as
 * stored, except the default value, which becomes an empty string when unset.
 */
package com.vellaria.transflonowplus.data.model.fields;

import android.os.Parcel;
import android.os.Parcelable;

public class FieldModel implements Parcelable {
    protected String id;
    protected String name;
    protected String dataType;
    protected String defaultValue;
    protected String value;
    protected int order;
    protected int maxLength;
    protected int minLength;
    protected String registrationField;
    protected String intention;
    protected String usageType;
    protected boolean required;
    protected boolean readOnlyIfPrepopulated;

    public FieldModel() {}


    /**
     * Parcelable Implementation
     */
    protected FieldModel(Parcel in) {
        // Reads must follow the exact order and types used in writeToParcel; adding or moving a
        // field on one side only shifts every later read, so a string would be read where an int
        // was written.
        id = in.readString();
        name = in.readString();
        dataType = in.readString();
        defaultValue = in.readString();
        value = in.readString();
        order = in.readInt();
        maxLength = in.readInt();
        minLength = in.readInt();
        registrationField = in.readString();
        intention = in.readString();
        usageType = in.readString();
        // Booleans travel as one byte each, and any nonzero byte reads back as true.
        required = in.readByte() != 0;
        readOnlyIfPrepopulated = in.readByte() != 0;
    }
    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(dataType);
        dest.writeString(defaultValue);
        dest.writeString(value);
        dest.writeInt(order);
        dest.writeInt(maxLength);
        dest.writeInt(minLength);
        dest.writeString(registrationField);
        dest.writeString(intention);
        dest.writeString(usageType);
        // Written as 1 or 0 so the constructor's nonzero test restores each flag.
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeByte((byte) (readOnlyIfPrepopulated ? 1 : 0));
    }

    /**
     * Lets Android rebuild a FieldModel from a parcel through the protected constructor.
     */
    public static Parcelable.Creator<FieldModel> CREATOR = new Creator<FieldModel>() {
        @Override
        public FieldModel createFromParcel(Parcel source) {
            return new FieldModel(source);
        }

        @Override
        public FieldModel[] newArray(int size) {
            return new FieldModel[size];
        }
    };

    /**
     * ID
     */
    public String getId() {
        return id;
    }

    /**
     * Returns this so a model can be built in one chain, e.g. new
     * FieldModel().setId(a).setName(b).setRequired(true).
     */
    public FieldModel setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Name
     */
    public String getName() {
        return name;
    }

    public FieldModel setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * DataType
     */
    public String getDataType() {
        return dataType;
    }

    public FieldModel setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    /**
     * DefaultValue
     */
    public String getDefaultValue() {
        //Never returns null; an unset default becomes an empty string
        return defaultValue == null ? "" : defaultValue;
    }

    /**
     * Stores null as given; writeToParcel writes the raw field, so a null default stays null
     * across parceling and only the getter turns it into an empty string.
     */
    public FieldModel setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Order
     */
    public int getOrder() {
        return order;
    }

    public FieldModel setOrder(int order) {
        this.order = order;
        return this;
    }

    /**
     * MaxLength
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Nothing ties maxLength to minLength; both are stored as given and are 0 in a new instance.
     */
    public FieldModel setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    /**
     * MinLength
     */
    public int getMinLength() {
        return minLength;
    }

    public FieldModel setMinLength(int minLength) {
        this.minLength = minLength;
        return this;
    }

    /**
     * RegistrationField
     */
    public String getRegistrationField() {
        return registrationField;
    }

    public void setRegistrationField(String registrationField) {
        this.registrationField = registrationField;
    }

    /**
     * Intention
     */
    public String getIntention() {
        return intention;
    }

    public FieldModel setIntention(String intention) {
        this.intention = intention;
        return this;
    }

    /**
     * UsageType
     */
    public String getUsageType() {
        return usageType;
    }

    public FieldModel setUsageType(String usageType) {
        this.usageType = usageType;
        return this;
    }

    /**
     * Required
     */
    public boolean isRequired() {
        return required;
    }

    public FieldModel setRequired(boolean required) {
        this.required = required;
        return this;
    }

    /**
     * ReadOnlyIfPrepopulated
     */
    public boolean isReadOnlyIfPrepopulated() {
        return readOnlyIfPrepopulated;
    }

    public FieldModel setReadOnlyIfPrepopulated(boolean readOnlyIfPrepopulated) {
        this.readOnlyIfPrepopulated = readOnlyIfPrepopulated;
        return this;
    }

    /**
     * Value
     */
    public String getValue() {
        // Unlike the default value, the current value is returned as stored and may be null.
        return value;
    }

    public FieldModel setValue(String value) {
        this.value = value;
        return this;
    }
}
