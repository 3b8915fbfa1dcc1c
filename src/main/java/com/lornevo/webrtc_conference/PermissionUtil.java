/*
 * Checks the camera, microphone and external-storage write permissions at runtime and, when any is
 * missing, asks the system to grant only the missing ones.
 */
package com.lornevo.webrtc_conference;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

	/**
	 * @param activity
	 * @return true 需要 false 不需要
	 */
	public static boolean isNeedRequestPermission(Activity activity) {
		// Before Android 6.0 (API 23) permissions are granted at install time, so no request is
		// needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return isNeedRequestPermission(activity,
					Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		return false;
	}

	private static boolean isNeedRequestPermission(Activity activity,
			String... permissions) {
		List<String> needRequestPermissionList = new ArrayList<>();

		// Collects every permission not currently granted; granted ones are left out of the
		// request.
		for (String permission : permissions) {
			if (checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				needRequestPermissionList.add(permission);
			}
		}

		// A true result means a request dialog was started with request code 0, not that the user
		// has answered; the answer arrives later through the activity's permission callback.
		if (needRequestPermissionList.size() > 0) {
			ActivityCompat
					.requestPermissions(
							activity,
							needRequestPermissionList
									.toArray(new String[needRequestPermissionList
											.size()]), 0);
			return true;
		}

		return false;
	}

	private static int checkPermission(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission);
	}

}
