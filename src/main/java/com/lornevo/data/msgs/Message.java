/*
 * Abstract base for chat messages that maps the server's message keys (ctime, ctype, ptid, from
 * and the author info) onto fields and back, leaving the content part to subclasses through
 * fromContentJsonElement and toContentJsonElement. fromJsonObject and toJsonObject each run the
 * superclass step first and then handle these keys, while toSendJsonObject builds the smaller
 * outgoing form holding only type and content. toString prints the full toJsonObject form.
 */
package com.lornevo.data.msgs;

import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.exception.MException;

/**
 * 
	 "_id" : "5392f6ffc00c74435c50847a",
	 "ctype" : "text",
	 "ptid" : "c9668a31-676e-43d0-ba29-af26e7335538",
	 "tid" : "c5153bde-89a2-4f32-a17e-eeef545ae617",
	 "from" : "M",
	 "to" : [],
	 "uid" : "4116f874069bb1287833f5975be94e2e",
	 "ctime" : NumberLong("1402000640438"),
	 "content" : {
	 "value" : "sdflhlnfsjkl"
	 },
	 "source" : "server",
	 "waitReply" : false,
	 "name" : {
	 "value" : "234234234234"
	 }
 *
 */
public abstract class Message extends DataObject {
	private static final long serialVersionUID = -5162820381761151328L;
	public static final int SESSION_TYPE_ONE2ONE   = 1;// 单聊
	public static final int SESSION_TYPE_ONE2MANY  = 2;// 群聊
	public static final String FIELD_UID = "uid";
	public static final String FIELD_CTYPE = "ctype";
	public static final String FIELD_CTIME = "ctime";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_PTID = "ptid";
	public static final String FIELD_FROM = "from";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_UID_INFO = "uid_Info";
	public static final String FIELD_ID = "id";
	public static final String FIELD_VALUE = "value";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_TARGETID = "targetId";
	public static final String FIELD_LENGTH = "length";
	public static final String FIELD_RID = "rid";
	

	public static final String CONTENTTYPE_TEXT = "text";
	public static final String CONTENTTYPE_IMAGE = "image";
	public static final String CONTENTTYPE_AUDIO = "audio";
	public static final String CONTENTTYPE_VIDEO = "video";
	public static final String CONTENTTYPE_CONTACT = "contact";
	public static final String CONTENTTYPE_LOCATION = "location";
	public static final String CONTENTTYPE_FILE = "file";
	
	public static final String SYSTEM_USERID="System";

	
	/**
	 * An id of exactly 24 characters, like the "_id" in the sample above, counts as a server id; a
	 * null id or any other length, such as the 36-character UUID set by toForwardMessage, counts
	 * as local.
	 */
	public boolean isLocalID() {
		
		return id==null || id.length()!=24;
	}


	public Long getTime() {
		return time;
	}


	public void setTime(Long time) {
		this.time = time;
	}


	/**
	 * Never returns null: a missing author is replaced by the default user, and that instance is
	 * stored so later calls return the same one.
	 */
	public SimpleUser getAuthor() {
		if(author==null)
			author = SimpleUser.getDefaultSimpleUser();
		return author;
	}


	public void setAuthor(SimpleUser author) {
		this.author = author;
	}


	public String getContentType() {
		return contentType;
	}


	public void setContentType(String contentType) {
		this.contentType = contentType;
	}


	public String getTerminal() {
		return terminal;
	}


	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}


	public String getSessionId() {
		return sessionId;
	}


	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	public boolean isRead() {
		return read;
	}


	public void setRead(boolean read) {
		this.read = read;
	}


	protected String sessionId;
	protected String contentType;
	protected Long time;
	protected boolean read;
	protected SimpleUser author;
	protected String terminal;// 发送终端 M: mobile / W: web
	
	public abstract void fromContentJsonElement(JsonElement je);
	public abstract JsonElement toContentJsonElement();
	
	/**
	 * Absent keys leave fields unchanged. The author is resolved in order: a "uid" equal to System
	 * in any case gives a system user, then an "uid_Info" object replaces it, then a
	 * "senderId_Info" object replaces that, so the last present source wins. A ctime or ctype that
	 * is JSON null or not a primitive throws from its getter.
	 */
	@Override
	public void fromJsonObject(JsonObject jsonobj) {
		super.fromJsonObject(jsonobj);
		JsonElement el_ctime = jsonobj.get(FIELD_CTIME);
		if(el_ctime!=null){
			time = el_ctime.getAsLong();
		}
		JsonElement el_ctype = jsonobj.get(FIELD_CTYPE);
		if(el_ctype!=null){
			contentType = el_ctype.getAsString();
		}
		JsonElement el_uid = jsonobj.get(FIELD_UID);
		if(el_uid!=null&&el_uid.isJsonPrimitive()){
			String uid = el_uid.getAsString();
			if(SYSTEM_USERID.equalsIgnoreCase(uid)){
				SimpleUser author = new SimpleUser();
				author.setName(SYSTEM_USERID);
				author.setId(SYSTEM_USERID);
				this.author = author;
			}
		}
		JsonElement el_uid_info = jsonobj.get(FIELD_UID_INFO);
		if(el_uid_info!=null&&el_uid_info.isJsonObject()){
			JsonObject json = el_uid_info.getAsJsonObject();
			SimpleUser author = new SimpleUser();
			author.fromJsonObject(json);
			this.author = author;
		}
		JsonElement el_senderId_info = jsonobj.get("senderId_Info");
		if(el_senderId_info!=null&&el_senderId_info.isJsonObject()){
			JsonObject json = el_senderId_info.getAsJsonObject();
			SimpleUser author = new SimpleUser();
			author.fromJsonObject(json);
			JsonElement el_saffi = jsonobj.get("saffi");
			if(el_saffi!=null&&el_saffi.isJsonPrimitive()){
				el_saffi.getAsString();
			}
			this.author = author  ;
		}
		JsonElement el_ptid = jsonobj.get(FIELD_PTID);
		if(el_ptid!=null){
			sessionId = el_ptid.getAsString();
		}
		JsonElement el_from = jsonobj.get(FIELD_FROM);
		if(el_from!=null){
			terminal = el_from.getAsString();
		}
		
	}
	
	/**
	 * Only ctype and content are included; a primitive content is added as is, while an object or
	 * array is serialized to a JSON string, e.g. {"value":"hi"} becomes a string holding that
	 * text. toContentJsonElement must not return null here.
	 */
	public JsonObject toSendJsonObject(){
		JsonObject jsonObject = new JsonObject();
		if(null!=contentType){
			jsonObject.addProperty(FIELD_CTYPE,contentType);
		}
		JsonElement je_content = toContentJsonElement();
		if(je_content.isJsonPrimitive()){
			jsonObject.add(FIELD_CONTENT, je_content);
		}else{
			jsonObject.addProperty(FIELD_CONTENT, je_content.toString());
		}
		return jsonObject;
	}
	@Override
	public JsonObject toJsonObject() {
		JsonObject jsonObject = super.toJsonObject();
		if(null!=time){
			jsonObject.addProperty(FIELD_CTIME, time);
		}
		if(null!=contentType){
			jsonObject.addProperty(FIELD_CTYPE,contentType);
		}
		if(null!=sessionId){
			jsonObject.addProperty(FIELD_PTID,sessionId);
		}
		if(null!=terminal){
			jsonObject.addProperty(FIELD_FROM,terminal);
		}
		// The author goes under uid_Info, the key fromJsonObject reads back; no "uid" key is
		// written.
		if(null!=author){
			jsonObject.add(FIELD_UID_INFO, author.toJsonObject());
		}
		return jsonObject;
	}
	@Override
	public String toString() {
		return toJsonObject().toString();
	}


	public int getSessionType() {
		return sessionType;
	}


	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}
	/**
	 * Set and read only through its accessors; the JSON methods neither read nor write it.
	 */
	private int sessionType;
	
	/**
	 * Creates an empty message of the same runtime class by reflection, which needs an accessible
	 * no-argument constructor; on failure the stack trace is printed and null is returned. Only
	 * the content type and a fresh random UUID id are set, so isLocalID is true for the result.
	 */
	public Message toForwardMessage(){
		Message m;
		try {
			m = this.getClass().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			return  null;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return  null;
		}
		m.setContentType(contentType);
		m.setId(UUID.randomUUID().toString());
		return m;
	}
	
	public static Message createInstanceByContentType(String cType)throws MException{
		return null;
	}
}
