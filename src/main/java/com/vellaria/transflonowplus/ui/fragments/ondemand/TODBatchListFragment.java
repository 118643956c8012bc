/*
 * Shows the on-demand batches of the active recipient and lets the user open one or start a new
 * search. onCreate starts GetTODBatchListOperation through Processor. The observer's onNext stores
 * the returned list and runs PopulateListAsyncTask, which turns each batch into an adapter row
 * with plural-formatted expiry and page counts and a formatted timestamp. The task then installs
 * the adapter on the UI thread and reveals the empty text when there are no rows. The search
 * button appears only when the recipient's remote delivery has fields, and it opens
 * SearchCriteriaFieldsActivity. Tapping a row wraps its confirmation number in a
 * NotificationWrapperModel for TODBatchViewerActivity. The list reloads on pull-to-refresh and on
 * resume when refreshList is set.
 */
package com.vellaria.transflonowplus.ui.fragments.ondemand;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UploadHelper;
import com.vellaria.transflonowplus.data.model.notifications.NotificationModel;
import com.vellaria.transflonowplus.data.model.notifications.NotificationWrapperModel;
import com.vellaria.transflonowplus.data.model.ondemand.TODBatchModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.operations.impl.ondemand.GetTODBatchListOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.ondemand.SearchCriteriaFieldsActivity;
import com.vellaria.transflonowplus.ui.activities.ondemand.TODBatchViewerActivity;
import com.vellaria.transflonowplus.ui.adapters.ondemand.TODBatchAdapter;
import com.vellaria.transflonowplus.ui.fragments.BasePullToRefreshFragment;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class TODBatchListFragment extends BasePullToRefreshFragment {


  private static final String           TAG = LogUtils.makeLogTag(TODBatchListFragment.class);
  /**
   * Prefixed with the log tag to keep the saved-state key specific to this fragment.
   */
  private static final String           KEY_OPERATION_ID  = TAG + "::operation_id";
  private TODBatchListObserver          batchObserver;
  /**
   * -1 means no load is recorded; startProperOperation only starts a fetch while it is below 1,
   * and the observer resets it on completion and on error.
   */
  private long                          mOperationId = - 1;
  private Button                        btn_search;
private TextView                      tv_RecipientName;
  /**
   * When true, the next onResume reloads the list; both onResume and onRefresh clear it
   * afterwards.
   */
  private Boolean                       refreshList = false;

  /**
   * Replaced by the observer's onNext and read by PopulateListAsyncTask on its worker thread.
   */
  private List<TODBatchModel>           batchList;

  private UploadHelper                  remoteDelivery;

  protected OnTODBatchListCallbacks     mListener;

  private TextView                      mEmptyList;


  /**
   * The host activity must implement this; onAttach enforces it.
   */
  public interface OnTODBatchListCallbacks {
    void onBatchSelected(Bundle extras);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // A host that does not implement the interface fails here with a ClassCastException that
      // carries an explanatory message.
      mListener = (OnTODBatchListCallbacks)activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("Activity must implement OnTODBatchListCallbacks interface.");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

      // Starts empty so the populate task has a non-null list even before any result arrives.
      batchList = new ArrayList<>();

      if(savedInstanceState != null) {
          mOperationId = savedInstanceState.getLong(KEY_OPERATION_ID, - 1);
      }

      if (getListAdapter() != null) {
      // Start out with a progress indicator.
      setListShown(false);
    }

      batchObserver = new TODBatchListObserver();

      // Cached once here; onActivityCreated uses it to decide whether the search button is shown.
      remoteDelivery = Chest.getRecipientActived(getActivity()).getRemoteDelivery();

      // The first fetch starts in onCreate, before the view exists; rows are attached to views
      // later by the populate task.
      startProperOperation();

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);



      // Shown only for a non-null remote delivery with at least one field, because the search form
      // is built from those fields.
      if(remoteDelivery != null && remoteDelivery.getFields() != null && remoteDelivery.getFields().size() != 0 ) {
          btn_search.setVisibility(View.VISIBLE);
          btn_search.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  Intent i = new Intent(getActivity(), SearchCriteriaFieldsActivity.class);
                  // The extra key matches the one SearchCriteriaFieldsFragment saves the recipient
                  // helper under.
                  i.putExtra("recipient_model_extra", Chest.getRecipientActived(getActivity()));
                  startActivity(i);



              }
          });
      }else{
          btn_search.setVisibility(View.GONE);
      }

      tv_RecipientName.setText(RecipientHelper.buildRecipientFullName(Chest.getRecipientActived(getActivity())));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_tod_batch_list, container, false);

    assert root != null;

      tv_RecipientName = (TextView) root.findViewById(R.id.tv_recipient_name);
      btn_search=(Button)root.findViewById(R.id.btn_list_bottom);

      initPullToRefresh(root);

    mEmptyList = (TextView) root.findViewById(android.R.id.empty);
    // Stays hidden until a populate run produces zero rows.
    mEmptyList.setVisibility(View.INVISIBLE);
    mEmptyList.setText("No batches");

    // A restored id above zero means a load was recorded, so the refresh indicator is shown.
    if (mOperationId > 0) {
      startRefreshing();
    }

    return root;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    final Bundle extras = new Bundle();

      // Items are the row models built by PopulateListAsyncTask.
      TODBatchAdapter.TODBatchDataModel viewModel = (TODBatchAdapter.TODBatchDataModel)getItem(position);

      // The confirmation number becomes the batch id, and the notification id is left empty.
      startTODBatchViewerActivity(viewModel.getCONFNUMBER(),"");

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putLong(KEY_OPERATION_ID, mOperationId);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloads on resume only when the flag was set; it is cleared afterwards either way.
    if(getRefreshList()) {
        startProperOperation();
    }

      setRefreshList(false);

  }

  @Override
  public void onRefresh() {
    super.onRefresh();

      // A pull starts the same fetch path as the first load.
      startProperOperation();
      setRefreshList(false);
  }

  private void startProperOperation() {
      // The progress dialog is shown first; the fetch itself starts only when no operation id is
      // recorded.
      showProgressDialog(getString(R.string.dialog_progress_loading));

      if(mOperationId < 1) {

          Processor<List<TODBatchModel>> processor = new Processor<>();
          // Each call draws a new id from Processor, and results go to the shared batchObserver.
          processor.performOperation(Processor.getId(), new GetTODBatchListOperation(getActivity()), batchObserver);
      }

  }

  private void startTODBatchViewerActivity(String batchId, String notificationId) {

      // Builds a minimal wrapper that carries only the object id and the notification id, which is
      // all the viewer receives from this screen.
      NotificationWrapperModel notificationModel = new NotificationWrapperModel();
      NotificationModel notification = new NotificationModel();

      notificationModel.setNotification(notification);

      notification.setObjectId(batchId);
      notification.setNotificationId(notificationId);


      TODBatchViewerActivity.launch(getActivity(), notificationModel);
  }

  public Boolean getRefreshList() {
      return refreshList;
  }

  public void setRefreshList(Boolean refreshList) {
      this.refreshList = refreshList;
  }

  private class TODBatchListObserver implements Observer<List<TODBatchModel>> {


      @Override
      public void onNext(List<TODBatchModel> pList) {

          // The list is replaced before the populate task runs, so the task reads the newest
          // result.
          batchList = pList;
          new PopulateListAsyncTask().execute();

      }

      @Override
      public void onCompleted() {
          // Clears the recorded id and stops the pull-to-refresh indicator.
          mOperationId = -1;

          clearRefreshing();
      }

      @Override
      public void onError(Throwable throwable) {
          hideProgressDialog();

          mOperationId = - 1;

          throwable.printStackTrace();

          // The refresh error state is shown only while the fragment still has a BaseActivity.
          BaseActivity base = getBaseActivity();
          if(base != null) {
              clearRefreshingWithError(throwable);

              hideProgressDialog();
          }

      }

  }

  private class PopulateListAsyncTask extends AsyncTask<Void, Void, Integer> {
      /**
       * Captured in onPreExecute, which runs on the UI thread, and then used from doInBackground.
       */
      private BaseActivity mActivity;

      @Override
      protected void onPreExecute() {

          mActivity = getBaseActivity();
      }

      @Override
      protected Integer doInBackground(Void... voids) {
          // Bail out if there's no activity associated with the attaching host

          Integer statusCode = 0;

          ArrayList<TODBatchAdapter.TODBatchDataModel> localList = new ArrayList<>(statusCode);

          // A status of -1 marks a missing activity; onPostExecute turns any non-zero status into
          // an error toast.
          if (mActivity == null) {
              statusCode = -1;
          } else {

              RecipientHelper recipient = new RecipientHelper();

              if(statusCode > 0){
                  recipient = Chest.getRecipientActived(getActivity());
              }

                

                  // Each batch becomes one row; the plural form follows the count and the count is
                  // also formatted in, for example "1" against "5" pages.
                  for (TODBatchModel batch: batchList) {
                      String tempString;

                      TODBatchAdapter.TODBatchDataModel model = new TODBatchAdapter.TODBatchDataModel(batch.getConfirmationNumber());

                      //Expiration days
                     tempString = mActivity.getResources().getQuantityString(R.plurals.tod_batch_expiration_days,
                             batch.getDaysToExpiration(), batch.getDaysToExpiration());
                      model.setmDaysToExpire(tempString);

                      model.setmDocumentTitle(batch.getTitle());

                      //No. page
                      tempString = mActivity.getResources().getQuantityString(R.plurals.tod_batch_number_pages,
                              batch.getNumberOfPages(), batch.getNumberOfPages());
                      model.setmNoPages(tempString);

                      // The server's full timestamp is converted to a display date by
                      // DateFormatter.
                      model.setmTimestamp(DateFormatter.fromFullTimestampToFullDate(batch.getInsertedDateTime()));

                      localList.add(model);

                  }

              final TODBatchAdapter adapter = new TODBatchAdapter(mActivity, localList);

              // The adapter is built on the worker thread but installed on the UI thread, because
              // list views may only be changed there.
              mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {

                      setListAdapter(adapter);
                      // A zero-row result reveals the empty text that onCreateView hid.
                      if(adapter.getCount() <= 0) {
                          mEmptyList.setVisibility(View.VISIBLE);
                      }
                  }
              });

          }

          return statusCode;
      }

      @Override
      protected void onPostExecute(Integer pStatusCode) {

          // Status 0 means success, so no toast is shown; the progress dialog is hidden in every
          // case.
          if(pStatusCode != 0) {
              if (mActivity != null) {

                  mActivity.showToast(ErrorsFabric.getErrorString(mActivity, pStatusCode));
              }
          }

          hideProgressDialog();

      }
  }
}
