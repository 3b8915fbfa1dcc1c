package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Video node: the MediaNode resource fields plus the thumbnail id and path. Not an ImageNode, so
 * the adapters can tell the two apart.
 */
public class VideoNode extends MediaNode {

	private static final long serialVersionUID = -6061447813094578124L;

	@SerializedName(FIELD_TRID)
	private String thumbRid;// 缩略图id
	private String thumbLocalPath;// 缩略图本地路径

	public VideoNode() {
		this.type = NODE_TYPE_VIDEO;
	}

	public String getThumbRid() {
		return thumbRid;
	}

	public void setThumbRid(String thumbRid) {
		this.thumbRid = thumbRid;
	}

	public String getThumbLocalPath() {
		return thumbLocalPath;
	}

	public void setThumbLocalPath(String thumbLocalPath) {
		this.thumbLocalPath = thumbLocalPath;
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = super.toJsonObject();
		obj.addProperty(FIELD_TRID, thumbRid);
		obj.addProperty(FIELD_TPATH, thumbLocalPath);
		return obj;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null)
			return;
		super.fromJsonObject(jo);
		JsonElement je = jo.get(FIELD_TRID);
		if (je != null && !je.isJsonNull()) {
			thumbRid = je.getAsString();
		}
		je = jo.get(FIELD_TPATH);
		if (je != null && !je.isJsonNull()) {
			thumbLocalPath = je.getAsString();
		}
	}

	@Override
	public JsonObject toNodePageJson() {
		JsonObject json = super.toNodePageJson();
		json.addProperty("thumb", thumbRid);
		return json;
	}
}
