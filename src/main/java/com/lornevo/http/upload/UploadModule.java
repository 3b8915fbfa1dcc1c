/*
 * Uploads files to the resource server address held by Runtime and yields the server's JSON
 * result. Some methods return Observables for callers to chain, and others subscribe immediately
 * and report through UploadCallBack. Bodies come from local paths as octet-stream parts or from
 * content Uris through RequestBodyFileUri, and ProgressRequestBody wraps the bodies that report
 * progress. uploadLog runs three steps in a fixed order: zip the path, upload the zip, then put
 * the returned log rid into a feedback request and submit it. One shared instance is created on
 * first use.
 */
package com.lornevo.http.upload;

import android.net.Uri;
import android.util.Log;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.feedback.FeedbackRequest;
import com.lornevo.http.feedback.FeedbackService;
import com.lornevo.retrofit.RequestBodyFileUri;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.FileUtil;
import com.lornevo.util.ZipManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadModule {

    private static final String TAG = "UploadModule";
    private static UploadModule mUploadModule;

    private UploadModule() {

    }

    public static UploadModule getInstance() {
        if (mUploadModule == null) {
            synchronized (UploadModule.class) {
                if (mUploadModule == null) {
                    mUploadModule = new UploadModule();
                }
            }
        }
        return mUploadModule;
    }

    public Observable<JsonObject> uploadRes(Map<String, String> path) {
        // Rejects an empty map as well as a map whose values are all null. {"a":null,"b":null}
        // gives 2 nulls out of 2 entries, and an empty map gives 0 out of 0.
        if (Collections.frequency(path.values(), null) == path.size()) {
            return Observable.error(new IllegalArgumentException("错误的参数"));
        }
        MultipartBody part = createFilePart(path);

        if (part.size() == 0) {
            return Observable.error(new IllegalArgumentException("错误的参数"));
        }

        return upload(part);
    }

    /**
     * Each non-null path becomes a part whose key serves as both field name and filename. OkHttp
     * reads the file only when the body is written, so a missing file fails during the request,
     * not here.
     */
    private MultipartBody createFilePart(Map<String, String> path) {
        MediaType mediaType = MediaType.parse("application/octet-stream");
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (String key : path.keySet()) {
            String value = path.get(key);
            if (value != null) {
                builder.addPart(MultipartBody.Part.createFormData(key, key, RequestBody.create(mediaType, new File(value))));
            }
        }
        return builder.build();
    }


    /**
     * Fire-and-forget upload whose result and errors are only logged. The returned Disposable is
     * the caller's only way to cancel it.
     */
    public Disposable uploadUri(MediaTopic tp,Uri uri) {

        RequestBody requestBody = RequestBodyFileUri.create(uri);
        MultipartBody.Part part = MultipartBody.Part.createFormData(tp.getResourceId(), tp.getName(), requestBody);

        return NetClient.create(UploadService.class)
                .uploadFileUri(Runtime.getInstance().getResServer(), part)
                .compose(RxHelper.applySchedulers())
                .subscribe(jsonObject -> Logger.d("upload" + jsonObject),
                        throwable -> Logger.e(throwable, "upload"));

    }


    /**
     * Chooses the body source from whether the topic has a Uri, and leaves scheduling to the
     * caller.
     */
    public Observable<JsonObject> uploadTopicFile(MediaTopic topic) {
        if(topic.getUri()==null){
            //没有 Uri 时按本地文件路径上传
            MediaType mediaType = MediaType.parse("application/octet-stream");
            RequestBody requestBody = RequestBody.create(mediaType, new File(topic.getLocalPath()));
            MultipartBody.Builder builder=new MultipartBody.Builder();
            // Thumbnail topics send two parts: the thumbnail under gettResourceId, and the main
            // file under getResourceId. The main file uses the compressed copy when it exists on
            // disk and the original local path otherwise.
            if(topic instanceof ThumbnailMediaTopic){
                ThumbnailMediaTopic ttp=(ThumbnailMediaTopic)topic;
                builder.addPart(MultipartBody.Part.createFormData(topic.gettResourceId(),topic.getName(),RequestBody.create(mediaType,new File(ttp.getThumbnailLocalPath()))));
                if(FileUtil.isFileIsExist(ttp.getCompressedPath())){
                    builder.addPart(MultipartBody.Part.createFormData(topic.getResourceId(),topic.getName(),RequestBody.create(mediaType,new File(ttp.getCompressedPath()))));
                }else {
                    builder.addPart(MultipartBody.Part.createFormData(topic.getResourceId(),topic.getName(),RequestBody.create(mediaType,new File(ttp.getLocalPath()))));
                }
            }else {
                builder.addPart(MultipartBody.Part.createFormData(topic.getResourceId(),topic.getName(),requestBody));
            }
            MultipartBody body=builder.build();

            // Progress is only written to the debug log here.
            ProgressRequestBody progressRequestBody=new ProgressRequestBody(body, new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(ProgressModel progressModel) {
                    Log.d(TAG, "onProgress: "+progressModel);
                }
            });

            return NetClient.create(UploadService.class)
                    .uploadFile(Runtime.getInstance().getResServer(), progressRequestBody)
                    .compose(RxHelper.handleResult());
        }else {
            //有 Uri 时通过 Uri 上传
            RequestBody requestBody = RequestBodyFileUri.create(topic.getUri());
            MultipartBody.Part part = MultipartBody.Part.createFormData(topic.getResourceId(), topic.getName(), requestBody);
            return NetClient.create(UploadService.class)
                    .uploadFileUri(Runtime.getInstance().getResServer(), part)
                    .compose(RxHelper.handleResult());
        }
    }

    /**
     * The zip runs inside create, so it happens only on subscription, and an exception it throws
     * reaches the error handler. The callback receives the Disposable through showLoading so it
     * can cancel. hideLoading runs in doFinally, after success, error or disposal, and error
     * receives only the throwable's message.
     */
    public Disposable uploadLog(String filePath, FeedbackRequest feedbackRequest, UploadCallBack uploadCallBack){

        return Observable.create((ObservableEmitter<String> e) -> {
                    String filePaths= ZipManager.doZip(new File(filePath));
                    e.onNext(filePaths);
                    e.onComplete();
                }).flatMap((Function<String, ObservableSource<UpLoadResult>>) s -> {
                    File file = new File(s);
                    RequestBody requestFile =
                            RequestBody.create(
                                    MediaType.parse("multipart/form-data"),
                                    file
                            );
                    MultipartBody.Part body =
                            MultipartBody.Part.createFormData(file.getName(), file.getName(), requestFile);
                    return NetClient.create(UploadService.class)
                            .uploadFile(Runtime.getInstance().getResServer(), body)
                            .compose(RxHelper.handleResult());
                }).flatMap((Function<UpLoadResult, ObservableSource<Object>>) upLoadResult -> {
                    // getLogRid is null unless the upload response carries the "log.zip" key.
                    feedbackRequest.setLogRid(upLoadResult.getLogRid().getRid());
                    return NetClient.create(FeedbackService.class)
                            .feedback(feedbackRequest)
                            .compose(RxHelper.handleResult());
                }).compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable -> uploadCallBack.showLoading(disposable))
                .doFinally(() -> uploadCallBack.hideLoading())
                .subscribe(o -> uploadCallBack.success(o),
                throwable -> {
                    Logger.t(TAG).e(throwable,"upload error ");
                    uploadCallBack.error(throwable.getMessage());
                });
    }

    /**
     * Sends the file as a single part whose field name and filename are both the file's name.
     * Unlike uploadLog, it never calls the loading callbacks.
     */
    public Disposable uploadFile(String filePath, UploadCallBack uploadCallBack) {
        File file = new File(filePath);
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file
                );
        MultipartBody.Part body =
                MultipartBody.Part.createFormData(file.getName(), file.getName(), requestFile);
        return NetClient.create(UploadService.class)
                .uploadFile(Runtime.getInstance().getResServer(), body)
                .compose(RxHelper.handleResult())
                .compose(RxHelper.applySchedulers())
                .subscribe(o -> uploadCallBack.success(o), throwable -> uploadCallBack.error(throwable.getMessage()));
    }


    public Observable<NoteMessage> uploadFileFromWallPost(NoteMessage noteMessage, HashMap<String, String> path, ProgressRequestBody.ProgressListener progressListener) {
        // With no attachments, the note is emitted unchanged and no request is made.
        if (path.isEmpty()) {
            return Observable.just(noteMessage);
        }

        MediaType mediaType = MediaType.parse("application/octet-stream");
        MultipartBody.Builder builder = new MultipartBody.Builder();

        for (String key : path.keySet()) {
            // Null paths are not skipped here, so a null path makes new File throw
            // NullPointerException before any request.
            builder.addPart(MultipartBody.Part.createFormData(key, key, RequestBody.create(mediaType, new File(path.get(key)))));
        }

        MultipartBody multipartBody = builder.build();
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(multipartBody, progressListener);
        return NetClient.create(UploadService.class)
                .uploadFile(Runtime.getInstance().getResServer(), progressRequestBody)
                .compose(RxHelper.handleResult())
                .map(data -> {
                    HashMap<String, String> map = new HashMap<>();
                    if (data != null && !data.isJsonNull()) {
                        for (String key : path.keySet()) {
                            JsonElement jsonElement = data.get(key).getAsJsonObject().get("rid");
                            if (jsonElement != null) {
                                map.put(key, jsonElement.getAsString());
                            }
                        }
                    }
                    noteMessage.setUploadedResId(map);
                    return noteMessage;
                });
    }

    /**
     * Shared raw upload used by uploadRes, with result handling but no scheduler transformer.
     */
    private Observable<JsonObject> upload(RequestBody requestBody) {
        return NetClient.create(UploadService.class)
                .uploadFile(Runtime.getInstance().getResServer(), requestBody)
                .compose(RxHelper.handleResult());
    }

    /**
     * showLoading receives the running subscription's Disposable, and hideLoading follows success,
     * error or cancellation.
     */
    public interface UploadCallBack {
        void success(Object data);

        void error(String msg);

        void showLoading(Disposable disposable);

        void hideLoading();
    }

}
