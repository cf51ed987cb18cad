package com.welnetra.mobile.i3_proas;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import workdata.IridiumMessagingService;
import workdata.iRidiumApplication;
import workdata.sensors.IridiumNotify;

/**
 * The app's start. The native engine creates and calls the helpers with this activity.
 */
public class IridiumActivity extends Activity {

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
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRunning = true;
    }

    @Override
    protected void onPause() {
        mRunning = false;
        super.onPause();
    }
}
