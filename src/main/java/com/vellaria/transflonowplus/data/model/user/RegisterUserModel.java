/*
 * Carries a user plus the recipients chosen at registration through Android's Parcel mechanism, so
 * the bundle can travel between components. writeToParcel and the private Parcel constructor must
 * keep the same field order.
 */
package com.vellaria.transflonowplus.data.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.recipients.RecipientRegistrationModel;

import java.util.ArrayList;
import java.util.List;

public class RegisterUserModel implements Parcelable {
    private UserModel user;
    /**
     * Starts as an empty list, so addRecipient works without a prior setRecipients, and the Parcel
     * constructor can fill it in place.
     */
    private List<RecipientRegistrationModel> recipients = new ArrayList<>();

    public RegisterUserModel() {}

    public void setUser(UserModel user) {
        this.user = user;
    }

    public void setRecipients(List<RecipientRegistrationModel> recipients) {
        this.recipients = recipients;
    }

    public void addRecipient(RecipientRegistrationModel registrationModel) {
        this.recipients.add(registrationModel);
    }

    public List<RecipientRegistrationModel> getRecipients() {return recipients;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, 0);
        dest.writeTypedList(recipients);
    }

    /**
     * Reads the user first and the list second, matching writeToParcel. readTypedList appends into
     * the list created by the field initializer.
     */
    private RegisterUserModel(Parcel in) {
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        in.readTypedList(recipients, RecipientRegistrationModel.CREATOR);
    }

    public static Parcelable.Creator<RegisterUserModel> CREATOR = new Parcelable.Creator<RegisterUserModel>() {
        public RegisterUserModel createFromParcel(Parcel source) {
            return new RegisterUserModel(source);
        }

        public RegisterUserModel[] newArray(int size) {
            return new RegisterUserModel[size];
        }
    };
}
