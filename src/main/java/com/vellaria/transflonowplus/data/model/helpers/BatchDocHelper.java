/*
 * Tracks one captured page or document in a batch: its name, document type value and kind, plus
 * original, cropped and bitonal image paths and a thumbnail Uri. It is built from an
 * UploadDocModel and converts back to one, passing only the bitonal path and blanking generic
 * names. It is Parcelable with a fixed field order, compares by value across all seven fields, and
 * clone copies them into a new instance. invalidate resets the name from the type and clears the
 * value so the entry can be reused.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.uploads.UploadDocModel;

public class BatchDocHelper implements Parcelable {

    /**
     * Also the generic names that getUploadDocModel treats as no name; a type that capitalizes to
     * one of these, through invalidate, yields such a name.
     */
    public static final String TYPE_PHOTO = "Photo";
    public static final String TYPE_DOCUMENT = "Document";

    private String mName;
    private String mValue;
    private String mType;

    private String mOriginalPath;
    private String mCroppedPath;
    private String mBitonalPath;
    private Uri mThumbUri;

    public BatchDocHelper() {
    }

    public BatchDocHelper(String name, String docType, String type) {
        mName = name;
        mValue = docType;
        mType = type;
    }

    /**
     * Copies only name, value and type; the image paths and thumbnail stay null until set.
     */
    public BatchDocHelper(UploadDocModel model) {
        mName = model.getName();
        mValue = model.getValue();
        mType = model.getType();
    }

    /**
     * Parcelable implementation
     */
    private BatchDocHelper(Parcel in) {
        mName = in.readString();
        mValue = in.readString();
        mType = in.readString();
        mOriginalPath = in.readString();
        mCroppedPath = in.readString();
        mBitonalPath = in.readString();
        // Uri is itself Parcelable, so it is read with its class loader, and it must stay last to
        // match writeToParcel, which writes it with flags 0.
        mThumbUri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mValue);
        dest.writeString(mType);
        dest.writeString(mOriginalPath);
        dest.writeString(mCroppedPath);
        dest.writeString(mBitonalPath);
        dest.writeParcelable(mThumbUri, 0);
    }

    public static Parcelable.Creator<BatchDocHelper> CREATOR = new Parcelable.Creator<BatchDocHelper>() {
        @Override
        public BatchDocHelper createFromParcel(Parcel source) {
            return new BatchDocHelper(source);
        }

        @Override
        public BatchDocHelper[] newArray(int size) {
            return new BatchDocHelper[size];
        }
    };

    public String getName() {
        return mName;
    }

    public BatchDocHelper setName(String name) {
        mName = name;
        return this;
    }

    public String getValue() {
        return mValue;
    }

    public BatchDocHelper setValue(String value) {
        mValue = value;
        return this;
    }

    public String getType() {
        return mType;
    }

    public BatchDocHelper setType(String type) {
        this.mType = type;
        return this;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }

    public void setOriginalPath(String originalPath) {
        mOriginalPath = originalPath;
    }

    public String getCroppedPath() {
        return mCroppedPath;
    }

    public void setCroppedPath(String croppedPath) {
        mCroppedPath = croppedPath;
    }

    public String getBitonalPath() {
        return mBitonalPath;
    }

    public void setBitonalPath(String bitonalPath) {
        mBitonalPath = bitonalPath;
    }

    public Uri getThumbUri() {
        return mThumbUri;
    }

    public BatchDocHelper setThumbUri(Uri thumbUri) {
        mThumbUri = thumbUri;
        return this;
    }

    public UploadDocModel getUploadDocModel() {
        String name = mName;
        // Example: a name of "Photo" or "Document" is sent as "", while "Invoice" is kept; the
        // match is case-sensitive, so "photo" is kept.
        if (TYPE_PHOTO.equals(mName) || TYPE_DOCUMENT.equals(mName)) {
            name = "";
        }
        // Only the bitonal path is passed on; the original and cropped paths do not reach the
        // upload model.
        return new UploadDocModel(mBitonalPath, name, mType);
    }

    /**
     * Make this BatchDocHelper available for use again (invalidate)
     */
    public void invalidate() {
        //the name falls back to the capitalized type and the value is cleared
        mName = mType.substring(0, 1).toUpperCase() + mType.substring(1).toLowerCase();
        // Image paths and thumbnail are kept; only name and value change. The name step needs a
        // non-empty mType, e.g. "DOCUMENT" becomes "Document", otherwise substring throws.
        mValue = null;
    }

    /**
     * Two helpers are equal only when all seven fields match, with null counting as equal to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BatchDocHelper)) return false;

        BatchDocHelper that = (BatchDocHelper) o;

        if (mBitonalPath != null ? !mBitonalPath.equals(that.mBitonalPath) : that.mBitonalPath != null)
            return false;
        if (mCroppedPath != null ? !mCroppedPath.equals(that.mCroppedPath) : that.mCroppedPath != null)
            return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) return false;
        if (mOriginalPath != null ? !mOriginalPath.equals(that.mOriginalPath) : that.mOriginalPath != null)
            return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;
        if (mValue != null ? !mValue.equals(that.mValue) : that.mValue != null) return false;
        return !(mThumbUri != null ? !mThumbUri.equals(that.mThumbUri) : that.mThumbUri != null);
    }

    @Override
    public BatchDocHelper clone() {
        // The three-argument constructor takes the value in its docType slot, so name, value and
        // type carry over unchanged.
        BatchDocHelper batch = new BatchDocHelper(mName, mValue, mType);
        batch.mOriginalPath = mOriginalPath;
        batch.mCroppedPath = mCroppedPath;
        batch.mBitonalPath = mBitonalPath;
        // The thumbnail is reparsed from its string so the copy holds its own Uri object; the path
        // strings are shared, being immutable.
        batch.mThumbUri = mThumbUri == null ? null : Uri.parse(mThumbUri.toString());
        return batch;
    }
}
