/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens AppActivity. The title, body and image URL come from the notification payload, and the
 * "JmsPush" data value is passed along as an intent extra. If an image URL is present, Picasso
 * loads it and the notification is posted once the load succeeds or fails; otherwise the
 * notification is posted at once. New registration tokens are only logged.
 */
package org.cocos2dx.lua;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jmsgame.jackpotmaster.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    // Picasso holds a Target only weakly, so each one is kept here until its image has loaded or
    // failed; otherwise a garbage collection meanwhile loses the notification.
    private static final Set<Target> sLoadingTargets = new HashSet<>();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Holyshit FCM From: " + remoteMessage.getFrom());

        String message = "";
        String title = "";
        String extra = "";
        Uri image = null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Holyshit FCM Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
            image = remoteMessage.getNotification().getImageUrl();
            // The extra is read only when a notification payload is present. A missing "JmsPush"
            // key becomes an empty string, so the intent extra is never null.
            String pushExtra = remoteMessage.getData().get("JmsPush");
            extra = (pushExtra != null) ? pushExtra : "";
        }
        else{
            // Without a notification payload, the fixed title and text are shown with no image and
            // an empty extra. The data payload is only logged.
            title = "Jackpot Master";
            message = "Welcome to Jackpot Master!";
        }

        checkNotification(title, message, image, extra);
    }

    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Does nothing with the token.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Loads the optional notification image, then shows the notification with or without it.
     */
    private void checkNotification(final String messageTitle, final String messageBody, final Uri uri, final String notifyData) {
        // With no image URL there is nothing to download, so the notification is posted right away
        // on the calling thread.
        if(uri == null) {
            sendNotification(messageTitle, messageBody, null, notifyData);
            return;
        }

        final String bigTextureUrl = uri.toString();

        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Either outcome removes the target from the set and still posts the notification,
                // with the bitmap or without it.
                sLoadingTargets.remove(this);
                sendNotification(messageTitle, messageBody, bitmap, notifyData);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                sLoadingTargets.remove(this);
                sendNotification(messageTitle, messageBody, null, notifyData);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Picasso's into() must be called on the main thread, while this service delivers messages
        // on a background thread. The target is added to sLoadingTargets before loading begins.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sLoadingTargets.add(target);
                Picasso.get().load(bigTextureUrl).into(target);
            }
        });
    }

    private void sendNotification(String messageTitle, String messageBody, Bitmap bitmap, String notifyData) {
        // The ID is a counter saved under key "ID" in preferences "NotifyID". The first
        // notification gets 1 and the next gets 2, counting on across restarts, so a new
        // notification never replaces an earlier one.
        int id = getSharedPreferences("NotifyID", 0).getInt("ID", 0) + 1;

        getSharedPreferences("NotifyID", 0).edit().putInt("ID", id).apply();

        Intent intent = new Intent(this, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("JmsPush", notifyData);

        // The same ID is used as the request code, so each notification keeps its own
        // PendingIntent with its own JmsPush extra. FLAG_ONE_SHOT lets that intent be sent only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(com.mopub.mobileads.R.string.default_notification_channel_name);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.logo)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // With an image, the push layout is used for both the collapsed and expanded views. The
        // bitmap goes into pushBg and the launcher icon into pushIcon.
        if(bitmap != null) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.push);
            remoteViews.setImageViewBitmap(R.id.pushBg, bitmap);
            remoteViews.setImageViewBitmap(R.id.pushIcon, BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setCustomBigContentView(remoteViews);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =  new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(id, notificationBuilder.build());
    }
}
