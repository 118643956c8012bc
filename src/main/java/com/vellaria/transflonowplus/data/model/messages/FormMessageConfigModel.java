/*
 * Carries a form message's status (id, text and order), a type code, a form URL, the field
 * configurations and the id/value headers, and moves them through a Parcel. Only getters are
 * offered, so its values come from the constructor defaults or from a Parcel.
 */
package com.vellaria.transflonowplus.data.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.fields.FieldConfigModel;

import java.util.ArrayList;
import java.util.List;

public class FormMessageConfigModel implements Parcelable {
    public static Parcelable.Creator<FormMessageConfigModel> CREATOR =
            new Parcelable.Creator<FormMessageConfigModel>() {
        @Override public FormMessageConfigModel createFromParcel(Parcel source) {
            return new FormMessageConfigModel(source);
        }

        @Override public FormMessageConfigModel[] newArray(int size) {
            return new FormMessageConfigModel[size];
        }
    };
    private int statusId;
    private String status;
    private int statusOrder;
    private int type;
    private String formUrl;
    private List<FieldConfigModel> fields;
    private List<IdValueModel> headers;

    /**
     * The defaults are empty status text, type 0 and empty lists, so callers can read or iterate
     * without null checks; statusId and statusOrder stay 0 and formUrl stays null.
     */
    public FormMessageConfigModel() {
        status = "";
        type = 0;
        fields = new ArrayList<>();
        headers = new ArrayList<>();
    }

    public int getStatusId() {
        return statusId;
    }

    public int getStatusOrder() {
        return statusOrder;
    }

    public String getStatus() {
        return status;
    }

    public List<FieldConfigModel> getFields() {
        return fields;
    }

    public int getType() {
        return type;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public List<IdValueModel> getHeaders() {
        return headers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.statusId);
        dest.writeString(this.status);
        dest.writeInt(this.statusOrder);
        dest.writeInt(this.type);
        dest.writeString(this.formUrl);
        // Typed lists carry no class names, so the reader must use FieldConfigModel.CREATOR and
        // IdValueModel.CREATOR in this same order.
        dest.writeTypedList(this.fields);
        dest.writeTypedList(this.headers);
    }

    /**
     * The lists are created before reading because readTypedList fills an existing list; reads
     * follow the write order: statusId, status, statusOrder, type, formUrl, fields, headers.
     */
    private FormMessageConfigModel(Parcel in) {
        this.fields = new ArrayList<>();
        this.headers = new ArrayList<>();
        this.statusId = in.readInt();
        this.status = in.readString();
        this.statusOrder = in.readInt();
        this.type = in.readInt();
        this.formUrl = in.readString();
        in.readTypedList(fields, FieldConfigModel.CREATOR);
        in.readTypedList(headers, IdValueModel.CREATOR);
    }


}
