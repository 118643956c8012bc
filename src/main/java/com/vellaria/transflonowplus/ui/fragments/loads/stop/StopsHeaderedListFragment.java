/*
 * Shows one stop of a load as a static map with the stop's pin above a list. The list's first row
 * describes the stop and each further row is one of the stop's pickup or dropoff legs. onCreate
 * reads the stop and load from the arguments or the saved state and builds the legs.
 * onActivityCreated then requests the map asynchronously and fills the list, and onMapReady places
 * the pin, geocoding the stop first when its coordinates are (0,0). Leg rows of an "InTransit"
 * load carry workflow steps: tapping one leads through status selection to a form activity, a
 * confirmation dialog or a direct send, after which the load is fetched again and the list
 * rebuilt. scanChooserDialogDismissed is shared by these paths and defers showing the scan chooser
 * until a send succeeds or the fragment resumes.
 */
package com.vellaria.transflonowplus.ui.fragments.loads.stop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStep;
import com.vellaria.transflonowplus.data.model.configs.load.LoadWorkflowStepItem;
import com.vellaria.transflonowplus.data.model.helpers.FormMessageHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.LoadFullModel;
import com.vellaria.transflonowplus.data.model.loads.PackageItemModel;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientMessageModel;
import com.vellaria.transflonowplus.data.model.messages.RecipientOutgoingMessageModel;
import com.vellaria.transflonowplus.processor.Processor;
import com.vellaria.transflonowplus.processor.ProcessorHelper;
import com.vellaria.transflonowplus.processor.SimpleObserver;
import com.vellaria.transflonowplus.processor.operations.impl.messages.SendMessageToRecipientOperation;
import com.vellaria.transflonowplus.ui.activities.loads.ContentsInfoActivity;
import com.vellaria.transflonowplus.ui.adapters.loads.LoadStopsAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops.LoadStopsInfoDelegateAdapter;
import com.vellaria.transflonowplus.ui.adapters.loads.delegates.stops.utils.LegDataModel;
import com.vellaria.transflonowplus.ui.adapters.loads.util.DelegateAdapterDataModel;
import com.vellaria.transflonowplus.ui.dialogs.ChangeMapTypeDialogFragment;
import com.vellaria.transflonowplus.ui.fragments.BaseListFragment;
import com.vellaria.transflonowplus.ui.fragments.loads.util.ConfirmationDialogFragment;
import com.vellaria.transflonowplus.ui.fragments.messages.form.ChooseFormDialogFragment;
import com.vellaria.transflonowplus.ui.widgets.loads.WorkFlowAction;
import com.vellaria.transflonowplus.ui.widgets.loads.custom.LoadContentsPackage;
import com.vellaria.transflonowplus.util.DateFormatter;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.MapUtils;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.images.ScanChooserDialogHelper;
import com.vellaria.transflonowplus.util.messages.MessageIntentBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

public class StopsHeaderedListFragment extends BaseListFragment implements
		AdapterView.OnItemClickListener, WorkFlowAction.WorkflowActionListener, ChooseFormDialogFragment.OnStatusMessageChosenListener, SharedPreferences.OnSharedPreferenceChangeListener, OnMapReadyCallback {

	private static final String TAG = LogUtils.makeLogTag(StopsHeaderedListFragment.class);
	private static final String CATEGORY_ID_OUT_STATE = "category_id_out_state";
	/**
	 * Argument keys the creator must supply; onCreate reads the stop and the load from them when
	 * there is no saved state.
	 */
	public static final String EXTRA_STOP = "extra_stop";
	public static final String EXTRA_DELIVERY = "extra_delivery";
    /**
     * Fragment tag under which ShowStatusMessageListDialog shows the status chooser.
     */
    private static String KEY_STATUS_LIST_DIALOG = "chooseStatusMessageDialog";
	/**
	 * Saved-state keys written by onSaveInstanceState and read back in onCreate.
	 */
	private static final String DELIVERY_OUT_STATE = "delivery_out_state";
	private static final String STOP_OUT_STATE = "stop_out_state";
	private final String confirmation_dialog_tag = "CONFIRMATION_DIALOG";
	private LoadStopsAdapter mStopsAdapter;
	private LoadFullModel mLoad;
	private RecipientHelper mRecipient;
	private List<LegModel> mLegsList;
	private List<DelegateAdapterDataModel> mAdapterModelsList;
	private ListView mPickupDroppoffList;
	private FrameLayout mMapFrame;
    private LatLng mMarkerPosition;
	private ImageButton mLayersImageButton;
	private GoogleMap mGoogleMap;
	private MapView mMapView;
	private long mStopId;
	private StopModel mStop;
    private long mClarifyCoordsOperationId;
    private Processor<RecipientMessageModel> mStatusProcessor;
	/**
	 * False means the scan chooser is due: onResume and a successful send reopen it while this is
	 * false. It is set true in onCreate, and cleared by showScanChooserDialog and by steps that
	 * ask for the scan menu.
	 */
	public boolean scanChooserDialogDismissed;
	/**
	 * Built in onCreate as the load-number label, a space, then the load's number.
	 */
	public String scanChooserDialogTitle;
	/**
	 * Receives the stops sent to the geocoder by createStopLocationMarker. Errors and completion
	 * are ignored, so a failed lookup leaves the map without a pin.
	 */
	private Observer<List<StopModel>> mStopsAfterGeocoder = new Observer<List<StopModel>>() {
		@Override
		public void onCompleted() {
			// NO-OP
		}

		@Override
		public void onError(Throwable throwable) {
			// NO-OP
		}

		@Override
		public void onNext(List<StopModel> stops) {
			LogUtils.LOGD(TAG, "Draw additional stops");
			// Stops that still resolve to (0,0) are skipped. Each other stop gets a pin and the
			// camera is recentred, so with several stops the camera ends on the last one drawn.
			for(StopModel stop : stops) {
				LatLng stopLatLng = new LatLng(stop.getAddress().getLat(), stop.getAddress().getLng());
				LogUtils.LOGD(TAG, "Draw stop for " + stopLatLng);
				if (!stopLatLng.equals(new LatLng(0, 0))) {
					BitmapDescriptor markerBitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_tracking_pin);
					// Anchor fractions of the pin bitmap: 0.3235 of its width from the left and
					// 0.97 of its height from the top. 1f * 0.97f equals the 0.97f used in
					// createStopLocationMarker.
					float anchorU = 0.3235f;
					float anchorV = 1f * 0.97f;
					MarkerOptions stopMarkerOptions = new MarkerOptions().position(stopLatLng)
					        .icon(markerBitmap).anchor(anchorU, anchorV);
					mGoogleMap.addMarker(stopMarkerOptions);
					setCameraPosition(stopLatLng);
				}
			}
		}
	};

	/**
	 * Android recreates fragments through a public no-argument constructor, so state comes from
	 * the arguments or the saved bundle, not from constructor parameters.
	 */
	public StopsHeaderedListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state wins over the arguments, so a refreshed load and stop kept by
		// onSaveInstanceState survive recreation. mLoad must not be null here, because the
		// recipient lookup below dereferences it.
		if (savedInstanceState == null) {
			mStop = getArguments().getParcelable(EXTRA_STOP);
			mLoad = getArguments().getParcelable(EXTRA_DELIVERY);
		} else {
			mStop = savedInstanceState.getParcelable(STOP_OUT_STATE);
			mLoad = savedInstanceState.getParcelable(DELIVERY_OUT_STATE);
			savedInstanceState.remove(STOP_OUT_STATE);
			savedInstanceState.remove(DELIVERY_OUT_STATE);
			savedInstanceState.remove(CATEGORY_ID_OUT_STATE);
		}
		mRecipient = Chest.getUserHelper(getActivity()).getRecipient(
				mLoad.getRecipientId());
		scanChooserDialogDismissed = true;
		scanChooserDialogTitle = getActivity().getResources().getString(
		        R.string.dialog_title_load_number)
		        + " " + mLoad.getLoadNumber();
		mStopId = mStop.getId();
		// createLegsList reads mStop, so it has to run after mStop is assigned above.
		mLegsList = createLegsList();
        mStatusProcessor = new Processor<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// The progress dialog opened here stays up until populateList or a failed load fetch hides
		// it.
		View root = inflater.inflate(R.layout.fragment_map_stop, container,
				false);
		showProgressDialog(R.string.dialog_progress_loading);
		mPickupDroppoffList = (ListView) root.findViewById(android.R.id.list);
		mMapFrame = (FrameLayout) root.findViewById(R.id.fl_map_frame);
		mLayersImageButton = (ImageButton) root.findViewById(R.id.ib_layers);
		mLayersImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLayersClick();
			}
		});
		mMapView = (MapView) mMapFrame.findViewById(R.id.map);
		// MapView needs its lifecycle forwarded by hand; this fragment passes on onCreate here and
		// onResume, onPause, onLowMemory, onSaveInstanceState and onDestroy below.
		mMapView.onCreate(savedInstanceState);
		// Looks up the layers button again inside the map frame and replaces the listener set
		// above; both listeners open the map-type dialog.
		mLayersImageButton = (ImageButton) mMapFrame.findViewById(R.id.ib_layers);
		mLayersImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment fr = ChangeMapTypeDialogFragment.getInstance();
				fr.show(getActivity().getSupportFragmentManager(), ChangeMapTypeDialogFragment.class.getName());				
			}
		});
		MapsInitializer.initialize(this.getActivity());
		// Only on API levels below 16 (Jelly Bean): the list's scrolling cache is turned off and
		// every SurfaceView inside the map is given a transparent background.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mPickupDroppoffList.setScrollingCacheEnabled(false);
			setMapTransparent(mMapView);
		}
		return root;
	}

    /**
     * Fetches the load again with "cache_cloud_sources". A non-null result replaces mLoad,
     * re-finds mStop by mStopId, and rebuilds the legs and the list. A null result changes
     * nothing; an error closes the progress dialog.
     */
    private void UpdateLoadInformation() {
        Observer<LoadFullModel> mGetFullDeliveryObserver = new Observer<LoadFullModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                // Only the error path hides the progress dialog here; on a non-null result
                // populateList hides it.
                hideProgressDialog();
            }

            @Override
            public void onNext(LoadFullModel loadFullModel) {
                if(loadFullModel != null) {
                    mLoad = loadFullModel;
                    // The stop is looked up again by its saved id so that mStop and the legs built
                    // from it come from the refreshed load.
                    mStop = mLoad.getStopByStopId(mStopId);
                    mLegsList = createLegsList();
                    populateList();
                }
            }
        };

        ProcessorHelper.getInstance().getDeliveryById(mLoad.getId(), "cache_cloud_sources", mGetFullDeliveryObserver);
    }

	private void onLayersClick() {
		DialogFragment fr = ChangeMapTypeDialogFragment.getInstance();
		fr.show(
				getActivity().getSupportFragmentManager(),
				ChangeMapTypeDialogFragment.class.getName());
	}

    /**
     * Walks the view tree depth-first, so a SurfaceView at any depth is reached; leaf views of
     * other types are left alone.
     */
    private void setMapTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set before bindMapView so that onMapReady can find the position when it places the pin.
        mMarkerPosition = new LatLng(mStop.getAddress().getLat(),
               mStop.getAddress().getLng());
        bindMapView();
        populateList();
    }

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Reopens the scan chooser when a workflow step or form result left it pending, for
		// example after returning from the form activity.
		if (!scanChooserDialogDismissed) {
			showScanChooserDialog();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
        // The preference listener is registered only while the fragment is started, and
        // onSharedPreferenceChanged reacts only to the map-type key.
        Chest.registerOnSharedPrefsChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Chest.unregisterOnSharedPrefsChangeListener(this);
	}

	private void createStopLocationMarker(LatLng stopLocation) {
		// (0,0) is taken to mean the stop has no coordinates. The stop is sent to the geocoder,
		// mStopsAfterGeocoder draws the result, and the operation id is kept in
		// mClarifyCoordsOperationId. Otherwise the pin is drawn and the camera centred at once.
		if (stopLocation.equals(new LatLng(0, 0))) {
			List<StopModel> stopsToClarifyCoords = new ArrayList<>();
			stopsToClarifyCoords.add(mStop);
			mClarifyCoordsOperationId = ProcessorHelper.getInstance().clarifyStopsCoordsWithGeocoder(stopsToClarifyCoords, mStopsAfterGeocoder);
		} else {
			BitmapDescriptor markerBitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_tracking_pin);
			float anchorU = 0.3235f;
			float anchorV = 0.97f;
			MarkerOptions stopMarkerOptions = new MarkerOptions()
					.position(stopLocation).icon(markerBitmap).anchor(anchorU,
							anchorV);
			mGoogleMap.addMarker(stopMarkerOptions);
			setCameraPosition(stopLocation);
		}
	}

	private void bindMapView() {
		// Hands the fragment to the MapView as its callback; onMapReady runs once the GoogleMap is
		// available.
		mMapView.getMapAsync(this);
	}

	private void setCameraPosition(LatLng markerPosition) {
		CameraPosition.Builder builder = CameraPosition.builder();
		// moveCamera jumps straight to the stop at MapUtils.DEFAULT_ZOOM without animating.
		mGoogleMap.moveCamera(CameraUpdateFactory
				.newCameraPosition(builder.target(markerPosition)
						.zoom(MapUtils.DEFAULT_ZOOM).build()));
	}

	private void setGoogleMapOptions() {
		UiSettings settings = mGoogleMap.getUiSettings();
		// With gestures and zoom controls off, the map acts as a fixed preview of the stop.
		settings.setAllGesturesEnabled(false);
		settings.setZoomControlsEnabled(false);
	}

	/**
	 * Reuses a single list instance: it is cleared, then filled with pickups first and dropoffs
	 * after. For example, two pickups and one dropoff give [P1, P2, D1]. The caller assigns the
	 * same list back to mLegsList.
	 */
	private List<LegModel> createLegsList() {
		if (mLegsList == null) {
			mLegsList = new ArrayList<>();
		}
		if (!mLegsList.isEmpty()) {
			mLegsList.clear();
		}
        LogUtils.LOGD(TAG, "picks " + mStop.getPickups());
        LogUtils.LOGD(TAG, "drops " + mStop.getDropoffs());
		mLegsList.addAll(mStop.getPickups());
		mLegsList.addAll(mStop.getDropoffs());
		return mLegsList;
	}

	private LegDataModel processLegToDataModel(LegModel legModel, Context context, int legPosition) {
        // Row numbers are 1-based: the leg at index 0 is shown as position 1.
        int position = legPosition + 1;
		LegDataModel legDataModel = new LegDataModel<>(legModel, position);
		// Only loads in state "InTransit" get a workflow step for a leg; any other state always
		// leaves the operation null.
		if(mLoad.getState().equals("InTransit")){
			legDataModel.setOperation(mRecipient.getLoadWorkflowHelper()
					.getStepOperationsForLeg(mStop, legModel.getId()));
		}else{
			legDataModel.setOperation(null);
		}
		if (legDataModel.getOperation() == null) {
			// Without a step, an in-transit leg is labelled "picked" plus a date when this stop is
			// its pickup stop and pickedAt is set. Otherwise it is labelled "dropped" plus a date
			// when this stop is its dropoff stop and droppedAt is set, and it gets no label if
			// neither holds.
			if(mLoad.getState().equals("InTransit")){
				if (legModel.getPickupStopId() == mStop.getId()
		        &&  !StringUtils.isEmpty(legModel.getPickedAt())) {
		            legDataModel.setmLegState(getString(R.string.label_leg_type_picked) + " "
		            		+ DateFormatter.fromFullTimestampToFullDate(legModel.getPickedAt()));
		        } else if(legModel.getDropoffStopId() == mStop.getId() 
		        		&& !StringUtils.isEmpty(legModel.getDroppedAt())) {
		            legDataModel.setmLegState(getString(R.string.label_leg_type_dropped) + " "
		            		+ DateFormatter.fromFullTimestampToFullDate(legModel.getDroppedAt()));
		        }
			}else{
				legDataModel.setmLegState(getString(R.string.label_leg_not_intransit));
			}
		} else {
			// Stamps the load and stop ids on the step, because getRecipientMessageModel later
			// reads them from the step. The fragment is registered so that tapping the action
			// calls OnAction.
			legDataModel.getOperation().setLoadId(mLoad.getId());
			legDataModel.getOperation().setStopId(mStop.getId());
			legDataModel.setActionListener(this);
		}
		List<LoadContentsPackage> packages = new ArrayList<>();
		// Makes one package view per package item, showing its type and quantity. Legs without a
		// package never have setPackages called.
		if (legModel.getPackage() != null) {
			List<PackageItemModel> packageItems = legModel.getPackage()
					.getPackageItems();
			for (PackageItemModel packageItemModel : packageItems) {
				LoadContentsPackage contentsPackage = new LoadContentsPackage(
						context);
				contentsPackage.setPackageDescription(packageItemModel.getType());
				contentsPackage.setPackageQuantity(String
						.valueOf(packageItemModel.getQuantity()));
				packages.add(contentsPackage);
			}
			legDataModel.setPackages(packages);
		}
		return legDataModel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
        LogUtils.LOGD(TAG, "onItemClick " + position);
		LoadStopsAdapter loadStopsAdapter = (LoadStopsAdapter) parent
				.getAdapter();
		DelegateAdapterDataModel model = loadStopsAdapter.getItem(position);
        // Casts the row's data to LegModel and passes it to ContentsInfoActivity under the
        // "leg_model" key.
        LegModel leg =  (LegModel) model.getData();
		Bundle args = new Bundle();
        args.putParcelable("leg_model", leg);
        Intent intent = new Intent(getActivity(), ContentsInfoActivity.class);
		intent.putExtras(args);
		startActivity(intent);
	}

	@Override
	public LoadStopsAdapter getListAdapter() {
		return (LoadStopsAdapter) super.getListAdapter();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
		outState.putParcelable(STOP_OUT_STATE, mStop);
		outState.putParcelable(DELIVERY_OUT_STATE, mLoad);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	private void populateList() {
		// Capacity is the number of legs plus one for the stop-info row at index 0; leg rows
		// follow in mLegsList order.
		mAdapterModelsList = new ArrayList<>(mLegsList.size() + 1);
		mAdapterModelsList.add(0, new LoadStopsInfoDelegateAdapter.LoadStopsInfoDataModel(mStop));
		for (int i = 0; i < mLegsList.size(); i++) {
			LegDataModel legDataModel = processLegToDataModel(mLegsList.get(i),
					getActivity(), i);
			if (legDataModel != null) {
				mAdapterModelsList.add(legDataModel);
			}
		}
		// Builds a new adapter on every call, so a refresh replaces the whole list, and then
		// closes whichever progress dialog is open.
		mStopsAdapter = new LoadStopsAdapter(getActivity(), mAdapterModelsList);
		setListAdapter(mStopsAdapter);
		mPickupDroppoffList.setOnItemClickListener(this);

		hideProgressDialog();

	}

    @Override
    public void OnAction(LoadWorkflowStep operation) {
        // Steps whose item count is not exactly one are ignored. With exactly one status id, a
        // status that is found is used directly; if none is found and the id is negative, a
        // FormMessageHelper holding only that id stands in. Any other id count, zero included,
        // opens the chooser dialog.
        if(operation!=null&&operation.getItems().size()==1){
            if(operation.getItems().get(0).getStatusMessageIdList().size()==1){
                List<FormMessageHelper> statusItems = mRecipient.GetStatusMessageListByIdList(operation
                        .getItems().get(0).getStatusMessageIdList());
                if(statusItems.size()>0){
                    onStatusMessageChosen(statusItems.get(0), operation);
                }else if(operation.getItems().get(0).getStatusMessageIdList().get(0) < 0){
					FormMessageHelper statusDefault = new FormMessageHelper();
					statusDefault.setStatusId(operation.getItems().get(0).getStatusMessageIdList().get(0));
					onStatusMessageChosen(statusDefault, operation);
                }
            }else{
                ShowStatusMessageListDialog(operation);
            }
        }
    }

	private void showScanChooserDialog() {
		ScanChooserDialogHelper.ScanChooserDialog fr = ScanChooserDialogHelper
		        .createChooserDialog(mLoad);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		Fragment prevFragment = fm
		        .findFragmentByTag(ScanChooserDialogHelper.class.getName());
		// Shows the chooser only when no fragment is registered under that tag or the earlier one
		// is detached, so it is never stacked. It then marks the chooser pending.
		if ((prevFragment == null || prevFragment.isDetached())) {
			fr.show(fm, ScanChooserDialogHelper.class.getName());
			scanChooserDialogDismissed = false;
		}
	}

    /*******************************************************************************************/
    /*  StatusMessage Methods                                                                  */
    /*******************************************************************************************/
    public void ShowStatusMessageListDialog(LoadWorkflowStep operation) {
        // Only the first item's status ids are offered. The dialog reports back through
        // onStatusMessageChosen or cancelled.
        List<FormMessageHelper> statusList = mRecipient
                .GetStatusMessageListByIdList(operation.getItems().get(0)
                        .getStatusMessageIdList());
        ChooseFormDialogFragment chooseMessDialog = ChooseFormDialogFragment
                .getInstance(statusList, operation);
        chooseMessDialog.setmListener(this);
        chooseMessDialog.show(getFragmentManager(), KEY_STATUS_LIST_DIALOG);
    }

    @Override
    public void onStatusMessageChosen(FormMessageHelper status,
              final LoadWorkflowStep operation) {
		// Statuses of type 1, or statuses with fields, go to the form activity. Others are sent
		// directly, after a confirmation if the step asks for one. For a direct send a scan-menu
		// step marks the chooser pending, and mSendMessageObserver shows it once the send
		// succeeds.
		if (status.getType() == 1
                || !status.getFields().isEmpty()) {
            buildFormMessage(status,operation);
        } else {
            if(operation.getItems().get(0).isShowConfirmation()){
                showConfirmationDialog(status, operation);
            }else{
                sendSimpleLoadMessage(status, operation);
            }
            if(operation.getItems().get(0).isShowScanMenu()){
				scanChooserDialogDismissed = false;
			}
		}
    }

    @Override
    public void cancelled() {
        // Dismissing the status chooser refetches the load and rebuilds the list.
        UpdateLoadInformation();
    }

    public void showConfirmationDialog(final FormMessageHelper status,
                                       final LoadWorkflowStep operation) {
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment
                .getInstance(operation.getItems().get(0).getConfirmationText());
        dialog.setmListener(new ConfirmationDialogFragment.ConfirmationListener() {
            @Override
            public void OnConfirmation(boolean usersDecision) {
                // Only a positive answer sends the message; declining closes the dialog and sends
                // nothing.
                if (usersDecision) {
                    sendSimpleLoadMessage(status, operation);
                }
            }
        });
        dialog.show(getFragmentManager(), confirmation_dialog_tag);
    }

    public void sendSimpleLoadMessage(FormMessageHelper status,
                                      LoadWorkflowStep operation) {
        RecipientOutgoingMessageModel message = getRecipientMessageModel(status,
                operation);
        sendMessage(message);
    }

    private void sendMessage(RecipientOutgoingMessageModel message) {
        // The sending dialog is closed by populateList after the refresh, or by
        // mSendMessageObserver on error.
        showProgressDialog(R.string.dialog_progress_sending);
        mStatusProcessor.performOperation(Processor.getId(),
                new SendMessageToRecipientOperation(getActivity(), message),
                mSendMessageObserver);
    }

    private RecipientOutgoingMessageModel getRecipientMessageModel(
            FormMessageHelper status, LoadWorkflowStep operation) {
        RecipientOutgoingMessageModel message = new RecipientOutgoingMessageModel();

        // Location is attached only when a last known location exists, and it is sent as latitude
        // and longitude strings.
        if(Chest.getLastKnowLocation()!=null){
            message.setLocationLatitude(String.valueOf(Chest.getLastKnowLocation()
                    .getLatitude()));
            message.setLocationLongitude(String.valueOf(Chest
                    .getLastKnowLocation().getLongitude()));
        }

        message.setRecipientId(mRecipient.getRecipientId());
        // Stop and load ids come from the step, stamped in processLegToDataModel, rather than from
        // mStop and mLoad.
        message.setStopId(operation.getStopId());
        message.setLoadId(operation.getLoadId());
        message.setLoadNumber(mLoad != null ? mLoad.getLoadNumber()
                : "");
        message.setForm(true);
        message.setMessage(status.getStatus());
        message.setIsWorkflowMessage(true);
        message.setLegId(operation.getLegId());
        message.setWorkflowStep(operation.getWorkflowStepKey());
        message.setEndWorkflow(false);
        return message;
    }

    public void buildFormMessage(FormMessageHelper status,
            LoadWorkflowStep operation) {
        Log.d(TAG, "RECIPIENT_ID_EXTRA = " + mLoad.getRecipientId());
        MessageIntentBuilder builder = new MessageIntentBuilder(getActivity(),
                mLoad.getRecipientId()).setLoad(mLoad)
                .setWorkFlowStep(operation).setStatus(status.getStatus());

        // Integration ids are added only for the stop and leg that the refreshed load still
        // contains.
        StopModel stopByStopId = mLoad.getStopByStopId(operation.getStopId());
        LegModel legByLegId = mLoad.getLegByLegId(operation.getLegId());
        if (stopByStopId != null) {
            builder.setIntegrationStopId(stopByStopId.getIntegrationId());
        }
        if (legByLegId != null) {
            builder.setIntegrationLegId(legByLegId.getIntegrationId());
        }
        Intent intent = builder.buildFormMessageIntent();
        // Request code 1000 is the one onActivityResult checks.
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 1000 with RESULT_OK. A true "post_scan_operation" extra opens the
        // scan chooser, and the load is then refetched either way.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            Boolean isPostOperation = data.getBooleanExtra(
                    "post_scan_operation", false);
            if (isPostOperation) {
                showScanChooserDialog();
            }

            // Refresh the load information
            UpdateLoadInformation();
        }
    }

    @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
		String key) {
		// mGoogleMap stays null until onMapReady, so earlier preference changes are skipped here
		// and picked up when onMapReady sets the map type.
		if(mGoogleMap != null && Chest.RegistrationInfo.MAP_TYPE.equals(key)) {
			mGoogleMap.setMapType(Chest.RegistrationInfo.getMapType());
		}
	}

	@Override
	public void onMapReady (GoogleMap googleMap) {
		mGoogleMap = googleMap;
        // The map type is read from preferences, then the pin is placed and interaction is locked
        // by setGoogleMapOptions.
        mGoogleMap.setMapType(Chest.RegistrationInfo.getMapType());
        if (mMarkerPosition != null) {
		    createStopLocationMarker(mMarkerPosition);
        }
		setGoogleMapOptions();
	}

    /**
     * After a successful send, the pending scan chooser is shown and the load refetched, which
     * rebuilds the list and closes the progress dialog. An error closes the dialog and reports the
     * failure.
     */
    private Observer<RecipientMessageModel> mSendMessageObserver = new SimpleObserver<RecipientMessageModel>() {
        @Override
        public void onNext(RecipientMessageModel recipientId) {
            if (!scanChooserDialogDismissed) showScanChooserDialog();
            UpdateLoadInformation();
        }

        @Override
        public void onError(Throwable e) {
            hideProgressDialog();
            showError(e);
        }
    };
}
