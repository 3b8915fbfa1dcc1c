package com.lornevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import chatserver.ChatServer;

/**
 * Starts the app under Robolectric, as a user starts it: the replacement server on this machine, the
 * manifest's ChatApplication, then its launcher screen and every screen that one opens. With
 * -Daccount=… -Dpassword=… it logs in on the login screen. Prints the last screen's view tree and saves
 * target/screenshots/&lt;Activity&gt;.png. Not a unit test (surefire's default includes skip it):
 *   mvn -B test -Dtest=RunApp [-Daccount=alice -Dpassword=alice123]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    @Test
    public void start() throws Exception {
        ChatServer server = null;
        try {
            server = ChatServer.start(ChatServer.DEFAULT_PORT);
        } catch (BindException e) {
            System.out.println("A server already listens on port " + ChatServer.DEFAULT_PORT + ": using it");
        }
        try {
            AppDriver app = new AppDriver();
            Activity activity = app.launch();
            String account = System.getProperty("account");
            if (account != null) {
                activity = app.logIn(activity, System.getProperty("domain", ""), account,
                        System.getProperty("password", ""));
            }
            app.runFor(3000);
            System.out.println("Screen: " + activity.getClass().getName() + "  title=\"" + activity.getTitle() + "\"");
            View root = activity.getWindow().getDecorView();
            dump(root, "");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            app.endProcess();
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id without a name
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        line.append("  [").append(xy[0]).append(',').append(xy[1]).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
