/*
 * Carries a geographic point with optional address, name and map zoom as a message, and converts
 * it to and from Gson JSON in two shapes. toJsonObject and fromJsonObject wrap the superclass JSON
 * and keep these fields as a serialized JSON string under "content". toContentJsonElement and
 * fromContentJsonElement exchange a bare content object instead. toForwardMessage copies the
 * fields onto the copy the superclass builds. Neither reader restores zoom, so after parsing it
 * keeps its current value, 13 unless it was set.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * @Title: LocationMessage.java
 * @Package com.lornevo.data.msgs
 * @Description: 定义用于位置信息处理的消息类
 */
public class LocationMessage extends Message {
	private static final long serialVersionUID = -2218067131784153258L;

	public static final String FIELD_LONGITUDE = "longitude";
	public static final String FIELD_LATITUDE = "latitude";
	public static final String FIELD_ZOOM = "zoom";
	public static final String FIELD_ADDR = "address";
	public static final String FIELD_NAME = "name";
	
	public static final Integer DEFAULT_ZOOM = 13;
	
	private Double longitude;
	private Double latitude;
	/**
	 * Starts at DEFAULT_ZOOM, and the int setter cannot store null, so the unboxing in getZoom
	 * does not fail through this class's code.
	 */
	private Integer zoom = DEFAULT_ZOOM;
	private String address;
	private String name;
	
	/**
	 * @return the longitude
	 */
	public Double getLongitude() {
		return longitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * @return the latitude
	 */
	public Double getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * @return the zoom
	 */
	public int getZoom() {
		return zoom;
	}
	/**
	 * @param zoom the zoom to set
	 */
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	
	@Override
	public JsonObject toJsonObject() {
		JsonObject jo = super.toJsonObject();
		
		// Content is written only when both coordinates are set; otherwise the result holds the
		// superclass fields alone and no content key.
		if (longitude != null && latitude != null) {
			JsonObject content = new JsonObject();
			// Coordinates are written as strings, so 116.4 becomes "116.4", while zoom stays
			// numeric; the readers accept either form because they go through getAsString.
			content.addProperty(FIELD_LONGITUDE, "" + longitude);
			content.addProperty(FIELD_LATITUDE, "" + latitude);
			if (address != null) {
				content.addProperty(FIELD_ADDR, address);
			}
			if (name != null) {
				content.addProperty(FIELD_NAME, name);
			}
			if (zoom != null) {
				content.addProperty(FIELD_ZOOM, zoom);
			}
			// The content object is stored as its serialized text, not as a nested object, so
			// fromJsonObject has to parse it back from a string.
			jo.addProperty("content", content.toString());
		}
		
		return jo;
	}
	@Override
	public void fromJsonObject(JsonObject jo) {
		if (null == jo || !(jo instanceof JsonObject)) {
			return;
		}

		super.fromJsonObject(jo);
		JsonElement je = jo.get("content");
		if (null != je) {
			JsonParser jp = new JsonParser();
			// Content must be a JSON string holding an object, as toJsonObject writes it;
			// LocationTopic also accepts a nested object here.
			JsonObject joc = jp.parse(je.getAsString()).getAsJsonObject();
			
			je = joc.get(FIELD_LONGITUDE);
			if (null != je) {
				longitude = Double.valueOf(je.getAsString());
			}
			je = joc.get(FIELD_LATITUDE);
			if (null != je) {
				latitude = Double.valueOf(je.getAsString());
			}
			je = joc.get(FIELD_ADDR);
			if (null != je) {
				address = je.getAsString();
			}
			je = joc.get(FIELD_NAME);
			if (null != je) {
				name = je.getAsString();
			}
		}
	}
	
	@Override
	public void fromContentJsonElement(JsonElement je) {
		
		// je must not be null. Anything other than a JSON object is ignored, and keys absent from
		// the object leave their fields as they were.
		if (je.isJsonObject()) {
			JsonObject joc = je.getAsJsonObject();
			je = joc.get(FIELD_LATITUDE);
			if (null != je) {
				latitude = Double.valueOf(je.getAsString());
			}
			je = joc.get(FIELD_LONGITUDE);
			if (null != je) {
				longitude = Double.valueOf(je.getAsString());
			}
			je = joc.get(FIELD_ADDR);
			if (null != je) {
				address = je.getAsString();
			}
			je = joc.get(FIELD_NAME);
			if (null != je) {
				name = je.getAsString();
			}
		}
	}
	
	@Override
	public JsonElement toContentJsonElement() {
		JsonObject joc = new JsonObject();
		// Each field is added independently and the coordinates stay numeric, so this shape can
		// carry one coordinate without the other, unlike toJsonObject.
		if (null != longitude) {
			joc.addProperty(FIELD_LONGITUDE, longitude);
		}
		if (null != latitude) {
			joc.addProperty(FIELD_LATITUDE, latitude);
		}
		if (null != address) {
			joc.addProperty(FIELD_ADDR, address);
		}
		if (null != name) {
			joc.addProperty(FIELD_NAME, name);
		}
		if (null != zoom) {
			joc.addProperty(FIELD_ZOOM, zoom);
		}
		return joc;
	}
	
	@Override
	public Message toForwardMessage() {
		// The cast relies on the superclass returning an instance of this class. Coordinates are
		// copied only as a pair, so a message with just one of them forwards neither.
		LocationMessage lm =(LocationMessage) super.toForwardMessage();
		if (null != latitude && null != longitude) {
			lm.setLatitude(latitude);
			lm.setLongitude(longitude);
		}
		if (null != address) {
			lm.setAddress(address);
		}
		if (null != name) {
			lm.setName(name);
		}
		if (null != zoom) {
			lm.setZoom(zoom);
		}
		
		return lm;
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

}
