/*
 * Keeps the application context in a static field from onCreate, so getAppContext returns null
 * until the Application has been created.
 */
package workdata;

import android.app.Application;
import android.content.Context;

public class iRidiumApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return mContext;
    }
}
