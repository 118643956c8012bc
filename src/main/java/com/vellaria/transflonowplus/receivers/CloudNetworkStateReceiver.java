/*
 * Tracks connectivity from connectivity-change broadcasts and tells a listener only when the state
 * flips between online and offline. The two-argument constructor seeds isConnected from NetUtil,
 * so the first broadcast after registration reports a change only if the state differs from that
 * snapshot.
 */
package com.vellaria.transflonowplus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vellaria.transflonowplus.util.NetUtil;

/**
 * Listens to network changes and keeps track of whether a connection is available.
 */
public class CloudNetworkStateReceiver extends BroadcastReceiver {

    public static final String NETWORK_CHANGES_UPDATES_ACTION = ConnectivityManager.CONNECTIVITY_ACTION;
    public NetworkConnectionChangeActions listener;
    /**
     * Last known state. With the no-argument constructor it starts false and the listener is null,
     * so broadcasts only update this flag.
     */
    public boolean isConnected;

    @SuppressWarnings("unused")
    public CloudNetworkStateReceiver() {
    }

    public CloudNetworkStateReceiver(Context context, NetworkConnectionChangeActions networkConnectionChangeListener) {
        listener = networkConnectionChangeListener;
        isConnected = NetUtil.isNetworkAvailable(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(NETWORK_CHANGES_UPDATES_ACTION)) {
            if (NetUtil.isNetworkAvailable(context)) {
                // Calls back only on an offline-to-online transition, so repeated broadcasts while
                // connected stay silent.
                if (listener != null && !isConnected) {
                    listener.networkOnline();
                }
                isConnected = true;
            } else {
                if (listener != null && isConnected) {
                    listener.networkOffline();
                }
                isConnected = false;
            }
        }
    }

    public interface NetworkConnectionChangeActions {

        void networkOnline();

        void networkOffline();
    }
}
