/*
 * Lazily builds one shared Retrofit, with Gson conversion and RxJava2 call adapters, and create
 * turns service interfaces into implementations backed by it. Its OkHttp client first runs an
 * interceptor that reads a url_name request header and, for four known values, swaps the request's
 * scheme, host and port while keeping its path and query; any other request goes out unchanged.
 * The logging interceptor is added second, so it sees the rewritten request.
 */
package com.calviren.http;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetClient {

    private static NetClient mNetClient;

    private String KEY_URL_NAME = "url_name";

    private final Retrofit mRetrofit;

    private NetClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Example: a request whose header matches a case and whose url ends in /a?b=1 keeps /a?b=1
        // but takes the matched scheme, host and port. An unknown value or a missing header leaves
        // partialUrl null, and the request is sent as is.
        Interceptor urlInterceptor = chain -> {
            final Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            String url_name = request.header(KEY_URL_NAME);
            if (url_name != null) {
                HttpUrl entireUrl = request.url();
                HttpUrl partialUrl = null;
                switch (url_name) {
                    case "location":
                        partialUrl = HttpUrl.parse("https://maps.googleapis.com");
                        break;
                    case "amap_location":
                        partialUrl = HttpUrl.parse("https://restapi.amap.com");
                        break;
                    case "im_webrtc_getentercode":
                        partialUrl = HttpUrl.parse("https://192.168.80.248");
                        break;
                    case "im_webrtc_conference":
                        partialUrl = HttpUrl.parse("https://conference-server.example:8066");
                        break;
                }
                if (partialUrl != null) {
                    // port() comes from the parsed url, so a replacement without an explicit port
                    // gets its scheme's default port.
                    entireUrl = entireUrl.newBuilder()
                            .scheme(partialUrl.scheme())
                            .host(partialUrl.host())
                            .port(partialUrl.port())
                            .build();
                    return chain.proceed(
                            builder.url(entireUrl)
                                    .build()
                    );
                }
            }
            return chain.proceed(request);
        };

        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .addInterceptor(urlInterceptor)
                .addInterceptor(loggingInterceptor)
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl("https://api-server.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 获取NetClient实例
     */
    public static NetClient getInstance() {
        // The second check inside the class lock stops a thread that waited on the lock from
        // building another client after the first thread finished.
        if (mNetClient == null) {
            synchronized (NetClient.class) {
                if (mNetClient == null) {
                    mNetClient = new NetClient();
                }
            }
        }
        return mNetClient;
    }


    /**
     * 由泛型绑定的 xxxApi.class生成对应xxxApi实例
     */
    public static <T> T create(final Class<T> serviceCls) {
        // Each call asks the shared Retrofit for a new implementation of the given interface; the
        // first call also builds the client.
        return getInstance().mRetrofit.create(serviceCls);
    }
}
