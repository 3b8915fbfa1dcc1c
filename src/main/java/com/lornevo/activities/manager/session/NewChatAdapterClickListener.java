/*
 * Dialog button listener that passes the stored tId to the adapter's handler as a message with
 * what code 149, so the work happens wherever that handler runs.
 */
package com.lornevo.activities.manager.session;

import android.content.DialogInterface;
import android.os.Message;

class NewChatAdapterClickListener implements DialogInterface.OnClickListener {
    final NewChatAdapter adapter;
    final String         tId;

    NewChatAdapterClickListener(final NewChatAdapter adapter, final String tId) {
        this.adapter = adapter;
        this.tId = tId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button of the dialog sends the same message.
        Message message = adapter.handler.obtainMessage();
        message.obj = tId;
        message.what = 149;
        adapter.handler.sendMessage(message);
    }
}
