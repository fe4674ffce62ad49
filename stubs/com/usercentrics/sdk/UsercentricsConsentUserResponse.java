package com.usercentrics.sdk;

/**
 * Stand-in for the Usercentrics SDK's banner result: what the user did.
 */
public class UsercentricsConsentUserResponse {
    private final UsercentricsUserInteraction userInteraction;

    public UsercentricsConsentUserResponse(UsercentricsUserInteraction userInteraction) {
        this.userInteraction = userInteraction;
    }

    public UsercentricsUserInteraction getUserInteraction() {
        return userInteraction;
    }
}
