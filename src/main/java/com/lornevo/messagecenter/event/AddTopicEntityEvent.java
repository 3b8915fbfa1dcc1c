/*
 * Parses an add-topic-entity event into a TopicEntity that carries the event's latestRedDotSeq;
 * the constructor marks the type as TYPE_ADDTOPICENTITY.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.TopicEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AddTopicEntityEvent extends Event {
	private static final long serialVersionUID = 7077369305114951219L;
	public static final String FIELD_ADDTOPICENTITYEVENT_TOPICENTITY = "te";
	private TopicEntity topicEntity;

	private long latestRedDotSeq;

	public AddTopicEntityEvent() {
		super();
		setType(TYPE_ADDTOPICENTITY);
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null) {
			return;
		}
		super.fromJsonObject(jo);

		// Read first so it can be copied onto the entity below; it stays 0 when the key is absent.
		JsonElement val = jo.get("latestRedDotSeq");
		if (val != null) {
			latestRedDotSeq = val.getAsLong();
		}

		val = jo.get(FIELD_ADDTOPICENTITYEVENT_TOPICENTITY);
		if (val != null && !val.isJsonNull()) {
			TopicEntity topicEntity = new TopicEntity();
			// The "te" key only decides whether an entity is built; the entity parses itself from
			// the whole event object, not from that value.
			topicEntity.fromEventJsonObject(jo);
			topicEntity.setLatestRedDotSeq(latestRedDotSeq);
			this.topicEntity = topicEntity;
		}
	}

	public TopicEntity getTopicEntity() {
		return topicEntity;
	}

	public void setTopicEntity(TopicEntity te) {
		this.topicEntity = te;
	}
}
