package com.lornevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lornevo.R;
import com.lornevo.activities.SplashActivity;
import com.lornevo.activities.UpdateUserPwdActivity;
import com.lornevo.data.AccountPerm;
import com.lornevo.data.AcuVersion;
import com.lornevo.data.Contact;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationEntity;
import com.lornevo.data.NotifyData;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopEntity;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.hailstorm.push.PushUtil;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.login.AutoLoginRequest;
import com.lornevo.http.login.LoginService;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.storage.SharePreferenceStorage;
import com.lornevo.storage.UserStorage;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.RegisteredContactDAO;
import com.lornevo.storage.dao.RegisteredContactDAOObject;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.calviren.views.ConferenceViewRender;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.command.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

/**
 * The app's shared logic: the start-up chain, the local file layout, the URLs of the server's
 * resources, chat titles, icons and last words, unread counts and notifications, the settings kept
 * in the shared preferences, and the return to the login page.
 */
public class DataUtil {
    private static final String TAG = "DataUtil";

    /** Shared preferences of the logged-in account; cleared at logout. */
    private static final String SP_USER = "lornevoUser";
    /** Per-account flags; kept over a logout, cleared when another account logs in. */
    private static final String SP_FLAGS = "flags";
    /** Notification and report settings; reset when another account logs in. */
    private static final String SP_SETTING = "setting";
    /** Device values that outlive every account. */
    private static final String SP_SYS = "sysContant";

    private static final String SPKEY_DONOTDISTURB = "doNotDisturbSet";
    private static final String SPKEY_TOPENTITIES = "topEntities";
    private static final String SPKEY_RECENTSTICKERS = "recentStickers";
    private static final String SPKEY_SYNCCOOKIEBYJS = "syncCookieByJs";
    private static final String SPKEY_NOTIFYDATA = "notifyData";
    private static final String SPKEY_DEVICETOKEN = "deviceToken";
    private static final String SPKEY_CHECKVERSIONTIME = "latestCheckVersionTime";

    /** "type" of the TABBADGE broadcast that carries the chats' unread count in "unread". */
    public static final int TABBADGE_TYPE_SESSIONUNREAD = 1;
    /** "type" of the TABBADGE broadcast that closes the main screen after a logout. */
    public static final int TABBADGE_TYPE_LOGOUT = 2;
    /** "type" of the TABBADGE broadcast that tells the tab host the push channel is connected. */
    public static final int TABBADGE_TYPE_CONNECTED = 12;
    /** "type" of the TABBADGE broadcast that tells a launcher link was added, changed or deleted ("ueAction", "ueId"). */
    public static final int TABBADGE_TYPE_LAUNCHER = 13;

    // ------------------------------------------------------------------ start-up chain

    /**
     * Device token of this installation: made once and kept.
     */
    public static String getDeviceTokenFromSp() {
        SharedPreferences sp = getSp(SP_SYS);
        String token = sp.getString(SPKEY_DEVICETOKEN, null);
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString();
            sp.edit().putString(SPKEY_DEVICETOKEN, token).apply();
        }
        return token;
    }

    /**
     * The token a login presents: the latest push token, else the device token.
     */
    public static String dealWithDeviceToken(Context context) {
        String token = PushUtil.getLatestUpdatedAcuTokenFromSp();
        return TextUtils.isEmpty(token) ? getDeviceTokenFromSp() : token;
    }

    /**
     * Client and device values the requests and the login carry.
     */
    public static void initProductAndDeviceInfo(Context context, String deviceToken) {
        Runtime runtime = Runtime.getInstance();
        runtime.setDeviceToken(TextUtils.isEmpty(deviceToken) ? getDeviceTokenFromSp() : deviceToken);
        runtime.setTerminal("android");
        runtime.setVersion(Utils.getCurVersionName(context));
        runtime.setDeviceInfo(Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
        Locale locale = Locale.getDefault();
        runtime.setCurLanguage(locale.toLanguageTag());
        AppBuffer.curCountryCode = locale.getCountry();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        AppBuffer.DEVICE_HEIGHT = metrics.heightPixels;
        LogEx.d(TAG, "initProductAndDeviceInfo() version= " + runtime.getVersion() + " language= " + runtime.getCurLanguage());
    }

    /**
     * Creates the folders the app keeps its files in. Throws when the storage cannot be written.
     */
    public static void initFileDirs() throws IOException {
        String sd = Utils.getSDAbsPath();
        String[] dirs = {getImagePath(sd), getThumbnailPath(sd), getAudioPath(sd), getFilePath(sd),
                getVedioPath(sd), getIconPath(sd), getAmimenojiPath(sd), getTempPath(sd)};
        for (String dir : dirs) {
            File f = new File(dir);
            if (!f.exists() && !f.mkdirs()) {
                AppBuffer.isSDCardExist = false;
                throw new IOException("cannot create " + dir);
            }
        }
        AppBuffer.isSDCardExist = true;
    }

    /**
     * Restores the saved session into Runtime and installs the storage intercepter.
     */
    public static void storageInit() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IStorageModule/init");
        } catch (MException e) {
            LogEx.e(TAG, "storageInit() failed: " + e.getMessage());
        }
    }

    /**
     * Installs the storage intercepter when no one did yet.
     */
    public static void initIntercepter() {
        if (CommandCenter.getInstance().getIntercepter() == null) {
            StorageIntercepter intercepter = new StorageIntercepter();
            intercepter.init();
            CommandCenter.getInstance().setIntercepter(intercepter);
        }
    }

    /**
     * Loads the local chats and links and registers the event listeners.
     */
    public static void storageLoad() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IStorageModule/load");
        } catch (MException e) {
            LogEx.e(TAG, "storageLoad() failed: " + e.getMessage());
        }
    }

    /**
     * Sets the logged-in user's state up, at start and after a login: the user id, the account's
     * domain and its local data and event listeners. Nothing happens without a user.
     */
    public static void initLogical() {
        Runtime runtime = Runtime.getInstance();
        SimpleUser user = runtime.getCurrentUser();
        if (user == null) {
            LogEx.d(TAG, "initLogical() no user logged in");
            return;
        }
        runtime.setUserId(user.getId());
        SharedPreferences sp = getSp(SP_USER);
        if (runtime.getLornevoServer() == null) {
            runtime.setLornevoServer(sp.getString("acucomserver", null));
        }
        // the modules keep the chat server they find when made: those made before (at start, on the
        // login screen, for another account) are made again with this one
        CommandCenter.getInstance().resetModules();
        String wholeDomain = sp.getString("wholedomain", null);
        Conf.setWholeDomain(TextUtils.isEmpty(wholeDomain) ? null : wholeDomain);
        // the account's own do-not-disturb and pinned chats (another account may have logged in)
        runtime.setDoNotDisturbSet(getDoNotDisturbSet());
        runtime.setTopDataMap(getTopEntityFromSp());
        initIntercepter();
        storageLoad();
    }

    /**
     * Reads what the saved session keeps beside the user into Runtime.
     */
    public static void initDataFromSp2Runtime(Context context) {
        Runtime runtime = Runtime.getInstance();
        SharedPreferences sp = context.getSharedPreferences(SP_USER, Context.MODE_PRIVATE);
        if (runtime.getLornevoServer() == null) {
            String server = sp.getString("acucomserver", null);
            if (server != null) {
                runtime.setLornevoServer(server);
            }
        }
        if (runtime.getCurrentUser() != null && TextUtils.isEmpty(runtime.getUserId())) {
            runtime.setUserId(runtime.getCurrentUser().getId());
        }
        if (sp.contains("needChangePwd")) {
            runtime.setNeedChangePwd(sp.getBoolean("needChangePwd", false));
            runtime.setChangePwdReason(sp.getString("changePwdReason", null));
        }
        if (sp.contains("accountPerm")) {
            try {
                AccountPerm perm = (AccountPerm) ObjectPersistent.getObject(sp, "accountPerm");
                if (perm != null && perm.getSearchInCompanyRelation() != null) {
                    AppBuffer.searchInCompanyRelation = perm.getSearchInCompanyRelation();
                }
            } catch (Throwable e) {
                LogEx.e(TAG, "initDataFromSp2Runtime() accountPerm: " + e.getMessage());
            }
        }
        String notify = getSp(SP_SETTING).getString(SPKEY_NOTIFYDATA, null);
        if (notify != null) {
            try {
                runtime.getNotifyData().fromJsonObject(JsonParser.parseString(notify).getAsJsonObject());
            } catch (RuntimeException e) {
                LogEx.e(TAG, "initDataFromSp2Runtime() notify data: " + e.getMessage());
            }
        }
    }

    /**
     * Removes the databases older versions of the app left beside the current one.
     */
    public static void dealWithDBOlderVersion() {
        Context context = Runtime.getInstance().getContext();
        String[] names = context.databaseList();
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (!name.startsWith("acuchatSec") && name.startsWith("acuchat")) {
                LogEx.d(TAG, "dealWithDBOlderVersion() deletes " + name);
                context.deleteDatabase(name);
            }
        }
    }

    /**
     * After the update the server asked for is installed, the first start logs in again with the
     * kept account (CommonLoginActivity reads "afterAutoInstallNeedAutoLogin").
     */
    public static void dealWithCheckVersionIfAutoInstalled() {
        SharedPreferences sp = getSp(SP_USER);
        String cur = Utils.getCurVersionCode();
        String last = sp.getString("curversion", null);
        String latest = sp.getString("latestversion", null);
        boolean justInstalled = latest != null && latest.equals(cur) && !cur.equals(last)
                && sp.getBoolean("clearnLocalDBAndStayLoginInfo", false);
        sp.edit().putBoolean("afterAutoInstallNeedAutoLogin", justInstalled)
                .putString("curversion", cur).apply();
    }

    // ------------------------------------------------------------------ session and login

    public static SimpleUser getLoginer() {
        return Runtime.getInstance().getCurrentUser();
    }

    /**
     * The logged-in user, restored from the saved session when Runtime has none.
     */
    public static SimpleUser getLoginerFromSP(Context context) {
        SimpleUser user = Runtime.getInstance().getCurrentUser();
        if (user != null) {
            return user;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_USER, Context.MODE_PRIVATE);
        if (sp.getInt("userStatus", -1) != 1 || !sp.contains("currentUser")) {
            return null;
        }
        try {
            user = (SimpleUser) ObjectPersistent.getObject(sp, "currentUser");
        } catch (Throwable e) {
            LogEx.e(TAG, "getLoginerFromSP() " + e.getMessage());
            return null;
        }
        Runtime.getInstance().setCurrentUser(user);
        Runtime.getInstance().setSid(sp.getString("sid", null));
        return user;
    }

    /**
     * Logs in again with the cookie of the last login. A refusal is raised with the server's
     * code.
     */
    public static void autoLoginLogical() throws MException {
        AutoLoginRequest request = new AutoLoginRequest();
        request.setDevicetoken(ConfUtil.getLatestUpdatedAcuToken());
        request.setLocale(Runtime.getInstance().getCurLanguage());
        request.setTerminal("android");
        try {
            NetClient.create(LoginService.class)
                    .autoLogin(request)
                    .compose(RxHelper.handleResult())
                    .compose(UserStorage.handleLoginStorage())
                    .blockingFirst();
            SharePreferenceStorage.getSharedPreferences().edit()
                    .putLong("last_login_time", System.currentTimeMillis()).apply();
        } catch (HttpRuntimeException e) {
            throw new MException(e.getCode(), e.getMessage());
        } catch (RuntimeException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof HttpRuntimeException) {
                throw new MException(((HttpRuntimeException) cause).getCode(), cause.getMessage());
            }
            throw new MException(cause.getMessage() != null ? cause.getMessage() : cause.toString());
        }
    }

    /**
     * After a login that the server marked for a password change, opens the change screen and
     * returns true.
     */
    public static boolean dealWithIsNeedChangePWDLogical(Activity activity) {
        Runtime runtime = Runtime.getInstance();
        if (!runtime.isNeedChangePwd()) {
            return false;
        }
        Intent intent = new Intent(activity, UpdateUserPwdActivity.class);
        intent.putExtra("isForceChange", true);
        intent.putExtra("changePwdReason", runtime.getChangePwdReason());
        activity.startActivity(intent);
        return true;
    }

    /**
     * The session ended on the server (no user, password changed, logged in elsewhere): the local
     * session is dropped like at a logout and the login page opens with the reason.
     */
    public static void errorAppearNeedTurn2Login(final String notice) {
        LogEx.d(TAG, "errorAppearNeedTurn2Login() notice= " + notice);
        final Context context = Runtime.getInstance().getContext();
        try {
            Observable.just("").compose(UserStorage.handleLogoutStorage()).blockingFirst();
        } catch (RuntimeException e) {
            LogEx.e(TAG, "errorAppearNeedTurn2Login() local logout: " + e.getMessage());
        }
        NotificationManagerCtl.getInstance().cancelAllNotify();
        if (!TextUtils.isEmpty(notice)) {
            NotificationManagerCtl.getInstance().createNoticeNotify(context, notice);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent badge = new Intent(AppBuffer.TABBADGE);
            badge.putExtra("type", TABBADGE_TYPE_LOGOUT);
            LocalBroadcastManager.getInstance(context).sendBroadcast(badge);
            for (Activity activity : new ArrayList<Activity>(AppBuffer.appStackList)) {
                activity.finish();
            }
            reSetDataBeforTurn2LoginActivity(notice);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            if (!TextUtils.isEmpty(notice)) {
                Toast.makeText(context, notice, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Forgets what the screens shared for the account that left, so the next screen sets the
     * storage up again.
     */
    public static void reSetDataBeforTurn2LoginActivity(String notice) {
        LogEx.d(TAG, "reSetDataBeforTurn2LoginActivity() notice= " + notice);
        Runtime.getInstance().setNatural(false);
        AppBuffer.selectedMap.clear();
        AppBuffer.addressList.clear();
        AppBuffer.getAddressTime = 0L;
        AppBuffer.groupMembers.clear();
        AppBuffer.groupAdmins.clear();
        AppBuffer.addResutlMap.clear();
        AppBuffer.noteList.clear();
        AppBuffer.timeLineDataList.clear();
        AppBuffer.servicePerDaos.clear();
        AppBuffer.curViewTopicEntity = null;
        AppBuffer.isFromUILogin = false;
        AppBuffer.contactMap = null;
        AppBuffer.userGroupId = null;
    }

    /**
     * Stops the push service and its connection.
     */
    public static void terminateHailStormService() {
        AcuServerConstant.isServiceDestroy = true;
        Context service = Runtime.getInstance().getServiceContext();
        if (service instanceof HailStormService) {
            ((HailStormService) service).terminate();
        }
        Context context = Runtime.getInstance().getContext();
        context.stopService(new Intent(context, HailStormService.class));
    }

    public static void refreshConnectState(int state) {
        AcuServerConstant.connet_state = state;
        LogEx.d(TAG, "refreshConnectState() state= " + state);
        if (state == AcuServerConstant.CONNECT_STATE_CONNECTED) {
            Intent intent = new Intent(AppBuffer.TABBADGE);
            intent.putExtra("type", TABBADGE_TYPE_CONNECTED);
            LocalBroadcastManager.getInstance(Runtime.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    public static void logInfoNullPionter(String name, String value, String where) {
        if (value == null) {
            LogEx.w(TAG, name + " is null in" + where);
        }
    }

    public static boolean isApkDebugable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getStringFromBase64Str(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8").trim();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Cookies of the saved session for a web page: aclsid, s, acldomain and aclaccount.
     */
    public static Map<String, String> getCookisEntityFromSp(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_USER, Context.MODE_PRIVATE);
        Map<String, String> cookies = new HashMap<String, String>();
        putIfNotNull(cookies, "aclsid", sp.getString("sid", null));
        putIfNotNull(cookies, "s", sp.getString("s", null));
        putIfNotNull(cookies, "acldomain", sp.getString("acldomain", null));
        putIfNotNull(cookies, "aclaccount", Runtime.getInstance().getUserId());
        return cookies;
    }

    public static void setSyncCookieByJsFlag(boolean flag) {
        getSp(SP_FLAGS).edit().putBoolean(SPKEY_SYNCCOOKIEBYJS, flag).apply();
    }

    /**
     * Request headers of the chat server's resources (images, videos, downloads).
     */
    public static Map<String, String> getHttpRequestHeader4ImageLoader() {
        Runtime runtime = Runtime.getInstance();
        Map<String, String> headers = new HashMap<String, String>();
        if (runtime.getSid() != null) {
            headers.put("cookie", "aclsid=" + runtime.getSid() + "; s=" + runtime.getServer()
                    + "; acldomain=" + runtime.getAcldomain());
        }
        putIfNotNull(headers, "aclaccount", runtime.getUserId());
        putIfNotNull(headers, "aclterminal", runtime.getTerminal());
        putIfNotNull(headers, "Accept-Language", runtime.getCurLanguage());
        return headers;
    }

    public static LazyHeaders getGlideLazyHeadersWithCustom() {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        for (Map.Entry<String, String> entry : getHttpRequestHeader4ImageLoader().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * The conference screens load their users' icons like the chats do.
     */
    public static void ConferenceViewRenderSetUserIconFormatInterface() {
        ConferenceViewRender.setUserIconToViewInterface = (context, avatar, img) -> {
            img.setImageResource(R.drawable.icon_singlechat);
            if (TextUtils.isEmpty(avatar)) {
                return;
            }
            boolean relative = !avatar.startsWith("http");
            ImageOptions options = new ImageOptions.Builder().targetView(img)
                    .placeHodler(R.drawable.icon_singlechat)
                    .url(relative ? formatImageUrl(avatar) : avatar)
                    .withCustomHeader(relative)
                    .build();
            AcuImageLoader.getInstance().loadImage(context, options);
        };
    }

    // ------------------------------------------------------------------ local files

    public static String getImagePath(String sdPath) {
        return sdPath + "image/";
    }

    public static String getThumbnailPath(String sdPath) {
        return sdPath + "thumbnail/";
    }

    public static String getAudioPath(String sdPath) {
        return sdPath + "audio/";
    }

    public static String getFilePath(String sdPath) {
        return sdPath + "file/";
    }

    public static String getVedioPath(String sdPath) {
        return sdPath + "video/";
    }

    public static String getIconPath(String sdPath) {
        return sdPath + "icon/";
    }

    /** Folder of the unpacked sticker suits, one folder per suit id. */
    public static String getAmimenojiPath(String sdPath) {
        return sdPath + "amimenoji/";
    }

    public static String getTempPath(String sdPath) {
        return sdPath + "temp/";
    }

    /**
     * The local file an icon URL is kept in: the folder plus the MD5 of the URL.
     */
    public static String getIconStorePathByUrl(String folder, String url) {
        return folder + md5(url == null ? "" : url);
    }

    public static String getIconStorePathByTe(TopicEntity te) {
        String icon = getTeIconLogical(te, Runtime.getInstance().getCurrentUser());
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        String url = icon.startsWith("http") ? icon : formatImageUrl(icon);
        return getIconStorePathByUrl(getIconPath(Utils.getSDAbsPath()), url);
    }

    /**
     * The suffix of a path with its dot (".jpg"), or "".
     */
    public static String getSuffixByPath(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(dot) : "";
    }

    /**
     * Shows the placeholder and tells whether the local image exists, so the caller can load it.
     */
    public static boolean judgeLocalImageFile(String path, ImageView iv, int defaultResId) {
        if (iv != null) {
            iv.setImageResource(defaultResId);
        }
        return Utils.isFileIsExist(path);
    }

    /**
     * After an upload the server's resource ids name the message's files: the local copies move
     * to the places the chat looks for them (images and thumbnails by rid, voice by rid + ".mp3",
     * files by name and rid).
     */
    public static void reNameLocalFileByTopic(Topic t) {
        if (!(t instanceof MediaTopic)) {
            return;
        }
        MediaTopic mt = (MediaTopic) t;
        String rid = mt.getResourceId();
        if (TextUtils.isEmpty(rid)) {
            return;
        }
        String sd = Utils.getSDAbsPath();
        String type = mt.getContentType();
        if (Topic.CONTENTTYPE_IMAGE.equals(type)) {
            String moved = moveIntoStore(mt.getLocalPath(), getImagePath(sd) + rid + ".jpg");
            if (moved != null) {
                mt.setLocalPath(moved);
            }
            if (mt instanceof ThumbnailMediaTopic && !TextUtils.isEmpty(mt.gettResourceId())) {
                ThumbnailMediaTopic tmt = (ThumbnailMediaTopic) mt;
                String thumb = moveIntoStore(tmt.getThumbnailLocalPath(), getThumbnailPath(sd) + mt.gettResourceId() + ".jpg");
                if (thumb != null) {
                    tmt.setThumbnailLocalPath(thumb);
                }
            }
        } else if (Topic.CONTENTTYPE_AUDIO.equals(type)) {
            String moved = moveIntoStore(mt.getLocalPath(), getAudioPath(sd) + rid + ".mp3");
            if (moved != null) {
                mt.setLocalPath(moved);
            }
        } else if (Topic.CONTENTTYPE_FILE.equals(type)) {
            String name = mt.getName() != null ? mt.getName() : "";
            copyInto(mt.getLocalPath(), getFilePath(sd) + Utils.getFileNameByParame(name, rid));
        }
    }

    /**
     * A sent note's pictures are kept under their resource ids, where NoteUtil looks for them.
     */
    public static void reNameLocalFileByNoteMessage(NoteMessage noteMessage) {
        if (noteMessage == null || noteMessage.getImageList() == null) {
            return;
        }
        String imagePath = getImagePath(Utils.getSDAbsPath());
        for (ImageNode node : noteMessage.getImageList()) {
            if (node == null || TextUtils.isEmpty(node.getResourceId())) {
                continue;
            }
            String source = node.getResourceLocalPath() != null ? node.getResourceLocalPath() : node.getSourceLocalPath();
            copyInto(source, imagePath + node.getResourceId() + ".jpg");
        }
    }

    // ------------------------------------------------------------------ server URLs

    /**
     * The full URL of a resource path the server gave (icons: "/rest/apis/user/icon/user/7?t=x").
     */
    public static String formatImageUrl(String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("http")) {
            return path;
        }
        String server = Conf.getAcuChatServer();
        if (server == null) {
            server = "";
        }
        if (server.endsWith("/") && path.startsWith("/")) {
            return server + path.substring(1);
        }
        if (!server.endsWith("/") && !path.startsWith("/")) {
            return server + "/" + path;
        }
        return server + path;
    }

    /**
     * The page a link opens: its URL, on the chat server when it is a path.
     */
    public static String formatUeUrl(Context context, UrlEntity ue) {
        if (ue == null || ue.getUrl() == null) {
            return null;
        }
        return formatImageUrl(ue.getUrl());
    }

    /**
     * The resource of a message on the chat server.
     */
    public static String getDownloadUrl(String teId, String topicId, String resourceId) {
        return Conf.getAcuChatServer() + "/rest/apis/chat/" + teId + "/topic/" + topicId + "/upload/" + resourceId;
    }

    /**
     * A download URL with the length the file must have.
     */
    public static String formatAcuDownloadUrl(String url, Long length) {
        if (url == null || length == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "len=" + length;
    }

    public static String getNoteFileDownloadUrl(String noteId, String rid, Long size) {
        return formatAcuDownloadUrl(Conf.getAcuChatServer() + "/rest/apis/note/" + noteId + "/upload/" + rid, size);
    }

    /**
     * The picture the image viewers show for a message: the local copy when there is one, else
     * the big image on the server. Null for a message without a picture.
     */
    public static String filterImageUrlFromTopic(Topic topic) {
        if (!(topic instanceof MediaTopic)) {
            return null;
        }
        MediaTopic mt = (MediaTopic) topic;
        if (Utils.isFileIsExist(mt.getLocalPath())) {
            return mt.getLocalPath();
        }
        if (TextUtils.isEmpty(mt.getResourceId())) {
            return null;
        }
        String local = getImagePath(Utils.getSDAbsPath()) + mt.getResourceId() + ".jpg";
        if (Utils.isFileIsExist(local)) {
            return local;
        }
        return getDownloadUrl(mt.getTopicEntityId(), mt.getId(), mt.getResourceId()) + ".jpg";
    }

    /**
     * The thumbnail of a video message on the server.
     */
    public static String getVideoTopicThumbUrl(ThumbnailMediaTopic topic) {
        if (topic == null) {
            return null;
        }
        if (Utils.isFileIsExist(topic.getThumbnailLocalPath())) {
            return topic.getThumbnailLocalPath();
        }
        return getDownloadUrl(topic.getTopicEntityId(), topic.getId(), topic.gettResourceId()) + ".jpg";
    }

    /**
     * The pictures of a user's icon for the image viewer: the cached big copy when it exists,
     * else the icon on the server.
     */
    public static ArrayList<String> filterImageUrlFromSimpleUser(SimpleUser user, String localKey) {
        ArrayList<String> urls = new ArrayList<String>();
        if (localKey != null && Utils.isFileIsExist(localKey)) {
            urls.add(localKey);
        } else if (user != null && !TextUtils.isEmpty(user.getIcon())) {
            urls.add(formatImageUrl(user.getIcon()));
        }
        return urls;
    }

    /**
     * The picked pictures that still exist.
     */
    public static ArrayList<String> filterImageUrlFromLocalImagePath(List<String> paths) {
        ArrayList<String> urls = new ArrayList<String>();
        if (paths != null) {
            for (String path : paths) {
                if (Utils.isFileIsExist(path)) {
                    urls.add(path);
                }
            }
        }
        return urls;
    }

    public static String getStickerThumByRid(String suitId, String rid) {
        return Conf.getAcuChatServer() + "/rest/apis/sticker/" + suitId + "/image/" + rid;
    }

    /**
     * The size a sticker shows at: its longer side 120 dp, the shape kept. Null without a size.
     */
    public static int[] getStickerImageSizeByDevice(Integer width, Integer height) {
        if (width == null || height == null || width <= 0 || height <= 0) {
            return null;
        }
        int longSide = Utils.dip2px(Runtime.getInstance().getContext(), 120);
        if (width >= height) {
            return new int[]{longSide, Math.max(1, longSide * height / width)};
        }
        return new int[]{Math.max(1, longSide * width / height), longSide};
    }

    public static boolean isFileDownloading(String url) {
        try {
            Object downloading = CommandCenter.getInstance().executeCommand("/lornevo/IDownloadModule/isFileDownloading", url);
            return Boolean.TRUE.equals(downloading);
        } catch (MException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ chats, links, users

    /**
     * A chat's title: the other user's name in a single chat, else the chat's title, else the
     * names of its participants.
     */
    public static String getTeTileLogical(TopicEntity te, SimpleUser loginer) {
        if (te == null) {
            return null;
        }
        String selfId = loginer != null ? loginer.getId() : null;
        if (isSingleChat(te)) {
            ContactUserGroup other = getOtherParticipant(te, selfId);
            if (other != null && !TextUtils.isEmpty(other.getName())) {
                return other.getName();
            }
            String otherId = getOtherParticipantId(te, selfId);
            if (otherId != null) {
                SimpleUser user = UserCacheManager.getInstance().getUserIfExist(otherId);
                if (user != null && !"Unknown".equals(user.getName())) {
                    return user.getName();
                }
            }
            return te.getTitle() != null ? te.getTitle() : "";
        }
        if (!TextUtils.isEmpty(te.getTitle())) {
            return te.getTitle();
        }
        StringBuilder names = new StringBuilder();
        if (te.getParticipants() != null) {
            for (ContactUserGroup p : te.getParticipants()) {
                if (p == null || p.getName() == null || (selfId != null && selfId.equals(p.getId()))) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(p.getName());
            }
        }
        return names.toString();
    }

    /**
     * A chat's icon: the other user's icon in a single chat, else the chat's own.
     */
    public static String getTeIconLogical(TopicEntity te, SimpleUser loginer) {
        if (te == null) {
            return null;
        }
        if (isSingleChat(te)) {
            String selfId = loginer != null ? loginer.getId() : null;
            ContactUserGroup other = getOtherParticipant(te, selfId);
            if (other != null && !TextUtils.isEmpty(other.getIcon())) {
                return other.getIcon();
            }
            String otherId = getOtherParticipantId(te, selfId);
            if (otherId != null) {
                String icon = UserCacheManager.getInstance().getUserIfExist(otherId).getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    return icon;
                }
            }
        }
        return te.getIcon();
    }

    public static int getTeDefaultIcon(TopicEntity te) {
        if (te != null && TopicEntity.ENTITYTYPE_LOCATIONALERT.equals(te.getType())) {
            return R.drawable.location_alert;
        }
        return isSingleChat(te) ? R.drawable.icon_singlechat : R.drawable.icon_groupchat;
    }

    public static int getUeDefaultIcon(UrlEntity ue) {
        String type = ue != null ? ue.getType() : null;
        if (UrlEntity.TYPE_SURVEY.equals(type)) {
            return R.drawable.service_icon_survey;
        }
        if (UrlEntity.TYPE_EVENTURL.equals(type)) {
            return R.drawable.service_icon_even;
        }
        return R.drawable.chat_icon_link;
    }

    /**
     * The default icon of a row of the mixed chat and link list.
     */
    public static int getMixDefaultIcon(Object dataObject) {
        if (dataObject instanceof UrlEntity) {
            return getUeDefaultIcon((UrlEntity) dataObject);
        }
        return getTeDefaultIcon(dataObject instanceof TopicEntity ? (TopicEntity) dataObject : null);
    }

    public static String getUeTypeShow(Context context, String type) {
        if (UrlEntity.TYPE_SURVEY.equals(type)) {
            return context.getString(R.string.ue_typesurvery_show);
        }
        if (UrlEntity.TYPE_EVENTURL.equals(type)) {
            return context.getString(R.string.ue_typeevent_show);
        }
        return "";
    }

    public static String getUserNameByUIDAndOtherOption(String uid, String teType) {
        return UserCacheManager.getInstance().getUserIfExist(uid).getName();
    }

    /**
     * The line under a chat's title: what its latest message shows, after the sender's name in a
     * group. Null when the chat has no message.
     */
    public static String getLastShowWord(Context context, TopicEntity te) {
        String type = te.getLatestMessageType();
        String word = getTypeWord(context, type);
        if (word == null) {
            word = AcuServerUtils.getShortLatestText(te.getLatestTextMessage());
        }
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        String senderId = te.getLatestMessageUserId();
        SimpleUser self = Runtime.getInstance().getCurrentUser();
        if (!isSingleChat(te) && senderId != null && !Topic.CONTENTTYPE_SYSTEM.equals(type)
                && (self == null || !senderId.equals(self.getId()))) {
            SimpleUser sender = te.getLatesMsgUser() != null && senderId.equals(te.getLatesMsgUser().getId())
                    ? te.getLatesMsgUser() : UserCacheManager.getInstance().getUserIfExist(senderId);
            if (sender != null && !TextUtils.isEmpty(sender.getName())) {
                word = sender.getName() + ": " + word;
            }
        }
        return word;
    }

    /**
     * The word for a message kind, or null for a kind that shows its own text.
     */
    static String getTypeWord(Context context, String type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case Topic.CONTENTTYPE_IMAGE:
                return context.getString(R.string.lastword_image);
            case Topic.CONTENTTYPE_VIDEO:
                return context.getString(R.string.lastword_video);
            case Topic.CONTENTTYPE_AUDIO:
                return context.getString(R.string.lastword_voice);
            case Topic.CONTENTTYPE_FILE:
                return context.getString(R.string.lastword_file);
            case Topic.CONTENTTYPE_LOCATION:
            case Topic.CONTENTTYPE_SHARELOCATION:
                return context.getString(R.string.lastword_location);
            case Topic.CONTENTTYPE_STICKER:
                return context.getString(R.string.lastword_sticker);
            case Topic.CONTENTTYPE_CONTACT:
                return context.getString(R.string.lastword_contact);
            case Topic.CONTENTTYPE_LINK:
                return context.getString(R.string.lastword_link);
            case Topic.CONTENT_TYPE_CALL:
            case Topic.CONTENT_TYPE_CANCEL_CALL:
            case Topic.CONTENT_TYPE_END_CALL:
            case Topic.CONTENT_TYPE_MISS_CALL:
            case Topic.CONTENT_TYPE_REFUSE_CALL:
            case Topic.CONTENTTYPE_ASSISTANT:
                return context.getString(R.string.lastword_call);
            default:
                return null;
        }
    }

    /**
     * A title for a new chat: the names of the chosen members.
     */
    public static String getHintTeTitle(SortedMap<String, Object> selected) {
        StringBuilder title = new StringBuilder();
        SimpleUser self = Runtime.getInstance().getCurrentUser();
        if (self != null && self.getName() != null) {
            title.append(self.getName());
        }
        for (int i = 0; i < selected.size(); i++) {
            String name = nameOf(selected.get(i));
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (title.length() > 0) {
                title.append(", ");
            }
            title.append(name);
        }
        return title.toString();
    }

    /**
     * The participants by name, the admins first. A keyword keeps only the names that hold it.
     */
    public static SortedMap<String, ContactUserGroup> sortTeAndUeParticipantsByLetter(ContactUserGroup[] participants,
                                                                                    SimpleUser[] admins, String keyword) {
        SortedMap<String, ContactUserGroup> sorted = new SortedMap<String, ContactUserGroup>();
        if (participants == null) {
            return sorted;
        }
        Set<String> adminIds = new HashSet<String>();
        if (admins != null) {
            for (SimpleUser admin : admins) {
                if (admin != null) {
                    adminIds.add(admin.getId());
                }
            }
        }
        List<ContactUserGroup> adminList = new ArrayList<ContactUserGroup>();
        List<ContactUserGroup> others = new ArrayList<ContactUserGroup>();
        for (ContactUserGroup p : participants) {
            if (p == null) {
                continue;
            }
            if (keyword != null && (p.getName() == null || !p.getName().toLowerCase().contains(keyword.toLowerCase()))) {
                continue;
            }
            if (p.getName() == null) {
                p.setName("");
            }
            (adminIds.contains(p.getId()) ? adminList : others).add(p);
        }
        ContactUserGroupComparator comparator = new ContactUserGroupComparator();
        Collections.sort(adminList, comparator);
        Collections.sort(others, comparator);
        for (ContactUserGroup p : adminList) {
            sorted.put(p.getId(), p);
        }
        for (ContactUserGroup p : others) {
            sorted.put(p.getId(), p);
        }
        return sorted;
    }

    /**
     * Keeps the users among a chat's participants (and its admins) in the user cache.
     */
    public static void storeParties(ContactUserGroup[] participants, SimpleUser[] admins) {
        if (participants != null) {
            for (ContactUserGroup p : participants) {
                if (p != null && p.getType() == ContactUserGroup.VIEWTYPE_USER) {
                    UserCacheManager.getInstance().saveUserIfNotExist(p.toSimpleUser());
                }
            }
        }
        if (admins != null) {
            for (SimpleUser admin : admins) {
                UserCacheManager.getInstance().saveUserIfNotExist(admin);
            }
        }
    }

    /**
     * Links, newest first; their place is kept in position.
     */
    public static void sortLauncherLogic(SortedMap<String, UrlEntity> ues) {
        synchronized (ues) {
            List<UrlEntity> list = new ArrayList<UrlEntity>(ues.values());
            Collections.sort(list, (a, b) -> Long.compare(b.getUpdateTime(), a.getUpdateTime()));
            ues.clear();
            for (int i = 0; i < list.size(); i++) {
                UrlEntity ue = list.get(i);
                ue.setPosition(i);
                ues.put(ue.getId(), ue);
            }
        }
    }

    public static ContactUser getContactUserFromSimpleUser(String uid) {
        SimpleUser user = UserCacheManager.getInstance().getUserIfExist(uid);
        ContactUser contactUser = new ContactUser();
        contactUser.setId(uid);
        contactUser.setName(user.getName());
        contactUser.setIcon(user.getIcon());
        contactUser.setAccount(user.getAccount());
        contactUser.setType(ContactUserGroup.VIEWTYPE_USER);
        return contactUser;
    }

    public static SimpleUser getSimpleUserFromNode(Contact.Node node) {
        SimpleUser user = new SimpleUser();
        user.setId(node.getUserId());
        user.setName(node.getName());
        user.setAccount(node.getValue());
        return user;
    }

    /**
     * The phone contacts known to use the app, by number.
     */
    public static SortedMap<String, Contact.Node> getContactFromDB() {
        final SortedMap<String, Contact.Node> map = new SortedMap<String, Contact.Node>();
        try {
            RegisteredContactDAO dao = DAOFactory.getInstance().getDAO(RegisteredContactDAO.class);
            dao.queryBySQL("select * from CONTACT ORDER BY NAME ASC", null, object -> {
                RegisteredContactDAOObject rco = (RegisteredContactDAOObject) object;
                if (rco.getNode() != null) {
                    map.put(rco.getMsisdn(), rco.getNode());
                }
                return true;
            });
        } catch (DAOException e) {
            LogEx.e(TAG, "getContactFromDB() " + e.getMessage());
        }
        return map;
    }

    /**
     * Opens the single chat with a user (made on the server when new). Null when that failed.
     */
    public static Session createSingleSession(SimpleUser user) {
        try {
            return (Session) CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/createSingleSession", user);
        } catch (MException e) {
            LogEx.e(TAG, "createSingleSession() " + e.getMessage());
            return null;
        }
    }

    /**
     * The own profile changed: the cached copy and the lists that show it follow.
     */
    public static void sendBroadCast2UserUpdated() {
        SimpleUser user = Runtime.getInstance().getCurrentUser();
        if (user != null) {
            user.setUpdateTime(System.currentTimeMillis());
            UserCacheManager.getInstance().saveUserIfNotExist(user);
        }
        AcuServerUtils.notifySessionListChanged();
    }

    // ------------------------------------------------------------------ messages

    public static Topic createTopicTemplate(String contentType) {
        Topic topic = Topic.createInstanceByContentType(contentType);
        topic.setContentType(contentType);
        topic.setId(UUID.randomUUID().toString());
        return topic;
    }

    /**
     * Fills what every message the user sends carries: sender, terminal, time and chat.
     */
    public static void setParam2Message(Topic topic, String teId, TopicEntity te) {
        Runtime runtime = Runtime.getInstance();
        SimpleUser user = runtime.getCurrentUser();
        if (user != null) {
            topic.setUser(user);
            topic.setUserId(user.getId());
        }
        topic.setTerminal(runtime.getTerminal());
        topic.setCreateTime(System.currentTimeMillis());
        if (te != null) {
            topic.setTopicEntityId(te.getId());
        } else if (teId != null) {
            topic.setTopicEntityId(teId);
        }
        if (topic.getId() == null) {
            topic.setId(UUID.randomUUID().toString());
        }
    }

    /**
     * Fills an image message from its compressed big picture (which names it) and its thumbnail.
     */
    public static ThumbnailMediaTopic getThumbNailMessage(ThumbnailMediaTopic topic, String bigPath, String smallPath,
                                                         Integer[] small, Integer[] big, Integer[] original,
                                                         String caption, String resourceId, String thumbResourceId) {
        topic.setLocalPath(bigPath);
        topic.setThumbnailLocalPath(smallPath);
        topic.setSmall(small);
        topic.setBig(big);
        topic.setOriginal(original != null ? original : big);
        topic.setCaption(caption);
        topic.setResourceId(resourceId != null ? resourceId : UUID.randomUUID().toString());
        topic.settResourceId(thumbResourceId != null ? thumbResourceId : UUID.randomUUID().toString());
        if (bigPath != null) {
            File file = new File(bigPath);
            if (file.isFile()) {
                topic.setLength(file.length());
                topic.setName(file.getName());
            }
        }
        return topic;
    }

    /**
     * A copy of a message to forward, sent by the user.
     */
    public static Topic transform2ForwardTopic(Topic topic, SimpleUser loginer) {
        Topic forward = topic.toForwardTopic();
        if (forward != null && loginer != null) {
            forward.setUser(loginer);
            forward.setUserId(loginer.getId());
        }
        return forward;
    }

    /**
     * The call type a call message starts or joins: 2 video, 3 push-to-talk (a plain voice call
     * in a WebRTC single chat), else 1 voice.
     */
    public static int getVoipTypeByMsgType(boolean isSingleChat, String msgType, boolean isWebRTC) {
        if (Topic.CONTENTTYPE_VIDEOCALL.equals(msgType) || Topic.CONTENTTYPE_VIDEOCHAT.equals(msgType)) {
            return 2;
        }
        if (Topic.CONTENTTYPE_PTTCALL.equals(msgType) && !(isWebRTC && isSingleChat)) {
            return 3;
        }
        return 1;
    }

    /**
     * Opens a local picture in the image viewer.
     */
    public static void call4MyImageViewer(Activity activity, String path) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(path);
        Utils.call4ImageBrower(activity, 0, list);
    }

    /**
     * True while a call is going on, so that no other media is opened.
     */
    public static boolean checkFloatViewLogical(Activity activity) {
        Runtime runtime = Runtime.getInstance();
        return runtime.isInTC() || runtime.isVoipFloatShowning() || runtime.isWebRtcConnetting();
    }

    public static void clearStackOldExceptAppointedInstance(Activity keep) {
        for (Activity activity : new ArrayList<Activity>(AppBuffer.appStackList)) {
            if (activity != keep) {
                activity.finish();
            }
        }
    }

    /**
     * Sends the read marks of several chats to the server, in the background.
     */
    public static void updateReadTopicByMultiple2Server(SortedMap<String, Long> readMarks) {
        if (readMarks == null || readMarks.size() == 0) {
            return;
        }
        SortedMap<String, Long> copy = new SortedMap<String, Long>();
        copy.putAll(readMarks);
        CommandCenter.callCommandAsync("/lornevo/IMessageModule/readTopicByMultiple", copy);
    }

    /**
     * After a sync, fetches in the background the messages of the chats with unread ones, so
     * that they open at once.
     */
    public static void prePareTopic4UnreadTeAfterSyncLogic() {
        SortedMap<String, TopicEntity> unread = new SortedMap<String, TopicEntity>();
        SortedMap<String, TopicEntity> all = Runtime.getInstance().getAllTopicEntity();
        synchronized (all) {
            for (int i = 0; i < all.size(); i++) {
                TopicEntity te = all.get(i);
                if (te != null && te.getUnread() > 0 && te.getLastestSequence() != null) {
                    unread.put(te.getId(), te);
                }
            }
        }
        if (unread.size() > 0) {
            CommandCenter.callCommandAsync("/lornevo/IMessageModule/getTopics4Prepare", unread, 20);
        }
    }

    // ------------------------------------------------------------------ unread and notifications

    /**
     * The chats' unread count (chats in do-not-disturb left out), sent to the tab host.
     */
    public static void dealWithLauncherIconByUnreadTe() {
        dealWithLauncherIconByUnreadTe(getUnreadCount());
    }

    public static void dealWithLauncherIconByUnreadTe(int unread) {
        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(AppBuffer.TABBADGE);
        intent.putExtra("type", TABBADGE_TYPE_SESSIONUNREAD);
        intent.putExtra("unread", unread);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void updateTabSessionUnread(Activity activity) {
        dealWithLauncherIconByUnreadTe();
    }

    /**
     * Follows the unread chats without alerting.
     */
    public static void dealWithRefreshNotify() {
        dealWithRefreshNotify(false, false);
    }

    /** Whether a chat was unread at the last refresh. */
    private static boolean hadUnreadTes;

    /**
     * Follows the unread chats: the tab's count is updated, the notifications go when the unread
     * chats went to none, and with sound or vibration (messages missed while offline) the latest
     * unread chat is notified.
     */
    public static void dealWithRefreshNotify(boolean needSound, boolean needVibrate) {
        Context context = Runtime.getInstance().getContext();
        List<TopicEntity> unread = getUnreadTes();
        dealWithLauncherIconByUnreadTe(getUnreadCount());
        boolean hadUnread = hadUnreadTes;
        hadUnreadTes = !unread.isEmpty();
        if (unread.isEmpty()) {
            if (hadUnread) {
                NotificationManagerCtl.getInstance().cancelAllNotify();
            }
            return;
        }
        if (!needSound && !needVibrate) {
            return;
        }
        TopicEntity latest = unread.get(0);
        for (TopicEntity te : unread) {
            if (timeOf(te) > timeOf(latest)) {
                latest = te;
            }
        }
        String title = getTeTileLogical(latest, Runtime.getInstance().getCurrentUser());
        String text = getLastShowWord(context, latest);
        NotificationManagerCtl.getInstance().createNotify(context, title, text, text,
                unread.size() == 1 ? latest.getId() : null);
    }

    /**
     * A new message from someone else, in a chat not on screen: it is notified.
     */
    public static void dealWithUnreadLogicNew(Topic topic, TopicEntity te) {
        Context context = Runtime.getInstance().getContext();
        String word = Utils.getShortWordFromTopic(topic, context);
        if (!isSingleChat(te)) {
            SimpleUser sender = topic.getUser() != null ? topic.getUser()
                    : UserCacheManager.getInstance().getUserIfExist(topic.getUserId());
            if (sender != null && !TextUtils.isEmpty(sender.getName())) {
                word = sender.getName() + ": " + word;
            }
        }
        List<TopicEntity> unread = getUnreadTes();
        boolean onlyThis = unread.isEmpty() || (unread.size() == 1 && unread.get(0).getId().equals(te.getId()));
        NotificationManagerCtl.getInstance().createNotify(context, getTeTileLogical(te, Runtime.getInstance().getCurrentUser()), word, word, onlyThis ? te.getId() : null);
        dealWithLauncherIconByUnreadTe();
    }

    /**
     * A new message in a chat in do-not-disturb: only the unread count moves.
     */
    public static void dealWithUnreadLogic4DoNotDisturbTopic() {
        dealWithLauncherIconByUnreadTe();
    }

    /**
     * Whether sending into this chat reads unread messages, so that the notification must follow.
     */
    public static boolean judgeNeedUpdateNotifyAfterSendTopic(String teId) {
        TopicEntity te = teId != null ? Runtime.getInstance().getAllTopicEntity().get(teId) : null;
        return te != null && (te.getUnread() + te.getTempUnread()) > 0;
    }

    public static void updateNotifyAfterSendTopic() {
        dealWithRefreshNotify();
    }

    public static boolean isSettingAllowNotify() {
        NotifyData data = Runtime.getInstance().getNotifyData();
        if (!data.isNotifyOn()) {
            return false;
        }
        return !(data.isDoNotDisturbOn() && isNowInSettingPeriod(data, Calendar.getInstance()));
    }

    public static boolean isSettingAllowCommentNotify(boolean isNoteComment) {
        return isSettingAllowNotify() && (!isNoteComment || Runtime.getInstance().getNotifyData().isNoteCommentNotify());
    }

    /**
     * Whether the location may be reported now: on a chosen week day, all day or between the
     * chosen times (location report setting).
     */
    public static boolean isSpTimeAllowReport() {
        return isNowInSettingPeriod(Runtime.getInstance().getNotifyData(), Calendar.getInstance());
    }

    /**
     * Whether now lies in the period of the settings: one of the week days (0 Sunday … 6
     * Saturday), and all day or from the start to the end time of day (past midnight when the
     * end comes before the start).
     */
    static boolean isNowInSettingPeriod(NotifyData data, Calendar now) {
        List<Integer> days = data.getDoNotdisturbWeekList();
        int today = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        if (days == null || !days.contains(today)) {
            return false;
        }
        if (data.isNotifyAllDayOn()) {
            return true;
        }
        int nowMinute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int start = minuteOfDay(data.getStartTime(), now);
        int end = minuteOfDay(data.getEndTime(), now);
        if (start <= end) {
            return nowMinute >= start && nowMinute <= end;
        }
        return nowMinute >= start || nowMinute <= end;
    }

    public static void saveNotifiSettingData2Sp(NotifyData notifyData) {
        getSp(SP_SETTING).edit().putString(SPKEY_NOTIFYDATA, notifyData.toJsonObject().toString()).apply();
    }

    /**
     * Back to the default notification and report settings (another account logged in).
     */
    public static void clearSysSetingData() {
        getSp(SP_SETTING).edit().clear().apply();
        Runtime.getInstance().getNotifyData().fromJsonObject(new NotifyData().toJsonObject());
    }

    // ------------------------------------------------------------------ do-not-disturb, pinned, stickers

    public static Set<String> getDoNotDisturbSet() {
        return new HashSet<String>(getSp(SP_FLAGS).getStringSet(SPKEY_DONOTDISTURB, new HashSet<String>()));
    }

    /**
     * Keeps the chats in do-not-disturb and hands them to Runtime.
     */
    public static void updateDoNotDisturb(Set<String> doNotDisturbs) {
        Set<String> copy = new HashSet<String>(doNotDisturbs);
        getSp(SP_FLAGS).edit().putStringSet(SPKEY_DONOTDISTURB, copy).apply();
        Runtime.getInstance().setDoNotDisturbSet(new HashSet<String>(copy));
    }

    public static void updateDoNotDistrubValue2SpAndRuntime(String teId, boolean doNotDisturb) {
        Set<String> set = new HashSet<String>(Runtime.getInstance().getDoNotDisturbSet());
        if (doNotDisturb) {
            set.add(teId);
        } else {
            set.remove(teId);
        }
        updateDoNotDisturb(set);
    }

    public static Map<String, TopEntity> getTopEntityFromSp() {
        String json = getSp(SP_FLAGS).getString(SPKEY_TOPENTITIES, null);
        Map<String, TopEntity> map = null;
        if (json != null) {
            try {
                map = new Gson().fromJson(json, new TypeToken<HashMap<String, TopEntity>>() {
                }.getType());
            } catch (RuntimeException e) {
                LogEx.e(TAG, "getTopEntityFromSp() " + e.getMessage());
            }
        }
        return map != null ? map : new HashMap<String, TopEntity>();
    }

    /**
     * Keeps the pinned chats.
     */
    public static void updateTopEntity(Map<String, TopEntity> topEntities) {
        getSp(SP_FLAGS).edit().putString(SPKEY_TOPENTITIES, new Gson().toJson(new HashMap<String, TopEntity>(topEntities))).apply();
    }

    /**
     * The recently sent stickers, as the suit "recent".
     */
    public static StickerSuit getRecentStickersFromSp() {
        StickerSuit recent = new StickerSuit();
        String json = getSp(SP_FLAGS).getString(SPKEY_RECENTSTICKERS, null);
        if (json != null) {
            try {
                recent.fromJsonObject(JsonParser.parseString(json).getAsJsonObject());
            } catch (RuntimeException e) {
                LogEx.e(TAG, "getRecentStickersFromSp() " + e.getMessage());
            }
        }
        recent.setId(StickerSuit.RECENT_ID);
        return recent;
    }

    public static void saveRecentSickers2Sp(StickerSuit recent) {
        getSp(SP_FLAGS).edit().putString(SPKEY_RECENTSTICKERS, recent.toJsonObject().toString()).apply();
    }

    // ------------------------------------------------------------------ version

    public static void updateLatestCheckVersionTime(long checkTime) {
        SharePreferenceStorage.getConfigSharedPreferences().edit().putLong(SPKEY_CHECKVERSIONTIME, checkTime).apply();
    }

    public static String getNewVersionUpdateReleaseNote(AcuVersion acuVersion) {
        return acuVersion.getLatestVersion() != null ? "V" + acuVersion.getLatestVersion() : "";
    }

    // ------------------------------------------------------------------ location reports

    /**
     * Starts answering a location request: the request is kept and the push service reports the
     * location while it is wanted.
     */
    public static void startReportLocationService(LocationEntity entity) {
        if (entity == null || entity.getTeId() == null) {
            return;
        }
        synchronized (Runtime.getInstance().getLocationEntityHashMap()) {
            Runtime.getInstance().getLocationEntityHashMap().put(entity.getTeId(), entity);
        }
        Context context = Runtime.getInstance().getContext();
        Intent intent = new Intent(context, HailStormService.class);
        intent.setAction(AcuConstant.SERVICEACTION_REQUESTLOCATION);
        intent.putExtra("data", entity);
        context.startService(intent);
    }

    /**
     * Stops every location report.
     */
    public static void closeReportLocationService() {
        synchronized (Runtime.getInstance().getLocationEntityHashMap()) {
            Runtime.getInstance().getLocationEntityHashMap().clear();
        }
    }

    /**
     * The chat's location requests end with the chat (left or terminated).
     */
    public static void judegeReportLocation(TopicEntity te, int reason) {
        if (te != null) {
            LogEx.d(TAG, "judegeReportLocation() te= " + te.getId() + " reason= " + reason);
            ReportLocationHelper.getInstance().removeTask(te.getId());
        }
    }

    /**
     * Whether a chat asks its members to report their location.
     */
    public static boolean isNeedReportLocation() {
        SortedMap<String, TopicEntity> all = Runtime.getInstance().getAllTopicEntity();
        synchronized (all) {
            for (int i = 0; i < all.size(); i++) {
                TopicEntity te = all.get(i);
                if (te != null && te.getPerm() != null && te.getPerm().getReportLocation() == TopicEntity.Permission.REPORTLOCATION_ALLOW) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ helpers

    private static SharedPreferences getSp(String name) {
        return Runtime.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static boolean isSingleChat(TopicEntity te) {
        return te != null && (TopicEntity.ENTITYTYPE_SINGLECHAT.equals(te.getType())
                || TopicEntity.ENTITYTYPE_ASSISTANT.equals(te.getType()));
    }

    private static ContactUserGroup getOtherParticipant(TopicEntity te, String selfId) {
        if (te.getParticipants() == null) {
            return null;
        }
        for (ContactUserGroup p : te.getParticipants()) {
            if (p != null && p.getId() != null && !p.getId().equals(selfId)) {
                return p;
            }
        }
        return null;
    }

    private static String getOtherParticipantId(TopicEntity te, String selfId) {
        if (te.getpIds() == null) {
            return null;
        }
        for (String id : te.getpIds()) {
            if (id != null && !id.equals(selfId)) {
                return id;
            }
        }
        return null;
    }

    private static String nameOf(Object member) {
        if (member instanceof ContactUser) {
            return ((ContactUser) member).getName();
        }
        if (member instanceof ContactUserGroup) {
            return ((ContactUserGroup) member).getName();
        }
        if (member instanceof SimpleUser) {
            return ((SimpleUser) member).getName();
        }
        return null;
    }

    private static List<TopicEntity> getUnreadTes() {
        List<TopicEntity> unread = new ArrayList<TopicEntity>();
        Set<String> dnd = Runtime.getInstance().getDoNotDisturbSet();
        SortedMap<String, TopicEntity> all = Runtime.getInstance().getAllTopicEntity();
        synchronized (all) {
            for (int i = 0; i < all.size(); i++) {
                TopicEntity te = all.get(i);
                if (te != null && !dnd.contains(te.getId()) && (te.getUnread() + te.getTempUnread()) > 0) {
                    unread.add(te);
                }
            }
        }
        return unread;
    }

    private static int getUnreadCount() {
        int count = 0;
        for (TopicEntity te : getUnreadTes()) {
            count += te.getUnread() + te.getTempUnread();
        }
        return count;
    }

    private static long timeOf(TopicEntity te) {
        Long time = te.getLatestMessageTime() != null ? te.getLatestMessageTime() : te.getUpdateTime();
        return time != null ? time : 0L;
    }

    private static int minuteOfDay(long time, Calendar zone) {
        Calendar cl = Calendar.getInstance(zone.getTimeZone());
        cl.setTimeInMillis(time);
        return cl.get(Calendar.HOUR_OF_DAY) * 60 + cl.get(Calendar.MINUTE);
    }

    /**
     * Moves a file of the app's own storage to the place given; a file from elsewhere is copied.
     * Returns the new place, or null when there was nothing to move.
     */
    private static String moveIntoStore(String source, String target) {
        if (!Utils.isFileIsExist(source) || source.equals(target)) {
            return null;
        }
        File src = new File(source);
        File dst = new File(target);
        FileUtil.checkFolderExist(target);
        if (source.startsWith(Utils.getSDAbsPath()) && src.renameTo(dst)) {
            return target;
        }
        return copyInto(source, target) ? target : null;
    }

    private static boolean copyInto(String source, String target) {
        if (!Utils.isFileIsExist(source) || source.equals(target) || new File(target).exists()) {
            return false;
        }
        FileUtil.checkFolderExist(target);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            Utils.copy(in, out);
            return true;
        } catch (IOException e) {
            LogEx.e(TAG, "copyInto() " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
