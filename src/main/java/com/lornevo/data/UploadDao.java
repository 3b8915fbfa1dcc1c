package com.lornevo.data;

import com.lornevo.data.msgs.MediaTopic;

/**
 * A media topic queued for posting to the wallboard.
 */
public class UploadDao {

	private MediaTopic topic;

	public MediaTopic getTopic() {
		return topic;
	}
}
