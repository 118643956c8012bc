/*
 * Deletes the cached Geotab auth entry from file storage as a Geotab operation. It keeps no
 * persisted value of its own, so only doWork does anything.
 */
package com.vellaria.transflonowplus.eld.geotab.operations;

import android.content.Context;

import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.util.FileBasedCacheHelper;
import com.vellaria.transflonowplus.util.Log;

public class RemoveUserSessionOperation extends GeotabOperation<String> {

    private static final String TAG = Log.getNormalizedTag(RemoveUserSessionOperation.class);


    public RemoveUserSessionOperation(Context context) {
        super(context, "cloud_only");
    }

    @Override
    protected void updatePersisted(String persisted) {
        // No persisted value.
    }

    @Override
    protected String getPersisted() throws JustThrowable {
        return null;
    }

    @Override
    protected String doWork() throws JustThrowable {
        // The helper's boolean becomes "1" or "0" so the result fits the String type parameter.
        boolean removed = FileBasedCacheHelper.removeCache(mContext, "geotab", "auth");
        return removed ? "1" : "0";
    }
}
