package com.usercentrics.sdk;

/**
 * Stand-in for the Usercentrics SDK's banner settings; the project uses the defaults.
 */
public class BannerSettings {
}
