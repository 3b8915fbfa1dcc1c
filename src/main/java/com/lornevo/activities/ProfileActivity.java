/*
 * Turns an incoming system intent into an in-app action and then closes itself without showing any
 * layout. onCreate reads the action: a viewed contact entry or a send-to SMS address yields a
 * phone number, a single share yields text or a local file path, and a multiple share fills the
 * image list held by Runtime. Each of these paths calls turnLogic, which checks the content with
 * judegeFileCanShare and then picks a target activity by share type and by whether Runtime reports
 * isNatural. Content URIs become readable paths through a direct path, a MediaStore lookup, or a
 * stream copy into the temp folder.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends Activity {
    private static final String TAG = "ProfileActivity";
    private List<String> eList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogEx.d(TAG, "Current activity (onCreate) = " + this + ". isNatural = " + Runtime.getInstance().isNatural());
        // The title feature has to be requested before any content view is attached, and this
        // activity never attaches one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        String type = intent.getType();
        LogEx.d(TAG, "action == " + action + "  type == " + type);
        if (Intent.ACTION_VIEW.equals(action)) {
            if (getIntent().getData() != null) {
                Uri uri = getIntent().getData();
                // Only the first row of the viewed contact entry is used; its "DATA3" column is
                // taken as the phone number, normalized with the current country code and routed
                // as an "account" share.
                Cursor phones = managedQuery(uri, null, null, null, null);
                if (phones != null) {
                    if (phones.moveToNext()) {
                        String phoneNum = phones.getString(phones
                                .getColumnIndex("DATA3"));// 手机登陆用户
                        phoneNum = Utils.formatPhoneNum(phoneNum, AppBuffer.curCountryCode);
                        LogEx.d(TAG, "from account phone = " + phoneNum);
                        turnLogic("account", phoneNum);
                    }
                }
            }

        } else if (Intent.ACTION_SENDTO.equals(action)) {
            Uri smsToUri = intent.getData();
            // The scheme-specific part of a send-to URI holds the URL-encoded address, so it is
            // decoded as UTF-8 before being normalized the same way as the contact number.
            String str1 = smsToUri.getEncodedSchemeSpecificPart();
            try {
                String encodedPhone = URLDecoder.decode(str1, "utf8");
                encodedPhone = Utils.formatPhoneNum(encodedPhone, AppBuffer.curCountryCode);
                // The contact map is shared through AppBuffer and is loaded here when still null.
                // A number found in it opens an in-app conversation, while an unknown number goes
                // to the system SMS composer with an invitation text.
                if (AppBuffer.contactMap == null) {
                    DataUtil.getLoginerFromSP(this);
                    AppBuffer.contactMap = DataUtil.getContactFromDB();
                }
                if (AppBuffer.contactMap != null) {
                    if (AppBuffer.contactMap.containsKey(encodedPhone)) {
                        // 是卡酷用户
                        turnLogic("sms", encodedPhone);
                    } else {
                        // 强制转到系统短信发送
                        Utils.call4SysSendSmsMessage(ProfileActivity.this, encodedPhone,
                                "Hi, check out LorneVo for iPhone and Android. Get it now from AppStore and PlayStore!");
                    }
                } else {
                    // 通讯录映射表这一配置对于整个应用是非常关键的，如果没值则不能进入界面
                    LogEx.w(TAG, "------------>>>>>>>>>>>>>Somthing wrong has happend in share smsToPhone!!!");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            // Only an image MIME type together with a stream becomes a "picture". Plain text with
            // EXTRA_TEXT is shared as text, other text types and octet-stream go through
            // getPathFromURI, which accepts any non-null path, and all remaining types need a path
            // that exists as a file.
            Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
            if (bundle.containsKey(Intent.EXTRA_STREAM)
                    && (type != null && type.contains("image/"))) {
                dealWithSendLogic(uri, "picture");
            } else if (type != null) {
                if (type.startsWith("text/")) {
                    if (type.equals("text/plain") && bundle.containsKey(Intent.EXTRA_TEXT)) {
                        String strValue = bundle.getString(Intent.EXTRA_TEXT);
                        turnLogic("text", strValue);
                    } else {
                        dealWithSendTextFileLogic(uri, "file");
                    }
                } else if (type.startsWith("application/")) {
                    if (type.contains("octet-stream")) {
                        dealWithSendTextFileLogic(uri, "file");
                    } else {
                        dealWithSendLogic(uri, "file");
                    }
                } else if (type.startsWith("video/")) {
                    dealWithSendLogic(uri, "file");
                } else if (type.startsWith("audio/")) {
                    dealWithSendLogic(uri, "file");
                } else {
                    dealWithSendLogic(uri, "file");
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                if (uris.size() > 0) {
                    // The shared picked list is emptied first so images from an earlier share are
                    // not sent again.
                    if (Runtime.getInstance().getImagePickedList().size() > 0) {
                        Runtime.getInstance().getImagePickedList().clear();
                    }
                    boolean hasSuccess = true;
                    // Each URI is resolved to a path and a null result is skipped. The first image
                    // that judegeFileCanShare refuses ends the loop, and then turnLogic is not
                    // called, so images added before it stay in the list.
                    for (int i = 0; i < uris.size(); i++) {
                        String imagePath = getRealPathFromURI_1(uris.get(i));
                        if (imagePath != null)
                            if (judegeFileCanShare("picture", imagePath)) {
                                Runtime.getInstance().getImagePickedList().add(imagePath);
                                LogEx.d(TAG, " ACTION_SEND_MULTIPLE i = " + i + " imagePath == " + imagePath);
                            } else {
                                hasSuccess = false;
                                break;
                            }
                    }
                    if (hasSuccess) {
                        // The paths travel through Runtime's picked list rather than through the
                        // content argument.
                        turnLogic("picture_multy", "");
                    }
                }
            }
        }

        // The activity finishes right after dispatching, whether or not a target was started.
        finish();

    }

    /**
     * Tries the direct or MediaStore path first, then a copy into the temp folder. If neither
     * yields an existing file, nothing is started and no message is shown.
     */
    private void dealWithSendLogic(Uri uri, String sType) {
        String path = getRealPathFromURI_1(uri);
        LogEx.d(TAG, "the " + sType + " path = " + path);
        if (!Utils.isFileIsExist(path)) {
            path = getRealPathFromURI_2(uri);
            if (Utils.isFileIsExist(path)) {
                turnLogic(sType, path);
            }
        } else {
            turnLogic(sType, path);
        }
    }

    /**
     * Unlike dealWithSendLogic, the path is not checked for existence here; a null URI or an
     * unresolved path simply drops the share.
     */
    private void dealWithSendTextFileLogic(Uri uri, String sType) {
        String path = getPathFromURI(uri);
        LogEx.d(TAG, "the " + sType + " path = " + path);
        if (path != null) {
            turnLogic(sType, path);
        }
    }

    /**
     * "account" and "sms" carry a phone number, and the other four types carry a path or text.
     * When isNatural is true the conversation or the share picker opens directly; otherwise
     * SplashActivity receives the same content in extras. Refused or null content shows the
     * not-supported toast, and a type outside these six that passes the check starts nothing.
     */
    private void turnLogic(String sType, String sContent) {
        if (sContent != null && judegeFileCanShare(sType, sContent)) {
            if (Runtime.getInstance().isNatural()) {
                // 卡酷程序主界面显示
                if ("account".equals(sType) || "sms".equals(sType)) {
                    appIsFrontLogic(sContent);
                } else if ("picture".equals(sType) || "text".equals(sType) || "file".equals(sType)
                        || "picture_multy".equals(sType)) {
                    turn2ShareSelectActivity(sType, sContent);
                }
            } else {
                // 卡酷程序主界面不显示
                if ("account".equals(sType) || "sms".equals(sType)) {
                    appUnFrontLogic(sContent);
                } else if ("picture".equals(sType) || "text".equals(sType) || "file".equals(sType)
                        || "picture_multy".equals(sType)) {
                    turnLauncherShare(sType, sContent);
                }
            }
        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.share_file_type_not_support),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A "file" is refused when its name ends with a forbidden extension, a "picture" is accepted
     * only with a listed image extension, and every other type passes the type check. Matching
     * uses endsWith and is case-sensitive, so "a.JPG" is refused as a picture. Refusals show their
     * own toast, and an exception is logged while the value reached so far is kept.
     */
    private boolean judegeFileCanShare(String sType, String filePath) {
        boolean canShare = false;
        if (filePath == null) {
            return canShare;
        }
        File mFile = new File(filePath);
        String fileName = mFile.getName();
        try {
            // 先判断是否是file
            if ("file".equals(sType)) {
                List<String> mList = getFileForbiddenFileList();
                canShare = true;
                for (String perfix : mList) {
                    if (fileName.endsWith(perfix)) {
                        canShare = false;
                        Toast.makeText(ProfileActivity.this,
                                getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG)
                                .show();
                        break;
                    }
                }
                // 判断file的大小是否超过50M
                if (canShare) {
                    // The length is cut down to KB and then MB with integer division, so a 60 MB
                    // file (62,914,560 bytes, 61,440 KB, 60 MB) is refused, while anything under
                    // 51 MB truncates to 50 or less and passes.
                    long fileSize = mFile.length() / 1024; // 文件大小，单位为KB
                    if (fileSize > 1024) {
                        long f = fileSize / 1024;
                        if (f > 50) {
                            canShare = false;
                            Toast.makeText(ProfileActivity.this,
                                    getString(R.string.share_file_size_toolarge_notice),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else if ("picture".equals(sType)) {
                List<String> mList = getPictureFixList();
                canShare = false;
                for (String perfix : mList) {
                    if (fileName.endsWith(perfix)) {
                        canShare = true;
                        break;
                    }
                }
                if (!canShare) {
                    Toast.makeText(ProfileActivity.this,
                            getString(R.string.share_file_type_not_support), Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                canShare = true;
            }
        } catch (Exception e) {
            LogEx.d(TAG, "judegeFileCanShare filePath == " + filePath + " error == "
                    + e.getMessage());
        }

        // Anything over 50M is refused, whatever the share type
        if (canShare) {
            // For text, account and sms content the string is not a file path, and File.length
            // returns 0 for a missing file, so such content passes this check.
            long fileSize = mFile.length() / 1024;
            if (fileSize > 1024 && fileSize / 1024 > 50) {
                Toast.makeText(ProfileActivity.this,
                        getString(R.string.share_file_size_toolarge_notice),
                        Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return canShare;
    }

    /**
     * Lists the extensions a "file" share may not end with; a new list is built on each call.
     */
    private List<String> getFileForbiddenFileList() {
        List<String> mList = new ArrayList<String>();
        mList.add(".exe");
        mList.add(".bat");
        mList.add(".msi");
        mList.add(".cfg");
        mList.add(".ini");
        mList.add(".dmg");

        return mList;
    }

    /**
     * Lists the extensions a "picture" must end with; ".jpeg" is listed separately because ".jpg"
     * does not match it.
     */
    private List<String> getPictureFixList() {
        List<String> mList = new ArrayList<String>();
        mList.add(".jpg");
        mList.add(".png");
        mList.add(".gif");
        mList.add(".jpeg");
        mList.add(".bmp");
        return mList;
    }

    /**
     * Only numbers present in the contact map lead anywhere. If a topic already exists under the
     * contact's user id, the conversation opens at once. Otherwise a single session is created
     * from the contact node, and the conversation opens only if that returned a session.
     */
    private void appIsFrontLogic(String loginPhone) {
        if (AppBuffer.contactMap != null && AppBuffer.contactMap.containsKey(loginPhone)) {
            // 如果有sesstionlist界面则直接转到会话界面
            String strUid = AppBuffer.contactMap.get(loginPhone).getUserId();
            if (Runtime.getInstance().getAllTopicEntity().containsKey(strUid)) {
                turn2SessionActivity(strUid);
            } else {
                SimpleUser simpleUser = DataUtil.getSimpleUserFromNode(AppBuffer.contactMap
                        .get(loginPhone));
                LogEx.d(TAG, "simpleUser name = " + simpleUser.getName());
                Session s = DataUtil.createSingleSession(simpleUser);
                if (s != null) {
                    LogEx.d(TAG, "session title = " + s.getTitle());
                    turn2SessionActivity(strUid);
                }
            }
        }
    }

    /**
     * When the main screen is not shown, the phone number goes to SplashActivity flagged with
     * fromAccount instead of opening the conversation directly.
     */
    private void appUnFrontLogic(String phoneNumber) {
        Intent splash = new Intent(this, SplashActivity.class);
        splash.putExtra("accountPhone", phoneNumber);
        splash.putExtra("fromAccount", true);
        startActivity(splash);
    }

    private void turn2SessionActivity(String uid) {
        Intent intent = new Intent(this, SessionActivity.class);
        intent.putExtra("sessionId", uid);
        intent.putExtra("fromAccount", true);
        startActivity(intent);
    }

    /**
     * TopicForwardActivity receives the share as extras: the fixed type "shareFile", the share
     * type and the text or path.
     */
    private void turn2ShareSelectActivity(String sType, String sContent) {
        Intent intent = new Intent(this, TopicForwardActivity.class);
        intent.putExtra("type", "shareFile");
        intent.putExtra("from_share", true);
        intent.putExtra("share_type", sType);
        intent.putExtra("share_content", sContent);
        startActivity(intent);
    }

    private void turnLauncherShare(String sType, String sContent) {
        Intent splash = new Intent(this, SplashActivity.class);
        splash.putExtra("from_share", true);
        splash.putExtra("share_type", sType);
        splash.putExtra("share_content", sContent);
        startActivity(splash);
    }

    /**
     * Falls back to the temp-folder copy only when the first lookup returns null.
     */
    private String getPathFromURI(Uri uri) {
        if (uri == null) {
            return null;
        }
        String img_path = getRealPathFromURI_1(uri);
        if (img_path == null) {
            img_path = getRealPathFromURI_2(uri);
            return img_path;
        } else {
            return img_path;
        }
    }

    private String getRealPathFromURI_1(Uri contentUri) {
        // The URI path is tried as a file path first, which suits file URIs, and paths inside the
        // app's own data directory give null before any lookup. Otherwise the MediaStore DATA
        // column is read from the first row; a null cursor or a missing column ends in the catch
        // and gives null.
        String resultPath = contentUri.getPath();
        if (isPrivatePath(resultPath)) {
            return null;
        }
        if (Utils.isFileIsExist(resultPath)) {
            return resultPath;
        }
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            LogEx.d(TAG, "getRealPathFromURI: error == " + e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    private String getRealPathFromURI_2(Uri contentUri) {
        if (isPrivatePath(contentUri.getPath())) {
            return null;
        }
        // The copy is named after the last segment of the URI path.
        String fileName = getFileName(contentUri);
        if (!TextUtils.isEmpty(fileName)) {
            String tempPath = DataUtil.getTempPath(Utils.getSDAbsPath());
            File copyFile = new File(tempPath + File.separator + fileName);
            // A name such as ".." resolves to the temp folder's parent after canonicalization, so
            // the containment check fails and null is returned instead of writing outside the
            // folder.
            if (!isInsideFolder(new File(tempPath), copyFile)) {
                return null;
            }
            copy(ProfileActivity.this, contentUri, copyFile);
            // copy deletes the file after an I/O error, so in that case null is returned.
            return copyFile.exists() ? copyFile.getAbsolutePath() : null;
        }
        return null;
    }

    /**
     * Compares canonical paths, so symbolic links and ".." are resolved first. The separator is
     * appended so that a folder "/a/b" does not claim "/a/bc/x", and any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True for a non-null path located under the app's data directory; a null path counts as not
     * private.
     */
    private boolean isPrivatePath(String path) {
        return path != null
                && isInsideFolder(new File(getApplicationInfo().dataDir), new File(path));
    }

    /**
     * Returns the text after the last '/' of the URI path, or null when the path has no slash.
     */
    private static String getFileName(Uri uri) {
        if (uri == null)
            return null;
        String fileName = null;
        String path = uri.getPath();
        int cut = path.lastIndexOf('/');
        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }
        return fileName;
    }

    /**
     * Streams the content into dstFile through Utils.copy. On an IOException the output is closed
     * and the partial file deleted, and the finally block closes both streams again through
     * closeQuietly, which swallows close errors.
     */
    private static void copy(Context context, Uri srcUri, File dstFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(srcUri);
            if (inputStream == null)
                return;
            outputStream = new FileOutputStream(dstFile);
            Utils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(outputStream);
            dstFile.delete();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
