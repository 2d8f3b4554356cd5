// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
