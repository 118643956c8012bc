/*
 * Holds a user's contact details, the recipients the user is linked to and geofence event configs,
 * and answers feature questions by scanning the recipients' features. The helper registers itself
 * as each recipient's default-state listener. Whenever a recipient is added as default or later
 * becomes default, overthrowPreviousDefault clears the default flag on every recipient with a
 * different id. From its state it builds request models: a RegisterUserModel for registration, a
 * GeofenceLocationRequestModel of event ids, a recipient id list and a ChatRoomsHelper.
 * writeToParcel and the private Parcel constructor keep the same field order.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.geofence.GeofenceEventConfig;
import com.vellaria.transflonowplus.data.model.geofence.GeofenceLocationRequestModel;
import com.vellaria.transflonowplus.data.model.recipients.RecipientIdListModel;
import com.vellaria.transflonowplus.data.model.recipients.RecipientModel;
import com.vellaria.transflonowplus.data.model.user.RegisterUserModel;
import com.vellaria.transflonowplus.data.model.user.UserModel;
import com.vellaria.transflonowplus.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserHelper implements Parcelable,
		RecipientHelper.OnDefaultStateChangeCallbacks {

	private static final String TAG = Log.getNormalizedTag(UserHelper.class);

	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mPhone;
	/**
	 * This list is created in the initializer, so the Parcel constructor can fill it.
	 * setRecipients never assigns null, so the feature loops iterate without a null check.
	 */
	private List<RecipientHelper> mRecipients = new ArrayList<>();
	private List<GeofenceEventConfig> mGeofenceEvents = new ArrayList<>();


	public static Creator<UserHelper> CREATOR = new Creator<UserHelper>() {
		@Override
		public UserHelper createFromParcel(Parcel in) {
			return new UserHelper(in);
		}

		@Override
		public UserHelper[] newArray(int size) {
			return new UserHelper[size];
		}
	};

	public UserHelper() {
	}

	public void addRecipient(RecipientModel recipient) {
		addRecipient(new RecipientHelper(recipient));
	}

	/**
	 * If the incoming recipient is already default, every existing recipient with a different id
	 * is set to non-default before the new one is appended. Registering the listener makes later
	 * default changes on this recipient run the same sweep. Example: with A as default and B,
	 * adding C as default leaves A and B non-default and C default.
	 */
	public void addRecipient(RecipientHelper recipient) {
		if (recipient.isDefault())
			overthrowPreviousDefault(recipient.getRecipientId());
		recipient.setOnDefaultStateChangeListener(this);
		mRecipients.add(recipient);
	}

	public String getFirstName() {
		return mFirstName;
	}

	public UserHelper setFirstName(String firstName) {
		mFirstName = firstName;
		return this;
	}

	public String getLastName() {
		return mLastName;
	}

	public UserHelper setLastName(String lastName) {
		mLastName = lastName;
		return this;
	}

	/**
	 * Returns whichever part exists when one part is null, and null when both are. For example,
	 * "Sam" and "Lee" give "Sam Lee", and a null first name with "Lee" gives "Lee".
	 */
	public String getFullName() {
		if (mFirstName == null)
			return mLastName;
		else if (mLastName == null)
			return mFirstName;
		return mFirstName + " " + mLastName;
	}

	public String getEmail() {
		return mEmail;
	}

	public UserHelper setEmail(String email) {
		mEmail = email;
		return this;
	}

	public String getPhone() {
		return mPhone;
	}

	public UserHelper setPhone(String phone) {
		mPhone = phone;
		return this;
	}

	public List<RecipientHelper> getRecipients() {
		return mRecipients;
	}

	/**
	 * A null argument is ignored and the current list is kept. Otherwise the given list is used as
	 * is, and every recipient in it is wired to this helper's default-change callback.
	 */
	public void setRecipients(List<RecipientHelper> recipients) {
		if (recipients != null) {
			mRecipients = recipients;
			for (RecipientHelper recipient : mRecipients)
				recipient.setOnDefaultStateChangeListener(this);
		}
	}

    public List<GeofenceEventConfig> getGeofenceEvents() {
        return mGeofenceEvents;
    }

    /**
     * Adds the id of each geofence event, in list order, to the request model's event id list.
     */
    public GeofenceLocationRequestModel getLocationEventRequestModel() {
        GeofenceLocationRequestModel geofenceLocationRequestModel =
                new GeofenceLocationRequestModel();
        for (GeofenceEventConfig geofenceEvent : mGeofenceEvents)
            geofenceLocationRequestModel.getEventIds().add(geofenceEvent.getId());
        return geofenceLocationRequestModel;
    }

    /**
     * Null is replaced by an empty list, so getLocationEventRequestModel and writeToParcel always
     * have a list to walk.
     */
    public void setGeofenceEvents(List<GeofenceEventConfig> geofenceEvents) {
        mGeofenceEvents = geofenceEvents;
        if (mGeofenceEvents == null)
            mGeofenceEvents = new ArrayList<>();
    }

	public int getRecipientsCount() {
		return mRecipients == null ? 0 : mRecipients.size();
	}

    /**
     * A linear search that returns the first recipient whose id equals the argument; a null id or
     * no match gives null.
     */
    public RecipientHelper getRecipient(String recipientId) {
        if (recipientId != null) {
            for (RecipientHelper recipient : mRecipients) {
                if (recipientId.equals(recipient.getRecipientId()))
                    return recipient;
            }
        }
        return null;
    }

	/**
	 * Returns the first recipient in list order that is marked default, or null if none is.
	 */
	public RecipientHelper getDefaultRecipient() {
		for (RecipientHelper recipient : mRecipients) {
			if (recipient.isDefault())
				return recipient;
		}
		return null;
	}

	/**
	 * Every recipient's doc-scan result is logged, so the log also shows the recipients left out
	 * of the result.
	 */
	public List<RecipientHelper> getRecipientsWithDocScan() {
		List<RecipientHelper> docScanRecipients = new ArrayList<>();
		for (RecipientHelper recipient : mRecipients) {
			Log.d(TAG, "Recipient " + recipient.getRecipientId() +
					(recipient.getFeatures().canScanDocs() ? " can scan docs" : " cannot scan docs"));
			if (recipient.getFeatures().canScanDocs())
				docScanRecipients.add(recipient);
		}
		return docScanRecipients;
	}

    public List<RecipientHelper> getRecipientsWithAccidents() {
        List<RecipientHelper> accidentRecipients = new ArrayList<>();
        for (RecipientHelper recipient : mRecipients) {
            if (recipient.getFeatures().canCreateAccidents())
                accidentRecipients.add(recipient);
        }
        return accidentRecipients;
    }

    public List<RecipientHelper> getRecipientsWithClaims() {
        List<RecipientHelper> claimRecipients = new ArrayList<>();
        for (RecipientHelper recipient : mRecipients) {
            if (recipient.getFeatures().canCreateClaims())
                claimRecipients.add(recipient);
        }
        return claimRecipients;
    }

    /**
     * Returns false as soon as any recipient can do passenger unlock, and true only when none can,
     * which includes the case of no recipients.
     */
    public boolean isThereAnyRecipientsWithPassengerUnlockDisabled() {
		for(RecipientHelper recipient : mRecipients) {
            if (recipient.getFeatures().canPassengerUnlock()) {
                return false;
            }
        }
		return true;
    }
	
	public boolean isThereAnyRecipientsWithMessagingEnabled() {
		for(RecipientHelper recipient : mRecipients) {
            if (recipient.getFeatures().canMessaging()) {
                return true;
            }
        }
		return false;
    }

	public boolean isThereAnyRecipientsWithRequireLocationServices() {
		for(RecipientHelper recipient : mRecipients) {
			if (recipient.getFeatures().canRequireLocationServices())
				return true;
		}
		return false;
	}

	/**
	 * True only when there is exactly one recipient and its features allow integration app lock;
	 * zero recipients, or two or more, give false whatever their features.
	 */
	public boolean isIntegrationAppLockAllowed() {
		return mRecipients != null && mRecipients.size() == 1 &&
				mRecipients.get(0).getFeatures().canAllowIntegrationAppLock();
	}

	public boolean isThereAnyRecipientsWithELDEnabled() {
		for(RecipientHelper recipient : mRecipients) {
			if (recipient.getFeatures().canEld()) {
				return true;
			}
		}
		return false;
	}

	public List<RecipientHelper> getRecipientsWithMessaging() {
		List<RecipientHelper> messagingRecipients = new ArrayList<>();
		for (RecipientHelper recipient : mRecipients) {
			if (recipient.getFeatures().canMessaging())
				messagingRecipients.add(recipient);
		}
		return messagingRecipients;
	}

	public boolean isThereAnyRecipientsWithBreadcrumbs() {
		for(RecipientHelper recipient : mRecipients) {
			if (recipient.getFeatures().canBreadcrumbTracking()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the four contact fields into a UserModel, then adds one registration model per
	 * recipient, in list order.
	 */
	public RegisterUserModel getRegisterUserModel() {
		UserModel userModel = new UserModel();
		userModel.setFirstName(mFirstName);
		userModel.setLastName(mLastName);
		userModel.setEmail(mEmail);
		userModel.setPhone(mPhone);

		RegisterUserModel registerUserModel = new RegisterUserModel();
		registerUserModel.setUser(userModel);
		for (RecipientHelper recipientHelper : mRecipients) {
			registerUserModel.addRecipient(recipientHelper.getRecipientRegistrationModel());
		}
		return registerUserModel;
	}

	/**
	 * Sets the default flag on every recipient: true where the id equals the argument and false
	 * everywhere else. The argument must be non-null, because equals is called on it.
	 */
	private void overthrowPreviousDefault(String newDefaultRecipientId) {
		for (RecipientHelper recipientHelper : mRecipients) {
			recipientHelper.setDefault(newDefaultRecipientId.equals(recipientHelper.getRecipientId()));
		}
	}

	/**
	 * A RecipientHelper calls this when its default state changes, and it runs the same sweep that
	 * addRecipient uses.
	 */
	@Override
	public void onDefaultStateChanged(String newDefaultRecipientId) {
		overthrowPreviousDefault(newDefaultRecipientId);
	}

	/**
	 * Creates one chat room for each recipient with messaging enabled, in list order, copying its
	 * default flag, id, type and name.
	 */
	public ChatRoomsHelper GetChatRoomHelperList() {
		ChatRoomsHelper chatRoomsHelper = new ChatRoomsHelper();

		for(RecipientHelper rec : getRecipients()){
			if(rec.getFeatures().canMessaging()) {
				ChatRoomsHelper.ChatRoomHelper room = new ChatRoomsHelper.ChatRoomHelper();
				room.setFromDefaultRecipient(rec.isDefaultRecipient());
				room.setRecipientId(rec.getRecipientId());
				room.setRecipientType(rec.getRecipientType());
				room.setRecipientName(rec.getRecipientName());
				chatRoomsHelper.addChatRoom(room);
			}

		}
		return chatRoomsHelper;
	}

	/**
	 * Ids are added in list order; with no recipients, the model's list stays as the model created
	 * it.
	 */
	public RecipientIdListModel getRecipientIdList() {
		RecipientIdListModel recipientIdListModel = new RecipientIdListModel();

		if(mRecipients != null) {
			List<String> recipientList = recipientIdListModel.getRecipients();

			for(int index = 0; index < mRecipients.size(); index ++) {
				recipientList.add(mRecipients.get(index).getRecipientId());
			}
		}

		return recipientIdListModel;
	}

	/**
	 * Cloned recipients are added back through addRecipient, so each clone reports default changes
	 * to the new instance, and default flags are settled again as each one is added.
	 */
	@Override
	public UserHelper clone() {
		UserHelper newUser = new UserHelper();
		newUser.mFirstName = mFirstName;
		newUser.mLastName = mLastName;
		newUser.mEmail = mEmail;
		newUser.mPhone = mPhone;
		for (RecipientHelper recipient : mRecipients) {
			newUser.addRecipient(recipient.clone());
		}
		return newUser;
	}

	/**
	 * Replaces the entry in place without registering the listener or sweeping defaults, as
	 * addRecipient does; the index must be within the current list size.
	 */
	public void setRecipient(RecipientHelper recipient, int index) {
		mRecipients.set(index, recipient);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the private Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeString(mEmail);
		dest.writeString(mPhone);
		dest.writeTypedList(mRecipients);
        dest.writeTypedList(mGeofenceEvents);
	}

	/**
	 * Field initializers run before this body, so both lists already exist for readTypedList to
	 * fill.
	 */
	private UserHelper(Parcel in) {
		mFirstName = in.readString();
		mLastName = in.readString();
		mEmail = in.readString();
		mPhone = in.readString();
		in.readTypedList(mRecipients, RecipientHelper.CREATOR);
        in.readTypedList(mGeofenceEvents, GeofenceEventConfig.CREATOR);
	}
}
