/*
 * Wraps three SessionService requests: how far a user has read in a conversation, a mixed search
 * by keyword, and a version check. Each method builds the call, applies RxHelper's schedulers
 * (plus handleResult where the response is wrapped), subscribes, and returns the Disposable,
 * reporting results through HttpRequestListener or RequestListener. The search and the version
 * check call showLoading on subscribe and hideLoading when the stream ends either way. The version
 * check also records the check time and stores the version on the Runtime singleton before
 * notifying.
 */
package com.lornevo.activities.module;

import com.lornevo.data.AcuVersion;
import com.lornevo.data.TopicRead;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.session.GetTopicReadInfoRequest;
import com.lornevo.http.session.SessionService;
import com.lornevo.http.session.resp.SearchUserResp;
import com.lornevo.util.DataUtil;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SessionModule {

    private static final String TAG = "SessionModule";

    //获取一条消息的读取情况
    public Disposable getTopicReadInfo(String teId, String uid, HttpRequestListener<TopicRead> httpRequestListener) {
        GetTopicReadInfoRequest request = new GetTopicReadInfoRequest();
        request.setUid(uid);
        // The unwrapped result is a sequence number, which is combined with the teId and uid from
        // the call into a TopicRead.
        return NetClient.create(SessionService.class).getTopicReadInfo(teId, request).compose(RxHelper.handleResult()).compose(RxHelper.applySchedulers())
                .subscribe(aLong -> {
                    Logger.d("getTopicReadInfo:" + aLong);
                    TopicRead topicRead = new TopicRead();
                    topicRead.setTopicEntityId(teId);
                    topicRead.setSequence(aLong);
                    topicRead.setUserId(uid);
                    httpRequestListener.onSuccess(topicRead);
                }, throwable -> {
                    Logger.e(throwable, "getTopicReadInfo");
                    httpRequestListener.onError(throwable.getMessage());
                });
    }

    public Disposable searchMixDataByKeyNew(String skey, RequestListener<SearchUserResp> listener) {
        // Two forms of the key are sent: the raw key and a wrapped one. For "abc" the wrapped form
        // is ":(abc)", which URL-encodes to "%3A%28abc%29".
        String wrappedKey = ":(" + skey + ")";
        try {
            // Java accepts "utf8" as a name for UTF-8. If the encoding were rejected, the catch
            // path returns null without calling the listener.
            String encodedKey = URLEncoder.encode(skey, "utf8");
            String encodedContentKey = URLEncoder.encode(wrappedKey, "utf8");
            return NetClient.create(SessionService.class).searchMixDataByKeyNew(encodedKey, encodedContentKey)
                    .compose(RxHelper.applySchedulers())
                    .doOnSubscribe(disposable -> listener.showLoading())
                    .doFinally(listener::hideLoading)
                    .subscribe(listener::onSuccess, throwable -> {
                        listener.error(throwable.getMessage());
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Callers must allow for a null Disposable here, which means no request was started.
        return null;
    }

    /**
     * 检查新版本
     */
    public Disposable checkNewVersion(final String currentVersionName, RequestListener<AcuVersion> listener) {
        return NetClient.create(SessionService.class).checkNewVersion(currentVersionName)
                .compose(RxHelper.handleResult())
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable -> listener.showLoading())
                .doFinally(listener::hideLoading)
                .subscribe(versionInfo -> {
                    Logger.t(TAG).d("getVersionFromServer" + versionInfo);
                    // The check time and the Runtime version are stored before onSuccess, so the
                    // listener already sees the new version in the runtime.
                    DataUtil.updateLatestCheckVersionTime(versionInfo.getCheckTime());
                    com.lornevo.runtime.Runtime.getInstance().setAcuVersion(versionInfo);
                    listener.onSuccess(versionInfo);
                }, throwable -> {
                    // On failure the error is only logged: the listener gets hideLoading but never
                    // error.
                    Logger.t(TAG).e(throwable, "checkNewVersion");
                });
    }

    public interface RequestListener<T> {
        void showLoading();

        void onSuccess(T data);

        void error(String msg);

        void hideLoading();
    }
}
