/*
 * Holds one recipient's identity, registration fields and per-recipient configuration in mutable
 * form: upload targets, feature flags, load workflow status messages, and workflow and menu
 * customization. An instance is usually built from a RecipientModel or a bare id, then filled by
 * append(RecipientConfigModel), which overwrites most configuration fields. It converts back into
 * RecipientModel, RecipientValidationModel and RecipientRegistrationModel for outgoing requests.
 * It travels between Android components as a Parcelable, so writeToParcel and the private Parcel
 * constructor must keep the same field order. Sorting puts default recipients first, and equality
 * and hashing depend only on the recipient id.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.UploadsModel;
import com.vellaria.transflonowplus.data.model.configs.homescreen.MenuConfigModel;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowConfigModel;
import com.vellaria.transflonowplus.data.model.fields.FieldModel;
import com.vellaria.transflonowplus.data.model.loads.LoadWorkflowHelper;
import com.vellaria.transflonowplus.data.model.messages.FormMessageConfigModel;
import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;
import com.vellaria.transflonowplus.data.model.recipients.FeaturesModel;
import com.vellaria.transflonowplus.data.model.recipients.RecipientConfigModel;
import com.vellaria.transflonowplus.data.model.recipients.RecipientModel;
import com.vellaria.transflonowplus.data.model.recipients.RecipientRegistrationModel;
import com.vellaria.transflonowplus.data.model.recipients.RecipientValidationModel;
import com.vellaria.transflonowplus.data.model.user.UserModel;
import com.vellaria.transflonowplus.util.StringUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Comparable orders default recipients ahead of the rest, and IsDefault exposes the default flag
 * through isDefaultRecipient.
 */
public class RecipientHelper implements Parcelable, Comparable<RecipientHelper>, IsDefault {

    /**
     * Known recipient type strings; mRecipientType stores whatever string the model or config
     * supplies, and this class never checks it against these values.
     */
    public static final String RECIPIENT_TYPE_BROKER = "Broker";
    public static final String RECIPIENT_TYPE_FLEET = "Fleet";
    /**
     * Rebuilds instances through the private Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static Parcelable.Creator<RecipientHelper> CREATOR = new Parcelable.Creator<RecipientHelper>() {
        @Override
        public RecipientHelper createFromParcel(Parcel in) {
            return new RecipientHelper(in);
        }

        @Override
        public RecipientHelper[] newArray(int size) {
            return new RecipientHelper[size];
        }
    };
    /**
     * Sole key for equals and hashCode, the tie-breaker in compareTo and the value matched by
     * isMigratedRecipient, so it must be set before any of those run.
     */
    private String mRecipientId;
    private String mRecipientName;
    private String mRecipientType;
    /**
     * setDefault changes this and may notify mListener; the constructors and append assign it
     * directly, so those paths never notify.
     */
    private boolean mIsDefault = false;
    private boolean mPerformRegistrationValidation = false;
    private boolean mRemoteRegistered = false;
    private String mLogoUrl;
    /**
     * Looked up by field id in getRegistrationField, where the first match wins, and turned into
     * field values for validation and registration requests.
     */
    private List<FieldHelper> mRegistrationFields = new ArrayList<>();
    /**
     * The four single upload targets stay null until a setter or append supplies one; each carries
     * its own upload-for label.
     */
    private UploadHelper mDocuments = null;
    private UploadHelper mAccidents = null;
    private UploadHelper mClaims = null;
    private UploadHelper mRemoteDelivery = null;
    /**
     * append clears and refills this list in place, while setPhotoScan swaps in the caller's list,
     * so holders of the old reference see only the first kind of change.
     */
    private List<UploadHelper> mPhotoScan = new ArrayList<>();
    private FeaturesModel mFeatures;
    /**
     * Filled alongside loadWorkflowStatusMessages in append, holding one FormMessageHelper per
     * config entry in config order.
     */
    private List<FormMessageHelper> mFormDefinitions= new ArrayList<>();

    /**
     * Keyed by status id; if two config entries share a status id, the later one replaces the
     * earlier here, while mFormDefinitions keeps both.
     */
    private Hashtable<Integer, FormMessageHelper> loadWorkflowStatusMessages = new Hashtable<>() ;
    private String mWeatherKey;

    // Tab configs taken from the recipient configs
    private LoadWorkflowConfigModel loadWorkflowCustomization = null;

    // Helper built from the workflow in the load workflow customization
    private LoadWorkflowHelper loadWorkflowHelper = null;

    // Menu config taken from the recipient configs
    private MenuConfigModel menuConfiguration = null;
    /**
     * Never parceled, so an instance rebuilt from a Parcel has no listener until
     * setOnDefaultStateChangeListener is called.
     */
    private OnDefaultStateChangeCallbacks mListener;
    private boolean scanConfirmationEmailDisabled;
    private CustomerIntegrationModel customerIntegration;

    /**
     * The read order here must match writeToParcel exactly, because a Parcel is a flat stream and
     * one misplaced read shifts every value after it. The lists are created first because
     * readTypedList appends into an existing list.
     */
    private RecipientHelper(Parcel source) {

        mRegistrationFields = new ArrayList<>();
        mFormDefinitions = new ArrayList<>();
        mRecipientId = source.readString();
        mRecipientName = source.readString();
        mRecipientType = source.readString();
        mIsDefault = source.readByte() != 0;
        mPerformRegistrationValidation = source.readByte() != 0;
        mRemoteRegistered = source.readByte() != 0;
        mLogoUrl = source.readString();
        source.readTypedList(mRegistrationFields, FieldHelper.CREATOR);
        // The map was written with writeSerializable, so it comes back as a Serializable and is
        // cast to the map type.
        this.loadWorkflowStatusMessages = (Hashtable<Integer, FormMessageHelper>) source.readSerializable();
        mDocuments = source.readParcelable(UploadHelper.class.getClassLoader());
        mAccidents = source.readParcelable(UploadHelper.class.getClassLoader());
        mClaims = source.readParcelable(UploadHelper.class.getClassLoader());
        mRemoteDelivery = source.readParcelable(UploadHelper.class.getClassLoader());
        source.readTypedList(mPhotoScan, UploadHelper.CREATOR);
        mFeatures = source.readParcelable(FeaturesModel.class.getClassLoader());
        loadWorkflowCustomization = source.readParcelable(LoadWorkflowConfigModel.class.getClassLoader());
        loadWorkflowHelper = source.readParcelable(LoadWorkflowHelper.class.getClassLoader());
        menuConfiguration = source.readParcelable(MenuConfigModel.class.getClassLoader());
        mWeatherKey = source.readString();
        customerIntegration = source.readParcelable(CustomerIntegrationModel.class.getClassLoader());
        // writeToParcel only ever writes 0 or 1 for this flag, so testing for 1 matches the != 0
        // tests used for the other booleans.
        this.scanConfirmationEmailDisabled = source.readByte() == 1;
        source.readTypedList(mFormDefinitions,FormMessageHelper.CREATOR);
    }

    /**
     * Both other public constructors chain here, so the registration field list exists before any
     * field is added.
     */
    public RecipientHelper() {
        mRegistrationFields = new ArrayList<>();
    }

    public RecipientHelper(String recipientId) {
        this();
        mRecipientId = recipientId;
    }

    /**
     * Copies identity, flags and registration fields only; the logo, uploads, features and
     * workflow settings remain unset until append or the setters fill them. A null field list from
     * the model would fail in the loop.
     */
    public RecipientHelper(RecipientModel recipient) {
        this();
        mRecipientId = recipient.getRecipientId();
        mRecipientName = recipient.getName();
        mRecipientType = recipient.getRecipientType();
        mIsDefault = recipient.isDefault();
        mPerformRegistrationValidation = recipient.isPerformRegistrationValidationEnabled();

        List<FieldModel> fields = recipient.getFields();
        for (FieldModel fieldModel : fields) {
            mRegistrationFields.add(new FieldHelper(fieldModel));
        }
    }

    /**
     * The listener is attached after this(recipient) has already set mIsDefault, so construction
     * itself never fires onDefaultStateChanged.
     */
    public RecipientHelper(RecipientModel recipient, OnDefaultStateChangeCallbacks onDefaultStateChangeListener) {
        this(recipient);
        mListener = onDefaultStateChangeListener;
    }

    public static String buildRecipientFullName(RecipientHelper recipientHelper) {
        return buildRecipientFullName(recipientHelper.getRecipientName(), recipientHelper.getRecipientId());
    }

    /**
     * Produces "name (id)", for example "Acme" and "42" give "Acme (42)". A null name is appended
     * by StringBuilder as the text "null", giving "null (42)".
     */
    public static String buildRecipientFullName(String recipientName, String recipientId) {
        StringBuilder recipientBuilder = new StringBuilder();
        recipientBuilder.append(recipientName).append(" ");
        recipientBuilder.append("(").append(recipientId).append(")");

        return recipientBuilder.toString();
    }

    public void setOnDefaultStateChangeListener(OnDefaultStateChangeCallbacks callbacks) {
        mListener = callbacks;
    }

    public void addRegistrationField(FieldHelper fieldModel) {
        mRegistrationFields.add(fieldModel);
    }

    /**
     * Returns true only when value is non-null and a field with that id exists. A null value
     * leaves the field untouched and returns false, as does an unknown id.
     */
    public boolean setRegistrationFieldValue(String fieldId, String value) {
        boolean isSuccessful = false;


        if (value != null) {
            FieldHelper fieldHelper = getRegistrationField(fieldId);
            if (fieldHelper != null) {
                fieldHelper.setFieldValue(value);
                isSuccessful = true;
            }
        }

        return isSuccessful;
    }

    /**
     * Takes a prebuilt UploadHelper and stamps it with the "documents" label, so a clone or other
     * copy ends up tagged for this slot. A null argument keeps the previous value.
     */
    public void setDocuments(UploadHelper _docuements) {
        if (_docuements != null) {
            mDocuments = _docuements;
            mDocuments.setUploadFor("documents");
        }

    }

    /**
     * Adopts the caller's list itself, so later changes the caller makes to that list show up
     * here. Every element is relabelled "photoscan"; null is ignored.
     */
    public void setPhotoScan(List<UploadHelper> _photoscan) {
        if (_photoscan != null) {
            mPhotoScan = _photoscan;
            for(UploadHelper uploadHelper : _photoscan){
                uploadHelper.setUploadFor("photoscan");
            }
        }
    }

    public void setAccidents(UploadHelper _accidents) {
        if (_accidents != null) {
            mAccidents = _accidents;
            mAccidents.setUploadFor("accidents");
        }
    }

    public void setClaims(UploadHelper _claims) {
        if (_claims != null) {
            mClaims = _claims;
            mClaims.setUploadFor("claims");

        }
    }
    public void setRemoteDelivery(UploadHelper _remoteDelivery) {
        if (_remoteDelivery != null) {
            mRemoteDelivery = _remoteDelivery;
            mRemoteDelivery.setUploadFor("remote_delivery");

        }
    }

    public String getRecipientId() {
        return mRecipientId;
    }
    public RecipientHelper setRecipientId(String recipientId) {
        mRecipientId = recipientId;
        return this;
    }

    public String getRecipientName() {
        return mRecipientName;
    }

    public RecipientHelper setRecipientName(String recipientName) {
        mRecipientName = recipientName;
        return this;
    }

    public String getRecipientType() {
        return mRecipientType;
    }

    public RecipientHelper setRecipientType(String recipientType) {
        mRecipientType = recipientType;
        return this;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    /**
     * Notifies only on a false-to-true transition when a listener is set. Setting true twice fires
     * once, and clearing the flag never fires.
     */
    public void setDefault(boolean isDefault) {
        boolean isValueChanged = mIsDefault != isDefault;
        mIsDefault = isDefault;

        if (isValueChanged && mIsDefault && mListener != null) {
            mListener.onDefaultStateChanged(mRecipientId);
        }
    }

    public boolean isPerformRegistrationValidationEnabled() {
        return mPerformRegistrationValidation;
    }

    public void setmPerformRegistrationValidation(boolean mPerformRegistrationValidation) {
        this.mPerformRegistrationValidation = mPerformRegistrationValidation;
    }

    public String getLogoUrl() {
        // Callers always receive a non-null string: the stored URL, or "" when StringUtils.isEmpty
        // reports it empty.
        return StringUtils.isEmpty(mLogoUrl) ? "" : mLogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.mLogoUrl = logoUrl;
    }

    /**
     * Returns the live list, so callers that edit it change this recipient's fields directly.
     */
    public List<FieldHelper> getRegistrationFields() {
        return mRegistrationFields;
    }

    public void setRegistrationFields(List<FieldHelper> mRegistrationFields) {
        this.mRegistrationFields = mRegistrationFields;
    }

    /**
     * Linear scan comparing fieldId against each field's id. A null fieldId, or an id that is not
     * found, returns null.
     */
    public FieldHelper getRegistrationField(String fieldId) {
        if (fieldId != null) {
            for (FieldHelper fieldHelper : mRegistrationFields) {
                if (fieldId.equals(fieldHelper.getFieldId())) {
                    return fieldHelper;
                }
            }
        }
        return null;
    }


    public UploadHelper getDocuments() {
        return mDocuments;
    }

    /**
     * This overload wraps raw config in a new UploadHelper labelled "documents"; the UploadsModel
     * overloads below do the same for their own slots. A null argument leaves the previous helper
     * in place.
     */
    public void setDocuments(UploadsModel _docuements) {

        if (_docuements != null) {
            this.mDocuments = new UploadHelper("documents",_docuements);
        }


    }

    public UploadHelper getAccidents() {
        return mAccidents;
    }

    public void setAccidents(UploadsModel _accidents) {
        if (_accidents != null) {
            this.mAccidents = new UploadHelper("accidents",_accidents);
        }
    }

    public UploadHelper getClaims() {
        return mClaims;
    }

    public void setClaims(UploadsModel _claims) {
        if (_claims != null) {
            this.mClaims = new UploadHelper("claims",_claims);
        }
    }
    public UploadHelper getRemoteDelivery() {
        return  mRemoteDelivery;
    }

    public void setRemoteDelivery(UploadsModel _remoteDelivery) {
        if (_remoteDelivery != null) {
            this.mRemoteDelivery = new UploadHelper("remote_delivery",_remoteDelivery);
        }
    }


    /**
     * Returns the live list that append clears and refills.
     */
    public List<UploadHelper> getPhotoScan() {
        return mPhotoScan;
    }

    public FeaturesModel getFeatures() {
        return mFeatures;
    }

    public void setFeatures(FeaturesModel features) {
        this.mFeatures = features;
    }

    public Hashtable<Integer, FormMessageHelper> getLoadWorkflowStatusMessages() {
        return loadWorkflowStatusMessages;
    }

    public void setLoadWorkflowStatusMessages(Hashtable<Integer, FormMessageHelper> loadWorkflowStatusMessages) {
        this.loadWorkflowStatusMessages = loadWorkflowStatusMessages;
    }

    public String getmWeatherKey() {
        return mWeatherKey;
    }

    public void setmWeatherKey(String mWeatherKey) {
        this.mWeatherKey = mWeatherKey;
    }

    public boolean ismRemoteRegistered() {
        return mRemoteRegistered;
    }

    public void setmRemoteRegistered(boolean mRemoteRegistered) {
        this.mRemoteRegistered = mRemoteRegistered;
    }

    public LoadWorkflowConfigModel getLoadWorkflowCustomization() {
        return loadWorkflowCustomization;
    }

    public void setLoadWorkflowCustomization(
            LoadWorkflowConfigModel loadWorkflowCustomization) {
        this.loadWorkflowCustomization = loadWorkflowCustomization;
    }

    public MenuConfigModel getMenuConfiguration() {
        return menuConfiguration;
    }

    public void setMenuConfiguration(MenuConfigModel menuConfiguration) {
        this.menuConfiguration = menuConfiguration;
    }

    public LoadWorkflowHelper getLoadWorkflowHelper() {
        return loadWorkflowHelper;
    }

    public void setLoadWorkflowHelper(LoadWorkflowHelper loadWorkflowHelper) {
        this.loadWorkflowHelper = loadWorkflowHelper;
    }

    public boolean isScanConfirmationEmailDisabled() {
        return scanConfirmationEmailDisabled;
    }

    public void setScanConfirmationEmailDisabled(boolean scanConfirmationEmailDisabled) {
        this.scanConfirmationEmailDisabled = scanConfirmationEmailDisabled;
    }

    public void setCustomerIntegration(CustomerIntegrationModel customerIntegrationModel){
        customerIntegration = customerIntegrationModel;
    }

    /**
     * Rebuilds the wire model from identity, flags and each field's model. The logo, uploads,
     * features and workflow settings are not carried over.
     */
    public RecipientModel getRecipientModel() {
        RecipientModel recipientModel = new RecipientModel();

        recipientModel.setRecipientId(mRecipientId)
                .setName(mRecipientName)
                .setRecipientType(mRecipientType)
                .setPerformRegistrationValidation(mPerformRegistrationValidation)
                .setDefault(mIsDefault);

        for (FieldHelper fieldHelper : mRegistrationFields) {
            recipientModel.addField(fieldHelper.getFieldModel());
        }

        return recipientModel;
    }

    /**
     * Combines each registration field's current value with the user's email, name and phone.
     * userHelper must be non-null.
     */
    public RecipientValidationModel getValidationModel(UserHelper userHelper) {
        RecipientValidationModel recipientValidationModel = new RecipientValidationModel();

        for (FieldHelper fieldHelper : mRegistrationFields) {
            recipientValidationModel.addField(fieldHelper.getFieldValueModel());
        }

        UserModel userModel = new UserModel();
        userModel.setEmail(userHelper.getEmail());
        userModel.setFirstName(userHelper.getFirstName());
        userModel.setPhone(userHelper.getPhone());
        userModel.setLastName(userHelper.getLastName());

        recipientValidationModel.setUser(userModel);

        return recipientValidationModel;
    }

    /**
     * Carries only the id, the default flag and the field values; the name and type are not
     * included.
     */
    public RecipientRegistrationModel getRecipientRegistrationModel() {
        RecipientRegistrationModel recipientRegistrationModel = new RecipientRegistrationModel(mRecipientId, mIsDefault);

        for (FieldHelper fieldHelper : mRegistrationFields) {
            recipientRegistrationModel.addField(fieldHelper.getFieldValueModel());
        }
        return recipientRegistrationModel;
    }


    /**
     * Overwrites this recipient with server config; a null config changes nothing. Scalar fields
     * and features are assigned even when the config holds null. An upload slot is replaced only
     * when the config has one, so an absent slot keeps its earlier value. Photo scans and status
     * messages are emptied when the config has none.
     */
    public void append(RecipientConfigModel recipientConfigModel) {
        if (recipientConfigModel != null) {
            mRecipientName = recipientConfigModel.getName();
            mRecipientType = recipientConfigModel.getRecipientType();
            mLogoUrl = recipientConfigModel.getLogoURL();
            mPerformRegistrationValidation = recipientConfigModel.isPerformRegistrationValidationEnabled();
            mIsDefault = recipientConfigModel.isDefault();
            mFeatures = recipientConfigModel.getFeatures();
            if (recipientConfigModel.getDocuments() != null) {
                this.mDocuments = new UploadHelper("documents",recipientConfigModel.getDocuments());
            }
            if (recipientConfigModel.getAccidents() != null) {
                this.mAccidents = new UploadHelper("accidents",recipientConfigModel.getAccidents());
            }
            if (recipientConfigModel.getClaims() != null) {
                this.mClaims = new UploadHelper("claims",recipientConfigModel.getClaims());
            }
            if (recipientConfigModel.getRemoteDelivery() != null) {
                this.mRemoteDelivery = new UploadHelper("remote_delivery",recipientConfigModel.getRemoteDelivery());
            }

            // A non-empty config list replaces every existing photo scan with new helpers labelled
            // "photoscan".
            if (recipientConfigModel.getPhotoScan() != null && recipientConfigModel.getPhotoScan().size() > 0) {
                mPhotoScan.clear();
                for (UploadsModel uploadsModel : recipientConfigModel.getPhotoScan()) {
                    mPhotoScan.add(new UploadHelper("photoscan",uploadsModel));
                }

            }else {
                if (mPhotoScan!= null) {
                    mPhotoScan.clear();
                }            }

            // Map and form definitions are rebuilt together from the same entries, each getting
            // its own FormMessageHelper instance. In the else branch only the map is cleared, so
            // mFormDefinitions keeps its earlier contents.
            if(recipientConfigModel.getLoadWorkflowStatusMessages() != null
                    && recipientConfigModel.getLoadWorkflowStatusMessages().size() > 0) {

                loadWorkflowStatusMessages.clear();
                mFormDefinitions.clear();
                for(FormMessageConfigModel formMessageHelper  : recipientConfigModel.getLoadWorkflowStatusMessages()) {
                    loadWorkflowStatusMessages.put(formMessageHelper.getStatusId(),new FormMessageHelper(formMessageHelper));
                    mFormDefinitions.add(new FormMessageHelper(formMessageHelper));
                }
            } else {
                loadWorkflowStatusMessages.clear();
            }

            loadWorkflowCustomization = recipientConfigModel.getLoadWorkflowCustomization();
            // Requires the config to carry a workflow customization; the helper is rebuilt from
            // its workflow on every append, so it always reflects the latest config.
            loadWorkflowHelper = new LoadWorkflowHelper(loadWorkflowCustomization.getWorkflow());
            menuConfiguration = recipientConfigModel.getMenuConfiguration();
            mWeatherKey = recipientConfigModel.getWeatherKey();
            customerIntegration = recipientConfigModel.getCustomerIntegration();
            scanConfirmationEmailDisabled = recipientConfigModel.isScanConfirmationEmailDisabled();
        }
    }

    /**
     * Requires features to be set. The documents upload comes first when doc scanning is enabled,
     * followed by the photo scans flagged for load events when loads are visible. The order
     * matches getUploadsNameforLoadEvents so that the two results line up by index.
     */
    public List<UploadHelper> getUploadsforLoadEvents() {
        List<UploadHelper> uploads = new ArrayList<>();
        if (getFeatures().canScanDocs()) {
            uploads.add(getDocuments());
        }
        // Example: with doc scanning and loads on, and two photo scans of which only one is
        // flagged, the result is [documents, flagged scan].
        if(getFeatures().canSeeLoads()) {
            for (UploadHelper uploadHelper : mPhotoScan) {
                if (uploadHelper.ismShowInLoadEvents()) {
                    uploads.add(uploadHelper);
                }
            }
        }
        return uploads;

    }

    /**
     * Builds display labels in the same order as getUploadsforLoadEvents; the documents entry uses
     * the scan label from resources.
     */
    public String[] getUploadsNameforLoadEvents(Context mContext) {
        List<String> uploads = new ArrayList<>();
        if (getFeatures().canScanDocs()) {
            uploads.add(mContext.getResources().getString(R.string.label_home_scan));
        }
        if(getFeatures().canSeeLoads()) {
            for (UploadHelper uploadHelper : mPhotoScan) {
                if (uploadHelper.ismShowInLoadEvents()) {
                    // Uses the description when it is non-empty, otherwise "Scan - " plus the
                    // upload name; for example, name "BOL" with an empty description gives "Scan -
                    // BOL". The description must be non-null.
                    uploads.add(!uploadHelper.getmUploadDescription().isEmpty() ? uploadHelper.getmUploadDescription() : "Scan - " + uploadHelper.getmUploadName());
                }
            }
        }
        return uploads.toArray(new String[uploads.size()]);

    }

    /**
     * Registration fields, uploads, features and customer integration are copied into new objects.
     * Status messages, form definitions, workflow customization and helper, menu config and the listener are
     * shared with the source by reference.
     */
    @Override
    public RecipientHelper clone() {
        // Starts from the no-argument constructor, so the clone begins with its own empty lists
        // and a null listener before the copying below.
        RecipientHelper cloneRecipient = new RecipientHelper();
        cloneRecipient.mRecipientId = mRecipientId;
        cloneRecipient.mRecipientName = mRecipientName;
        cloneRecipient.mRecipientType = mRecipientType;
        cloneRecipient.mIsDefault = mIsDefault;
        cloneRecipient.mPerformRegistrationValidation = mPerformRegistrationValidation;
        cloneRecipient.mRemoteRegistered = mRemoteRegistered;
        cloneRecipient.mLogoUrl = mLogoUrl;

        for (FieldHelper field : mRegistrationFields) {
            cloneRecipient.addRegistrationField(field.clone());
        }
        // Cloned uploads go through the UploadHelper setters, which relabel each one for its slot.
        if (mDocuments != null) {
            cloneRecipient.setDocuments(mDocuments.clone());
        }
        if (mAccidents != null) {
            cloneRecipient.setAccidents(mAccidents.clone());
        }
        if (mClaims != null) {
            cloneRecipient.setClaims(mClaims.clone());
        }
        if (mRemoteDelivery != null) {
            cloneRecipient.setRemoteDelivery(mRemoteDelivery.clone());
        }
        // Photo scans are copied only when there are some; otherwise the clone keeps the empty
        // list it was constructed with rather than sharing this one.
        if (mPhotoScan != null && mPhotoScan.size() > 0) {
            List<UploadHelper> uploadHelpers = new ArrayList<>();
            for (UploadHelper uploadsModel : mPhotoScan) {
                uploadHelpers.add(uploadsModel.clone());
            }
            cloneRecipient.setPhotoScan(uploadHelpers);

        }

        // Features are rebuilt flag by flag, so a flag added to FeaturesModel must also be added
        // here or the clone will lose it.
        if (mFeatures != null) {
            cloneRecipient.setFeatures(new FeaturesModel()
                    .setDocScan(mFeatures.canScanDocs())
                    .setAccidents(mFeatures.canCreateAccidents())
                    .setClaims(mFeatures.canCreateClaims())
                    .setLoads(mFeatures.canSeeLoads())
                    .setMessaging(mFeatures.canMessaging())
                    .setDeals(mFeatures.canSeeDeals())
                    .setSettlements(mFeatures.canSettlements())
                    .setPassengerUnlock(mFeatures.canPassengerUnlock())
                    .setRemoteDelivery(mFeatures.canRemoteDelivery())
                    .setIntegrationIndexValidation(mFeatures.canIntegrationIndexValidation()));
        }

        cloneRecipient.setLoadWorkflowStatusMessages(loadWorkflowStatusMessages);
        cloneRecipient.setFormDefinitions(mFormDefinitions);
        cloneRecipient.setLoadWorkflowCustomization(loadWorkflowCustomization);
        cloneRecipient.setLoadWorkflowHelper(loadWorkflowHelper);
        cloneRecipient.setMenuConfiguration(menuConfiguration);
        cloneRecipient.setOnDefaultStateChangeListener(mListener);
        cloneRecipient.setmWeatherKey(mWeatherKey);
        cloneRecipient.setScanConfirmationEmailDisabled(scanConfirmationEmailDisabled);
        if(customerIntegration != null) {
          cloneRecipient.setCustomerIntegration(customerIntegration.clone());
        }
        return cloneRecipient;
    }

    @Override
    public int compareTo(RecipientHelper another) {
        if (isDefault()) {
            return -1;
        } else if (another.isDefault()) {
            return 1;
        } else if (!isDefault() && !another.isDefault()) {
            return this.getRecipientId().compareTo(another.getRecipientId());
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRecipientId);
        dest.writeString(mRecipientName);
        dest.writeString(mRecipientType);
        dest.writeByte((byte) (mIsDefault ? 1 : 0));
        dest.writeByte((byte) (mPerformRegistrationValidation ? 1 : 0));
        dest.writeByte((byte) (mRemoteRegistered ? 1 : 0));
        dest.writeString(mLogoUrl);
        dest.writeTypedList(mRegistrationFields);
        // The status map goes through Java serialization rather than Parcelable, so
        // FormMessageHelper values must be serializable.
        dest.writeSerializable(loadWorkflowStatusMessages);
        dest.writeParcelable(mDocuments, 0);
        dest.writeParcelable(mAccidents, 0);
        dest.writeParcelable(mClaims, 0);
        dest.writeParcelable(mRemoteDelivery, 0);
        dest.writeTypedList(mPhotoScan);
        dest.writeParcelable(mFeatures, 0);
        dest.writeParcelable(loadWorkflowCustomization, 0);
        dest.writeParcelable(loadWorkflowHelper, 0);
        dest.writeParcelable(menuConfiguration, 0);
        dest.writeString(mWeatherKey);
        dest.writeParcelable(customerIntegration, 0);
        // The flag is encoded as 1 or 0, the form the reader's == 1 test expects.
        dest.writeByte((byte)(scanConfirmationEmailDisabled?1:0));
        dest.writeTypedList(mFormDefinitions);

    }

    @Override
    public boolean isDefaultRecipient() {
        return isDefault();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }


        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RecipientHelper that = (RecipientHelper) o;

        return mRecipientId.equals(that.mRecipientId);

    }

    @Override
    public int hashCode() {
        // Consistent with equals because it hashes the same single field.
        return mRecipientId.hashCode();
    }

    /**
     * Reads the stored list of migrated ids from Chest on every call and returns true on the first
     * exact id match. A missing or empty list returns false.
     */
    public boolean isMigratedRecipient() {
        List<String> migratedRecipientIdList = Chest.getListString(Chest.RegistrationInfo.MIGRATED_RECIPIENT_ID_LIST, null);

        if (migratedRecipientIdList != null && migratedRecipientIdList.size() > 0) {
            for (String recipientId : migratedRecipientIdList) {
                if (this.getRecipientId().equals(recipientId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns messages in idList order and skips ids with no entry; a repeated id yields its
     * message once per occurrence. An empty or null map returns an empty list without reading
     * idList.
     */
    public List<FormMessageHelper> GetStatusMessageListByIdList(List<Integer> idList) {
        List<FormMessageHelper> outputList = new ArrayList<>();

        if (loadWorkflowStatusMessages != null && !loadWorkflowStatusMessages.isEmpty()) {
            for (int id : idList) {
                if (loadWorkflowStatusMessages.containsKey(id)) {
                    outputList.add(loadWorkflowStatusMessages.get(id));
                }
            }
        }

        return outputList;
    }

    /**
     * Enabled exactly when an integration object is present, as set by append, the setter, a clone
     * or a Parcel.
     */
    public boolean isCustomerIntegrationEnabled() {
        return customerIntegration != null;
    }

    public CustomerIntegrationModel getCustomerIntegration(){
        return customerIntegration;
    }

    public List<FormMessageHelper> getFormDefinitions() {
        return mFormDefinitions;
    }

    public void setFormDefinitions(List<FormMessageHelper> formDefinitions) {
        mFormDefinitions = formDefinitions;
    }

    /**
     * The callback receives the id of the recipient that just became default, so a listener can
     * clear the flag on the other recipients.
     */
    interface OnDefaultStateChangeCallbacks {
        void onDefaultStateChanged(String defaultRecipientId);
    }

}
