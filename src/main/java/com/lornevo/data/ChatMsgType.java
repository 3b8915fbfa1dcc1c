package com.lornevo.data;

/**
 * One entry of the chat's "more" panel (picture, camera, file, location...): its icon and label.
 * The panel hands the clicked entry back in the handler message's obj.
 */
public class ChatMsgType {

	private final int rid;
	private final String content;

	public ChatMsgType(int rid, String content) {
		this.rid = rid;
		this.content = content;
	}

	public int getRid() {
		return rid;
	}

	public String getContent() {
		return content;
	}
}
