/*
 * Parses an incoming WebRTC call invitation. After the base Event fields it reads config into a
 * new WebRTCConfig, teid as a string, and user into a new SimpleUser stored as inviter. Each key
 * is read on its own, so the order of the three blocks does not matter. A missing key, or a config
 * or user that is not an object, leaves its field unchanged.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.WebRTCConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class InvitedWebRTCEvent extends Event {
	private static final String TAG = "InvitedWebRTCEvent";
	private String teId; //TeId of the corresponding tc.
	private WebRTCConfig webrtcConfig; //The webrtc info of the call
	private SimpleUser inviter; //The guy who launched the call
	
	/**
	 * JSON keys read by fromJsonObject.
	 */
	private static final String FIELD_CONFIG = "config"; //		"config":{
	private static final String FIELD_TEID = "teid"; //		"teid":	"xxxxxx",
	private static final String FIELD_USER = "user"; //		"user":{
	
	public WebRTCConfig getWebrtcConfig() {
		return webrtcConfig;
	}
	
	public void setWebrtcConfig(WebRTCConfig webrtcConfig) {
		this.webrtcConfig = webrtcConfig;
	}
	
	public String getTeId() {
		return teId;
	}
	
	public void setTeId(String teId) {
		this.teId = teId;
	}
	
	public SimpleUser getInviter() {
		return inviter;
	}
	
	public void setInviter(SimpleUser inviter) {
		this.inviter = inviter;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		// For a non-null JsonObject the only early return is on null.
		if (jo == null || !jo.isJsonObject()) {
			return;

		}
		super.fromJsonObject(jo);
		
		// A non-object config, such as a string or null literal, is skipped rather than parsed.
		JsonElement configE = jo.get(FIELD_CONFIG);
		if(configE != null && configE.isJsonObject()) {
			WebRTCConfig webrtcConfig = new WebRTCConfig();
			webrtcConfig.fromJsonObject(configE.getAsJsonObject());
			this.webrtcConfig = webrtcConfig;
		}

		JsonElement teidE = jo.get(FIELD_TEID);
		if (teidE != null) {
			this.teId = teidE.getAsString();
		}
		
		JsonElement userE = jo.get(FIELD_USER);
		if (userE != null && userE.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(userE.getAsJsonObject());
			this.inviter = user;
		}
	}
}
