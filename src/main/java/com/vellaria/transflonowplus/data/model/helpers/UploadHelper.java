/*
 * Holds the configuration of one upload form (name, description, scanning instructions, three
 * display flags, field helpers, document types and photo types) and carries it between Android
 * components as a Parcelable. An instance is built empty, by id, or from an UploadsModel, where
 * each FieldConfigModel is wrapped in a FieldHelper. Callers then adjust it through the add and
 * set methods. clone builds a separate copy with its own lists. writeToParcel and the private
 * Parcel constructor have to keep the same field order.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.configs.UploadsModel;
import com.vellaria.transflonowplus.data.model.fields.FieldConfigModel;

import java.util.ArrayList;
import java.util.List;

public class UploadHelper implements Parcelable {

	/**
	 * Android uses this to rebuild instances from a Parcel through the private constructor and to
	 * allocate typed arrays.
	 */
	public static Creator<UploadHelper> CREATOR = new Creator<UploadHelper>() {
		@Override
		public UploadHelper createFromParcel(Parcel in) {
			return new UploadHelper(in);
		}

		@Override
		public UploadHelper[] newArray(int size) {
			return new UploadHelper[size];
		}
	};

	public static final String FOR_ACCIDENTS = "accidents";
	public static final String FOR_CLAIMS = "claims";
	public static final String FOR_DOCUMENTS = "documents";
	public static final String FOR_PHOTO_SCAN = "photoscan";
	public static final String FOR_REMOTE_DELIVERY = "remote_delivery";

	public static final String TYPE_DOCUMENT = "doc";
	public static final String TYPE_PHOTO = "photo";

	/**
	 * -1 means the upload has no id; only the id-taking constructors and setUploadId change it.
	 */
	private long mUploadId = -1;
	private String mUploadName;
	private String mUploadDescription;
	private List<FieldHelper> mFields;
	private List<DocTypeModel> mDocTypes;
	private List<DocTypeModel> mPhotoTypes;
	private boolean mDataOnly;
	private boolean mShowInHomeScreen;
	private boolean mShowInLoadEvents;
	private String mUploadFor;
	private String scanningInstructions;

	/**
	 * Starts all three lists empty so the add methods can append at once; the id and uploadFor
	 * constructors chain to this one.
	 */
	public UploadHelper() {
		mFields = new ArrayList<>();
		mDocTypes = new ArrayList<>();
		mPhotoTypes = new ArrayList<>();
	}

	public UploadHelper(long uploadId) {
		this();
		mUploadId = uploadId;
	}

	public UploadHelper(long uploadId, String uploadFor) {
		this(uploadId);
		mUploadFor = uploadFor;
	}

	/**
	 * This constructor does not chain to the no-arg one, so every list is assigned here. A null
	 * model gives empty strings and false flags, and the photo type list stays unassigned, a case
	 * that addPhotoType's null check covers. Otherwise the doc and photo type lists are the ones
	 * the model returns, and each FieldConfigModel is wrapped in a new FieldHelper through
	 * addField.
	 */
	public UploadHelper(String uploadFor, UploadsModel uploadsModel) {
		mUploadFor = uploadFor;
		if (uploadsModel == null) {
			mUploadName = "";
			mUploadDescription = "";
			scanningInstructions = "";
			mDataOnly = false;
			mShowInHomeScreen = false;
			mShowInLoadEvents = false;
			mFields = new ArrayList<>();
			mDocTypes = new ArrayList<>();
		} else {
			mUploadName = uploadsModel.getName();
			scanningInstructions = uploadsModel.getScanningInstructions();
			mUploadDescription = uploadsModel.getDescription();
			mDataOnly = uploadsModel.isDataOnly();
			mShowInHomeScreen = uploadsModel.isShowInHomeScreen();
			mShowInLoadEvents = uploadsModel.isShowInLoadEvents();
			mDocTypes = uploadsModel.getDocTypes();
            mPhotoTypes = uploadsModel.getPhotoTypes();
			List<FieldConfigModel> fields = uploadsModel.getFields();
			// Sized to the config count, because each config yields exactly one FieldHelper.
			mFields = new ArrayList<>(fields.size());
			for (FieldConfigModel fieldConfigModel : fields) {
				addField(fieldConfigModel);
			}
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
	 * mirrored in the other. The id is not in the parcel, so a copy read back has id -1.
	 */
	private UploadHelper(Parcel in) {
		// readTypedList fills an existing list, so these two lists must be created first; photo
		// types use createTypedArrayList, which builds its own list.
		mFields = new ArrayList<>();
		mDocTypes = new ArrayList<>();
		mUploadName = in.readString();
		scanningInstructions = in.readString();
		mUploadDescription = in.readString();
		// Each boolean travels as one byte, 1 for true and 0 for false, as writeToParcel writes
		// it.
		mDataOnly = in.readByte() != 0;
		mShowInHomeScreen = in.readByte() != 0;
		mShowInLoadEvents = in.readByte() != 0;
		mUploadFor = in.readString();
		in.readTypedList(mFields, FieldHelper.CREATOR);
		in.readTypedList(mDocTypes, DocTypeModel.CREATOR);
		mPhotoTypes = in.createTypedArrayList(DocTypeModel.CREATOR);
	}

	public void addField(FieldConfigModel fieldConfigModel) {
		mFields.add(new FieldHelper(fieldConfigModel));
	}

	public void addField(FieldHelper fieldHelper) {
		mFields.add(fieldHelper);
	}

	/**
	 * Appends only when the list exists; after setDocTypes(null) this call does nothing.
	 */
	public void addDocType(DocTypeModel docTypeModel) {
		if (mDocTypes != null)
			mDocTypes.add(docTypeModel);
	}

	public String getScanningInstructions() {
		return scanningInstructions;
	}

	public void setScanningInstructions(String scanningInstructions) {
		this.scanningInstructions = scanningInstructions;
	}

	/**
	 * Like addDocType, this call does nothing while the photo type list is null.
	 */
	public void addPhotoType(DocTypeModel docTypeModel) {
		if (mPhotoTypes != null)
			mPhotoTypes.add(docTypeModel);
	}

	public String getmUploadName() {
		return mUploadName;
	}

	public void setmUploadName(String mUploadName) {
		this.mUploadName = mUploadName;
	}

	public String getmUploadDescription() {
		return mUploadDescription;
	}

	public void setmUploadDescription(String mUploadDescription) {
		this.mUploadDescription = mUploadDescription;
	}

	public long getUploadId() {
		return mUploadId;
	}

	public void setUploadId(long uploadId) {
		mUploadId = uploadId;
	}

	public String getUploadFor() {
		return mUploadFor;
	}

	public void setUploadFor(String uploadFor) {
		mUploadFor = uploadFor;
	}

	public List<FieldHelper> getFields() {
		return mFields;
	}

	public void setFields(List<FieldHelper> fields) {
		mFields = fields;
	}

	public List<DocTypeModel> getDocTypes() {
		return mDocTypes;
	}

	public void setDocTypes(List<DocTypeModel> docTypes) {
		mDocTypes = docTypes;
	}

	public List<DocTypeModel> getPhotoTypes() {
		return mPhotoTypes;
	}

	public void setPhotoTypes(List<DocTypeModel> docTypes) {
		mPhotoTypes = docTypes;
	}


	public boolean ismDataOnly() {
		return mDataOnly;
	}

	public void setmDataOnly(boolean mDataOnly) {
		this.mDataOnly = mDataOnly;
	}

	public boolean ismShowInHomeScreen() {
		return mShowInHomeScreen;
	}

	public void setmShowInHomeScreen(boolean mShowInHomeScreen) {
		this.mShowInHomeScreen = mShowInHomeScreen;
	}

	public boolean ismShowInLoadEvents() {
		return mShowInLoadEvents;
	}

	public void setmShowInLoadEvents(boolean mShowInLoadEvents) {
		this.mShowInLoadEvents = mShowInLoadEvents;
	}

	/**
	 * Starts from the no-arg constructor, so the copy's lists begin empty and are filled through
	 * addDocType and addField. Each doc type is rebuilt from its id and name, and each field is
	 * copied with FieldHelper.clone, so the copy holds its own list objects and DocTypeModel
	 * instances.
	 */
	@Override
	public UploadHelper clone() {
		UploadHelper newUploadHelper = new UploadHelper();
		newUploadHelper.mUploadName = mUploadName;
		newUploadHelper.scanningInstructions = scanningInstructions;
		newUploadHelper.mUploadDescription = mUploadDescription;
		newUploadHelper.mUploadFor = mUploadFor;
		newUploadHelper.mDataOnly = mDataOnly;
		newUploadHelper.mShowInHomeScreen = mShowInHomeScreen;
		newUploadHelper.mShowInLoadEvents = mShowInLoadEvents;
		if (mDocTypes != null) {
			for (DocTypeModel docTypeModel : mDocTypes) {
				newUploadHelper.addDocType(new DocTypeModel(docTypeModel.getId(), docTypeModel.getName()));
			}
		}
		if (mFields != null) {
			for (FieldHelper fieldHelper : mFields) {
				newUploadHelper.addField(fieldHelper.clone());
			}
		}
		return newUploadHelper;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the private Parcel constructor exactly; Parcel.writeString writes
	 * a null string that readString returns as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUploadName);
		dest.writeString(scanningInstructions);
		dest.writeString(mUploadDescription);
		dest.writeByte((byte) (mDataOnly ? 1 : 0));
		dest.writeByte((byte) (mShowInHomeScreen ? 1 : 0));
		dest.writeByte((byte) (mShowInLoadEvents ? 1 : 0));
		dest.writeString(mUploadFor);
		dest.writeTypedList(mFields);
		dest.writeTypedList(mDocTypes);
		dest.writeTypedList(mPhotoTypes);
	}
}
