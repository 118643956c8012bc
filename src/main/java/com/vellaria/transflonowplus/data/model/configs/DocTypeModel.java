package com.vellaria.transflonowplus.data.model.configs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A document or photo type of an upload: a short id such as "BOL" and a display name.
 * Equality and hashing use only the id, so a type named in a deep link (with an empty name)
 * matches the same type from the config.
 */
public class DocTypeModel implements Parcelable {
    private String id;
    private String name;
    private boolean required;

    public DocTypeModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @Override
    public DocTypeModel clone() {
        DocTypeModel clone = new DocTypeModel(id, name);
        clone.required = required;
        return clone;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof DocTypeModel))
            return false;
        DocTypeModel that = (DocTypeModel) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Parcelable
    ////////////////////////////////////////////////////////////////////////////////
    public static Creator<DocTypeModel> CREATOR = new Creator<DocTypeModel>() {
        @Override
        public DocTypeModel createFromParcel(Parcel source) {
            return new DocTypeModel(source);
        }

        @Override
        public DocTypeModel[] newArray(int size) {
            return new DocTypeModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.required ? (byte) 1 : (byte) 0);
    }

    private DocTypeModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.required = in.readByte() != 0;
    }
}
