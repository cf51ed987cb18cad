/*
 * The launcher activity and the entry point for push notifications. onCreate first stores this
 * instance in a static field, then initializes the messaging service and the notification helper,
 * and finally hands any notification carried by the launch intent to the engine. Later intents
 * delivered to the running instance go through onNewIntent to the same handler. onResume and
 * onPause switch mRunning so that other code can tell whether the activity is in the foreground.
 * getDeviceOrientation reads the application context, so it needs iRidiumApplication.onCreate to
 * have run.
 */
package com.welnetra.mobile.i3_proas;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import workdata.IridiumLib;
import workdata.IridiumMessagingService;
import workdata.iRidiumApplication;
import workdata.sensors.IridiumNotify;

/**
 * The app's start. The native engine creates and calls the helpers with this activity.
 */
public class IridiumActivity extends Activity {

    /**
     * Set in onCreate and never cleared, so getActivity returns the most recently created
     * instance, or null before any onCreate.
     */
    private static IridiumActivity mActivity;
    /**
     * True while the activity is in the foreground.
     */
    public boolean mRunning = false;

    public static IridiumActivity getActivity() {
        return mActivity;
    }

    /**
     * @return true when the screen is in landscape
     */
    public static boolean getDeviceOrientation() {
        return iRidiumApplication.getAppContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        IridiumMessagingService.Init(this);
        IridiumNotify.Init();
        handOnNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handOnNotification(intent);
    }

    /**
     * A tapped push notification opens the activity with its alert, data and group.
     */
    private void handOnNotification(Intent intent) {
        // Only intents with an "alert" extra count; a plain launch has none and reaches nothing. A
        // missing "data" or "group" extra is passed on as null.
        if (intent != null && intent.hasExtra("alert")) {
            IridiumLib.onReceiveNotification(intent.getStringExtra("alert"),
                    intent.getStringExtra("data"), intent.getStringExtra("group"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRunning = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the flag is already false while the pause is carried
        // out.
        mRunning = false;
        super.onPause();
    }
}
