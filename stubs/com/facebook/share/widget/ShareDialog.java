// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog extends ContentDialog<ShareLinkContent, Sharer.Result> {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 0xface + 1;

    public ShareDialog(Activity activity) {
        super(activity, ACTION_SHARE, REQUEST_CODE);
    }

    /** Every content this stand-in knows can be shown. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    @Override
    Sharer.Result result(Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}
