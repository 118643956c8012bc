/*
 * Describes one upload option: name, description and scanning instructions, three boolean display
 * flags, and three typed lists of fields, document types and photo types. The public constructor
 * fills every field with a non-null default (empty strings, false, empty lists); the Parcel
 * constructor does the same for the lists only. Getters return live references, and docTypes and
 * photoTypes have no setters, so those lists are changed through the lists their getters return.
 * writeToParcel and the Parcel constructor must process fields in exactly the same order.
 */
package com.vellaria.transflonowplus.data.model.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.fields.FieldConfigModel;

import java.util.ArrayList;
import java.util.List;

public class UploadsModel implements Parcelable {

    private String name;
    private String description;
    private String scanningInstructions;
    private boolean dataOnly;
    private boolean showInHomeScreen;
    private boolean showInLoadEvents;
    private List<FieldConfigModel> fields;
    private List<DocTypeModel> docTypes;
    private List<DocTypeModel> photoTypes;

    /**
     * Empty strings and empty lists mean a freshly built model never hands null to callers of its
     * getters.
     */
    public UploadsModel() {
        this.name = "";
        this.description = "";
        this.scanningInstructions = "";
        this.dataOnly = false;
        this.showInHomeScreen = false;
        this.showInLoadEvents = false;
        this.fields = new ArrayList<>();
        this.docTypes = new ArrayList<>();
        this.photoTypes = new ArrayList<>();
    }

    public List<FieldConfigModel> getFields() {
        return fields;
    }

    /**
     * Replaces the list reference outright; the previous list is not copied into or cleared.
     */
    public void setFields(List<FieldConfigModel> fields) {
        this.fields = fields;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScanningInstructions() {
        return scanningInstructions;
    }

    public void setScanningInstructions(String scanningInstructions) {
        this.scanningInstructions = scanningInstructions;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDataOnly() {
        return dataOnly;
    }

    public void setDataOnly(boolean dataOnly) {
        this.dataOnly = dataOnly;
    }

    public boolean isShowInHomeScreen() {
        return showInHomeScreen;
    }

    public void setShowInHomeScreen(boolean showInHomeScreen) {
        this.showInHomeScreen = showInHomeScreen;
    }

    public boolean isShowInLoadEvents() {
        return showInLoadEvents;
    }

    public void setShowInLoadEvents(boolean showInLoadEvents) {
        this.showInLoadEvents = showInLoadEvents;
    }

    public List<DocTypeModel> getDocTypes() {
        return docTypes;
    }

    public List<DocTypeModel> getPhotoTypes() {
        return photoTypes;
    }

    public static Parcelable.Creator<UploadsModel> CREATOR = new Parcelable.Creator<UploadsModel>() {
        public UploadsModel createFromParcel(Parcel in) {
            return new UploadsModel(in);
        }
        public UploadsModel[] newArray(int size) {
            return new UploadsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written as name, scanningInstructions, description, which differs from
        // declaration order; the Parcel constructor reads them in this same order, so both must
        // change together.
        dest.writeString(name);
        dest.writeString(scanningInstructions);
        dest.writeString(description);
        // Parcel has no boolean writer in this code path, so each flag is stored as byte 1 or 0.
        dest.writeByte(dataOnly ? (byte) 1: (byte) 0);
        dest.writeByte(showInHomeScreen ? (byte) 1: (byte) 0);
        dest.writeByte(showInLoadEvents ? (byte) 1: (byte) 0);
        dest.writeTypedList(fields);
        dest.writeTypedList(docTypes);
        dest.writeTypedList(photoTypes);
    }

    private UploadsModel(Parcel in) {
        fields = new ArrayList<>();
        docTypes = new ArrayList<>();
        photoTypes = new ArrayList<>();
        name = in.readString();
        scanningInstructions = in.readString();
        description = in.readString();
        // Any non-zero byte reads back as true, so the 1/0 written above round-trips to the same
        // flag.
        dataOnly = in.readByte() != 0;
        showInHomeScreen = in.readByte() != 0;
        showInLoadEvents = in.readByte() != 0;
        in.readTypedList(fields, FieldConfigModel.CREATOR);
        // docTypes and photoTypes share DocTypeModel.CREATOR because both lists hold the same
        // element type.
        in.readTypedList(docTypes, DocTypeModel.CREATOR);
        in.readTypedList(photoTypes, DocTypeModel.CREATOR);
    }

}
