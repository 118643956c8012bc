/*
 * Fills in latitude and longitude for a list of load stops by geocoding each stop's address, then
 * emits the same list once all lookups finish. call builds one Observable per stop from
 * OnSubscribeBehavior, merges them, and feeds the merged stream into GeocoderObserver.
 * GeocoderObserver ignores the per-stop items and, on completion, hands the whole list to the
 * original subscriber. Coordinates are written into the StopModel objects themselves, so the
 * emitted list holds the caller's own stops, updated in place.
 */
package com.vellaria.transflonowplus.processor.operations.impl.load;

import static com.vellaria.transflonowplus.util.LogUtils.LOGD;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.operations.base.AbsOperation;
import com.vellaria.transflonowplus.util.LogUtils;
import com.vellaria.transflonowplus.util.tracking.AddressUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

/**
 * Operation used to fill stops coordinates
 *
 */
public class ClarifyStopsCoordsOperation extends AbsOperation<List<StopModel>> {
    private static final String TAG = LogUtils.makeLogTag(ClarifyStopsCoordsOperation.class);
    private final List<StopModel> mStops;

    public ClarifyStopsCoordsOperation(Context context, List<StopModel> stops) {
        super(context);

        mStops = stops;
    }

    @Override
    public void call(Subscriber<? super List<StopModel>> observer) {
        List<Observable<StopModel>> list = new ArrayList<>();
        LOGD(TAG, "need to check lat lng for " + mStops);
        // Without a platform geocoder, no stop is looked up and the subscriber gets a single error
        // instead of a list.
        if (Geocoder.isPresent()) {
            for (StopModel stop : mStops) {
                Geocoder geocoder = new Geocoder(mContext);
                Observable<StopModel> s;
                s = Observable.create(new OnSubscribeBehavior(stop, geocoder));
                list.add(s);
            }
            // No scheduler is applied, so each stop's lookup runs on the subscribing thread, one
            // after another. An empty stop list makes merge complete at once, so the unchanged
            // empty list is emitted.
            Observable.merge(list)
                    .subscribe(new GeocoderObserver(observer, mStops));
        } else {
            observer.onError(new JustThrowable("Geocoder not found in the system"));
        }
    }

    public static class GeocoderObserver implements Observer<StopModel> {
        private final Observer mObserver;
        private final List<StopModel> mStops;

        public GeocoderObserver(Observer observer, List<StopModel> stops) {
            mObserver = observer;
            mStops = stops;
        }

        @Override
        public void onCompleted() {
            LOGD(TAG, "call onCompleted");
            // Emits the original list rather than the collected items, so the result has one entry
            // per stop even when geocoding left a stop unchanged.
            mObserver.onNext(mStops);
            mObserver.onCompleted();
        }

        @Override
        public void onError(Throwable throwable) {
            LOGD(TAG, "call onError");
            mObserver.onError(throwable);
        }

        @Override
        public void onNext(StopModel args) {
            LOGD(TAG, "call onNext");
        }
    }

    public static class OnSubscribeBehavior implements Observable.OnSubscribe<StopModel> {
        private final StopModel mStop;

        private final Geocoder mGeocoder;

        OnSubscribeBehavior(StopModel args, Geocoder geocoder) {
            mStop = args;
            mGeocoder = geocoder;
        }

        @Override
        public void call(Subscriber<? super StopModel> subscriber) {
            try {
                List<Address> addresses = mGeocoder.getFromLocationName(
                        AddressUtil.makeAddressForGeocoder(mStop.getAddress()),
                        3);
                LOGD(TAG, "get addresses = " + addresses
                        + " for "
                        + AddressUtil.makeAddressForGeocoder(mStop.getAddress()));
                // Only an unambiguous match is used. At most 3 candidates are requested, and when
                // a query returns 0, 2 or 3 of them the stop keeps whatever coordinates it already
                // had.
                if (addresses.size() == 1) {
                    mStop.getAddress().setLat(addresses.get(0).getLatitude());
                    mStop.getAddress().setLng(addresses.get(0).getLongitude());
                }
                subscriber.onNext(mStop);
                subscriber.onCompleted();
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException for any one stop fails the merged stream, and GeocoderObserver
                // forwards that error instead of the list.
                subscriber.onError(e);
            }
        }
    }
}
