/*
 * Parses an add-topic event into a Topic subclass chosen by the payload's contentType, and
 * resolves the message it replies to when there is one. needNotify starts true and changes only
 * through its setter.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.Topic;
import com.lornevo.modules.net.impl.GetReplyMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AddTopicEvent extends Event {
	private static final long serialVersionUID = -8417597534148174589L;
	private static final String FIELD_ADDTOPICEVENT_TOPIC = "t";

	private Topic topic;

	private boolean needNotify = true;

	public AddTopicEvent() {
		super();
		setType(TYPE_ADDTOPIC);
	}

	/**
	 * @return the topic
	 */
	public Topic getTopic() {
		return topic;
	}

	/**
	 * @param topic the topic to set
	 */
	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	/**
	 * @return the needNotify
	 */
	public boolean isNeedNotify() {
		return needNotify;
	}

	/**
	 * @param needNotify the needNotify to set
	 */
	public void setNeedNotify(boolean needNotify) {
		this.needNotify = needNotify;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jo);
		JsonElement val = null;
		val = jo.get(FIELD_ADDTOPICEVENT_TOPIC);
		if (val != null) {
			JsonObject topic = val.getAsJsonObject();
			// contentType is read before content is checked; a missing or JSON-null content
			// returns with topic left unset.
			JsonElement v = topic.get("contentType");
			String contentType = v.getAsString();
			v = topic.get("content");
			if (v == null || v.isJsonNull()) {
				return;
			}

			// The factory picks the Topic subclass for this contentType, and that subclass parses
			// the rest of the payload.
			Topic t = Topic.createInstanceByContentType(contentType);
			t.fromJsonObject(topic);

			// A non-null reply reference is fetched as a one-id list, and the reply is merged in
			// only when exactly one message comes back; any exception is printed, and parsing
			// still sets the topic.
			if (t.getRmsgL() != null) {
				GetReplyMessage m = new GetReplyMessage();
				ArrayList<Long> msgIds = new ArrayList<>();
				msgIds.add(t.getRmsgL());

				try {

					List<Topic> replyMsg = m.getReplyMsg(t.getTopicEntityId(), msgIds);
					if (replyMsg.size() == 1) {
						m.processReplyMsg(t, replyMsg.get(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.topic = t;
				}


			}
			this.topic = t;
		}
	}
}
