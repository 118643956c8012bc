/*
 * Holds one recipient's id, name, type, default flag, registration-validation flag and list of
 * field models, filled through chainable setters that each return the same instance. It is
 * Parcelable. writeToParcel and the private Parcel constructor must handle the same values in the
 * same order: id, name, type, default byte, then the typed field list. The parcel keeps only
 * positions, not names.
 */
package com.vellaria.transflonowplus.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.fields.FieldModel;

import java.util.ArrayList;
import java.util.List;

public class RecipientModel implements Parcelable {
    private String recipientId;
    private String name;
    private String recipientType;
    private boolean isDefault;
    private boolean performRegistrationValidation;
    /**
     * Starts as an empty list, so addField works right after the no-arg constructor. setFields may
     * replace it with any list, null included, and writeToParcel turns null back into an empty
     * list.
     */
    private List<FieldModel> fields;

    public RecipientModel() {
        fields = new ArrayList<>();
    }

    public RecipientModel setRecipientId(String recipientId) {
        this.recipientId = recipientId;
        return this;
    }

    public RecipientModel setName(String name) {
        this.name = name;
        return this;
    }

    public RecipientModel setRecipientType(String recipientType) {
        this.recipientType = recipientType;
        return this;
    }

    public RecipientModel setDefault(boolean aDefault) {
        isDefault = aDefault;
        return this;
    }

    public RecipientModel setPerformRegistrationValidation(boolean performRegistrationValidation) {
        this.performRegistrationValidation = performRegistrationValidation;
        return this;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up
     * here, and addField appends to it.
     */
    public RecipientModel setFields(ArrayList<FieldModel> fields) {
        this.fields = fields;
        return this;
    }

    /**
     * Appends in call order. Duplicates are kept, since nothing checks for them.
     */
    public RecipientModel addField(FieldModel fieldModel) {
        this.fields.add(fieldModel);
        return this;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getName() {
        return name;
    }

    public String getRecipientType() {
        return recipientType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isPerformRegistrationValidationEnabled() {
        return performRegistrationValidation;
    }

    /**
     * Returns the live list, not a copy, so a caller can change the recipient's fields through it.
     */
    public List<FieldModel> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "RecipientModel{" +
                "recipientId='" + recipientId + '\'' +
                ", name='" + name + '\'' +
                ", recipientType='" + recipientType + '\'' +
                ", isDefault=" + isDefault +
                ", fields=" + fields +
                '}';
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ////////////////////////////////////////////////////////////////////////////////
    public static Creator<RecipientModel> CREATOR = new Creator<RecipientModel>() {
        @Override
        public RecipientModel createFromParcel(Parcel source) {
            return new RecipientModel(source);
        }

        @Override
        public RecipientModel[] newArray(int size) {
            return new RecipientModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Replaces a null list with an empty one before writing. The object is left holding a
        // non-null list, and an empty list, not null, goes into the parcel.
        if (fields == null) {
            fields = new ArrayList<>();
        }

        dest.writeString(this.recipientId);
        dest.writeString(this.name);
        dest.writeString(this.recipientType);
        // The flag goes out as a byte, 1 for true and 0 for false. The Parcel constructor reads
        // any non-zero byte as true.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.fields);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. Reordering either side shifts
     * every later value.
     */
    private RecipientModel(Parcel in) {
        // readTypedList fills a list it is given, so the list must exist before the read.
        this.fields = new ArrayList<>();
        this.recipientId = in.readString();
        this.name = in.readString();
        this.recipientType = in.readString();
        this.isDefault = in.readByte() != 0;
        in.readTypedList(this.fields, FieldModel.CREATOR);
    }
}
