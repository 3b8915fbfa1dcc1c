/*
 * Fetches the Firebase instance token and keeps it in the "sysContant" SharedPreferences file
 * under "FCMPushToken". getFCMPushTokenAsync requests the token, stores it with an "FCM_" prefix
 * and reports the bare token to the server; the save and read helpers share the same file and key.
 */
package com.lornevo.hailstorm.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lornevo.util.LogEx;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

public class FCMPushUtil {
    private static final String TAG = "FCMPushUtil";

    public static void getFCMPushTokenAsync() {
        Log.d(TAG, "getFCMPushTokenAsync: "
                + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(com.lornevo.runtime.Runtime.getInstance().getContext()));
        GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(com.lornevo.runtime.Runtime.getInstance().getContext());
        try {
            // The listener runs later, on completion, so the try block only catches exceptions
            // raised while starting the request, not failures reported through the task.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.d(TAG, "getFCMPushToken onComplete: get fcm token failed");
                } else {
                    if (task.getResult() != null) {
                        String fcmToken = task.getResult().getToken();
                        saveFCMPushToken2Sp("FCM_" + fcmToken);
                        // The server receives the token without the prefix while the stored copy
                        // has it; for example abc is saved as FCM_abc.
                        PushUtil.updateNewToken2Server(fcmToken);
                        Log.d(TAG, "getFCMPushToken onComplete: fcmToken == " + fcmToken);
                    }
                }
            });
        }catch (Exception e){
            Log.e(TAG, "getFCMPushTokenAsync: ",e );
        }
    }

    public static void saveFCMPushToken2Sp(String pushToken) {
        SharedPreferences.Editor editor = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("sysContant", Context.MODE_PRIVATE).edit();
        editor.putString("FCMPushToken",pushToken);
        editor.apply();
    }

    public static String getFCMPushTokenFromSp() {
        // Returns an empty string when no token has been saved yet.
        String fcmPushToken = com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("sysContant", Context.MODE_PRIVATE).getString("FCMPushToken", "");
        LogEx.d(TAG,"getFCMTokenFromSp() fcmPushToken sp = "+fcmPushToken);
        return fcmPushToken;
    }


}
