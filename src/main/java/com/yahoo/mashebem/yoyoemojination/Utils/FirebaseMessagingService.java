/*
 * Receives Firebase Cloud Messaging messages. A data payload is only logged, including its
 * extra_information entry. A notification payload is turned into a system notification that opens
 * MainActivity, with the message's click action as the intent action.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Kept to 23 characters, the length limit that older Android versions put on log tags.
     */
    private static final String TAG = "FirebaseMessagingServic";
    /**
     * Used both for the builder and for the channel created on Android O and later; the two must
     * match.
     */
    private static final String CHANNEL_ID = "default";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if(remoteMessage.getData().size() > 0){
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try{
                // getString throws JSONException when extra_information is missing, and the catch
                // only prints the trace.
                JSONObject object = new JSONObject(remoteMessage.getData());
                String extraInfo = object.getString("extra_information");

                Log.d(TAG, "onMessageReceived: \nExtra Information: " + extraInfo);
            }catch(JSONException e){ e.printStackTrace();}
        }


        // Only messages that carry a notification part produce a visible notification; data-only
        // messages stop after logging.
        if(remoteMessage.getNotification() != null){
            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();
            String clickAction = remoteMessage.getNotification().getClickAction();

            Log.d(TAG, "Message Notification Title: " + title);
            Log.d(TAG, "Message Notification Body: " + message);
            Log.d(TAG, "Message Notification click_action: " + clickAction);

            sendNotification(title, message, clickAction);
        }
    }

    @Override
    public void onDeletedMessages() {
    }

    /**
     * Builds a notification whose tap starts MainActivity in a fresh task, with the click action
     * set as the intent action.
     */
    private void sendNotification(String title, String message, String clickAction){

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(clickAction);
        // A start from a service context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK also removes any
        // existing activities from that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_ONE_SHOT lets the pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.yoyo_emonjis_logo_launcher_splash)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26. Creating the same channel again with the same values has no
        // effect, so it is safe to do on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.note), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed id 0 makes each new notification replace the one shown before.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
