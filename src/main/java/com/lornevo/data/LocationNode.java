/*
 * Represents a shared place as a node with longitude, latitude, an address and a place name. Two
 * methods fill it. fromJsonObject reads the node format that toJsonObject writes, with the keys
 * la, lo, name and address. fromNoteMessageJsonObject reads a note message that packs the
 * coordinates into a lola array and names the place under locName. toNodePageJson writes the same
 * four keys but drops nulls.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class LocationNode extends Node {

	private static final long serialVersionUID = 3022878933034897249L;
	// 经度
	private Double longitude;
	// 纬度
	private Double latitude;
	// 地址
	@SerializedName("address")
	private String address;
	// 位置名称
	@SerializedName("locName")
	private String name;

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = super.toJsonObject();
		obj.addProperty("la", latitude);
		obj.addProperty("lo", longitude);
		obj.addProperty("name", name);
		obj.addProperty("address", address);

		return obj;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo != null && jo instanceof JsonObject) {
			super.fromJsonObject(jo);
			JsonElement jeLatitude = jo.get("la");
			if (jeLatitude != null && !jeLatitude.isJsonNull()) {
				latitude = jeLatitude.getAsDouble();
			}
			JsonElement jeLongitude = jo.get("lo");
			if (jeLongitude != null && !jeLongitude.isJsonNull()) {
				longitude = jeLongitude.getAsDouble();
			}

			JsonElement jeName = jo.get("name");
			if (jeName != null && !jeName.isJsonNull()) {
				name = jeName.getAsString();
			}

			JsonElement jeAddress = jo.get("address");
			if (jeAddress != null && !jeAddress.isJsonNull()) {
				address = jeAddress.getAsString();
			}
		}
	}

	/**
	 * 更新node内容（from note message）
	 * 
	 * @param jo
	 */
	public void fromNoteMessageJsonObject(JsonObject jo) {
		if (jo != null && jo instanceof JsonObject) {
			super.fromJsonObject(jo);
			// The type is set after the parent parse, so it is location whatever that parse left.
			this.type = "location";
			JsonElement jeLolat = jo.get("lola");
			if (jeLolat != null && jeLolat.isJsonArray()) {
				// [经度, 纬度]
				JsonArray array = jeLolat.getAsJsonArray();
				// The array is [longitude, latitude]: [116.4, 39.9] gives longitude 116.4 and
				// latitude 39.9. An array with fewer than two entries leaves both fields
				// unchanged.
				if (array != null && array.size() >= 2) {
					this.longitude = array.get(0).getAsDouble();
					this.latitude = array.get(1).getAsDouble();
				}
			}

			JsonElement jeAddress = jo.get("address");
			// Unlike fromJsonObject, this path has no JSON null check, so a null address or
			// locName makes getAsString throw.
			if (jeAddress != null) {
				this.address = jeAddress.getAsString();
			}
			JsonElement jeLocName = jo.get("locName");
			if (jeLocName != null) {
				this.name = jeLocName.getAsString();
			}
		}

	}
	
	public JsonObject toNodePageJson() {
		JsonObject json = new JsonObject();
		if (type != null) {
			json.addProperty("type", type);
		}

		if (latitude != null) {
			json.addProperty("la", latitude);
		}
		
		if (longitude != null) {
			json.addProperty("lo", longitude);
		}
		
		if (name != null) {
			json.addProperty("name", name);
		}
		
		if (address != null) {
			json.addProperty("address", address);
		}
		return json;

	}
}
