/*
 * A user summary on top of SimpleObject that is read from and written to Gson objects and can be
 * turned into a ContactUserGroup. fromJsonObject passes the object to the superclass, then copies
 * name, description, icon, gender, updateTime and account when present. toJsonObject builds a new
 * object holding those six keys when they are non-null. type is never read or written by either
 * JSON method, and getDefaultSimpleUser builds a placeholder user.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.UUID;

public class SimpleUser extends SimpleObject implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Gender codes in the form fromJsonObject reads from "gender" through getAsInt.
	 */
	public static final Integer GENDER_FEMALE = 2;
	public static final Integer GENDER_MALE = 1;
	public static final Integer GENDER_OTHER = 0;
	@SerializedName(value = "name")
	private String name;
	private int type;
	@SerializedName(value="icon")
	private String icon;
	private String description;
	@SerializedName(value = "updateTime")
	private Long updateTime; 
	@SerializedName(value = "gender")
	private Integer gender;
	@SerializedName(value = "account")
	private String account;
	
	public String getName() {
		return name;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	
	@Override
	public void fromJsonObject(JsonObject jo) {
		// The superclass gets jo before the null check below, so it also receives null inputs.
		super.fromJsonObject(jo);
		if(jo == null)
			return;
		// Each key is optional; getAsString or getAsInt throws if the value is JSON null.
		JsonElement je = jo.get("name");
		if(je != null)
			setName(je.getAsString());
		
		je = jo.get("description");
		if(je != null)
			setDescription(je.getAsString());
		
		je = jo.get("icon");
		if(je != null)
			setIcon(je.getAsString());
		
		je = jo.get("gender");
		if(je != null)
			setGender(je.getAsInt());
		
		je = jo.get("updateTime");
		if(je != null)
			setUpdateTime(je.getAsLong());
		
		je = jo.get("account");
		if(je != null)
			setAccount(je.getAsString());
	}
	
	
	@Override
	public JsonObject toJsonObject() {
		// The superclass's object is discarded; the result holds only the keys added below, so the
		// id is not written.
		super.toJsonObject();
		JsonObject jo = new JsonObject();
		if(this.name != null)
			jo.addProperty("name", this.name);
		if(this.icon != null)
			jo.addProperty("icon", this.icon);
		if(this.description != null)
			jo.addProperty("description", this.description);
		if(this.gender != null)
			jo.addProperty("gender", this.gender);
		if(this.updateTime != null)
			jo.addProperty("updateTime", this.updateTime);
		if(this.account != null)
			jo.addProperty("account", this.account);
		return jo;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Each call generates a new random UUID, so two default users get different ids; updateTime is
	 * the creation time in epoch milliseconds.
	 */
	public static SimpleUser getDefaultSimpleUser() {
		SimpleUser user = new SimpleUser();
		user.setId(UUID.randomUUID().toString());
		user.setAccount("Unknown");
		user.setDescription("Unknown");
		user.setName("Unknown");
		user.setUpdateTime(System.currentTimeMillis());
		return user;
	}
	
	/**
	 * Copies the inherited id directly and marks the result VIEWTYPE_USER; gender and type are not
	 * carried over.
	 */
	public ContactUserGroup toContactUserGroup() {
		ContactUserGroup ucg = new ContactUserGroup();
		ucg.setType(ContactUserGroup.VIEWTYPE_USER);
		ucg.setId(this.id);
		ucg.setAccount(this.account);
		ucg.setDesp(this.description);
		ucg.setIcon(this.icon);
		ucg.setName(this.name);
		ucg.setUpdateTime(this.updateTime);
		return ucg;
	}


	@Override
	public String toString() {
		return "SimpleUser{" +
				"name='" + name + '\'' +
				", icon='" + icon + '\'' +
				", description='" + description + '\'' +
				", updateTime=" + updateTime +
				", gender=" + gender +
				", account='" + account + '\'' +
				", id='" + id + '\'' +
				'}';
	}
}
