/*
 * Identity record of a client, holding domain, user id, terminal, session id, version, token and
 * locale, tagged TYPE_IN_IDENTITY. It converts to and from JSON with short keys, and to and from a
 * binary stream of UTF strings. For example, with domain "a", userid "b" and the rest unset,
 * toJsonObject() gives {"d":"a","u":"b"} and toString() gives "a/b/null/null/null/null/null/".
 */
package com.lornevo.hailstorm.data;

import com.lornevo.util.DataInputStreamEx;
import com.lornevo.util.DataOutputStreamEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

public class Identity extends Data {
	private String domain;
	private String userid;
	private String terminal;
	private String sessionid;
	private String version;
	private String locale;
	private String token;
	/**
	 * Wire keys for the JSON form; toJsonObject() and fromJsonObject() must use the same key for
	 * each field.
	 */
	public static final String FIELD_DOMAIN = "d";
	public static final String FIELD_USERID = "u";
	public static final String FIELD_TERMINAL = "t";
	public static final String FIELD_SESSIONID = "s";
	public static final String FIELD_VERSION = "v";
	public static final String FIELD_TOKEN = "k";
	public static final String FIELD_LOCALE = "locale";
	
	public Identity() {
		super(HailPack.TYPE_IN_IDENTITY);
	}

	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();		
		sb.append(domain);
		sb.append("/");
		sb.append(userid);
		sb.append("/");
		sb.append(terminal);
		sb.append("/");
		sb.append(sessionid);
		sb.append("/");
		sb.append(version);
		sb.append("/");
		sb.append(token);
		sb.append("/");
		sb.append(locale);
		sb.append("/");
		
		return new String(sb);		
	}

    public void setVersion(String version) {
        this.version = version;
    }
    public String getVersion() {
        return version;
    }

    /** @see #setToken */
	public String getToken() {
		return token;
	}
    /** @see #getToken */
	public void setToken(String token) {
		this.token = token;
	}

	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getTerminal() {
		return terminal;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	public String getSessionid() {
		return sessionid;
	}
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
	
	 
	 public String getLocale() {
			return locale;
		}

		public void setLocale(String locale) {
			this.locale = locale;
		}

	@Override
	public void persistent(OutputStream os) throws IOException {
		// Writes the seven fields in a fixed order that resurrect() reads back; a field added or
		// moved must change both methods.
		DataOutputStreamEx dose = new DataOutputStreamEx(os);
		dose.writeUTF(domain);
		dose.writeUTF(userid);
		dose.writeUTF(terminal);
		dose.writeUTF(sessionid);
		dose.writeUTF(version);
		dose.writeUTF(token);
		dose.writeUTF(locale);
	}

	@Override
	public void resurrect(InputStream is) throws IOException {
		DataInputStreamEx dis = new DataInputStreamEx(is);
		domain = dis.readUTF();
		userid = dis.readUTF();
		terminal = dis.readUTF();
		sessionid = dis.readUTF();
		version = dis.readUTF();
		token = dis.readUTF();
		locale = dis.readUTF();
	}

	@Override
	public JsonObject toJsonObject()
	throws JSONException {
		JsonObject jobj = new JsonObject();
		// Null fields are left out rather than written as JSON null.
		if(domain != null) jobj.add(FIELD_DOMAIN, new JsonPrimitive(domain));
		if(userid != null) jobj.add(FIELD_USERID, new JsonPrimitive(userid));
		if(terminal != null) jobj.add(FIELD_TERMINAL, new JsonPrimitive(terminal));
		if(sessionid != null) jobj.add(FIELD_SESSIONID, new JsonPrimitive(sessionid));
		if(version != null) jobj.add(FIELD_VERSION, new JsonPrimitive(version));
		if(token != null) jobj.add(FIELD_TOKEN, new JsonPrimitive(token));
		if(locale != null) jobj.add(FIELD_LOCALE, new JsonPrimitive(locale));
		
		return jobj;
	}

	@Override
	public void fromJsonObject(JsonObject jobj)
	throws JSONException {
		// Absent keys leave their fields unchanged, so decoding into a reused object keeps earlier
		// values. getAsString() also accepts a JSON number or boolean and returns its text.
		JsonElement je = jobj.get(FIELD_DOMAIN);
		if(je != null) domain = je.getAsString();
		je = jobj.get(FIELD_USERID);
		if(je != null) userid = je.getAsString();
		je = jobj.get(FIELD_TERMINAL);
		if(je != null) terminal = je.getAsString();
		je = jobj.get(FIELD_SESSIONID);
		if(je != null) sessionid = je.getAsString();
		je = jobj.get(FIELD_VERSION);
		if(je != null) version = je.getAsString();
		je = jobj.get(FIELD_TOKEN);
		if(je != null) token = je.getAsString();
		je = jobj.get(FIELD_LOCALE);
		if(je != null) locale = je.getAsString();
	}

}
