/*
 * Sends a GET built from query parameters with no request body, and enables input on the
 * connection so the response can be read.
 */
package com.vellaria.transflonowplus.processor.net.methods;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class MethodGet extends BaseHttpMethod {
    private static final String REQUEST_METHOD = "GET";

    public MethodGet(Map<String, String> params, String... apiPath) {
        super(params, apiPath);
        requestMethod = REQUEST_METHOD;
    }

    @Override
    protected void configureConnection(URL postUrl) throws IOException {
        super.configureConnection(postUrl);
        connection.setDoInput(true);
    }
}
