package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The type Sync command event.
 */
public class SyncCommandEvent extends CommandEvent{
	/**
	 * The Field channel id.
	 */
	public static final String FIELD_CHANNELID = "set-cid";

	private static final long serialVersionUID = 5328964212803341370L;
	
	private String channelId;
	
	/**
	 * Built for eventType 61 with commandType "sync". There is no null check here, so a null jo
	 * cannot get past jo.get.
	 */
	@Override
	public void fromJsonObject(JsonObject jo) {
		super.fromJsonObject(jo);
		// The channel id is sent under the key "set-cid". channelId keeps its previous value when
		// the key is absent.
		JsonElement channelIdE = jo.get(FIELD_CHANNELID);
		if (channelIdE != null) {
			this.channelId = channelIdE.getAsString();
			System.out.println("SyncCommandEvent from json channelId= "+this.channelId);

		}
	}

	/**
	 * Gets channel id.
	 *
	 * @return the channel id
	 */
	public String getChannelId() {
		return channelId;
	}

	/**
	 * Sets channel id.
	 *
	 * @param channelId the channel id
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	

}
