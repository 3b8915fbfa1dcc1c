package com.lornevo.ui.util;

import android.content.Context;

/**
 * CustomDialog for an upload: its title is the message line above the progress bar, so
 * "2/3 posting" shows while the bar fills.
 */
public class UploadCustomDialog extends CustomDialog {

    public UploadCustomDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        setMessage(title == null ? null : title.toString());
    }
}
