/*
 * Inbound push payload decoded from JSON by fromJsonObject(): a push code, a quiet flag, a list of
 * events, an optional back topic, a ping marker, a synced flag and a heartbeat time. Each event
 * object is handed to Event.getEventFromJsonObject() and the back topic to
 * SocketBackTopic.fromJsonObject(). The pack type is TYPE_OUT_PUSHMESSAGE.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.messagecenter.event.Event;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class PushMessage extends Data {
	public final static String FIELD_EVENTS = "events";
	public static final String FIELD_PUSHCODE = "c";
	public static final String FIELD_QUIET = "q";
	public static final String FIELD_BACK_TOPIC = "topic";
	public static final String FIELD_BACK_PING = "ping";
	public static final String FIELD_EVENT_SYNCED = "synced";
	private List<Event> events;
	public List<Event> getEvents() {
		return events;
	}
	public void setEvents(List<Event> events) {
		this.events = events;
	}
	private Long pushCode;
	public Long getPushCode() {
		return pushCode;
	}
	public void setPushCode(Long pushCode) {
		this.pushCode = pushCode;
	}
	private boolean isNeedQuiet;
	public boolean isNeedQuiet() {
		return isNeedQuiet;
	}
	public void setNeedQuiet(boolean isNeedQuiet) {
		this.isNeedQuiet = isNeedQuiet;
	}

	public SocketBackTopic getBackT() {
		return backT;
	}
	public void setBackT(SocketBackTopic backT) {
		this.backT = backT;
	}
	
	private boolean isPing;
	private SocketBackTopic backT;

	
	public boolean isPing() {
		return isPing;
	}
	public void setPing(boolean isPing) {
		this.isPing = isPing;
	}
	
	public PushMessage() {
		super(HailPack.TYPE_OUT_PUSHMESSAGE);
		isPing = false;
	}

	public boolean isSynced(){
		return this.synced;
	}

	private boolean synced;
	private int heartBeatTime;
	@Override
	public void fromJsonObject(JsonObject jObj)
	throws JSONException {
		JsonElement je = jObj.get(FIELD_PUSHCODE);
		// pushCode keeps its previous value when "c" is missing or JSON null, while isNeedQuiet
		// below is reset to false in that case.
		if (je != null && (! je.isJsonNull())){
			pushCode = je.getAsLong();
		}
		
		je = jObj.get(FIELD_QUIET);
		if (je != null && (! je.isJsonNull())){
			isNeedQuiet = je.getAsBoolean();
		}else{
			isNeedQuiet = false;
		}

		je = jObj.get(FIELD_EVENTS);
		// events is replaced on every call and ends empty when "events" is absent. Elements that
		// are not objects, or that Event.getEventFromJsonObject() turns into null, are dropped, so
		// [{..},5,{..}] gives at most two events.
		events = new ArrayList<Event>();
		if (je != null && je.isJsonArray()){
			JsonArray array = je.getAsJsonArray();
			if(array != null){
				Iterator<JsonElement> it = array.iterator();
				while(it.hasNext()){
					je = it.next();
					if (je.isJsonObject()){
						JsonObject eventJobj = je.getAsJsonObject();
						Event event = Event.getEventFromJsonObject(eventJobj);
						if(event != null) events.add(event);
					}
				}
			}
		}

		je = jObj.get(FIELD_BACK_TOPIC);
		if(je != null && je.isJsonObject()){
			JsonObject backObj = je.getAsJsonObject();
			SocketBackTopic socketBackTopic = new SocketBackTopic();
			socketBackTopic.fromJsonObject(backObj);
			backT = socketBackTopic;
		}

		// Only the key's presence matters: {"ping":false} still sets isPing, and this method never
		// sets it back to false.
		je = jObj.get(FIELD_BACK_PING);
		if(je != null){
			isPing = true;
		}
		
		je = jObj.get(FIELD_EVENT_SYNCED);

		if(je != null){
			synced = je.getAsBoolean();
		}

		// For {"heartbeat":{"time":30}}, heartBeatTime becomes 30. Without that object or its time
		// key, the previous value stays, which is 0 at first.
		JsonObject js = jObj.getAsJsonObject("heartbeat");
		if(js != null && js.get("time") != null){
			this.heartBeatTime = js.get("time").getAsInt();
		}
	}
	
	public int getHeartBeatTime() {
		return heartBeatTime;
	}
	@Override
	public void persistent(OutputStream os) throws IOException {
		
	}
	@Override
	public void resurrect(InputStream is) throws IOException {
		
	}
	@Override
	public JsonObject toJsonObject() {
		return null;
	}
}
