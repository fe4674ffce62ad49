package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request or dialog failed.
 */
public class FacebookRequestError {
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // HttpStatus is always -1 here, where the SDK prints the response's HTTP status.
        return "{HttpStatus: -1, errorCode: " + errorCode + ", errorType: " + errorType
                + ", errorMessage: " + errorMessage + "}";
    }
}
