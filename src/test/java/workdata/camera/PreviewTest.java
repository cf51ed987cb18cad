/*
 * Tests Preview against two shadow cameras: id 0 faces back and is mounted at 90, and id 1 faces
 * front and is mounted at 270. The first test starts a preview, feeds frames and reads the engine
 * log. It then pauses, resumes, toggles to the front camera and stops, and checks the camera and
 * the preview state after each step. The second test checks how setOri turns the display from the
 * orientation setting, the device orientation and the camera's facing and mounting.
 */
package workdata.camera;

import android.hardware.Camera;
import android.os.Looper;

import com.welnetra.mobile.i3_proas.AppStart;
import com.welnetra.mobile.i3_proas.IridiumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import workdata.IridiumSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    private IridiumActivity activity;

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    @Before
    public void startAppWithTwoCameras() {
        // Registered before launch so that the app sees both cameras.
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        activity = AppStart.launch().get();
    }

    /** Feeds one frame of an NV21 640x480 preview and returns what the engine got. */
    private static String frameToEngine(Preview preview) {
        // NV21 uses 12 bits per pixel, so a 640x480 frame is 640 * 480 * 3 / 2 = 460800 bytes, the
        // size that appears in the engine log.
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        shadowOf(Looper.getMainLooper()).idle();
        return AppStart.lastEngineCall();
    }

    @Test
    public void previewFramesReachTheEngineThroughPauseResumeAndToggle() {
        IridiumSettings.setOrientation(2);
        IridiumSettings.setRealView(true);
        Preview preview = new Preview(activity);

        // Opens camera 0, the back one, whose 90-degree mounting shows up in the logged frame.
        preview.startPreview(0, 1, 1);
        assertTrue(shadowOf(preview.getCamera()).isPreviewing());
        // The log carries, among other values, the frame size, the 460800-byte length, orientation
        // setting 2, mounting 90 and the real-view flag.
        assertEquals("cameraFrame 640 480 960 17 460800 2 90 true", frameToEngine(preview));

        preview.pausePreview();
        // Pausing releases the camera, so getCamera is null until resume reopens the same id, 0.
        assertNull(preview.getCamera());
        assertEquals(Preview.PREVIEWSTATE.PAUSE, preview.getInPreview());
        preview.resumePreview();
        assertEquals(Preview.PREVIEWSTATE.WORK, preview.getInPreview());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // A frame still queued when the camera is toggled is dropped, not handed on without its camera.
        shadowOf(preview.getCamera()).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        preview.ToggleCamera();
        shadowOf(Looper.getMainLooper()).idle();
        // Toggling opens camera 1. The next frame reports its 270 mounting, with the other values
        // unchanged.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("cameraFrame 640 480 960 17 460800 2 270 true", frameToEngine(preview));

        Camera camera = preview.getCamera();
        // Stopping releases the camera, clears it and sets the state to STOP.
        preview.stopPreview();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(preview.getCamera());
        assertEquals(Preview.PREVIEWSTATE.STOP, preview.getInPreview());
    }

    @Test
    public void displayRotationFollowsSettingDeviceOrientationAndCameraMounting() {
        Preview preview = new Preview(activity);
        // setOri only needs a camera to set the rotation on, so one is opened directly, without a
        // preview.
        Camera camera = Camera.open(0);

        // Setting 2 in landscape turns 180; the back camera, mounted at 90, is turned 270.
        IridiumSettings.setOrientation(2);
        RuntimeEnvironment.setQualifiers("land");
        preview.setOri(info(Camera.CameraInfo.CAMERA_FACING_BACK, 90), camera);
        assertEquals(270, shadowOf(camera).getDisplayOrientation());

        // Setting 3 in portrait turns 0; the front camera, mounted at 270, is mirrored to 90.
        IridiumSettings.setOrientation(3);
        RuntimeEnvironment.setQualifiers("port");
        preview.setOri(info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270), camera);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
    }
}
