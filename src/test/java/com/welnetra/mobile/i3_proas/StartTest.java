/*
 * Launches the app once and checks what that start leaves behind. The Application context is
 * stored, and both notification channels exist. An engine notification gets posted. The activity
 * is registered, and mRunning follows pause and resume. The orientation check follows a change of
 * qualifiers.
 */
package com.welnetra.mobile.i3_proas;

import android.app.NotificationManager;
import android.content.Context;

import com.welnetra.i3pro_v200.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import workdata.iRidiumApplication;
import workdata.sensors.IridiumNotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchingTheActivityBringsTheAppUp() {
        ActivityController<IridiumActivity> controller = AppStart.launch();
        IridiumActivity activity = controller.get();

        // The Application's onCreate runs before the activity's, so the static context is set by
        // now.
        Context app = iRidiumApplication.getAppContext();
        assertTrue(app instanceof iRidiumApplication);
        assertSame(RuntimeEnvironment.getApplication(), app);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Both channels must exist after launch alone, before any notification has been posted.
        assertNotNull(manager.getNotificationChannel(BuildConfig.APPLICATION_ID + "_Short"));
        assertNotNull(manager.getNotificationChannel(BuildConfig.APPLICATION_ID + "_Long"));
        // One engine notification must produce exactly one posted notification.
        IridiumNotify.setNotify("ready", 0, 0, 0, "");
        assertEquals(1, shadowOf(manager).size());

        assertSame(activity, IridiumActivity.getActivity());
        assertTrue(activity.mRunning);
        controller.pause();
        assertFalse(activity.mRunning);
        controller.resume();
        assertTrue(activity.mRunning);

        // The default test configuration is portrait, so the check is false until the qualifiers
        // switch to landscape.
        assertFalse(IridiumActivity.getDeviceOrientation());
        RuntimeEnvironment.setQualifiers("land");
        assertTrue(IridiumActivity.getDeviceOrientation());
    }
}
