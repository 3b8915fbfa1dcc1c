/*
 * Declares an activity with a public static running flag and an empty click handler.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.view.View;

public class WebRtcGroupActivity extends Activity implements View.OnClickListener {

    public static boolean isInstanceRunning = false;
    @Override
    public void onClick(View v) {

    }
}
