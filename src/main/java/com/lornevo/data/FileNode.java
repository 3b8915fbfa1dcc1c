/*
 * Describes a file attachment node on top of Node: a resource id, a display name, a byte size and
 * a local path. toJsonObject and fromJsonObject extend the parent's JSON with the keys rid, rname
 * and rsize, so each reads what the other writes. toNodePageJson builds a separate, smaller object
 * under other keys. The path field is never written to or read from JSON, yet it counts in equals
 * and hashCode.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class FileNode extends Node {
	private static final long serialVersionUID = 1353643591318000850L;
	public static final String FIELD_RSIZE = "rsize";
	public static final String FIELD_RNAME = "rname";
	
	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	@SerializedName("rid")
	protected String rid;

	private String name;
	private Long size;
	private String path;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = super.toJsonObject();
		// Gson stores a null value as JSON null, and fromJsonObject skips JSON null, so a null
		// field stays null after a round trip.
		obj.addProperty("rid", rid);
		obj.addProperty("rname", name);
		obj.addProperty("rsize", size);
		return obj;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo != null && jo instanceof JsonObject) {
			super.fromJsonObject(jo);

			JsonElement jeRid = jo.get("rid");
			if (jeRid != null && !jeRid.isJsonNull()) {
				rid = jeRid.getAsString();
			}
			JsonElement jeName = jo.get(FIELD_RNAME);
			if (jeName != null && !jeName.isJsonNull()) {
				name = jeName.getAsString();
			}
			JsonElement jeSize = jo.get(FIELD_RSIZE);
			if (jeSize != null && !jeSize.isJsonNull()) {
				size = jeSize.getAsLong();
			}
		}
	}
	
	public JsonObject toNodePageJson() {
		JsonObject json = new JsonObject();
		// The src entry carries rid, but it is added only when the inherited id is set.
		if (id != null) {
			json.addProperty("src", rid);
		}
		
		if (type != null) {
			json.addProperty("type", type);
		}

		if (name != null) {
			json.addProperty("name", name);
		}
		
		// A size of 0 is left out as well as null, so a file with size 0 gets no size key.
		if (size != null && size != 0) {
			json.addProperty("size", size);
		}
		
		return json;

	}

	/**
	 * Only this class's four fields are compared, and path is one of them; fields inherited from
	 * Node take no part.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		FileNode that = (FileNode) o;
		return Objects.equals(rid, that.rid) && Objects.equals(name, that.name)
				&& Objects.equals(size, that.size) && Objects.equals(path, that.path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(rid, name, size, path);
	}

}
