/*
 * Fetches one page of a user group's participants from the chat server and returns them keyed by
 * id in a SortedMap. The paging values are copied into the query string unchanged. Each
 * participant's "targetId_Info" object chooses the entry type: "1" becomes a SimpleUser, "2" a
 * SimpleUserGroup, and any other type is dropped. A structural problem in the reply, or an
 * IOException, surfaces as MException 20104.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.modules.net.IUserGroupModule;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.exception.MException;
import org.util.SortedMap;

public class UserGroupModuleImpl implements IUserGroupModule {
	private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/usergroup";

	@Override
	public SortedMap<String, SimpleObject> getUsersGroupsByUGId(
									String ugid, int ugoffset, 
									int uoffset,int limit,boolean needug)
									throws MException {
		try {
			// Example: ugid "g7", ugoffset 0, uoffset 20, limit 10, needug true gives
			// ".../usergroup/g7/users?ugoffset=0&uoffset=20&limit=10&needug=true".
			String url = REQUEST_MAPPING_ROOT + "/"+ugid+"/users" + "?ugoffset=" + ugoffset + "&uoffset=" +uoffset+ "&limit="+limit+ "&needug=" + needug;
			String responseData = HttpConnUtil.doGetRequest(url);
			JsonObject  jsonObject = JsonUtil.parseResponseData(responseData);
			// A null parse result is rejected here, before any key is read.
			if(jsonObject == null || !jsonObject.isJsonObject()) {
				throw new MException(20104, "Invalid JSON from server response");
			}
			JsonElement jsonElement = jsonObject.get("participants");
			if(jsonElement == null || !jsonElement.isJsonArray()) {
				throw new MException(20104, "Invalid JSON from server response");
			}
			SortedMap<String, SimpleObject> object = null;
			JsonArray jarray = jsonElement.getAsJsonArray();
			// The map is created only for a non-empty array, sized to its length, so it is never
			// null inside the loop below.
			if (jarray.size() > 0) {
				object = new SortedMap<String, SimpleObject>(jarray.size());
			}
			for (int i = 0; i < jarray.size(); i++) {
				JsonElement element = jarray.get(i);
				if (!element.isJsonObject()) {
					throw new MException(20104, "Invalid JSON from server response");
				}
				// jsonElement is reused for each lookup, so every value is checked right after it
				// is fetched.
				jsonElement = element.getAsJsonObject().get("targetId_Info");
				if (jsonElement == null || !jsonElement.isJsonObject()) {
					throw new MException(20104, "Invalid JSON from server response");
				}
				JsonObject targetIdInfo = jsonElement.getAsJsonObject();
				jsonElement = targetIdInfo.get("type");
				if (jsonElement == null) {
					throw new MException(20104, "Invalid JSON from server response");
				}
				// The type is compared as text; a JSON number 1 also reads as "1" and builds a
				// user.
				String type = jsonElement.getAsString();
				if (type.equals("1")) {
                    SimpleUser su = new SimpleUser();
                    su.fromJsonObject(targetIdInfo);
                    object.put(su.getId(), su);
				}else if (type.equals("2")) {
					SimpleUserGroup simpleUserGroup = new SimpleUserGroup();
					simpleUserGroup.fromJsonObject(targetIdInfo);
					object.put(simpleUserGroup.getUserGroupId(), simpleUserGroup);
				}
			}
			// An empty participant array ends here with an empty map, so callers never receive
			// null.
			if (object == null) {
				object = new SortedMap<>(0);
			}
			return object;
		}catch (IOException e) {
			e.printStackTrace();
			throw new MException(20104, e.getMessage());
		}
	}
}
