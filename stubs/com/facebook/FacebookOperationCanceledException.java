/*
 * Stand-in for the Facebook SDK 3's report that the user backed out of an operation.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    private static final long serialVersionUID = 1L;

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
