/*
 * Carries one reported position: coordinates, an entity id, a user id, a related object, a report
 * type, a distance and a timestamp. fromJsonObject reads a report that uses the keys teid,
 * eventUid and locationType. toJsonObject writes a shorter shape that renames teId to id and
 * userId to uid, and leaves out distance, report type, time and deleted. The two do not mirror
 * each other: output fed back into fromJsonObject loses both ids.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class LocationEntity implements Serializable {
	public static final int LOCATIONTYPE_IN_DISTANCE_OF_LOCATION = 1;// 在指定位置的距离范围内
	public static final int LOCATIONTYPE_LOCATION_NOW = 2;// 当前位置
	private static final long serialVersionUID = -5704383175629431432L;
	public static final String TYPE_GPS = "gps";
	public static final String TYPE_WEBLOCATION = "web";
	public static final String TYPE_NETWORK = "network";
	private Double la;// 纬度
	private Double lo;// 经度
	private String teId;// 实体UUID
	private String userId;// 用户id
	private String obj;// 关联对象
	private int reportType;// 上报类型
	private Long time; // 位置更新时间
	private Double distanceMeters;// 距离米
	private Boolean deleted;

	public void fromJsonObject(JsonObject jo) {
		if (jo == null) {
			return;
		}

		// No key is checked for JSON null, so a null value reaches getAsDouble or getAsString and
		// Gson throws. An absent key leaves the field unchanged.
		JsonElement je = jo.get("distanceMeters");
		if (je != null) {
			this.distanceMeters = je.getAsDouble();
		}

		je = jo.get("la");
		if (je != null) {
			this.la = je.getAsDouble();
		}

		je = jo.get("lo");
		if (je != null) {
			this.lo = je.getAsDouble();
		}

		je = jo.get("teid");
		if (je != null) {
			this.teId = je.getAsString();
		}

		je = jo.get("eventUid");
		if (je != null) {
			this.userId = je.getAsString();
		}

		je = jo.get("locationType");
		if (je != null) {
			this.reportType = je.getAsInt();
		}

		je = jo.get("obj");
		if (je != null) {
			this.obj = je.getAsString();
		}
		// The time is always the moment of parsing, never a time carried in the input.
		this.time = System.currentTimeMillis();

	}

	public JsonObject toJsonObject() {
		JsonObject jo = new JsonObject();
		if (la != null) {
			jo.addProperty("la", la);
		}
		if (lo != null) {
			jo.addProperty("lo", lo);
		}
		if (teId != null) {
			jo.addProperty("id", teId);
		}
		if (userId != null) {
			jo.addProperty("uid", userId);
		}
		if (obj != null) {
			jo.addProperty("obj", obj);
		}
		return jo;
	}

	/**
	 * The double getters unbox nullable fields, so calling one before its value is set throws
	 * NullPointerException.
	 */
	public double getDistanceMeters() {
		return distanceMeters;
	}

	public void setDistanceMeters(double distanceMeters) {
		this.distanceMeters = distanceMeters;
	}

	public double getLa() {
		return la;
	}

	public void setLa(double la) {
		this.la = la;
	}

	public double getLo() {
		return lo;
	}

	public void setLo(double lo) {
		this.lo = lo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTeId() {
		return teId;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public String getObj() {
		return obj;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

}
