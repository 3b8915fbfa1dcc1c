package com.lornevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.lornevo.hailstorm.HailStormService;
import com.lornevo.mesagemana.MessageWorkerManager;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOFactory;
import com.orhanobut.logger.Logger;

/**
 * Drives the app as a user does, for the start runner and the tests: launches the manifest's launcher
 * activity and follows each screen it opens, and logs in on the login screen. Work the app does off the
 * main thread (network, database) is waited for in real time. Services the app starts are created and
 * started as the system does.
 */
public class AppDriver {
    private static final long TIMEOUT_MS = 20000;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Activity, ActivityController<? extends Activity>> screens = new LinkedHashMap<>();
    private int startId;

    /** Launches the launcher activity and follows the screens it opens; returns the last one. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(start(launch));
    }

    /**
     * Fills in the login screen, taps the login button and returns the screen the login opens, or
     * the login screen when the login shows a message instead.
     */
    public Activity logIn(Activity login, String domain, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_companyEt)).setText(domain);
        ((EditText) login.findViewById(R.id.login_accountEt)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwdEt)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_loginBt).performClick();
        Intent next = waitFor(login, () -> ShadowToast.shownToastCount() > toasts);
        return next == null ? login : follow(start(next));
    }

    /**
     * Ends the app's process as far as a test run can: its screens and services go and what the app
     * keeps in memory for the process (session, caches, open tables, message workers, log adapters)
     * is gone.
     */
    public void endProcess() {
        // what the app had posted runs before its screens go, as it would before the process ends
        shadowOf(Looper.getMainLooper()).idle();
        stopServices();
        List<ActivityController<? extends Activity>> open = new ArrayList<>(screens.values());
        for (int i = open.size() - 1; i >= 0; i--) {
            if (!open.get(i).get().isDestroyed()) {
                open.get(i).destroy();
            }
        }
        screens.clear();
        Runtime.getInstance().reset(true);
        Runtime.getInstance().setNatural(false);
        DAOFactory.getInstance().resetDAOMap();
        // a worker stopped mid-send by the end would hold its chat's queue in the next process
        MessageWorkerManager workers = MessageWorkerManager.getInstance();
        workers.disconnectedFromTcp();
        ReflectionHelpers.<ExecutorService>getField(workers, "mExecutorService").shutdown();
        ReflectionHelpers.setStaticField(MessageWorkerManager.class, "mMessageWorkerManager", null);
        Logger.clearLogAdapters();
    }

    /**
     * Leaves the app as a user does: its screens stop, and its push service stops as the app stops
     * it a minute later (ChatApplication.onTrimMemory), which closes the push channel.
     */
    public void leave() {
        screens.values().forEach(screen -> screen.pause().stop());
        Application app = RuntimeEnvironment.getApplication();
        app.stopService(new Intent(app, HailStormService.class));
        startServices();
    }

    /** Ends the app's process and starts it again on the data it stored. */
    public void restart() {
        endProcess();
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Whether a shown text view of the activity says text. */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The shown text view under root that says text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the shown text as a user does (see tap(View)). Gives the screen the tap opens (and those it
     * opens), or null.
     */
    public Activity open(Activity activity, String text) throws Exception {
        tap(activity, text);
        Intent next = nextStarted(activity);
        return next == null ? null : follow(start(next));
    }

    /** Taps the text the activity shows: the nearest view around it that takes a tap, or its list row. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text shown under root (a dialog's window, for one). */
    public static void tap(View root, String text) {
        tap(shown(root, text));
    }

    /**
     * Taps the view: the nearest view around it that takes a tap, pressed while it clicks as under a
     * finger, or its list row.
     */
    public static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.setPressed(true);
                v.performClick();
                v.setPressed(false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nothing takes a tap on " + view);
    }

    /**
     * Swipes the list up by most of its height, as a finger scrolls it down, lifted once it stopped,
     * and lets the list come to rest.
     */
    public static void swipeUp(View list) {
        int x = list.getWidth() / 2, from = list.getHeight() * 9 / 10, to = list.getHeight() / 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int y = from - 10; y >= to; y -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + from - y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + from - to + 1000, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Long-presses the text the activity shows: the nearest view around it that takes a long press. */
    public static void longPress(Activity activity, String text) {
        for (View v = shown(activity.getWindow().getDecorView(), text); v != null;
             v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isLongClickable() && v.performLongClick()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nothing takes a long press on " + text);
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View shown(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(root, text);
        if (v == null) throw new AssertionError(text + " is not shown");
        return v;
    }

    /** Opens each screen the given one starts, as long as one does. */
    public Activity follow(Activity activity) throws Exception {
        Intent next;
        while ((next = nextStarted(activity)) != null) {
            activity = start(next);
        }
        return activity;
    }

    /**
     * Runs the main looper until the activity starts another screen or done says true; gives the
     * started screen's intent, or null.
     */
    public Intent waitFor(Activity activity, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || done.getAsBoolean()) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Lets the app run on its own (main looper, started services) for the given time. */
    public void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices();
            Thread.sleep(50);
        }
    }

    /**
     * Destroys each service stopped since the last call, then creates each service started since
     * (once) and hands it the start intent.
     */
    public void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.get().onStartCommand(intent, 0, ++startId);
        }
    }

    /** Destroys the services started so far, as the system does when the process ends. */
    public void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    private Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        startServices();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the result of the screen, once it finishes, to the screen that started it for a result. */
    public void returnResult(Activity caller, Activity finished) throws InterruptedException {
        waitFor(finished, finished::isFinishing);
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Makes the screen again with its saved state, as the system does when the device turns. */
    public Activity recreate(Activity screen) {
        ActivityController<? extends Activity> made = screens.remove(screen).recreate();
        screens.put(made.get(), made);
        return made.get();
    }

    /** Leaves the screen with back, as a user does: it ends, and the screen under it comes back. */
    public void back(Activity screen, Activity under) {
        screen.onBackPressed();
        screens.remove(screen).pause().stop().destroy();
        screens.get(under).pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the intent names, as the system does when it is started. */
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }
}
