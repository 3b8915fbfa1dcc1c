package com.lornevo.ui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lornevo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The modal progress dialog screens show while a command runs: at most one per screen, found
 * again by the screen's context when it is dismissed. Showing again on a screen that already
 * shows one only updates its cancel listener.
 */
public class ProgressDialogUtil {

    private static final Map<Context, ProgressDialog> DIALOGS = new HashMap<>();

    public static void showLoading(Context context) {
        showLoading(context, null);
    }

    /**
     * Back cancels the dialog and calls cancelListener; a touch outside does not.
     */
    public static void showLoading(Context context, DialogInterface.OnCancelListener cancelListener) {
        show(context, context.getString(R.string.dialog_progress_loading), cancelListener, true);
    }

    /**
     * As showLoading, for waiting on a call; with cancelable false back does not close it.
     */
    public static void showWaiting(Context context, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        show(context, context.getString(R.string.loading), cancelListener, cancelable);
    }

    public static void dismiss(Context context) {
        ProgressDialog dialog = DIALOGS.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void show(final Context context, String message, DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog dialog = DIALOGS.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCanceledOnTouchOutside(false);
            final ProgressDialog shown = dialog;
            // However it closes, the screen no longer holds it.
            dialog.setOnDismissListener(d -> {
                if (DIALOGS.get(context) == shown) {
                    DIALOGS.remove(context);
                }
            });
            DIALOGS.put(context, dialog);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
