/*
 * Sets up the whole process when the app starts. onCreate sets up logging to logcat and to private
 * log files, picks the push or device token, and prepares file dirs, config, crash handling,
 * SQLCipher and runtime state from shared preferences, then notification channels. A lifecycle
 * callback and onTrimMemory together manage HailStormService. When all UI is hidden, a task is
 * scheduled that stops the service after one minute. Resuming any activity cancels that task and,
 * except on the main, login and splash screens, starts the service again. The static context field
 * gives the application to code that has no context of its own.
 */
package com.lornevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.lornevo.R;
import com.lornevo.activities.CommonLoginActivity;
import com.lornevo.activities.SplashActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.DisconnectDemandEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.storage.DbHelper;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.CrashHandler;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.view.logger.CustomDiskLogStrategy;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.calviren.ConferenceApplication;
import com.calviren.views.ConferenceActivity;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.DiskLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.command.CommandCenter;

public class ChatApplication extends ConferenceApplication implements EventListener<DisconnectDemandEvent> {
    /**
     * Set in onCreate and never cleared, so getContext returns null only before onCreate has run.
     */
    private static Context context;
    private final static String TAG = "ChatApplication";

    public static Context getContext() {
        return context;
    }
    /**
     * Timer runs its tasks on its own single background thread, so the disconnect task below does
     * not run on the main thread.
     */
    private Timer mTimer = new Timer();
    /**
     * Holds the most recently scheduled disconnect task so that onActivityResumed can cancel it.
     */
    private TimerTask mTask;

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogEx.d(TAG, "onTerminate in ChatApplication!");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runtime receives the context before any other setup step, since later helpers read the
        // context through Runtime.
        Runtime.getInstance().setContext(this);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // uCrop's screen gets its views from SupportViewFactory, set here before the support
                // library's AppCompatActivity.onCreate would set the support library's own factory
                if (activity instanceof UCropActivity) {
                    activity.getLayoutInflater().setFactory2(new SupportViewFactory((UCropActivity) activity));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

                // A resumed conference screen checks the shared current conference. If it has
                // ended or was answered on another device, the conference is cleared and a toast
                // explains why. With no current conference, the screen closes itself. Any other
                // action leaves it open.
                if (activity instanceof ConferenceActivity) {
                    if (TCRuntime.getCurTcConference() != null) {
                        switch (TCRuntime.getCurTcConference().getAction()) {
                            case Event.TYPE_END_CONFERENCE:
                                TCRuntime.setCurTcConference(null);
                                Toast.makeText(activity, ChatApplication.this.getResources().getString(R.string.conference_end), Toast.LENGTH_SHORT).show();
                                break;
                            case Event.TYPE_ANSWER_CONFERENCE:
                                TCRuntime.setCurTcConference(null);
                                Toast.makeText(activity, ChatApplication.this.getResources().getString(R.string.voip_call_answered_onother_device), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                break;
                        }
                    } else {
                        activity.finish();
                    }
                }
                Log.d(TAG, "onActivityResumed: 进入前台");
                // Cancelling here means that returning to the app within the one-minute delay
                // keeps HailStormService running and the connection open.
                if (mTask != null) {
                    mTask.cancel();
                }
                // Every other resumed activity (re)starts HailStormService. Starting an already
                // running service just delivers another start request to it.
                if (!(activity instanceof AcuMain1Activity)
                        && !(activity instanceof CommonLoginActivity)
                        && !(activity instanceof SplashActivity)){
                    startService(new Intent(getContext(), HailStormService.class));
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        LogEx.d(TAG, "onCreate() in ChatApplication!");
        context = this;
        PrettyFormatStrategy formatStrategy;
        // Each logcat entry shows the thread and two stack frames. methodOffset(7) skips that many
        // frames first, so the logging wrapper calls are not shown.
        formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(true)
                .methodCount(2)
                .methodOffset(7)
                .tag("AppLog")   // default tag
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Always true, so every priority is logged whatever the build type.
                return true;
            }
        });

        // file path
        File logDir = getDir("log", Context.MODE_PRIVATE);
        Logger.t(TAG).d("log file path:" + logDir.getAbsolutePath());

        // The started thread's looper is where the disk writes run, which keeps file I/O off the
        // main thread. The log directory path is part of the thread name.
        HandlerThread ht = new HandlerThread("AndroidFileLogger." + logDir.getAbsolutePath());
        ht.start();
        // The handler gets the private log dir and a third argument of 500 * 1024 = 512,000.
        CustomDiskLogStrategy.WriteHandler handler = new CustomDiskLogStrategy.WriteHandler(ht.getLooper(), logDir.getAbsolutePath(), 500 * 1024);

        DiskLogStrategy diskLogStrategy = new DiskLogStrategy(handler);
        CsvFormatStrategy diskLogStratety = CsvFormatStrategy.newBuilder()
                .logStrategy(diskLogStrategy)
                .tag("AppLog")
                .build();
        // As with the logcat adapter, every priority is accepted, so every log line is also
        // written to the CSV log files.
        Logger.addLogAdapter(new DiskLogAdapter(diskLogStratety) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }
        });


        Runtime.getInstance().setContext(this);
        // The token most recently saved by PushUtil comes first. If it is null or empty,
        // TextUtils.isEmpty sends the code to DataUtil's stored device token instead.
        String tempToken = PushUtil.getLatestUpdatedAcuTokenFromSp();
        if (TextUtils.isEmpty(tempToken)) {
            tempToken = DataUtil.getDeviceTokenFromSp();
        }

        Logger.t(TAG).d("device token :" + tempToken);
        // The returned instance is not used, so this only makes sure the command singleton exists
        // before the data setup below.
        CommandCenter.getInstance();
        DataUtil.initProductAndDeviceInfo(this, tempToken);


        // prepare file dirs
        try {
            // Any Throwable here only shows a long toast, and startup carries on without stopping.
            DataUtil.initFileDirs();
        } catch (Throwable e) {
            Toast.makeText(getApplicationContext(), R.string.session_sdcard_disabled, Toast.LENGTH_LONG).show();
        }
        // init conf util
        ConfUtil.initConf();

        // Installed after config has loaded, and before the database and storage steps below.
        initCrashHelper(this);
        // first init sqlCipher api, then instance databaseHelper
        DbHelper.initSQLCipher(this);
        DataUtil.storageInit();
        LogEx.d(TAG, "called DataUtil.initLogical() in ChatApplication!");
        // Runs after storageInit and before runtime state is copied from shared preferences.
        DataUtil.initLogical();
        DataUtil.initDataFromSp2Runtime(this);
        // The do-not-disturb set and the top entity map are copied from shared preferences into
        // Runtime, so later code can read them from memory.
        Runtime.getInstance().setDoNotDisturbSet(DataUtil.getDoNotDisturbSet());
        Runtime.getInstance().setTopDataMap(DataUtil.getTopEntityFromSp());
        DataUtil.dealWithDBOlderVersion();
        DataUtil.dealWithCheckVersionIfAutoInstalled();
        NotificationManagerCtl.getInstance().initChannelLogical();
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate loads any class that lives in a secondary
        // dex file.
        MultiDex.install(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has left the screen. That is the
        // only level that schedules the disconnect.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // 回到桌面
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // After one minute in the background, the service is stopped, flagged as
                    // destroyed, and the connect state is set to CONNECTING.
                    stopService(new Intent(getContext(), HailStormService.class));
                    AcuServerConstant.isServiceDestroy = true;
                    Log.d(TAG, "run: 关闭socket");
                    DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_CONNECTING);
                    mTask.cancel();
                }
            };
            // close the connection one minute after the UI is hidden
            mTimer.schedule(mTask, 1 * 60 * 1000);
            // A new TimerTask is built for each call, because a TimerTask that has been scheduled
            // once cannot be scheduled again.
            Logger.t(TAG).d("onTrimMemory: TRIM_MEMORY_UI_HIDDEN");
        } else if (level == TRIM_MEMORY_BACKGROUND) {
            Log.d(TAG, "onTrimMemory: TRIM_MEMORY_BACKGROUND");
        }
    }

    @Override
    public void onEvent(List<DisconnectDemandEvent> events) {
        // Only logs that the event arrived. The events list itself is not read.
        Logger.t(TAG).d("com.lornevo>>>>>>>>>>>>>>>>receive disconnection demand event");
    }

    /**
     * Gets the CrashHandler singleton and initialises it with the given context. onCreate calls
     * this with the application itself.
     */
    public void initCrashHelper(Context cx) {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(cx);
    }
}
