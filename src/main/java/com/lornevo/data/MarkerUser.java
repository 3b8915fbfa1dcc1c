/*
 * Describes one user marker on a map: an action code, the user's coordinates, id, name and avatar
 * URL, plus an in-memory avatar bitmap and a loading flag. fromjsonObject updates it from a JSON
 * message using the keys in the FIELD constants. A field whose key is absent keeps its previous
 * value, so a later message with fewer keys changes only those fields. No method here writes the
 * object back to JSON.
 */
package com.lornevo.data;

import android.graphics.Bitmap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class MarkerUser implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The ACTION values are codes for the action field, which fromjsonObject fills from the act
	 * key.
	 */
	public static final int ACTION_START = 0;// 开始
	public static final int ACTION_JOIN = 1;// 加入
	public static final int ACTION_UPDATE = 2;// 更新
	public static final int ACTION_DELETE = 3;// 删除
	private int action;// 行为
	public static final String FIELD_ACTION = "act";
	public static final String FIELD_LA = "la";
	public static final String FIELD_LO = "lo";
	public static final String FIELD_ID = "id";
	public static final String FIELD_ICON = "icon";
	public static final String FIELD_NAME = "name";
	private double latitude;//纬度
	private double longitude;//经度
	private String userId;//用户ID
	/**
	 * Transient, so Java serialization drops the bitmap. A deserialized copy has it null until
	 * setBitmap is called again.
	 */
	private transient Bitmap mBitmap;// 头像
	private String userIcon;//头像url
	/**
	 * Only setLoading changes this flag; parsing leaves it untouched.
	 */
	private boolean isLoading;// 是否正在加载图标中
	private String userName;//用户name

	public MarkerUser() {

	}

	public MarkerUser(int action, double latitude, double longitude,
				String userId, String userIcon,String userName) {
		this.action = action;
		this.latitude = latitude;
		this.longitude = longitude;
		this.userId = userId;
		this.userIcon = userIcon;
		this.userName = userName;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}



	public void fromjsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) {
			return;
		}
		// A JSON null value under any of these keys reaches a getAs method and throws.
		JsonElement je = jo.get(FIELD_ACTION);
		if (je != null) {
			action = je.getAsInt();
		}
		je = jo.get(FIELD_ID);
		if (je != null) {
			userId = je.getAsString();
		}

		je = jo.get(FIELD_NAME);
		if (je != null) {
			userName = je.getAsString();
		}

		je = jo.get(FIELD_ICON);
		if (je != null) {
			userIcon = je.getAsString();
		}

		je = jo.get(FIELD_LA);
		if (je != null) {
			latitude = je.getAsDouble();
		}

		je = jo.get(FIELD_LO);
		if (je != null) {
			longitude = je.getAsDouble();
		}

	}
}
