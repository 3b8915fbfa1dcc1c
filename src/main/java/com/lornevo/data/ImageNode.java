/*
 * Adds image data to MediaNode: a thumbnail resource id and local path, the original size, and a
 * content Uri. Each JSON method calls the parent first and then adds or reads trid and
 * thumblocalpath. fromJsonObject also reads rw and rh, which toJsonObject does not write. The Uri
 * and the big array never pass through JSON in these methods.
 */
package com.lornevo.data;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ImageNode extends MediaNode {
	private static final long serialVersionUID = 4025671029343073521L;
	@SerializedName("trid")
	private String thumbRid;// 缩略图iD
	private String thumbLocalPath;// 缩略图local

	/**
	 * The constructor starts this as an empty array, so the page JSON has no rw or rh until setBig
	 * supplies exactly two values.
	 */
	private int[] big;// 原图尺寸：[width,height]
	private int rw;
	private int rh;

	private Uri mUri;

	public Uri getUri() {
		return mUri;
	}

	public void setUri(Uri uri) {
		this.mUri = uri;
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

	public int[] getBig() {
		return big;
	}

	public void setBig(int[] big) {
		this.big = big;
	}

	public int getRw() {
		return rw;
	}

	public void setRw(int rw) {
		this.rw = rw;
	}

	public int getRh() {
		return rh;
	}

	public void setRh(int rh) {
		this.rh = rh;
	}

	public ImageNode() {
		big = new int[] {};
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject obj = super.toJsonObject();
		obj.addProperty("trid", thumbRid);
		obj.addProperty("thumblocalpath", thumbLocalPath);
		return obj;
	}

	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo != null && jo instanceof JsonObject) {
			super.fromJsonObject(jo);
			JsonElement jeThumbRid = jo.get("trid");
			if (jeThumbRid != null && !jeThumbRid.isJsonNull()) {
				thumbRid = jeThumbRid.getAsString();
			}
			JsonElement jeTBP = jo.get("thumblocalpath");
			if (jeTBP != null && !jeTBP.isJsonNull()) {
				thumbLocalPath = jeTBP.getAsString();
			}

			JsonElement jeRw = jo.get("rw");
			if (jeRw != null && !jeRw.isJsonNull()) {
				rw = jeRw.getAsInt();
			}
			JsonElement jeRh = jo.get("rh");
			if (jeRh != null && !jeRh.isJsonNull()) {
				rh = jeRh.getAsInt();
			}
		}
	}
	
	@Override
	public JsonObject toNodePageJson() {
		JsonObject json = super.toNodePageJson();
		if (json != null) {
			json.addProperty("thumb", thumbRid);
			// Only a two-element array is used, as [width, height]: for example {640, 480} gives
			// rw 640 and rh 480. The rw and rh fields are not consulted here.
			if (big != null && big.length == 2) {
				json.addProperty("rw", big[0]);
				json.addProperty("rh", big[1]);
			}
		}
		return json;
	}
	
}
