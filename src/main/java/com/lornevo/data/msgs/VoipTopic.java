/*
 * A Topic whose content is one string: fromJsonObject reads "content" after the base Topic fields
 * and caps its length, toJsonObject writes it back, and the content-element and forward methods
 * carry the same string.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class VoipTopic extends Topic {

	private static final long serialVersionUID = -5476758622669837891L;

	private String text;

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if ((jo == null) || !(jo instanceof JsonObject))
			return;
		super.fromJsonObject(jo);

		JsonElement je = null;

		je = jo.get("content");
		if ((je != null) && je.isJsonPrimitive()) {
			String _text = je.getAsString();
			// Content over 10000 characters is cut to its first 9999. A 12000-character string
			// keeps 9999, and a 10000-character string stays whole.
			if (_text.length() > 10000)
				_text = _text.substring(0, 9999);
			this.text = _text;
		}
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject jo = super.toJsonObject();
		if (this.text != null) {
			// Omitted when text is null, so the output then has no "content" key.
			jo.addProperty("content", this.text);
		}

		return jo;
	}

	@Override
	public void fromContentJsonElement(JsonElement je) {
		// Unlike fromJsonObject, this applies no length cap and stores the element's string as is.
		this.text = je.getAsString();
	}

	@Override
	public JsonElement toContentJsonElement() {
		// A null text becomes JsonNull rather than an absent element.
		if (this.text == null)
			return JsonNull.INSTANCE;
		JsonPrimitive jp = new JsonPrimitive(this.text);
		return jp;
	}

	@Override
	public Topic toForwardTopic() {
		VoipTopic topic = (VoipTopic) super.toForwardTopic();
		// Copies text onto the forwarded topic, which the base method must create as a VoipTopic
		// for the cast to hold.
		topic.setText(this.getText());
		return topic;
	}
}
