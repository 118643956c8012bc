/*
 * Carries an app error code and a network status code, each -1 when not given, beside an optional
 * message; ErrorsFabric reads the message first and the code only when the message is empty.
 */
package com.vellaria.transflonowplus.errors;

public class JustThrowable extends Throwable {
    private int networkErrorCode = -1;
    private int errorCode = -1;

    public JustThrowable() {
        super();
    }

    public JustThrowable(int errorCode, int networkErrorCode){
        super();
        this.errorCode = errorCode;
        this.networkErrorCode = networkErrorCode;
    }

    public JustThrowable(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public JustThrowable(String message) {
        super(message);
    }

    /**
     * Delegates with -1 so the network code stays unset.
     */
    public JustThrowable(int errorCode) {
        this(errorCode, -1);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getNetworkErrorCode() {
        return networkErrorCode;
    }
}
