package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * How many members have read one message of a group chat, from the robot "seqs" query
 * ({"result":[{"seq":7,"count":2}]}).
 */
public class TopicReadCount {

	public static final String FIELD_SEQ = "seq";
	public static final String FIELD_COUNT = "count";

	private String teId;
	private Long seq;
	private int count;

	public String getTeId() {
		return teId;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Absent or JSON-null keys keep the current values.
	 */
	public void fromJsonObject(JsonObject jo) {
		if (jo == null)
			return;
		JsonElement je = jo.get(FIELD_SEQ);
		if (je != null && !je.isJsonNull()) {
			seq = je.getAsLong();
		}
		je = jo.get(FIELD_COUNT);
		if (je != null && !je.isJsonNull()) {
			count = je.getAsInt();
		}
	}
}
