/*
 * Tests IridiumMessagingService with RemoteMessages built from key and value pairs. While the
 * activity is resumed, a message goes straight to the engine and nothing is posted. Once the
 * activity is paused, the message is shown as a notification instead: on the Short channel for
 * sound "default" and on the Long channel otherwise. Badge-count broadcasts go out as well.
 * Starting IridiumActivity with the notification's tap intent passes the message on to the engine.
 * A token given to onNewToken is returned by getToken.
 */
package workdata;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;
import com.welnetra.i3pro_v200.BuildConfig;
import com.welnetra.mobile.i3_proas.IridiumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static com.welnetra.mobile.i3_proas.AppStart.lastEngineCall;
import static com.welnetra.mobile.i3_proas.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Arguments must alternate key and value. An odd count throws ArrayIndexOutOfBoundsException
     * when it reaches the last key.
     */
    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2)
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        return builder.build();
    }

    private static NotificationManager notificationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Test
    public void messageReachesTheEngineInTheForegroundAndThroughATappedNotificationOtherwise() {
        // A launcher that takes badge counts.
        ComponentName launcher = new ComponentName("launcher", "launcher.BadgeReceiver");
        // Registered before launch so that a receiver for the badge-count action exists; the test
        // later expects two such broadcasts.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addReceiverIfNotPresent(launcher);
        packages.addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        ActivityController<IridiumActivity> app = launch();
        IridiumMessagingService service = Robolectric.setupService(IridiumMessagingService.class);

        service.onMessageReceived(message("alert", "Door", "body", "", "data", "open", "group", "home",
                "message", "Door open", "sound", "default"));
        // The activity is in the foreground, so the message reaches the engine at once and no
        // notification is posted.
        assertEquals("onReceiveNotification Door open home", lastEngineCall());
        assertEquals(0, shadowOf(notificationManager()).size());

        app.pause();
        // Reset so lastEngineCall reflects only the message sent while paused.
        ShadowLog.reset();
        service.onMessageReceived(message("alert", "Gate", "body", "closed", "group", "yard",
                "message", "Gate closed", "sound", "default"));
        // Paused: nothing reaches the engine directly, and a notification is posted instead.
        assertEquals(null, lastEngineCall());
        Notification notification = shadowOf(notificationManager()).getAllNotifications().get(0);
        // Sound "default" selects the Short channel.
        assertEquals(BuildConfig.APPLICATION_ID + "_Short", notification.getChannelId());
        assertEquals("Gate", shadowOf(notification).getContentTitle());
        assertEquals("Gate closed", shadowOf(notification).getContentText());

        List<Intent> badges = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Two broadcasts have gone out by now, and the later one carries the higher count.
        assertEquals(2, badges.size());
        assertTrue(badges.get(1).getIntExtra("badge_count", 0) > badges.get(0).getIntExtra("badge_count", 0));

        // The notification's pending intent is read back and used to start the activity, as a tap
        // would. handOnNotification then passes its extras to the engine.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(IridiumActivity.class, tap).setup();
        assertEquals("onReceiveNotification Gate closed yard", lastEngineCall());
    }

    @Test
    public void soundOtherThanDefaultUsesTheLongChannelAndAPlainStartHandsNothingOn() {
        // Launching and pausing at once puts the app in the background for every message below.
        launch().pause();
        IridiumMessagingService service = Robolectric.setupService(IridiumMessagingService.class);
        service.onMessageReceived(
                message("alert", "Alarm", "data", "zone 2", "message", "Intruder", "sound", "ringing"));
        Notification notification = shadowOf(notificationManager()).getAllNotifications().get(0);
        // Any sound other than "default", here "ringing", selects the Long channel.
        assertEquals(BuildConfig.APPLICATION_ID + "_Long", notification.getChannelId());
        // A data push without a sound key is shown too.
        service.onMessageReceived(message("alert", "Gate", "data", "open"));
        // Both notifications remain posted.
        assertEquals(2, shadowOf(notificationManager()).size());

        ShadowLog.reset();
        // A plain launch intent has no "alert" extra, so nothing reaches the engine.
        launch();
        assertEquals(null, lastEngineCall());
    }

    @Test
    public void tokenFromFirebaseIsTheServiceToken() {
        // The token passed to onNewToken is kept and is what getToken returns.
        Robolectric.setupService(IridiumMessagingService.class).onNewToken("registration-token");
        assertEquals("registration-token", IridiumMessagingService.getToken());
    }
}
