/*
 * Shows a modal alert asking the user to update WebView and passes the choice to a
 * WebviewVersionListener set by the host. Back presses and outside taps do not close it, so it
 * ends only through one of its two buttons.
 */
package com.lornevo.conference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lornevo.R;

public class WebViewVersionDialog extends DialogFragment {
    private WebviewVersionListener mListener;

    public void setListener(WebviewVersionListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The fragment's cancelable flag is what the DialogFragment applies to its dialog,
        // overriding the builder's setting.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
            .setTitle("Outdated version\uff01")
            .setMessage("Please update WebView to the latest version.")
            .setCancelable(false)
            .setPositiveButton("Update", (dialog, which) -> {
                // The listener is optional; with none set, a button only closes the dialog.
                WebviewVersionListener listener = mListener;
                if (listener != null) {
                    listener.onUpdate();
                }
            })
            .setNegativeButton(getString(R.string.dialog_cancel), (dialog, which) -> {
                WebviewVersionListener listener = mListener;
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
            })
            .create();
    }

    public interface WebviewVersionListener {
        void onUpdate();

        void cancel();
    }
}
