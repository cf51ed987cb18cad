/*
 * Receives Firebase push messages and either passes them to IridiumLib while IridiumActivity is
 * running or posts a system notification that reopens that activity. Init must run from an
 * activity at start-up so that the two channels, named APPLICATION_ID with a _Short or _Long
 * suffix, exist before sendNotification posts to them. It also deletes any channel that uses the
 * bare APPLICATION_ID. The latest registration token is kept in a static field for getToken, and
 * static counters give each notification a fresh request code and raise the launcher badge.
 */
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
    /**
     * Set only by onNewToken, so it stays null until Firebase delivers a token to this process.
     */
    private static String mToken;
    /**
     * Used as the PendingIntent request code, so each notification keeps its own extras under
     * FLAG_UPDATE_CURRENT. The first notification uses request code 0 and, after the increment,
     * notification id 1.
     */
    private static int mID = 0;
    /**
     * Raised by one on each data message and never lowered in this class; it starts from 0 again
     * when the process restarts.
     */
    private static int mBadgerCounter = 0;

    public static void Init(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel's sound cannot be changed once it has been created, so the channel under
            // the bare id is removed and the two suffixed channels are used in its place.
            NotificationChannel oldNotificationChannel = notificationManager.getNotificationChannel(BuildConfig.APPLICATION_ID);
            if (oldNotificationChannel != null)
                notificationManager.deleteNotificationChannel(oldNotificationChannel.getId());

            NotificationChannel notificationChannelShort = notificationManager.getNotificationChannel(BuildConfig.APPLICATION_ID+"_Short");
            NotificationChannel notificationChannelLong = notificationManager.getNotificationChannel(BuildConfig.APPLICATION_ID+"_Long");

            // The Short channel uses the system default notification sound, and the Long channel
            // uses the raw resource named ringing from this package.
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Uri soundLongUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + activity.getPackageName() + "/raw/ringing");

            setNotificationParam(activity, "Short", "Notification Short", "", notificationChannelShort, defaultSoundUri);
            setNotificationParam(activity, "Long", "Notification Long", "", notificationChannelLong, soundLongUri);
        }
    }

    /**
     * Creates the channel only on API 26 and later, and only when none exists under that id. The
     * settings of an existing channel are therefore never changed, and repeated Init calls do
     * nothing new.
     */
    static void setNotificationParam(Context context,
                                     String idSuffix, String channelName,
                                     String description, NotificationChannel existingChannel,
                                     Uri soundUri) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && existingChannel == null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(BuildConfig.APPLICATION_ID+"_"+idSuffix, channelName, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
            attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
            AudioAttributes audioAttributes = attributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

            notificationChannel.setDescription(description);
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

        // Only messages with a data payload are handled; a message with an empty data map causes
        // no badge, callback or notification.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> payload = remoteMessage.getData();
            // The text comes from body; if body is missing or blank, it falls back to data.
            data = payload.get("body");
            if (data == null || data.trim().isEmpty())
            {
                data = payload.get("data");
            }
            String message = payload.get("message");

            alert = payload.get("alert");
            if(payload.containsKey("group"))
            {
                group = payload.get("group");
            }

            String sound = payload.get("sound");
            Log.d(TAG, "Push notification data payload: " + payload);
            ShortcutBadger.applyCount(this, ++mBadgerCounter);

            // If getActivity returns null, or onReceiveNotification throws, the exception is
            // caught and a system notification is posted instead, so the message is not lost.
            try {
                IridiumActivity activity = IridiumActivity.getActivity();
                if (!activity.mRunning) {
                    sendNotification(alert, message, data, group, sound);
                } else {
                    IridiumLib.onReceiveNotification(alert, data, group);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                sendNotification(alert, message, data, group, sound);
            }
        }

    }

    /**
     * Builds a notification whose tap opens IridiumActivity with the alert, group and data as
     * intent extras.
     */
    private void sendNotification(String title, String message, String data, String group, String sound)
    {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Log.d(TAG, "Send alert = " + title + " " + group + " " + message);
        Intent resultIntent = new Intent(this, IridiumActivity.class);
        resultIntent.putExtra("alert", title);
        resultIntent.putExtra("group", group);
        resultIntent.putExtra("data", data);


        PendingIntent contentIntent;
        // From Android 12 every PendingIntent must declare whether it is mutable, so FLAG_MUTABLE
        // is added there; older versions accept FLAG_UPDATE_CURRENT alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getActivity(getBaseContext(), mID++, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT |
                    PendingIntent.FLAG_MUTABLE);
        }
        else
        {
            contentIntent = PendingIntent.getActivity(getBaseContext(), mID++, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = BuildConfig.APPLICATION_ID;
        String suffix;
        Uri soundUri;
        NotificationCompat.Builder builder;

        Log.d(TAG, "Sound is = " + sound);
        Uri defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Uri soundLongUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + this.getPackageName() + "/raw/ringing");

        // Only the exact sound value "default" picks the Short channel and the default sound. Any
        // other value, including a missing one, picks the Long channel and the ringing sound. From
        // API 26 the channel's sound applies, and setSound only takes effect on older versions.
        if ("default".equals(sound)){
            suffix = "_Short";
            builder = new NotificationCompat.Builder(this, channelId + suffix);
            soundUri = defaultSoundUri;
        } else {
            suffix = "_Long";
            builder = new NotificationCompat.Builder(this, channelId + suffix);
            soundUri = soundLongUri;
        }

        builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setSound(soundUri)
                .setStyle(new NotificationCompat.InboxStyle())
                .setSmallIcon(R.drawable.notif)
                .setColor(0xFF34A9DA)
                .setAutoCancel(true);

        // The id has already been incremented by the PendingIntent call, so every notification
        // gets a new id and does not replace the previous one.
        notificationManager.notify(mID, builder.build());
    }

    /**
     * Stores the latest token in the shared static field, replacing any earlier one.
     */
    @Override
    public void onNewToken(String token) {
        mToken = token;
    }

    public static String getToken(){
        return mToken;
    }
}
