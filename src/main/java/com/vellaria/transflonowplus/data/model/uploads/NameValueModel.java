/*
 * Holds a name and a value, both protected so the document subclass can reuse them. It offers
 * chainable setters, a copying clone, value-based equals and hashCode, and a parcel form of two
 * strings.
 */
package com.vellaria.transflonowplus.data.model.uploads;

import android.os.Parcel;
import android.os.Parcelable;

public class NameValueModel implements Parcelable {
    protected String name;
    protected String value;

    public NameValueModel() { }

    public NameValueModel(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NameValueModel setName(String name) {
        this.name = name;
        return this;
    }

    public NameValueModel setValue(String value) {
        this.value = value;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Builds a new instance from the same two strings. Strings cannot be changed, so sharing them
     * gives an independent copy.
     */
    public NameValueModel clone() {
        return new NameValueModel(this.name, this.value);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (this == o) {
            return true;
        }

        // instanceof accepts subclasses, so when compared from this side a plain pair can equal an
        // UploadDocModel with the same name and value.
        if (!(o instanceof NameValueModel)) {
            return false;
        }

        NameValueModel that = (NameValueModel) o;

        // This object's name and value must be non-null, since equals is called on them. For
        // example, ("a","1") equals ("a","1") but not ("a","2").
        return this.name.equals(that.name) &&
                this.value.equals(that.value);
    }

    @Override
    public int hashCode() {
        // Combines the two fields as hash(name) * 31 + hash(value), the same fields equals
        // compares, so equal pairs hash alike. Both must be non-null.
        int result = this.name.hashCode();
        result = 31 * result + this.value.hashCode();
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ////////////////////////////////////////////////////////////////////////////////
    public static Creator<NameValueModel> CREATOR = new Creator<NameValueModel>() {
        @Override
        public NameValueModel createFromParcel(Parcel source) {
            return new NameValueModel(source);
        }

        @Override
        public NameValueModel[] newArray(int size) {
            return new NameValueModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    /**
     * Protected so UploadDocModel can read the name and value first and then its own type.
     */
    protected NameValueModel(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }
}
