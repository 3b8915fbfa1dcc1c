package com.lornevo.messagecenter.event;

/**
 * A chat's content changed. actionCode tells how (13 a message was dropped from sending, 21 read marks,
 * 100 a sent message got its server id, 101 the unread count); obj carries what that change needs,
 * such as the old message id.
 */
public class SessionChangedEvent extends UIEvent {
	private static final long serialVersionUID = 2943581726450968374L;

	private String sessionId;
	private int actionCode;
	private Object obj;

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getActionCode() {
		return actionCode;
	}

	public Object getObj() {
		return obj;
	}
}
