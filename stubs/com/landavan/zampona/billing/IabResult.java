/*
 * Stand-in for the store's billing: the outcome of a billing call, as the store's response code
 * (0 is OK) and a message.
 */
package com.landavan.zampona.billing;

public class IabResult {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return message;
    }
}
