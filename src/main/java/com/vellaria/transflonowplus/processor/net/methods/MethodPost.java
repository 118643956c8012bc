/*
 * Sends a POST with a JSON string body, declaring its JSON content type and its byte length before
 * connecting.
 */
package com.vellaria.transflonowplus.processor.net.methods;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URL;

public class MethodPost extends BaseHttpMethod {
    private static final String REQUEST_METHOD = "POST";

    public MethodPost(String entity, String... apiPath) {
        super(entity, apiPath);
        requestMethod = REQUEST_METHOD;
    }

    @Override
    protected void configureConnection(URL postUrl) throws IOException {
        super.configureConnection(postUrl);
        // Length is the byte count in the platform default charset; example: {"a":1} gives 7, and
        // a null or empty entity gives 0.
        String contentLength = "0";
        if (!TextUtils.isEmpty(entity)) {
            contentLength = String.valueOf(entity.getBytes().length);
        }
        connection.setRequestProperty("Content-Length", contentLength);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoInput(true);
        connection.setDoOutput(true);
    }
}
