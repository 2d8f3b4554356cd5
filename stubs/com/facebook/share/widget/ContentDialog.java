// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
// A dialog starts an activity for result with its content in the extras; the result reaches the
// callback registered for its request code through CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;

abstract class ContentDialog<CONTENT extends ShareContent, RESULT> {
    private final Activity activity;
    private final String action;
    private final int requestCode;

    ContentDialog(Activity activity, String action, int requestCode) {
        this.activity = activity;
        this.action = action;
        this.requestCode = requestCode;
    }

    static void start(Activity activity, String action, ShareContent content, int requestCode) {
        FacebookSdk.record(action + " " + content.getExtras());
        activity.startActivityForResult(new Intent(action).putExtras(content.getExtras()), requestCode);
    }

    public void show(CONTENT content) {
        start(activity, action, content, requestCode);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(requestCode, callback, this::result);
    }

    abstract RESULT result(Intent data);
}
