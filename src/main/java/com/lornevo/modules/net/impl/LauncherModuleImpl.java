/*
 * Talks to the chat server's /rest/apis/url/ endpoints to delete, read, update, re-member,
 * re-administer and terminate URL entities. It also makes two reads against /rest/apis/user/
 * addresses. Most network methods build the URL from REQUEST_MAPPING_ROOT plus the entity id, and
 * where a body is needed a private builder makes it as JSON. They pass the reply through
 * JsonUtil.parseResponseData and copy any "ue" object into a fresh UrlEntity. IOExceptions are
 * printed and rethrown as MException with a code per method, while addLauncher, getAllLocalUes and
 * clearBadge do nothing and return null or nothing.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.data.Launcher;
import com.lornevo.data.ServicePerDao;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.modules.net.ILauncherModule;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

public class LauncherModuleImpl implements ILauncherModule{
	
	/**
	 * Concatenated once per instance from Conf.getAcuChatServer() when the object is built, and
	 * every per-entity URL is this root followed by the entity id.
	 */
	private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/rest/apis/url/";
	
	@Override
	public Launcher addLauncher(UrlEntity ue) throws MException {
		// nothing to do
		return null;
	}

	@Override
	public void deleteLauncher(UrlEntity ue, String[] newAdmins)
			throws MException {
		// Entities with a non-empty teId are skipped: no request is sent and the method returns
		// normally.
		if (ue.getTeId() != null && !"".equals(ue.getTeId())) {
			return;
		}
		try {
			String requestStr = REQUEST_MAPPING_ROOT + ue.getId();
			String type = "";
			// Joins newAdmins with commas and cuts the trailing one, e.g. {"u1","u2"} gives
			// "u1,u2," then "u1,u2", sent as ?t=u1,u2. A null or empty array leaves type empty, so
			// no query is added.
			if (newAdmins != null && newAdmins.length > 0) {
				for (String t : newAdmins) {
					type += t + ",";
				}
				type = type.substring(0, type.length() - 1);
			}
			if (type != null && type.length() > 0) {
				requestStr += "?t=" + type;
			}
			
			// The parsed reply is discarded; only an exception from the request or the parse
			// reports failure.
			JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(requestStr));
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20301, e.getMessage());
		} catch (MException e) {
			// a "not found" response is not treated as an error
			if (e.getCode() != 30001) {
				// Only code 30001 is absorbed; an MException with any other code leaves this
				// method unchanged.
				throw e;
			}
		}
	}
	
	@Override
	public UrlEntity getDetailUeById(String ueId) throws MException {
		try {
			String requestStr = REQUEST_MAPPING_ROOT + ueId;
			
			String jsonStr = HttpConnUtil.doGetRequest(requestStr);
			// This reader parses the raw body itself instead of through
			// JsonUtil.parseResponseData, so "ue" is looked up on the top-level object of the
			// reply.
			JsonElement jsonElement = new JsonParser().parse(jsonStr);
			if (jsonElement == null || !jsonElement.isJsonObject()) {
				throw new MException(20304, "Invalid JSON from server response");
			}
			JsonObject obj = jsonElement.getAsJsonObject();
			JsonElement ueElem = obj.get("ue");
			if (ueElem != null && ueElem.isJsonObject()) {
				UrlEntity ue = new UrlEntity();
				ue.fromJsonObject(ueElem.getAsJsonObject());
				return ue;
			}
			// A reply without a "ue" object gives null rather than an error.
			return null;
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20304, e.getMessage());
		}
	}

	@Override
	public UrlEntity updateUeInfo(String ueType, String ueId, String title, String[] ugids,
			String[] uids, String ueUrl, String icon) throws MException {
		try {
			String url = REQUEST_MAPPING_ROOT + ueId;
			String data = getUeUpdatePostData(ueType, title, ugids, uids,
					ueUrl, icon);
			// Posts to the same per-entity URL that setAdmins and deleteOrAddUeParticipants use,
			// with a null second argument; only the JSON body tells these updates apart.
			String json = HttpConnUtil.doPostRequest(url, null, data);
			JsonObject obj = JsonUtil.parseResponseData(json);

			if (obj == null || !obj.isJsonObject()) {
				throw new MException(20305, "Invalid JSON from server response");
			}
			JsonElement ueElem = obj.get("ue");
			if (ueElem != null && ueElem.isJsonObject()) {
				UrlEntity ue = new UrlEntity();
				ue.fromJsonObject(ueElem.getAsJsonObject());
				return ue;
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20305, e.getMessage());
		} catch (MException e) {
			throw e;
		}
	}
	
	/**
	 * Builds the update body. "type" is always added, while title, url and icon are written only
	 * when non-null. The id arrays are written only when non-empty, so an empty array is left out
	 * rather than sent as [].
	 */
	private String getUeUpdatePostData(String teId, String ueTitle, String[] ugids,
			String[] uids, String ueUrl, String icon) {
		JsonObject obj = new JsonObject();
		JsonParser parser = new JsonParser();
		
		obj.addProperty("type", teId);
		
		// add title
		if (ueTitle != null) {
			obj.addProperty("title", ueTitle);
		}
		// add ugProperties
		if (ugids != null && ugids.length > 0) {
			JsonArray jsArray = new JsonArray();
			for (String ug : ugids) {
				// Each id is parsed as JSON text, so "42" is stored as the number 42 and "\"a\""
				// as the string "a".
				jsArray.add(parser.parse(ug));
			}
			obj.add("ugids", jsArray);
		}
		// add uProperties
		if (uids != null && uids.length > 0) {
			JsonArray jsArray = new JsonArray();
			for (String u : uids) {
				jsArray.add(parser.parse(u));
			}
			obj.add("uids", jsArray);
		}
		// add url
		if (ueUrl != null) {
			obj.addProperty("url", ueUrl);
		}
		// add icon
		if (icon != null) {
			obj.addProperty("icon", icon);
		}
		
		return obj.toString();
	}

	@Override
	public UrlEntity deleteOrAddUeParticipants(boolean isAddAction, String ueType,
			String ueId, String[] ugids, String[] uids) throws MException {
		try {
			String url = REQUEST_MAPPING_ROOT + ueId;
			String data = getDeleteOrAddMembersPostData(isAddAction, ueType, ugids, uids);
			String json = HttpConnUtil.doPostRequest(url, null, data);
			JsonObject obj = JsonUtil.parseResponseData(json);

			if (obj == null || !obj.isJsonObject()) {
				throw new MException(20305, "Invalid JSON from server response");
			}
			JsonElement ueElem = obj.get("ue");
			if (ueElem != null && ueElem.isJsonObject()) {
				UrlEntity ue = new UrlEntity();
				ue.fromJsonObject(ueElem.getAsJsonObject());
				return ue;
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20305, e.getMessage());
		} catch (MException e) {
			throw e;
		}
	}

	/**
	 * Same shape as getUeUpdatePostData, but isAdd picks the keys: group ids go under "aug" or
	 * "rug" and user ids under "au" or "ru". One call therefore only adds or only removes. E.g.
	 * isAdd=false with udids={"7"} gives {"type":…,"rug":[7]}.
	 */
	private String getDeleteOrAddMembersPostData(boolean isAdd, String teId, String[] udids,
			String[] dns) {
		JsonObject obj = new JsonObject();
		JsonParser parser = new JsonParser();

		obj.addProperty("type", teId);

		// add ugProperties
		if (udids != null && udids.length > 0) {
			JsonArray jsArray = new JsonArray();
			for (String ug : udids) {
				jsArray.add(parser.parse(ug));
			}
			if (isAdd) {
				obj.add("aug", jsArray);
			} else {
				obj.add("rug", jsArray);
			}
		}
		// add uProperties
		if (dns != null && dns.length > 0) {
			JsonArray jsArray = new JsonArray();
			for (String u : dns) {
				jsArray.add(parser.parse(u));
			}
			if (isAdd) {
				obj.add("au", jsArray);
			} else {
				obj.add("ru", jsArray);
			}
		}

		return obj.toString();
	}
	
	@Override
	public Boolean isLastAdmin(String ueId) throws MException {
		try {
			// Queries the /lastadmin sub-resource of the entity.
			String requestStr = REQUEST_MAPPING_ROOT + ueId + "/lastadmin";
			String json = HttpConnUtil.doGetRequest(requestStr);
			JsonObject obj = JsonUtil.parseResponseData(json);
			if (obj == null || !obj.isJsonObject()) {
				throw new MException(20306, "Invalid JSON from server response");
			}
			JsonElement jsonElement = obj.get("lastAdmin");
			// A missing "lastAdmin" counts as false; when present, getAsBoolean converts it.
			return (jsonElement != null) ? jsonElement.getAsBoolean() : false;
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20306, e.getMessage());
		}
		
	}
	
	@Override
	public void terminateUrlEntity(UrlEntity ue) throws MException {
		try {
			String requestStr = REQUEST_MAPPING_ROOT + ue.getId() + "/terminate";
			// Sends DELETE to the /terminate sub-resource and discards the parsed reply.
			JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(requestStr));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20307, e.getMessage());
		} catch (MException e) {
			// An MException carrying 20307, the same code this method uses for IOExceptions, is
			// absorbed and the call returns normally; every other code propagates.
			if (e.getCode() != 20307) {
				throw e;
			}
		}
	}

	@Override
	public UrlEntity setAdmins(String ueType, String ueId, String[] adminIds)
			throws MException {
		try {
			String url = REQUEST_MAPPING_ROOT + ueId;
			String data = getAdminsPost(ueType, adminIds);
			String json = HttpConnUtil.doPostRequest(url, null, data);
			JsonObject obj = JsonUtil.parseResponseData(json);
			
			if (obj == null || !obj.isJsonObject()) {
				throw new MException(20308, "Invalid JSON from server response");
			}
			
			JsonElement jsonElement = obj.get("ue");
			UrlEntity ue = null;
			if(jsonElement != null && jsonElement.isJsonObject()) {
				ue = new UrlEntity();
				ue.fromJsonObject(jsonElement.getAsJsonObject());
			} 
			return ue;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20308, e.getMessage());
		} catch (MException e) {
			throw e;
		}
	}

	/**
	 * uIds must be non-null, since it is iterated without a check. Each id is parsed as JSON text
	 * as in the other builders, and an empty array still sends "auids":[].
	 */
	private String getAdminsPost(String teId, String[] uIds) {
		JsonObject json = new JsonObject();
		JsonArray array = new JsonArray();
		JsonParser parser = new JsonParser();
		for(String uId : uIds) {
			array.add(parser.parse(uId));
		}
		json.add("auids", array);
		json.addProperty("type", teId);
		return json.toString();
	}

	@Override
	public UrlEntity updateUeIcon(String ueType, String ueId,
			HashMap<String, String> pathMap) throws MException {
		try {
			String url = REQUEST_MAPPING_ROOT + ueId;

			HashMap<String, String> params = new HashMap<String, String>();
			// The form field "url" carries a JSON string such as {"type":"x"}, or {} when ueType
			// is null. pathMap is handed to the upload helper unchanged.
			String data = getUpdateUeIconData(ueType);
			params.put("url", data);

			String json = HttpConnUtil.doUploadWithContentByPost(url, params,pathMap);
			JsonObject obj = JsonUtil.parseResponseData(json);

			// Unlike the sibling updates, a null parse result returns null instead of raising an
			// error, and IO failures use code 20124.
			if (obj != null) {
				JsonElement ueElem = obj.get("ue");
				if (ueElem != null && ueElem.isJsonObject()) {
					JsonObject jsonObject = ueElem.getAsJsonObject();
					UrlEntity ue = new UrlEntity();
					ue.fromJsonObject(jsonObject);
					return ue;
				}
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20124,
					e.getMessage());
		} catch (MException e) {
			throw e;
		}
	}
	
	private String getUpdateUeIconData(String teId) {
		JsonObject obj = new JsonObject();
		if (teId != null) {
			obj.addProperty("type", teId);
		}
		return obj.toString();
	}

	@Override
	public SortedMap<String, UrlEntity> getAllLocalUes() throws MException {
		// nothing to do
		return null;
	}

	@Override
	public void clearBadge(Launcher lau) throws MException {
		// nothing to do
	}
	
	@Override
	public String getVediePath(String url) throws MException {
		
		try {
			System.out.println("getVediePath url ::" + url);
			String json = HttpConnUtil.doGetRequest(url);
			JsonObject obj = JsonUtil.parseResponseData(json);
			System.out.println("getVediePath json ::" + obj);
			if (obj != null) {
				// Only URLs containing rest/apis/user/videoportal are read for content. They
				// return the "portal" string, or null when it is absent, not a primitive, or
				// empty.
				if(url.contains("rest/apis/user/videoportal")){
					JsonElement portalElem = obj.get("portal");
					String portalname = (portalElem != null && portalElem.isJsonPrimitive()) ? portalElem.getAsString() : null;
					
					if(portalname != null && !"".equals(portalname))
					{
						return portalname;
					}
					return null;
				}
				else{
					// Any other URL whose reply parses to a non-null object returns the fixed
					// string "1" without looking at the content.
					return "1";
				}
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20124,
					e.getMessage());
		} catch (MException e) {
			throw e;
		}
	
	}

	@Override
	public List<ServicePerDao> getServicePerList() throws MException {
		
		try {
			// This address comes from the Runtime singleton's server, not from Conf as
			// REQUEST_MAPPING_ROOT does.
			String url =  com.lornevo.runtime.Runtime.getInstance().getLornevoServer() +"/rest/apis/user/service";
			String json = HttpConnUtil.doGetRequest(url);
			
			JsonObject obj = JsonUtil.parseResponseData(json);
			// A reply without "perm" raises 20204, the same code used for IO failures.
			if (obj == null || obj.get("perm") == null) {
				throw new MException(20204, "Invalid JSON from server response");
			}
			json = obj.get("perm").toString();
			
			// strip the enclosing braces and split into "key":value pairs
			String result = json.substring(json.indexOf("{")+1, json.lastIndexOf("}"));
			if(result != null)
			{
				// An empty "perm" object {} leaves result "", which splits into one empty item
				// that matches nothing, so an empty list is returned.
				List<ServicePerDao> list = new ArrayList<ServicePerDao>();
				// Splitting on commas expects "perm" to be a flat object of numbers. E.g.
				// {"ev":1,"vd":0} becomes "ev":1,"vd":0, split into "ev":1 and "vd":0.
				String[] item = result.split(",");
				for (String sevi : item) {
					// Each item is matched by substring in the order ev, sv, vd, ck, so an item
					// containing several codes takes the first, and unmatched items are dropped.
					// The text after the first colon is parsed, e.g. "vd":0 gives 0. A non-integer
					// value throws NumberFormatException, which is not turned into MException.
					if(sevi.contains("ev")){
						ServicePerDao sevidao = new ServicePerDao("ev", "Event" , "eventurl", Integer.parseInt(sevi.substring(sevi.indexOf(":")+1,sevi.length())));
						  list.add(sevidao);
					}else if(sevi.contains("sv")){
						ServicePerDao sevidao_sv = new ServicePerDao("sv", "Survey" ,"survey", Integer.parseInt(sevi.substring(sevi.indexOf(":")+1,sevi.length())));
						  list.add(sevidao_sv);
					}else if(sevi.contains("vd")){
						ServicePerDao sevidao_vd = new ServicePerDao("vd", "Video"  , "vedio",Integer.parseInt(sevi.substring(sevi.indexOf(":")+1,sevi.length())));
						list.add(sevidao_vd);
					}else if(sevi.contains("ck")){
						ServicePerDao sevidao_ck = new ServicePerDao("ck", "Clicker" , "clicker", Integer.parseInt(sevi.substring(sevi.indexOf(":")+1,sevi.length())));
						list.add(sevidao_ck);
					}
				}
				
				int size = list.size();
				System.out.println("list.size:"+size);
				
				  return list; 
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20204,
					e.getMessage());
		}
	}
}
