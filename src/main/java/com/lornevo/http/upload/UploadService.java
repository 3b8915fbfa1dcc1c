package com.lornevo.http.upload;

import com.lornevo.http.Result;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Multipart uploads to the upload server (Runtime.getResServer()). The data holds one entry
 * {"rid":…} per part, under the part's name.
 */
public interface UploadService {

    @Headers("url_name:res_upload")
    @POST
    Observable<Result<JsonObject>> uploadFile(@Url String url, @Body RequestBody body);

    @Multipart
    @Headers("url_name:res_upload")
    @POST
    Observable<Result<UpLoadResult>> uploadFile(@Url String url, @Part MultipartBody.Part file);

    @Multipart
    @Headers("url_name:res_upload")
    @POST
    Observable<Result<JsonObject>> uploadFileUri(@Url String url, @Part MultipartBody.Part file);
}
