package com.calviren.tccore.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calviren.tccore.error.CoreException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking JSON requests of the conference core; call them off the main thread.
 */
public class HttpUtils {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Posts param as a JSON body and returns the JSON object the server answers. headers may be
     * null. A status other than 2xx throws a CoreException carrying the status code.
     */
    public static JSONObject post(String url, JSONObject param, Map<String, String> headers) throws IOException, CoreException {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON_TYPE, param == null ? "{}" : param.toJSONString()));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            String body = response.body() != null ? response.body().string() : null;
            if (!response.isSuccessful()) {
                throw new CoreException(response.code(), "Http post " + url + " failed, " + response.code() + " " + body);
            }
            return JSON.parseObject(body);
        }
    }
}
