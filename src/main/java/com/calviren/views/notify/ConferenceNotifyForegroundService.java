/*
 * Keeps a conference running in the background as a foreground service, with an ongoing
 * notification that reopens ConferenceActivity. onCreate builds the EGL context and the
 * WebRTCManager. Each start command reads the display name and ConferenceCaller from its intent,
 * posts the notification through startForeground and re-subscribes to local broadcasts on
 * TCRuntime.ACTION_FROM_CONFERENCE. An event of type 2 runs hangUp, which releases Bluetooth
 * audio, detaches the renderer sinks in the shared TCRuntime maps, shuts the manager down and
 * stops the service; onDestroy then removes the notification and disposes the subscription.
 */
package com.calviren.views.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.calviren.cloud.R;
import com.calviren.data.ConferenceCaller;
import com.calviren.event.WebRTCConferenceEvent;
import com.calviren.rx.RxLocalBroadcastReceiver;
import com.calviren.views.ConferenceActivity;
import com.calviren.views.util.Utils;
import com.calviren.views.webrtc.TCRuntime;
import com.calviren.views.webrtc.WebRTCManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.EglBase;

public class ConferenceNotifyForegroundService extends Service {
    private AudioManager audioManager;
    public static final String TAG = "ConferenceNotify";
    private static final int REFRESH_TIME_GAP = 0;
    private PendingIntent pendIntent;
    private EglBase rootEglBase;
    private Timer audioTimer;
    private WebRTCManager mWebRTCManager;
    /**
     * Notification title. It stays at this default unless a start intent carries targetUserName,
     * and keeps the last value across later starts that omit it.
     */
    private String targetUserName = "Demo User";
    private TimerTask audioTimrTask;

    private ConferenceCaller mConference;
    /**
     * Holds the single broadcast subscription. It is disposed in onDestroy, after which anything
     * added to it is disposed at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Switches to normal mode, then turns Bluetooth SCO off only if it is on. A
     * NullPointerException here is ignored.
     */
    private void releaseBuleetoothRes() {
        // 释放蓝牙
        audioManager.setMode(AudioManager.MODE_NORMAL);
        try {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Sinks are detached before the shared map is cleared, so no renderer keeps a target after the
     * call ends. Nulling the manager makes a repeated call skip shutDown. needSendRequest is
     * passed straight to WebRTCManager.shutDown.
     */
    private void exit(boolean needSendRequest) {
        for (WebRTCManager.ProxyVideoSink sink : TCRuntime.getRendererMap().values()) {
            sink.setTarget(null);
        }

        TCRuntime.getRendererMap().clear();
        TCRuntime.roomMembers.clear();

        if (mWebRTCManager != null) {
            mWebRTCManager.shutDown(needSendRequest);
        }
        mWebRTCManager = null;
    }

    /**
     * Audio routing is restored first, then WebRTC is torn down, then the service stops. The
     * broadcast handler calls this with true.
     */
    public void hangUp(boolean needSendRequest) {
        releaseBuleetoothRes();
        exit(needSendRequest);
        stopSelf();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The EGL context is created first because WebRTCManager.create takes it as input.
        rootEglBase = EglBase.create();
        mWebRTCManager = WebRTCManager.create(rootEglBase);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        registerBroadcastReceiver();
    }

    private void initListener() {
        Disposable disposable = RxLocalBroadcastReceiver.create(this,
                new IntentFilter(TCRuntime.ACTION_FROM_CONFERENCE))
            .subscribe(
                    intent -> {
                        WebRTCConferenceEvent event =
                                intent.getParcelableExtra("event");
                        // event type 2 ends the conference
                        if (event.getEventType() == 2) {
                            ConferenceNotifyForegroundService.this.hangUp(true);
                        }
                    });
        // Clearing first disposes any subscription from an earlier start, so repeated start
        // commands leave one receiver and one hang-up per event.
        this.mCompositeDisposable.clear();
        this.mCompositeDisposable.add(disposable);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The guard is needed because a restarted service can receive a null intent; in that case
        // nothing is read and no notification is posted.
        if(intent != null) {
            if(intent.getExtras() != null && intent.getExtras().containsKey("targetUserName"))
                targetUserName = intent.getStringExtra("targetUserName");

            // Must be assigned before getTurn2Intent runs, because that method copies mConference,
            // not the intent's extra, into the activity intent. Request code 1 with
            // FLAG_UPDATE_CURRENT makes each start replace the extras of the same pending intent.
            mConference = (ConferenceCaller) intent.getSerializableExtra("conference");
            pendIntent = PendingIntent.getActivity(this, 1, getTurn2Intent(intent), PendingIntent.FLAG_UPDATE_CURRENT);
            createOrUpdateNotifyContent(pendIntent, null);
            this.initListener();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context. actionFrom is
     * set to "f_service" to mark the launch as coming from this service.
     */
    private Intent getTurn2Intent(Intent intent) {
        Intent toIntent = new Intent(ConferenceNotifyForegroundService.this, ConferenceActivity.class);
        toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        toIntent.putExtra("actionFrom", "f_service");
        toIntent.putExtra("conference",mConference);
        return toIntent;
    }


    /**
     * Start-only service: binding returns null, so clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets the voice-call stream to index 15 with flags 0, so no volume UI is shown. It then turns
     * the loudspeaker on only when Utils reports no headset.
     */
    private void initAudioSpeaker() {
        if (this.audioManager != null) {
            this.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 15, 0);
        }

        boolean enableSpeaker = !Utils.isHaveHeadsetOn();
        this.dealWithSpeakerEnableChanged(enableSpeaker);
    }

    private void dealWithSpeakerEnableChanged(boolean enableSpeaker) {
        if (this.audioManager != null) {
            this.audioManager.setSpeakerphoneOn(enableSpeaker);
        }
    }

    private void registerBroadcastReceiver() {
    }


    private void voipCancelLogical(final Integer type) {
        stopSelf();
    }

    /**
     * Builds a notification from the call_notify_view custom layout on the "foreground" channel,
     * creating that channel first on Android 8.0 and later, where channels are required.
     */
    private Notification createRemoteView(PendingIntent pendIntent) {
        RemoteViews cv;
        cv = new RemoteViews(getPackageName(), R.layout.call_notify_view);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "foreground")
                .setSmallIcon(R.drawable.ic_launcher_background)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(cv)
                .setContent(cv)
                .setContentIntent(pendIntent)
                .setChannelId("foreground");


        Notification notification = notificationBuilder.build();
        return notification;
    }
      /**
       * A null pending intent posts nothing. With time null the text is the base string; with time
       * "01:23" it becomes the base string, a space, then "01:23". Notification id 1 is reused, so
       * a later call replaces the shown notification instead of adding another.
       */
      private void createOrUpdateNotifyContent(PendingIntent pendIntent, String time) {
          if(pendIntent == null) return;
          Notification.Builder builder = new Notification.Builder(this);
          builder.setSmallIcon(R.drawable.ic_launcher);

          builder.setContentTitle(targetUserName);
          if(time == null) {
              builder.setContentText(getString(R.string.foreground_notify_content));
          }
          else {
              builder.setContentText(getString(R.string.foreground_notify_content) + " " + time);
          }
          builder.setContentIntent(pendIntent);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              createNotificationChannel();
              builder.setChannelId("foreground");
          }

          Notification notification = builder.build();

          createRemoteView(pendIntent);
          startForeground(1, notification);
      }


    /**
     * IMPORTANCE_MIN keeps the notification silent and low in the shade, and the id matches the
     * one given to both builders. Callers check for Android 8.0 or later, where
     * NotificationChannel exists; creating an existing id again does not add a second channel.
     */
    private void createNotificationChannel() {
        String CHANNEL_ONE_ID = "foreground";
        String CHANNEL_ONE_NAME = "conference running";
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
    }
    /**
     * stopForeground(true) removes the notification, and disposing ends the broadcast subscription
     * so no later event reaches hangUp.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        mCompositeDisposable.dispose();
    }
}
