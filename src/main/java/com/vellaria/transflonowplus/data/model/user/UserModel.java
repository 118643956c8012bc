/*
 * Holds a user's first name, last name, email and phone as plain mutable strings, with a getter
 * and setter for each. The values travel between components as a Parcelable: writeToParcel emits
 * the four strings and CREATOR rebuilds them through the private constructor.
 */
package com.vellaria.transflonowplus.data.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The driver's identity as the server knows it: name, email and phone.
 */
public class UserModel implements Parcelable {
    private String firstName;
    private String lastName;
    private String email;
    private String phone;

    public UserModel() {
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * createFromParcel delegates to the private constructor, which reads the strings back in the
     * order they were written.
     */
    public static Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is first name, last name, email, phone. The parcel constructor relies on
        // exactly this order, so a swap would silently exchange fields.
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.phone);
    }

    private UserModel(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
    }
}
