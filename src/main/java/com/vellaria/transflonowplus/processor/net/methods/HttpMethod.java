package com.vellaria.transflonowplus.processor.net.methods;

import android.content.Context;

import com.vellaria.transflonowplus.errors.JustThrowable;

/**
 * One HTTP request: perform sends it and returns the response body.
 */
public interface HttpMethod {

    String perform(Context context) throws JustThrowable;

    int getResponseCode();

    String getResponseEntity();
}
