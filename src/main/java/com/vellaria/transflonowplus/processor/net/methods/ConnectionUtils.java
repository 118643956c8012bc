/*
 * Keeps the service URL from Chest.ServerUris parsed in static fields and hands out its scheme,
 * and its authority plus path, for building request URLs. Both getters first call checkServerUrl,
 * which reparses only when the configured string differs from the cached one and, for https,
 * installs the default SSL socket factory and a browser-compatible hostname verifier for all
 * HttpsURLConnections.
 */
package com.vellaria.transflonowplus.processor.net.methods;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public class ConnectionUtils {

    private static final String TAG = Log.getNormalizedTag(ConnectionUtils.class);

    protected static URL sServerUrl;

    protected static String sSelectedServerUrl;

    /**
     * The change is process-wide: every later HttpsURLConnection uses this factory and verifier
     * unless it sets its own.
     */
    protected static void configureHttpsUrlConnection() {
        try {
            SSLContext sslContext = SSLContext.getDefault();
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new BrowserCompatHostnameVerifier());
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e);
            throw new RuntimeException();
        }
    }

    protected static void checkServerUrl() {
        String newServerUrl = Chest.ServerUris.getServiceUri();
        if (sServerUrl == null || !newServerUrl.equals(sSelectedServerUrl)) {
            sSelectedServerUrl = newServerUrl;
            try {
                sServerUrl = new URL(Chest.ServerUris.getServiceUri());
                if ("https".equals(sServerUrl.getProtocol())) {
                    configureHttpsUrlConnection();
                }
            } catch (MalformedURLException e) {
                Log.c("Selected server url", newServerUrl, e);
            }
        }
    }

    static String getHttpScheme() {
        checkServerUrl();
        return sServerUrl.getProtocol();
    }

    static String getHostUrl() {
        checkServerUrl();
        // Example: a service URL with authority host:8443 and path /svc yields host:8443/svc; the
        // scheme is left out.
        return sServerUrl.getAuthority() + sServerUrl.getPath();
    }
}
