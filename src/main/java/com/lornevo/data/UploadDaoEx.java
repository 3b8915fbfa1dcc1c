package com.lornevo.data;

import com.lornevo.data.msgs.MediaTopic;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * One item of a batch send to several chats (chat/batch/uploadex): text, or an image or file whose
 * resources are already on the upload server. index is its 1-based place in the batch.
 */
public class UploadDaoEx {

	public String type;
	public String id;
	public String content;
	public int index;
	public MediaTopic mediaTopic;

	/**
	 * The multipart form values to post: "topic" = {"cid": id, "type": type, "content": ...},
	 * where a text's content is the text and a media item's content is its topic's content object
	 * (with the uploaded rid, trid and caption).
	 */
	public HashMap<String, String> getContentJsonElement4Upload() {
		JsonObject topic = new JsonObject();
		topic.addProperty("cid", id);
		topic.addProperty("type", type);
		if (mediaTopic != null) {
			topic.add("content", mediaTopic.toContentJsonElement());
		} else {
			topic.addProperty("content", content);
		}
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("topic", topic.toString());
		return values;
	}
}
