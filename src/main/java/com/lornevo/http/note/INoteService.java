package com.lornevo.http.note;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * Notes on the chat server; the path and keys are NoteModuleImpl.getNoteTimeLineData's.
 */
public interface INoteService {

    /**
     * The latest notes of all chats with update times between start and end, at most limit; uid
     * narrows them to one author.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/note/latest")
    Observable<GetTimeLineResult> getTimeLineDatas(@Query("s") long start, @Query("e") long end, @Query("l") int limit,
                                                   @Query("uid") String uid);
}
