package com.lornevo.data;

/**
 * An SDP split for Jingle conversion: sdpSession holds its session-level lines (those before the
 * first "m=" line), which media-level lookups fall back to.
 */
public class WebRtcSdp {

	public String[] sdpSession;
}
