/*
 * Checks the notifications MyFirebaseMessagingService posts for incoming messages: their channel,
 * title and text, and the intent that opens AppActivity with the message's JmsPush value. It also
 * checks the defaults for a message without a notification part and the push layout used when an
 * image loads. Without an image the notification is posted during onMessageReceived. With one it
 * appears only after Picasso loads the image, so those tests wait for it.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.jmsgame.jackpotmaster.R;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages handed to MyFirebaseMessagingService as the push service hands them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MyFirebaseMessagingService service;
    private NotificationManager notificationManager;

    @Before
    public void createService() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        // setupService creates the service and runs its onCreate, as the system would before
        // delivering messages.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static RemoteMessage message(String title, String body, Uri image) {
        // Every message carries the same JmsPush data value, which the opening intent must hand
        // on.
        return new RemoteMessage("sender-1", Map.of("JmsPush", "daily_bonus"), new RemoteMessage.Notification(title, body, image));
    }

    /** Picasso holds its target weakly: a collection while the image loads must not lose it. */
    private Notification waitForNotification(int id) throws InterruptedException {
        GameTestBase.idle();
        // Collects garbage while the image load is in flight, so a target held only weakly would
        // be lost and the wait below would fail.
        System.gc();
        GameTestBase.idleUntil(() -> shadowOf(notificationManager).getNotification(id) != null);
        return shadowOf(notificationManager).getNotification(id);
    }

    @Test
    public void notificationOpensTheGameWithItsExtraAndNoneReplacesAnother() throws Exception {
        service.onMessageReceived(message("Bonus", "Spin now", null));
        service.onMessageReceived(message("Bonus 2", "Spin again", null));
        // Each message posts under a new id, 1 then 2, so the second does not replace the first.
        Notification first = shadowOf(notificationManager).getNotification(1);
        assertEquals(service.getString(R.string.default_notification_channel_id), first.getChannelId());
        assertEquals("Bonus", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spin now", first.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent, and its saved Intent shows what tapping opens.
        Intent opens = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("daily_bonus", opens.getStringExtra("JmsPush"));
        assertEquals("Bonus 2", shadowOf(notificationManager).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void messageWithoutNotificationGetsTheDefaultText() {
        // With no data and no notification part, the title and text fall back to fixed defaults.
        service.onMessageReceived(new RemoteMessage("sender-1", Map.of(), null));
        Notification notification = shadowOf(notificationManager).getNotification(1);
        assertEquals("Jackpot Master", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Welcome to Jackpot Master!", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void imageGivesThePushLayoutAndAFailedImageNone() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "push.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 2 by 2 PNG written to the cache dir serves as the image, loaded by file URI.
            Bitmap.createBitmap(new int[] {Color.RED, Color.RED, Color.BLUE, Color.BLUE}, 2, 2, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        service.onMessageReceived(message("Big win", "Look", Uri.fromFile(png)));
        Notification withImage = waitForNotification(1);
        assertNotNull(withImage.contentView);
        // A loaded image switches both the normal and the expanded view to the push layout.
        assertEquals(R.layout.push, withImage.contentView.getLayoutId());
        assertEquals(R.layout.push, withImage.bigContentView.getLayoutId());

        // A file that does not exist still gives a notification, with the title kept and no custom
        // view.
        service.onMessageReceived(message("Big win", "Look", Uri.fromFile(new File(png.getParent(), "missing.png"))));
        Notification withoutImage = waitForNotification(2);
        assertEquals("Big win", withoutImage.extras.getString(Notification.EXTRA_TITLE));
        assertNull(withoutImage.contentView);
    }
}
