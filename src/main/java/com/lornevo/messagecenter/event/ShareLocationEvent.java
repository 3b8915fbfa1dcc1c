package com.lornevo.messagecenter.event;

import com.lornevo.data.MarkerUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Share location event.
 */
public class ShareLocationEvent extends Event {
	private static final long serialVersionUID = 7077369305114951219L;
	/**
	 * 分享位置用户的人数
	 */
	private int shareLocationNum;
	/**
	 * The Te id. 某个topic的id
	 */
	private String teId;
	/**
	 * The List.
	 */
	private List<MarkerUser> list;

	/**
	 * The Field sharelocationevent teid.
	 */
	public static final String FIELD_SHARELOCATIONEVENT_TEID = "teid";
	/**
	 * The Field sharelocationevent usercount.
	 */
	public static final String FIELD_SHARELOCATIONEVENT_USERCOUNT = "userCount";
	/**
	 * The Field sharelocationevent users.
	 */
	public static final String FIELD_SHARELOCATIONEVENT_USERS = "users";
	
	/**
	 * Built for eventType 101. teid, userCount and users are each read only when present.
	 */
	@Override
	public void fromJsonObject (JsonObject jo) {
		if (jo == null || !(jo instanceof JsonObject)) {
			return;
		}
		super.fromJsonObject(jo);
		JsonElement teIdE = jo.get(FIELD_SHARELOCATIONEVENT_TEID);
		if(teIdE != null) {
			teId = teIdE.getAsString();
		}
		
		// The count is taken as sent and is not checked against the size of users.
		JsonElement shareLocationNumE = jo.get(FIELD_SHARELOCATIONEVENT_USERCOUNT);
		if(shareLocationNumE != null) {
			shareLocationNum = shareLocationNumE.getAsInt();
		}
		
		JsonElement usersE = jo.get(FIELD_SHARELOCATIONEVENT_USERS);
		// list stays null when users is absent or not an array. An empty array gives an empty
		// list.
		if(usersE != null && usersE.isJsonArray()) {
			list = new ArrayList<MarkerUser>();
			
			JsonArray usersJAy = usersE.getAsJsonArray();
			for(int i = 0; i< usersJAy.size(); i++) {
				JsonElement obj = usersJAy.get(i);
				MarkerUser user = new MarkerUser();
				// Each element must be a JSON object. Otherwise getAsJsonObject throws
				// IllegalStateException and the remaining users are not read.
				user.fromjsonObject(obj.getAsJsonObject());
				list.add(user);
			}
		}
	}
	
	/**
	 * Gets share location num.
	 *
	 * @return the share location num
	 */
	public int getShareLocationNum() {
		return shareLocationNum;
	}
	
	/**
	 * Sets share location num.
	 *
	 * @param shareLocationNum the share location num
	 */
	public void setShareLocationNum(int shareLocationNum) {
		this.shareLocationNum = shareLocationNum;
	}
	
	/**
	 * Gets te id.
	 *
	 * @return the te id
	 */
	public String getTeId() {
		return teId;
	}
	
	/**
	 * Sets te id.
	 *
	 * @param teId the te id
	 */
	public void setTeId(String teId) {
		this.teId = teId;
	}
	
	/**
	 * Gets list.
	 *
	 * @return the list
	 */
	public List<MarkerUser> getList() {
		return list;
	}
}
