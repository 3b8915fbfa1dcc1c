/*
 * Provides static HTTP helpers built on the Apache HttpClient: GET/POST/PUT/DELETE requests that
 * return the body as a string, multipart uploads, and a file download that reports progress. Each
 * request path builds a fresh MyHttpClient through getNewHttpClient, adds session headers read
 * from the Runtime singleton, executes the request, and reads the body through loadData. Most of
 * these paths then shut the client's connection manager down in a finally block. The auto-retry
 * and doUpload entry points go through doRequestProxyInAutoRetry, which picks the target method by
 * its name string and retries it with growing pauses until a time window runs out. Responses can
 * write back into Runtime, storing cookies and an acldomain value taken from Set-Cookie. A second
 * group of helpers works on HttpURLConnection, and MyHttpClient lets another thread abort a
 * request that is still in flight.
 */
package com.lornevo.util;

import acu.base.R;

import android.util.Log;

import com.lornevo.runtime.Runtime;
import com.obralia.ui.event.DownLoadUICallBack;
import com.obralia.ui.event.DownLoadUIManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.exception.MException;

public class HttpConnUtil {
    private static final String TAG = "HttpConnUtil";
    private static final String HTTP_GET = "GET";
    private static final String HTTP_POST = "POST";
    private static final String HTTP_PUT = "PUT";
    private static final String HTTP_DELETE = "DELETE";
    /**
     * The value is 60000 and is passed where a timeout in milliseconds is expected, both to
     * HttpConnectionParams and to HttpURLConnection.setConnectTimeout.
     */
    private static final int CONN_TIME_OUT_SECONDS = 60 * 1000;
    /**
     * The socket read timeout of 40000 ms applies only to clients built with getParams (uploads
     * and downloads); doRequestByHttpClient sets its own read timeout.
     */
    private static final int SO_TIME_OUT_SECONDS = 40 * 1000;
    /**
     * 120000 ms is the default length of the retry window in doRequestProxyInAutoRetry. It is also
     * the read timeout in doRequestByHttpClient and the lower bound returned by getRetrytime.
     */
    private static final long RETRY_TIME = 120 * 1000;
    /**
     * 20 minutes expressed in milliseconds (20 * 60 * 1000 = 1200000).
     */
    public static final long DOWNLOAD_RETRY_TIME = 20 * 60 * 1000;
    //300ms 1s 5s 10s
    private static final long[] idleTimes = new long[]{300, 1000, 5000, 10000};
    /**
     * Size in bytes of each chunk read from a response stream by loadData and by the download
     * loop.
     */
    private static final int BUFF_SIZE = 8096;

    public static final String CONTENTTYPE_MULTIPART = "multipart/form-data";

    public static final String ENCODING = "utf-8";

    /**
     * 请求调用隐性加重试机制
     *
     * @param url
     * @return
     * @throws IOException
     */
    public static String doGetRequestWihtAcutoRetry(String url) throws IOException, MException {
        // Packs the five arguments in the exact order and count that the "doRequestByHttpClient"
        // branch of doRequestProxyInAutoRetry casts them back out. The result comes from the first
        // attempt that succeeds within RETRY_TIME.
        return (String) doRequestProxyInAutoRetry(RETRY_TIME, "doRequestByHttpClient", url, null, HTTP_GET, null, null);
    }

    /**
     * 请求调用不带自动重试的方法
     *
     * @param url
     * @return
     * @throws IOException
     */
    public static String doGetRequest(String url) throws IOException, MException {
        //只走httpClient
        return doRequestByHttpClient(url, null, HTTP_GET, null, null);
    }

    /**
     * The caller's list holds the client only while the request runs, so another thread can call
     * close() on it and abort the request. doRequestByHttpClient removes it again in its finally
     * block.
     */
    public static String doGetRequest(String url, List<Connection> httpclientList) throws IOException, MException {
        return doRequestByHttpClient(url, null, HTTP_GET, null, httpclientList);
    }

    /**
     * 请求调用隐性加重试机制
     *
     * @param url
     * @param contentType
     * @param postContent
     * @return
     * @throws IOException
     */
    public static String doPostRequestWithAutoRetry(String url, String contentType, String postContent)
            throws IOException, MException {
        // Retried POST. The method name and the five-argument order must match the dispatch branch
        // in doRequestProxyInAutoRetry.
        return (String) doRequestProxyInAutoRetry(RETRY_TIME, "doRequestByHttpClient", url, contentType, HTTP_POST,
                postContent, null);
    }

    public static String doPostRequest(String url, String contentType, String postContent) throws IOException,
            MException {
        // Single attempt. Any failure reaches the caller as an IOException or MException.
        return doRequestByHttpClient(url, contentType, HTTP_POST, postContent, null);
    }

    /**
     * 请求调用不带自动重试的方法
     *
     * @param url
     * @param contentType
     * @param putData
     * @return
     * @throws IOException
     */
    public static String doPutRequest(String url, String contentType, String putData) throws IOException, MException {
        // Single attempt. Without a contentType, initConnectionByHttpClient sends the JSON UTF-8
        // default.
        return doRequestByHttpClient(url, contentType, HTTP_PUT, putData, null);
    }

    /**
     * 请求调用隐性加重试机制
     *
     * @param url
     * @param contentType
     * @param putData
     * @return
     * @throws IOException
     */
    public static String doPutRequestWithAutoRetry(String url, String contentType, String putData) throws IOException,
            MException {
        // Retried PUT with the same five-argument packing as the GET and POST variants.
        return (String) doRequestProxyInAutoRetry(RETRY_TIME, "doRequestByHttpClient", url, contentType, HTTP_PUT,
                putData, null);
    }

    /**
     * Single attempt with no body. The JSON Content-Type default header is still set.
     */
    public static String doDeleteRequest(String url) throws IOException, MException {
        return doRequestByHttpClient(url, null, HTTP_DELETE, null, null);
    }

    public static String doUpload(String url, HashMap<String, String> partiesMap, HashMap<String, String> pathMap)
            throws IOException, MException {
        // Takes the same path as doUploadWithContentByPostWithAutoRetry: a retried multipart POST.
        // The four arguments are url, method, string parts and file paths, in that order.
        return (String) doRequestProxyInAutoRetry(RETRY_TIME, "writeMultipartFormDataWithContent", url, HTTP_POST,
                partiesMap, pathMap);

    }

    /**
     * 请求调用隐性加重试机制
     *
     * @param url
     * @param partiesMap
     * @param pathMap
     * @return
     * @throws IOException
     */
    public static String doUploadWithContentByPostWithAutoRetry(String url, HashMap<String, String> partiesMap,
                                                                HashMap<String, String> pathMap) throws IOException, MException {
        // The four arguments go to the "writeMultipartFormDataWithContent" branch. That branch
        // casts them back by position, so their order matters.
        return (String) doRequestProxyInAutoRetry(RETRY_TIME, "writeMultipartFormDataWithContent", url, HTTP_POST,
                partiesMap, pathMap);

    }

    public static String doUploadWithContentByPost(String url, HashMap<String, String> partiesMap,
                                                   HashMap<String, String> pathMap) throws IOException, MException {
        // Single multipart POST with no retry.
        return writeMultipartFormDataWithContent(url, HTTP_POST, partiesMap, pathMap);
    }

    /**
     * 请求调用隐性加重试机制
     *
     * @param url
     * @param partiesMap
     * @param pathMap
     * @return
     * @throws IOException
     */
    public static String doUploadWithContentByPutWithAutoRetry(String url, HashMap<String, String> partiesMap,
                                                               HashMap<String, String> pathMap) throws IOException, MException {
        // Retried multipart PUT. writeMultipartFormDataWithContent attaches the entity through the
        // HttpPut cast.
        return (String) doRequestProxyInAutoRetry(RETRY_TIME, "writeMultipartFormDataWithContent", url, HTTP_PUT,
                partiesMap, pathMap);

    }

    public static String doUploadWithContentByPut(String url, HashMap<String, String> partiesMap,
                                                  HashMap<String, String> pathMap) throws IOException, MException {
        // Single multipart PUT with no retry.
        return writeMultipartFormDataWithContent(url, HTTP_PUT, partiesMap, pathMap);
    }

    /**
     * 下载文件
     *
     * @param url
     * @param filePath
     * @param callBackKey
     * @param callBackId
     * @return
     * @throws IOException
     * @throws MException
     */
    public static File doDownload(String url, String filePath, String callBackKey, String callBackId)
            throws IOException, MException {

        // The download has its own client with getParams timeouts (60 s connect, 40 s read)
        // instead of the longer read timeout used by doRequestByHttpClient.
        MyHttpClient httpclient = getNewHttpClient(getParams());
        // The library handler retries a failed execute up to 3 times. Its second argument (true)
        // allows a retry even after the request has been sent.
        httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, true));//retry
        try {
        // The GET carries the same session headers as ordinary requests, including the default
        // JSON Content-Type.
        HttpRequestBase httpRequestBase = initConnectionByHttpClient(url, null, HTTP_GET);
        httpclient.setRequest(httpRequestBase);
        //execute
        HttpResponse response = httpclient.execute(httpRequestBase);
        int responseCode = response.getStatusLine().getStatusCode();
        if (responseCode >= 200 && responseCode < 300) {
            // 返回json格式：
            Header contentType = response.getEntity().getContentType();
            // A 2xx reply with a JSON content type is not written to disk. Its body is handed to
            // JsonUtil.parseResponseData and the method returns null, so callers must handle a
            // null File.
            if (contentType != null && contentType.getValue() != null
                    && contentType.getValue().contains("application/json")) {
                InputStream inputStream = null;
                Header[] cs = response.getHeaders("Content-Encoding");
                HttpEntity entity = response.getEntity();
                for (Header c : cs) {
                    // "zip" is matched as a substring, so "gzip" qualifies. The first matching
                    // Content-Encoding header wraps the stream and ends the search.
                    if (c != null && c.getValue().contains("zip")) {

                        inputStream = new GZIPInputStream(entity.getContent());
                        break;
                    }
                }

                if (inputStream == null) {
                    inputStream = entity.getContent();
                }

                String retData;
                try {
                    // Decoded with the platform default charset. The close in finally also runs if
                    // reading fails.
                    retData = new String(loadData(inputStream, entity.getContentLength()));
                } finally {
                    inputStream.close();
                }
                JsonUtil.parseResponseData(retData);

                return null;
            } else {
                InputStream is = response.getEntity().getContent();
                File dest = new File(filePath);
                // Clears any earlier file at the target path before a new FileOutputStream writes
                // it from byte zero.
                if (dest.exists()) {
                    dest.delete();
                }
                //get DownLoadUICallBack
                List<DownLoadUICallBack> downLoadUICallBack = DownLoadUIManager.getInstace().getDownLoadUICallBack(callBackKey);
                // The entity length can be negative when the server sends no length, so listeners
                // may receive a negative total.
                long totalLength = response.getEntity().getContentLength();
                FileOutputStream fos = new FileOutputStream(dest);
                try {
                byte[] data = new byte[BUFF_SIZE];
                int downloadLength = 0;
                int len = 0;
                // Every callback runs on the downloading thread after each chunk. For example, a
                // 20000-byte body read in 8096-byte chunks reports 8096, 16192 and then 20000.
                while ((len = is.read(data)) != -1) {
                    fos.write(data, 0, len);
                    downloadLength += len;
                    if (downLoadUICallBack != null && downLoadUICallBack.size() > 0) {
                        for (DownLoadUICallBack callBack : downLoadUICallBack) {
                            if (callBack != null) {
                                callBack.downloadProgress(url, totalLength, downloadLength, filePath, callBackKey, callBackId);
                                System.out.println("download url = " + url + "   downloadLength = " + downloadLength);
                                System.out.println("callBackKey = " + callBackKey + "   callBackId = " + callBackId);
                            } else {
                                System.out.println("callBack is null!!!!!!");
                            }
                        }
                    }
                }
                fos.flush();
                } finally {
                    // The file stream is closed before the network stream. Both run even when a
                    // read, write or callback throws.
                    fos.close();
                    is.close();
                }
                return dest;
            }

        } else if (responseCode == 404) {
            // A 404 becomes an MException with the 404 code and a localized message from the app
            // resources, so callers can tell it apart from other HTTP failures.
            throw new MException(responseCode, com.lornevo.runtime.Runtime.getInstance().getContext().getResources().getString(R.string.res_not_exsit));
        } else {
            // Every other status, including 3xx that the client did not follow, ends as an
            // IOException naming the code.
            throw new IOException("http responseCode is " + responseCode);
        }
        } finally {
            // Runs on every path, including the JSON and error branches, and releases the
            // connections of this one-time client.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * 初始化HttpParams设置
     * 统一设置连接和读取时间
     *
     * @return
     */
    private static HttpParams getParams() {
        // Builds the timeout settings for the upload and download clients: 60000 ms to connect and
        // 40000 ms between reads.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONN_TIME_OUT_SECONDS);
        HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT_SECONDS);

        return params;
    }

    /**
     * 创建支持http和https的HttpClient
     *
     * @param params
     * @return
     */
    public static MyHttpClient getNewHttpClient(HttpParams params) {
        // Registers the http scheme on port 80 and the https scheme on port 443 with the library's
        // default SSL socket factory, pooled by a thread-safe connection manager. If this setup
        // throws, the catch returns a client with the library's default connection manager
        // instead.
        try {
            SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", socketFactory, 443));

            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new MyHttpClient(ccm, params);
        } catch (Exception e) {
            e.printStackTrace();
            return new MyHttpClient(params);
        }
    }

    /**
     * Calls the named request method repeatedly until it succeeds or the retry time runs out.
     *
     * @param RETRY_TIME       total time in milliseconds to keep retrying
     * @param willCallMethorde name of the method to call
     * @param args             arguments of the called method
     * @return
     * @throws IOException
     */
    private static Object doRequestProxyInAutoRetry(long RETRY_TIME, String willCallMethorde, Object... args)
            throws IOException, MException {
        // The window is measured in wall-clock time from entry. Each attempt that starts before
        // the deadline can still run past it, up to its own timeouts.
        long time = System.currentTimeMillis();
        Object obj = new int[0];
        System.out.println("AutoRetry System.currentTimeMillis() - time < RETRY_TIME was :   " + (System.currentTimeMillis() - time < RETRY_TIME));
        //create error
        Throwable error = null;
        //create tryTime
        int tryTime = 0;
        // The deadline is checked only before each attempt. A pause that crosses the deadline
        // simply ends the loop on the next check.
        while (System.currentTimeMillis() - time < RETRY_TIME) {
            try {
                // If the name matches no branch, or the GET/POST/PUT branch gets other than five
                // arguments, nothing is called and nothing is thrown. The loop then repeats with
                // no pause until the window ends, and the error == null case applies.
                if ("doRequestByHttpClient".equals(willCallMethorde)) {
                    if (args != null && args.length == 5) {
                        return doRequestByHttpClient((String) args[0], (String) args[1], (String) args[2], (String) args[3], (List<Connection>) args[4]);
                    }

                } else if ("writeMultipartFormData".equals(willCallMethorde)) {
                    if (args != null && args.length == 2) {
                        // Expects the URL and a String[] of file paths. A wrong type raises
                        // ClassCastException, which the Throwable catch treats like any other
                        // failed attempt.
                        return writeMultipartFormData((String) args[0], (String[]) args[1]);
                    }

                } else if ("writeMultipartFormDataWithContent".equals(willCallMethorde)) {
                    if (args != null) {
                        // Casts four positional arguments: url, method, string-part map and
                        // file-path map. Too few arguments throws an index exception, which is
                        // caught and retried like any failure.
                        return writeMultipartFormDataWithContent((String) args[0], (String) args[1],
                                (HashMap<String, String>) args[2], (HashMap<String, String>) args[3]);
                    }

                } else if ("doDownload".equals(willCallMethorde)) {
                    if (args != null) {
                        return doDownload((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
                    }
                }
            } catch (Throwable e) {
                error = e;
                if (args != null && args.length > 0) {
                    System.out.println("http autoretry error info url= " + args[0]);
                }
                // Keeps the counter from wrapping negative, which would break the index arithmetic
                // below.
                if (tryTime < Integer.MAX_VALUE) {
                    ++tryTime;
                }
                // Pause schedule: tryTime 1 gives idleTimes[0] = 300 ms, 2 gives 1000, 3 gives
                // 5000, 4 gives 10000, and every later failure stays at the last entry, 10000 ms.
                long idleTime = tryTime > idleTimes.length ? idleTimes[idleTimes.length - 1] : idleTimes[tryTime - 1];
                System.out.println("AutoRetry idleTime======  " + idleTime);
                // obj is a local array used only as a monitor, so nothing else can notify it and
                // the wait acts as a pause of idleTime ms. An interrupt restores the interrupt
                // flag and ends the retries with an InterruptedIOException.
                synchronized (obj) {
                    try {
                        obj.wait(idleTime);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("AutoRetry interrupted");
                    }
                }
            }
        }
        System.out.println("AutoRetry out of retry time error========= " + error);
        // error stays null only if no attempt threw: either the window was not positive or the
        // dispatch never matched a branch.
        if (error == null) {
            throw new IOException("AutoRetry error in auto retry");
        } else if (error instanceof MException) {
            // An MException is rethrown unchanged so the caller keeps its code. Any other
            // Throwable is wrapped as the cause of an IOException.
            throw (MException) error;
        } else {
            throw new IOException(error);
        }
    }

    /**
     * @param destUrl
     * @param contentType
     * @param requestMethod
     * @param content
     * @return
     * @throws IOException
     * @throws MException : 服务器可连接, 但未返回正确数据
     */
    private static String doRequestByHttpClient(String destUrl, String contentType, String requestMethod,
                                                String content, List<Connection> httpclientList) throws IOException, MException {
        // Logs the URL and body. The body is replaced by a placeholder when the URL contains
        // "login".
        Log.d(TAG, "doRequestByHttpClient: com.lornevo>>>>>>>>>Request url: " + destUrl + ", data: " + (destUrl != null && destUrl.contains("login") ? "This is secret!" : content));
        String response = null;
        // A URL wrapped in double quotes loses them and gets "&from=android" appended. For
        // example, "\"/api/list?x=1\"" becomes "/api/list?x=1&from=android".
        if (destUrl.startsWith("\"") && destUrl.endsWith("\"")) {
            destUrl = destUrl.substring(1, destUrl.length() - 1) + "&from=android";
        }

        //HttpConnection
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIME_OUT_SECONDS);
        // The read timeout here is RETRY_TIME cast to int, 120000 ms, rather than the 40000 ms
        // from getParams.
        HttpConnectionParams.setSoTimeout(httpParams, (int) RETRY_TIME);
        MyHttpClient httpclient = getNewHttpClient(httpParams);

        HttpRequestBase httpRequestBase = null;
        HttpEntity httpentity = null;
        InputStream inputStream = null;
        try {
            //send HttpHeader
            httpRequestBase = initConnectionByHttpClient(destUrl, contentType, requestMethod);

            //send HttpBody as Entity
            putRequestData(httpRequestBase, content, requestMethod);

            // Storing the request lets MyHttpClient.close() abort it from another thread while
            // execute blocks.
            httpclient.setRequest(httpRequestBase);
            //初始化httpclient放入list中
            if (httpclientList != null) {
                // Registered after the request is attached, so a close() from the list always has
                // a request to abort.
                httpclientList.add(httpclient);
            }
            //execute
            System.out.print("Before client.execute");
            HttpResponse httpResponse = httpclient.execute(httpRequestBase);
            System.out.print("End client.execute");
            // After the authorization-code callback, the first Set-Cookie header containing
            // "acldomain" supplies the value. For example, "Set-Cookie: acldomain=abc; Path=/" is
            // cut at the first ';' after "acldomain=" to "acldomain=abc", and the part after '='
            // ("abc") is stored in Runtime. With no ';' the cut runs to the end of the header.
            if (destUrl != null && destUrl.contains("/oauth/client/authorized?code")) {
                Header[] headers = httpResponse.getHeaders("Set-Cookie");
                for (Header header : headers) {
                    String temp = header.toString();
                    if (temp.contains("acldomain")) {

                        int start = temp.indexOf("acldomain=");
                        int end = temp.indexOf(";", start);
                        String acldomain = temp.substring(start, end < 0 ? temp.length() : end);
                        if (acldomain != null && acldomain.contains("=")) {
                            acldomain = acldomain.substring(acldomain.indexOf("=") + 1, acldomain.length());
                            if (acldomain != null) {
                                com.lornevo.runtime.Runtime.getInstance().setAcldomain(acldomain);
                            }
                        }
                        break;
                    }
                }
            }

            // The client is new for this call, so its store holds only cookies set during this
            // exchange. They go to the second cookie slot in Runtime for the oauth path checked
            // below and to the main slot otherwise; an empty store changes nothing.
            List<Cookie> cookies = httpclient.getCookieStore().getCookies();
            if (null != cookies && cookies.size() > 0) {
                if (destUrl.contains("/lornevo/oauth")) {
                    Runtime.getInstance().setCurCookies2(cookies);
                } else {
                    Runtime.getInstance().setCurCookies(cookies);
                }
            }
            httpentity = httpResponse.getEntity();
            // A missing entity is an error even for a 2xx status, so a reply with no body fails
            // here.
            if (httpentity == null) {
                throw new IOException("Http Entity is null");
            }

            int responseCode = httpResponse.getStatusLine().getStatusCode();
            // Only 2xx bodies are read. 503 maps to MException code 4001 and other statuses to
            // IOException; the status is checked only after the cookies have been stored.
            if (responseCode >= 200 && responseCode < 300) {
                inputStream = null;
                Header[] cs = httpResponse.getHeaders("Content-Encoding");
                for (Header c : cs) {
                    if (c != null && c.getValue().contains("zip")) {
                        inputStream = new GZIPInputStream(httpentity.getContent());
                        break;
                    }
                }

                if (inputStream == null) {
                    inputStream = httpentity.getContent();
                }
                System.out.println("Before read data from entity connection");
                // Decoded with the platform default charset. The Content-Type charset is not
                // consulted on this path.
                response = new String(loadData(inputStream, httpentity.getContentLength()));
                Log.d(TAG, "doRequestByHttpClient: com.lornevo>>>>>>>> response = " + response);
            } else {

                if (responseCode == 503) {
                    throw new MException(4001, "Server unavailable 503");
                }
                throw new IOException("httpCode is " + responseCode);
            }

        } catch (IOException e) {
            // Rethrown as a plain IOException that carries only the message, so a subtype such as
            // a timeout is no longer visible to callers.
            Log.d(TAG, "doRequestByHttpClient: " + destUrl);
            throw new IOException(e.getMessage());
        } catch (RuntimeException e) {
            // For unchecked failures the request is aborted before rethrowing, so its connection
            // is not left in use.
            if (httpRequestBase != null) {
                httpRequestBase.abort();
            }
            throw new IOException(e.getMessage());
        } catch (Throwable e) {
            // An MException reaching this clause, such as the 503 case above, passes through
            // unchanged. Anything else becomes an IOException.
            if (e instanceof MException) {
                throw (MException) e;
            } else {
                throw new IOException(e.getMessage());
            }
        } finally {
            //移除链接
            if (httpclientList != null) {
                // Runs on every exit, so the caller's list never keeps a finished client.
                httpclientList.remove(httpclient);
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Shut down on every path, which frees this call's pooled connection. The client
            // cannot be reused afterwards.
            httpclient.getConnectionManager().shutdown();
        }

        return response;
    }

    /**
     * create HttpRequestBase by diffrent method
     *
     * @param destUrl
     * @param contentType
     * @param requestMethod
     * @return
     * @throws IOException
     */
    private static HttpRequestBase initConnectionByHttpClient(String destUrl, String contentType, String requestMethod) throws IOException {
        //Http request
        HttpRequestBase httpRequestBase;

        //init default
        if (HTTP_DELETE.equalsIgnoreCase(requestMethod)) {
            // DELETE is matched ignoring case, but PUT, GET and POST need an exact upper-case
            // match. For example, "get" falls through to the unsupported-method IOException.
            httpRequestBase = new HttpDelete(destUrl);
        } else if (HTTP_PUT.equals(requestMethod)) {
            httpRequestBase = new HttpPut(destUrl);
        } else if (HTTP_GET.equals(requestMethod)) {
            httpRequestBase = new HttpGet(destUrl);
        } else if (HTTP_POST.equals(requestMethod)) {
            httpRequestBase = new HttpPost(destUrl);
        } else {
            throw new IOException("Unsupport http method in this class " + requestMethod);
        }
        //setContentType
        if (contentType != null) {
            // A JSON UTF-8 Content-Type is set whenever none is given, even on GET and DELETE.
            httpRequestBase.setHeader("Content-Type", contentType);
        } else {
            httpRequestBase.setHeader("Content-Type", "application/json;charset=utf-8");
        }
        //setAccept-Charset
        httpRequestBase.setHeader("Accept-Charset", "utf-8");
        if (destUrl.contains("/oauth/login")) {
            // Requests to the login path get a fixed Referer header.
            httpRequestBase.setHeader("Referer", "http://host/ui/login.html?client_id=lornevo&response_type=code&scope=*");
        }
        // URLs containing "/oauth/" get no session cookie, account or terminal header. The cookie
        // has the form "aclsid=<sid>; s=<server>; acldomain=<domain>", and a null server or domain
        // appears as the text "null".
        if (Runtime.getInstance().getSid() != null && !destUrl.contains("/oauth/")) {
            StringBuilder sb = new StringBuilder();
            sb.append("aclsid=").append(Runtime.getInstance().getSid());
            sb.append("; s=").append(Runtime.getInstance().getServer());
            sb.append("; acldomain=").append(Runtime.getInstance().getAcldomain());
            httpRequestBase.setHeader("cookie", sb.toString());
        }

        if (Runtime.getInstance().getUserId() != null && !destUrl.contains("/oauth/")) {
            httpRequestBase.setHeader("aclaccount", Runtime.getInstance().getUserId());
        }

        if (Runtime.getInstance().getTerminal() != null && !destUrl.contains("/oauth/")) {
            httpRequestBase.setHeader("aclterminal", Runtime.getInstance().getTerminal());
        }

        // The channel id and language headers are sent on every URL, oauth ones included, whenever
        // Runtime has a value.
        if (Runtime.getInstance().getChannelId() != null) {
            httpRequestBase.setHeader("cid", Runtime.getInstance().getChannelId());
        }

        if (Runtime.getInstance().getCurLanguage() != null) {
            httpRequestBase.setHeader("Accept-Language", Runtime.getInstance().getCurLanguage());
        }

        System.out.println("Request Url======  " + destUrl + "  and the cid========== " + Runtime.getInstance().getChannelId());

        return httpRequestBase;
    }

    private static HttpURLConnection initConnection(String destUrl, String contentType, String requestMethod)
            throws IOException {
        System.out.print("com.lornevo>>>>>>>>>Request url:" + destUrl + "; sid:" + Runtime.getInstance().getSid());

        //init HttpURLConnection
        HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(destUrl).openConnection();
        // All headers and the method must be set before connect() below, because HttpURLConnection
        // does not accept them after the connection is open.
        setCustomHeader(httpUrlConnection, destUrl);

        //初始化时间
        httpUrlConnection.setConnectTimeout(CONN_TIME_OUT_SECONDS);
        //verify method
        if ("POST".equalsIgnoreCase(requestMethod) || "PUT".equals(requestMethod)) {
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setUseCaches(false);

            if (contentType != null) {
                httpUrlConnection.setRequestProperty("Content-Type", contentType);
            } else {
                httpUrlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            }
        }
        httpUrlConnection.setRequestProperty("Accept-Charset", "utf-8");
        httpUrlConnection.setRequestProperty("Connection", "keep-alive");
        //method
        httpUrlConnection.setRequestMethod(requestMethod);
        // Returns an already connected connection. Writing the body (writeRequestData) and reading
        // the result (readResponseData) happen on it afterwards.
        httpUrlConnection.connect();

        return httpUrlConnection;
    }

    private static HttpsURLConnection initHttpsConnection(String destUrl, String contentType, String requestMethod)
            throws IOException {
        System.out.print("com.lornevo>>>>>>>>>Request. url:" + destUrl + "; sid:" + Runtime.getInstance().getSid());

        try {
            //init HttpURLConnection
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) new URL(destUrl).openConnection();
            setCustomHeader(httpsUrlConnection, destUrl);

            //初始化时间
            httpsUrlConnection.setConnectTimeout(CONN_TIME_OUT_SECONDS);
            //verify method
            if ("POST".equalsIgnoreCase(requestMethod) || "PUT".equals(requestMethod)) {
                httpsUrlConnection.setDoOutput(true);
                httpsUrlConnection.setDoInput(true);
                httpsUrlConnection.setUseCaches(false);

                if (contentType != null) {
                    httpsUrlConnection.setRequestProperty("Content-Type", contentType);
                } else {
                    httpsUrlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                }
            }
            httpsUrlConnection.setRequestProperty("Accept-Charset", "utf-8");
            httpsUrlConnection.setRequestProperty("Connection", "keep-alive");
            httpsUrlConnection.setRequestMethod(requestMethod);
            httpsUrlConnection.connect();
            return httpsUrlConnection;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }

    }

    private static void putRequestData(HttpRequestBase httpRequestBase, String content, String requestMethod) throws IOException {
        //if uploads, writeRequestHead
        if (content != null) {
            // Only PUT and POST with non-null content get a body. The casts below rely on
            // initConnectionByHttpClient having built HttpPut or HttpPost from the same method
            // string.
            if (HTTP_PUT.equals(requestMethod) ||
                    HTTP_POST.equals(requestMethod)) {
                //set Data
                byte[] body = content.getBytes(ENCODING);
                //add bytes to Bos
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The content's UTF-8 bytes become a ByteArrayEntity, with no compression on this
                // path.
                bos.write(body);

                byte[] data = bos.toByteArray();
                //add Body
                ByteArrayEntity entity = new ByteArrayEntity(data);
                bos.close();
                //add entity to method
                if (HTTP_PUT.equals(requestMethod)) {
                    ((HttpPut) httpRequestBase).setEntity(entity);
                } else {
                    ((HttpPost) httpRequestBase).setEntity(entity);
                }
            }
        }

    }

    /**
     * Writes the body gzip-compressed. close() on the gzip stream writes the gzip trailer and
     * closes the connection's stream, so it must finish before the response is read.
     */
    private static void writeRequestData(HttpURLConnection httpUrlConnection, String content) throws IOException {
        OutputStream os = null;
        os = httpUrlConnection.getOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(os);
        try {
            gos.write(content.getBytes(ENCODING));
            gos.flush();
        } finally {
            try {
                gos.close();
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each path in pairs becomes a file part named after the file's own name, so two files with
     * the same name produce two parts with the same name. A null array is rejected before any
     * client is made.
     */
    private static String writeMultipartFormData(String destUrl, String[] pairs) throws IOException {
        if (pairs == null) {
            throw new MalformedURLException();
        }
        BasicHttpContext localContext = new BasicHttpContext();

        MyHttpClient httpclient = getNewHttpClient(getParams());

        HttpPost httppost = new HttpPost(destUrl);

        // Same session headers as initConnectionByHttpClient, except that no "/oauth/" exclusion
        // and no channel-id header apply here.
        if (Runtime.getInstance().getSid() != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("aclsid=").append(Runtime.getInstance().getSid());
            sb.append("; s=").append(Runtime.getInstance().getServer());
            sb.append("; acldomain=").append(Runtime.getInstance().getAcldomain());
            httppost.setHeader("cookie", sb.toString());
        }
        if (Runtime.getInstance().getUserId() != null) {
            httppost.setHeader("aclaccount", Runtime.getInstance().getUserId());
        }

        if (Runtime.getInstance().getTerminal() != null) {
            httppost.setHeader("aclterminal", Runtime.getInstance().getTerminal());
        }

        if (Runtime.getInstance().getCurLanguage() != null) {
            httppost.setHeader("Accept-Language", Runtime.getInstance().getCurLanguage());
        }

        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT);
        for (String pair : pairs) {
            File file = new File(pair);
            FileBody body = new FileBody(file);
            entity.addPart(file.getName(), body);
        }
        httppost.setEntity(entity);

        httpclient.setRequest(httppost);
        HttpResponse httpResponse = httpclient.execute(httppost, localContext);

        HttpEntity entityResp = httpResponse.getEntity();
        if (entityResp == null) {
            throw new IOException("Response is null");
        }

        // The body is returned without a status-code check and decoded with the platform default
        // charset.
        return new String(loadData(entityResp.getContent()));
    }

    private static String writeMultipartFormDataWithContent(String destUrl, String requestMethod, HashMap<String, String> partiesMap,
                                                            HashMap<String, String> pathMap) throws IOException, MException {

        BasicHttpContext localContext = new BasicHttpContext();

        MyHttpClient httpclient = getNewHttpClient(getParams());
        try {

            HttpRequestBase httpRequestBase = null;

            // Method matching follows initConnectionByHttpClient: DELETE ignores case, the others
            // must be exact upper case.
            if (HTTP_DELETE.equalsIgnoreCase(requestMethod)) {
                httpRequestBase = new HttpDelete(destUrl);
            } else if (HTTP_PUT.equals(requestMethod)) {
                httpRequestBase = new HttpPut(destUrl);
            } else if (HTTP_GET.equals(requestMethod)) {
                httpRequestBase = new HttpGet(destUrl);
            } else if (HTTP_POST.equals(requestMethod)) {
                httpRequestBase = new HttpPost(destUrl);
            } else {
                throw new IOException("Unsupport http method in this class " + requestMethod);
            }


            if (Runtime.getInstance().getSid() != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("aclsid=").append(Runtime.getInstance().getSid());
                sb.append("; s=").append(Runtime.getInstance().getServer());
                sb.append("; acldomain=").append(Runtime.getInstance().getAcldomain());
                httpRequestBase.setHeader("cookie", sb.toString());
            }
            if (Runtime.getInstance().getUserId() != null) {
                httpRequestBase.setHeader("aclaccount", Runtime.getInstance().getUserId());
            }

            if (Runtime.getInstance().getTerminal() != null) {
                httpRequestBase.setHeader("aclterminal", Runtime.getInstance().getTerminal());
            }

            if (Runtime.getInstance().getCurLanguage() != null) {
                httpRequestBase.setHeader("Accept-Language", Runtime.getInstance().getCurLanguage());
            }

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.STRICT);

            // Each non-null key becomes a text part sent with the type "json/application" in
            // UTF-8. Entries with a null key are skipped.
            if (partiesMap != null && partiesMap.size() > 0) {
                Iterator<Map.Entry<String, String>> parties = partiesMap.entrySet().iterator();
                while (parties.hasNext()) {
                    Map.Entry<String, String> party = parties.next();
                    String key = party.getKey();
                    if (key != null) {

                        StringBody data = new StringBody(party.getValue(), "json/application", Charset.forName("utf8"));
                        entity.addPart(key, data);
                    }
                }
            }

            // Each value is a file path sent as a file part under its map key. A missing file
            // fails when the entity is written during execute.
            if (pathMap != null && pathMap.size() > 0) {
                Iterator<Map.Entry<String, String>> parties = pathMap.entrySet().iterator();
                while (parties.hasNext()) {
                    Map.Entry<String, String> party = parties.next();
                    File file = new File(party.getValue());
                    FileBody body = new FileBody(file);
                    entity.addPart(party.getKey(), body);
                }
            }

            //set data
            if (HTTP_PUT.equals(requestMethod)) {
                ((HttpPut) httpRequestBase).setEntity(entity);
            } else if (httpRequestBase instanceof HttpPost) {
                ((HttpPost) httpRequestBase).setEntity(entity);
            }

            httpclient.setRequest(httpRequestBase);
            //get response
            HttpResponse httpResponse = httpclient.execute(httpRequestBase, localContext);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            // 503 is checked first so it becomes MException code 4001. Any other non-2xx status
            // becomes an IOException.
            if (responseCode == 503) {
                throw new MException(4001, "Server unavailable 503");
            }
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("httpCode is " + responseCode);
            }

            HttpEntity entityResp = httpResponse.getEntity();
            if (entityResp == null) {
                throw new IOException("Response is null");
            }

            return new String(loadData(entityResp.getContent()));

        } catch (IOException e) {
            throw new IOException(e.getMessage());
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage());
        } catch (Throwable e) {
            // Any other Throwable, including the 503 MException thrown above, becomes MException
            // 4001 if its message contains "503", and an IOException otherwise.
            if (e.getMessage() != null && e.getMessage().contains("503")) {
                throw new MException(4001, e.getMessage());
            } else {
                throw new IOException(e.getMessage());
            }
        } finally {
            // The connection manager is shut down on every path, successful or not.
            httpclient.getConnectionManager().shutdown();
        }
    }

    private static String readResponseData(HttpURLConnection httpUrlConnection) throws IOException {
        String response;
        InputStream is = null;
        try {
            // Reading the response code completes the exchange on a connection prepared by
            // initConnection or initHttpsConnection.
            int responseCode = httpUrlConnection.getResponseCode();

            if (responseCode >= 200 && responseCode < 300) {
                is = httpUrlConnection.getInputStream();
                // A gzip body is unwrapped before reading. The text is decoded with the charset
                // from Content-Type when one is given and the platform default otherwise.
                if (checkZipped(httpUrlConnection)) {
                    is = new GZIPInputStream(is);
                }
                byte[] buffer = loadData(is);
                String charset = getCharset(httpUrlConnection);
                if (charset == null) {
                    response = new String(buffer);
                } else {
                    response = new String(buffer, charset);
                }
                System.out.println("com.lornevo>>>>>>>>>Response data:" + response);
            } else {

                // Non-2xx statuses throw before any body is read. The finally block still closes a
                // stream that was opened.
                throw new IOException("Response code is " + responseCode);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }

    /**
     * Sets session cookie, account, terminal and language headers on the connection.
     *
     * @param httpUrlConnection
     * @param destUrl
     */
    private static void setCustomHeader(HttpURLConnection httpUrlConnection, String destUrl) {
        // Only the authorization-code callback URL skips the session cookie here, whereas the
        // HttpClient path skips every "/oauth/" URL.
        if (Runtime.getInstance().getSid() != null && !destUrl.contains("/oauth/client/authorized?code")) {

            StringBuilder sb = new StringBuilder();
            sb.append("aclsid=").append(Runtime.getInstance().getSid());
            sb.append("; s=").append(Runtime.getInstance().getServer());
            sb.append("; acldomain=").append(Runtime.getInstance().getAcldomain());
            httpUrlConnection.setRequestProperty("cookie", sb.toString());
        }
        String aclaccount = Runtime.getInstance().getUserId();
        // The account header is set even when the user id is null, unlike the other headers, which
        // are skipped on null.
        httpUrlConnection.setRequestProperty("aclaccount", Runtime.getInstance().getUserId());
        if (Runtime.getInstance().getTerminal() != null) {
            httpUrlConnection.setRequestProperty("aclterminal", Runtime.getInstance().getTerminal());
        }
        if (Runtime.getInstance().getCurLanguage() != null) {
            httpUrlConnection.setRequestProperty("Accept-Language", Runtime.getInstance().getCurLanguage());
        }
    }

    private static boolean checkZipped(HttpURLConnection httpUrlConnection) {
        boolean isZipped = false;
        String encoding = httpUrlConnection.getHeaderField("Content-Encoding");
        // Substring match, so both "gzip" and "x-gzip" count as zipped.
        if (encoding != null && encoding.contains("zip")) {
            isZipped = true;
        }
        return isZipped;
    }

    private static String getCharset(HttpURLConnection httpUrlConnection) {
        String contentType = httpUrlConnection.getHeaderField("Content-Type");
        String charset = null;
        if (contentType != null && contentType.contains("charset=")) {
            // Takes everything after the last "charset=" to the end of the header. For example,
            // "application/json;charset=utf-8" gives "utf-8".
            charset = contentType.substring(contentType.lastIndexOf("charset=") + 8);
        }
        return charset;
    }

    /**
     * Reads until end of stream into memory. Reads that return 0 are skipped, and the full body is
     * returned as one array.
     */
    private static byte[] loadData(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFF_SIZE];
        while (true) {
            int read = is.read(buffer);
            if (read == -1) {
                break;
            } else if (read > 0) {
                bos.write(buffer, 0, read);
            }
        }
        return bos.toByteArray();
    }


    /**
     * Reads to end of stream in the same way as the one-argument overload.
     */
    private static byte[] loadData(InputStream is, Long length) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFF_SIZE];
        while (true) {
            int read = is.read(buffer);
            if (read == -1) {
                break;
            } else if (read > 0) {
                bos.write(buffer, 0, read);
            }
        }
        return bos.toByteArray();
    }


    /**
     * Scales the time window by file size: 1800 ms for every 10240 bytes. A 10485760-byte file
     * gives 10485760 * 1800 / 10240 = 1843200 ms, while a 102400-byte file gives 18000 and is
     * raised to RETRY_TIME (120000). A missing file has length 0 and also gets RETRY_TIME.
     */
    public static long getRetrytime(String filePaht) {
        try {
            long length = new File(filePaht).length();
            long l = length * 30 * 60 / (1024 * 10);
            return l > RETRY_TIME ? l : RETRY_TIME;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return RETRY_TIME;
    }

    /**
     * Abort handle that callers can collect through the httpclientList parameter and call from
     * another thread.
     */
    public static interface Connection {
        public void close() throws IOException;
    }

    public static class MyHttpClient extends DefaultHttpClient implements Connection {
        /**
         * Volatile so that an abort from another thread sees the request set just before execute.
         */
        private volatile HttpUriRequest request;

        MyHttpClient(HttpParams params) {
            super(params);
        }

        MyHttpClient(ClientConnectionManager manager, HttpParams params) {
            super(manager, params);
        }

        @Override
        public void close() {
            // Aborts only the current request. The connection manager stays open; the request
            // methods shut it down in their finally blocks.
            if (request != null) {
                request.abort();
            }
        }

        public HttpUriRequest getRequest() {
            return request;
        }

        public void setRequest(HttpUriRequest request) {
            this.request = request;
        }
    }

    public static class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * This field initializer runs after super(truststore) and before the constructor body.
         * Because getInstance can throw NoSuchAlgorithmException, the constructor must declare
         * that exception.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(truststore);

            // The TLS context trusts what the given truststore's trust managers accept, has no
            // client key managers, and uses a fresh SecureRandom.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an existing socket for the given host and port. The inherited
            // hostname verifier then checks the host against the TLS session and throws if they do
            // not match.
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same TLS context; the library connects it
            // later.
            return sslContext.getSocketFactory().createSocket();
        }

    }


}
