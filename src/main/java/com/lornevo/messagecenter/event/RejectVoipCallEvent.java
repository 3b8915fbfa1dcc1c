package com.lornevo.messagecenter.event;

import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RejectVoipCallEvent extends Event {

	private static final long serialVersionUID = -2393309364053701182L;

	private String teId; // TeId of the corresponding call.
	private String terminal; // The terminal type of the corresponding call.
	private String csid; // Secure Id of the corresponding call.
	private int rejectReason; // The reject reason code.
	private SimpleUser rejectUser; // The SimpleUser who rejected the call.

	/**
	 * Gets teId.
	 *
	 * @return the teId
	 */
	public String getTeId() {
		return teId;
	}

	/**
	 * Sets teId.
	 *
	 * @param teId the te id
	 */
	public void setTeId(String teId) {
		this.teId = teId;
	}

	/**
	 * Gets terminal.
	 *
	 * @return the terminal
	 */
	public String getTerminal() {
		return terminal;
	}

	/**
	 * Sets terminal.
	 *
	 * @param terminal the terminal
	 */
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	/**
	 * Gets csid.
	 *
	 * @return the csid
	 */
	public String getCsid() {
		return csid;
	}

	/**
	 * Sets csid.
	 *
	 * @param csid the csid
	 */
	public void setCsid(String csid) {
		this.csid = csid;
	}

	/**
	 * Gets reject reason.
	 *
	 * @return the reject reason
	 */
	public int getRejectReason() {
		return rejectReason;
	}

	/**
	 * Sets reject reason.
	 *
	 * @param rejectReason the reject reason
	 */
	public void setRejectReason(int rejectReason) {
		this.rejectReason = rejectReason;
	}

	/**
	 * Gets reject user.
	 *
	 * @return the reject user
	 */
	public SimpleUser getRejectUser() {
		return rejectUser;
	}

	/**
	 * Sets reject user.
	 *
	 * @param rejectUser the reject user
	 */
	public void setRejectUser(SimpleUser rejectUser) {
		this.rejectUser = rejectUser;
	}

	/**
	 * Built for eventType 92. The reason code comes from the key "reject", and the rejecting user
	 * from "user". The user is replaced only when it is a JSON object.
	 */
	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) {
			return;

		}
		super.fromJsonObject(jo);

		JsonElement teIdE = jo.get("teid");
		if (teIdE != null) {
			this.teId = teIdE.getAsString();
		}

		JsonElement terminalE = jo.get("terminal");
		if (terminalE != null) {
			this.terminal = terminalE.getAsString();
		}

		JsonElement csidE = jo.get("csid");
		if (csidE != null) {
			this.csid = csidE.getAsString();
		}

		JsonElement reasonE = jo.get("reject");
		if (reasonE != null) {
			this.rejectReason = reasonE.getAsInt();
		}

		JsonElement userE = jo.get("user");
		if (userE != null && userE.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(userE.getAsJsonObject());
			this.rejectUser = user;
		}
		
	}

	/**
	 * The id is derived from teId and type, not from the stored id. For example, teId "a1" with
	 * type 92 gives "a1_92", and a null teId gives "null_92". setId still stores its value, but
	 * getId never returns it.
	 */
	@Override
	public String getId() {
		return this.teId + "_" + this.getType();
	}

	@Override
	public void setId(String id) {
		super.setId(id);
	}
}
