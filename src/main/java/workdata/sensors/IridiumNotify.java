/*
 * Posts status-bar notifications and toasts for the app through static methods. Init must run
 * first to fetch the NotificationManager; without it, setNotify only logs an error. Each
 * notification gets its own id, and a toast with the same text as the previous one is skipped.
 */
package workdata.sensors;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.welnetra.i3pro_v200.BuildConfig;
import com.welnetra.i3pro_v200.R;

import workdata.iRidiumApplication;

public class IridiumNotify {

    private static final String TAG = "iRidiumNotify";
    /**
     * The id is incremented after each notify, so every message stays as a separate entry instead
     * of replacing the last one; ClearNotify removes them all.
     */
    private static int NOTIFY_ID = 101;
    private static NotificationManager mNotifyMgr;
    private static String oldToast;

    public static void Init(){
        mNotifyMgr = (NotificationManager) iRidiumApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
    public static void setNotify(String msg, int vibrate, int light, int snd, String path){
        if (mNotifyMgr != null) {
            // A null or empty message posts nothing and uses up no id.
            if(msg == null || msg.equals(""))
                return;
            // Notification Builder
            final Notification.Builder builder = new Notification.Builder(iRidiumApplication.getAppContext())
                    .setContentTitle("i3 pro")
                    .setContentText(msg)
                    .setSmallIcon(R.drawable.notif);
            // From Android 8 a notification needs a channel; the activity makes this one at start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder.setChannelId(BuildConfig.APPLICATION_ID + "_Short");
            Notification notif = null;
            // Notification.Builder.build exists from API 16; older versions use getNotification.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                notif = builder.build();
            } else {
                notif = builder.getNotification();
            }
            // Notify
            mNotifyMgr.notify(NOTIFY_ID, notif);
            NOTIFY_ID++;
        } else {
            Log.e(TAG, "Notify Manager not found");
        }
    }
    public static void ClearNotify(){
        if(mNotifyMgr!=null){
            mNotifyMgr.cancelAll();
        }
    }
    public static void setToast(String msg){
        Log.v("iRidium", msg);
        // Only the most recent text is remembered, so A, A, B, A shows A, B, A.
        if(msg.equals(oldToast))
            return;
        oldToast = msg;
        // Calls come from the engine's thread; a toast is shown on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(iRidiumApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
