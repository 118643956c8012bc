/*
 * Holds the outcome of a validation call and carries it across components as a Parcel. The outcome
 * is two flags, a list of document type names and a list of IndexValidationResult entries. Both
 * lists start empty at their declaration, which the parcel constructor relies on when it fills
 * them in place. Writer and reader share one order: flags, then names, then results.
 */
package com.vellaria.transflonowplus.data.model.indexing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IndexFieldValidationResponseModel implements Parcelable {


    public static Parcelable.Creator<IndexFieldValidationResponseModel> CREATOR = new Parcelable.Creator<IndexFieldValidationResponseModel>() {
        @Override
        public IndexFieldValidationResponseModel createFromParcel(Parcel source) {
            return new IndexFieldValidationResponseModel(source);
        }

        @Override
        public IndexFieldValidationResponseModel[] newArray(int size) {
            return new IndexFieldValidationResponseModel[size];
        }
    };
    private boolean systemFailed;
    private boolean validationPassed;
    /**
     * Initialised here rather than in a constructor so the parcel constructor can fill them with
     * readStringList and readTypedList.
     */
    private List<String> docTypes = new ArrayList<>();
    private List<IndexValidationResult> indexValidation = new ArrayList<>();

    public IndexFieldValidationResponseModel() {
    }

    protected IndexFieldValidationResponseModel(Parcel in) {
        // Booleans travel as one byte each, 1 for true and 0 for false, and only a byte equal to 1
        // reads back as true.
        this.systemFailed = in.readByte() == 1;
        this.validationPassed = in.readByte() == 1;
        in.readStringList(this.docTypes);
        in.readTypedList(this.indexValidation, IndexValidationResult.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(systemFailed ? (byte) 1 : 0);
        dest.writeByte(validationPassed ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.docTypes);
        dest.writeTypedList(this.indexValidation);
    }

    public boolean isSystemFailed() {
        return systemFailed;
    }

    public void setSystemFailed(boolean systemFailed) {
        this.systemFailed = systemFailed;
    }

    public boolean isValidationPassed() {
        return validationPassed;
    }

    public void setValidationPassed(boolean validationPassed) {
        this.validationPassed = validationPassed;
    }

    public List<String> getDocTypes() {
        return docTypes;
    }

    public void setDocTypes(List<String> docTypes) {
        this.docTypes = docTypes;
    }

    public List<IndexValidationResult> getIndexValidation() {
        return indexValidation;
    }

    public void setIndexValidation(List<IndexValidationResult> indexValidation) {
        this.indexValidation = indexValidation;
    }

}
