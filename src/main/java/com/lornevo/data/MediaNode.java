/*
 * Base for nodes backed by an uploaded resource, holding a resource id, a local copy path, a
 * source path and a length. Its JSON methods add the keys rid, localPath and length to the
 * parent's output and read them back. Subclasses such as ImageNode call these methods first and
 * then add their own keys. The source path never enters JSON.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class MediaNode extends Node {
	private static final long serialVersionUID = 1353643591318000850L;

	@SerializedName("rid")
	protected String resourceId;

	protected String resourceLocalPath;

	protected String sourceLocalPath;

	protected Long length;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceLocalPath() {
		return resourceLocalPath;
	}

	public void setResourceLocalPath(String resourceLocalPath) {
		this.resourceLocalPath = resourceLocalPath;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public String getSourceLocalPath() {
		return sourceLocalPath;
	}

	public void setSourceLocalPath(String sourceLocalPath) {
		this.sourceLocalPath = sourceLocalPath;
	}

	@Override
	public JsonObject toJsonObject() {

		JsonObject obj = super.toJsonObject();
		obj.addProperty("rid", resourceId);
		obj.addProperty("localPath", resourceLocalPath);
		obj.addProperty("length", length);
		return obj;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo != null && jo instanceof JsonObject) {
			super.fromJsonObject(jo);

			JsonElement je = jo.get("rid");
			if (je != null && !je.isJsonNull()) {
				resourceId = je.getAsString();
			}
			je = jo.get("localPath");
			if (je != null && !je.isJsonNull()) {
				resourceLocalPath = je.getAsString();
			}

			je = jo.get("length");
			if (je != null && !je.isJsonNull()) {
				length = je.getAsLong();
			}
			// rsize is the key FileNode writes, and it is read only when length is still null. So
			// {"rsize":2048} with no length key gives length 2048, while a length kept from an
			// earlier call stops rsize from being read.
			if (length == null) {
				// 兼容old
				je = jo.get("rsize");
				if (je != null && !je.isJsonNull()) {
					length = je.getAsLong();
				}
			}
		}
	}
	
	public JsonObject toNodePageJson() {
		JsonObject json = new JsonObject();
		// src holds resourceId but is added only when the inherited id is set.
		if (id != null) {
			json.addProperty("src", resourceId);
		}
		
		if (type != null) {
			json.addProperty("type", type);
		}
		return json;

	}
}
