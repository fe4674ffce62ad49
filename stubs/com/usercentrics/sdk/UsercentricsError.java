package com.usercentrics.sdk;

/**
 * Stand-in for the Usercentrics SDK's error: a message.
 */
public class UsercentricsError {
    private final String message;

    public UsercentricsError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
