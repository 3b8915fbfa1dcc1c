/*
 * Defines the base message-center event and the factory that turns an incoming JSON object into
 * the matching concrete event. getEventFromJsonObject reads eventType and picks a class: for
 * command events (61) it looks up commandType in commandMapping, and for other types it uses
 * typeMapping. It creates the class through its no-arg constructor, then calls fromJsonObject; the
 * subclasses shown call super first and then read their own keys. Conference types 111–114 are not
 * in typeMapping, so they fall through to Gson deserialization via Json.getInstance(). Both lookup
 * tables are filled once in static initializers and are only read after that.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.Json;
import com.lornevo.data.DataObject;
import com.lornevo.messagecenter.event.conference.AnswerConferenceEvent;
import com.lornevo.messagecenter.event.conference.EndConferenceEvent;
import com.lornevo.messagecenter.event.conference.EnterConferenceEvent;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

/**
 * Every class registered in the two tables is created with Class.newInstance, so it needs an
 * accessible no-arg constructor; if it has none, the factory prints the exception and returns
 * null.
 */
public class Event extends DataObject {
	private static final long serialVersionUID = 2455570476365508565L;
	
	/**
	 * Keys into commandMapping, compared against the commandType value of an event of type 61.
	 */
	public static final String COMMANDTYPE_LOCATION = "location";
	public static final String COMMANDTYPE_SYNC = "sync";
	
	/**
	 * JSON keys read by fromJsonObject; FIELD_EVENT_TIME is also the Gson name of the time field.
	 */
	public static final String FIELD_EVENT_COMMANDTYPE = "commandType";
	public static final String FIELD_EVENT_DOMAIN = "domain";
	public static final String FIELD_EVENT_TIME = "eventTime";
	public static final String FIELD_EVENT_TYPE = "eventType";
	public static final String FIELD_EVENT_SYNCED = "synced";
	
	/**
	 * 1:Add topic entity event.
	 */
	public static final int TYPE_ADDTOPICENTITY = 1;
	/**
	 * 2:Update topic entity	
	 */
	public static final int TYPE_UPDATE_TOPIC_ENTITY = 2;
	/**
	 * 3:delete Topic Entity.
	 */
	public static final int TYPE_DELETETOPICENTITY = 3;

	/**
	 * 11:add topic
	 */
	public static final int TYPE_ADDTOPIC = 11;
	/**
	 * 12:delete topic
	 */
	public static final int TYPE_DELETETOPIC = 12;
	/**
	 * 13:update topic
	 */
	public static final int TYPE_UPDATETOPIC = 13;
	/**
	 * 21:topic read
	 */
	public static final int TYPE_TOPICREAD = 21;
	
	/**
	 * Registered in typeMapping as UserUpdateEvent.
	 */
	public static final int TYPE_TARGET_USERUPDATE = 45;

	/**
	 * Not a key in typeMapping and not a conference case, so getEventFromJsonObject returns null
	 * for eventType 41.
	 */
	public static final int TYPE_USERGROUP = 41;
	public static final int TYPE_REQUESTLOCATION = 42;
	/**
	 * 51:Add url entity
	 */
	public static final int TYPE_ADDURLENTITY = 51;
	/**
	 * 52:Update url entity
	 */
	public static final int TYPE_UPDATEURLENTITY = 52;
	/**
	 * 53:delete Url entity.
	 */
	public static final int TYPE_DELETEURLENTITY = 53;
	/**
	 * 61:command event.
	 */
	public static final int TYPE_COMMAND = 61;

	/**
	 * 31:Participant
	 */
	public static final int TYPE_PARTICIPANT = 31;
	
	public static final String EVENT_ACTION_ISFRISTFROMUILOGIN = "ACTION_ISFIRSTFROMUILOGIN";

	/**
	 * 81:read note or comment event
	 */
	public static final int TYPE_READ_NOTEORCOMMENT_EVENT = 81;
	/**
	 * 82:add note event
	 */
	public static final int TYPE_ADD_NOTE_EVENT = 82;
	/**
	 * 83:add comment event
	 */
	public static final int TYPE_ADD_COMMENT_EVENT = 83;
	/**
	 * 91:invited voip call event
	 */
	public static final int TYPE_INVITED_VOIPCALL_EVENT = 91;
	/**
	 * 92:reject voip call event
	 */
	public static final int TYPE_REJECT_VOIPCALL_EVENT = 92;
	/**
	 * 93:cancel voip call by caller
	 */
	public static final int TYPE_CANCELVOIPBYCALLER_EVENT = 93;
	/**
	 * 94:answer voip call(我接听电话)
	 */
	public static final int TYPE_ANSWERVOIPCALL_EVENT = 94;
	
	/**
	 * 96:TC Start
	 */
	public static final int TYPE_TC_START_EVENT = 96;

	/**
	 * 97:TC Rejected
	 */
	public static final int TYPE_TC_REJECTED_EVENT = 97;

	/**
	 * 98:TC Cancelled
	 */
	public static final int TYPE_TC_CANCELLED_EVENT = 98;

	/**
	 * 99:TC Answered
	 */
	public static final int TYPE_TC_ANSWERED_EVENT = 99;
	
	/**
	 * 101:离会时提醒服务器共享位置的人数
	 */
	public static final int TYPE_SHARELOCATIONEVENT_EVENT = 101;

	/**
	 * 111:start conference
	 */
	public static final int TYPE_START_CONFERENCE = 111;
	/**
	 * 112:end conference
	 */
	public static final int TYPE_END_CONFERENCE = 112;
	/**
	 * 113:answer conference
	 */
	public static final int TYPE_ANSWER_CONFERENCE = 113;
	/**
	 * 114:enter conference
	 */
	public static final int TYPE_ENTER_CONFERENCE = 114;
	
	/**
	 * 201:invite webrtc event(给我推送invite事件)
	 */
	public static final int TYPE_INVITE_WEBRTC_EVENT = 201;
	/**
	 * 202:webrtc get reject event
	 */
	public static final int TYPE_REJECTE_WEBRTC_EVENT = 202;
	/**
	 * 203:cancel webrtc event
	 */
	public static final int TYPE_CANCEL_WEBRTC_EVENT = 203;
	/**
	 * 204:答应webrtc通话邀请(我接受或拒绝对方邀请)
	 */
	public static final int TYPE_ANSWERE_WEBRTC_EVENT = 204;
	
	/**
	 * 301:服务器通知该用户的权限发生了变化
	 */
	public static final int TYPE_SERVICE_PER_CHANGED_EVENT = 301;
	
	/**
	 * Filled from the commandType key; for type 61 the same value has already chosen the subclass
	 * in the factory.
	 */
	private String commandType;

	private int type;
	private String domain;
	/**
	 * fromJsonObject does not read this flag; only setAbandoned changes it.
	 */
	private boolean isAbandoned;
	
	public static final String MODEL_SYNC = "syncDataModel";

	/**
	 * fromJsonObject does not fill these fields; action and modelType change only through their
	 * setters.
	 */
	private String action;
	private String modelType;
	private int heartBeatTime;
	/**
	 * Gson reads and writes this field under eventTime, so conference events built by Gson get
	 * their time from the same key that fromJsonObject reads.
	 */
	@SerializedName(value = FIELD_EVENT_TIME)
	private long time;
	/**
	 * Read from the synced key with getAsBoolean; false when the key is absent.
	 */
	private boolean synced;
	
	/**
	 *  key:type, value: concrete class of the event.
	 */
	private static final Hashtable<Integer, Class<? extends Event>> typeMapping = new Hashtable<Integer, Class<? extends Event>>();
	
	static{
		// Maps each non-command eventType to its subclass. A type missing here, other than
		// 111–114, makes the factory return null.
		typeMapping.put(TYPE_ADDTOPICENTITY, AddTopicEntityEvent.class);
		typeMapping.put(TYPE_UPDATE_TOPIC_ENTITY, UpdateTopicEntityEvent.class);
		typeMapping.put(TYPE_DELETETOPICENTITY, DeleteTopicEntityEvent.class);
		typeMapping.put(TYPE_ADDTOPIC, AddTopicEvent.class);
		typeMapping.put(TYPE_TOPICREAD, TopicReadEvent.class);
		typeMapping.put(TYPE_UPDATETOPIC, UpdateTopicEvent.class);
		
		typeMapping.put(TYPE_TARGET_USERUPDATE, UserUpdateEvent.class);
		
		typeMapping.put(TYPE_ADDURLENTITY, AddUrlEntityEvent.class);
		typeMapping.put(TYPE_UPDATEURLENTITY, UpdateUrlEntityEvent.class);
		typeMapping.put(TYPE_DELETEURLENTITY, DeleteUrlEntityEvent.class);
		
		// The factory never looks up this entry, because eventType 61 always goes through
		// commandMapping; it is reachable only by direct lookup of the table.
		typeMapping.put(TYPE_COMMAND, CommandEvent.class);
		
		typeMapping.put(TYPE_REQUESTLOCATION, RequestLocationEvent.class);
		
		typeMapping.put(TYPE_READ_NOTEORCOMMENT_EVENT, NoteOrCommentReadEvent.class);
		typeMapping.put(TYPE_ADD_NOTE_EVENT, AddNoteEvent.class);
		typeMapping.put(TYPE_ADD_COMMENT_EVENT, AddCommentEvent.class);
		
		typeMapping.put(TYPE_INVITED_VOIPCALL_EVENT, InvitedVoipCallEvent.class);
		typeMapping.put(TYPE_REJECT_VOIPCALL_EVENT, RejectVoipCallEvent.class);
		typeMapping.put(TYPE_CANCELVOIPBYCALLER_EVENT, CancelVoipByCallerEvent.class);
		typeMapping.put(TYPE_ANSWERVOIPCALL_EVENT, AnswerVoipCallEvent.class);
		
		typeMapping.put(TYPE_SHARELOCATIONEVENT_EVENT, ShareLocationEvent.class);
		
		typeMapping.put(TYPE_INVITE_WEBRTC_EVENT, InvitedWebRTCEvent.class);
		typeMapping.put(TYPE_REJECTE_WEBRTC_EVENT, RejectWebRTCEvent.class);
		typeMapping.put(TYPE_CANCEL_WEBRTC_EVENT, CancelWebRTCEvent.class);
		typeMapping.put(TYPE_ANSWERE_WEBRTC_EVENT, AnswerWebRTCEvent.class);
		
		typeMapping.put(TYPE_SERVICE_PER_CHANGED_EVENT, ServicePerChangedEvent.class);
		
		typeMapping.put(TYPE_TC_START_EVENT, InvitedTCEvent.class);
		typeMapping.put(TYPE_TC_ANSWERED_EVENT, AnswerTCEvent.class);
		typeMapping.put(TYPE_TC_REJECTED_EVENT, RejectTCEvent.class);
		typeMapping.put(TYPE_TC_CANCELLED_EVENT, CancelTCEvent.class);
	}

	/**
	 *  key: commandType, value concrete class of the event.
	 */
	private static final Hashtable<String, Class<? extends Event>> commandMapping = new Hashtable<String, Class<? extends Event>>();

	static {
		// A sync command gives a SyncCommandEvent and a location command gives a plain
		// CommandEvent; any other commandType gives null.
		commandMapping.put(COMMANDTYPE_SYNC, SyncCommandEvent.class);
		commandMapping.put(COMMANDTYPE_LOCATION, CommandEvent.class);
	}
	
	/**
	 * Needed for reflective creation by the factory.
	 */
	public Event() {
	}

	/**
	 * Serialization is left entirely to DataObject; subclasses shown here override parsing but not
	 * this method.
	 */
	@Override
	public JsonObject toJsonObject() {
		return super.toJsonObject();
	}
	
	/**
	 * construct Event from jsonObject according to it's eventType and commandType.
	 * @param jo
	 * @return Event, null if No matching.
	 */
	public static Event getEventFromJsonObject(JsonObject jo){
		// Stays null, and is returned as null, when eventType is missing, non-primitive, unmapped,
		// or the class cannot be created.
		Event event = null;
		JsonElement type = jo.get(FIELD_EVENT_TYPE);

		Class<? extends Event> cls = null;
		// A primitive that is not numeric, such as "abc", makes getAsInt throw
		// NumberFormatException; the factory does not catch it.
		if(type != null && type.isJsonPrimitive()) {
			int eventType = type.getAsInt();
			// Example: eventType 61 with commandType "sync" selects SyncCommandEvent; with
			// commandType "other" cls stays null and the switch below has no case for 61, so null
			// is returned.
			if (eventType == TYPE_COMMAND) {
				JsonElement commandType = jo.get(FIELD_EVENT_COMMANDTYPE);
				if (commandType != null) {
					String cmdTypeStr = commandType.getAsString();
					cls = commandMapping.get(cmdTypeStr);
				}
			} else {
				cls = typeMapping.get(eventType);
			}

			// On success the instance is filled by its own fromJsonObject override, not by Gson.
			if(cls != null) {
				try {
					event = cls.newInstance();
					event.fromJsonObject(jo);
				} catch (InstantiationException e) {
					// Creation failures are only printed; event stays null and the caller gets
					// null.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} else {// conference events are deserialized directly by Gson
				// Example: eventType 112 gives an EndConferenceEvent built by Gson reflection, so
				// fromJsonObject is not called for it. An unknown value such as 41 hits no case
				// and gives null.
				switch (eventType) {
					case Event.TYPE_START_CONFERENCE:
						event = Json.getInstance().fromJson(jo, StartConferenceEvent.class);
						break;
					case Event.TYPE_END_CONFERENCE:
						event = Json.getInstance().fromJson(jo, EndConferenceEvent.class);
						break;
					case Event.TYPE_ANSWER_CONFERENCE:
						event = Json.getInstance().fromJson(jo, AnswerConferenceEvent.class);
						break;
					case Event.TYPE_ENTER_CONFERENCE:
						event = Json.getInstance().fromJson(jo, EnterConferenceEvent.class);
						break;
				}
			}
		}
		
		return event;
	}
	

	@Override
	public void fromJsonObject(JsonObject jo) {
		// The instanceof test always holds for a non-null parameter, so only null returns early.
		if(jo == null || !(jo instanceof JsonObject)) {
			return;
		}
		// Base DataObject fields are read before the event-specific keys.
		super.fromJsonObject(jo);
		JsonElement type = jo.get(FIELD_EVENT_TYPE);
		// Each key is optional. When a key is absent its field keeps its current value, so an
		// instance parsed twice can mix values from both objects.
		if (type != null) {
			this.type = type.getAsInt();
		}

		JsonElement domainE = jo.get(FIELD_EVENT_DOMAIN) ;
		if (domainE != null) {
			domain = domainE.getAsString();
		}
		
		JsonElement timeE = jo.get(FIELD_EVENT_TIME) ;
		if (timeE != null) {
			time = timeE.getAsLong();
		}
		
		JsonElement commandTypeE = jo.get(FIELD_EVENT_COMMANDTYPE) ;
		if (commandTypeE != null) {
			commandType = commandTypeE.getAsString();
		}
		
		JsonElement syncE = jo.get(FIELD_EVENT_SYNCED);
		if (syncE != null) {
			synced = syncE.getAsBoolean();
		}
	}

	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	/**
	 * Takes a boxed Long, so passing null throws NullPointerException on unboxing into the
	 * primitive field.
	 */
	public void setTime(Long time) {
		this.time = time;
	}
	
	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public boolean isAbandoned() {
		return isAbandoned;
	}

	public void setAbandoned(boolean isAbandoned) {
		this.isAbandoned = isAbandoned;
	}
	
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/**
	 * Returns the JSON text built by toJsonObject.
	 */
	@Override
	public String toString() {
		return toJsonObject().toString();
	}

}
