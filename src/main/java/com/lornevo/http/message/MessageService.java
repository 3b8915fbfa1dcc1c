package com.lornevo.http.message;

import com.lornevo.activities.module.MediaFileData;
import com.lornevo.http.Result;
import com.lornevo.http.message.responce.PostNoteResponse;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Message and note calls on the chat server.
 */
public interface MessageService {

    /**
     * The data is the array of users who read the message.
     */
    @Headers("url_name:im_server")
    @POST("rest/apis/robot/read")
    Observable<Result<JsonElement>> getTopicReaders(@Query("id") String teId, @Body GetReadersRequest request);

    /**
     * The data is the array of messages of one content type, from sequence seq on in the
     * direction way.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/chat/{teId}/topics")
    Observable<Result<JsonArray>> getMediaTopic(@Path("teId") String teId, @Query("o") Long seq, @Query("l") int limit,
                                                @Query("t") String type, @Query("w") String way);

    /**
     * Documents of one type sent in a chat whose name matches q (in part when fuzzy), sorted by sort,
     * a page of l from offset o.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/chat/search/document")
    Observable<MediaFileData> getDocuments(@Query("q") String filter, @Query("t") String type, @Query("teid") String teId,
                                           @Query("uid") String uid, @Query("o") Long offset, @Query("l") int limit,
                                           @Query("sort") String sort, @Query("asc") boolean asc, @Query("fuzzy") boolean fuzzy);

    /**
     * Posts a note (multipart part "note") to one chat.
     */
    @Headers("url_name:im_server")
    @POST("rest/apis/note/{teId}/notes")
    Observable<Result<PostNoteResponse>> sendNote(@Path("teId") String teId, @Body RequestBody body);

    /**
     * Posts the same note to several chats; teIds are joined with commas.
     */
    @Headers("url_name:im_server")
    @POST("rest/apis/note/batch/notes")
    Observable<Result<PostNoteResponse>> sendNoteForMorePeople(@Query("teids") String teIds, @Body RequestBody body);
}
