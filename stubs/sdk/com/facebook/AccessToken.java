package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK (the sign-in service and Graph server are not rebuilt here).
 * The signed-in user's token, holding the permissions granted to it.
 */
public class AccessToken {
    private static AccessToken s_current;

    private final Set<String> mPermissions;

    public AccessToken(Collection<String> permissions) {
        mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return s_current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // The SDK also caches it and broadcasts changes.
        s_current = token;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }
}
