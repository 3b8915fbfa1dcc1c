/*
 * Keeps the signed-in user's session in shared preferences and mirrors it into the Runtime
 * singleton. handleCommand intercepts calls by method name: it answers getCurrentUser from memory
 * or preferences, runs logout cleanup after the wrapped call succeeds, and writes user updates
 * directly. The two static transformers do login saving and logout clearing inside RxJava chains,
 * each emitting true once per upstream item. SPKEY_USER_STATUS ties these paths together: login
 * writes NORMAL, logout writes LOGOUT, and getCurrentUser restores a persisted user only when it
 * reads NORMAL.
 */
package com.lornevo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lornevo.data.SimpleUser;
import com.lornevo.http.login.LoginResponce;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.modules.ScanStickerManager;
import com.lornevo.util.Conf;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ObjectPersistent;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.Collection;
import java.util.TreeSet;

import org.command.CommandCenter;

/**
 * Each routed call reaches handleCommand with the target object, the method and its arguments;
 * names not matched there are passed on unchanged through m.invoke.
 */
public class UserStorage extends SharePreferenceStorage {
    private static final String TAG = UserStorage.class.getName();

    /**
     * Preference keys used with userSp; several other keys (firmdomain, wholedomain, acldomain,
     * acucomserver, needChangePwd, changePwdReason, curversion) are written as string literals
     * further down instead of through constants.
     */
    public static final String SPKEY_CURRENT_SID = "sid";
    public static final String SPKEY_CURRENT_SERVER = "s";
    public static final String SPKEY_RES_SERVER = "resServer";
    public static final String SPKEY_ACCOUNT = "account";
    public static final String SPKEY_LOCALPATH = "localPath";
    public static final String SPKEY_CURRENT_USER = "currentUser";
    public static final String SPKEY_USER_STATUS = "userStatus";
    public static final String SPKEY_TCP_HOST = "tcpHost";
    public static final String SPKEY_TCP_PORT = "tcpPort";
    public static final String SPKEY_TCP_AESKEY = "aesKey";
    public static final String SPKEY_TCP_ENDB = "tcpendb";
    public static final String SPKEY_TCP_HBT = "tcpHbt";


    public static final String SPKEY_FILE_PRE_ENABLE = "filePreEnable";
    public static final String SPKEY_FILE_PRE_SUFFIXS = "filePreSuffixs";


    /**
     * Preferences read and written by handleCommand and reset; the static transformers fetch their
     * own instance through getSharedPreferences().
     */
    private SharedPreferences userSp;

    /**
     * Status values stored under SPKEY_USER_STATUS; NO_USER is only the default returned when the
     * key is absent, for example after reset() has cleared everything.
     */
    public static final int NO_USER = -1;
    public static final int LOGOUT = 0;
    public static final int NORMAL = 1; //表示用户是登录状态


    public UserStorage() {
        userSp = getSharedPreferences();
    }

    /**
     * Matching is by substring and in order, so any method whose name contains "login" throws, and
     * a name containing "getCurrentUser" always takes the first branch.
     */
    @Override
    public Object handleCommand(Object obj, StorageIntercepter.AcuMethod m, Object[] args) throws Throwable {
        String method = m.getName();
        if (method.contains("getCurrentUser")) {

            // A user already in memory wins; the sid is reloaded from preferences only when the
            // runtime has none, and stays null if none was stored.
            SimpleUser user = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
            if (user != null) {
                if (com.lornevo.runtime.Runtime.getInstance().getSid() == null) {
                    String sid = userSp.getString(SPKEY_CURRENT_SID, null);
                    DataUtil.logInfoNullPionter("sid", sid, " method UserStorage getCurrentUser");
                    com.lornevo.runtime.Runtime.getInstance().setSid(sid);
                }
                return user;
            } else {
                String userStr = userSp.getString(SPKEY_CURRENT_USER, null);
                // With nothing in memory, a stored user is restored only if its entry exists and
                // status is NORMAL (1); after logout the status reads LOGOUT (0) and after reset()
                // the default NO_USER (-1), so both cases return null.
                if (userStr == null || userSp.getInt(SPKEY_USER_STATUS, NO_USER) != NORMAL) {
                    return null;
                }
                SimpleUser sUser = (SimpleUser) ObjectPersistent.getObject(userSp, SPKEY_CURRENT_USER);
                // Restoring caches the user and sid in the runtime, so later calls take the
                // in-memory branch above.
                com.lornevo.runtime.Runtime.getInstance().setCurrentUser(sUser);
                String sid = userSp.getString(SPKEY_CURRENT_SID, null);
                com.lornevo.runtime.Runtime.getInstance().setSid(sid);
                return sUser;
            }

        } else if (method.contains("login")) {
            // Calls whose name contains "login" are answered with a bare Exception and never reach
            // the target method.
            throw new Exception();
        } else if (method.contains("logout")) {
            // Both services are stopped before the wrapped logout runs, whatever it returns.
            DataUtil.closeReportLocationService();
            DataUtil.terminateHailStormService();
            Object result = m.invoke(obj, args);

            // Cleanup runs only when the wrapped method returns Boolean true; false, null or a
            // non-Boolean result leaves state untouched, and null is returned in every case.
            if (result instanceof Boolean && (Boolean) result) {
                try {
                    CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterAllEventListeners");
                    CommandCenter.getInstance().cancelCommand(".*");
                } finally {
                    // The finally block resets the runtime and rewrites preferences even if
                    // unregistering listeners or cancelling commands throws; that exception still
                    // propagates afterwards.
                    com.lornevo.runtime.Runtime.getInstance().reset(true);

                    // Account, local path and both domain values are read before clear() and put
                    // back, so only these and status LOGOUT survive a logout.
                    String account = userSp.getString(SPKEY_ACCOUNT, null);
                    String firmdomain = userSp.getString("firmdomain", null);
                    String wholedomain = userSp.getString("wholedomain", null);
                    String localPath=userSp.getString(SPKEY_LOCALPATH,null);
                    Editor editor = userSp.edit();
                    editor.clear();
                    editor.putString(SPKEY_ACCOUNT, account);
                    editor.putString(SPKEY_LOCALPATH,localPath);
                    editor.putString("firmdomain", firmdomain);
                    editor.putString("wholedomain", wholedomain);
                    editor.putInt(SPKEY_USER_STATUS, LOGOUT);
                    // commit() writes synchronously, so the cleared state is stored before this
                    // method returns.
                    editor.commit();
                }
            }
            return null;
        } else if (method.contains("updateUser2Sp")) {
            // The user is written straight to preferences; the target method is not called and the
            // runtime's current user is not changed.
            SimpleUser user = (SimpleUser) args[0];
            ObjectPersistent.saveObject(userSp, user, SPKEY_CURRENT_USER);
            return null;
        }
        return m.invoke(obj, args);
    }

    @Override
    public void reset() {
        Editor editor = userSp.edit();
        editor.clear();
        editor.putString("curversion", Utils.
                getCurVersionCode());
        editor.commit();
    }

    /*用户登录后保存用户数据，账号变更时清理旧账号的数据*/
    public static ObservableTransformer<LoginResponce, Boolean> handleLoginStorage() {
        // Each login response becomes its own Observable whose work runs on subscription; an
        // exception thrown inside subscribe reaches the chain as an error instead of a value.
        return upstream -> upstream.flatMap(new Function<LoginResponce, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(LoginResponce responce) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                        SharedPreferences userSp = getSharedPreferences();
                        SimpleUser user = responce.getUser();
                        com.lornevo.runtime.Runtime.getInstance().setLornevoServer("https://" + responce.getHost());
                        Logger.t(TAG).d(user);
                        ScanStickerManager mSm = new ScanStickerManager();
                        mSm.scanStickerToRemove();
                        LogEx.d(TAG, "mName is login before login host==" + Conf.getHailStormHost()
                                + " port==" + Conf.getHailStormPort() + "  sEndFlag==" +
                                com.lornevo.runtime.Runtime.getInstance().getTcpEndb());
                        LogEx.d(TAG, "mName is login after login host==" + Conf.getHailStormHost()
                                + " port==" + Conf.getHailStormPort() + "  sEndFlag==" +
                                com.lornevo.runtime.Runtime.getInstance().getTcpEndb());
                        // Old account, domains and sid are read before the account-change branch
                        // can reset storages, so the domains can be written back below and the old
                        // sid compared with the new one.
                        String account = userSp.getString(SPKEY_ACCOUNT, null);
                        String firmdomain = userSp.getString("firmdomain", null);
                        String wholedomain = userSp.getString("wholedomain", null);
                        String sid = userSp.getString(SPKEY_CURRENT_SID, null);


                        // From here the runtime holds the new session, so the getters used below
                        // return these fresh values.
                        com.lornevo.runtime.Runtime.getInstance().
                                setSid(responce.getAclsid());
                        com.lornevo.runtime.Runtime.getInstance().
                                setUserId(user.getId());
                        com.lornevo.runtime.Runtime.getInstance().setServer(responce.getServer());
                        com.lornevo.runtime.Runtime.getInstance().setResServer(responce.getUpload());
                        com.lornevo.runtime.Runtime.getInstance().setCurrentUser(user);

                        com.lornevo.runtime.Runtime.getInstance().setTcpHost(responce.getWss().getHost());
                        com.lornevo.runtime.Runtime.getInstance().setNeedChangePwd(responce.isChangePwd());
                        com.lornevo.runtime.Runtime.getInstance().setChangePwdReason(responce.getChangePwdReason());

                        // A stored account that differs from the returned one resets every storage
                        // the interceptor holds, clears the flags preferences, the do-not-disturb
                        // set and system settings; a null stored account skips all of this.
                        if (account != null && !account.equals(user.getAccount())) {
                            LogEx.d(TAG, " sp account == " + account
                                    + " server back account == " + user.getAccount()
                                    + " not equals will clearn older account data !!!!!");

                            StorageIntercepter intercepter = (StorageIntercepter) CommandCenter.
                                    getInstance().getIntercepter();
                            Collection<Storage> storages = intercepter.values();
                            for (Storage s : storages) {
                                s.reset();
                            }
                            Editor editor = com.lornevo.runtime.Runtime.getInstance().
                                    getContext().getSharedPreferences("flags", Context.MODE_PRIVATE).edit();
                            editor.clear();
                            editor.commit();

                            DataUtil.updateDoNotDisturb(new TreeSet<String>());
                            DataUtil.clearSysSetingData();
                            DataUtil.setSyncCookieByJsFlag(false);
                        }
                        // The cookie-sync flag is cleared unless the old stored sid equals the new
                        // one: stored abc and new abc keeps it, stored null or stored abc with new
                        // xyz clears it.
                        if (sid != null && com.lornevo.runtime.Runtime.getInstance().getSid().equals(sid)) {
                        } else {
                            DataUtil.setSyncCookieByJsFlag(false);
                        }
                        // No clear() is done on this path, so any key not rewritten below keeps
                        // its earlier value.
                        ObjectPersistent.saveObject(userSp, user, SPKEY_CURRENT_USER);
                        Editor editor = userSp.edit();
                        editor.putString("firmdomain", firmdomain);
                        editor.putString("wholedomain", wholedomain);
                        editor.putInt(SPKEY_USER_STATUS, NORMAL);
                        editor.putString(SPKEY_ACCOUNT, user.getAccount());
                        // The local icon path is replaced only when the user has an icon;
                        // otherwise the stored path stays.
                        if (user.getIcon() != null) {
                            editor.putString(SPKEY_LOCALPATH,
                                    DataUtil.getIconStorePathByUrl(DataUtil.getIconPath(Utils.getSDAbsPath()),
                                            DataUtil.formatImageUrl(user.getIcon())));
                        }
                        editor.putString(SPKEY_CURRENT_SID, responce.getAclsid());
                        editor.putString(SPKEY_CURRENT_SERVER, com.lornevo.runtime.Runtime.getInstance().getServer());
                        editor.putString(SPKEY_RES_SERVER, com.lornevo.runtime.Runtime.getInstance().getResServer());
                        // Runtime values are copied only when set: null strings and non-positive
                        // numbers are skipped, so a port of 0, for example, leaves any previously
                        // stored port in place.
                        if (com.lornevo.runtime.Runtime.getInstance().getAcldomain() != null) {
                            editor.putString("acldomain", com.lornevo.runtime.Runtime.getInstance().getAcldomain());
                        }
                        if (com.lornevo.runtime.Runtime.getInstance().getLornevoServer() != null) {
                            editor.putString("acucomserver", com.lornevo.runtime.Runtime.getInstance().getLornevoServer());
                        }
                        if (com.lornevo.runtime.Runtime.getInstance().getTcpHost() != null) {
                            editor.putString(SPKEY_TCP_HOST, com.lornevo.runtime.Runtime.getInstance().getTcpHost());
                        }
                        if (com.lornevo.runtime.Runtime.getInstance().getAesKey() != null) {
                            editor.putString(SPKEY_TCP_AESKEY, com.lornevo.runtime.Runtime.getInstance().getAesKey());
                        }
                        if (com.lornevo.runtime.Runtime.getInstance().getTcpPort() > 0) {
                            editor.putInt(SPKEY_TCP_PORT, com.lornevo.runtime.Runtime.getInstance().getTcpPort());
                        }
                        if (com.lornevo.runtime.Runtime.getInstance().getTcpEndb() != null) {
                            editor.putString(SPKEY_TCP_ENDB, com.lornevo.runtime.Runtime.getInstance().getTcpEndb());
                        }
                        if (com.lornevo.runtime.Runtime.getInstance().getTcpHbt() > 0) {
                            editor.putLong(SPKEY_TCP_HBT, com.lornevo.runtime.Runtime.getInstance().getTcpHbt());
                        }
                        // The enable flag is always written; the suffix set only when non-empty,
                        // so an empty set keeps the stored one.
                        editor.putBoolean(SPKEY_FILE_PRE_ENABLE, com.lornevo.runtime.Runtime.getInstance().isFilePreEnable());
                        if (com.lornevo.runtime.Runtime.getInstance().getFilePreSuffixs().size() > 0) {
                            editor.putStringSet(SPKEY_FILE_PRE_SUFFIXS, com.lornevo.runtime.Runtime.getInstance().getFilePreSuffixs());
                        }
                        // needChangePwd is written only when true, and the reason only alongside
                        // it and when non-null.
                        if (com.lornevo.runtime.Runtime.getInstance().isNeedChangePwd()) {
                            editor.putBoolean("needChangePwd", com.lornevo.runtime.Runtime.getInstance().isNeedChangePwd());
                            if (com.lornevo.runtime.Runtime.getInstance().getChangePwdReason() != null) {
                                editor.putString("changePwdReason", com.lornevo.runtime.Runtime.getInstance().getChangePwdReason());
                            }
                        }
                        // The commit result is only logged; true is emitted whether or not the
                        // write succeeded.
                        boolean success = editor.commit();
                        Logger.t(TAG).d("save user info success ??:" + success);
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    public static ObservableTransformer<String, Boolean> handleLogoutStorage() {
        // The upstream string is not read; each item triggers one logout cleanup and one emitted
        // true.
        return upstream -> upstream.flatMap(new Function<String, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(String s) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Same steps as the logout branch of handleCommand, but without a wrapped
                        // call or result check, and saved with apply(), which queues the write
                        // instead of waiting for it.
                        DataUtil.closeReportLocationService();
                        DataUtil.terminateHailStormService();
                        SharedPreferences userSp = getSharedPreferences();
                        try {
                            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterAllEventListeners");
                            CommandCenter.getInstance().cancelCommand(".*");
                        } finally {
                            com.lornevo.runtime.Runtime.getInstance().reset(true);

                            String account = userSp.getString(SPKEY_ACCOUNT, null);
                            String firmdomain = userSp.getString("firmdomain", null);
                            String wholedomain = userSp.getString("wholedomain", null);
                            String localPath=userSp.getString(SPKEY_LOCALPATH,null);
                            Editor editor = userSp.edit();
                            editor.clear();
                            editor.putString(SPKEY_ACCOUNT, account);
                            editor.putString(SPKEY_LOCALPATH,localPath);
                            editor.putString("firmdomain", firmdomain);
                            editor.putString("wholedomain", wholedomain);
                            editor.putInt(SPKEY_USER_STATUS, LOGOUT);
                            editor.apply();
                            // Emitting inside finally means true and completion are sent even when
                            // unregistering or cancelling threw.
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }
                });
            }
        });
    }
}
