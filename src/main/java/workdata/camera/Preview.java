/*
 * Wraps the legacy android.hardware.Camera API in a SurfaceView so that preview frames reach the
 * native library. startPreview opens the camera through initCamera when quality and orientation
 * are given, then starts the preview. Each frame lands in CustomPreviewCallback, which caches the
 * camera parameters, stores the buffer and posts mRunnable to the main looper, where
 * IridiumLib.cameraFrame receives it. stopPreview, pausePreview, ToggleCamera and the surface
 * callbacks release the camera, and a later startPreview or resumePreview reopens it from the
 * static mCamType, mQuality and mOri.
 */
package workdata.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.welnetra.mobile.i3_proas.IridiumActivity;

import java.util.List;

import workdata.IridiumLib;
import workdata.IridiumSettings;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "iRidiumCamera";
    /**
     * These hold the last values passed to initCamera and are static, so all instances share them.
     * -1 means not set; resumePreview, ToggleCamera and surfaceChanged reuse these values to
     * reopen the camera.
     */
    public static int mCamType = -1, mQuality = -1, mOri = -1;
    private Camera mCamera = null;
    private boolean mNeedStart = false;
    private int mCamCount;
    /**
     * This is true while mRunnable hands a frame to the native side, and onPreviewFrame skips
     * frames until it is false again.
     */
    private boolean mInProcessing = false;
    private byte[] mPixels;
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * onPreviewFrame fills these per-camera values on the first frame and reset clears them, so a
     * camera switch does not reuse the old format, size or info.
     */
    int mFormat = 0;
    Camera.Parameters mCamParam = null;
    Camera.Size mSize = null;
    Camera.CameraInfo mInfo = null;
    int mWidth = 0, mHeight = 0;

    public final PREVIEWSTATE getInPreview() {
        return mInPreview;
    }

    public final void setInPreview(PREVIEWSTATE inPreview) {
        mInPreview = inPreview;
    }

    private PREVIEWSTATE mInPreview = PREVIEWSTATE.STOP;

    private SurfaceHolder mHolder;


    /**
     * Maps the settings orientation (1 to 4) and the landscape flag to a rotation, then combines
     * it with the sensor mounting angle. Example: a back camera with info.orientation 90 and
     * setting 2 in portrait gives 90, then (90 - 90 + 360) % 360 = 0. A front camera with 270 and
     * setting 1 in portrait gives 270, then (270 + 270) % 360 = 180, then (360 - 180) % 360 = 180.
     */
    public final void setOri(Camera.CameraInfo info, Camera cam) {
        int ori = IridiumSettings.getOrientation();
        int result;
        boolean landscape = IridiumActivity.getDeviceOrientation();
        switch (ori) {
            case 1:
                if(!landscape)
                    result = 270;
                else
                    result = 0;
                break;
            case 2:
                if(landscape)
                    result = 180;
                else
                    result = 90;
                break;
            case 3:
                if(landscape)
                    result = 90;
                else
                    result = 0;
                break;
            case 4:
                if(landscape)
                    result = 270;
                else
                    result = 180;
                break;
            default:
                result = 0;
                break;

        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = ((info.orientation + result) % 360);
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the result non-negative when result is larger than the sensor
            // angle, e.g. (0 - 270 + 360) % 360 = 90.
            result = (info.orientation - result + 360) % 360;
        }
        Log.d(TAG, "Camera result" + result);
        cam.setDisplayOrientation(result);

    }

    /**
     * Custom Camera Callback
     */
    private class CustomPreviewCallback implements Camera.PreviewCallback {
        /**
         * startPreview calls this first, so the next frame re-reads its values from whichever
         * camera is open by then.
         */
        public void reset(){
            // A frame still queued would read the cleared info.
            mHandler.removeCallbacks(mRunnable);
            mFormat = 0;
            mCamParam = null;
            mSize = null;
            mInfo = null;
        }
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // Frames that arrive after stopPreview has set STOP are only logged.
            if(mCamera == null || mInPreview == PREVIEWSTATE.STOP){
                Log.e(TAG, "No Camera Instance!!!");
            } else {
                if(!mInProcessing){
                    // Each value is fetched only while it is unset, so Camera.getParameters runs
                    // once per reset rather than on every frame.
                    if(mCamParam == null)
                        mCamParam = mCamera.getParameters();// Get Parameters
                    if(mFormat == 0)
                        mFormat = mCamParam.getPreviewFormat();// Get Preview Format
                    if(mSize == null)
                        mSize = mCamParam.getPreviewSize();// Get Preview Frame Size
                    if(mInfo == null)
                        mInfo = new Camera.CameraInfo();
                    // If no camera id is stored, mInfo keeps its default fields, and mRunnable
                    // passes that default orientation on.
                    if(mCamType != -1)
                        Camera.getCameraInfo(mCamType, mInfo);
                    mWidth = mSize.width;
                    mHeight = mSize.height;
                    // Only the reference is stored, and mRunnable reads whatever mPixels holds at
                    // the time it runs.
                    mPixels = data;
                    mHandler.post(mRunnable);
                }
            }
            Preview.this.postInvalidate();
        }
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mInProcessing = true;
            // The row stride comes from the buffer length divided by the height; for a 640x480
            // frame of 460800 bytes it is 960.
            int lineSize = mPixels.length/mHeight;
            IridiumLib.cameraFrame(
                    mWidth, mHeight, lineSize, mFormat,
                    mPixels, IridiumSettings.getOrientation(),
                    mInfo.orientation, IridiumSettings.getRealView()
            );
            mInProcessing = false;
        }
    };

    private CustomPreviewCallback mPreviewCallback = new CustomPreviewCallback();

    /**
     * The view registers itself as the surface callback, so surfaceChanged and surfaceDestroyed
     * drive the camera. The 1x1 layout gives the camera a display surface at minimal size.
     */
    public Preview(Context context) {
        super(context);
        // Settings
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Set Layout Params
        this.setLayoutParams(new FrameLayout.LayoutParams(1,1));
    }

    public enum PREVIEWSTATE {STOP, PAUSE, WORK}

    /**
     * The values are stored before the camera is opened, so later calls can repeat this one. An
     * open camera is released first, because Camera.open fails for an id that is still held.
     */
    private void initCamera(int type, int quality, int ori) {

        mCamType = type;
        mQuality = quality;
        mOri = ori;

        try {
            if (mCamera != null) {
                stopPreview();
            }
            mCamera = Camera.open(type);
            // Camera Callback Set Function
            mCamera.setPreviewCallback(mPreviewCallback);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open Camera");
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            Camera.Parameters p = mCamera.getParameters();
            mCamCount = Camera.getNumberOfCameras();
            List<String> focusModes = p.getSupportedFocusModes();
            List<Camera.Size> sizes = p.getSupportedPreviewSizes();

            // Continuous-picture focus is set only when the camera lists it as supported;
            // otherwise the default focus mode stays.
            if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            Log.d(TAG, "Camera count: " + mCamCount);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(type, info);
            mCamera.setParameters(p);
            mCamera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    Log.e(TAG, "Camera Error! " + error);
                }
            });

        } catch (Exception exception) {
            Log.e(TAG, "Camera init Failed");
        }
    }

    /**
     * Camera Preview Start
     *
     * @param type camera id
     * @param quality quality, -1 keeps the current camera
     * @param ori orientation, -1 keeps the current camera
     */
    public final void startPreview(int type, int quality, int ori) {
        Log.i(TAG, "Start preview with: " + type + " " + quality + " " + ori);
        mPreviewCallback.reset();
        // With quality or ori at -1 no camera is opened, so the preview starts only if mCamera is
        // still open.
        if(quality != -1 && ori != -1)
            initCamera(type, quality, ori);
        if (mCamera != null) {
            try {
                // The state is set to WORK before starting, so the STOP check in onPreviewFrame
                // does not drop the first frames.
                mInPreview = PREVIEWSTATE.WORK;
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera Preview Stop
     */
    public final void stopPreview() {
        try {
            Log.d(TAG, "Stop preview");
            // The state goes to STOP first so that frames still in flight are ignored. The camera
            // is then stopped, its callback cleared, and it is released and nulled.
            mInPreview = PREVIEWSTATE.STOP;
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.lock();
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera Preview Pause
     */
    public void pausePreview() {
        if (mInPreview == PREVIEWSTATE.WORK) {
            stopPreview();
            // stopPreview left the state at STOP; PAUSE records that the preview was running.
            mInPreview = PREVIEWSTATE.PAUSE;
        }
    }

    /**
     * Camera Preview Resume
     */
    public void resumePreview() {
        if (mInPreview == PREVIEWSTATE.STOP || mInPreview == PREVIEWSTATE.PAUSE) {
            // The camera reopens only if mQuality and mOri were set earlier.
            startPreview(mCamType, mQuality, mOri);
            mInPreview = PREVIEWSTATE.WORK;
        }
    }


    /**
     * Camera Rear/Front Toggle
     */
    public void ToggleCamera() {
        if (mCamera != null) {
            stopPreview();
            // The facing constants are used directly as the id passed to Camera.open, and any id
            // other than the back one becomes the back one.
            mCamType = (mCamType == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            startPreview(mCamType, mQuality, mOri);
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v(TAG, "Preview surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("iRidium", "Preview surfaceDestroyed");
        // The camera is released here without changing mInPreview.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v("iRidium", "Preview surfaceChanged");
        if (mCamera != null) {
            // stopPreview releases and nulls mCamera, and the final startPreview reopens it only
            // when mQuality and mOri are not -1.
            stopPreview();
            Camera.Parameters p = null;
            try {
                p = mCamera.getParameters();
                p.setPreviewSize(width, height);
                mCamera.setPreviewDisplay(holder);
            } catch (Exception exception) {
                Log.e(TAG, "Can't get");
            }

            startPreview(mCamType, mQuality, mOri);
        }
    }

    /**
     * This is null whenever the camera has been released or was never opened.
     */
    public Camera getCamera(){
        return mCamera;
    }
}
