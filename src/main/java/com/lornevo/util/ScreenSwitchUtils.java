/*
 * Keeps one shared helper that rotates an Activity to follow the accelerometer and also allows a
 * manual switch between portrait and landscape. The automatic path runs like this: `listener`
 * turns each sensor reading into an angle from 0 to 359 and posts it to `mHandler`. The handler
 * requests one of four orientations and records the result in `isPortrait`. `toggleScreen` swaps
 * `listener` for `listener1`, which re-enables `listener` once the device is physically turned to
 * match the manual choice. `start` or `reBindActivity` must supply the Activity before any request
 * is made. `stop` optionally requests a final orientation, then releases the Activity, both
 * listeners and any queued angles.
 */
package com.lornevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lornevo.ChatApplication;

/**
 * 方便app横竖屏切换的工具类
 */
public class ScreenSwitchUtils {

    private final static String TAG = "ScreenSwitchUtils";

    /**
     * Volatile, so the double-checked locking in `getInstance` never hands another thread a partly
     * built instance.
     */
    private volatile static ScreenSwitchUtils mInstance;
    /**
     * Target of every orientation request. It is set by `start` or `reBindActivity` and cleared by
     * `stop`, so it must be set before `toggleScreen` runs or a handler message arrives.
     */
    private Activity mActivity;

    // 是否为竖屏
    private boolean isPortrait = true;
    /**
     * True from `start` until `stop`. `toggleScreen` leaves it unchanged even though it
     * unregisters `listener`.
     */
    private boolean isListenerRunning = false;

    /**
     * Automatic-rotation registration: `listener` converts each accelerometer reading into an
     * angle and posts it to `mHandler`.
     */
    private SensorManager sm;
    private Sensor sensor;
    private OrientationSensorListener listener;

    /**
     * A second registration on the same accelerometer. It is active only after `toggleScreen` and
     * decides when automatic rotation may resume.
     */
    private SensorManager sm1;
    private Sensor sensor1;
    private OrientationSensorListener1 listener1;

    private static final int RECIVED_BACK = 0;

    /**
     * Last angle delivered to `mHandler`. It is 0 before the first message and -1 when the device
     * lay flat. `stop(PORTRAIT)` reads it to detect an upside-down hold.
     */
    int orientation;

    private
    ScreenSwitchUtils(Context context) {
        Log.d(TAG, "ScreenSwitchUtils: ");
        // 注册重力感应器,监听屏幕旋转
        sm = (SensorManager) context
                .getSystemService(context.SENSOR_SERVICE);
        sensor = sm
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // `mHandler` is a field initializer, so it is already built when this constructor body
        // runs, even though it is declared further down.
        listener = new OrientationSensorListener(mHandler);

        sm1 = (SensorManager) context
                .getSystemService(context.SENSOR_SERVICE);
        sensor1 = sm1
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener1 = new OrientationSensorListener1();
    }

    public
    static ScreenSwitchUtils getInstance() {
        Log.d(TAG, "getInstance: ");

        // The context is fetched on every call but only used when the first instance is created.
        Context context = ChatApplication.getContext();
        if (mInstance == null) {
            synchronized (ScreenSwitchUtils.class) {
                if (mInstance == null) {
                    mInstance = new ScreenSwitchUtils(context);
                }
            }
        }
        return mInstance;
    }

    public
    boolean isListenerRunning() {
        Log.d(TAG, "isListenerRunning: isListenerRunning == " + isListenerRunning);
        return isListenerRunning;
    }

    public
    void start(Activity activity) {
        Log.d(TAG, "start: ");
        if (activity == null) {
            return;
        }
        mActivity = activity;
        // Only the automatic listener is registered here; `listener1` waits for `toggleScreen`.
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        isListenerRunning = true;
    }

    public
    void reBindActivity(Activity activity) {
        Log.d(TAG, "reBindActivity: ");
        if (activity == null) {
            return;
        }
        // Replaces the target Activity without touching any sensor registration.
        mActivity = activity;
    }

    public
    void stop() {
        // No orientation is requested; listeners are only unregistered and the activity released.
        stop(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * @param orientationType 调用者视频的原有状态
     */
    public
    void stop(int orientationType) {
        Log.d(TAG, "stop: ");
        // `UNSPECIFIED` and unknown values request nothing; they only fall through to the release
        // steps below.
        switch (orientationType) {
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                // Acts only if the last requested orientation was portrait; a landscape screen is
                // left as it is.
                if (isPortrait) {
                    //isPortrait == true为竖屏
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    isPortrait = false;
                }
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:

                Log.d(TAG, "stop: orientation == " + orientation);

                //虚拟键返回时进入竖屏方向
                if (!isPortrait || (orientation > 135 && orientation < 225)) {
                    if (orientation > 135 && orientation < 225) {
                        Log.d(TAG, "stop: call SCREEN_ORIENTATION_REVERSE_PORTRAIT");

                        if (mActivity != null) {
                            // Reverse portrait is requested and then normal portrait straight
                            // after, so the last request in this branch is always normal portrait.
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }

                        if (mActivity != null) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }

                    } else {
                        Log.d(TAG, "stop: call SCREEN_ORIENTATION_PORTRAIT");

                        if (mActivity != null) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    isPortrait = true;
                }

                break;
            default:
                break;
        }


        // After this, any orientation request needs a new `start` or `reBindActivity` first.
        mActivity = null;

        try{
            // Each unregister has its own try, so a failure on the first still lets the second
            // run.
            sm.unregisterListener(listener);
        }catch (Exception e){
            Log.d(TAG, "stop: sm.unregisterListener(listener) e == " + e.getMessage());
        }
        try{
            sm1.unregisterListener(listener1);
        }catch (Exception e){
            Log.d(TAG, "stop: sm1.unregisterListener(listener1) e == " + e.getMessage());
        }
        // Drops angles already queued for the handler, so none is applied after the Activity has
        // been released.
        mHandler.removeMessages(RECIVED_BACK);

        isListenerRunning = false;
    }


    public
    void toggleScreen() {
        Log.d(TAG, "toggleScreen: ");
        // Stops automatic rotation so the next reading cannot undo the manual switch at once.
        // `listener1` restores it when the device is turned to match.
        sm.unregisterListener(listener);
        //注册OrientationSensorListener1,监听屏幕方向
        sm1.registerListener(listener1, sensor1,
                SensorManager.SENSOR_DELAY_UI);
        // Flips `isPortrait` and requests the plain (not reverse) form of the new orientation.
        if (isPortrait) {
            isPortrait = false;
            mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
        } else {
            isPortrait = true;
            mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 竖屏
        }
    }

    public
    boolean isPortrait() {
        Log.d(TAG, "isPortrait: ");
        return isPortrait;
    }

    /**
     * 根据重力感应器监听检测屏幕旋转角度
     * */
    public
    class OrientationSensorListener implements SensorEventListener {
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        public static final int ORIENTATION_UNKNOWN = -1;

        private Handler rotateHandler;

        public
        OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public
        void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public
        void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            // Readings are negated before the angle is taken. Held upright, values near (0, 9.8,
            // 0) give X=0 and Y=-9.8; atan2(9.8, 0) is 90 degrees, so orientation = 90 - 90 = 0.
            // On its side, values near (9.8, 0, 0) give atan2(0, -9.8) = 180, so orientation =
            // -90, which normalises to 270.
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            float magnitude = X * X + Y * Y;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= Z * Z) {
                // Degrees per radian.
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (rotateHandler != null) {
                // The angle travels in `arg1`; orientation is requested later, on the handler's
                // own thread.
                rotateHandler.obtainMessage(RECIVED_BACK, orientation, 0).sendToTarget();
            }
        }
    }

    /**
     * 根据重力感应器监听检测屏幕方向
     * */
    public
    class OrientationSensorListener1 implements SensorEventListener {

        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        public static final int ORIENTATION_UNKNOWN = -1;

        @Override
        public
        void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public
        void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            float magnitude = X * X + Y * Y;
            if (magnitude * 4 >= Z * Z) {
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // Re-enables automatic rotation only when the physical angle agrees with the manual
            // choice: the landscape range while `isPortrait` is false, or the upright portrait
            // range while it is true. Any other angle, including 45 to 225, keeps `listener1`
            // running.
            if ((orientation > 225 && orientation < 315)) {
                if (!isPortrait) {
                    sm.registerListener(listener, sensor,
                            SensorManager.SENSOR_DELAY_UI);
                    sm1.unregisterListener(listener1);
                }
            } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                if (isPortrait) {
                    sm.registerListener(listener, sensor,
                            SensorManager.SENSOR_DELAY_UI);
                    sm1.unregisterListener(listener1);
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls `getInstance`, and `handleMessage` runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public
        void handleMessage(Message msg) {
            switch (msg.what) {
                case RECIVED_BACK:
                    orientation = msg.arg1;

                    Log.d(TAG, "handleMessage: orientation == " + orientation);

                    // Four open ranges: (45,135) gives reverse landscape, (135,225) reverse
                    // portrait, (225,315) landscape, and (315,360) or (0,45) portrait. The exact
                    // values 0, 45, 135, 225, 315 and -1 match no range, so nothing changes. Each
                    // branch acts only when `isPortrait` differs, so repeated readings within one
                    // range request nothing more.
                    if (orientation > 45 && orientation < 135) {
                        //如果现在是竖屏 切至反向横屏
                        if (isPortrait) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            isPortrait = false;
                        }
                    } else if (orientation > 135 && orientation < 225) {

                        //如果现在是横屏 切至反向竖屏
                        if (!isPortrait) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            isPortrait = true;
                        }
                    } else if (orientation > 225 && orientation < 315) {

                        //如果现在是竖屏 切至正向横屏
                        if (isPortrait) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            isPortrait = false;
                        }
                    } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {

                        //如果现在是横屏 切至竖屏
                        if (!isPortrait) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            isPortrait = true;
                        }
                    }
                    break;
            }
        }
    };
}
