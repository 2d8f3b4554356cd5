// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Objects;

public class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Started ProfileTrackers hear of the change, when it is one. */
    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (!Objects.equals(describe(oldProfile), describe(profile))) {
            ProfileTracker.tell(oldProfile, profile);
        }
    }

    private static String describe(Profile profile) {
        return profile == null ? null : profile.id + "/" + profile.name;
    }

    /** Posts the signed-in account's profile, unless it signed out meanwhile; with no one signed in, there is none. */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            setCurrentProfile(null);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AccessToken.getCurrentAccessToken() == accessToken) {
                setCurrentProfile(new Profile(accessToken.getUserId(), accessToken.account.getString("name")));
            }
        });
    }
}
