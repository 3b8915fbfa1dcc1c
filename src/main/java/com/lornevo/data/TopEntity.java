package com.lornevo.data;

/**
 * A pinned chat: its id and when it was pinned; pinned chats sort by that time, newest first.
 */
public class TopEntity {

	private String eId;
	private long topTime;

	public String geteId() {
		return eId;
	}

	public void seteId(String eId) {
		this.eId = eId;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}
}
