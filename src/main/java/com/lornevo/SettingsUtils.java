/*
 * Opens the system app-details settings screen for a package, using a package: URI, and delivers
 * the result to the calling activity under request code 14.
 */
package com.lornevo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingsUtils {
    public static void startMyApplicationDetailsForResult(Activity cxt, String mPackName) {
        Uri packageURI = Uri.parse("package:" + mPackName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        cxt.startActivityForResult(intent, 14);
    }
}
