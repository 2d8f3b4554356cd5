// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook.share.model;

import android.os.Bundle;

public final class AppInviteContent extends ShareContent {
    private AppInviteContent(Bundle extras) {
        super(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setApplinkUrl(String value) {
            extras.putString("app_link_url", value);
            return this;
        }

        public Builder setPreviewImageUrl(String value) {
            extras.putString("preview_image_url", value);
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(extras);
        }
    }
}
