/*
 * Holds notification preferences and converts them to and from a Gson JsonObject. These are on/off
 * switches for notifications, vibration, sound and note comments, plus a do-not-disturb setting
 * with a day list, an all-day flag and start and end times. fromJsonObject overlays only the keys
 * present onto the current values, so a fresh instance supplies the defaults for anything the JSON
 * omits. toJsonObject writes the fields back under the same key names. The getters and setters are
 * plain field access with no validation.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotifyData {
	
	public static final String field_isNotifyOn = "isNotifyOn";
	public static final String field_isVivrate = "isVivrate";
	public static final String field_isSound = "isSound";
	/**
	 * The key is "isNoteNotify" while the field it fills is isNoteCommentNotify, so both
	 * conversion methods map between these two names.
	 */
	public static final String field_isNoteNotify = "isNoteNotify";
	public static final String field_isDoNotDisturbOn = "isDoNotDisturbOn";
	public static final String field_doNotdisturbWeekList = "doNotdisturbWeekList";
	public static final String field_isNotifyAllDayOn = "isNotifyAllDayOn";
	public static final String field_startTime = "startTime";
	public static final String field_endTime = "endTime";
	
	private boolean isNotifyOn = true;
	private boolean isVivrate = true;
	private boolean isSound = true;
	private boolean isNoteCommentNotify = true;
	
	private boolean isDoNotDisturbOn = false;
	/**
	 * Defaults to the seven values 0 through 6; fromJsonObject replaces the whole list rather than
	 * adding to it.
	 */
	private List<Integer> doNotdisturbWeekList = new ArrayList<>(
			Arrays.asList(0,1,2,3,4,5,6));
	private boolean isNotifyAllDayOn = true;			   
	/**
	 * Start and end times are raw long values kept as given; nothing here compares them or checks
	 * their order.
	 */
	private long startTime = 1402912800410L;		
	private long endTime = 1402880400141L;
	
	
	public void fromJsonObject(JsonObject jo) {
		// A null argument leaves every field unchanged.
		if(null == jo || !jo.isJsonObject())
			return;
		
		// Each key is applied only when present; an absent key keeps the value already held,
		// whether that is a default or an earlier setting.
		JsonElement je = jo.get(field_isNotifyOn);
		if(null != je) {
			this.setNotifyOn(je.getAsBoolean());
		}
		
		je = jo.get(field_isVivrate);
		if(null != je) {
			this.setVivrate(je.getAsBoolean());
		}
		
		je = jo.get(field_isSound);
		if(null != je) {
			this.setSound(je.getAsBoolean());
		}
		
		
		je = jo.get(field_isNoteNotify);
		if(null != je){
			this.setNoteCommentNotify(je.getAsBoolean());
		}
		
		je = jo.get(field_isDoNotDisturbOn);
		if(null != je) {
			this.setDoNotDisturbOn(je.getAsBoolean());
		}
		
		je = jo.get(field_doNotdisturbWeekList);
		// A value that is not an array is ignored and the current list stays; an empty array
		// replaces it with an empty list.
		if(null != je && je.isJsonArray()) {
			JsonArray arr = je.getAsJsonArray();
			// the parsed list replaces the current days
			this.doNotdisturbWeekList = new ArrayList<>();
			for(int i = 0 ; i < arr.size() ; i++) {
				JsonElement item = arr.get(i);
				if(null != item) {
					this.doNotdisturbWeekList.add(item.getAsInt());
				}
			}
		}
		
		je = jo.get(field_isNotifyAllDayOn);
		if(null != je) {
			this.isNotifyAllDayOn = je.getAsBoolean();
		}
		
		je = jo.get(field_startTime);
		if(null != je) {
			this.startTime = je.getAsLong();
		}
		
		je = jo.get(field_endTime);
		if(null != je) {
			this.endTime = je.getAsLong();
		}
		
	}
	
	public JsonObject toJsonObject() {
		JsonObject jo = new JsonObject();
		jo.addProperty(field_isNotifyOn, this.isNotifyOn);
		jo.addProperty(field_isVivrate, this.isVivrate);
		jo.addProperty(field_isSound, this.isSound);
		jo.addProperty(field_isNoteNotify, this.isNoteCommentNotify);
		
		jo.addProperty(field_isDoNotDisturbOn, this.isDoNotDisturbOn);
		jo.addProperty(field_isNotifyAllDayOn, this.isNotifyAllDayOn);
		
		// A null or empty list writes no key, so reading the output back leaves the reader's list
		// untouched: serializing an empty list and parsing the result into a fresh instance gives
		// back [0,1,2,3,4,5,6].
		if(null != this.doNotdisturbWeekList && this.doNotdisturbWeekList.size() > 0){
			JsonArray arr = new JsonArray();
			JsonParser jp = new JsonParser();
			for(Integer day : this.doNotdisturbWeekList) {
				// Each Integer is turned into its decimal string and parsed again, which gives a
				// JSON number, so 3 becomes the element 3 and not the string "3".
				arr.add(jp.parse(String.valueOf(day)));
			}
			jo.add(field_doNotdisturbWeekList, arr);
		}
		
		jo.addProperty(field_startTime, this.startTime);
		jo.addProperty(field_endTime, this.endTime);
		
		return jo;
	} 
	
	
	

	public boolean isNotifyOn() {
		return isNotifyOn;
	}

	public void setNotifyOn(boolean isNotifyOn) {
		this.isNotifyOn = isNotifyOn;
	}

	public boolean isVivrate() {
		return isVivrate;
	}

	public void setVivrate(boolean isVivrate) {
		this.isVivrate = isVivrate;
	}

	public boolean isSound() {
		return isSound;
	}

	public void setSound(boolean isSound) {
		this.isSound = isSound;
	}

	public boolean isNoteCommentNotify() {
		return isNoteCommentNotify;
	}

	public void setNoteCommentNotify(boolean isNoteCommentNotify) {
		this.isNoteCommentNotify = isNoteCommentNotify;
	}

	public boolean isDoNotDisturbOn() {
		return isDoNotDisturbOn;
	}

	public void setDoNotDisturbOn(boolean isDoNotDisturbOn) {
		this.isDoNotDisturbOn = isDoNotDisturbOn;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in what toJsonObject
	 * writes.
	 */
	public List<Integer> getDoNotdisturbWeekList() {
		return doNotdisturbWeekList;
	}

	/**
	 * Stores the reference as given; if null is passed, toJsonObject then omits the key.
	 */
	public void setDoNotdisturbWeekList(List<Integer> doNotdisturbWeekList) {
		this.doNotdisturbWeekList = doNotdisturbWeekList;
	}

	public boolean isNotifyAllDayOn() {
		return isNotifyAllDayOn;
	}

	public void setNotifyAllDayOn(boolean isNotifyAllDayOn) {
		this.isNotifyAllDayOn = isNotifyAllDayOn;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	

}
