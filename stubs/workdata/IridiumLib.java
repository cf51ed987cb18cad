/*
 * Static callbacks for browser, page, notification, touch and camera events that only log their
 * arguments; cameraFrame logs pixels.length, so null pixels throws.
 */
package workdata;

import android.util.Log;

/**
 * Stand-in for the Java face of the app's native engine, which is not in this repository.
 * Each call is only logged under the tag IridiumLib: the method's name and its arguments.
 */
public class IridiumLib {

    private static final String TAG = "IridiumLib";

    public static void onBrowserClosed() {
        Log.i(TAG, "onBrowserClosed");
    }

    public static void onBrowserGetData(String host, String path) {
        Log.i(TAG, "onBrowserGetData " + host + " " + path);
    }

    public static void onPageStarted(String url) {
        Log.i(TAG, "onPageStarted " + url);
    }

    public static void onPageFinished(String url) {
        Log.i(TAG, "onPageFinished " + url);
    }

    public static void onPageError(String url, int code, String description) {
        Log.i(TAG, "onPageError " + url + " " + code + " " + description);
    }

    public static void onReceiveNotification(String alert, String data, String group) {
        Log.i(TAG, "onReceiveNotification " + alert + " " + data + " " + group);
    }

    public static void onTouchID(boolean result, long listener) {
        Log.i(TAG, "onTouchID " + result + " " + listener);
    }

    public static void cameraFrame(int width, int height, int lineSize, int format, byte[] pixels,
                                   int orientation, int cameraOrientation, boolean realView) {
        Log.i(TAG, "cameraFrame " + width + " " + height + " " + lineSize + " " + format + " "
                + pixels.length + " " + orientation + " " + cameraOrientation + " " + realView);
    }
}
