package com.lornevo.view.logger;

import android.os.Looper;
import android.os.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's CSV log lines are appended to the day's file until it reaches the size limit, then
 * to the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDiskLogStrategyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void linesGoToTheDaysFileAndRollOverAtTheLimit() throws Exception {
        File dir = new File(folder.getRoot(), "log");
        CustomDiskLogStrategy.WriteHandler handler = new CustomDiskLogStrategy.WriteHandler(Looper.getMainLooper(), dir.getAbsolutePath(), 10);

        handler.handleMessage(Message.obtain(handler, 3, "line1\n"));
        handler.handleMessage(Message.obtain(handler, 3, "line2\n"));
        handler.handleMessage(Message.obtain(handler, 3, "line3\n"));

        String[] names = dir.list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertTrue(names[0].matches("logs_\\d{8}_0\\.csv"));
        assertEquals(names[0].replace("_0.csv", "_1.csv"), names[1]);
        assertEquals("line1\nline2\n", new String(Files.readAllBytes(new File(dir, names[0]).toPath()), StandardCharsets.UTF_8));
        assertEquals("line3\n", new String(Files.readAllBytes(new File(dir, names[1]).toPath()), StandardCharsets.UTF_8));
    }
}
