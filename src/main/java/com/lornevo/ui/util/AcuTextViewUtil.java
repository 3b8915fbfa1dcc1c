/*
 * Reports whether a TextView has recorded a touch error on an up action.
 */
package com.lornevo.ui.util;

import android.view.MotionEvent;
import android.widget.TextView;

import com.lornevo.ui.AcuTextView;

public class AcuTextViewUtil {
    public static boolean checkIfTouchEventError(TextView tv) {
        if (tv instanceof AcuTextView) {
            AcuTextView.TouchError error = ((AcuTextView) tv).getTouchError();
            if (error != null) {
                // Only an AcuTextView with a stored error whose action is ACTION_UP returns true;
                // any other view, a missing error or any other action falls through to false.
                if (MotionEvent.ACTION_UP == error.getMotionAction()) {
                    error.getE();
                    return true;
                }
            }
        }
        return false;
    }
}
