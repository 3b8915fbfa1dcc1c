package com.lornevo.ui.util;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Screens show the progress dialog while a command runs and close it from the command's result
 * by passing themselves: each screen closes its own dialog only, and backing out of a
 * cancelable one tells the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogUtilTest {

    @Test
    public void dismissClosesOnlyTheDialogOfThatScreen() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();

        ProgressDialogUtil.showLoading(first);
        ProgressDialogUtil.showLoading(first);
        ProgressDialogUtil.showWaiting(second, null, false);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());

        ProgressDialogUtil.dismiss(first);

        assertFalse(shown.get(0).isShowing());
        assertTrue(shown.get(1).isShowing());
        ProgressDialogUtil.dismiss(second);
        assertFalse(shown.get(1).isShowing());
    }

    @Test
    public void backOutOfLoadingCallsTheCancelListenerAndAWaitingDialogStays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] cancelled = {false};
        ProgressDialogUtil.showLoading(activity, dialog -> cancelled[0] = true);
        Dialog loading = ShadowDialog.getLatestDialog();

        loading.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertTrue(cancelled[0]);
        assertFalse(loading.isShowing());

        ProgressDialogUtil.showWaiting(activity, dialog -> cancelled[0] = false, false);
        Dialog waiting = ShadowDialog.getLatestDialog();
        waiting.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(waiting.isShowing());
        assertTrue(cancelled[0]);
    }
}
