/*
 * POST request that sends a JSON payload to the customer integration server, adding JSON content
 * headers and enabling both writing the body and reading the response.
 */
package com.vellaria.transflonowplus.processor.integration.net.methods;

import android.text.TextUtils;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;

import java.io.IOException;
import java.net.URL;

public class CustomerPost extends CustomerBaseMethod {
    private static final String REQUEST_METHOD = "POST";

    public CustomerPost(CustomerIntegrationModel customerIntegration, String payload, String... pathItems) {
        super(customerIntegration, payload, pathItems);

        requestMethod = REQUEST_METHOD;
    }

    @Override
    protected void configureConnection(URL url) throws IOException {
        super.configureConnection(url);

        String contentLength = "0";

        if (!TextUtils.isEmpty(entity)) {
            // Length is the byte count in the platform default charset, not the character count;
            // under UTF-8 "é" adds 2. A null or empty payload gives "0".
            contentLength = String.valueOf(entity.getBytes().length);
        }

        String contentType = "application/json";

        connection.setRequestProperty("Content-Length", contentLength);
        connection.setRequestProperty("Content-Type", contentType);

        connection.setDoInput(true);
        connection.setDoOutput(true);
    }
}
