/*
 * Carries the outcome of validating one index field between Android components. It is written to a
 * Parcel and read back by a constructor that takes the fields in the same order: field name,
 * reason, then the validity flag as a single byte.
 */
package com.vellaria.transflonowplus.data.model.indexing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The validation result of one index field: its name, whether it passed and, if not, why.
 */
public class IndexValidationResult implements Parcelable {

    /**
     * Android finds this creator by its name through reflection, so it has to stay a public static
     * field called CREATOR.
     */
    public static Parcelable.Creator<IndexValidationResult> CREATOR = new Parcelable.Creator<IndexValidationResult>() {
        @Override
        public IndexValidationResult createFromParcel(Parcel source) {
            return new IndexValidationResult(source);
        }

        @Override
        public IndexValidationResult[] newArray(int size) {
            return new IndexValidationResult[size];
        }
    };
    private String fieldName;
    private String reason;
    private boolean valid;

    /**
     * There are no setters, so an instance built with this constructor keeps a null name, a null
     * reason and valid set to false.
     */
    public IndexValidationResult() {
    }

    protected IndexValidationResult(Parcel in) {
        this.fieldName = in.readString();
        this.reason = in.readString();
        // Valid is true only when the byte is exactly 1, which matches the 1 or 0 that
        // writeToParcel writes.
        this.valid = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fieldName);
        dest.writeString(this.reason);
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getReason() {
        return reason;
    }

    public boolean isValid() {
        return valid;
    }
}
