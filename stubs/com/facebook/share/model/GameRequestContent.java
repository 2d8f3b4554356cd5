// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A null recipient list throws here, where the SDK's builder just stores it.
 */
public final class GameRequestContent extends ShareContent {
    private GameRequestContent(Bundle extras) {
        super(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setTitle(String value) {
            extras.putString("title", value);
            return this;
        }

        public Builder setMessage(String value) {
            extras.putString("message", value);
            return this;
        }

        public Builder setData(String value) {
            extras.putString("data", value);
            return this;
        }

        public Builder setRecipients(List<String> value) {
            extras.putStringArrayList("to", new ArrayList<>(value));
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(extras);
        }
    }
}
