package com.lornevo.http.sticker;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * Stickers on the chat server, on the paths of SessionModuleImpl's sticker calls.
 */
public interface StickerServcie {

    /**
     * {"code":1,"suit":{…}}.
     */
    @Headers("url_name:im_server")
    @GET("rest/apis/sticker/suit/{suitId}")
    Observable<JsonObject> getSuitById(@Path("suitId") String suitId);
}
