/*
 * Stores and reads the XM push token under the "XMPushToken" key of the same "sysContant"
 * preferences file that PushUtil uses, where isPushServiceWorked reads it.
 */
package com.lornevo.hailstorm.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevo.runtime.Runtime;

public class XMPushUtil {
    private static final String TAG = "XMPushUtil";

    public static void saveXMPushToken2Sp(String token){
        final Context context = Runtime.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("sysContant", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("XMPushToken", token);
        // apply() writes to disk asynchronously, but the in-memory value is visible to
        // getXMPushTokenFromSp at once.
        editor.apply();
    }

    public static String getXMPushTokenFromSp(){
        final Context context = Runtime.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("sysContant", Context.MODE_PRIVATE);

        // Returns null, not an empty string, when nothing was saved. isPushServiceWorked checks
        // for that null.
        String token = sp.getString("XMPushToken",null);
        return token;
    }
}
