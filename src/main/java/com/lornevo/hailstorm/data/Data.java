/*
 * Base class for messages carried inside a HailPack. fromHailPack() turns a pack's bytes into a
 * JSON object and hands it to the subclass's fromJsonObject(); toHailPack() does the reverse with
 * the subclass's toJsonObject(). The type passed by each subclass constructor is stamped on every
 * pack it builds.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.util.LogEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;

public abstract class Data {
	private Integer type;
	public Data(int type){
		this.type = type;
	}
	
	public void fromHailPack(HailPack p)
	throws IOException, JSONException{
		// Content is decoded as UTF-8 JSON text, after gunzipping when the pack's encode is gzip.
		byte[] content = p.getContent();
		if(content == null) throw new NullPointerException("HailPack's content is null, " + this);
		// Comparing through Integer.equals means a null encode, or any value other than
		// ENCODE_JSON_GZIP, is read as plain UTF-8 text.
		if(Integer.valueOf(HailPack.ENCODE_JSON_GZIP).equals(p.getEncode())){
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(content));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while((n = gis.read(buf)) != -1) out.write(buf, 0, n);
			gis.close();
			content = out.toByteArray();
		}
		String sc = new String(content, "utf8");
        LogEx.d("HailStormService", "receiving data = " + sc);
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(sc);
		// JSON that is not an object, such as an array, is ignored and the subclass is not called.
		if (element != null && element.isJsonObject()){
			JsonObject jobj = element.getAsJsonObject();
			fromJsonObject(jobj);
		}
	}
	
	public HailPack toHailPack(int encode)
	throws IOException, JSONException{
		HailPack p = new HailPack();
		byte[] content;

		switch(encode){
			case HailPack.ENCODE_JSON:
				// Only this plain form appends "=end=" to the content. For an ACKMessage with time
				// 5, {"time":5} becomes 15 bytes and length is set to 15.
				content = (toJsonObject().toString() + "=end=")
					.getBytes("utf8");
				break;
			case HailPack.ENCODE_JSON_GZIP:
				String sc = this.toJsonObject().toString();
				ByteArrayOutputStream bos = new ByteArrayOutputStream(sc.length());
				GZIPOutputStream os = new GZIPOutputStream(bos);
				os.write(sc.getBytes("utf8"));
				// close() finishes the gzip stream and writes its trailer, which must happen
				// before the bytes are taken.
				os.close();
				content = bos.toByteArray();
				break;
			default:
				throw new IllegalArgumentException("Unsupported HailPack encode, " + encode);
		}
		
		p.setContent(content);
		p.setLength(content.length);
		p.setEncode(encode);
		p.setType(type);
		return p;
	}
	
	public abstract void resurrect(InputStream is) throws IOException;
	public abstract void persistent(OutputStream os) throws IOException;
	public abstract JsonObject toJsonObject()
	throws JSONException;
	public abstract void fromJsonObject(JsonObject jobj)
	throws JSONException;
	
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getType() {
		return type;
	}

}
