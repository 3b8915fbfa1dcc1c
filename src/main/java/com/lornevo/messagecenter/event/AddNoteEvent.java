/*
 * Parses an add-note event, reading base fields through Event and building a NoteMessage from the
 * object under key "n".
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.NoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AddNoteEvent extends Event {
	private static final long serialVersionUID = -6381505115239504367L;
	public static final String FIELD_ADDTNOTEEVENT_NOTE = "n";

	private NoteMessage note;

	/**
	 * @return the note
	 */
	public NoteMessage getNote() {
		return note;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(NoteMessage note) {
		this.note = note;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !(jo instanceof JsonObject)) {
			return;
		}
		super.fromJsonObject(jo);
		JsonElement val = null;
		val = jo.get(FIELD_ADDTNOTEEVENT_NOTE);
		// Absent and JSON-null values are both skipped, leaving note as it was; any other value
		// must be a JSON object.
		if (val != null && !val.isJsonNull()) {
			NoteMessage note = new NoteMessage();
			note.fromJsonObject(val.getAsJsonObject());
			this.note = note;
		}
	}
}
