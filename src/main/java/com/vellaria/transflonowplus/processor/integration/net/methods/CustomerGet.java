/*
 * GET request to the customer integration server: path segments and optional query parameters form
 * the URL, and after the base connection setup it enables input so the response body can be read.
 */
package com.vellaria.transflonowplus.processor.integration.net.methods;

import com.vellaria.transflonowplus.data.model.recipients.CustomerIntegrationModel;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class CustomerGet extends CustomerBaseMethod {
    private static final String REQUEST_METHOD = "GET";

    public CustomerGet(CustomerIntegrationModel customerIntegration, Map<String, String> params, String... pathItems) {
        super(customerIntegration, params, pathItems);

        requestMethod = REQUEST_METHOD;
    }

    @Override
    protected void configureConnection(URL url) throws IOException {
        super.configureConnection(url);

        connection.setDoInput(true);
    }
}
