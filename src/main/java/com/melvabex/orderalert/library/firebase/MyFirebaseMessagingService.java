/*
 * Receives Firebase Cloud Messaging messages and turns a notification payload into an in-process
 * broadcast. When the data field custom reads true, it also turns the payload into a system
 * notification. onMessageReceived reads the title and body from the notification part and the
 * order fields from the data map. It then hands them to sendInAppNotification, and optionally to
 * sendNotification. The broadcast action and the extra keys are public constants so that receivers
 * and ALoginActivity can read the same names.
 */
package com.melvabex.orderalert.library.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.activities.ALoginActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Action of the local broadcast; a receiver must register for this exact string with
     * LocalBroadcastManager to get in-app notices.
     */
    public static final String NOTIFICATION_EVENT = "notification_event";

    /**
     * The title and message keys name broadcast extras, while the data keys are used both to read
     * the FCM data map and as extra names in the broadcast.
     */
    public static final String EXTRA_NOTIFICATION_TITLE = "title";
    public static final String EXTRA_NOTIFICATION_MESSAGE = "message";
    public static final String EXTRA_NOTIFICATION_CUSTOM = "custom";
    public static final String EXTRA_NOTIFICATION_DATA_ORDER_ID = "order_id";
    public static final String EXTRA_NOTIFICATION_DATA_ESHOP_ID = "eshop_id";
    public static final String EXTRA_NOTIFICATION_DATA_TYPE_KEY = "order_type";

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // handleNow only logs, so a data payload alone produces no visible effect.
            handleNow();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String message = remoteMessage.getNotification().getBody();
            Map<String, String> data = remoteMessage.getData();
            Log.d(TAG, "Message Notification Body: " + message);
            String custom = data.get(EXTRA_NOTIFICATION_CUSTOM);
            // Boolean.valueOf ignores case, so "TRUE" gives true, while "yes" or "1" give false
            // and skip the system notification.
            if (custom != null && Boolean.valueOf(custom)) {
                sendNotification(title, message, data);
            }
            // The broadcast is sent whether or not custom is true.
            sendInAppNotification(title, message, data);
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // Builds a one-off job with the tag my-job-tag that runs MyJobService through the Google
        // Play driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done");
    }

    private void sendInAppNotification(final String title,
                                       final String message,
                                       final Map<String, String> data) {
        // A key absent from the data map yields null, and the broadcast then carries a null extra
        // under that name.
        String orderId = data.get(EXTRA_NOTIFICATION_DATA_ORDER_ID);
        String orderType = data.get(EXTRA_NOTIFICATION_DATA_TYPE_KEY);
        String eshopId = data.get(EXTRA_NOTIFICATION_DATA_ESHOP_ID);
        Intent inAppIntent = new Intent(NOTIFICATION_EVENT);
        inAppIntent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        inAppIntent.putExtra(EXTRA_NOTIFICATION_MESSAGE, message);
        inAppIntent.putExtra(EXTRA_NOTIFICATION_DATA_ORDER_ID, orderId);
        inAppIntent.putExtra(EXTRA_NOTIFICATION_DATA_TYPE_KEY, orderType);
        inAppIntent.putExtra(EXTRA_NOTIFICATION_DATA_ESHOP_ID, eshopId);
        // LocalBroadcastManager delivers only within this app's process, so nothing outside the
        // app receives the event.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(inAppIntent);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String title, String messageBody, final Map<String, String> data) {
        // Every data entry is copied into the launch extras, so ALoginActivity gets the same keys
        // the broadcast uses, plus any others sent.
        Intent intent = new Intent(this, ALoginActivity.class);
        for(Map.Entry<String, String> entry : data.entrySet()){
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        // The request code is always 0 and extras do not distinguish PendingIntents. With
        // FLAG_UPDATE_CURRENT, a newer notification therefore rewrites the extras that an older,
        // untapped one would deliver.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once; FLAG_UPDATE_CURRENT gives one
        // not yet sent this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel ID comes from resources, and the channel is expected to exist when the
        // notification is shown on Android 8 or later.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification ID is always 0, so each new notification replaces the one shown before
        // instead of stacking.
        if (notificationManager != null)
            notificationManager.notify(/*id=*/ 0, notificationBuilder.build());
    }
}
