/*
 * Receives Firebase Cloud Messaging pushes and token changes. onMessageReceived reads the data
 * payload and parses its "extra" JSON into a notification object chosen by the eventType number.
 * It then takes the first matching exit in order: start location reporting, cancel all
 * notifications, start HailStormService for calls, or hand the event to NotificationMana and bump
 * a stored counter. onNewToken stores the new token with an "FCM_" prefix through FCMPushUtil. The
 * private sendNotification builds its own notification from the channel id in resources and a
 * one-shot PendingIntent.
 */
package com.lornevo.hailstorm.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lornevo.R;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.notification.NotificationMana;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.util.DataUtil;
import com.lornevo.view.notifycation.AddNoteCommentNotifycation;
import com.lornevo.view.notifycation.AddNoteTopicNotifycation;
import com.lornevo.view.notifycation.AddTopicNotifycation;
import com.lornevo.view.notifycation.AddUrlEntityNotifycation;
import com.lornevo.view.notifycation.BaseNotifycation;
import com.lornevo.view.notifycation.ShareLocationNotifycation;
import com.lornevo.view.notifycation.VideoCalllStartNotifycation;
import com.lornevo.view.notifycation.WebRTCStartNotifycation;
import com.lornevo.Json;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import java.util.Map;
import java.util.UUID;

public class FCMMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FCMMessagingService";
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.t(TAG).d("onCreate");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "onMessageReceived From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Only data messages go through this branch; a push with an empty data map skips
            // straight to the notification-payload log below.
            String messageId = remoteMessage.getMessageId();
            Map<String, String> data = remoteMessage.getData();
            String title = data.get("title");
            String collapseId = data.get("collapseId");
            final String extra = data.get("extra");
            Logger.t(TAG).d("receive message:" + remoteMessage.getData());
            // Without a collapseId each push gets a random UUID tag, so its notification never
            // replaces an earlier one; pushes sharing a collapseId replace each other because
            // NotificationMana posts under the tag with id 0.
            if (collapseId == null)
                collapseId = UUID.randomUUID().toString();
            String topicEntityId = data.get("topicEntityId");
            // The same extra string is parsed twice: first here as a generic object to read
            // eventType, then again in the switch into the concrete notification class.
            JsonObject jsonObject = Json.getInstance().fromJson(extra, JsonObject.class);

            JsonElement jsonElement = null;
            if(jsonObject != null) {
                jsonElement = jsonObject.get("eventType");
            }

            // These flags and the parsed object decide which exit is taken after the switch; an
            // eventType the switch does not list leaves all three at their defaults.
            boolean clearNotification = false;
            boolean hasSoundNotification = false;
            BaseNotifycation baseNotifycation = null;
            if(jsonElement!= null) {
                // getAsInt throws when eventType is not numeric, which ends this call before any
                // exit is reached.
                switch (jsonElement.getAsInt()) {
                    // Events 21 and 102 share this branch and both lead to clearing every
                    // notification.
                    case 21:     //清除通知
                    case 102:
                        clearNotification = true;
                        break;
                    case 11:     //新的TOPIC消息
                        AddTopicNotifycation notifycation = Json.getInstance().fromJson(extra, AddTopicNotifycation.class);
                        baseNotifycation = notifycation;
                        break;
                    case 42:
                        ShareLocationNotifycation shareLocationNotifycation = Json.getInstance().fromJson(extra, ShareLocationNotifycation.class);
                        baseNotifycation = shareLocationNotifycation;
                        break;
                    case 51:
                        baseNotifycation = Json.getInstance().fromJson(extra, AddUrlEntityNotifycation.class);
                        break;
                    case 82:
                        baseNotifycation = Json.getInstance().fromJson(extra, AddNoteTopicNotifycation.class);
                        break;
                    // Event 111 parses nothing; it only sets the flag that later starts
                    // HailStormService.
                    case 111:   //通话消息
                        hasSoundNotification = true;
                        break;
                    case 201:   //视频通话
                        baseNotifycation = Json.getInstance().fromJson(extra, WebRTCStartNotifycation.class);
                        break;
                    case 83:
                        baseNotifycation = Json.getInstance().fromJson(extra, AddNoteCommentNotifycation.class);
                        break;
                    case 91:
                        baseNotifycation = Json.getInstance().fromJson(extra, VideoCalllStartNotifycation.class);
                        break;
                }
            }
            Logger.t(TAG).d("baseNotifycation："+baseNotifycation);
            // Location sharing is checked first, so a location event never produces a visible
            // notification; it starts the reporting service with the converted location and
            // returns.
            if (baseNotifycation instanceof ShareLocationNotifycation) {
                Logger.t(TAG).d("ShareLocationNotifycation："+baseNotifycation);
                ShareLocationNotifycation shareNotify = (ShareLocationNotifycation) baseNotifycation;
                DataUtil.startReportLocationService(shareNotify.toLocationEntity());
                return;
            }

            //如果是清除远程通知，直接清除.
            if (clearNotification){
                NotificationManagerCtl.getInstance().cancelAllNotify();
                return;
            }

            // Both call types and event 111 start HailStormService instead of posting a
            // notification.
            if (baseNotifycation instanceof WebRTCStartNotifycation ||
                    baseNotifycation instanceof VideoCalllStartNotifycation ||
                    hasSoundNotification) {
                Intent startServiceIntent = new Intent(FCMMessagingService.this,
                        HailStormService.class);
                startService(startServiceIntent);
                return;
            }

            String body = data.get("body");
            SharedPreferences sp = SharePreferenceStorage.getSharedPreferences();
            // The counter in "fcm_N_count" goes up by one on every call that reaches this point,
            // including events NotificationMana drops because baseNotifycation is null, for
            // example a payload with no eventType.
            int count = sp.getInt("fcm_N_count", 0);
            NotificationMana.getInstance().sendNotification(collapseId, title, body, messageId, baseNotifycation);
            sp.edit().putInt("fcm_N_count", ++count).apply();
            Log.d(TAG, "onMessageReceived Message data payload: " + remoteMessage.getData());
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification part of a push is only logged here.
            Log.d(TAG, "onMessageReceived Message Notification Title: " + remoteMessage.getNotification().getTitle() + " Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Only stores the new token locally; unlike FCMPushUtil.getFCMPushTokenAsync, this path does
     * not send it to the server.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken() called with: token = [" + token + "]");
        dealWithNewFCMPushToken(token);
    }

    /**
     * The "FCM_" prefix matches the form getFCMPushTokenAsync saves, so the stored value has one
     * format whichever path wrote it.
     */
    private void dealWithNewFCMPushToken(String token) {
        FCMPushUtil.saveFCMPushToken2Sp("FCM_" + token);
    }

    /**
     * Same as NotificationMana.scheduleJob: a one-time MessageFetchWorker request with the given
     * input.
     */
    private void scheduleJob(Data data) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MessageFetchWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance().beginWith(request).enqueue();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String tag, String title, String body, String messageBody) {
        Intent intent = new Intent(this, AcuMain1Activity.class);
        // setFlags replaces any existing flags, and unlike NotificationMana no CLEAR_TOP is set
        // here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_ONE_SHOT means every notification from this helper shares one
        // PendingIntent slot, which can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(defaultSoundUri)
                        .setTicker("new message")
                        .setContentInfo("new message")
                        .setContentIntent(pendingIntent);
        // since android Oreo notification channel is needed.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "new message channel",
                    NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        if (notificationManager != null) {
            // Tag with id 0: a later call with the same tag replaces this notification.
            notificationManager.notify(tag, 0, notificationBuilder.build());
        }
    }
}
