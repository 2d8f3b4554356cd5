// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook;

import android.os.Bundle;

import java.util.Set;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    /** The signed-in account as the sign-in result gave it (name, email, friends). */
    final Bundle account;

    public AccessToken(String token, String userId, Set<String> permissions, Bundle account) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return false;
    }
}
