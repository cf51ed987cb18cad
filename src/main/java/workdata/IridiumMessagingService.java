package workdata;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welnetra.i3pro_v200.BuildConfig;
import com.welnetra.i3pro_v200.R;
import com.welnetra.mobile.i3_proas.IridiumActivity;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class IridiumMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MessageService";
    private static String mToken;
    private static int mID = 0;
    private static int mBadgerCounter = 0;

    public static void Init(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel deletenotificationChannel = notificationManager.getNotificationChannel(BuildConfig.APPLICATION_ID);
            if (deletenotificationChannel != null)
                notificationManager.deleteNotificationChannel(deletenotificationChannel.getId());

            NotificationChannel notificationChannelShort = notificationManager.getNotificationChannel(BuildConfig.APPLICATION_ID+"_Short");
            NotificationChannel notificationChannelLong = notificationManager.getNotificationChannel(BuildConfig.APPLICATION_ID+"_Long");

            Uri defaultsoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri soundLongUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + activity.getPackageName() + "/raw/ringing");

            setNotificationParam(activity, "Short", "Notification Short", "", notificationChannelShort, defaultsoundUri);
            setNotificationParam(activity, "Long", "Notification Long", "", notificationChannelLong, soundLongUri);
        }
    }

    static void setNotificationParam(Context context,
                                     String cName, String cDesc,
                                     String cAppName, NotificationChannel NChannel,
                                     Uri soundUri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NChannel == null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(BuildConfig.APPLICATION_ID+"_"+cName, cDesc, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes.Builder abuilder = new AudioAttributes.Builder();
            abuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            AudioAttributes audioAttributes = abuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            notificationChannel.setDescription(cAppName);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(soundUri, audioAttributes);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        String alert = null;
        String group = "";
        String data = null;

        if (remoteMessage.getData().size() > 0) {
            Map<String, String> noti_data =remoteMessage.getData();
            data =noti_data.get("body");
            if (data == null || data.trim().isEmpty())
            {
                data =noti_data.get("data");
            }
            String message =noti_data.get("message");

            alert =noti_data.get("alert");
            if(noti_data.containsKey("group"))
            {
                group =noti_data.get("group");
            }

            String sound =noti_data.get("sound");
            Log.d(TAG, "Push notification data payload: " +noti_data.toString());
            ShortcutBadger.applyCount(this, ++mBadgerCounter);

            try {
                IridiumActivity activity = IridiumActivity.getActivity();
                if (activity.mRunning == false) {
                    IridiumMessagingService.this.sendNotification(alert, message, data, group, sound);
                } else {
                    IridiumLib.onReceiveNotification(alert, data, group);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                IridiumMessagingService.this.sendNotification(alert, message, data, group, sound);
            }
        }

    }

    private void sendNotification(String title, String message, String data, String group, String mValue)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Log.d(TAG, "Send alert = " + title + " " + group + " " + message);
        Intent resultIntent = new Intent(this, IridiumActivity.class);
        resultIntent.putExtra("alert", title);
        resultIntent.putExtra("group", group);
        resultIntent.putExtra("data", data);


        PendingIntent resultITT;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            resultITT = PendingIntent.getActivity(getBaseContext(), mID++, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT |
                    PendingIntent.FLAG_MUTABLE);
        }
        else
        {
            resultITT = PendingIntent.getActivity(getBaseContext(), mID++, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String mChannelId = BuildConfig.APPLICATION_ID;
        String suff;
        Uri soundUri;
        NotificationCompat.Builder mBuilder;

        Log.d(TAG, "Sound is = " + mValue);
        Uri defaultsoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Uri soundLongUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + this.getPackageName() + "/raw/ringing");

        if ("default".equals(mValue)){
            suff = "_Short";
            mBuilder = new NotificationCompat.Builder(this, mChannelId + suff);
            soundUri = defaultsoundUri;
        } else {
            suff= "_Long";
            mBuilder = new NotificationCompat.Builder(this, mChannelId + suff);
            soundUri = soundLongUri;
        }

        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultITT)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.InboxStyle())
                .setSmallIcon(R.drawable.notif)
                .setColor(0xFF34A9DA)
                .setAutoCancel(true);

        mBuilder.setColor(0xFF34A9DA);

        notificationManager.notify(mID, mBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        mToken = token;
    }

    public static String getToken(){
        return mToken;
    }
}
