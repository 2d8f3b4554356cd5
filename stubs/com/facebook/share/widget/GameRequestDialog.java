// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.GameRequestContent;

/**
 * Unlike the SDK's, Result has no getters; only toString shows the request id.
 */
public class GameRequestDialog extends ContentDialog<GameRequestContent, GameRequestDialog.Result> {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final int REQUEST_CODE = 0xface + 2;

    public GameRequestDialog(Activity activity) {
        super(activity, ACTION_GAME_REQUEST, REQUEST_CODE);
    }

    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        @Override
        public String toString() {
            return "request " + requestId;
        }
    }

    @Override
    Result result(Intent data) {
        return new Result(data.getStringExtra("request"));
    }
}
