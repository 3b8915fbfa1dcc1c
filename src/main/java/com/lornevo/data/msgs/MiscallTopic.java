/*
 * Reads a call record (conference id, reason, call-back and re-dial flags, and the calling user)
 * from a message's content object. fromJsonObject lets the superclass read the message fields and
 * then passes "content" to fromContentJsonElement, which runs the superclass's content reading
 * before its own. Only reading is defined here; writing comes wholly from Topic.
 */
package com.lornevo.data.msgs;

import com.lornevo.Json;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MiscallTopic extends Topic {
	
	/**
	 *  content: {
  			conferenceId: '535f58fe381c10f108859519'
	        reason: '1',// 0-接听，1-拒绝
	        callBack:'0',// 0-未回拨，1-回拨
	        reEnter:'0',// 0-未重拨，1-重拨
  			caller: json //发起人
		}
	 */
	private String conferenceId;//会议id
	private int reason;// 0-接听，1-拒绝
	private int callBack;//0-未回拨，1-回拨
	private int reEnter;//0-未重拨，1-重拨
	private SimpleUser caller;//发起人


	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public int getCallBack() {
		return callBack;
	}

	public void setCallBack(int callBack) {
		this.callBack = callBack;
	}

	public int getReEnter() {
		return reEnter;
	}

	public void setReEnter(int reEnter) {
		this.reEnter = reEnter;
	}

	public SimpleUser getCaller() {
		return caller;
	}

	public void setCaller(SimpleUser caller) {
		this.caller = caller;
	}

	/**
	 * Content present in any form is handed to fromContentJsonElement unchanged.
	 */
	@Override
	public void fromJsonObject(JsonObject jo) {
		super.fromJsonObject(jo);
		if(jo == null)
			return ;
		super.fromJsonObject(jo);
		JsonElement el_cnt = jo.get("content");
		if(el_cnt!=null){
			fromContentJsonElement(el_cnt);
		}
	}
	
	/**
	 * Only an object is read here, so content given as a JSON string sets none of these fields.
	 * Keys that are absent or JSON null keep their current values, so the int flags stay 0 unless
	 * present. A caller value must be an object, since getAsJsonObject throws on any other
	 * non-null value, and it is mapped by Gson through the shared Json instance.
	 */
	@Override
	public void fromContentJsonElement(JsonElement je) {
		super.fromContentJsonElement(je);
		if(je==null||!je.isJsonObject()){
			return ;
		}
		JsonObject cnt = je.getAsJsonObject();
		if(cnt!=null){
			JsonElement el_conferenceId = cnt.get("conferenceId");
			if(el_conferenceId!=null&&!el_conferenceId.isJsonNull()){
				conferenceId = el_conferenceId.getAsString();
			}
			JsonElement el_reason = cnt.get("reason");
			if(el_reason!=null&&!el_reason.isJsonNull()){
				reason = el_reason.getAsInt();
			}
			JsonElement el_callBack = cnt.get("callBack");
			if(el_callBack!=null&&!el_callBack.isJsonNull()){
				callBack = el_callBack.getAsInt();
			}
			JsonElement el_reEnter = cnt.get("reEnter");
			if(el_reEnter!=null&&!el_reEnter.isJsonNull()){
				reEnter = el_reEnter.getAsInt();
			}
			JsonElement el_caller = cnt.get("caller");
			if(el_caller!=null&&!el_caller.isJsonNull()){
				caller = Json.getInstance().fromJson(el_caller.getAsJsonObject(), SimpleUser.class);
			}
		}
	}
}
