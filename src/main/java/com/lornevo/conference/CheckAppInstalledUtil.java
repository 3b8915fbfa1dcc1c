package com.lornevo.conference;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

import com.lornevo.util.LogEx;

/**
 * Hands links to the apps installed for them (dialer, mail, browser), and tells the major version
 * of the installed WebView.
 */
public class CheckAppInstalledUtil {
    private static final String TAG = "CheckAppInstalledUtil";
    private static final String WEBVIEW_PACKAGE = "com.google.android.webview";

    private CheckAppInstalledUtil() {
    }

    public static void openPhoneNumber(Context context, String phoneNumber) {
        open(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void openMailNumber(Context context, String mailAddress) {
        open(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailAddress)));
    }

    /**
     * A link without a scheme, such as "www.example.com", is opened as http.
     */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        open(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogEx.e(TAG, "no app installed for " + intent.getData());
        }
    }

    /**
     * The major version of the WebView the system uses ("70.0.3538.110" gives 70), 0 when none is
     * found.
     */
    public static int checkVersion(Context context) {
        PackageInfo info = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            info = WebView.getCurrentWebViewPackage();
        } else {
            try {
                info = context.getPackageManager().getPackageInfo(WEBVIEW_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                LogEx.e(TAG, "no WebView package");
            }
        }
        if (info == null || info.versionName == null) {
            return 0;
        }
        String major = info.versionName.split("\\.")[0];
        try {
            return Integer.parseInt(major.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
