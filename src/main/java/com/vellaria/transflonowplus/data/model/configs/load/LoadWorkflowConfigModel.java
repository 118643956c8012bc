/*
 * Top-level load workflow configuration: two flags (disableCategories and hideLoadMessageButton),
 * a nested LoadCategories and a nested LoadWorkflowStepWrapper. The private Parcel constructor
 * reads the flags and then the two nested objects in the order writeToParcel writes them, and
 * CREATOR is the only way to reach it. The nested objects are rebuilt through their own class
 * loaders and may be null.
 */
package com.vellaria.transflonowplus.data.model.configs.load;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadWorkflowConfigModel implements Parcelable {

    public LoadWorkflowConfigModel(boolean disableCategories, boolean hideLoadMessageButton, LoadCategories categories, LoadWorkflowStepWrapper workflow) {
        this.disableCategories = disableCategories;
        this.hideLoadMessageButton = hideLoadMessageButton;
        this.categories = categories;
        this.workflow = workflow;
    }

    public LoadWorkflowConfigModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two flag bytes must come before the nested objects, because the Parcel constructor
        // reads them first.
        dest.writeByte(this.disableCategories ? (byte) 1 : (byte) 0);
        // This cast form writes the same 1 or 0 byte as the line above.
        dest.writeByte((byte) (this.hideLoadMessageButton ? 1 : 0));
        dest.writeParcelable(this.categories, 0);
        dest.writeParcelable(this.workflow, 0);
    }

    private LoadWorkflowConfigModel(Parcel in) {
        this.disableCategories = in.readByte() == 1;
        this.hideLoadMessageButton = in.readByte() == 1;
        // Each nested object uses its own class's loader so readParcelable can find that class's
        // CREATOR. A null written here reads back as null.
        this.categories = in.readParcelable(LoadCategories.class.getClassLoader());
        this.workflow = in.readParcelable(LoadWorkflowStepWrapper.class.getClassLoader());
    }

    public static Parcelable.Creator<LoadWorkflowConfigModel> CREATOR = new Parcelable.Creator<LoadWorkflowConfigModel>() {
        @Override
        public LoadWorkflowConfigModel createFromParcel(Parcel source) {
            return new LoadWorkflowConfigModel(source);
        }

        @Override
        public LoadWorkflowConfigModel[] newArray(int size) {
            return new LoadWorkflowConfigModel[size];
        }
    };

    private boolean disableCategories;

    public boolean isDisableCategories() {
        return disableCategories;
    }

    public void setDisableCategories(boolean disableCategories) {
        this.disableCategories = disableCategories;
    }

    private boolean hideLoadMessageButton;

    public boolean isHideLoadMessageButton() {
        return hideLoadMessageButton;
    }

    public void setHideLoadMessageButton(boolean hideLoadMessageButton) {
        this.hideLoadMessageButton = hideLoadMessageButton;
    }

    private LoadCategories categories;

    public LoadCategories getCategories() {
        return categories;
    }

    public void setCategories(LoadCategories categories) {
        this.categories = categories;
    }

    private LoadWorkflowStepWrapper workflow;

    public LoadWorkflowStepWrapper getWorkflow() {
        return workflow;
    }

    public void setWorkflow(LoadWorkflowStepWrapper workflow) {
        this.workflow = workflow;
    }
}
