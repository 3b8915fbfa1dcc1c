/*
 * Builds a Retrofit client whose OkHttp stack adds session headers, may swap the request host and
 * wraps each network response body in a DownLoadResponseBody that gets the given
 * FileDownloadListener. Callers either get a Retrofit service through the generic create, or get
 * an instance and call download. Download fetches a URL through DownloadService, streams the body
 * to a file and then reports onFinish or onFail on the Android main thread. The listener is fixed
 * per instance, so every download an instance runs reports to that same listener.
 */
package com.lornevo.http.download;

import android.util.Log;

import com.lornevo.http.NetClient;
import com.lornevo.http.cookie.CookieJarSave;
import com.lornevo.http.cookie.SharedPrefsCookiePersistorStore;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DownLoadClient {

    /**
     * Name of the request header that selects the host rewrite in the URL interceptor.
     */
    private String KEY_URL_NAME = "url_name";
    private final Retrofit mRetrofit;
    private final FileDownloadListener mMFileDownloadListener;
    private static final String TAG = "DownLoadClient";

    private DownLoadClient(FileDownloadListener mFileDownloadListener) {
        this.mMFileDownloadListener = mFileDownloadListener;
        // BASIC logs request and response lines without reading bodies.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Rewrites only scheme, host and port, keeping path and query, and leaves the url_name
        // header on the outgoing request. A value of im_server with a parseable Runtime server
        // points the request at that server. Any other url_name value rebuilds the same URL and
        // returns early, so such requests never get the debug redirect below.
        Interceptor urlInterceptor = chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            String url = request.header(KEY_URL_NAME);
            if (url!=null){
                HttpUrl httpUrl = request.url();
                HttpUrl newUrl = httpUrl;
                if (url.equals("im_server")&& Runtime.getInstance().getLornevoServer()!=null){
                    newUrl = HttpUrl.parse(Runtime.getInstance().getLornevoServer());
                }
                // newUrl is null only when the Runtime server string fails to parse; the request
                // then falls through to the debug check.
                if (newUrl != null) {
                    httpUrl = httpUrl.newBuilder()
                            .scheme(newUrl.scheme())
                            .host(newUrl.host())
                            .port(newUrl.port())
                            .build();
                    return chain.proceed(builder
                            .url(httpUrl)
                            .build());
                }
            }

            // Read on every request, so changing the preference redirects later calls without
            // rebuilding the client, unlike the base URL chosen once below.
            boolean isDebug = SharePreferenceStorage.getSharedPreferences().getBoolean("isDebug", false);
            if(isDebug){
                HttpUrl testHttpUrl = HttpUrl.parse("https://login-test.example");
                HttpUrl httpUrl = request.url();
                if (testHttpUrl != null) {
                    httpUrl = httpUrl.newBuilder()
                            .scheme(testHttpUrl.scheme())
                            .host(testHttpUrl.host())
                            .port(testHttpUrl.port())
                            .build();
                    return chain.proceed(builder
                            .url(httpUrl)
                            .build());
                }
            }
            return chain.proceed(request);
        };

        // NetClient's one response cache, as a second cache on its directory would corrupt it.
        Cache cache = NetClient.getCache();
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Application interceptors run in the order added: session headers, then the host rewrite,
        // then logging, so the logged request line shows the final URL.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    String user = Runtime.getInstance().getUserId();
                    Request request = chain.request();
                    // addHeader appends, so a header already on the request is sent twice rather
                    // than replaced; a missing sid is sent as an empty aclsid.
                    Request newRequest = request.newBuilder()
                            .addHeader("Accept-Charset", "utf-8")
                            .addHeader("Referer", "http://host/ui/login.html?client_id=YOUR_CLIENT_ID&response_type=code&scope=*")
                            .addHeader("aclsid", Runtime.getInstance().getSid()==null?"" : Runtime.getInstance().getSid())
                            .addHeader("s", Runtime.getInstance().getServer())
                            .addHeader("aclaccount", Runtime.getInstance().getUserId())
                            .addHeader("acldomain", Runtime.getInstance().getAcldomain())
                            .addHeader("token", Runtime.getInstance().getDeviceToken())
                            .addHeader("aclterminal", Runtime.getInstance().getTerminal())
                            .addHeader("Accept-Language", Runtime.getInstance().getCurLanguage())
                            .build();
                    return chain.proceed(newRequest);
                })
                .cookieJar(new CookieJarSave(new SetCookieCache(), new SharedPrefsCookiePersistorStore(Runtime.getInstance().getContext())))
                .addInterceptor(urlInterceptor)
                .addInterceptor(loggingInterceptor)
                .addNetworkInterceptor(chain -> {
                    // As a network interceptor this only sees responses fetched over the network,
                    // so a body served from the shared cache is not wrapped; a response without a
                    // body passes through unchanged.
                    Request originalRequest = chain.request();
                    Response originalResponse = chain.proceed(originalRequest);
                    if (originalResponse.body() != null) {
                        return originalResponse.newBuilder()
                                .body(new DownLoadResponseBody(originalResponse.body(), mFileDownloadListener))
                                .build();
                    }
                    return originalResponse;
                })
                .cache(cache)
                .build();


        String LORNEVO_SERVER_XJJ = "https://login-test.example";
        boolean isDebug = SharePreferenceStorage.getSharedPreferences().getBoolean("isDebug", false);
        String LORNEVO_SERVER_PRODUCT = "https://accounts.example";
        String Base_URL;
        // The base URL is fixed from the isDebug preference when the client is built; the URL
        // interceptor can still change the host per request.
        if (isDebug){
            Base_URL = LORNEVO_SERVER_XJJ;
        }
        else {
            Base_URL = LORNEVO_SERVER_PRODUCT;
        }

        mRetrofit = new Retrofit.Builder()
                .baseUrl(Base_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }

    /**
     * Each call builds a new OkHttp client and Retrofit, so the returned service reports only to
     * fileDownloadListener.
     */
    public static <T> T create(Class<T> tClass, FileDownloadListener fileDownloadListener) {
        return new DownLoadClient(fileDownloadListener).mRetrofit.create(tClass);
    }

    public static DownLoadClient create(FileDownloadListener fileDownloadListener) {
        return new DownLoadClient(fileDownloadListener);
    }

    /**
     * Stages before observeOn run on whatever thread the service call emits on, so the file write
     * stays off the main thread; only the finish and failure callbacks move there. A failure in
     * the request or the write reaches onFail with the same fixed message, and the file may then
     * be partly written.
     */
    public void download(String url, final String filePath) {
        mRetrofit.create(DownloadService.class)
                .downLoadFile(url)
                .map(ResponseBody::byteStream)
                .map(inputString -> writeFile(inputString, filePath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    mMFileDownloadListener.onFinish();
                }, throwable -> {
                    Logger.t("DownLoadClient").e(throwable, "down load error");
                    mMFileDownloadListener.onFail("down load error");
                });
    }

    /**
     * Creates missing parent folders and the file, then copies the stream in 1024-byte chunks; an
     * existing file is truncated, not appended to. Both streams are closed even when a read or
     * write throws, and the exception still propagates.
     */
    private void writeFile1(InputStream inputString, String filePath) throws Exception {
        File file = new File(filePath);
        boolean mkdirs;
        if (!file.exists()) {
            mkdirs = file.getParentFile().mkdirs();
            Log.e("feedTypeFile", "创建成功==>？？？" + file.createNewFile() + mkdirs);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            int len;
            byte[] buf = new byte[1024];
            while ((len = inputString.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally {
            inputString.close();
            if (fos != null) {
                fos.close();
            }
        }

    }

    /**
     * Returns the path so the map step emits a String once the write has finished.
     */
    private String writeFile(InputStream inputString, String filePath) throws Exception {
        writeFile1(inputString, filePath);
        return filePath;
    }


}
