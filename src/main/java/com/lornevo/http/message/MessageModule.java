/*
 * Builds the reactive network calls for messages: it fetches the readers of a topic and posts a
 * note to one or more recipients once the note's attachments are uploaded. sendNoteFromWallPost
 * runs UploadModule's upload first and passes the emitted note into sendNote. sendNote serializes
 * the note into a multipart form and picks the single-recipient or multi-recipient endpoint. It
 * then writes the server-assigned id and timestamps back onto the same NoteMessage object. One
 * shared instance is created on first use and keeps no per-call state, because each call creates
 * its service through NetClient.
 */
package com.lornevo.http.message;

import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.http.NetClient;
import com.lornevo.http.Result;
import com.lornevo.http.RxHelper;
import com.lornevo.http.message.responce.PostNoteResponse;
import com.lornevo.http.upload.ProgressRequestBody;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.util.DataUtil;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MessageModule {
    private static final String TAG = "MessageModule";
    private static MessageModule mMessageModule;

    private MessageModule() {

    }

    public static MessageModule getInstance() {
        if (mMessageModule == null) {
            synchronized (MessageModule.class) {
                if (mMessageModule == null) {
                    mMessageModule = new MessageModule();
                }
            }
        }
        return mMessageModule;
    }

    /**
     * Packs the "readers" action with the topic sequence, offset and limit into a request body for
     * topic teId. The reply passes through RxHelper's result handling and then its scheduler
     * transformer.
     */
    public Observable<JsonElement> getTopicReaders(String teId, long tSeq, int offset, int limit) {
        GetReadersRequest request = new GetReadersRequest();
        request.setAction("readers");
        request.setL(limit);
        request.setOffset(offset);
        request.setSeq(tSeq);
        return NetClient.create(MessageService.class)
                .getTopicReaders(teId, request)
                .compose(RxHelper.handleResult())
                .compose(RxHelper.applySchedulers());
    }

    /**
     * Turns each entry into a multipart/form-data text body and maps a null value to an empty
     * string, so every key survives. For example, {"a": null} still yields an "a" body.
     * generateMultipartRequestBody below drops such keys instead.
     */
    public static Map<String, RequestBody> generateRequestBody(Map<String, String> requestDataMap) {
        Map<String, RequestBody> requestBodyMap = new HashMap<>();

        for (String key : requestDataMap.keySet()) {
            requestBodyMap.put(key, RequestBody.create(
                    MediaType.parse("multipart/form-data"), requestDataMap.get(key) == null ? "" : requestDataMap.get(key)));
        }
        return requestBodyMap;
    }

    /**
     * Skips null values, so a map whose values are all null leaves the builder with no parts, and
     * OkHttp refuses to build an empty multipart body.
     */
    private static RequestBody generateMultipartRequestBody(Map<String, String> requestDataMap) {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        for (String key : requestDataMap.keySet()) {
            String value = requestDataMap.get(key);
            if (value != null) {
                builder.addFormDataPart(key, value);
            }

        }
        // Without this call OkHttp labels the body multipart/mixed, so the form-data type has to
        // be set explicitly.
        builder.setType(MediaType.parse("multipart/form-data"));
        return builder.build();
    }

    /**
     * The upload must emit the note, with its uploaded resource ids set, before sendNote runs, so
     * a failed upload means the note is never posted. An empty uploadRes map lets the note pass
     * straight through.
     */
    public Observable<NoteMessage> sendNoteFromWallPost(NoteMessage noteMessage, List<String> tIds, HashMap<String, String> uploadRes, ProgressRequestBody.ProgressListener fileUploadProgress) {
        return UploadModule.getInstance().uploadFileFromWallPost(noteMessage, uploadRes, fileUploadProgress)
                .flatMap(data -> sendNote(data, tIds));

    }

    private Observable<NoteMessage> sendNote(NoteMessage noteMessage, List<String> tIds) {

        HashMap<String, String> map = new HashMap<>();
        map.put("note", noteMessage.toPageJson());

        Observable<Result<PostNoteResponse>> backObservable = null;
        MessageService messageService = NetClient.create(MessageService.class);

        RequestBody requestBody = generateMultipartRequestBody(map);

        // A single id goes to the single-recipient endpoint. Several ids are joined with commas,
        // so ["a","b","c"] becomes "a,b,c".
        if (tIds.size() == 1) {
            backObservable = messageService.sendNote(tIds.get(0), requestBody);
        } else if (tIds.size() > 1) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < tIds.size(); i++) {
                builder.append(tIds.get(i));
                if (i != tIds.size() - 1) {
                    builder.append(",");
                }
            }
            backObservable = messageService.sendNoteForMorePeople(builder.toString(), requestBody);
        }
        // Only an empty id list leaves backObservable null, and it becomes an error stream instead
        // of a request.
        if (backObservable == null) {
            return Observable.error(new IllegalArgumentException("参数错误"));
        }
        return backObservable
                .compose(RxHelper.handleResult())
                .map(data -> {
                    noteMessage.setcId(data.getId());
                    noteMessage.setCreateTime(data.getCreateTime());
                    noteMessage.setUpdateTime(data.getUpdateTime());
                    DataUtil.reNameLocalFileByNoteMessage(noteMessage);
                    return noteMessage;
                });
    }
}
