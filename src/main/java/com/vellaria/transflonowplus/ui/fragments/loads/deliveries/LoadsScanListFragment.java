package com.vellaria.transflonowplus.ui.fragments.loads.deliveries;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadsScanAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoadsScanListFragment extends LoadsListFragment implements LoadsScanAdapter.LoadScanIconListener {

    @Override
    protected void buildLoadListView() {
        // Execute the AsyncTask
        new BuildLoadListAsyncTask().execute();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle args = new Bundle();
        // Rows are either load models or the trailing "other documents" item; anything that is not
        // a load opens a general document scan.
        LoadsScanAdapter.LoadScanItem viewModel = (LoadsScanAdapter.LoadScanItem) getItem(position);

        if (viewModel instanceof LoadsScanAdapter.ShortLoadInfoDataModel) {
            args.putParcelable(OnLoadListCallbacks.EXTRA_LOAD, ((LoadsScanAdapter.ShortLoadInfoDataModel) viewModel).getShortModel());
            args.putBoolean(OnLoadListCallbacks.EXTRA_FROM_LIST, true);
            mListener.onLoadSelected(args);
        } else {
            // Launch scan for other documents.
            Intent goToScanRt = this.getScanIntent(getBaseActivity(), mRecipientId);
            if (goToScanRt != null) {
                startActivity(goToScanRt);
            }
        }
    }

    @Override
    public void startLoadScan(LoadShortModel load) {
        RecipientHelper recipient = Chest.getRecipientActived(getActivity());
        Intent uploadIntent = ResolveNextUploadActivity.getDocScanIntent(getActivity(), recipient, null, load.getId(), load.getScanLoadNumber(), load.getBolNumber(), load.getTo() != null ? load.getTo().getZip() : "");
        // A different upload source than the parent, so uploads started here report this screen.
        uploadIntent.putExtra("extra_upload_source", "go_to_load_scan_list_view");
        getActivity().startActivity(uploadIntent);
    }

    private class BuildLoadListAsyncTask extends AsyncTask<Void, Void, Integer> {

        // Reference to the current base activity.
        private BaseActivity mActivity;

        @Override
        protected void onPreExecute() {
            mActivity = getBaseActivity();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The result status.
            int value = 0;
            int loadCount = mLoads.size();
            // Create a list for the info data models;
            List<LoadsScanAdapter.LoadScanItem> loadList = new ArrayList<>(loadCount);

            // Check for valid activity.
            if (mActivity != null) {
                // Convert each load from the category list to viewer model for the list.
                for (LoadShortModel loadModel : mLoads) {
                    // Create the model for this load
                    LoadsScanAdapter.ShortLoadInfoDataModel load = new LoadsScanAdapter.ShortLoadInfoDataModel(loadModel.getId());
                    load.setShortModel(loadModel);
                    // The load number is used as is, without the parent's "#" prefix.
                    load.setLoadName(loadModel.getLoadNumber());

                    // Add this to the list...
                    loadList.add(load);
                }

                // Create other documents item at the end of the list.
                loadList.add(new LoadsScanAdapter.LoadScanItem(mActivity.getString(R.string.load_scan_other_documens)));

                // Create the ListAdapter with our array list.
                final LoadsScanAdapter adapter = new LoadsScanAdapter(mActivity.getApplicationContext(), loadList, LoadsScanListFragment.this);

                // Set Adapter on UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Set error status as the activity reference was invalid.
                value = -1;
            }

            // Return the operation value.
            return value;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Update display with any error.
            if (result != 0) {
                if (mActivity != null) {
                    mActivity.showToast(ErrorsFabric.getErrorString(mActivity, result));
                }
            }

            // Remove the progress dialog (no matter what).
            hideProgressDialog();

            // Unlike the parent, this runs without checking that the fragment is still visible or
            // not being removed.
            if (mLoads.size() == 0) {
                setEmptyText(emptyText);
            }
        }
    }

    private Intent getScanIntent(Context context, String recipientId) {
        Intent goToScanRt = null;
        // Uses the recipient id from the arguments, while startLoadScan uses the active recipient.
        RecipientHelper recipient = Chest.getUserHelper(context).getRecipient(recipientId);

        // Create launch intent based on feature success.
        if (recipient != null && recipient.getFeatures().canScanDocs()) {
            // No load details are passed, so this scan is not tied to any load.
            goToScanRt = ResolveNextUploadActivity.getDocScanIntent(context, recipient, null);
            goToScanRt.putExtra("extra_upload_source", "go_to_load_scan_list_view");
        }
        // Finally return the processed scan intent for proper linking.
        return goToScanRt;
    }
}
