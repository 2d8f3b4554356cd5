// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * A null URL is kept as the text "null", not left unset.
 */
public final class ShareLinkContent extends ShareContent {
    private ShareLinkContent(Bundle extras) {
        super(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setContentUrl(Uri value) {
            extras.putString("link", String.valueOf(value));
            return this;
        }

        public Builder setQuote(String value) {
            extras.putString("quote", value);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(extras);
        }
    }
}
