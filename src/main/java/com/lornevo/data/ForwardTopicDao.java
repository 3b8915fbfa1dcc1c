package com.lornevo.data;

/**
 * One message to forward to one chat: content is the JSON body posted to chat/topic. The two
 * indexes place it in the forward loop (target chat, then message), so the sender knows when a
 * target is done.
 */
public class ForwardTopicDao {

	private String fromTeId;
	private String toTeId;
	private String content;
	private boolean sent;
	private int indexInToTeidList;
	private int indexInForwardTopicList;

	public ForwardTopicDao(String fromTeId, String toTeId, String content, boolean sent, int indexInToTeidList,
			int indexInForwardTopicList) {
		this.fromTeId = fromTeId;
		this.toTeId = toTeId;
		this.content = content;
		this.sent = sent;
		this.indexInToTeidList = indexInToTeidList;
		this.indexInForwardTopicList = indexInForwardTopicList;
	}

	public String getContent() {
		return content;
	}

	public int getIndexInToTeidList() {
		return indexInToTeidList;
	}

	public int getIndexInForwardTopicList() {
		return indexInForwardTopicList;
	}
}
