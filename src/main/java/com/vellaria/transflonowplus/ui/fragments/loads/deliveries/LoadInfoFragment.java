/*
 * Shows one load in a pull-to-refresh list with a workflow action bar, and lets the driver send
 * workflow status messages for it. onCreate takes the short load model, the full model and the
 * recipient from saved state or from the arguments. Each resume, manual refresh or network change
 * calls updateLoadInformation, which fetches the delivery from the cloud or the cache. The result
 * reaches mGetFullDeliveryObserver, which stores the full model and rebinds the list through
 * BindShortInfoTask and then BindFullInfoTask. After a cloud fetch completes, the load's
 * notifications are marked read and the next workflow step is worked out; a sent status message
 * leads to another fetch.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.deliveries;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStep;
import com.vellaria.transflonowplus.data.model.helpers.FormMessageHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientMessageModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.data.provider.TransFloContract;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.messages.SendMessageToRecipientOperation;
import com.vellaria.transflonowplus.processor.operations.impl.notifications.PutNotificationsUpdateOperation;
import com.vellaria.transflonowplus.ui.activities.base.BaseActivity;
import com.vellaria.transflonowplus.ui.activities.loads.ContentsInfoActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.ResolveNextUploadActivity;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadInfoAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.loadinfo.LoadContentsDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.fragments.BasePullToRefreshFragment;
import com.vellaria.transflonowplus.ui.fragments.loads.deliveries.async.BindFullInfoTask;
import com.vellaria.transflonowplus.ui.fragments.loads.deliveries.async.BindShortInfoTask;
import com.vellaria.transflonowplus.ui.fragments.loads.util.ConfirmationDialogFragment;
import com.vellaria.transflonowplus.ui.fragments.messages.form.ChooseFormDialogFragment;
import com.vellaria.transflonowplus.ui.widgets.loads.WorkFlowAction;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.NetUtil;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.images.ScanChooserDialogHelper;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * Acts as its own listener for the scan button, the workflow action bar, the status message
 * chooser and the adapter's load view events. The fields mLoad, mShortLoad, isFromCache and
 * scanChooserDialogDismissed are shared by these callbacks and the async tasks.
 */
public class LoadInfoFragment extends BasePullToRefreshFragment implements View.OnClickListener, WorkFlowAction.WorkflowActionListener, ChooseFormDialogFragment.OnStatusMessageChosenListener, LoadInfoAdapter.OnLoadViewEvents {
    /**
     * Tag for logs
     */
    private static final String TAG = LogUtils.makeLogTag(LoadInfoFragment.class);

    public static int i = 0;

    /**
     * Row models shared by reference with mAdapter and handed to both bind tasks, which fill this
     * list and update the adapter.
     */
    private List<DelegateAdapterDataModel> mAdapterDataList = new ArrayList<DelegateAdapterDataModel>();

    private LoadInfoAdapter mAdapter;

    private static final String KEY_LOAD_SHORT = "load_short";

    private static final String KEY_LOAD_FULL = "load_full";

    /**
     * Also used as the saved-state key for mRecipient.
     */
    public static final String KEY_LOAD_RECIPIENT = "load_recipient";

    /**
     * Summary model taken from the arguments or saved state. getBaseLoad prefers it over mLoad.
     */
    private LoadShortModel mShortLoad;

    /**
     * Full model. It is set from saved state or by the fetch observer's onNext, and stays null
     * until one of these supplies it.
     */
    private LoadFullModel mLoad;

    /**
     * This is the load id
     */
    private long mLoadId;

    /**
     * The actual recipient id
     */
    private String mRecipientId;

    /**
     * This is the loaded recipient helper
     */
    private RecipientHelper mRecipient;

    /**
     * Flag to determine if we are displaying cached data or not.
     */
    private boolean isFromCache;

    /**
     * The actual view for workflow
     */
    private WorkFlowAction actionView;

    /**
     * Sends workflow status and end-of-workflow messages; every result goes to
     * mSendMessageObserver.
     */
    private Processor<RecipientMessageModel> mStatusProcessor;

    /**
     * Once the short bind has finished, fetchLoadInfo skips it and binds only the full model. The
     * flag is not saved, so it starts false again after recreation.
     */
    private boolean mBindShortFinished;

    /**
     * Id of the latest getDeliveryById call, kept so onStop can cancel it.
     */
    private long fetchOperationId;

    /**
     * Flag to indicate that the scan chooser dialog has been hidden/shown.
     */
    public boolean scanChooserDialogDismissed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts as dismissed so that onResume does not open the scan chooser until a workflow
        // step or a form result asks for it.
        scanChooserDialogDismissed = true;

        if (savedInstanceState != null) {
            // On recreation only the three models come back; mLoadId and mRecipientId are not
            // saved, so later fetches take the id from getBaseLoad.
            mShortLoad = savedInstanceState.getParcelable(KEY_LOAD_SHORT);

            mLoad = savedInstanceState.getParcelable(KEY_LOAD_FULL);

            mRecipient = savedInstanceState.getParcelable(KEY_LOAD_RECIPIENT);

        } else {
            // Fetch the current id that will allow us to determine what delivery to display.
            Bundle mArguments = getArguments();
            // Arguments are required on first creation; if none were set, mArguments is null and
            // this line throws.
            mLoadId = mArguments.getLong("load_id");
            mShortLoad = mArguments.getParcelable("load");

            mRecipientId = mArguments.getString("load_recipient_id");
            // Must run after mShortLoad and mRecipientId are set, because restoreRecipient matches
            // on the base load or falls back to the recipient id.
            mRecipient = restoreRecipient();

            if (mRecipient == null) {
                // No matching recipient was found: an error with code -1 is shown, but creation
                // continues.
                showError(new JustThrowable(-1));
            }
        }
        // A new processor is made on every creation, including recreation from saved state.
        mStatusProcessor = new Processor<RecipientMessageModel>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.layout_ptr_plus_list, container, false);

        actionView = (WorkFlowAction) mRoot.findViewById(R.id.workflow_actions);

        // Workflow step taps come back through OnAction.
        actionView.setEventListener(this);

        // Make sure we setup the pull to refresh view.
        initPullToRefresh(mRoot);

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null models are allowed here; a Bundle stores and returns null parcelables.
        outState.putParcelable(KEY_LOAD_FULL, mLoad);
        outState.putParcelable(KEY_LOAD_SHORT, mShortLoad);
        outState.putParcelable(KEY_LOAD_RECIPIENT, mRecipient);

    }

    /**
     * This is the main interface callback for when the system is set into a "refresh" mode.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // A null source lets updateLoadInformation pick cloud or cache from the current
        // connectivity.
        updateLoadInformation(null);
    }

    /**
     * Called immediately after the {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * method has returned, but before any saved state has been restored in to the view.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, android.os.Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built here, not in onCreate, so that getActivity is attached; it shares
        // mAdapterDataList with the bind tasks.
        mAdapter = new LoadInfoAdapter(getActivity(), mAdapterDataList);
        setListAdapter(mAdapter);

        // Data available at this point came from the arguments or saved state, so it is bound as
        // cached until a cloud fetch clears the flag.
        isFromCache = true;

        // Binds whatever models are already present, so the list shows content before the first
        // fetch returns.
        fetchLoadInfo();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume starts a new fetch, so the list and action bar are refreshed after
        // returning from scan, form or contents screens.
        updateLoadInformation(null);

        // Reopens the scan chooser when a step asked for it (flag false) but the dialog was not
        // yet shown or was lost, and only once a full model exists.
        if (!scanChooserDialogDismissed && mLoad != null) {
            showScanChooserDialog();
        }
    }


    /**
     * Cancels the pending delivery fetch operation, if any.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Zero means no fetch was started, so nothing is cancelled.
        if (fetchOperationId > 0L) {
            Processor.clearOperation(fetchOperationId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK
        if (requestCode == 1000 && resultCode == -1) {
            // The form screen reports whether the scan chooser should follow the sent form.
            Boolean isPostScanOperation = data.getBooleanExtra("post_scan_operation", false);

            if (isPostScanOperation) showScanChooserDialog();
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Clicked rows are expected to be contents rows; the leg model is passed under "leg_model"
        // to the contents screen.
        final LoadContentsDelegateAdapter.LoadContentsDataModel viewModel = (LoadContentsDelegateAdapter.LoadContentsDataModel) getItem(position);

        Bundle extra = new Bundle();
        extra.putParcelable("leg_model", viewModel.getData());

        onDeliveryContentsSelected(extra);
    }


    @Override
    public void onClick(View v) {
        // Only the mobile scan button is handled; clicks on any other view are ignored.
        switch (v.getId()) {
            case R.id.btn_delivery_scan_with_mobile:

                if (getBaseLoad() != null) {
                    // The scan intent carries the recipient, load id, scan load number, BOL number
                    // and the destination zip, or an empty zip when the load has no destination.
                    Intent i = ResolveNextUploadActivity.getDocScanIntent(getActivity(), mRecipient, null, getBaseLoad().getId(), getBaseLoad().getScanLoadNumber(), getBaseLoad().getBolNumber(), getBaseLoad().getTo() != null ? getBaseLoad().getTo().getZip() : "");
                    // Tags the upload so the scan flow knows it started from the load view.
                    i.putExtra("extra_upload_source", "go_to_load_view");

                    startActivity(i);
                }

                break;
        }
    }


    /**
     * This is the listener used when we transition between a online to offline state and vise versa
     */
    @Override
    public void networkOnline() {
        // The explicit source overrides the connectivity check in updateLoadInformation.
        updateLoadInformation("cloud_only");
    }

    /**
     * This is the listener method used when we transition from a online to offline state.
     */
    @Override
    public void networkOffline() {
        // Forces a cache read even if connectivity reports online.
        updateLoadInformation("cache_only");
    }


    /**
     * This method is called when the user makes in interface request or network requests updates.
     */
    private void updateLoadInformation(String source) {
        // An explicit source wins; a null or empty one follows connectivity. For example, offline
        // with null gives "cache_only" and the offline footer, while online with "cache_only" (the
        // retry from processError) shows the backend error footer instead.
        boolean isOnline = NetUtil.isNetworkAvailable(getBaseActivity());
        if (TextUtils.isEmpty(source)) {
            source = isOnline ? "cloud_only" : "cache_only";
        }

        // The action bar stays hidden while fetching; only BindWorkflowActionAsync or a
        // confirmation cancel puts a step back on it.
        startRefreshing();
        actionView.setVisibility(View.GONE);

        if (getBaseLoad() != null) {
            // The current model's id replaces the argument id, which is needed after recreation
            // because mLoadId is not saved.
            mLoadId = getBaseLoad().getId();
        }
        // The result arrives at mGetFullDeliveryObserver; the returned id lets onStop cancel the
        // call.
        fetchOperationId = ProcessorHelper.getInstance().getDeliveryById(mLoadId, source, mGetFullDeliveryObserver);

        // isFromCache is set from the source requested here; the observer's onCompleted reads it
        // to decide whether to run the notification and workflow tasks.
        if (source.equals("cache_only")) {
            isFromCache = true;

            // prompt user we are offline
            if (!isOnline) {
                displayOfflineFooterMessage(true, getString(R.string.offline_message_list_sync));

            } else {
                displayOfflineFooterMessage(true, getString(R.string.backend_error_message_list_sync));
            }
        } else {
            isFromCache = false;
            displayOfflineFooterMessage(false, null);
        }
    }

    /**
     * Does nothing once the fragment has no activity. Otherwise, unless the failed fetch already
     * read the cache, it retries the same load from the cache.
     */
    private void processError() {
        BaseActivity activity = getBaseActivity();

        if (activity != null) {
            actionView.setVisibility(View.GONE);

            clearRefreshing();

            // By default, we retry using the cache if the initial call failed.
            if (!isFromCache) {
                // Retries only after a cloud failure; without this check a failing cache read
                // would call this method again and again.
                updateLoadInformation("cache_only");
            }
        }
    }

    @Override
    protected void displayOfflineFooterMessage(boolean show, String msg) {
        // While the footer is shown, the action bar is always hidden.
        if (show) actionView.setVisibility(View.GONE);
        super.displayOfflineFooterMessage(show, msg);

    }

    private LoadShortModel getBaseLoad() {
        // Returns mShortLoad when set, otherwise mLoad, which works as a LoadShortModel here; it
        // is null only when neither model exists.
        return mShortLoad == null ? (mLoad == null ? null : mLoad) : mShortLoad;
    }

    /**
     * This observation object handles processing the result once we have fetched the delivery information for the current delivery view.
     */
    private Observer<LoadFullModel> mGetFullDeliveryObserver = new Observer<LoadFullModel>() {
        @Override
        public void onNext(LoadFullModel loadFullModel) {
            // Also closes any progress dialog that was open when the fetch result arrived.
            hideProgressDialog();

            if (loadFullModel != null) {
                // A null result keeps the previous full model and skips rebinding.
                mLoad = loadFullModel;

                Log.d(TAG, "loadFullModel = " + loadFullModel);

                // When the data is set, we simply need to update the adapter view.
                fetchLoadInfo();
            }

        }

        @Override
        public void onCompleted() {
            // Workflow actions and notification updates run only for cloud data; after a cache
            // read the action bar stays hidden.
            clearRefreshing();
            if (mLoad != null && !isFromCache) {
                // Run a async task to run update notifications
                new UpdateNotificationsTask().execute(mLoad.getId());

                // Run async task here to Determine what the workflow operation next is, and if there is one.
                new BindWorkflowActionAsync().execute(mLoad);
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Falls back to the cache unless this fetch already read the cache.
            processError();
        }
    };

    /**
     * Lets code outside this fragment mark the scan chooser as shown or dismissed.
     */
    public void setScanChooserDialogDismissed(boolean mScanChooserDialogDismissed) {
        this.scanChooserDialogDismissed = mScanChooserDialogDismissed;
    }

    /**
     * Sets the title to "#" plus the load number, or empty without one. The short bind runs first
     * and starts the full bind from its callback. For example, the first call with only the
     * argument model binds short rows; after the fetch, the flag is true, so only full rows are
     * bound.
     */
    protected void fetchLoadInfo() {

        if (getBaseLoad() != null) {
            String title = TextUtils.isEmpty(this.getBaseLoad().getLoadNumber()) ? "" : ("#" + this.getBaseLoad().getLoadNumber());

            // Assumes the fragment is still attached, since getBaseActivity is used without a null
            // check.
            getBaseActivity().setTitle(title);
        }

        if (mShortLoad != null && !mBindShortFinished) {
            mBindShortFinished = false;
            new BindShortInfoTask(getActivity(), this, mShortLoad, mAdapter, mAdapterDataList, mRecipient,
                    new BindShortInfoTask.FinishBindCallback() {

                        @Override
                        public void onBindFinish() {
                            mBindShortFinished = true;
                            if (mLoad != null) {
                                // The callback reads mLoad and isFromCache when the short bind
                                // ends, so a full model fetched meanwhile is still bound.
                                new BindFullInfoTask(getBaseActivity(), LoadInfoFragment.this, mLoad, mAdapter, mAdapterDataList, mRecipient, isFromCache)
                                        .execute();
                            }
                        }
                    }, isFromCache).execute();

        } else if (mLoad != null) {
            new BindFullInfoTask(getBaseActivity(), LoadInfoFragment.this, mLoad, mAdapter, mAdapterDataList, mRecipient, isFromCache).execute();
        }

    }

    /**
     * This method is responsible for restoring the correct recipient helper for building this view.
     *
     * @return The correct recipient helper for this view.
     */
    private RecipientHelper restoreRecipient() {
        // With a base load, the recipient whose id matches the load's recipient id is returned.
        // Without one, the first pass returns the lookup for mRecipientId. An empty list gives
        // null in both cases, as does a base load with no match.
        List<RecipientHelper> mFoundRecipients = Chest.getUserHelper(getBaseActivity()).getRecipients();

        for (RecipientHelper mRecipient : mFoundRecipients) {   //checking matching recipient
            if (getBaseLoad() != null) {
                if (mRecipient.getRecipientId().equals(getBaseLoad().getRecipientId())) {
                    return mRecipient;
                }
            } else if (!StringUtils.isEmpty(mRecipientId)) {
                return Chest.getUserHelper(getBaseActivity()).getRecipient(mRecipientId);
            }

        }
        return null;
    }

    /*
     * This method is called on a successful load view event.
     * @param b Hosts the event bundle for the callback event.
     */
    public void onDeliveryContentsSelected(Bundle b) {
        // Passes the selected leg's bundle as extras to the contents screen.
        Intent i = new Intent(getActivity(), ContentsInfoActivity.class);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void OnAction(LoadWorkflowStep operation) {
        // Acts only on steps with exactly one item. One status id is looked up. If it is unknown
        // and negative, for example -3, a default status with id -3 is sent. An unknown
        // non-negative id does nothing. Any other count of ids opens the chooser.
        if (operation != null && operation.getItems().size() == 1) {

            if (operation.getItems().get(0).getStatusMessageIdList().size() == 1) { //if there's only one message from List

                List<FormMessageHelper> statusItems = mRecipient.GetStatusMessageListByIdList(operation.getItems().get(0).getStatusMessageIdList());

                if (statusItems.size() > 0) {
                    onStatusMessageChosen(statusItems.get(0), operation);
                } else {
                    if (operation.getItems().get(0).getStatusMessageIdList().get(0) < 0) {
                        FormMessageHelper statusDefault = new FormMessageHelper();
                        statusDefault.setStatusId(operation.getItems().get(0).getStatusMessageIdList().get(0));
                        onStatusMessageChosen(statusDefault, operation);
                    }
                }
            } else {
                ShowStatusMessageListDialog(operation);
            }

        }
    }

    private void showScanChooserDialog() {
        // getActivity must be non-null when this runs, as its fragment manager is used without a
        // check.
        ScanChooserDialogHelper.ScanChooserDialog scanChooserDialog = ScanChooserDialogHelper.createChooserDialog(getBaseLoad());
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag(ScanChooserDialogHelper.class.getName());

        // Shows the dialog only when none with this tag exists or it is detached, so repeated
        // calls do not stack dialogs.
        if (prev == null || prev.isDetached()) {
            scanChooserDialog.show(fm, ScanChooserDialogHelper.class.getName());
            // Marked as not dismissed, so onResume reopens it until
            // setScanChooserDialogDismissed(true) is called.
            scanChooserDialogDismissed = false;
        }
    }

    public void ShowStatusMessageListDialog(LoadWorkflowStep operation) {
        // Only the first item's status ids are offered; the choice comes back through
        // onStatusMessageChosen, and a cancel comes back through cancelled.
        List<FormMessageHelper> statusList = mRecipient.GetStatusMessageListByIdList(operation.getItems().get(0).getStatusMessageIdList());

        ChooseFormDialogFragment chooseMessDialog = ChooseFormDialogFragment.getInstance(statusList, operation);
        chooseMessDialog.setmListener(this);
        String KEY_STATUS_LIST_DIALOG = "chooseStatusMessageDialog";
        chooseMessDialog.show(getFragmentManager(), KEY_STATUS_LIST_DIALOG);


    }

    @Override
    public void onStatusMessageChosen(final FormMessageHelper status, final LoadWorkflowStep operation) {
        // Type 1 or any fields means a form screen is opened, with its result returned to
        // onActivityResult. Otherwise the status is sent after an optional confirmation.
        if (status.getType() == 1 || !status.getFields().isEmpty()) {
            buildFormMessage(status, operation);
        } else {
            if (operation.getItems().get(0).isShowConfirmation()) {
                showConfirmationDialog(status, operation);
            }else{
                sendSimpleLoadMessage(status, operation);
            }
            // Clearing the flag makes mSendMessageObserver show the scan chooser once the message
            // is sent, and onResume reopen it if needed.
            if (operation.getItems().get(0).isShowScanMenu()) {
                scanChooserDialogDismissed = false;
            }
        }
    }

    @Override
    public void cancelled() {
        // A cancelled chooser refetches the load, which rebuilds the hidden action bar.
        updateLoadInformation(null);
    }


    public void showConfirmationDialog(final FormMessageHelper status, final LoadWorkflowStep operation) {

        final ConfirmationDialogFragment mConfirmationDialog = ConfirmationDialogFragment.getInstance(operation.getItems().get(0).getConfirmationText());
        mConfirmationDialog.setmListener(new ConfirmationDialogFragment.ConfirmationListener() {
            @Override
            public void OnConfirmation(boolean okPressed) {
                if (okPressed) {

                    sendSimpleLoadMessage(status, operation);
                } else {
                    // On cancel the action bar gets the next step for the current full model
                    // again, since nothing was sent.
                    actionView.InitView(mRecipient.getLoadWorkflowHelper().getNextLoadOperation(mLoad));
                }

            }
        });
        String confirmation_dialog_tag = "CONFIRMATION_DIALOG";
        mConfirmationDialog.show(getFragmentManager(), confirmation_dialog_tag);
    }

    public void sendSimpleLoadMessage(FormMessageHelper status, LoadWorkflowStep operation) {
        sendMessage(getRecipientMessageModel(status, operation));
    }

    public void sendEndWorkFlowMessage() {
        sendMessage(createEndWorkflow());
    }

    private void sendMessage(RecipientOutgoingMessageModel message) {
        showProgressDialog(R.string.dialog_progress_sending);
        // Each send gets a new operation id; progress is closed by mSendMessageObserver on success
        // or on error.
        mStatusProcessor.performOperation(Processor.getId(), new SendMessageToRecipientOperation(getActivity(), message), mSendMessageObserver);
    }

    private RecipientOutgoingMessageModel getRecipientMessageModel(FormMessageHelper status, LoadWorkflowStep operation) {
        RecipientOutgoingMessageModel message = new RecipientOutgoingMessageModel();
        // Coordinates are added only when a last location is known; otherwise the message has
        // none.
        if (Chest.getLastKnowLocation() != null) {
            message.setLocationLatitude(String.valueOf(Chest.getLastKnowLocation().getLatitude()));
            message.setLocationLongitude(String.valueOf(Chest.getLastKnowLocation().getLongitude()));
        }
        message.setRecipientId(mRecipient.getRecipientId());
        message.setStopId(operation.getStopId());
        message.setLoadId(operation.getLoadId());
        // The stop, load and leg ids come from the step, while the load number comes from the full
        // model, or is empty without it.
        message.setLoadNumber(mLoad != null ? mLoad.getLoadNumber() : "");
        message.setForm(true);
        message.setMessage(status.getStatus());
        message.setIsWorkflowMessage(true);
        message.setLegId(operation.getLegId());
        message.setWorkflowStep(operation.getWorkflowStepKey());
        // A normal step message; createEndWorkflow builds the one with this flag set.
        message.setEndWorkflow(false);
        return message;
    }

    /**
     * Needs mLoad to be non-null. The message carries no stop, leg, status text or location, only
     * the recipient, load and end flag.
     */
    private RecipientOutgoingMessageModel createEndWorkflow() {
        RecipientOutgoingMessageModel message = new RecipientOutgoingMessageModel();
        message.setRecipientId(mRecipient.getRecipientId());
        message.setLoadId(mLoad.getId());
        message.setLoadNumber(mLoad.getLoadNumber());
        message.setEndWorkflow(true);
        message.setIsWorkflowMessage(true);
        message.setForm(true);
        return message;
    }


    public void buildFormMessage(FormMessageHelper status, LoadWorkflowStep operation) {
        // Needs mLoad to be non-null; the form is addressed to the load's own recipient id, not
        // mRecipient.
        Log.d(TAG, "RECIPIENT_ID_EXTRA = " + mLoad.getRecipientId());

        MessageIntentBuilder messageBuilder = new MessageIntentBuilder(getActivity(), mLoad.getRecipientId())
                .setLoad(mLoad)
                .setWorkFlowStep(operation)
                .setStatus(status.getStatus())
                ;

        StopModel stop = mLoad.getStopByStopId(operation.getStopId());

        LegModel leg = mLoad.getLegByLegId(operation.getLegId());


        // Integration ids are added only when the step's stop or leg exists in the full model.
        if (stop != null) {
            messageBuilder.setIntegrationStopId(stop.getIntegrationId());
        }
        if (leg != null) {
            messageBuilder.setIntegrationLegId(leg.getIntegrationId());
        }

        Intent i = messageBuilder.buildFormMessageIntent();

        // Request code 1000 is the one onActivityResult checks for the follow-up scan chooser.
        startActivityForResult(i, 1000);
    }


    /**
     * This is the format operation used to handle configuring the next operation view for the user.
     */

    public class BindWorkflowActionAsync extends AsyncTask<LoadFullModel, Integer, LoadWorkflowStep> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs in that order;
         * it is reset on each run so a stale address is not shown.
         */
        private Spanned actionAddress = null;

        @Override
        protected LoadWorkflowStep doInBackground(LoadFullModel... params) {
            actionAddress = null;
            LoadWorkflowStep operation = null;
            // The next step is skipped only for a free-form load in "InTransit" state; a free-form
            // load in "Accepted" state still gets a step.
            if (!params[0].isFreeFormLoad() || !params[0].getState().equals("InTransit")) {
                operation = mRecipient.getLoadWorkflowHelper().getNextLoadOperation(params[0]);
            }
            if (operation != null) {
                // Only leg and stop steps get an address box; other step types leave the address
                // null, which hides the box.
                switch (operation.getStepType()) {
                    case "legWorkflowOperation":
                    case "stopWorkflowOperation":
                        StopModel currentStop = params[0].getStopByStopId(operation.getStopId());
                        actionAddress = StringUtils.CreateActionAddress(currentStop, operation.getLegId());
                        break;
                }
            }
            return operation;
        }

        @Override
        protected void onPostExecute(LoadWorkflowStep operation) {
            super.onPostExecute(operation);
            if (operation != null) {

                actionView.InitView(operation);
                if (actionAddress != null) {
                    actionView.ShowAddressBox(true, actionAddress);
                } else {
                    actionView.ShowAddressBox(false, null);
                }
            } else {
                // With no next step, a load still "InTransit" or "Accepted" gets an
                // end-of-workflow message; its success triggers another fetch. Either way the
                // action bar is reset.
                if (mLoad.getState().equals("InTransit") || mLoad.getState().equals("Accepted")) {
                    sendEndWorkFlowMessage();
                }
                actionView.ResetAllComponent();
            }
        }
    }

    @Override
    public void onScanDialogEnabled() {
        showScanChooserDialog();
    }

    /**
     * Runs on the background thread of UpdateNotificationsTask. It queries this load's unread
     * notifications (objectType "Loads", already_read 0) and starts one update per notification
     * id. It does nothing if the fragment is detached or has no activity.
     */
    private void MarkNotificationAsRead(long contentOwnerId) {
        final BaseActivity activity = getBaseActivity();
        if (!isDetached() && activity != null) {

            ContentResolver resolver = activity.getContentResolver();
            Uri notificationURI = TransFloContract.Notifications.CONTENT_URI;
            Cursor cursor = resolver.query(notificationURI, new String[]{"notificationId"},
                    "objectType=? AND objectId=? AND already_read=?",
                    new String[]{"Loads", String.valueOf(contentOwnerId), String.valueOf(0)}, null);

            if (cursor != null) {
                // An empty result closes the cursor without starting any processor.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                } else {

                    Processor<String> markAsReadLoadNotificationProcessor = new Processor<String>();
                    // Walks every row from the first; the cursor is closed after all updates are
                    // started.
                    for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                        markAsReadLoadNotificationProcessor.performOperation(Processor.getId(), new PutNotificationsUpdateOperation(activity, cursor.getString(0), "Loads"), markAsReadLoadNotificationObserver);
                    }
                    cursor.close();
                }
            }
        }
    }

    /**
     * Always returns true; the pre and post steps only call the base class.
     */
    public class UpdateNotificationsTask extends AsyncTask<Long, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            MarkNotificationAsRead(params[0]);
            return true;
        }
    }

    /**
     * Update results are not used, and errors are ignored.
     */
    private SimpleObserver<String> markAsReadLoadNotificationObserver = new SimpleObserver<String>() {
        @Override
        public void onNext(String value) {
            super.onNext(value);
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
        }

        @Override
        public void onError(Throwable e) {

        }
    };

    /**
     * Extra keys related to the delivery view.
     */
    public interface OnLoadInfoCallbacks {

        /**
         * Key for the delivery id.
         */
        String EXTRA_LOAD_ID = "delivery_id";

        /**
         * Key for the recipient id.
         */
        String EXTRA_RECIPIENT_ID = "recipient_id";
    }

    /**
     * On success the scan chooser is shown first if a step asked for it, then the load is fetched
     * again to advance the action bar. On error only the error is shown, and no fetch follows.
     */
    private Observer<RecipientMessageModel> mSendMessageObserver = new SimpleObserver<RecipientMessageModel>() {
        @Override
        public void onNext(RecipientMessageModel messageSent) {

            hideProgressDialog();

            if (!scanChooserDialogDismissed) {
                showScanChooserDialog();

            }
            updateLoadInformation(null);

        }

        @Override
        public void onError(Throwable throwable) {
            hideProgressDialog();
            showError(throwable);
        }
    };


}
