package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Built for eventType 96. It reads teid, user, sid and timeout on top of the base Event fields.
 */
public class InvitedTCEvent extends Event {

	private static final String TAG = "InvitedTCEvent";

	private String teId; //TeId of the corresponding tc.
	private SimpleUser inviter; //The guy who launched the call

	/**
	 * The timeout value provided by the caller.
	 */
	private int timeout;
	private String sid; //Secure Id of the call

	private static final String FIELD_CONFIG = "config"; //		"config":{

	private static final String FIELD_TEID = "teid"; //		"teid":	"xxxxxx",
	private static final String FIELD_USER = "user"; //		"user":{

	private static final String SID = "sid";
	private static final String TIMEOUT = "timeout";

	public InvitedTCEvent() {}

	/**
	 * The timeout value provided by the caller.
	 */
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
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

	/**
	 * Never returns null: a missing sid gives "". toString still prints the raw field.
	 */
	public String getSid() {
		return sid == null ? "" : sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) {
			return;

		}
		super.fromJsonObject(jo);

		// the config object is not read for TC calls
		JsonElement configE = jo.get(FIELD_CONFIG);
		if (configE != null && configE.isJsonObject()) {
		}

		JsonElement teidE = jo.get(FIELD_TEID);
		if (teidE != null) {
			teId = teidE.getAsString();
		}

		// The inviter is replaced only when "user" is a JSON object. Otherwise any earlier inviter
		// is kept.
		JsonElement userE = jo.get(FIELD_USER);
		if (userE != null && userE.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(userE.getAsJsonObject());
			this.inviter = user;
		}

		JsonElement sidE = jo.get(SID);
		if (sidE != null) {
			sid = sidE.getAsString();
		}

		// timeout stays 0 when the key is absent.
		JsonElement timeoutE = jo.get(TIMEOUT);
		if (timeoutE != null) {
			timeout = timeoutE.getAsInt();
		}
	}

	@Override
	public String toString() {
		return "InvitedTCEvent{" +
				"teId='" + teId + '\'' +
				", inviter=" + inviter +
				", timeout=" + timeout +
				", sid='" + sid + '\'' +
				", id='" + id + '\'' +
				'}';
	}
}
