/*
 * Acknowledgement message carrying one optional time value, tagged with TYPE_IN_ACKMESSAGE and
 * read from the "time" JSON key or from a long in a binary stream.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.util.DataInputStreamEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

public class ACKMessage extends Data {
	public static final String FIELD_LASTTIME = "time";
	private Long lastTime;
	
	public ACKMessage() {
		super(HailPack.TYPE_IN_ACKMESSAGE);
	}

	@Override
	public void fromJsonObject(JsonObject jobj) throws JSONException {
		JsonElement e = jobj.get(FIELD_LASTTIME);
		// A missing or non-primitive "time" leaves lastTime unchanged.
		if(e != null && e.isJsonPrimitive()){
			lastTime = e.getAsLong();
		}
	}

	@Override
	public void persistent(OutputStream os) throws IOException {

	}

	@Override
	public void resurrect(InputStream is) throws IOException {
		DataInputStreamEx dise = new DataInputStreamEx(is);
		// Reads exactly one long; the stream form holds nothing else.
		lastTime = dise.readLong();
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject jobj = new JsonObject();
		// A null lastTime yields {}, so decoding that JSON back leaves the field null.
		if(lastTime != null){
			jobj.add(FIELD_LASTTIME, new JsonPrimitive(lastTime));
		}
		return jobj;
	}

	public void setLastTime(Long lastTime) {
		this.lastTime = lastTime;
	}
	/**
	 @see setLastTime
	*/
	public Long getLastTime() {
		return lastTime;
	}

}
