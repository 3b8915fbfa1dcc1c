/*
 * Describes a user group read from a Gson JsonObject, on top of what DataObject itself reads. The
 * group fields are an owner id, numeric type, join password, parent group id, icon, website,
 * description, creation time, affiliate and name. fromJsonObject lets the superclass parse first,
 * then fills each group field from its short key. toJsonObject delegates to DataObject. The
 * accessors are plain field reads and writes.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PublicUserGroup extends DataObject {
	private static final long serialVersionUID = -4445421974943058373L;

	public static final String FIELD_USERGROUP_USERID = "uid";
	/**
	 * The "type" key is read with getAsInt, so a value that is not numeric makes Gson throw
	 * NumberFormatException.
	 */
	public static final String FIELD_USERGROUP_TYPE = "type";
	public static final String FIELD_USERGROUP_JOINPASSWORD = "pwd";
	public static final String FIELD_USERGROUP_PARENTUSERGROUPID = "pgid";
	public static final String FIELD_USERGROUP_GROUPICON = "icon";
	public static final String FIELD_USERGROUP_WEBSITE = "site";
	public static final String FIELD_USERGROUP_DESCRIPTION = "desp";
	public static final String FIELD_USERGROUP_CREATETIME = "ctime";
	public static final String FIELD_USERGROUP_AFFILIATE = "affi";
	public static final String FIELD_USERGROUP_NAME = "name";

	private String userId;
	/**
	 * The boxed Integer type and Long createTime stay null when the JSON lacks them, which keeps
	 * absence distinct from 0.
	 */
	private Integer type;
	private String joinPassword;
	private String parentUserGroupId;
	private String groupIcon;
	private String website;
	private String description;
	private Long createTime;
	private String affiliate;
	private String name;

	/**
	 * Not read by fromJsonObject, so it stays false until setAlreadyJoined is called.
	 */
	private boolean alreadyJoined;

	@Override
	public JsonObject toJsonObject() {
		JsonObject jo = super.toJsonObject();

		return jo;
	}

	@Override
	public void fromJsonObject(JsonObject jsonobj) {
		// Superclass parsing runs first. Each group key below is then applied only if it is
		// present and not JSON null; otherwise the field keeps its current value.
		super.fromJsonObject(jsonobj);
		JsonElement je = jsonobj.get(FIELD_USERGROUP_NAME);
		if( null != je && !je.isJsonNull() )
			name = je.getAsString();
		
		je = jsonobj.get(FIELD_USERGROUP_USERID);
		if (null != je && !je.isJsonNull())
			userId = je.getAsString();

		je = jsonobj.get(FIELD_USERGROUP_TYPE);
		if (null != je && !je.isJsonNull())
			type = je.getAsInt();

		je = jsonobj.get(FIELD_USERGROUP_JOINPASSWORD);
		if (null != je && !je.isJsonNull())
			joinPassword = je.getAsString();

		je = jsonobj.get(FIELD_USERGROUP_PARENTUSERGROUPID);
		if (null != je && !je.isJsonNull())
			parentUserGroupId = je.getAsString();

		je = jsonobj.get(FIELD_USERGROUP_GROUPICON);
		if (null != je && !je.isJsonNull())
			groupIcon = je.getAsString();

		je = jsonobj.get(FIELD_USERGROUP_WEBSITE);
		if (null != je && !je.isJsonNull())
			website = je.getAsString();

		je = jsonobj.get(FIELD_USERGROUP_DESCRIPTION);
		if (null != je && !je.isJsonNull())
			description = je.getAsString();

		// Read with getAsLong, so the number 1500 becomes 1500L; Gson's conversion also accepts a
		// JSON string of digits such as "1500".
		je = jsonobj.get(FIELD_USERGROUP_CREATETIME);
		if (null != je && !je.isJsonNull())
			createTime = je.getAsLong();

		je = jsonobj.get(FIELD_USERGROUP_AFFILIATE);
		if (null != je && !je.isJsonNull())
			affiliate = je.getAsString();

	}

	/**
	 * getId and setId read and write the id field inherited from DataObject, adding no behavior of
	 * their own.
	 */
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * The join password is kept exactly as the string read from the "pwd" key.
	 */
	public String getJoinPassword() {
		return joinPassword;
	}

	public void setJoinPassword(String joinPassword) {
		this.joinPassword = joinPassword;
	}

	public String getParentUserGroupId() {
		return parentUserGroupId;
	}

	public void setParentUserGroupId(String parentUserGroupId) {
		this.parentUserGroupId = parentUserGroupId;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getAffiliate() {
		return affiliate;
	}

	public void setAffiliate(String affiliate) {
		this.affiliate = affiliate;
	}

	public boolean isAlreadyJoined() {
		return alreadyJoined;
	}

	public void setAlreadyJoined(boolean alreadyJoined) {
		this.alreadyJoined = alreadyJoined;
	}

}
