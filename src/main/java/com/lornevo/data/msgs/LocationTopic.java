/*
 * Holds a geographic point with optional address, name, caption and map zoom as a topic, and
 * converts it to and from Gson JSON. toJsonObject writes the fields as serialized text under
 * "content" on top of the superclass JSON, and fromJsonObject reads them back. The content-element
 * pair exchanges a bare content object instead. toForwardTopic fills the copy the superclass
 * creates. Zoom is written by both writers but read by neither reader, so after parsing it stays
 * at its current value, DEFAULT_ZOOM unless set.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * @Title: LocationTopic.java
 * @Package com.lornevo.data.msgs
 * @Description: 定义用于位置信息处理的消息类
 */
public class LocationTopic extends Topic {
	private static final long serialVersionUID = -8384474754652382913L;

	public static final String FIELD_LONGITUDE = "longitude";
	public static final String FIELD_LATITUDE = "latitude";
	public static final String FIELD_ZOOM = "zoom";
	public static final String FIELD_ADDR = "address";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_CAPTION = "caption";
	
	public static final Integer DEFAULT_ZOOM = 13;
	
	private Double longitude;
	private Double latitude;
	/**
	 * Unlike LocationMessage, the setter takes an Integer, so zoom can be set to null; the writers
	 * and toForwardTopic then omit it.
	 */
	private Integer zoom = DEFAULT_ZOOM;
	private String address;
	private String name;
	private String caption;
	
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
	 * @return the zoom
	 */
	public Integer getZoom() {
		return zoom;
	}
	/**
	 * @param zoom the zoom to set
	 */
	public void setZoom(Integer zoom) {
		this.zoom = zoom;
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

	@Override
	public JsonObject toJsonObject() {
		JsonObject jo = super.toJsonObject();
		
		// Both coordinates must be present for content to be written at all; a caption, address or
		// name without them is dropped from this JSON.
		if (longitude != null && latitude != null) {
			JsonObject content = new JsonObject();
			// String concatenation stores the coordinates as text, so 31.2 becomes "31.2";
			// Double.valueOf in the readers turns both the text and the numeric form back into a
			// Double.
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
			if (caption != null) {
				content.addProperty(FIELD_CAPTION, caption);
			}
			
			// content holds the serialized object as a string, which is why the reader below may
			// need to parse it again.
			jo.addProperty("content", content.toString());
		}
		
		return jo;
	}
	
	@Override
	public void fromJsonObject(JsonObject jo) {
		// A null argument returns before the superclass is touched, so nothing is changed.
		if (null == jo ) {
			return;
		}

		super.fromJsonObject(jo);
		JsonElement je = jo.get("content");
		if (null != je) {
			// content may arrive either as an object or as a JSON string
			JsonObject joc = (je.isJsonObject() ? je : new JsonParser().parse(je.getAsString())).getAsJsonObject();
			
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
			je = joc.get(FIELD_CAPTION);
			if (null != je) {
				caption = je.getAsString();
			}
		}
	}
	
	@Override
	public void fromContentJsonElement(JsonElement je) {
		
		// je must not be null; a non-object argument is ignored. Only keys present overwrite
		// fields, so absent ones keep their earlier values.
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
			je = joc.get(FIELD_CAPTION);
			if (null != je) {
				caption = je.getAsString();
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
		// Here the coordinates are numbers and each one is written on its own, so the output may
		// carry one coordinate without the other.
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
		if (null != caption) {
			joc.addProperty(FIELD_CAPTION, caption);
		}
		return joc;
	}
	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}
	/**
	 * @return the caption, or an empty string if none is set
	 */
	public String getCaption() {
		// Callers therefore never receive null, yet toForwardTopic and the writers still see the
		// raw null field and skip the caption.
		return caption != null ? caption : "";
	}
	
	@Override
	public Topic toForwardTopic() {
		// The cast assumes the superclass returns a LocationTopic. Coordinates are forwarded only
		// together; a topic holding one of them forwards neither.
		LocationTopic lm =(LocationTopic) super.toForwardTopic();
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
		if (null != caption) {
			lm.setCaption(caption);
		}
		
		return lm;
	}
}
