/*
 * Holds a remote method name and a parameter map. Callers add entries to the map in place through
 * getParams, since nothing replaces the map itself.
 */
package com.vellaria.transflonowplus.eld.geotab.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One Geotab JSON-RPC call: {"method":M,"params":{...}}.
 */
public class RequestModel {

    private String method;

    private Map<String, Object> params = new HashMap<>();

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
