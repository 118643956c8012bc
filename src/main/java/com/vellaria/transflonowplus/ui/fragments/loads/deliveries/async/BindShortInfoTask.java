/*
 * Binds the short load-details rows and reports completion through a callback. It reuses the base
 * row sequence with the legs and carrier-instructions steps left empty. After the base has bound
 * the rows and notified the adapter, it calls onBindFinish.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.deliveries.async;

import android.content.Context;
import android.widget.BaseAdapter;

import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadInfoAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.util.Log;

import java.util.List;

public class BindShortInfoTask extends BaseBindLoadInfoTask<LoadShortModel> {

    private static final String TAG = Log.getNormalizedTag(BindFullInfoTask.class);
    private FinishBindCallback mCallback;

    public BindShortInfoTask(Context context, LoadInfoAdapter.OnLoadViewEvents mViewListener,
                             LoadShortModel load, BaseAdapter adapter, List<DelegateAdapterDataModel> adapterList, RecipientHelper recipient, FinishBindCallback callback, boolean isFromCache) {
        super(context, mViewListener, load, adapter, adapterList, recipient, isFromCache);
        mCallback = callback;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The callback runs only after rows are bound and the adapter is notified; mCallback must
        // be non-null.
        super.onPostExecute(result);
        mCallback.onBindFinish();
    }

    /**
     * Short info adds no legs or carrier-instructions rows.
     */
    @Override
    protected void addLegs() {
        //do nothing
    }

    @Override
    protected void addCarrierSpecialInstructions() {
        //do nothing
    }

    public interface FinishBindCallback {
        void onBindFinish();
    }
}
