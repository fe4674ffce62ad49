package com.eltenix.analytics.external.analytics;

/**
 * Stand-in for the eltenix analytics API's social network names; the project names Facebook,
 * through the companion object as the API offers it.
 */
public class DTDSocialNetwork {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private static final DTDSocialNetwork FACEBOOK = new DTDSocialNetwork("facebook");

        public DTDSocialNetwork getFacebook() {
            return FACEBOOK;
        }
    }

    private final String name;

    private DTDSocialNetwork(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
