/*
 * Represents a shared link as a node with an icon, a title, the link itself and a description.
 * toJsonObject, fromJsonObject and toNodePageJson all use the same four keys, icon, title, link
 * and desp, through the FIELD_LINK constants, so renaming a constant changes all three formats
 * together. The full JSON starts from the parent's output. The page JSON starts empty and holds
 * only type plus the link fields.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class LinkNode extends Node {
	private static final long serialVersionUID = -4675713548454142629L;

	public static final String FIELD_LINK_ICON = "icon";
	public static final String FIELD_LINK_TITLE = "title";
	public static final String FIELD_LINK_DETAIL = "link";
	public static final String FIELD_LINK_DESC = "desp";

	/**
	 * These annotations bind the same keys for Gson's reflection-based mapping, which works apart
	 * from the hand-written methods below.
	 */
	@SerializedName(FIELD_LINK_ICON)
	private String linkIcon;
	@SerializedName(FIELD_LINK_TITLE)
	private String linkTitle;
	@SerializedName(FIELD_LINK_DETAIL)
	private String linkDetail;
	@SerializedName(FIELD_LINK_DESC)
	private String linkDesc;

	public String getLinkIcon() {
		return linkIcon;
	}

	public void setLinkIcon(String linkIcon) {
		this.linkIcon = linkIcon;
	}

	public String getLinkTitle() {
		return linkTitle;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public String getLinkDetail() {
		return linkDetail;
	}

	public void setLinkDetail(String linkDetail) {
		this.linkDetail = linkDetail;
	}

	public String getLinkDesc() {
		return linkDesc;
	}

	public void setLinkDesc(String linkDesc) {
		this.linkDesc = linkDesc;
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = super.toJsonObject();
		// A null field is written here as JSON null, whereas toNodePageJson drops it.
		// fromJsonObject skips JSON null, so nulls survive a round trip.
		obj.addProperty(FIELD_LINK_ICON, linkIcon);
		obj.addProperty(FIELD_LINK_TITLE, linkTitle);
		obj.addProperty(FIELD_LINK_DETAIL, linkDetail);
		obj.addProperty(FIELD_LINK_DESC, linkDesc);
		return obj;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo != null && jo instanceof JsonObject) {
			super.fromJsonObject(jo);
			JsonElement jeIcon = jo.get(FIELD_LINK_ICON);
			if (jeIcon != null && !jeIcon.isJsonNull()) {
				linkIcon = jeIcon.getAsString();
			}
			JsonElement jeTitle = jo.get(FIELD_LINK_TITLE);
			if (jeTitle != null && !jeTitle.isJsonNull()) {
				linkTitle = jeTitle.getAsString();
			}
			JsonElement jeLink = jo.get(FIELD_LINK_DETAIL);
			if (jeLink != null && !jeLink.isJsonNull()) {
				linkDetail = jeLink.getAsString();
			}
			JsonElement jeDesc = jo.get(FIELD_LINK_DESC);
			if (jeDesc != null && !jeDesc.isJsonNull()) {
				linkDesc = jeDesc.getAsString();
			}
		}
	}
	
	/**
	 * Of the inherited fields only type is copied, so neither id nor any resource key appears in
	 * this object.
	 */
	public JsonObject toNodePageJson() {
		JsonObject json = new JsonObject();
		if (type != null) {
			json.addProperty("type", type);
		}

		if (linkIcon != null) {
			json.addProperty(FIELD_LINK_ICON, linkIcon);
		}
		
		if (linkTitle != null) {
			json.addProperty(FIELD_LINK_TITLE, linkTitle);
		}
		
		if (linkDetail != null) {
			json.addProperty(FIELD_LINK_DETAIL, linkDetail);
		}
		
		if (linkDesc != null) {
			json.addProperty(FIELD_LINK_DESC, linkDesc);
		}
		
		return json;

	}
}
