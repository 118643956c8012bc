/*
 * Parcelable description of a geofence event: its id, the title and text of the notification to
 * show, and an attached mobile feature action. Fields are only readable here; instances are built
 * through the parcel constructor and CREATOR, which read in the same order writeToParcel writes.
 */
package com.vellaria.transflonowplus.data.model.geofence;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellaria.transflonowplus.data.model.configs.features.MobileFeatureModel;

public class GeofenceEventConfig implements Parcelable {

	private int id;
	private String notificationTitle;
	private String notificationText;
	private MobileFeatureModel action;
	
	protected GeofenceEventConfig(Parcel in) {
		id = in.readInt();
		notificationTitle = in.readString();
		notificationText = in.readString();
		// The action is a nested Parcelable, so its class loader is passed for the read; it comes
		// back null if null was written.
		action = in.readParcelable(MobileFeatureModel.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(notificationTitle);
		dest.writeString(notificationText);
		// Must mirror the constructor: int id, two strings, then the nested action.
		dest.writeParcelable(action, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getId() {
		return id;
	}
	
	public String getNotificationTitle() {
		return notificationTitle;
	}
	
	public String getNotificationText() {
		return notificationText;
	}
	
	public MobileFeatureModel getAction() {
		return action;
	}
	
	public static final Creator<GeofenceEventConfig> CREATOR = new Creator<GeofenceEventConfig>() {
		@Override
		public GeofenceEventConfig createFromParcel(Parcel in) {
			return new GeofenceEventConfig(in);
		}
		
		@Override
		public GeofenceEventConfig[] newArray(int size) {
			return new GeofenceEventConfig[size];
		}
	};
}
