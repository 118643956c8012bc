/*
 * Sends a PUT with a JSON string body, setting the JSON content type and a Content-Length before
 * connecting.
 */
package com.vellaria.transflonowplus.processor.net.methods;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;

public class MethodPut extends BaseHttpMethod {

    private static final String REQUEST_METHOD = "PUT";

    public MethodPut(String entity, String... apiPath) {
        super(entity, apiPath);
        requestMethod = REQUEST_METHOD;
    }

    @Override
    protected void configureConnection(URL postUrl) throws IOException {
        super.configureConnection(postUrl);
        connection.setRequestProperty("Content-Type", "application/json");
        // Byte count in the platform default charset, matching what writeToOpenedConnection
        // writes; a null or empty entity declares 0.
        String contentLength = "0";
        if (!TextUtils.isEmpty(entity)) {
            contentLength = String.valueOf(entity.getBytes().length);
        }
        connection.setRequestProperty("Content-Length", contentLength);
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }
}
