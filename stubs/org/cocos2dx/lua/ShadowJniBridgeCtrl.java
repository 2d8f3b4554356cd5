// Stand-in for the game's native (C++) side of JniBridgeCtrl: a Robolectric shadow, listed under
// `shadows=` in robolectric.properties, so that the Java side's native calls land here. Each call is
// logged and kept in `calls`, in order, as "<method> <arguments>".
package org.cocos2dx.lua;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JniBridgeCtrl.class)
public class ShadowJniBridgeCtrl {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static void record(String call) {
        Log.i("NativeSide", call);
        calls.add(call);
    }

    @Implementation
    public static void setUserData(String strLoginExte, String strServerId, String strRoleId) {
        record("setUserData " + strLoginExte + " " + strServerId + " " + strRoleId);
    }

    @Implementation
    public static void facebookLoginStatus(boolean ok) {
        record("facebookLoginStatus " + ok);
    }

    @Implementation
    public static void facebookLogOutStatus(boolean ok) {
        record("facebookLogOutStatus " + ok);
    }

    @Implementation
    public static void facebookSendGiftStatus(boolean ok) {
        record("facebookSendGiftStatus " + ok);
    }

    @Implementation
    public static void facebookInviteFriendsStatus(boolean ok) {
        record("facebookInviteFriendsStatus " + ok);
    }

    @Implementation
    public static void ConsumeCallBack(boolean ok, String pPurchaseToken) {
        record("ConsumeCallBack " + ok + " " + pPurchaseToken);
    }
}
