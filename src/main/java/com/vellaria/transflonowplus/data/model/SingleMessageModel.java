package com.vellaria.transflonowplus.data.model;

/**
 * A response that carries one message: {"message": "..."}.
 */
public class SingleMessageModel {
    private String message;

    public String getMessage() {
        return message;
    }
}
