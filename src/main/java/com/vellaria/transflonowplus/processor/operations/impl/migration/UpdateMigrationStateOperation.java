/*
 * Sends a migration status for one migration id to the server and returns the status parsed from
 * the reply. The parsed result is a separate MigrationStatusModel from the one sent. The
 * default-headers flag passes straight through to the API call, and nothing is cached locally.
 */
package com.vellaria.transflonowplus.processor.operations.impl.migration;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.migration.MigrationStatusModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;

public class UpdateMigrationStateOperation extends Operation<MigrationStatusModel> {

    private static final String TAG = Log.getNormalizedTag(UpdateMigrationStateOperation.class);

    private final String migrationId;

    /**
     * Status payload sent to the server; this class only reads it.
     */
    private final MigrationStatusModel model;

    /**
     * Forwarded unchanged to TransFloApi.updateMigrationState; the three-argument constructor sets
     * it to false.
     */
    private final boolean mPutDefaultHeaders;

    public UpdateMigrationStateOperation(Context applicationContext, String id, MigrationStatusModel status) {
        // Convenience form that sends the update without the default headers.
        this(applicationContext, id, status, false);
    }

    public UpdateMigrationStateOperation(Context applicationContext, String id, MigrationStatusModel status, boolean putDefaultHeaders){
        super(applicationContext);
        migrationId = id;
        model = status;
        mPutDefaultHeaders = putDefaultHeaders;
    }

    @Override
    protected MigrationStatusModel doWork() throws JustThrowable {
        String result = TransFloApi.updateMigrationState(mContext, migrationId, model, mPutDefaultHeaders);

        JsonHandler<MigrationStatusModel> jsonHandler = new JsonHandler<>();
        // The returned status comes from the server reply, not from the model that was sent.
        MigrationStatusModel stateModel = jsonHandler.fromJsonString(result, MigrationStatusModel.class);

        return stateModel;
    }
}
