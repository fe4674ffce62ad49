package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: the signed-in user's token and granted permissions.
 * Nobody is signed in until a login succeeds or a test calls setCurrentAccessToken.
 */
public class AccessToken {
    private static volatile AccessToken current;

    private final String token;
    private final Set<String> permissions;
    private final Date expires;

    /** expires may be null (never expires). */
    public AccessToken(String token, Collection<String> permissions, Date expires) {
        this.token = token;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Signs in with this token, or signs out with null. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        // This stub only holds the token in memory, where the Facebook SDK also caches it and
        // broadcasts the change.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return expires != null && !new Date().before(expires);
    }
}
