package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * How far one user has read in a chat: the sequence of the last message they read. Comes from a
 * read-receipt event (21: {"teid","uid","seq"}), from the read sync answer
 * ({"read":[{"eid","uid","seq"}]}) or from the robot "uidseq" query.
 */
public class TopicRead {

	public static final String FIELD_TEID = "teid";
	public static final String FIELD_EID = "eid";
	public static final String FIELD_UID = "uid";
	public static final String FIELD_SEQ = "seq";

	private String topicEntityId;
	private String userId;
	private Long sequence;
	private long time;

	public String getTopicEntityId() {
		return topicEntityId;
	}

	public void setTopicEntityId(String topicEntityId) {
		this.topicEntityId = topicEntityId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Long getSequence() {
		return sequence;
	}

	public void setSequence(Long sequence) {
		this.sequence = sequence;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Reads a read-receipt event. Absent or JSON-null keys keep the current values.
	 */
	public void fromJsonObject(JsonObject jo) {
		read(jo, FIELD_TEID);
	}

	/**
	 * Reads one entry of the read sync answer, which names the chat "eid".
	 */
	public void fromSyncJsonObject(JsonObject jo) {
		read(jo, FIELD_EID);
	}

	private void read(JsonObject jo, String teKey) {
		if (jo == null)
			return;
		JsonElement je = jo.get(teKey);
		if (je != null && !je.isJsonNull()) {
			topicEntityId = je.getAsString();
		}
		je = jo.get(FIELD_UID);
		if (je != null && !je.isJsonNull()) {
			userId = je.getAsString();
		}
		je = jo.get(FIELD_SEQ);
		if (je != null && !je.isJsonNull()) {
			sequence = je.getAsLong();
		}
	}
}
