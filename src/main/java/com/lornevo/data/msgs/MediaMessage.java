/*
 * Represents a message that points to a stored resource, holding its id, file name, byte length,
 * duration and a local file path. toJsonObject and fromJsonObject put these fields into a
 * serialized JSON string under "content" beside the superclass JSON. The content-element pair
 * exchanges the same keys as a bare object or a JSON string. localPath is never serialized;
 * toForwardMessage uses it to work out the length when none is known.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

/**
 * @Title: MediaMessage.java
 * @Package com.lornevo.data.msgs
 * @Description: 带资源文件的媒体消息
 */
public class MediaMessage extends Message {
	private static final long serialVersionUID = 2529170982212114501L;
	
	public static final String FIELD_RESOURCEID = "rid"; 
	public static final String FIELD_DURATION = "duration";
	 
	protected String resourceId;
	protected String localPath;
	protected String name;
	protected Long length;
	protected Integer duration;
	
	/**
	 * @return the length
	 */
	public Long getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(Long length) {
		this.length = length;
	}

	/**
	 * @return the resourceId
	 */
	public String getResourceId() {
		return resourceId;
	}

	/**
	 * @param resourceId the resourceId to set
	 */
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * @return the localPath
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * @param localPath the localPath to set
	 */
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * @return the duration
	 */
	public Integer getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (null == jo || !(jo instanceof JsonObject)) {
			return;
		}

		super.fromJsonObject(jo);
		JsonElement je = jo.get("content");
		if (null != je) {
			// Content must be a JSON string holding an object; a nested object would make
			// getAsString throw.
			JsonObject joc = new JsonParser().parse(je.getAsString()).getAsJsonObject();
			
			je = joc.get("length");
			if (null != je) {
				length = je.getAsLong();
			}
			je = joc.get(FIELD_RESOURCEID);
			if (null != je) {
				resourceId = je.getAsString();
			}
			je = joc.get(FIELD_DURATION);
			if (null != je) {
				duration = je.getAsInt();
			}
			je = joc.get("name");
			if (null != je) {
				// keep only the file name part of a Windows-style path
				String n = je.getAsString();
				// For example "C:\media\a.mp3" becomes "a.mp3"; names without a backslash,
				// including forward-slash paths, are kept whole.
				if (n.contains("\\")) {
					n = n.substring(n.lastIndexOf("\\") + 1);
				}
				name = n;
			}
			 
		}
	}

	
	@Override
	public JsonObject toJsonObject() {
		JsonObject jo = super.toJsonObject();
		
		// Unlike the location classes, content is always written, even as "{}" when every field is
		// null.
		JsonObject content = new JsonObject();
		
		if (null != length) {
			content.addProperty("length", length);
		} 
		if (null != duration) {
			content.addProperty(FIELD_DURATION, duration);
		}
		if (null != resourceId) {
			content.addProperty(FIELD_RESOURCEID, resourceId);
		}
		if (null != name) {
			content.addProperty("name", name);
		}
		
		jo.addProperty("content", content.toString());
		
		return jo;
	}
	
	@Override
	public JsonElement toContentJsonElement() {
		JsonObject joc = new JsonObject();
		if (null != length) {
			joc.addProperty("length", length);
		} 
		if (null != duration) {
			joc.addProperty(FIELD_DURATION, duration);
		}
		if (null != name) {
			joc.addProperty("name", name);
		}
		if (null != resourceId) {
			joc.addProperty(FIELD_RESOURCEID, resourceId);
		}
		
		return joc;
	}
	@Override
	public void fromContentJsonElement(JsonElement je) {
		
		// A primitive is taken as serialized JSON and parsed first, so this accepts both the
		// object and the string form toJsonObject writes. A parse that yields no object leaves all
		// fields unchanged.
		if (je.isJsonPrimitive()) {
			je = new JsonParser().parse(je.getAsString());
		}
		
		if (je.isJsonObject()) {
			JsonObject joc = je.getAsJsonObject();
			
			je = joc.get("length");
			// The isJsonPrimitive checks skip nested objects and arrays, and JSON null values, for
			// each key. Names read here are not stripped of a backslash path, unlike in
			// fromJsonObject.
			if (null != je && je.isJsonPrimitive()) {
				length = je.getAsLong();
			}
			je = joc.get(FIELD_RESOURCEID);
			if (null != je && je.isJsonPrimitive()) {
				resourceId = je.getAsString();
			}
			je = joc.get(FIELD_DURATION);
			if (null != je && je.isJsonPrimitive()) {
				duration = je.getAsInt();
			}
			je = joc.get("name");
			if (null != je && je.isJsonPrimitive()) {
				name = je.getAsString();
			}
		}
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
	
	/**
	 * 将消息转换成转发消息
	 * @return
	 */
	public Message toForwardMessage() {
		MediaMessage mm = (MediaMessage) super.toForwardMessage();
		// Length is filled from the file only when it is unknown and localPath names an existing
		// regular file. The value is stored on this message as well as on the copy, so a later
		// call does not check the file again.
		if (length == null) {
			if (null != localPath && null != localPath 
					&& !"".equals(localPath)) {
				File file = new File(localPath);
				
				if (file.exists() && file.isFile()) {
					length = file.length();
				}
				
			}
		}
		// All five fields are copied as they are, nulls included, so the copy matches this message
		// and does not keep values the superclass may have set.
		mm.setDuration(duration);
		mm.setLength(length);
		mm.setName(name);
		mm.setResourceId(resourceId);
		mm.setLocalPath(localPath);

		return mm;
	}
}
