/*
 * Checks whether the camera, audio recording and external storage write permissions are granted
 * and, on Android 6.0 and later, asks the system for the missing ones. The public method returns
 * true when a request was started, so the caller should wait for the permission result before
 * using those features. Below 6.0 it always returns false, because those permissions are granted
 * at install.
 */
package com.calviren.views.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * @fun 申请获取权限的Util类
 */

public class PermissionUtil {


    public static boolean isNeedRequestPermission(Activity mActivity) {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return isNeedRequestPermission(mActivity, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    private static boolean isNeedRequestPermission(Activity mActivity, String... permissions) {
        List<String> mPermissionList = new ArrayList<>();
        for (String item : permissions) {
            // Only the permissions that are not granted are collected, so a later request never
            // asks again for ones already allowed.
            if (checkPermission(mActivity, item) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(item);
            }
        }
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // Request code 0 comes back in the activity's permission result callback, and that
            // callback should check it.
            ActivityCompat.requestPermissions(mActivity, mPermissionList.toArray(new String[mPermissionList.size()]), 0);
            return true;
        }
        return false;
    }

    private static int checkPermission(Activity mActivity, String permission) {

        return ContextCompat.checkSelfPermission(mActivity, permission);
    }

}
