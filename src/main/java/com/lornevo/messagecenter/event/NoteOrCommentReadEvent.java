package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The type Note or comment read event.
 */
public class NoteOrCommentReadEvent extends Event {

	/**
	 * noteTime
	 */
	public static final String FIELD_NOTE_READEVENT_NOTETIME = "noteTime";

	private static final long serialVersionUID = -8759607779880012737L;
	
	private long updateTime;  //the note time.

	/**
	 * Update time long.
	 *
	 * @return the long
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Sets update time.
	 *
	 * @param updateTime the update time
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * noteTime is stored in updateTime and is separate from eventTime, which the base class reads
	 * into time. updateTime stays 0 when noteTime is absent.
	 */
	@Override
	public void fromJsonObject(JsonObject jo) {
		if(jo == null || !jo.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jo);
		
		JsonElement timeE = jo.get(FIELD_NOTE_READEVENT_NOTETIME);
		if (timeE != null) {
			updateTime = timeE.getAsLong();
		}
	}

}
