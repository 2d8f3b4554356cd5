// Stand-in for the Facebook SDK (com.facebook.*), written for this project: a sign-in service that
// is never contacted and works through activity results, as the real one does. Login and the
// dialogs start an activity for result, with their content in the intent's extras; the result that
// comes back through CallbackManager.onActivityResult reaches the callback registered for its
// request code: RESULT_OK -> onSuccess (login: the account from the extras user_id, token, name and
// optional email and friends), an `error` extra -> onError, else onCancel. Graph requests answer
// from the signed-in account. What reaches it is logged and kept in `calls`.
package com.facebook;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FacebookSdk {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public static void record(String call) {
        Log.i("Facebook", call);
        calls.add(call);
    }

    public static void sdkInitialize(Context context) {
        record("sdkInitialize " + context.getPackageName());
    }
}
