package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Link shared as a topic, with url, title, desp and icon kept in a nested content object.
 */
public class LinkTopic extends Topic {
	private static final long serialVersionUID = 1L;

	public static final String FIELD_LINK_URL = "url";
	public static final String FIELD_LINK_TITLE = "title";
	public static final String FIELD_LINK_DESP = "desp";
	public static final String FIELD_LINK_ICON = "icon";

	private String url;
	private String title;
	private String desp;
	private String icon;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public void fromJsonObject(JsonObject jsonObject) {
		// Null input leaves the topic untouched.
		if (jsonObject == null || !(jsonObject instanceof JsonObject))
			return;
		super.fromJsonObject(jsonObject);
		JsonElement jei = jsonObject.get("content");
		if (jei != null) {
			fromContentJsonElement(jei);
		}
	}

	@Override
	public void fromContentJsonElement(JsonElement contentJsonElement) {
		// Content that is not an object, such as a string, is ignored and leaves all four fields
		// unchanged.
		if (contentJsonElement == null || !contentJsonElement.isJsonObject())
			return;

		JsonObject object = contentJsonElement.getAsJsonObject();

		if (object != null) {
			// A key that is missing or holds JSON null leaves its field as it was.
			JsonElement idJsonElement = object.get(FIELD_LINK_URL);
			if (idJsonElement != null && !idJsonElement.isJsonNull()) {
				this.url = idJsonElement.getAsString();
			}

			idJsonElement = object.get(FIELD_LINK_TITLE);
			if (idJsonElement != null && !idJsonElement.isJsonNull()) {
				this.title = idJsonElement.getAsString();
			}

			idJsonElement = object.get(FIELD_LINK_DESP);
			if (idJsonElement != null && !idJsonElement.isJsonNull()) {
				this.desp = idJsonElement.getAsString();
			}

			idJsonElement = object.get(FIELD_LINK_ICON);
			if (idJsonElement != null && !idJsonElement.isJsonNull()) {
				this.icon = idJsonElement.getAsString();
			}
		}
	}

	/**
	 * Unlike ContactTopic, content here stays a nested object, not a string.
	 */
	@Override
	public JsonElement toContentJsonElement() {
		// Null fields are omitted and the result is never null. A topic with no link data gives
		// {}.
		JsonObject object = new JsonObject();

		if (this.url != null) {
			object.addProperty(FIELD_LINK_URL, this.url);
		}
		if (this.title != null) {
			object.addProperty(FIELD_LINK_TITLE, this.title);
		}
		if (this.desp != null) {
			object.addProperty(FIELD_LINK_DESP, this.desp);
		}
		if (this.icon != null) {
			object.addProperty(FIELD_LINK_ICON, this.icon);
		}
		return object;
	}

	@Override
	public Topic toForwardTopic() {
		// The cast needs super.toForwardTopic to return a LinkTopic. Null fields are skipped, so
		// the copy keeps whatever super set for them.
		LinkTopic t = (LinkTopic) super.toForwardTopic();
		if (this.url != null) {
			t.setUrl(this.url);
		}
		if (this.title != null) {
			t.setTitle(this.title);
		}
		if (this.desp != null) {
			t.setDesp(this.desp);
		}
		if (this.icon != null) {
			t.setIcon(this.icon);
		}
		return t;
	}

}
