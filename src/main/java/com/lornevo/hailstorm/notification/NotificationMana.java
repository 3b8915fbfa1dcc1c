/*
 * Posts a system notification for a parsed push event, opening AcuMain1Activity with extras taken
 * from the event, and for new topic messages also queues a MessageFetchWorker run. A lazily
 * created single instance is reached through getInstance. sendNotification builds the launch
 * Intent, may enqueue the fetch work, wraps the Intent in a PendingIntent keyed by the tag,
 * creates the "chat" channel on Android O and later, and posts under that tag.
 */
package com.lornevo.hailstorm.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lornevo.R;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.hailstorm.push.MessageFetchWorker;
import com.lornevo.view.notifycation.AddNoteTopicNotifycation;
import com.lornevo.view.notifycation.AddTopicNotifycation;
import com.lornevo.view.notifycation.BaseNotifycation;
import com.orhanobut.logger.Logger;

public class NotificationMana {
    private static final String TAG = "NotificationMana";

    private static NotificationMana mNotificationMana;

    private NotificationMana() {
    }

    /**
     * Tests the field before and after taking the class lock, so a thread that waited on the lock
     * reuses the instance another thread just made instead of creating a second one.
     */
    public static NotificationMana getInstance() {
        if (mNotificationMana == null) {
            synchronized (NotificationMana.class) {
                if (mNotificationMana == null) {
                    mNotificationMana = new NotificationMana();
                }
            }
        }
        return mNotificationMana;
    }

    /**
     * Wraps the given input in a one-time request for MessageFetchWorker and enqueues it; the
     * worker reads the "topicId" and "seq" keys from this input.
     */
    private void scheduleJob(Data data) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MessageFetchWorker.class)
                .setInputData(data)
                .build();
        WorkManager.getInstance().beginWith(request).enqueue();
    }

    public void sendNotification(String tag, String title, String body, String messageId,
                                 BaseNotifycation baseNotifycation) {
        Context context = com.lornevo.runtime.Runtime.getInstance().getContext();
        Intent intent = new Intent(context, AcuMain1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With no event nothing is posted and no work is queued, so a caller passing null gets no
        // notification.
        if (baseNotifycation == null) {
            return;
        }
        if (baseNotifycation instanceof AddNoteTopicNotifycation) {
             //这里是笔记通知消息
            String noteId = ((AddNoteTopicNotifycation)baseNotifycation).getNoteId();
            intent.putExtra("noteId", noteId);
        }
        // The event type is sent as a string, for example 11 becomes "11", and the topic id goes
        // under "topicId" for every event type.
        intent.putExtra("eventType",baseNotifycation.getEventType()+"");

        intent.putExtra("topicId", baseNotifycation.getTopicEntityId());
        Logger.t(TAG).d("baseNotifycation:" + baseNotifycation);

        if (baseNotifycation instanceof AddTopicNotifycation) {
            String topicID = baseNotifycation.getTopicEntityId();
            long pushSeq = ((AddTopicNotifycation) baseNotifycation).getSeq();
            // Work is queued only when the topic is already in the runtime's topic map; the worker
            // looks up the same map to find the sequence to start from.
            TopicEntity topicEntity = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().get(topicID);
            if (topicEntity != null) {
                Data data = new Data.Builder()
                        .putString("topicId", baseNotifycation.getTopicEntityId())
                        .putLong("seq", pushSeq)
                        .build();
                scheduleJob(data);
            }
        }

        // A request code derived from the tag keeps one PendingIntent per tag, and
        // FLAG_UPDATE_CURRENT overwrites its extras with this call's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                tag != null ? tag.hashCode() : 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "chat")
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
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the "chat" channel again on each call keeps the existing channel and only
            // updates its name, so the builder's channel id always resolves.
            NotificationChannel channel = new NotificationChannel("chat",
                    context.getString(R.string.message_channel),
                    NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        if (notificationManager != null) {
            Logger.t("Notification").d("receive message from other push send notification");
            // The notification id is always 0, so the tag alone decides replacement: a second call
            // with the same tag replaces the first notification instead of adding one.
            notificationManager.notify(tag, 0, notificationBuilder.build());
        }
    }
}
