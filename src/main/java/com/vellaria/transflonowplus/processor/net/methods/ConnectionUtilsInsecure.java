package com.vellaria.transflonowplus.processor.net.methods;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Like ConnectionUtils, but the HTTPS defaults it installs accept any certificate and any host
 * name. They are installed as soon as the class is loaded, so they also serve requests with their
 * own URL, such as the Geotab server the user types in.
 */
public class ConnectionUtilsInsecure {

    private static final String TAG = Log.getNormalizedTag(ConnectionUtilsInsecure.class);

    private static URL sServerUrl;

    private static String sSelectedServerUrl;

    static {
        configureHttpsUrlConnection();
    }

    private static void configureHttpsUrlConnection() {
        TrustManager[] trustAll = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAll, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (GeneralSecurityException e) {
            Log.e(TAG, e);
            throw new RuntimeException();
        }
    }

    /**
     * The URI is parsed again only when the configured string changes. On a malformed URI,
     * sServerUrl keeps its previous value.
     */
    private static void checkServerUrl() {
        String newServerUrl = Chest.ServerUris.getServiceUri();
        if (sServerUrl == null || !newServerUrl.equals(sSelectedServerUrl)) {
            sSelectedServerUrl = newServerUrl;
            try {
                sServerUrl = new URL(newServerUrl);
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
        return sServerUrl.getAuthority() + sServerUrl.getPath();
    }
}
