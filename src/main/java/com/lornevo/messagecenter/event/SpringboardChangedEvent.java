package com.lornevo.messagecenter.event;

/**
 * The launcher link list changed; the link screens redraw on it. ueId and ueType tell which link
 * changed, when known.
 */
public class SpringboardChangedEvent extends UIEvent {
	private static final long serialVersionUID = 8125063390017462529L;

	private String ueId;
	private String ueType;

	public void setUeId(String ueId) {
		this.ueId = ueId;
	}

	public void setUeType(String ueType) {
		this.ueType = ueType;
	}
}
