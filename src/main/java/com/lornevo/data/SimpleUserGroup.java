/*
 * A user group summary on top of SimpleObject, filled from a JSON object whose keys differ from
 * the field names: "targetId" sets the id and "value" sets the description. getUserGroupId and
 * setUserGroupId read and write the inherited id field.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SimpleUserGroup extends SimpleObject {
	
	private static final long serialVersionUID = -2134409824331546271L;
	
	private String name;
	private String icon;
	private String description;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserGroupId() {
		return this.id;
	}
	public void setUserGroupId(String userGroupId) {
		this.id = userGroupId;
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
	
	@Override
	public void fromJsonObject(JsonObject jo) {
		// Runs before the checks below, so a "targetId" key then overwrites whatever id the
		// superclass stored.
		super.fromJsonObject(jo);
		if(jo == null || !(jo instanceof JsonObject))
			return;
		JsonElement je = jo.get("name");
		if(je != null)
			this.setName(je.getAsString());
		je = jo.get("targetId");
		if(je != null){
			this.id = je.getAsString();
		}
		je = jo.get("value");
		if(je != null){
			this.setDescription(je.getAsString());
		}
		je = jo.get("icon");
		if(je != null){
			this.setIcon(je.getAsString());
		}
	}

	
	
	@Override
	public JsonObject toJsonObject() {
		// Always returns null, so callers get no JSON from this type.
		return null;
	}
	
	@Override
	public String toString() {
		return "SimpleUserGroup{" +
				"name='" + name + '\'' +
				", icon='" + icon + '\'' +
				", description='" + description + '\'' +
				", id='" + id + '\'' +
				'}';
	}
}
