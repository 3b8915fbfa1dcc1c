/*
 * Parses an incoming voip call invitation. After the base Event fields it reads teid as a string,
 * user into a new SimpleUser stored as inviter, and config into a new VoipConfig. If user or
 * config is absent or not an object, the matching field is left unchanged.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.VoipConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Notifies that someone placed a voip call to the user.
 */
public class InvitedVoipCallEvent extends Event {
	private static final long serialVersionUID = 2301921810966145763L;
	
	private String teId; //TeId of the corresponding tc.
	private VoipConfig voipConfig; //The voip info of the call
	private SimpleUser inviter; //The guy who launched the call
	
	public VoipConfig getVoipConfig() {
		return voipConfig;
	}
	
	public void setVoipConfig(VoipConfig voipConfig) {
		this.voipConfig = voipConfig;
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
		// isJsonObject is always true for a non-null JsonObject, so only null stops parsing.
		if (jo == null || !jo.isJsonObject()) {
			return;

		}
		super.fromJsonObject(jo);
		
		// Literal keys are used here; the WebRTC and TC events use named constants for the same
		// teid and user keys.
		JsonElement teIdE = jo.get("teid");
		if (teIdE != null) {
			this.teId = teIdE.getAsString();
		}
		
		JsonElement userE = jo.get("user");
		if (userE != null && userE.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(userE.getAsJsonObject());
			this.inviter = user;
		}
		
		// The nested config object goes to VoipConfig to parse.
		JsonElement configE = jo.get("config");
		if(configE != null && configE.isJsonObject()) {
			VoipConfig voipConfig = new VoipConfig();
			voipConfig.fromJsonObject(configE.getAsJsonObject());
			this.voipConfig = voipConfig;
		}
	}
}
