/*
 * Holds one recipient's server configuration: identity strings, two flags, feature and upload
 * settings, photo scan uploads, load workflow messages and customization, home menu, a weather
 * key, the customer integration and a third flag. Apart from the parcel constructor, nothing in
 * the class assigns the fields, and each getter returns the stored value or reference as is.
 * Crossing process or component boundaries goes through writeToParcel, which serializes every
 * field in a fixed order, and CREATOR, which rebuilds an instance by reading that same order back
 * in the private constructor.
 */
package com.vellaria.transflonowplus.data.model.recipients;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.configs.UploadsModel;
import com.vellaria.transflonowplus.data.model.configs.homescreen.MenuConfigModel;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowConfigModel;
import com.vellaria.transflonowplus.data.model.messages.FormMessageConfigModel;

import java.util.List;

/**
 * One recipient of the server config: its identity, features, uploads, load workflow, home menu
 * and integrations. The config must carry a load workflow customization for every recipient.
 */
public class RecipientConfigModel implements Parcelable {
    private String recipientId;
    private String name;
    private String recipientType;
    private String logoURL;
    private boolean isDefault;
    private boolean performRegistrationValidation;
    private FeaturesModel features;
    private UploadsModel documents;
    private UploadsModel accidents;
    private UploadsModel claims;
    private UploadsModel remoteDelivery;
    private List<UploadsModel> photoScan;
    private List<FormMessageConfigModel> loadWorkflowStatusMessages;
    private LoadWorkflowConfigModel loadWorkflowCustomization;
    private MenuConfigModel menuConfiguration;
    private String weatherKey;
    private CustomerIntegrationModel customerIntegration;
    private boolean scanConfirmationEmailDisabled;

    /**
     * Leaves every reference null and every flag false until the fields are filled from outside
     * the constructor.
     */
    public RecipientConfigModel() {
    }

    public String getRecipientId() {
        return recipientId;
    }

    public String getName() {
        return name;
    }

    public String getRecipientType() {
        return recipientType;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isPerformRegistrationValidationEnabled() {
        return performRegistrationValidation;
    }

    public FeaturesModel getFeatures() {
        return features;
    }

    public UploadsModel getDocuments() {
        return documents;
    }

    public UploadsModel getAccidents() {
        return accidents;
    }

    public UploadsModel getClaims() {
        return claims;
    }

    public UploadsModel getRemoteDelivery() {
        return remoteDelivery;
    }

    public List<UploadsModel> getPhotoScan() {
        return photoScan;
    }

    public List<FormMessageConfigModel> getLoadWorkflowStatusMessages() {
        return loadWorkflowStatusMessages;
    }

    public LoadWorkflowConfigModel getLoadWorkflowCustomization() {
        return loadWorkflowCustomization;
    }

    public MenuConfigModel getMenuConfiguration() {
        return menuConfiguration;
    }

    public String getWeatherKey() {
        return weatherKey;
    }

    public CustomerIntegrationModel getCustomerIntegration() {
        return customerIntegration;
    }

    public boolean isScanConfirmationEmailDisabled() {
        return scanConfirmationEmailDisabled;
    }

    /**
     * Android looks up this static field to rebuild instances from a parcel. createFromParcel
     * hands the parcel to the private constructor, and newArray only allocates an empty array of
     * the requested size.
     */
    public static Creator<RecipientConfigModel> CREATOR = new Creator<RecipientConfigModel>() {
        @Override
        public RecipientConfigModel createFromParcel(Parcel source) {
            return new RecipientConfigModel(source);
        }

        @Override
        public RecipientConfigModel[] newArray(int size) {
            return new RecipientConfigModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads the same fields in this order.
        dest.writeString(this.recipientId);
        dest.writeString(this.name);
        dest.writeString(this.recipientType);
        dest.writeString(this.logoURL);
        // Each boolean takes one byte, 1 for true and 0 for false. The constructor maps any
        // nonzero byte back to true, so flag order matters just as much as string order.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.performRegistrationValidation ? (byte) 1 : (byte) 0);
        // writeParcelable stores the nested object's class name before its contents, and a null
        // field as a null marker that reads back as null.
        dest.writeParcelable(this.features, 0);
        dest.writeParcelable(this.documents, 0);
        dest.writeParcelable(this.accidents, 0);
        dest.writeParcelable(this.claims, 0);
        dest.writeParcelable(this.remoteDelivery, 0);
        // writeTypedList stores the element count and then each element without its class name. A
        // null list is stored as -1 and comes back as null, so a missing list stays missing after
        // the round trip.
        dest.writeTypedList(this.photoScan);
        dest.writeTypedList(this.loadWorkflowStatusMessages);
        dest.writeParcelable(this.loadWorkflowCustomization, 0);
        dest.writeParcelable(this.menuConfiguration, 0);
        dest.writeString(this.weatherKey);
        dest.writeParcelable(this.customerIntegration, 0);
        dest.writeByte(this.scanConfirmationEmailDisabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read exactly the sequence that writeToParcel wrote. One read out of place, or one field
     * added on only one side, shifts every later value onto the wrong field.
     */
    private RecipientConfigModel(Parcel in) {
        this.recipientId = in.readString();
        this.name = in.readString();
        this.recipientType = in.readString();
        this.logoURL = in.readString();
        this.isDefault = in.readByte() != 0;
        this.performRegistrationValidation = in.readByte() != 0;
        // The class loader lets readParcelable resolve the class name that writeParcelable stored
        // for this nested object.
        this.features = in.readParcelable(FeaturesModel.class.getClassLoader());
        this.documents = in.readParcelable(UploadsModel.class.getClassLoader());
        this.accidents = in.readParcelable(UploadsModel.class.getClassLoader());
        this.claims = in.readParcelable(UploadsModel.class.getClassLoader());
        this.remoteDelivery = in.readParcelable(UploadsModel.class.getClassLoader());
        // Typed lists store no class name, so the element type's CREATOR is passed directly to
        // rebuild each entry.
        this.photoScan = in.createTypedArrayList(UploadsModel.CREATOR);
        this.loadWorkflowStatusMessages = in.createTypedArrayList(FormMessageConfigModel.CREATOR);
        this.loadWorkflowCustomization = in.readParcelable(LoadWorkflowConfigModel.class.getClassLoader());
        this.menuConfiguration = in.readParcelable(MenuConfigModel.class.getClassLoader());
        this.weatherKey = in.readString();
        this.customerIntegration = in.readParcelable(CustomerIntegrationModel.class.getClassLoader());
        this.scanConfirmationEmailDisabled = in.readByte() != 0;
    }
}
