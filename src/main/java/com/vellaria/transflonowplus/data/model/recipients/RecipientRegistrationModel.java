/*
 * Extends the validation model with a recipient id and a default flag. In the parcel these two
 * come after the parent's field list and user, so super.writeToParcel and super(in) must stay
 * paired, each run first.
 */
package com.vellaria.transflonowplus.data.model.recipients;

import android.os.Parcel;

public class RecipientRegistrationModel extends RecipientValidationModel {
    private String recipientId;
    private boolean isDefault;

    /**
     * Leaves the id null and the flag false, while the parent constructor still creates an empty
     * field list and a new user.
     */
    public RecipientRegistrationModel() { }

    public RecipientRegistrationModel(String recipientId, boolean aDefault) {
        this.recipientId = recipientId;
        isDefault = aDefault;
    }

    public RecipientRegistrationModel setRecipientId(String recipientId) {
        this.recipientId = recipientId;
        return this;
    }

    public RecipientRegistrationModel setDefault(boolean aDefault) {
        isDefault = aDefault;
        return this;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ////////////////////////////////////////////////////////////////////////////////
    public static Creator<RecipientRegistrationModel> CREATOR = new Creator<RecipientRegistrationModel>() {
        // Rebuilds a parcel as this subclass rather than the parent by calling the protected
        // Parcel constructor, which reads the parent's values and then this class's two.
        @Override
        public RecipientRegistrationModel createFromParcel(Parcel source) {
            return new RecipientRegistrationModel(source);
        }

        @Override
        public RecipientRegistrationModel[] newArray(int size) {
            return new RecipientRegistrationModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent data first, matching the read order of the Parcel constructor
        super.writeToParcel(dest, flags);
        dest.writeString(this.recipientId);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
    }

    /**
     * super(in) consumes the parent's field list and user, leaving the read position at this
     * class's id. The default byte comes next, where any non-zero value means true.
     */
    protected RecipientRegistrationModel(Parcel in) {
        super(in);
        this.recipientId = in.readString();
        this.isDefault = in.readByte() != 0;
    }
}
