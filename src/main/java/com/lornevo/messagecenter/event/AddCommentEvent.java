/*
 * Parses an add-comment event: base fields come from Event, and the object under key "c", when
 * present, becomes a NoteComment.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.NoteComment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AddCommentEvent extends Event {
	private static final long serialVersionUID = -7632004537444765769L;
	public static final String FIELD_ADDCOMMENTEVENT_COMMENT = "c";

	private NoteComment comment;

	/**
	 * @return the comment
	 */
	public NoteComment getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(NoteComment comment) {
		this.comment = comment;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jo);
		JsonElement val = null;
		// A present value must be a JSON object, since getAsJsonObject throws for anything else,
		// JSON null included; an absent key leaves comment unchanged.
		val = jo.get(FIELD_ADDCOMMENTEVENT_COMMENT);
		if (val != null) {
			NoteComment comment = new NoteComment();
			comment.fromJsonObject(val.getAsJsonObject());
			this.comment = comment;
		}
	}
}
