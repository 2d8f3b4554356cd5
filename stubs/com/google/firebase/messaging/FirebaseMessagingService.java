// Stand-in for Firebase Cloud Messaging's service (com.google.firebase.messaging), written for this
// project: there is no push server here; whoever plays it builds a RemoteMessage and hands it to
// onMessageReceived, or a token to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
