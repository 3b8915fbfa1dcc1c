/*
 * Implements the account calls: login, logout, block list, profile reads and updates, password
 * reset request, push token upload and an inactive-app notice. Login is the stateful one. It posts
 * credentials to the account server and copies session fields from the reply into the Runtime
 * singleton. When a redirect code and user id are known, it then calls the chat server's authorize
 * endpoint and stores the session id, servers, current user and preview settings there as well.
 * getCurrentUser reads back what login stored. Every other method sends one request and maps an
 * IOException to an MException code.
 */
package com.lornevo.modules.net.impl;

import android.util.Log;

import com.lornevo.data.AcuUser;
import com.lornevo.data.SimpleUser;
import com.lornevo.modules.net.IUserModule;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.ConfUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.exception.MException;
import org.util.ArraySet;

public class UserModuleImpl implements IUserModule {
	/**
	 * Log tag used by logout.
	 */
	private final static String TAG = UserModuleImpl.class.getSimpleName();
	private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/user";
	/**
	 * Key of the array that getBlocklist reads.
	 */
	private final String json_blocklist_key = "blockList";

	@Override
	public SimpleUser getCurrentUser() throws MException {
		// No request is made; this returns the user that login last stored through setCurrentUser.
		return Runtime.getInstance().getCurrentUser();
	}

	/**
	 * Builds the login request body:
	 * {"account": "String","pwd": "String","domain":"String",
	 * "terminal": "String","deviceinfo": "String","locale":"*-*"}
	 * @param frimDomain
	 * @param account
	 * @param pwd
	 * @return
	 */

	private String getCommonLoginData(String frimDomain, String account,String pwd){
		// "terminal" is always "android". "locale" and "deviceinfo" are left out when Runtime
		// holds null, while a null account, domain or pwd is written as JSON null.
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("account", account);
		jsonObject.addProperty("terminal", "android");
		jsonObject.addProperty("domain", frimDomain);
		jsonObject.addProperty("pwd", pwd);
		if (Runtime.getInstance().getCurLanguage()!= null) {
			jsonObject.addProperty("locale", Runtime.getInstance().getCurLanguage());
		}
		if (Runtime.getInstance().getDeviceInfo()!=null) {
			jsonObject.addProperty("deviceinfo", Runtime.getInstance().getDeviceInfo());
		}
		return jsonObject.toString();
	}

	/**
	 * Logs in at the account server, then authorizes the session at the chat server
	 * and stores the session data in Runtime.
	 */
	@Override
	public synchronized SimpleUser login(String frimDomain, String account, String password,boolean isFromUILogin) throws Throwable {
		try {
			String url = Conf.getAccountServer() + "/rest/oauth/login";
			JsonObject jsonObject = new JsonObject();
			String postData = getCommonLoginData(frimDomain, account, password);
			String responseData = HttpConnUtil.doPostRequest(url, null, postData);
			// IOException and MException are rethrown. Any other Throwable is printed and
			// swallowed, which leaves jsonObject as the empty object built above; the "session"
			// check below then turns it into MException 20011.
			try {
				jsonObject = JsonUtil.parseResponseData(responseData);
				Log.d("im_login","login: （account）。。。");
			}catch (Throwable throwable){
				throwable.printStackTrace();
				if(throwable instanceof  IOException){
					throw throwable;
				}
				if(throwable instanceof MException){
					throw throwable;
				}
			}

			JsonElement element = jsonObject.get("session");
			if (element==null || !element.isJsonObject()) {
				throw new MException(20011, "Lgoin error appear ");
			}
			JsonObject session = element.getAsJsonObject();
			if (session != null) {
				// The redirect code and uid are saved first because the authorize request below
				// reads them back from Runtime.
				element = session.get("code");
				if (element != null) {
					Runtime.getInstance().setRedirectCode(element.getAsString());
				}
				element = session.get("uid");
				if (element != null) {
					Runtime.getInstance().setUserId(element.getAsString());
				}
				element = session.get("uri");
				if (element != null) {
					String uri = element.getAsString();
					try {
						URI mUri = new URI(uri);
						String host = mUri.getHost();
						String lornevoServer = mUri.getScheme() + "://" + host;
						Runtime.getInstance().setLornevoServer(lornevoServer);
						System.out.println(lornevoServer);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			}
			
			// When "changePwd" is absent, this call leaves both Runtime fields unchanged. When it
			// is present, a missing or JSON-null reason is stored as null.
			element = jsonObject.get("changePwd");
			if (element != null) {
				boolean needChangePwd = element.getAsBoolean();
				Runtime.getInstance().setNeedChangePwd(needChangePwd); 
				element = jsonObject.get("changePwdReason");
				String reason = (element != null && !element.isJsonNull()) ? element.getAsString() : null;
				Runtime.getInstance().setChangePwdReason(reason); 
			}
			
			// The heartbeat value "hbt" is read as a long, and host and hbt are each stored only
			// when present.
			element = jsonObject.get("wss");
			if (element != null && element.isJsonObject()) {
				JsonObject wss = element.getAsJsonObject();
				element = wss.get("host");
				if (element != null) {
					Runtime.getInstance().setTcpHost(element.getAsString());
				}
				element = wss.get("hbt");
				if (element != null) {
					Runtime.getInstance().setTcpHbt(element.getAsLong());
				}
			}
			
			// Stays null, and login returns null, unless Runtime holds both a redirect code and a
			// user id. Because Runtime values are only set when present, they may come from an
			// earlier login.
			SimpleUser simpleUser = null;
			if (Runtime.getInstance().getRedirectCode() != null && Runtime.getInstance().getUserId() != null) {
				// The query sends code, u (user id), t (terminal) and d (latest token from
				// ConfUtil). p is the negation of isFromUILogin, so a UI login sends p=false, and
				// m is always true.
				url = Conf.getAcuChatServer() + "/rest/oauth/client/authorized?code=" + Runtime.getInstance().getRedirectCode() + "&u=" + Runtime.getInstance().getUserId() + "&t=" + Runtime.getInstance().getTerminal() + "&d=" +ConfUtil.getLatestUpdatedAcuToken()+ "&p=" + !isFromUILogin + "&m=true";

				responseData = HttpConnUtil.doGetRequest(url);
				Log.d("im_login","login: authorized success");
				session = JsonUtil.parseResponseData(responseData);
				if (session == null || !session.isJsonObject()) {
					throw new MException(20011, "Lgoin error appear ");
				}
				// The reply must carry aclsid, s, upload and a user object; these are read with no
				// presence checks, and a missing key fails here.
				String aclsid = session.get("aclsid").getAsString();
				String server = session.get("s").getAsString();
				String resServer = session.get("upload").getAsString();
				JsonObject user = session.get("user").getAsJsonObject();
				
				simpleUser = new SimpleUser();
				simpleUser.fromJsonObject(user);
				Runtime.getInstance().setSid(aclsid);
				// The user id from the first step is replaced by the id in the authorized user
				// object.
				Runtime.getInstance().setUserId(simpleUser.getId());
				Runtime.getInstance().setServer(server);
				Runtime.getInstance().setResServer(resServer);
				Runtime.getInstance().setCurrentUser(simpleUser);

				element = session.get("preview");

				// Preview settings are optional. Without them, the earlier Runtime preview values
				// stay as they were.
				if (element != null && !element.isJsonNull()) {
					JsonObject preview = element.getAsJsonObject();

					if (preview != null && preview.isJsonObject()) {
						element = preview.get("enable");
						if (element != null && element.isJsonPrimitive()) {
							Runtime.getInstance().setFilePreEnable(element.getAsBoolean());
						}
						element = preview.get("files");
						if (element != null && element.isJsonArray()) {
							// Only primitive entries are added, and the Set collapses repeated
							// suffixes.
							Set<String> suffixs = new ArraySet<>();
							JsonArray nodeSuffixs = element.getAsJsonArray();
							for (int i = 0; i < nodeSuffixs.size(); i++) {
								element = nodeSuffixs.get(i);
								if (element != null && element.isJsonPrimitive()) {
									suffixs.add(element.getAsString());
								}
							}
							Runtime.getInstance().setFilePreSuffixs(suffixs);
						}
					}
				}
			}
			return simpleUser;
		}catch (IOException e){
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public synchronized boolean logout() throws MException {
		try {
			// Returns true for any reply that parses; an IOException becomes MException 20013.
			String url = Conf.getAcuChatServer() + "/rest/apis/user/logout?p=false";
			String responseData = HttpConnUtil.doDeleteRequest(url);
			JsonObject obj = JsonUtil.parseResponseData(responseData);
			Log.d(TAG, "logout: " + obj );
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20013, e.getMessage());
		}
	}

	@Override
	public List<SimpleUser> getBlocklist() throws MException {
		try {
			String url = Conf.getAcuChatServer() + "/user/blocklist";
			String responseData = HttpConnUtil.doGetRequest(url);
			JsonObject  jsonObject = JsonUtil.parseResponseData(responseData);
			JsonElement jsonElement = jsonObject.get(json_blocklist_key);
			// Stays the immutable empty list when "blockList" is missing or not an array, and
			// non-object entries are skipped.
			List<SimpleUser> blockList = Collections.emptyList();
			if (jsonElement != null && jsonElement.isJsonArray()) {
				JsonArray jArray = jsonElement.getAsJsonArray();
				blockList = new ArrayList<>(jArray.size());
				for (int i = 0; i < jArray.size(); i++) {
					JsonElement jele = jArray.get(i);
					if (jele.isJsonObject()) {
						SimpleUser user = new SimpleUser();
						user.fromJsonObject(jele.getAsJsonObject());
						blockList.add(user);
					}
				}
			}
			return blockList;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20014,e.getMessage());
		}
	}

	@Override
	public void updateUser2Sp(SimpleUser user) throws MException {
	}

	private String getUpdateUserInfoData(String nickName,String desc, String pwd,  Integer gender, String jobTitle,
									 String department, String email, String phone,
									 String address, String icon, String fname,String lname) {
		// nickName is sent under "name". name, fname, lname, pwd, gender, email and icon are added
		// only when non-null. description, jobTitle, department, phone and address are always
		// written, a null becoming JSON null.
		JsonObject userObj = new JsonObject();
		if (nickName != null) {
			userObj.addProperty("name", nickName);
		}
		if (fname != null) {
			userObj.addProperty("fname", fname);
		}
		if (lname != null) {
			userObj.addProperty("lname", lname);
		}
		userObj.addProperty("description", desc);
		if (pwd != null) {
			userObj.addProperty("pwd", pwd);
		}
		if (gender != null) {
			userObj.addProperty("gender", gender);
		}
		userObj.addProperty("jobTitle", jobTitle);
		userObj.addProperty("department", department);
		if (email != null) {
			userObj.addProperty("email", email);
		}
		userObj.addProperty("phone", phone);
		userObj.addProperty("address", address);
		if (icon != null) {
			userObj.addProperty("icon", icon);
		}
		return userObj.toString();
	}
	@Override
	public String updateUserIcon(HashMap<String, String> pathMap) throws MException {
		try {
			String url = Conf.getAcuChatServer() + "/rest/apis/user";
			HashMap<String, String> keyValues = new HashMap<>();
			JsonObject jsonObject = new JsonObject();
			// The "user" field is an empty JSON object "{}", and pathMap is handed to the upload
			// helper with it.
			keyValues.put("user", jsonObject.toString());
			String responseData = HttpConnUtil.doUploadWithContentByPut(url, keyValues, pathMap);
			JsonObject object = JsonUtil.parseResponseData(responseData);
			JsonElement jsonElement = object.get("time");
			// A missing "time" gives the string "null"; a value of 1234 gives "1234". The same
			// applies in the two update methods below.
			Long timeStamp = jsonElement != null ? jsonElement.getAsLong() : null;
			return "" + String.valueOf(timeStamp);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20014, e.getMessage());
		}
	}

	@Override
	public String updateUserIconEx(String newRid) throws MException {
		try {
			String url = Conf.getAcuChatServer() + "/rest/apis/user";
			HashMap<String, String> keyValues = new HashMap<>();
			JsonObject jo = new JsonObject();
			// Only the new resource id is sent, and no files are passed.
			jo.addProperty("iconrid", newRid);
			keyValues.put("user", jo.toString());
			String responseData = HttpConnUtil.doUploadWithContentByPut(url, keyValues, null);
			JsonObject object = JsonUtil.parseResponseData(responseData);
			JsonElement jsonElement = object.get("time");
			Long timeStamp = jsonElement != null ? jsonElement.getAsLong() : null;
			return "" + String.valueOf(timeStamp);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20014, e.getMessage());
		}
	}

	@Override
	public String updateUsaerInfo(String nickName,String desc, String pwd,
								  Integer gender, String jobTitle,
								  String department, String email, String phone,
								  String address, String icon, String fname,String lname) throws MException {
		try {
			String url = Conf.getAcuChatServer() + "/rest/apis/user";
			HashMap<String, String> keyValues = new HashMap<String, String>();
			// The "user" field carries the JSON body built by getUpdateUserInfoData from the given
			// values.
			keyValues.put("user", getUpdateUserInfoData(nickName, desc, pwd, gender, jobTitle, department,
					email, phone, address, icon, fname,lname));
			String responseData = HttpConnUtil.doUploadWithContentByPut(url, keyValues, null);
			JsonObject object = JsonUtil.parseResponseData(responseData);
			JsonElement jsonElement = object.get("time");
			Long timeStamp = jsonElement != null ? jsonElement.getAsLong() : null;
			return "" + String.valueOf(timeStamp);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20014, e.getMessage());
		}
	}

	@Override
	public AcuUser getUserProfileById(String userId) throws MException {
		// Stays null and is returned as null when the reply has no "user" object.
		AcuUser userProfile = null;
		try {
			String url = Conf.getAcuChatServer() + "/rest/apis/user/" + userId;
			String responseData = HttpConnUtil.doGetRequest(url);
			JsonObject object = JsonUtil.parseResponseData(responseData);
			JsonElement element = object.get("user");
			if (element != null && element.isJsonObject()) {
				userProfile = new AcuUser();
				userProfile.fromJsonObject(element.getAsJsonObject());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20017, e.getMessage());
		}
		return userProfile;
	}

	private String getResetPwsPostData(String account) {
		// {"account":"String"}
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("account", account);
		return jsonObject.toString();
	}

	@Override
	public String askResetPsw2Server(String account) throws MException {
		String remark = null;
		try {
			// Sent to the account server rather than the chat server.
			String url = Conf.getAccountServer() + "/rest/sys/user/forgetpwd";
			String postData = getResetPwsPostData(account);
			String responseData = HttpConnUtil.doPostRequest(url, null, postData);
			JsonObject object = JsonUtil.parseResponseData(responseData);
			// Returns the reply's "description" text, or null when that key is absent.
			if (object == null || !(object instanceof JsonObject)) {
				throw new MException(20018, "Invalidte json");
			}
			JsonElement element = object.get("description");
			if (element != null) {
				remark = element.getAsString();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20018, e.getMessage());
		}
		return remark;
	}

	private String getUpdateNewTokenPostData(String token) {
		// {"token":"String"}
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("token", token);
		return jsonObject.toString();
	}

	@Override
	public void updateToken2Server(String token) throws MException {
		try {
			String url = Conf.getAcuChatServer() + "/rest/apis/user/token";
			String post = getUpdateNewTokenPostData(token);
			// Posts {"token": token}; the reply is only parsed, and an IOException becomes
			// MException 20019.
			String responseData = HttpConnUtil.doPostRequest(url, null, post);
			JsonObject obj = JsonUtil.parseResponseData(responseData);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20019, e.getMessage());
		}
	}

	@Override
	public void callServerWhenAppInActive() throws MException {
		try {
			String url = Conf.getAcuChatServer() + "/rest/events";
			// A DELETE on the events endpoint; an IOException becomes MException 20020.
			String responseData = HttpConnUtil.doDeleteRequest(url);
			JsonObject jsonObject = JsonUtil.parseResponseData(responseData);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20020, e.getMessage());
		}
	}
}
