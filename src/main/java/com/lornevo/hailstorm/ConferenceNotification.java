package com.lornevo.hailstorm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calviren.data.ConferenceCaller;
import com.calviren.views.ConferenceActivity;
import com.lornevo.R;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;

/**
 * The notification of an incoming conference call. A tap opens the call screen as the answering
 * side; it goes away when the call screen shows (which cancels all notifications) or when the
 * invitation times out.
 */
public enum ConferenceNotification {
    INSTANCE;

    private static final String CHANNEL_ID = "conference";
    private static final int NOTIFY_ID = 111;

    public void sendNotify(Context context, String title, String text,
                           StartConferenceEvent.ConferenceBean bean, ConferenceCaller caller) {
        Intent intent = new Intent(context, ConferenceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(ConferenceActivity.ACTION_FROM, ConferenceActivity.ACTION_FROM_ANSWER);
        intent.putExtra("conference", caller);
        intent.putExtra("callType", bean.getCallType());
        intent.putExtra("timeout", bean.getWsConnectTimeout());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "conference call",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setTimeoutAfter(bean.getResponseTimeout());
        manager.notify(NOTIFY_ID, builder.build());
    }
}
