/*
 * Adds a type string to a name/value pair for an uploaded document. clone, equals and the parcel
 * form each extend the parent's by this one field, and in the parcel the type always follows the
 * parent's two strings.
 */
package com.vellaria.transflonowplus.data.model.uploads;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadDocModel extends NameValueModel implements Parcelable {
    private String type;

    public UploadDocModel() { }

    public UploadDocModel(String name, String value, String type) {
        super(name, value);
        this.type = type;
    }

    public UploadDocModel setType(String type) {
        this.type = type;
        return this;
    }

    public String getType() {
        return type;
    }

    @Override
    public UploadDocModel clone() {
        // The new object carries the same name, value and type strings, so it is independent of
        // this one.
        return new UploadDocModel(super.getName(), super.getValue(), this.type);
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the parent's name and value match, the other object is also an
        // UploadDocModel, and this type is non-null and equal to the other's. Two documents whose
        // types are both null are therefore never equal.
        return super.equals(o) &&
                (o instanceof UploadDocModel) &&
                this.type != null &&
                this.type.equals(((UploadDocModel) o).type);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ////////////////////////////////////////////////////////////////////////////////
    public static Creator<UploadDocModel> CREATOR = new Creator<UploadDocModel>() {
        @Override
        public UploadDocModel createFromParcel(Parcel source) {
            return new UploadDocModel(source);
        }

        @Override
        public UploadDocModel[] newArray(int size) {
            return new UploadDocModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Name and value are written first so that super(in) in the Parcel constructor reads them
        // before the type.
        super.writeToParcel(dest, flags);
        dest.writeString(this.type);
    }

    private UploadDocModel(Parcel in) {
        super(in);
        this.type = in.readString();
    }
}
