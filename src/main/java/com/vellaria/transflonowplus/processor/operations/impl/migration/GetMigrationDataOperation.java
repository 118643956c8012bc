/*
 * Fetches the migration configuration for one migration id and parses it into a
 * MigrationConfigModel. The parsed model is returned as-is, with no caching and no null check. The
 * default-headers flag is passed straight through to the API call.
 */
package com.vellaria.transflonowplus.processor.operations.impl.migration;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.migration.MigrationConfigModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.Operation;
import com.vellaria.transflonowplus.util.Log;

public class GetMigrationDataOperation extends Operation<MigrationConfigModel> {

    private static final String TAG = Log.getNormalizedTag(GetMigrationDataOperation.class);

    /**
     * Identifier sent to the API to select which migration's data to fetch.
     */
    private final String migrationId;

    /**
     * Forwarded unchanged to TransFloApi.getMigrationData; the two-argument constructor sets it to
     * false.
     */
    private final boolean mPutDefaultHeaders;

    public GetMigrationDataOperation(Context applicationContext, String id) {
        // Convenience form that requests without the default headers.
        this(applicationContext, id, false);
    }

    public GetMigrationDataOperation(Context applicationContext, String id, boolean putDefaultHeaders) {
        super(applicationContext);
        this.migrationId = id;
        this.mPutDefaultHeaders = putDefaultHeaders;
    }

    @Override
    protected MigrationConfigModel doWork() throws JustThrowable {
        String result = TransFloApi.getMigrationData(mContext, migrationId, mPutDefaultHeaders);
        Log.d(TAG, "result = " + result);

        JsonHandler<MigrationConfigModel> jsonHandler = new JsonHandler<>();
        // Whatever the parser yields is returned directly, so a reply that fails to parse into an
        // object reaches the caller as-is.
        MigrationConfigModel migrationModel = jsonHandler.fromJsonString(result, MigrationConfigModel.class);

        return migrationModel;
    }
}
