package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookOperationCanceledException: a cancel reported as an error.
 */
public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
