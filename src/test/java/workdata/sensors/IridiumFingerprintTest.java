/*
 * Launches the app, then makes the device report fingerprint hardware, an enrolled fingerprint and
 * a secure lock screen. The first test checks that the state is READY and that each authentication
 * result reaches the engine with the listener value. It also checks that stopAuth leaves nothing
 * pending. The second test removes conditions one at a time and checks which state is reported.
 */
package workdata.sensors;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import static com.welnetra.mobile.i3_proas.AppStart.lastEngineCall;
import static com.welnetra.mobile.i3_proas.AppStart.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static workdata.sensors.IridiumFingerprint.mSensorState;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class IridiumFingerprintTest {

    private Context activity;
    private ShadowFingerprintManager sensor;
    private ShadowKeyguardManager keyguard;

    @Before
    public void startAppOnADeviceWithASensor() {
        activity = launch().get();
        // The feature and shadow values are set after launch. checkSensorState reads them on every
        // call, as the second test shows by changing them between calls.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        keyguard = shadowOf(activity.getSystemService(KeyguardManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        keyguard.setIsKeyguardSecure(true);
    }

    @Test
    public void fingerprintResultReachesTheEngine() {
        assertTrue(IridiumFingerprint.isSensorStateAt(mSensorState.READY, activity));
        IridiumFingerprint fingerprint = new IridiumFingerprint(activity);
        // The listener value comes back unchanged at the end of every onTouchID entry.
        IridiumFingerprint.setListener(42);

        // Each result below follows its own startAuth, which gives the shadow a pending
        // authentication to complete.
        fingerprint.startAuth();
        sensor.authenticationSucceeds();
        assertEquals("onTouchID true 42", lastEngineCall());

        fingerprint.startAuth();
        sensor.authenticationFails();
        assertEquals("onTouchID false 42", lastEngineCall());

        fingerprint.startAuth();
        fingerprint.stopAuth();
        // stopAuth cancels the pending authentication, so the shadow has nothing to complete and
        // throws.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }

    @Test
    public void firstFailingCheckDecidesTheSensorState() {
        // Each step removes one more condition, and the state always names the earliest check that
        // fails. Without fingerprints the state is NO_FINGERPRINTS. With the lock screen also
        // insecure it becomes NOT_BLOCKED, and with no hardware as well it becomes NOT_SUPPORTED.
        sensor.setHasEnrolledFingerprints(false);
        assertEquals(mSensorState.NO_FINGERPRINTS, IridiumFingerprint.checkSensorState(activity));
        keyguard.setIsKeyguardSecure(false);
        assertEquals(mSensorState.NOT_BLOCKED, IridiumFingerprint.checkSensorState(activity));
        sensor.setIsHardwareDetected(false);
        assertEquals(mSensorState.NOT_SUPPORTED, IridiumFingerprint.checkSensorState(activity));
    }
}
