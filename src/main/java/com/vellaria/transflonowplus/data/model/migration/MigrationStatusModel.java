/*
 * Pairs a migration id with a status string and carries both through a Parcel. The constants name
 * the expected status values, but setStatus and the two-argument constructor accept any string, so
 * status checks should compare against the constants with equals.
 */
package com.vellaria.transflonowplus.data.model.migration;

import android.os.Parcel;
import android.os.Parcelable;

public class MigrationStatusModel implements Parcelable {
    /** Migration status that indicates the user is still being migrated */
    public static final String MIGRATION_STATUS_INPROGRESS = "inProgress";
    /** Migration status that indicates the user has completed the migration */
    public static final String MIGRATION_STATUS_COMPLETE = "completed";
    /** Migration status that indicates the migration status is unknown */
    public static final String MIGRATION_STATUS_UNKNOWN = "unknown";

    /** Required by Parcelable */
    public static Parcelable.Creator<MigrationStatusModel> CREATOR = new Parcelable.Creator<MigrationStatusModel>() {
        @Override
        public MigrationStatusModel createFromParcel(Parcel source) {
            return new MigrationStatusModel(source);
        }

        @Override
        public MigrationStatusModel[] newArray(int size) {
            return new MigrationStatusModel[size];
        }
    };

    public MigrationStatusModel() {

    }

    /**
     * Builds a status directly, for example new MigrationStatusModel(id,
     * MIGRATION_STATUS_COMPLETE).
     */
    public MigrationStatusModel(String migrationId, String status) {
        this.migrationId = migrationId;
        this.status = status;
    }

    private String migrationId;
    private String status;

    public String getMigrationId() {
        return migrationId;
    }

    public void setMigrationId(String migrationId) {
        this.migrationId = migrationId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes migrationId then status; the private parcel constructor must read in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(migrationId);
        dest.writeString(status);
    }

    /**
     * Reverses writeToParcel; swapping these two reads would put the status into the id field.
     */
    private MigrationStatusModel(Parcel in) {
        this.migrationId = in.readString();
        this.status = in.readString();
    }
}
