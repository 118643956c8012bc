/*
 * Holds one form message: its status data, form URL, headers and an ordered list of FieldHelper
 * entries. A FormMessageConfigModel becomes this helper by wrapping each of its config fields in a
 * FieldHelper, and more fields can be added afterwards. The whole object, fields included, passes
 * between components as a Parcelable. writeToParcel writes the scalar values first and then the
 * two typed lists, and the private constructor reads them back in that same order.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.fields.FieldConfigModel;
import com.vellaria.transflonowplus.data.model.messages.FormMessageConfigModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FormMessageHelper implements Parcelable, Serializable {

    /**
     * _Id and statusId hold -1 until a real value is set.
     */
    private long _Id = -1;
    private String status;
    private long statusId = -1;
    private int statusOrder;
    private int type;
    private String mFormUrl;

    private List<FieldHelper> mFields;
    private List<IdValueModel> mFormHeaders;        /** the form headers **/

    public FormMessageHelper() {
        mFields = new ArrayList<>();            // initialize the fields list
        mFormHeaders = new ArrayList<>();       // initialize the headers list
    }

    /**
     * Both lists are created before readTypedList runs because that call fills an existing list
     * instead of returning one. The reads must follow writeToParcel's order.
     */
    private FormMessageHelper(Parcel in) {
        mFields = new ArrayList<>();
        mFormHeaders = new ArrayList<>();
        _Id = in.readLong();
        status = in.readString();
        statusId = in.readLong();
        statusOrder = in.readInt();
        type = in.readInt();
        mFormUrl = in.readString();

        in.readTypedList(mFields, FieldHelper.CREATOR);
        in.readTypedList(mFormHeaders, IdValueModel.CREATOR);
    }

    /**
     * A null model yields an empty helper with status "", ids and order set to -1, and non-null
     * lists, so addField still works. _Id is never taken from the model and stays -1 in both
     * branches.
     */
    public FormMessageHelper(FormMessageConfigModel statusMessageModel) {
        // check to see if we have anything to assign
        if(statusMessageModel == null) {
            this._Id = -1;
            this.status = "";
            this.statusId = -1;
            this.statusOrder = -1;
            this.type = 0;
            this.mFields = new ArrayList<>();
            this.mFormHeaders = new ArrayList<>();

            // exit
            return;
        }

        this.status = statusMessageModel.getStatus();
        this.statusId = statusMessageModel.getStatusId();
        this.statusOrder = statusMessageModel.getStatusOrder();
        this.type = statusMessageModel.getType();
        this.mFormUrl = statusMessageModel.getFormUrl();
        // The headers are taken as the model returns them, while the fields below are rebuilt into
        // new helpers.
        this.mFormHeaders = statusMessageModel.getHeaders();

        // if we have fields, assign them. Otherwise, create a blank set
        List<FieldConfigModel> fields = statusMessageModel.getFields();
        // Both branches give mFields a fresh list, so a null field list from the model still
        // leaves it non-null. Each config field is wrapped in its own FieldHelper in source order.
        if(fields == null) {
            mFields = new ArrayList<>();
        } else {
            mFields = new ArrayList<>();
            for(FieldConfigModel field : fields) {
                addField(field);
            }
        }
    }

    public void addField(FieldConfigModel field) {
        mFields.add(new FieldHelper(field));
    }
    /**
     * Adds the given helper itself, not a copy, so later edits to that object show up in this
     * form.
     */
    public void addField(FieldHelper field) {
        mFields.add(field);
    }

    public List<FieldHelper> getFields() {
        return mFields;
    }
    /**
     * Replaces the list reference itself; passing null makes a later addField throw
     * NullPointerException.
     */
    public void setFields(List<FieldHelper> fields) {
        this.mFields = fields;
    }

    public void setStatusId(long statusId) {
        this.statusId = statusId;
    }
    public String getStatus() {
        return this.status;
    }
    public int getType() {
        return this.type;
    }
    public String getFormUrl() {return mFormUrl;}

    /** @return the list of {@link IdValueModel} form headers **/
    public List<IdValueModel> getFormHeaders() { return mFormHeaders; }

    @Override
    public FormMessageHelper clone() {
        // Starts from the no-arg constructor, copies the status, status id and status order, and
        // adds a clone of each field. Editing the copy's fields therefore leaves this form's
        // fields untouched.
        FormMessageHelper clone = new FormMessageHelper();
        clone.status = status;
        clone.statusId = statusId;
        clone.statusOrder = statusOrder;

        if (mFields != null) {
            for (FieldHelper field : mFields) {
                clone.addField(field.clone());
            }
        }

        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_Id);
        dest.writeString(status);
        dest.writeLong(statusId);
        dest.writeInt(statusOrder);
        dest.writeInt(type);
        dest.writeString(mFormUrl);

        // The lists go last, fields before headers, and each element is written by its own
        // writeToParcel.
        dest.writeTypedList(mFields);
        dest.writeTypedList(mFormHeaders);
    }

    public static Parcelable.Creator<FormMessageHelper> CREATOR = new Parcelable.Creator<FormMessageHelper>() {

        @Override
        public FormMessageHelper createFromParcel(Parcel source) {
            return new FormMessageHelper(source);
        }

        @Override
        public FormMessageHelper[] newArray(int size) {
            return new FormMessageHelper[size];
        }
    };
}
