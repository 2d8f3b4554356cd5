// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final String ACTION_APP_INVITE = "com.facebook.APP_INVITE";
    public static final int REQUEST_CODE = 0xface + 3;

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        ContentDialog.start(activity, ACTION_APP_INVITE, content, REQUEST_CODE);
    }
}
