package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Category with a name and an id, read from and written to JSON under the keys name and cid.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1839751637561195697L;
	private final static String FIELD_NAME = "name";
	private final static String FIELD_CID = "cid";

	/**
	 * 分类名称，例如:图书，新闻等
	 */
	private String name;

	/**
	 * 分类编号
	 */
	private String cId;

	/**
	 * @return the {@link #name}
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the {@link #name} to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the {@link #cId}
	 */
	public String getcId() {
		return cId;
	}

	/**
	 * @param cId
	 *            the {@link #cId} to set
	 */
	public void setcId(String cId) {
		this.cId = cId;
	}

	public void fromJsonObject(JsonObject jsonObject) {
		if (jsonObject == null || !jsonObject.isJsonObject())
			return;

		JsonElement cIdJsonElement = jsonObject.get(FIELD_CID);

		// Missing or JSON null keys leave the field unchanged, so repeated calls only overwrite
		// the keys present.
		if (cIdJsonElement != null && !cIdJsonElement.isJsonNull()) {
			setcId(cIdJsonElement.getAsString());
		}

		JsonElement nameJsonElement = jsonObject.get(FIELD_NAME);
		if (nameJsonElement != null && !nameJsonElement.isJsonNull()) {
			setName(nameJsonElement.getAsString());
		}
	}

	public JsonObject toJsonObject() {
		JsonObject jsonObject = new JsonObject();

		// Null fields are left out, so an empty Category writes {}.
		if (cId != null) {
			jsonObject.addProperty(FIELD_CID, cId);
		}

		if (name != null) {
			jsonObject.addProperty(FIELD_NAME, name);
		}

		return jsonObject;
	}
}
