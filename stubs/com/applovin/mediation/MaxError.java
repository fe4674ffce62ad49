package com.applovin.mediation;

/**
 * Stand-in for an AppLovin MAX error: a code and a message.
 */
public class MaxError {
    private final int code;
    private final String message;

    /**
     * The SDK's MaxError is an interface.
     */
    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
