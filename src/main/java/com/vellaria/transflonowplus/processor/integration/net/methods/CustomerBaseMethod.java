/*
 * Base for the customer integration HTTP verbs. It keeps the customer's integration settings,
 * sends their API key as the Authorization header and builds each URL from their server URL plus
 * path segments and query parameters. Subclasses only pick the verb and extra connection settings.
 */
package com.vellaria.transflonowplus.processor.integration.net.methods;

import android.net.Uri;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;
import com.vellaria.transflonowplus.errors.JustThrowable;
import com.vellaria.transflonowplus.processor.net.methods.BaseHttpMethod;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class CustomerBaseMethod extends BaseHttpMethod {
    protected CustomerIntegrationModel customerIntegration;

    protected CustomerBaseMethod(CustomerIntegrationModel customerIntegration, Map<String, String> params, String ... pathItems) {
        super(params, pathItems);

        this.customerIntegration = customerIntegration;
    }

    protected CustomerBaseMethod(CustomerIntegrationModel customerIntegration, String json, String ... pathItems) {
        super(json, pathItems);

        this.customerIntegration = customerIntegration;
    }

    @Override
    protected void addAuthHeader(HttpURLConnection connection) {
        // The key is the whole header value, with no scheme prefix.
        connection.addRequestProperty("Authorization", customerIntegration.getApiKey());
    }

    @Override
    protected URL assembleUrl(String ... pathItems) throws JustThrowable {
        Uri.Builder b = new Uri.Builder();
        // The server URL is set as an already-encoded path, so its scheme and host pass through as
        // written and each appended segment follows after a slash.
        b.encodedPath(customerIntegration.getServerUrl());

        if (pathItems != null) {
            for (String item : pathItems) {
                b.appendPath(item);
            }
        }

        if (params != null) {
            for (Map.Entry<String, String> item : params.entrySet()) {
                b.appendQueryParameter(item.getKey(), item.getValue());
            }
        }

        try {
            return new URL(b.build().toString());
        } catch (Throwable e) {
            // Any failure here, such as a server URL without a protocol that URL rejects, becomes
            // code -1.
            throw new JustThrowable(-1, "Can't create URL... :(");
        }
    }
}
