/*
 * Runs briefly as a foreground service and then removes its own notification. On API 18 and above,
 * each start posts a foreground notification with id 99. A background thread then waits one
 * second, leaves the foreground state, cancels notification 99 and stops the service. Below API
 * 18, a start only returns the default start mode.
 */
package com.lornevo.hailstorm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.lornevo.R;

/**
 * 取消通知图标
 *
 */

public class CancelForegroundNotifyIconService extends Service {
    private static final String TAG = "CancelForegroundNotify";

    public CancelForegroundNotifyIconService() {
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            Log.d(TAG, "onStartCommand: SDK_INT >= JELLY_BEAN_MR2");
            /*
            * 先以前台服务启动，一秒后停止前台并取消通知图标
            */
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.ic_launcher);
            // The same id, 99, is passed to cancel later, so both places must change together.
            startForeground(99, builder.build());
            Log.d(TAG, "onStartCommand: startForeground()");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The wait runs on its own thread, so onStartCommand returns at once instead
                    // of blocking the main thread.
                    SystemClock.sleep(1000);
                    stopForeground(true);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(99);
                    Log.d(TAG, "run: stopForeground() and cancel the notify icon and will stop cur service self");
                    // Stopping the service here makes onDestroy run after the notification is
                    // gone.
                    stopSelf();
                }
            }).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
