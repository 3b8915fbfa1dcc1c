/*
 * Builds one shared Retrofit instance, created lazily. Its OkHttp client adds session headers,
 * keeps cookies in shared preferences, rewrites the target server, logs traffic and uses a 100 MB
 * disk cache. create() goes through getInstance(), so the first call fixes the base URL for the
 * life of the process. Header values and the server choice are read again on each request.
 * Interceptors run in the order they are added: headers first, then URL replacement, then logging.
 */
package com.lornevo.http;

import android.content.pm.ApplicationInfo;

import com.lornevo.http.cookie.CookieJarSave;
import com.lornevo.http.cookie.SharedPrefsCookiePersistorStore;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.net.CookieManager;
import java.net.CookiePolicy;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetClient {
    private final Retrofit mRetrofit;
    private static final String TAG = "NetClient";
    private static NetClient mNetClient;
    /**
     * Name of the request header that selects a server in replaceBaseUrlInterceptor. The header is
     * left on the request when it is forwarded.
     */
    private String KEY_URL_NAME = "url_name";
    String KEY_DOWNLOAD_NAME = "url_download";
    private static Cache sCache;

    /**
     * Synchronized so that concurrent first calls create a single Cache over the "HttpCache"
     * directory. 1024 * 1024 * 100 is 104,857,600 bytes.
     */
    public static synchronized Cache getCache() {
        if (sCache == null) {
            sCache = new Cache(new File(Runtime.getInstance().getContext().getCacheDir(), "HttpCache"), 1024 * 1024 * 100);
        }
        return sCache;
    }

    private NetClient(){
        // The second setLevel replaces the first; full bodies are logged only in debuggable builds.
        final HttpLoggingInterceptor httpLoggingInterceptor =
            new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BASIC)
                    .setLevel((Runtime.getInstance().getContext().getApplicationInfo().flags
                            & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                            ? HttpLoggingInterceptor.Level.BODY
                            : HttpLoggingInterceptor.Level.BASIC);

        // swaps scheme, host and port of the request for the server named in the url_name header or by the login type
        final Interceptor replaceBaseUrlInterceptor = chain -> {
            Request request = chain.request();
            Request.Builder newBuilder = request.newBuilder();
            // Without a url_name header the request skips this block and goes to the login_type
            // switch below.
            String urlName = request.header(KEY_URL_NAME);
            if (urlName != null) {
                HttpUrl oldHttpUrl = request.url();
                HttpUrl newBaseUrl;
                // Each case picks a base URL, but only its scheme, host and port are copied. A
                // request for /v1/items?x=1 keeps that path and query and only moves to the chosen
                // server.
                switch (urlName) {
                    case "ac_web":
                        newBaseUrl = HttpUrl.parse("https://accounts.service.example");
                        break;

                    case "res_upload":
                        // The resource server is read from Runtime on each request. If it does not
                        // parse, newBaseUrl is null and the request falls through to the
                        // login_type switch.
                        final String resServer = Runtime.getInstance().getResServer();
                        newBaseUrl = HttpUrl.parse(resServer);
                        break;

                    case "amap_location":
                        newBaseUrl = HttpUrl.parse("https://restapi.amap.com");
                        break;

                    case "im_location":
                        newBaseUrl = HttpUrl.parse("http://ip.taobao.com");
                        // These two lookups go out without aclsid, token and aclaccount, which the
                        // header interceptor added earlier.
                        removeSessionHeaders(newBuilder);
                        break;

                    case "im_ip":
                        newBaseUrl = HttpUrl.parse("http://pv.sohu.com");
                        removeSessionHeaders(newBuilder);
                        break;
                    case "location":
                        newBaseUrl = HttpUrl.parse("https://maps.googleapis.com");

                        break;
                    case "im_webrtc_getentercode":
                        newBaseUrl = HttpUrl.parse("https://192.168.80.248");
                        break;
                    case "im_webrtc_conference":
                        newBaseUrl = HttpUrl.parse("https://conference.service.example:8066");

                        break;
                    case "im_server":
                        // With no server configured, the old URL is used, and rebuilding it with
                        // its own scheme, host and port leaves the destination unchanged.
                        if (Runtime.getInstance().getLornevoServer() != null) {
                            newBaseUrl = HttpUrl.parse(Runtime.getInstance().getLornevoServer());
                        } else {
                            newBaseUrl = oldHttpUrl;
                        }
                        break;
                    default:
                        // An unknown name also keeps the old URL but still returns below. So any
                        // url_name whose target parses skips the login_type switch.
                        newBaseUrl = oldHttpUrl;
                        break;
                }

                // Null only when a parse failed; that is the one way a request with url_name
                // reaches the login_type switch.
                if (newBaseUrl != null) {
                    HttpUrl newFullUrl = oldHttpUrl
                            .newBuilder()
                            .scheme(newBaseUrl.scheme())
                            .host(newBaseUrl.host())
                            .port(newBaseUrl.port())
                            .build();
                    Request active_request = newBuilder.url(newFullUrl).build();
                    return chain.proceed(active_request);
                }
            }
            // The stored int is turned into a string, so the switch matches "1", "2" or "3". The
            // default 0 or any other value sends the request unchanged.
            String type = SharePreferenceStorage.getConfigSharedPreferences().getInt("login_type", 0) + "";
            Logger.t(TAG).d("type:" + type);
            switch (type) {
                case "1":
                    HttpUrl newBaseUrl = HttpUrl.parse("https://accounts.chat.example");
                    HttpUrl oldHttpUrl = request.url();
                    if (newBaseUrl != null) {
                        HttpUrl newFullUrl = oldHttpUrl
                                .newBuilder()
                                .scheme(newBaseUrl.scheme())
                                .host(newBaseUrl.host())
                                .port(newBaseUrl.port())
                                .build();
                        Request active_request = newBuilder.url(newFullUrl).build();
                        return chain.proceed(active_request);
                    }
                    break;
                case "2":
                    HttpUrl sinUrl = HttpUrl.parse("https://login-test.service.example");
                    HttpUrl singntHttpUrl = request.url();
                    if (sinUrl != null) {
                        HttpUrl newFullUrl = singntHttpUrl
                                .newBuilder()
                                .scheme(sinUrl.scheme())
                                .host(sinUrl.host())
                                .port(sinUrl.port())
                                .build();
                        Request active_request = newBuilder.url(newFullUrl).build();
                        return chain.proceed(active_request);
                    }
                    break;

                case "3":
                    HttpUrl acUrl = HttpUrl.parse("https://accounts.service.example");
                    HttpUrl acHttpUrl = request.url();
                    if (acUrl != null) {
                        HttpUrl newFullUrl = acHttpUrl
                                .newBuilder()
                                .scheme(acUrl.scheme())
                                .host(acUrl.host())
                                .port(acUrl.port())
                                .build();
                        Request active_request = newBuilder.url(newFullUrl).build();
                        return chain.proceed(active_request);
                    }
                    break;
                default:
                    break;
            }

            return chain.proceed(request);
        };

        String deviceToken = Runtime.getInstance().getDeviceToken();
        Logger.t("NetClient").d("deviceToken: " + deviceToken);
        Logger.t("NetClient").d("lornevo server: " + Runtime.getInstance().getLornevoServer());
        /**
         * 设置数据缓存的目录为内部缓存卡下的特定路径=getCacheDir(),并设置100M大小
         */
        Cache cache = getCache();

        //=====================cookie=========================
        final CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        //====================================================
        final OkHttpClient okHttpClient =
                new OkHttpClient()
                        .newBuilder()
                        .addInterceptor(chain -> {
                             // Adds the session and locale headers from Runtime at send time, so
                             // session changes apply without rebuilding the client. The sid falls
                             // back to an empty string because OkHttp rejects null header values.
                             final Request orign = chain.request();
                             Request request =  orign.newBuilder()
                                    .addHeader("Accept-Charset", "utf-8")
                                    .addHeader("Referer", "http://host/ui/login.html?client_id=lornevo&response_type=code&scope=*")
                                    .addHeader("aclsid", Runtime.getInstance().getSid() == null ? "" : Runtime.getInstance().getSid())
                                    .addHeader("s", Runtime.getInstance().getServer())
                                    .addHeader("aclaccount", Runtime.getInstance().getUserId())
                                    .addHeader("acldomain", Runtime.getInstance().getAcldomain())
                                    .addHeader("token",Runtime.getInstance().getDeviceToken())
                                    .addHeader("aclterminal", Runtime.getInstance().getTerminal())
                                    .addHeader("Accept-Language", Runtime.getInstance().getCurLanguage())
                                    .build();
                             return chain.proceed(request);
                        })
                        .cookieJar(
                                new CookieJarSave(
                                        new SetCookieCache(),
                                        new SharedPrefsCookiePersistorStore(Runtime.getInstance().getContext())
                                )
                        )
                        .addInterceptor(replaceBaseUrlInterceptor)
                        .addInterceptor(httpLoggingInterceptor)
                        .cache(cache)
                        .build();
        // The base URL is chosen once, when the singleton is built, so changing isDebug later has
        // no effect on this instance. The interceptors may still redirect each request.
        boolean isDebug = SharePreferenceStorage.getSharedPreferences().getBoolean("isDebug",false);
        String baseUrl = isDebug?"https://login-test.service.example":"https://accounts.service.example";
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Removes headers already placed on the builder by the header interceptor. It is used for the
     * two lookups that must not carry session data.
     */
    private static void removeSessionHeaders(Request.Builder builder) {
        builder.removeHeader("aclsid")
               .removeHeader("token")
               .removeHeader("aclaccount");
    }

    /**
     * The first check skips locking once the client exists. The second check, inside the lock,
     * stops two threads that both saw null from each building a client.
     */
    public static NetClient getInstance(){
        if (mNetClient == null){
            synchronized (NetClient.class){
                if (mNetClient == null){
                    mNetClient = new NetClient();
                }
            }
        }
        return mNetClient;
    }

    /**
     * Each call asks Retrofit for a service proxy. All proxies share one client, cache and cookie
     * store.
     */
    public static <T> T create(final Class<T> serviceClass) {
        return getInstance().mRetrofit.create(serviceClass);
    }
}
