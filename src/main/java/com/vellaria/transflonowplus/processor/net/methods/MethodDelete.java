/*
 * Sends a DELETE whose data travels only as URL query parameters; no request body is written
 * because the entity is null.
 */
package com.vellaria.transflonowplus.processor.net.methods;

import java.util.Map;

public class MethodDelete extends BaseHttpMethod {

    private static final String REQUEST_METHOD = "DELETE";
    public MethodDelete(Map<String, String> params, String... apiPath) {
        super(params, apiPath);
        requestMethod = REQUEST_METHOD;
    }
}
