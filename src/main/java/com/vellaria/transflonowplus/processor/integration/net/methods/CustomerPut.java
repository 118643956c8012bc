/*
 * PUT counterpart of the JSON POST request, with the same payload handling, JSON content type and
 * byte-based Content-Length, and with input and output both enabled.
 */
package com.vellaria.transflonowplus.processor.integration.net.methods;

import android.text.TextUtils;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;

import java.io.IOException;
import java.net.URL;

public class CustomerPut extends CustomerBaseMethod {
    private static final String REQUEST_METHOD = "PUT";

    public CustomerPut(CustomerIntegrationModel customerIntegration, String payload, String... pathItems) {
        super(customerIntegration, payload, pathItems);

        requestMethod = REQUEST_METHOD;
    }

    @Override
    protected void configureConnection(URL url) throws IOException {
        super.configureConnection(url);

        String contentType = "application/json";

        String contentLength = "0";

        if (!TextUtils.isEmpty(entity)) {
            // Counts encoded bytes rather than characters, so a 3-character payload of multi-byte
            // characters reports more than 3; null or empty reports 0.
            contentLength = String.valueOf(entity.getBytes().length);
        }

        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("Content-Length", contentLength);

        connection.setDoInput(true);
        connection.setDoOutput(true);
    }
}
