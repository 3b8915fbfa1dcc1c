/*
 * Builds and posts the app's notifications for chat messages, special web-view items, notes and
 * login notices, and registers the Android notification channels they use on API 26 and later.
 * Most public create methods first check a NotifyUtil gate and resolve a target activity, cap text
 * with mergeText, wrap an Intent carrying "action" and "action_target" extras in a PendingIntent,
 * then hand it to initNotification for shared styling. Sound and vibration are added afterwards
 * unless the server quiet flag in AppBuffer is set. The chat paths share latestVibrateTime to
 * throttle alerts, and the incrementing acuNotifyId keeps chat and note entries from replacing
 * each other. On API 26+ the channels from initChannelLogical must exist before posting, or the
 * platform drops the notification.
 */
package com.lornevo.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lornevo.R;
import com.lornevo.activities.SplashActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.EmojiParser;
import com.lornevo.util.LogEx;
import com.lornevo.util.NotifyUtil;
import com.orhanobut.logger.Logger;

public class NotificationManagerCtl {
    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and JVM class
     * initialization ensures there is only one.
     */
    private static final class SingletonHolder {
        private static final NotificationManagerCtl INSTANCE = new NotificationManagerCtl();
    }
    public static NotificationManagerCtl getInstance() {
        return SingletonHolder.INSTANCE;
    }
    public static final String NOTIFI_CONTENT_TEXT = "TEXT";
    public static final String NOTIFI_CONTENT_TITLE = "TITLE";
    public static final String NOTIFI_CONTENT_TICKERTEXT = "TICKERTEXT";
    public static final int NORMAL_NOTIFYID = 0;
    public static final int ERRORTURN2LOGINNOTIFYID = 1;
    public static final int NOTE_NOTIFYID = 2;
    public static final int NOTECOMMENT_NOTIFYID = 3;
    private static final String TAG = "NotificationManagerCtl";
    /**
     * Reassigned by each create method; a null result from NotifyUtil.getTargetActivity aborts the
     * post.
     */
    private Class targetActivity;
    public static final String ACTION_NOTIFY = "notify";
    public static final String ACTION_TARGET_NOTEDETAILACTIVITY = "NoteDetailActivity";
    public static final String ACTION_TARGET_WEBVIEWACTIVITY = "WebviewActivity";
    public static final String ACTION_TARGET_SESSIONACTIVITY = "SessionActivity";
    public static final String ACTION_TARGET_MAINACTIVITY = "AcuMainActivity";
    /**
     * Android vibration pattern of wait 100 ms, then vibrate 100 ms; the same array is used for
     * per-notification vibration and for channel patterns.
     */
    private long[] vibrate = new long[]{100L, 100L};
    /**
     * Time of the last alert attempt, updated even when the attempt is throttled, so a steady
     * stream of events under one second apart stays silent after the first.
     */
    private long latestVibrateTime = 0;
    private static long LIMIT_VIRATE_TIME = 1000;

    public final static String CHANNEL_ID_CHAT = "chat";
    private final static String CHANNEL_ID_NOTE = "note";
    private final static String CHANNEL_ID_SPECIAL = "special";
    public final static String CHANNEL_ID_FOREGROUND = "foreground";
    private final static String CHANNEL_NAME_CHAT = "acu chat";
    private final static String CHANNEL_NAME_NOTE = "acu note";
    private final static String CHANNEL_NAME_SPECIAL = "acu special";
    private final static String CHANNEL_NAME_FOREGROUND = "acu foreground";
    /**
     * Incremented on every post by createNotify, updateTopicNotify and createNoteNotify, so each
     * gets its own id and stays in the shade instead of replacing the previous one; the int wraps
     * negative after 2^31 posts.
     */
    private int acuNotifyId = 0;

    /**
     * Posts a bare "new message" notification under NORMAL_NOTIFYID purely to ring or vibrate,
     * subject to the one-second throttle and the quiet flag.
     */
    public void playAndVibrate(Context context) {
        if (!canPlayAndVibrate()) return;
        boolean enableVibrate = NotifyUtil.enableVibration();
        boolean enableSound = NotifyUtil.enableSound();
        NotificationManager notificationManager = getNotificationManager(context);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Notification.Builder notificationBuilder = new Notification.Builder(context).setWhen(System.currentTimeMillis())
                    .setTicker("new message")
                    .setContentTitle(null)
                    .setSmallIcon(R.drawable.ic_launcher);
            notification = notificationBuilder.build();
        } else {
            notification = new NotificationCompat.Builder(context, CHANNEL_ID_CHAT).setWhen(System.currentTimeMillis())
                    .setTicker("new message")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build();
        }
        // From API 26 the platform takes sound and vibration from the channel, not from the
        // notification fields, so only the chat channel object is adjusted here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mNotificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID_CHAT);
            if (mNotificationChannel != null) {
                if (enableVibrate) {
                    mNotificationChannel.enableVibration(true);
                }
                if (enableSound) {
                    mNotificationChannel.setSound(null, null);
                }
            }
        } else {
            // Before API 26 the per-notification defaults and vibrate fields control the alert.
            if (enableSound && notification != null) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            if (enableVibrate && notification != null) {
                notification.vibrate = vibrate;
            }
        }
        // The fixed id means each call replaces the previous bare notification rather than
        // stacking new ones.
        notificationManager.notify(NORMAL_NOTIFYID, notification);
    }

    /**
     * Returns false when called within LIMIT_VIRATE_TIME ms of the previous call or when quiet
     * mode is on; the timestamp is refreshed in every case. Example: calls at 5000, 5600 and 6400
     * ms give true, false, false, because each gap is under 1000 ms.
     */
    private boolean canPlayAndVibrate() {
        long currentTimeMillis = System.currentTimeMillis();
        boolean canPlay = true;
        if ((currentTimeMillis - latestVibrateTime) < LIMIT_VIRATE_TIME) {
            latestVibrateTime = currentTimeMillis;
            canPlay = false;
        }
        latestVibrateTime = currentTimeMillis;
        if (isNeedQuiet()) {
            return false;
        }
        return canPlay;
    }

    /**
     * Posts a chat notification; tapping it relaunches the main activity with extras telling it
     * whether to open a session or stay on the main screen.
     */
    public void createNotify(Context context, CharSequence title, CharSequence text, CharSequence tickerText, String singleHadUnreadTeId) {
        if (!NotifyUtil.canNewTopicNotify()) return;
        Logger.t("Notification").d("receive message from ws send notification");
        targetActivity = NotifyUtil.getTargetActivity(context);
        if (targetActivity == null) return;
        // Title is capped at 100 and text and ticker at 500, with the emoji parser passed for the
        // longer fields.
        title = NotifyUtil.mergeText(title, 100, null);
        text = NotifyUtil.mergeText(text, 500, EmojiParser.getInstnce());
        tickerText = NotifyUtil.mergeText(tickerText, 500, EmojiParser.getInstnce());
        // Launcher-style intent with SINGLE_TOP so a tap brings the existing task forward instead
        // of stacking another main activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, AcuMain1Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // content intent
        intent.putExtra("action", ACTION_NOTIFY);
        if (singleHadUnreadTeId != null) {
            intent.putExtra("action_target", ACTION_TARGET_SESSIONACTIVITY);
            intent.putExtra("singleHadUnreadTeId", singleHadUnreadTeId);
        } else
            intent.putExtra("action_target", ACTION_TARGET_MAINACTIVITY);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every chat notification share one
        // PendingIntent whose extras are replaced by the latest call, so any of them opens the
        // most recent target.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = initNotification(CHANNEL_ID_CHAT, context, title, EmojiUtil.handlerEmojiTextEn(text, context), tickerText, contentIntent);
        AppBuffer.isFromNotify = true;
        boolean isQuiet = isNeedQuiet();
        boolean canVirate = NotifyUtil.enableVibration();
        boolean canSound = NotifyUtil.enableSound();
        long currentTimeMillis = System.currentTimeMillis();
        // sound and vibration at most once per LIMIT_VIRATE_TIME
        if ((currentTimeMillis - latestVibrateTime) < LIMIT_VIRATE_TIME) {
            latestVibrateTime = currentTimeMillis;
        } else {
            latestVibrateTime = currentTimeMillis;
            if (!isQuiet) {
                if (canSound) {
                    notification.defaults = Notification.DEFAULT_SOUND;
                }
                if (canVirate) {
                    notification.vibrate = vibrate;
                }
            }
        }
        // Posted under the tag "test", so the entry is keyed by that tag and the id together.
        getNotificationManager(context).notify("test", acuNotifyId++, notification);
    }

    /**
     * Posts a chat-channel notification that never rings or vibrates, with the intent aimed
     * directly at the resolved target activity.
     */
    public void updateTopicNotify(Context context, CharSequence title, CharSequence text, String singleHadUnReadTeId) {
        LogEx.d(TAG, "updateTopicNotify() title= " + title + " text= " + text);
        if (!NotifyUtil.canNewTopicNotify()) return;
        targetActivity = NotifyUtil.getTargetActivity(context);
        if (targetActivity == null) return;
        title = NotifyUtil.mergeText(title, 100, null);
        text = NotifyUtil.mergeText(text, 500, EmojiParser.getInstnce());
        Intent intent = new Intent(context, targetActivity);
        intent.putExtra("action", ACTION_NOTIFY);
        if (singleHadUnReadTeId != null) {
            intent.putExtra("action_target", ACTION_TARGET_SESSIONACTIVITY);
            intent.putExtra("singleHadUnreadTeId", singleHadUnReadTeId);
        } else {
            intent.putExtra("action_target", ACTION_TARGET_MAINACTIVITY);
        }
        AppBuffer.isFromNotify = true;
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = initNotification(CHANNEL_ID_CHAT, context, title, EmojiUtil.handlerEmojiText(text, context), null, contentIntent);
        // Clearing vibrate and defaults overrides the empty pattern from initNotification and any
        // default sound, keeping this update silent on pre-26 devices.
        notification.vibrate = null;
        notification.defaults = 0;
        getNotificationManager(context).notify(acuNotifyId++, notification);
        LogEx.d(TAG, "updateTopicNotify() done!");
    }

    /**
     * Posts one notification per ueId that opens the web-view target; ueId must be non-null
     * because its hashCode is taken.
     */
    public void createSpecialNotify(Context context, CharSequence title, CharSequence text, CharSequence tickerText, long notifyId, String ueId) {
        if (!NotifyUtil.canNewTopicNotify()) return;
        targetActivity = NotifyUtil.getTargetActivity(context);
        if (targetActivity == null) return;
        title = NotifyUtil.mergeText(title, 100, null);
        text = NotifyUtil.mergeText(text, 500, EmojiParser.getInstnce());
        // The hash serves as both notification id and PendingIntent request code, so a repeat for
        // the same ueId replaces its notification and intent, while different ueIds keep separate
        // intents.
        int specialNotifyId = ueId.hashCode();
        Intent intent = new Intent(context, targetActivity);
        intent.putExtra("action", ACTION_NOTIFY);
        intent.putExtra("ueId", ueId);
        intent.putExtra("action_target", ACTION_TARGET_WEBVIEWACTIVITY);
        intent.putExtra("specialNotifyId", specialNotifyId);
        AppBuffer.isFromNotify = true;
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, specialNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = initNotification(CHANNEL_ID_SPECIAL, context, title, text, null, contentIntent);
        if (!isNeedQuiet()) {
            if (NotifyUtil.enableSound()) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            if (NotifyUtil.enableVibration()) {
                notification.vibrate = vibrate;
            }
        }
        getNotificationManager(context).notify(specialNotifyId, notification);
    }

    /**
     * Posts a note or note-comment notification that opens the note detail target with the given
     * note and te ids.
     */
    public void createNoteNotify(Context context, CharSequence title, CharSequence text, CharSequence tickerText, String noteId, String teId, boolean isComment) {
        if (!NotifyUtil.canCommentNotify(isComment)) return;
        targetActivity = NotifyUtil.getTargetActivity(context);
        if (targetActivity == null) return;
        title = NotifyUtil.mergeText(title, 100, null);
        text = NotifyUtil.mergeText(text, 500, EmojiParser.getInstnce());
        tickerText = NotifyUtil.mergeText(tickerText, 500, EmojiParser.getInstnce());
        Intent intent = new Intent(context, targetActivity);
        intent.putExtra("action", ACTION_NOTIFY);
        intent.putExtra("action_target", ACTION_TARGET_NOTEDETAILACTIVITY);
        intent.putExtra("teId", teId);
        intent.putExtra("noteId", noteId);
        AppBuffer.isFromNotify = true;
        // Request code 2 or 3 means all note notifications share one PendingIntent and all comment
        // notifications another; with FLAG_UPDATE_CURRENT the newest noteId and teId win for every
        // tap.
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, isComment ? NOTECOMMENT_NOTIFYID : NOTE_NOTIFYID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = initNotification(CHANNEL_ID_NOTE, context, title, text, tickerText, contentIntent);
        // Comment notifications are always silent; only plain note notifications may ring or
        // vibrate.
        if (!isNeedQuiet() && !isComment) {
            if (NotifyUtil.enableSound()) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            if (NotifyUtil.enableVibration()) {
                notification.vibrate = vibrate;
            }
        }
        getNotificationManager(context).notify(acuNotifyId++, notification);
    }

    /**
     * Posts the notice that sends the user to SplashActivity; unlike the other posts it has no
     * NotifyUtil gate, and its fixed id makes a new notice replace the old one.
     */
    public void createNoticeNotify(Context context, CharSequence text) {
        LogEx.d(TAG, "createNoticeNotify() text= " + text);
        boolean isQuiet = isNeedQuiet();
        text = NotifyUtil.mergeText(text, 500, EmojiParser.getInstnce());
        targetActivity = SplashActivity.class;
        Intent intent = new Intent(context, targetActivity);
        PendingIntent contentIntent = PendingIntent
                .getActivity(context, ERRORTURN2LOGINNOTIFYID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = initNotification(CHANNEL_ID_SPECIAL, context,
                com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.product_name),
                text, null, contentIntent);
        if (!isQuiet) {
            if (NotifyUtil.enableSound()) {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
            if (NotifyUtil.enableVibration()) {
                notification.vibrate = vibrate;
            }
        }
        getNotificationManager(context).notify(ERRORTURN2LOGINNOTIFYID, notification);
    }

    /**
     * Every branch ends in cancel(notifyId) with no tag, so it matches only untagged entries; the
     * ones createNotify posts under a tag are not reached by this call.
     */
    public void cancelNotify(int notifyId) {
        LogEx.d(TAG, "cancelNotify() notifyId= " + notifyId);
        NotificationManager notificationManager = getNotificationManager(com.lornevo.runtime.Runtime.getInstance().getContext());
        if (notificationManager != null) {
            if (notifyId == NORMAL_NOTIFYID) {
                notificationManager.cancel(NORMAL_NOTIFYID);
            } else if (notifyId == ERRORTURN2LOGINNOTIFYID) {
                notificationManager.cancel(ERRORTURN2LOGINNOTIFYID);
            } else {
                notificationManager.cancel(notifyId);
            }
        }
    }

    /**
     * Clears every notification this app has posted, tagged or not.
     */
    public void cancelAllNotify() {
        LogEx.d(TAG, "cancelAllNotify()");
        NotificationManager notificationManager = getNotificationManager(com.lornevo.runtime.Runtime.getInstance().getContext());
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Quiet mode is driven by the server-set flag in AppBuffer.
     */
    private boolean isNeedQuiet() {
        return AppBuffer.isNeedQuietFromServer;
    }

    private NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Applies the shared look: launcher icons, brand color, high priority, auto-cancel, no builder
     * sound, and alerting only once per id.
     */
    private Notification initNotification(String channelId, Context cx,
                                          CharSequence title, CharSequence text, CharSequence tickerText,
                                          PendingIntent intent) {
        Notification notification = new NotificationCompat.Builder(cx, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(cx.getResources(),
                        R.drawable.ic_launcher))
                .setSound(null)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setColor(Color.parseColor("#1e7abf"))
                .setColorized(true)
                .setWhen(System.currentTimeMillis())
                .setTicker(tickerText)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentInfo("new message")
                .setOnlyAlertOnce(true)
                .setContentIntent(intent)
                .build();
        // Plain assignment replaces whatever flags the builder set, leaving only auto-cancel plus
        // the lights flag added below.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.number = 0;
        // LED blinks white one second on, one second off, which matters only where
        // per-notification lights are honored, before channels.
        notification.ledARGB = Color.WHITE;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An empty pattern means no vibration unless the caller later assigns the shared
            // vibrate array.
            notification.vibrate = new long[0];
        }
        return notification;
    }

    /**
     * Registers the chat, note, special and foreground channels; below API 26 channels don't
     * exist, so it returns without doing anything.
     */
    public void initChannelLogical() {
        Log.d(TAG, "initChannelLogical: ");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.d(TAG, "initChannelLogical: cur sdk < 26 we will drop init notificationChannel");
            return;
        }
        // Only the chat channel uses high importance and a localized name from resources.
        createNotificationChannel(CHANNEL_ID_CHAT,
                com.lornevo.runtime.Runtime.getInstance().getContext().getString(R.string.message_channel),
                NotificationManager.IMPORTANCE_HIGH,
                true);
        createNotificationChannel(CHANNEL_ID_NOTE,
                CHANNEL_NAME_NOTE,
                NotificationManager.IMPORTANCE_DEFAULT,
                true
        );
        createNotificationChannel(CHANNEL_ID_SPECIAL,
                CHANNEL_NAME_SPECIAL,
                NotificationManager.IMPORTANCE_DEFAULT,
                true
        );

        // The foreground channel is the only one created with vibration disabled.
        createNotificationChannel(CHANNEL_ID_FOREGROUND, CHANNEL_NAME_FOREGROUND, NotificationManager.IMPORTANCE_DEFAULT, false);
    }

    /**
     * All channels are silent, badge-enabled and use a red light; vibration follows canVirate. The
     * platform fixes these alert settings once a channel id exists, so later calls mostly leave
     * them unchanged.
     */
    private void createNotificationChannel(String channelId, String channelName, int importance, boolean canVirate) {
        Log.d(TAG, "createNotificationChannel: ");
        NotificationChannel notificationChannel;
        Context context = com.lornevo.runtime.Runtime.getInstance().getContext();
        notificationChannel = new NotificationChannel(channelId, channelName, importance);
        if (canVirate) {
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(vibrate);
        } else {
            notificationChannel.enableVibration(false);
        }
        notificationChannel.setShowBadge(true);
        notificationChannel.setSound(null, null);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
