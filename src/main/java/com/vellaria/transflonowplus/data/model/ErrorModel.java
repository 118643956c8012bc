package com.vellaria.transflonowplus.data.model;

/**
 * Error body the server sends with a failed request: {"error": "..."}.
 */
public class ErrorModel {
    private String error;

    public String getError() {
        return error;
    }
}
