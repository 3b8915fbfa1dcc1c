package com.lornevo.data;

/**
 * A one-to-one session, keyed by the other user, whose id and name it keeps as receiver.
 */
public class SingleSession extends Session {

	private static final long serialVersionUID = -5540239117263090519L;

	private String receiverId;
	private String receiverName;

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}
}
