// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
