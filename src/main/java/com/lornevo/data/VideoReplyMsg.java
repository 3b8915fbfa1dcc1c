package com.lornevo.data;

import com.lornevo.data.msgs.Topic;
import com.lornevo.data.reply.VideoReplyContent;

/**
 * Preview of a replied video.
 */
public class VideoReplyMsg extends RepliedMsg {

	private static final long serialVersionUID = 3201588870452143871L;

	private VideoReplyContent content;

	public VideoReplyMsg() {
		super(Topic.CONTENTTYPE_VIDEO);
	}

	public VideoReplyContent getContent() {
		return content;
	}

	public void setContent(VideoReplyContent content) {
		this.content = content;
	}
}
