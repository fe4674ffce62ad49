package com.usercentrics.sdk;

/**
 * Stand-in for the Usercentrics SDK's list of what the user did with the banner.
 */
public enum UsercentricsUserInteraction {
    ACCEPT_ALL, DENY_ALL, GRANULAR, NO_INTERACTION
}
