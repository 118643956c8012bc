package com.vellaria.transflonowplus.processor.operations.impl.ondemand;

import android.content.Context;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.ondemand.TODBatchListWrapperObject;
import com.vellaria.transflonowplus.data.model.ondemand.TODBatchModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.processor.net.TransFloApi;
import com.vellaria.transflonowplus.processor.operations.base.CachedOperation;
import com.vellaria.transflonowplus.util.Log;

import java.util.List;

/**
 * Operation: GetTODBatchListOperation
 * Get the list of TOD Batch. This operation will get a list of TOD Batch from the server, save them
 * in the local database and returns the list.
 */
public class GetTODBatchListOperation extends CachedOperation<List<TODBatchModel>> {
    private static final String TAG = Log.getNormalizedTag(GetTODBatchListOperation.class);

    /**
     * Captured once at construction: the cache is written and read under the recipient that was
     * active when the operation was created.
     */
    private String currentDivisionId;

    /**
     * Constructor for GetTODBatchListOperation
     * @param context Context
     */
    public GetTODBatchListOperation(Context context) {
        super(context);

        currentDivisionId = Chest.getRecipientActived(context).getRecipientId();
    }

    @Override
    protected void updatePersisted(List<TODBatchModel> updated) throws JustThrowable {
        // The provider stores the wrapper type, so the fresh list is wrapped before it is saved
        // under the captured division id.
        TODBatchListWrapperObject list = new TODBatchListWrapperObject();
        list.setBatchList(updated);

        mProviderHelper.persistTODBatchList(list, currentDivisionId);
    }

    @Override
    protected List<TODBatchModel> getPersisted() throws JustThrowable {
        return mProviderHelper.getTODBatchListByDivisionId(currentDivisionId);
    }

    @Override
    protected List<TODBatchModel> doWork() throws JustThrowable {
        // The request uses the id captured in the constructor, so the fetched list matches the
        // division it is cached under.
        String result = TransFloApi.getOnDemandBatches(mContext, currentDivisionId);

        JsonHandler<TODBatchListWrapperObject> TODBatchListModelHandler = new JsonHandler<>();
        return TODBatchListModelHandler.fromJsonString(result, TODBatchListWrapperObject.class).getBatchList();
    }
}
