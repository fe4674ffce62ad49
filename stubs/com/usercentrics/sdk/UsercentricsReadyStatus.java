package com.usercentrics.sdk;

/**
 * Stand-in for the Usercentrics SDK's ready status: whether consent must be collected, and the
 * location ruleset (null when the ruleset has none).
 */
public class UsercentricsReadyStatus {
    private final boolean shouldCollectConsent;
    private final GeolocationRuleset geolocationRuleset;

    public UsercentricsReadyStatus(boolean shouldCollectConsent, GeolocationRuleset geolocationRuleset) {
        this.shouldCollectConsent = shouldCollectConsent;
        this.geolocationRuleset = geolocationRuleset;
    }

    public boolean getShouldCollectConsent() {
        return shouldCollectConsent;
    }

    public GeolocationRuleset getGeolocationRuleset() {
        return geolocationRuleset;
    }
}
