package com.lornevo.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lornevo.BuildConfig;
import com.lornevo.R;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.photoviewer.ImagePagerActivity;
import com.lornevo.ui.photoviewer.ImagePagerActivityEx;
import com.lornevo.ui.util.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Device, file and screen helpers of the screens.
 */
public class Utils {
    private static final String TAG = "Utils";
    private static final int PERMISSION_REQUEST_CODE = 100;

    // ------------------------------------------------------------------ screen

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Limits the width of a text to the given dp.
     */
    public static void setMaxTvLength(TextView tv, int maxDp) {
        tv.setMaxWidth(dip2px(tv.getContext(), Math.max(0, maxDp)));
    }

    /**
     * The width the text takes in the view's font, in pixels.
     */
    public static float getTextDrawnSize(TextView tv, String text) {
        return text == null ? 0f : tv.getPaint().measureText(text);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (imm != null && focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Turns the screen on over the lock screen for an incoming call.
     */
    public static void wakeUpAndUnlockScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "lornevo:call");
            wakeLock.acquire(10000L);
        }
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            km.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {
            });
        }
    }

    /**
     * Puts the map's my-location button in the bottom corner.
     */
    public static void GoogleMapMyLocationButtonMoveToBottom(Activity activity, int mapViewId) {
        View map = activity.findViewById(mapViewId);
        View button = map != null ? map.findViewWithTag("GoogleMapMyLocationButton") : null;
        if (button != null && button.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            int margin = dip2px(activity, 30);
            lp.setMargins(0, 0, margin, margin);
            button.setLayoutParams(lp);
        }
    }

    public static void dimissCustomDialog(CustomDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // ------------------------------------------------------------------ device state

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isHaveHeadsetOn() {
        AudioManager am = (AudioManager) Runtime.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.isWiredHeadsetOn() || am.isBluetoothScoOn() || am.isBluetoothA2dpOn());
    }

    /**
     * Whether the permission is granted. The activity form asks for it when it is not.
     */
    public static boolean checkPerssionLogic(String permission, Activity activity) {
        boolean granted = checkAppPointPermission(permission);
        if (!granted && activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
        return granted;
    }

    public static boolean checkPerssionLogic(String permission) {
        return checkAppPointPermission(permission);
    }

    public static boolean checkAppPointPermission(String permission) {
        return ContextCompat.checkSelfPermission(Runtime.getInstance().getContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The version code, as text ("438").
     */
    public static String getCurVersionCode() {
        return getCurVersionCode(Runtime.getInstance().getContext());
    }

    public static String getCurVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return String.valueOf(info != null && info.versionCode > 0 ? info.versionCode : BuildConfig.VERSION_CODE);
    }

    /**
     * The version name ("2.82.438").
     */
    public static String getCurVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && !TextUtils.isEmpty(info.versionName) ? info.versionName : BuildConfig.VERSION_NAME;
    }

    // ------------------------------------------------------------------ storage and files

    /**
     * The root of the app's files, ending with "/": its external files folder, or its internal
     * one when there is no external storage.
     */
    public static String getSDAbsPath() {
        Context context = Runtime.getInstance().getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath() + File.separator;
    }

    /**
     * Whether the app's file storage can be written.
     */
    public static boolean isSDCardExist() {
        File root = new File(getSDAbsPath());
        return (root.exists() || root.mkdirs()) && root.canWrite();
    }

    public static boolean isSDCardExist(Context context) {
        return isSDCardExist();
    }

    public static boolean isFileIsExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes what a folder holds; the folder stays.
     */
    public static void delAllFile(String path) {
        File folder = new File(path);
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                delFolder(file.getAbsolutePath());
            } else if (!file.delete()) {
                LogEx.w(TAG, "delAllFile() cannot delete " + file);
            }
        }
    }

    /**
     * Deletes a folder with all it holds.
     */
    public static void delFolder(String path) {
        delAllFile(path);
        File folder = new File(path);
        if (folder.exists() && !folder.delete()) {
            LogEx.w(TAG, "delFolder() cannot delete " + folder);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    /**
     * Copies a file; the caller checks the copy is there.
     */
    public static void copyFile(String source, String target) {
        FileUtil.checkFolderExist(target);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            copy(in, out);
        } catch (IOException e) {
            LogEx.e(TAG, "copyFile() " + e.getMessage());
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                if (!new File(target).delete()) {
                    LogEx.w(TAG, "copyFile() cannot delete " + target);
                }
            }
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The local name of a downloaded file: its name with the resource id before the suffix
     * ("report_rid.pdf"), so that two files of one name don't meet.
     */
    public static String getFileNameByParame(String name, String resourceId) {
        if (name == null) {
            name = "";
        }
        if (TextUtils.isEmpty(resourceId)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return name + "_" + resourceId;
        }
        return name.substring(0, dot) + "_" + resourceId + name.substring(dot);
    }

    /**
     * A size for people: "512 B", "12.3 KB", "4.0 MB".
     */
    public static String getResourceKBLength(Long length) {
        if (length == null || length < 0) {
            return "";
        }
        if (length < 1024) {
            return length + " B";
        }
        if (length < 1024L * 1024) {
            return String.format(Locale.US, "%.1f KB", length / 1024.0);
        }
        if (length < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", length / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1f GB", length / (1024.0 * 1024 * 1024));
    }

    /**
     * The suffixes of the pictures that may be shared.
     */
    public static List<String> getImageList() {
        return new ArrayList<String>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp"));
    }

    /**
     * Whether a picture file can be read as one.
     */
    public static boolean isDesturbed(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * Shows the icon of a file kind and returns it.
     */
    public static int setImageViewByFileExtension(ImageView iv, String extension) {
        String ext = extension == null ? "" : extension.toLowerCase(Locale.US);
        int res;
        if (getImageList().contains(ext)) {
            res = R.drawable.image_default;
        } else if (Arrays.asList("mp4", "3gp", "mov", "avi", "mkv", "webm").contains(ext)) {
            res = R.drawable.video_default;
        } else if (Arrays.asList("mp3", "m4a", "aac", "amr", "wav", "ogg").contains(ext)) {
            res = R.drawable.chat_voip_audio_icon;
        } else {
            res = R.drawable.timeline_icon_others;
        }
        if (iv != null) {
            iv.setImageResource(res);
        }
        return res;
    }

    /**
     * Makes a new picture or video visible in the gallery.
     */
    public static void refreshOnefileInGallery(Context context, String path) {
        if (isFileIsExist(path)) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        }
    }

    public static int[] compressAndSaveImage(String sourcePath, String targetPath, int compressType, int degree) {
        return ImageUtil.compressAndSaveImage(sourcePath, targetPath, compressType, degree);
    }

    /**
     * The size a bitmap scales to so that its height is at most maxHeight, its shape kept.
     */
    public static int[] getTargetWHByMaxHeight(int maxHeight, int srcWidth, int srcHeight, int bitmapWidth, int bitmapHeight) {
        if (srcHeight <= maxHeight || bitmapHeight <= 0) {
            return new int[]{srcWidth, srcHeight};
        }
        return new int[]{Math.max(1, bitmapWidth * maxHeight / bitmapHeight), maxHeight};
    }

    /**
     * The size a bitmap scales to so that its width is at least minWidth, its shape kept.
     */
    public static int[] getTargetWHByMinWidth(int minWidth, int srcWidth, int srcHeight, int bitmapWidth, int bitmapHeight) {
        if (srcWidth >= minWidth || bitmapWidth <= 0) {
            return new int[]{srcWidth, srcHeight};
        }
        return new int[]{minWidth, Math.max(1, bitmapHeight * minWidth / bitmapWidth)};
    }

    /**
     * The photo of the phone contact with this number, or null.
     */
    public static Bitmap getFacebookPhoto(Context context, String mobile) {
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mobile));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(lookup,
                    new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
            InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (SecurityException | IOException e) {
            LogEx.w(TAG, "getFacebookPhoto() " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // ------------------------------------------------------------------ messages

    /**
     * A short text for a message: its text, or what kind of message it is.
     */
    public static String getShortWordFromTopic(Topic topic, Context context) {
        String word = DataUtil.getTypeWord(context, topic.getContentType());
        if (word != null) {
            return word;
        }
        if (topic instanceof TextTopic) {
            return AcuServerUtils.getShortLatestText(((TextTopic) topic).getText());
        }
        if (topic instanceof VoipTopic) {
            return AcuServerUtils.getShortLatestText(((VoipTopic) topic).getText());
        }
        return "";
    }

    /**
     * A phone number as the contacts are kept: digits only, with the country code in front of a
     * national number ("+86 138-0000" with code "86" stays 861380000; "0138…" gets "86" for the
     * leading 0).
     */
    public static String formatPhoneNum(String phone, String countryCode) {
        if (phone == null) {
            return null;
        }
        boolean international = phone.trim().startsWith("+") || phone.trim().startsWith("00");
        String digits = phone.replaceAll("[^0-9]", "");
        if (international) {
            return digits.startsWith("00") ? digits.substring(2) : digits;
        }
        String code = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
        if (code.length() > 0 && digits.startsWith("0")) {
            return code + digits.substring(1);
        }
        return digits;
    }

    // ------------------------------------------------------------------ other apps

    public static void callForBrowser(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        startOutside(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void call4SysEmail(Context context, String address, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startOutside(context, intent);
    }

    public static void call4SysSendSmsMessage(Context context, String phone, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", content);
        startOutside(context, intent);
    }

    public static void call4SysLocation(Context context, Double latitude, Double longitude, String name) {
        if (latitude == null || longitude == null) {
            return;
        }
        String point = latitude + "," + longitude;
        String label = name == null ? "" : "(" + Uri.encode(name) + ")";
        startOutside(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + label)));
    }

    /**
     * Opens a file in an app that shows its kind.
     */
    public static void call4SysOpenFile(Context context, String path) {
        openFile(context, path, null);
    }

    public static void call4SysOpenVideo(Context context, String path) {
        openFile(context, path, "video/*");
    }

    /**
     * Opens a received file.
     */
    public static void openFileMsg(Context context, String path, String resourceId) {
        LogEx.d(TAG, "openFileMsg() rid= " + resourceId);
        openFile(context, path, null);
    }

    /**
     * Shows pictures (paths or URLs) in the image viewer, from the index given.
     */
    public static void call4ImageBrower(Context context, int index, ArrayList<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, Math.max(0, Math.min(index, urls.size() - 1)));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows a chat's pictures in the image viewer, from this message's.
     */
    public static void call4ImageBrower(Context context, ThumbnailMediaTopic topic, boolean isDestruct,
                                        Long curReadedSeq, boolean isNeedShowGalleryIcon) {
        Intent intent = new Intent(context, ImagePagerActivityEx.class);
        intent.putExtra(ImagePagerActivityEx.EXTRA_IMAGE_TOPIC, topic);
        intent.putExtra(ImagePagerActivityEx.EXTRA_ISDESTRUCT, isDestruct);
        if (curReadedSeq != null) {
            intent.putExtra(ImagePagerActivityEx.EXTRA_CURREADEDSEQ, curReadedSeq.longValue());
        }
        intent.putExtra(ImagePagerActivityEx.EXTRA_ISNEEDSHOW_GALLERYICON, isNeedShowGalleryIcon);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void openFile(Context context, String path, String mimeType) {
        if (!isFileIsExist(path)) {
            return;
        }
        File file = new File(path);
        if (mimeType == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            mimeType = ext != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US)) : null;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // no provider declared for this folder: the file's own address
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startOutside(context, intent);
    }

    private static void startOutside(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogEx.w(TAG, "no app for " + intent + ": " + e.getMessage());
        } catch (RuntimeException e) {
            // a file address is refused when no file provider is declared
            LogEx.w(TAG, "cannot open " + intent.getData() + ": " + e.getMessage());
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
