/*
 * Wraps the chat server's "/usergroup" endpoints for listing public user groups, joining one and
 * leaving one. Each method builds a URL from the shared root and sends one request through
 * HttpConnUtil. It passes the reply to JsonUtil.parseResponseData and turns an IOException into an
 * MException with its own code: 20501 for listing, 20502 for joining, 20503 for leaving. Listing
 * merges two arrays from the same reply: the ids under "joined" decide which entries under
 * "usergroups" get the already-joined flag.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.data.PublicUserGroup;
import com.lornevo.modules.net.IPublicUserGroupModule;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.exception.MException;

public class PublicUserGroupModuleImpl implements IPublicUserGroupModule {
	/**
	 * Read from Conf once per instance, when the field is initialized, so a later change in Conf
	 * does not affect an existing instance.
	 */
	private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/usergroup";
	private final String json_key_ugs = "usergroups";
	private final String json_key_joined = "joined";
	@Override
	public List<PublicUserGroup> getPublicUserGroups(String userGroupId) throws MException {
		try {
			String url = REQUEST_MAPPING_ROOT + "/" + "public";
			String ugid = userGroupId;
            // A null or empty id requests the bare ".../usergroup/public"; otherwise the id
            // becomes the ugid query parameter, e.g. "g1" gives ".../usergroup/public?ugid=g1".
            boolean isEmpty = (ugid == null || ugid.length() <= 0);
            if (!isEmpty) {
                url += "?ugid=" + ugid;
            }
			String responseData = HttpConnUtil.doGetRequest(url);
			JsonObject  jsonObject = JsonUtil.parseResponseData(responseData);
			JsonElement joinedE = jsonObject.get(json_key_joined);
			List<String> joinedIds = new ArrayList<>();
			// A missing or non-array "joined" leaves the id list empty, so no group is marked as
			// joined.
			if (joinedE != null && joinedE.isJsonArray()) {
				JsonArray joinedArr = joinedE.getAsJsonArray();
                for (int i = 0; i < joinedArr.size(); i++) {
                    joinedIds.add(joinedArr.get(i).getAsString());
                }
			}
			
			// Stays the immutable empty list when "usergroups" is missing or not an array, so
			// callers must not add to the result.
			List<PublicUserGroup> publicUserGroups = Collections.emptyList();
			JsonElement usergroupsE = jsonObject.get(json_key_ugs);
			if (usergroupsE != null && usergroupsE.isJsonArray()) {
				JsonArray usergroups = usergroupsE.getAsJsonArray();
				publicUserGroups = new ArrayList<>(usergroups.size());
				for (int i = 0; i < usergroups.size(); i++) {
					JsonElement jeleE = usergroups.get(i);
					// Entries that are not objects are skipped, so the result can be shorter than
					// the array.
					if (jeleE.isJsonObject()) {
						PublicUserGroup pug = new PublicUserGroup();
						pug.fromJsonObject(jeleE.getAsJsonObject());
						// Only true is ever set here; a group whose id is absent from "joined"
						// keeps whatever fromJsonObject left.
						if (joinedIds.contains(pug.getId())) {
							pug.setAlreadyJoined(true);
						}
						publicUserGroups.add(pug);
					}
				}
			}
			return publicUserGroups;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20501, e.getMessage());
		}
	}
	@Override
	public void joinUserGroups(String userGroupId, String password) throws MException {
		try {
			// A null password is sent as an empty request body.
			password = (password == null)?"":password;
			// The group id is placed in the path, e.g. "g1" gives ".../usergroup/g1/join".
			String url = REQUEST_MAPPING_ROOT + "/"+ userGroupId +"/join";
			String responseData = HttpConnUtil.doPostRequest(url, null, password);
			JsonObject  jsonObject = JsonUtil.parseResponseData(responseData);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20502, e.getMessage());
		}
	}

	@Override
	public void leaveUserGroup(String userGroupId) throws MException {
		try {
			String url = REQUEST_MAPPING_ROOT + "/"+ userGroupId +"/leave";
			String responseData = HttpConnUtil.doDeleteRequest(url);
			JsonObject  jsonObject = JsonUtil.parseResponseData(responseData);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20503, e.getMessage());
		}
	}

}
