/*
 * Sends one HTTP request off the UI thread, chosen by a method name, and reports the result as a
 * string. For PUT and POST, the text parts from partiesMap and the files named in pathMap are sent
 * as one multipart body. Upload progress goes to CallBack as a percentage, and the response body
 * or a JSON error object goes to CallBackMsg. totalSize is shared between doInBackground and the
 * entity's progress listener. Callbacks and setFlag take effect only if set before execute reaches
 * the points where they are read.
 */
package com.lornevo.fileupload;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.LogEx;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {
	
	private static final String TAG = HttpMultipartPost.class.getSimpleName();
	
	public static final String HTTP_POST = "POST";
	private static final String HTTP_PUT = "PUT";
	private static final String HTTP_GET = "GET";
	private static final String HTTP_DELETE = "DELETE";
	
	/**
	 * Size of each chunk loadData reads from the response stream.
	 */
	private static final int BUFF_SIZE = 8096;
	// set connection timeout
	private static final int CONN_TIME_OUT_SECONDS = 60000;
	// set read timeout
	private static final int SO_TIME_OUT_SECONDS = 40000;

	private String url;
	private String encode = "UTF-8";
	private long totalSize;
	private HashMap<String, String> partiesMap;
    private HashMap<String, String> pathMap;
	private CallBack mCallBack;
	private String requestMethod;
	/**
	 * When true, doInBackground builds the request but returns null instead of sending it, so
	 * onPostExecute gets null.
	 */
	private boolean flag;
	private CallBackMsg mCallBackMsg;
	
	public static interface CallBack {
		public void update(Integer integer);
	}
	
	public static interface CallBackMsg {
		public void msg(String isTrue);
	}
	
	public HttpMultipartPost(String url, String requestMethod,
			HashMap<String, String> partiesMap, HashMap<String, String> pathMap) {
		this.url = url;
		this.requestMethod = requestMethod;
		this.partiesMap = partiesMap;
		this.pathMap = pathMap;
	}

	@Override
	protected void onPreExecute() {
		
		// Runs on the calling thread before any background work, so a URL that is not http or
		// https makes execute throw to its caller.
		if (!URLUtil.isNetworkUrl(url)) {
			throw new IllegalArgumentException("unvalid url for post!");
		}
	}

	@Override
	protected String doInBackground(HttpResponse... paramArrayOfParams) {
		
		HttpConnUtil.MyHttpClient httpClient = HttpConnUtil.getNewHttpClient(getParams());
		BasicHttpContext localContext = new BasicHttpContext();
		
		HttpRequestBase request = null;
		// A name that matches none of the four constants leaves request null, and the method
		// returns the error JSON below without touching the network.
		if (HTTP_DELETE.equalsIgnoreCase(requestMethod)) {
			request = new HttpDelete(url);
		} else if (HTTP_PUT.equals(requestMethod)) {
			request = new HttpPut(url);
		} else if (HTTP_GET.equals(requestMethod)) {
			request = new HttpGet(url);
		} else if (HTTP_POST.equals(requestMethod)) {
			request = new HttpPost(url);
		}
		
		if (request == null) {
			JsonObject info = new JsonObject();
			info.addProperty("code", 20209);
			info.addProperty("msg", "request is null");
			return info.toString();
		}
		
		try {
			
			HttpEntity resultEntity = null;
			
            // Create the MultiPartEntity object
            final CustomMultiPartEntity entity = new CustomMultiPartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    Charset.forName(encode),
                    new CustomMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            // Turns bytes written into a whole percent of the body size set below,
                            // for example 512 of 2048 bytes gives 25.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            
            if (com.lornevo.runtime.Runtime.getInstance().getSid() != null) {
				
				// Sends the runtime session values as three name=value pairs joined by "; ", only
				// when a session id exists.
				request.setHeader("cookie", "aclsid" + "="
						+ com.lornevo.runtime.Runtime.getInstance().getSid() + "; "
						+ "s" + "="
						+ com.lornevo.runtime.Runtime.getInstance().getServer() + "; "
						+ "acldomain" + "="
						+ com.lornevo.runtime.Runtime.getInstance().getAcldomain());
			}
			
			if (com.lornevo.runtime.Runtime.getInstance().getUserId() != null) {
				request.setHeader("aclaccount", com.lornevo.runtime.Runtime.getInstance().getUserId());
			}
			
			if (com.lornevo.runtime.Runtime.getInstance().getTerminal() != null) {
				request.setHeader("aclterminal", com.lornevo.runtime.Runtime.getInstance().getTerminal());
			}
			
			if (com.lornevo.runtime.Runtime.getInstance().getCurLanguage() != null) {
				request.setHeader("Accept-Language", com.lornevo.runtime.Runtime.getInstance().getCurLanguage());
			}
			
            if (partiesMap != null && partiesMap.size() > 0) {
            	Iterator<Map.Entry<String, String>> iterator = partiesMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String entryKey = entry.getKey();
                    // Entries with a null key are skipped, and each value is sent as a text part.
                    if (entryKey != null) {
                    	entity.addPart(
                    		entryKey,
                            new StringBody(entry.getValue(), "json/application",
                                    Charset.forName("utf8")));
                    }
                }
            }
            
            if (pathMap != null && pathMap.size() > 0) {
            	Iterator<Map.Entry<String, String>> iterator = pathMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Each map value is taken as a local file path, and the key becomes the part
                    // name.
                    File localFile = new File(entry.getValue());
                    entity.addPart(entry.getKey(), new FileBody(localFile));
                }
            }

            // This must be set before execute writes the entity, because the progress listener
            // divides by it.
            totalSize = entity.getContentLength();
            // Only PUT and POST carry the body, and the cast is valid because a PUT name always
            // produces an HttpPut above. DELETE and GET send no body.
            if (HTTP_PUT.equals(requestMethod)) {
            	((HttpPut) request).setEntity(entity);
			} else if (request instanceof HttpPost) {
				((HttpPost) request).setEntity(entity);
			}
            
            if (flag) {
				return null;
			}
            
            HttpResponse httpResponse = httpClient.execute(request, localContext);
            resultEntity = httpResponse.getEntity();
            
            if (resultEntity != null) {
                
            	String result = new String(loadData(resultEntity.getContent()));
            	LogEx.d(TAG, "wallboard post resutl ========== " + result);
            	return result;
                
            } else {
				
            	// An empty response is routed into the catch below, so the caller gets the same
            	// error JSON shape as for network failures.
            	throw new IOException("Response is null");
			}
            
        } catch (IOException e) {
            e.printStackTrace();
            // Failures come back as a JSON string with code 20209 and the exception message, not
            // as an exception.
            JsonObject info = new JsonObject();
			info.addProperty("code", 20209);
			info.addProperty("msg", e.getMessage());
			return info.toString();
        } 
	}
	
	@Override
	protected void onProgressUpdate(Integer... paramArrayOfInteger) {
			
		if (mCallBack != null) {
			// Runs on the UI thread with the percent computed in the progress listener.
			mCallBack.update(paramArrayOfInteger[0]);
		}
	}
	
	@Override
	protected void onPostExecute(String paramHttpResponse) {
		
		LogEx.d(TAG, "" + paramHttpResponse);
		
		if (mCallBackMsg != null) {
			// Receives the response body, an error JSON string, or null when the flag stopped the
			// send.
			mCallBackMsg.msg(paramHttpResponse);
		}
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public void setCallBack(CallBack mCall) {
		this.mCallBack = mCall;
	}

	public void setCallBackMsg(CallBackMsg mCallBackMsg) {
		this.mCallBackMsg = mCallBackMsg;
	}

	private static byte[] loadData(InputStream inputStream) throws IOException {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFF_SIZE];
		int len = 0;
		
		// Reads until end of stream. Zero-length reads are skipped, and the bytes are later
		// decoded with the platform default charset.
		while ((len = inputStream.read(buffer)) != -1) {
			
			if (len > 0) {
				bos.write(buffer, 0, len);
			}
		}
		
		return bos.toByteArray();
	}
	
    private static HttpParams getParams() { 
        
    	HttpParams httpParams = new BasicHttpParams();
        // HttpConnectionParams takes milliseconds, so the connect timeout is 60 s and the read
        // timeout is 40 s.
        HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIME_OUT_SECONDS);//conn timeout
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIME_OUT_SECONDS);//data timeout
        
		return httpParams; 
    }
}
