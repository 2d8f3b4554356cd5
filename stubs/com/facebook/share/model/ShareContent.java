// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
// What a dialog shows; it goes into the extras of the intent that the dialog starts.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    private final Bundle extras;

    ShareContent(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
