/*
 * Tests IridiumNotify. Three notification calls, two with the same text and one empty, leave two
 * notifications. Those notifications sit on a channel the app has created, and ClearNotify removes
 * them. Toast calls made off the main thread appear only once the main looper runs, giving two
 * toasts with the last text shown.
 */
package workdata.sensors;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.welnetra.mobile.i3_proas.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IridiumNotifyTest {

    @Test
    public void notificationsAndToastsFromTheEngine() throws Exception {
        AppStart.launch();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);

        IridiumNotify.setNotify("Door open", 0, 0, 0, "");
        IridiumNotify.setNotify("Door open", 0, 0, 0, "");
        IridiumNotify.setNotify("", 0, 0, 0, "");
        // Three calls, two of them identical and one empty, leave exactly two notifications.
        assertEquals(2, notifications.size());
        Notification first = notifications.getAllNotifications().get(0);
        assertEquals("Door open", shadowOf(first).getContentText());
        // From Android 8 a notification shows only on a channel the app has made.
        assertNotNull(first.getChannelId());
        assertNotNull(manager.getNotificationChannel(first.getChannelId()));
        // Clearing removes every notification posted above.
        IridiumNotify.ClearNotify();
        assertEquals(0, notifications.size());

        // The toasts are requested from another thread, as the engine would, and show only after
        // the main looper idles. So setToast hands them to the main thread rather than showing
        // them directly.
        Thread engine = new Thread(() -> {
            IridiumNotify.setToast("Light on");
            IridiumNotify.setToast("Light on");
            IridiumNotify.setToast("Light off");
        });
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Light off", ShadowToast.getTextOfLatestToast());
    }
}
