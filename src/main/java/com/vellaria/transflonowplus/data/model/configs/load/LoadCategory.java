/*
 * Holds one load category's visibility flag and label, and carries both through a Parcel as a flag
 * byte followed by the label string.
 */
package com.vellaria.transflonowplus.data.model.configs.load;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadCategory implements Parcelable {
    private boolean hidden;
    private String label;

    /**
     * The label may be null; writeString and readString carry null through a round trip.
     */
    public LoadCategory(boolean hidden, String label) {
        this.hidden = hidden;
        this.label = label;
    }

    public LoadCategory() {

    }

    public LoadCategory(Parcel in) {
        // Only a byte equal to 1 reads as hidden. These reads must stay in the same order as
        // writeToParcel.
        this.hidden = in.readByte() == 1;
        this.label = in.readString();
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        dest.writeString(this.label);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static Parcelable.Creator<LoadCategory> CREATOR = new Parcelable.Creator<LoadCategory>() {
        @Override
        public LoadCategory createFromParcel(Parcel source) {
            return new LoadCategory(source);
        }

        @Override
        public LoadCategory[] newArray(int size) {
            return new LoadCategory[size];
        }
    };
}
