/*
 * Contract for location providers: connect with a listener, then ask for one current fix or for
 * repeating updates at a given interval and accuracy, and stop them again.
 */
package com.vellaria.transflonowplus.util.location.clients;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.vellaria.transflonowplus.util.location.LocationClientListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface BaseLocationClient {

    int HIGHT = 0;
    int MEDIUM = 1;
    int LOW = 2;

    /**
     * Source-retained annotation that limits accuracy arguments to these three constants so lint
     * can flag other ints.
     */
    @IntDef({HIGHT, MEDIUM, LOW})
    @Retention(RetentionPolicy.SOURCE)
    @interface Accuracy {
    }

    void connect(@NonNull LocationClientListener listener);

    void disconnect();

    boolean isConnected();

    void getCurrentLocation();

    void enableUpdates(int intervalMilis, @Accuracy int accuracy);

    void disableUpdates();
}
