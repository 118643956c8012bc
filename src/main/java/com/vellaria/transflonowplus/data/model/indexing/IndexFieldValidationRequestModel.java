/*
 * Carries an email, driver, division and phone value plus two lists of NameValueModel pairs as a
 * Parcelable request. Both construction paths start the lists empty rather than null. The parcel
 * writer and the parcel constructor must keep the same field order, with the index list before the
 * registration list, or values are read into the wrong fields.
 */
package com.vellaria.transflonowplus.data.model.indexing;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.uploads.NameValueModel;

import java.util.ArrayList;
import java.util.List;

public class IndexFieldValidationRequestModel implements Parcelable {
    private String Email;
    private String DriverId;
    private String DivisionId;
    private String PhoneNumber;
    private List<NameValueModel> RegistrationFields;
    private List<NameValueModel> IndexFields;

    /**
     * Rebuilds instances through the parcel constructor; the Android parcel machinery looks up
     * this static field by the name CREATOR.
     */
    public static Parcelable.Creator<IndexFieldValidationRequestModel> CREATOR = new Parcelable.Creator<IndexFieldValidationRequestModel>() {
        public IndexFieldValidationRequestModel createFromParcel(Parcel source) {
            return new IndexFieldValidationRequestModel(source);
        }

        public IndexFieldValidationRequestModel[] newArray(int size) {
            return new IndexFieldValidationRequestModel[size];
        }
    };

    /**
     * Starts both lists empty so callers can add fields without a null check; the string values
     * stay null until set.
     */
    public IndexFieldValidationRequestModel() {
        RegistrationFields = new ArrayList<>();
        IndexFields = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getDriverId() {
        return DriverId;
    }

    public void setDriverId(String driverId) {
        DriverId = driverId;
    }

    public String getDivisionId() {
        return DivisionId;
    }

    public void setDivisionId(String divisionId) {
        DivisionId = divisionId;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public List<NameValueModel> getRegistrationFields() {
        return RegistrationFields;
    }

    public void setRegistrationFields(List<NameValueModel> registrationFields) {
        RegistrationFields = registrationFields;
    }

    public List<NameValueModel> getIndexFields() {
        return IndexFields;
    }

    public void setIndexFields(List<NameValueModel> indexFields) {
        IndexFields = indexFields;
    }

    /**
     * Writes the four strings, then IndexFields, then RegistrationFields; the parcel constructor
     * reads in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Email);
        dest.writeString(this.DriverId);
        dest.writeString(this.DivisionId);
        dest.writeString(this.PhoneNumber);
        dest.writeTypedList(this.IndexFields);
        dest.writeTypedList(this.RegistrationFields);
    }

    /**
     * The lists are created before reading because readTypedList fills a list it is given rather
     * than returning one.
     */
    protected IndexFieldValidationRequestModel(Parcel in) {
        this.RegistrationFields = new ArrayList<>();
        this.IndexFields = new ArrayList<>();
        this.Email = in.readString();
        this.DriverId = in.readString();
        this.DivisionId = in.readString();
        this.PhoneNumber = in.readString();
        in.readTypedList(this.IndexFields, NameValueModel.CREATOR);
        in.readTypedList(this.RegistrationFields, NameValueModel.CREATOR);
    }
}
