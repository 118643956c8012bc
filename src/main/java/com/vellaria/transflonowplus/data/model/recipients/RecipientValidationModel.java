/*
 * Carries a list of id/value pairs and a user model, and writes them to a parcel in that order for
 * the Parcel constructor to read back. The registration subclass appends its own values after
 * these two.
 */
package com.vellaria.transflonowplus.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.user.UserModel;

import java.util.ArrayList;
import java.util.List;

public class RecipientValidationModel implements Parcelable {
    /**
     * Created empty by both constructors, so addField can be called at once. setFields stores
     * whatever list it is given, with no copy.
     */
    private List<IdValueModel> fields;
    private UserModel user;

    public RecipientValidationModel() {
        // A new user exists from the start, so getUser returns an object even before setUser is
        // called.
        this.user = new UserModel();
        this.fields = new ArrayList<>();
    }

    public void setFields(List<IdValueModel> fields) {
        this.fields = fields;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public UserModel getUser() {
        return user;
    }

    public void addField(IdValueModel fieldModel) {
        this.fields.add(fieldModel);
    }

    public List<IdValueModel> getFields() {
        return fields;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ////////////////////////////////////////////////////////////////////////////////
    public static Creator<RecipientValidationModel> CREATOR = new Creator<RecipientValidationModel>() {
        @Override
        public RecipientValidationModel createFromParcel(Parcel source) {
            return new RecipientValidationModel(source);
        }

        @Override
        public RecipientValidationModel[] newArray(int size) {
            return new RecipientValidationModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.fields);
        // writeParcelable records the object's class along with its data, so the reader passes
        // UserModel's class loader to rebuild it. Flags 0 asks for no special write options.
        dest.writeParcelable(this.user, 0);
    }

    protected RecipientValidationModel(Parcel in) {
        // Must exist before readTypedList, which fills a given list rather than creating one.
        this.fields = new ArrayList<>();
        in.readTypedList(this.fields, IdValueModel.CREATOR);
        this.user = in.readParcelable(UserModel.class.getClassLoader());
    }
}
