package com.lornevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the app as a user does, for the start runner and the tests: launches the manifest's launcher
 * activity and follows each screen it opens, and logs in on the login screen. Work the app does off the
 * main thread (network, database) is waited for in real time.
 */
public class AppDriver {
    private static final long TIMEOUT_MS = 20000;

    /** Launches the launcher activity and follows the screens it opens; returns the last one. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(start(launch));
    }

    /** Fills in the login screen, taps the login button and returns the screen the login opens. */
    public Activity logIn(Activity login, String domain, String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_companyEt)).setText(domain);
        ((EditText) login.findViewById(R.id.login_accountEt)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwdEt)).setText(password);
        login.findViewById(R.id.login_loginBt).performClick();
        Intent next = waitFor(login, () -> false);
        return next == null ? login : follow(start(next));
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
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || done.getAsBoolean()) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private Intent nextStarted(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
