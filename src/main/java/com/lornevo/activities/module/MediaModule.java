/*
 * Loads media and document listings for one conversation, identified by teId. getMediaData
 * concatenates a read from the local MediaTopic_V_4 table with a network fetch, so cached topics
 * reach the listener before server topics, with a loading dialog shown on subscribe and dismissed
 * when the stream ends. getNetData saves each topic it parses from the server's JSON array through
 * ChatUtils.saveMediaTopic. getDocuments and getDocumentsNoLoading request one page of documents,
 * turn a non-1 code or a null list into an error, and tell the listener whether the page came back
 * short. The methods that return a Disposable let the caller cancel the request.
 */
package com.lornevo.activities.module;

import android.app.Activity;
import android.util.Log;

import com.lornevo.data.msgs.Topic;
import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.message.MessageService;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.LogEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.command.CommandCenter;
import org.util.SortedMap;

public class MediaModule {

    private static final String TAG = "MediaModule";


    /**
     * Runs on the io scheduler. A failing read is only printed, so it ends in a plain completion
     * and concat moves on to the network. A map is emitted only when at least one topic was read,
     * so the listener never gets an empty local result.
     */
    private Observable<SortedMap<String, Topic>> getLocalData(String teId, String tType, int getLimit) {
        return Observable.<SortedMap<String, Topic>>create(emitter -> {
            SortedMap<String, Topic> messages = new SortedMap();

            try {
                readLocalGalleryMessage(messages,
                        teId, getLimit, tType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (messages.size() > 0) {
                emitter.onNext(messages);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }


    public void getDocumentMedia(Activity activity, String mFilter, String type, String teId, Long ofs, int limit) {
        NetClient.create(MessageService.class)
                .getDocuments(mFilter,
                        type,
                        teId, "",
                        ofs, limit, "creationDate", false, true)
                .subscribeOn(Schedulers.io())
                .subscribe(mediaFileData -> {
                }, throwable -> Log.e(TAG, "getDocumentMedia: ", throwable));
    }

    /**
     * @param messages   本地读取结果
     * @param teId
     * @param getLimit
     * @param tType      消息类型
     * @throws DAOException
     */
    private void readLocalGalleryMessage(final SortedMap<String, Topic> messages, final String teId, final int getLimit, final String tType) throws DAOException {
        // The values fill the four placeholders in order: SID, TYPE, limit and offset. The offset
        // is always 0, so with getLimit 20 the args are teId, tType, "20" and "0", and the query
        // returns the 20 rows with the highest SEQ.
        List<String> argsList = new ArrayList<>();
        argsList.add(teId);
        argsList.add(tType);
        argsList.add(String.valueOf(getLimit));
        argsList.add(String.valueOf(0));
        String[] args = argsList.toArray(new String[argsList.size()]);

        TopicDAO topicDAO = DAOFactory.getInstance().getDAO(TopicDAO.class);

        // Each matching row becomes a Topic keyed by its id in the shared map, so two rows with
        // the same id leave one entry.
        topicDAO.queryBySQL("SELECT * FROM MediaTopic_V_4 WHERE SID =? AND TYPE =?  ORDER  BY SEQ DESC  limit ? offset ?", args, object -> {
            TopicDAOObject topicDAOObject = (TopicDAOObject) object;
            Topic topic = topicDAOObject.toTopic();
            messages.put(topic.getId(), topic);
            LogEx.d(TAG, "readLocalGalleryMessage teId = " + topic.getTopicEntityId() + " topic Id= " + topic.getId() + " seq = " + topic.getSequence());

            return true;
        });
    }

    /**
     * Fetches topics from the server relative to messageSeqArg in the direction given by way,
     * persists them and emits them as one map on the io scheduler.
     */
    public Observable<SortedMap<String, Topic>> getNetData(String teId, String msgFilter, Long messageSeqArg, int limit, String way) {
        return NetClient.create(MessageService.class).getMediaTopic(teId,
                messageSeqArg, limit, msgFilter, way)
                .compose(RxHelper.handleResult())
                .flatMap(ja -> {
                    SortedMap<String, Topic> messages = new SortedMap<>();
                    // Walks the array from the last element to the first; for three elements the
                    // order is indices 2, 1, 0.
                    for (int j = ja.size() - 1; j >= 0; j--) {//逆向循环
                        JsonElement jsonElement = ja.get(j);
                        if (jsonElement != null && jsonElement.isJsonObject()) {
                            JsonObject topicJsonObj = jsonElement.getAsJsonObject();
                            JsonElement contentTypeElem = topicJsonObj.get("contentType");
                            // Elements that are not objects or lack contentType are skipped. A
                            // parse or save failure drops only that topic and the loop continues.
                            if (contentTypeElem != null) {
                                Topic topic = Topic.createInstanceByContentType(contentTypeElem.getAsString());
                                try {
                                    topic.fromJsonObject(topicJsonObj);
                                    // The save happens before the put, so a topic whose save
                                    // throws is kept out of the emitted map.
                                    ChatUtils.saveMediaTopic(topic);
                                    messages.put(topic.getId(), topic);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    }

                    // Unlike getLocalData, the map is always emitted, even when empty, so the
                    // listener gets a network result on every successful call.
                    return Observable.<SortedMap<String, Topic>>create(emitter -> {
                        emitter.onNext(messages);
                        emitter.onComplete();
                    });
                }).subscribeOn(Schedulers.io());
    }

    protected void showLoadingDialog(Activity context) {
        // Cancelling the dialog cancels every command matching "/lornevo/.*", not just this
        // request.
        ProgressDialogUtil.showLoading(context, dialog1 -> {

            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog1.dismiss();

        });
    }

    public Disposable getMediaData(Activity activity, String teId, Long messageSeqArg, String properDirection, int limit, String msgFilter, RequestMediaListener requestMediaListener) {
        // concat subscribes to the network source only after the local one completes, so onSuccess
        // can run twice: first with cached topics, then with server topics. The local read is
        // fixed to type "file". Passing true to observeOn delays a network error until the local
        // result already queued has been delivered.
        return Observable.concat(getLocalData(teId, "file", limit), getNetData(teId, msgFilter, messageSeqArg, limit, properDirection))
                .observeOn(AndroidSchedulers.mainThread(), true)
                .doOnSubscribe(disposable -> this.showLoadingDialog(activity))
                .doFinally(() -> ProgressDialogUtil.dismiss(activity))
                .subscribe(sortedMap -> {
                    requestMediaListener.onSuccess(limit, sortedMap);
                }, throwable -> {
                    requestMediaListener.onError();
                    Log.e(TAG, "getMediaData: ", throwable);
                });
    }

    /**
     * Same request and checks as getDocuments, but without the loading dialog.
     */
    public Disposable getDocumentsNoLoading(Activity activity, String filter, String type, String teId, long originId, int pageCount, RequestResultListener<List<MediaFileData.DocumentsBean>> otherFileListener) {
        return NetClient.create(MessageService.class).getDocuments(filter, type, teId, "", originId, pageCount, "creationDate", false, true)
                .subscribeOn(Schedulers.io()).flatMap(mediaFileData -> {
                    // Any response code other than 1 becomes an error carrying that code, which
                    // reaches the listener's onError.
                    if (mediaFileData.getCode() != 1) {
                        return Observable.error(new HttpRuntimeException(mediaFileData.getCode(), "get documents error"));
                    }
                    if (mediaFileData.getDocuments() != null) {
                        return Observable.<List<MediaFileData.DocumentsBean>>create(emitter -> {
                            emitter.onNext(mediaFileData.getDocuments());
                            emitter.onComplete();
                        });
                    }
                    // A null document list is also sent to onError instead of onSuccess with an
                    // empty page.
                    return Observable.error(new HttpRuntimeException("empty"));
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(documentsBeans -> {
                    // A page shorter than requested means the end was reached. With pageCount 20,
                    // 12 documents give noMore true, while exactly 20 give false even when nothing
                    // remains, so one more request is then needed to find the end.
                    boolean noMore = pageCount > documentsBeans.size();
                    otherFileListener.onSuccess(noMore, documentsBeans);
                }, throwable -> {
                    otherFileListener.onError(throwable.getMessage());
                });
    }

    public Disposable getDocuments(Activity activity, String filter, String type, String teId, long originId, int pageCount, RequestResultListener<List<MediaFileData.DocumentsBean>> otherFileListener) {
        return NetClient.create(MessageService.class).getDocuments(filter, type, teId, "", originId, pageCount, "creationDate", false, true)
                .subscribeOn(Schedulers.io()).flatMap(mediaFileData -> {
                    if (mediaFileData.getCode() != 1) {
                        return Observable.error(new HttpRuntimeException(mediaFileData.getCode(), "get documents error"));
                    }
                    if (mediaFileData.getDocuments() != null) {
                        return Observable.<List<MediaFileData.DocumentsBean>>create(emitter -> {
                            emitter.onNext(mediaFileData.getDocuments());
                            emitter.onComplete();
                        });
                    }
                    return Observable.error(new HttpRuntimeException("empty"));
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> this.showLoadingDialog(activity))
                .doFinally(() -> ProgressDialogUtil.dismiss(activity))
                .subscribe(documentsBeans -> {
                    boolean noMore = pageCount > documentsBeans.size();
                    otherFileListener.onSuccess(noMore, documentsBeans);
                }, throwable -> {
                    otherFileListener.onError(throwable.getMessage());
                });
    }

    public interface RequestMediaListener {
        void onError();

        void onSuccess(int limit, SortedMap<String, Topic> sortedMap);
    }


    public interface RequestResultListener<T> {
        void onError(String msg);

        void onSuccess(boolean noMore, T data);
    }
}
