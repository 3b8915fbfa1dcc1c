/*
 * Holds one chat session parsed from a Gson JsonObject: title, update time, type, origin, author
 * and a nested content object carrying icon, site and description. fromJsonObject hands the object
 * to the superclass first, then applies each known key only when it is present, so missing keys
 * keep earlier values. Permission flags arrive as a JSON array whose first element is decoded by
 * the nested Permission class, which can also write them back with toJsonObject. compareTo orders
 * sessions newest first and puts sessions without a time last.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Java serialization also covers the SimpleUser and Permission fields, and both of those classes
 * implement Serializable.
 */
public class Session extends DataObject implements Comparable<Session>, Serializable {
	
	private static final long serialVersionUID = 3422054412680254622L;
	/**
	 * Type codes for getType(); fromJsonObject stores whatever integer the "type" key holds
	 * without checking it against these.
	 */
	public static Integer TYPE_SINGLECHAT = 1;
	public static Integer TYPE_GROUPCHAT_FREE = 2;
	public static Integer TYPE_GROUPCHAT_ADMIN = 3;
	public static Integer TYPE_GROUPCHAT_EVENT = 4;
	public static Integer TYPE_GROUPCHAT_REPO = 5;
	/**
	 * Top-level keys of the session JSON, except FIELD_ICON, FIELD_SITE and FIELD_DESP, which are
	 * read from inside the "content" object, and FIELD_PERM, which holds an array of permission
	 * objects.
	 */
	public static final String FIELD_FROM = "from";
	public static final String FIELD_UTIME = "utime";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_CONTENT = "content";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_UID_INFO = "uid_Info";
	public static final String FIELD_CTIME = "ctime";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_UID = "uid";
	public static final String FIELD_AFFI = "affi";
	public static final String FIELD_CTYPE = "ctype";
	public static final String FIELD_ICON = "icon";
	public static final String FIELD_SITE = "site";
	public static final String FIELD_PERM = "perm";
	public static final String FIELD_DESP = "desp";
			
	/**
	 * Role ids are strings in the same form as Permission.roleId, which is copied verbatim from
	 * the "roleId" key.
	 */
	public static final String ROLEID_ADMIN = "0";
	public static final String ROLEID_SUBADMIN = "1";
	// 普通用户
	public static final String ROLEID_USER = "2";
	// 任意用户需要包括游客
	public static final String ROLEID_ANY = "*";
	
	/**
	 * Not filled by fromJsonObject; only setLastSpeaker changes it.
	 */
	private SimpleUser lastSpeaker;
	
	/**
	 * Replaced only when "uid_Info" is a JSON object, otherwise the previous author stays.
	 */
	private SimpleUser author;
	
	private String title;
	
	/**
	 * Null until a "utime" key is parsed; compareTo sorts null times after all timed sessions.
	 */
	private Long time;
	
	private Integer type;
	
	private String lastWord;
	
	/**
	 * Plain int defaulting to 0, not read from JSON here.
	 */
	private int unread;
	
	/**
	 * Replaced by a fresh Permission on every fromJsonObject call, except when "perm" is an empty
	 * array, which keeps the previous value, null on a new Session.
	 */
	private Permission permission;
	
	private String icon;
	
	private String comeFrom;
	
	private String site;
	
	private String desp;
	
	
	/**
	 * For most keys the wire value 0 means the flag is true and any other integer false, so
	 * "nomsisdn":0 sets hideMsisdn and "syncsb":0 sets forceAddToSpringboard; only "clist" and
	 * "toall" use 1 for true. The field defaults below apply to any key absent from the JSON.
	 */
	public static class Permission implements Serializable {
		
		private static final long serialVersionUID = -7613748985393712665L;
		// 是否显示在通讯录
		private final String FIELD_CLIST = "clist";
		// 私聊
		private final String FIELD_TOALL = "toall";
		// 离开群聊
		private final String FIELD_LEAVE = "leave";
		// 添加群聊成员
		private final String FIELD_ADDPAR = "addpar";
		// 允许群聊悄悄话
		private final String FIELD_WHISPER = "whisper";
		// 允许添加至快捷栏
		private final String FIELD_ADDSB = "addsb";
		// 隐藏手机号码
		private final String FIELD_NOMSISDN = "nomsisdn";
		// 允许回复
		private final String FIELD_CANREPLY = "reply";
		// 强制添加至快捷栏
		private final String FIELD_FORCEADDTOSPRINGBOARD="syncsb";
		// 允许查看群成员
		public final String FIELD_SHOWPARTICIPANTS = "partits";
		// 会话中某个用户角色
		public final String FIELD_ROLEID = "roleId";
		
		// 可以退出群聊
		private boolean canLeave = true;
		// 隐藏手机号码
		private boolean hideMsisdn = true;
		// 显示参与人员列表
		private boolean showParticipants = true;
		// 允许添加参与者
		private boolean canAddParticipants = true;
		// true 允许被私聊 false 不允许被私聊
		private boolean toAll = false;
		// 是否支持悄悄话
		private boolean enableWhispter = true;
		// 是否显示在通讯录
		private boolean showInContactList = true;
		// 是否可以回复
		private boolean canReply = true;
		// 是否可添加至快捷键
		private boolean canAddToSpringboard = true;
		// 是否强制添加至快捷键
		private boolean forceAddToSpringboard = false;
		// 临时离开群
		private boolean tempLeave = false;
		
		/**
		 * Null unless "roleId" is present and not JSON null; toJsonObject omits the key while
		 * null.
		 */
		private String roleId;
		
		public Permission(){
			
		}

		public boolean isHideMsisdn() {
			return hideMsisdn;
		}

		public void setHideMsisdn(boolean hideMsisdn) {
			this.hideMsisdn = hideMsisdn;
		}

		public boolean isCanLeave() {
			return canLeave;
		}

		public void setCanLeave(boolean canLeave) {
			this.canLeave = canLeave;
		}

		public boolean isShowParticipants() {
			return showParticipants;
		}

		public void setShowParticipants(boolean showParticipants) {
			this.showParticipants = showParticipants;
		}

		public boolean isCanAddParticipants() {
			return canAddParticipants;
		}

		public void setCanAddParticipants(boolean canAddParticipants) {
			this.canAddParticipants = canAddParticipants;
		}

		public boolean isEnableWhispter() {
			return enableWhispter;
		}

		public void setEnableWhispter(boolean enableWhispter) {
			this.enableWhispter = enableWhispter;
		}

		public boolean isCanReply() {
			return canReply;
		}

		public void setCanReply(boolean canReply) {
			this.canReply = canReply;
		}

		public boolean isCanAddToSpringboard() {
			return canAddToSpringboard;
		}

		public void setCanAddToSpringboard(boolean canAddToSpringboard) {
			this.canAddToSpringboard = canAddToSpringboard;
		}

		public boolean isForceAddToSpringboard() {
			return forceAddToSpringboard;
		}

		public void setForceAddToSpringboard(boolean forceAddToSpringboard) {
			this.forceAddToSpringboard = forceAddToSpringboard;
		}

		public boolean isTempLeave() {
			return tempLeave;
		}

		public void setTempLeave(boolean tempLeave) {
			this.tempLeave = tempLeave;
		}

		/**
		 * Keys are applied one by one and only when present, so a partial object changes only the
		 * flags it names. Numeric keys are read with getAsInt, which throws on JSON null or
		 * non-numeric text; only roleId is checked for JSON null first.
		 */
		public void fromJsonObject(JsonObject jo){
			if (jo != null && jo.isJsonObject()) {
				JsonElement je_leave = jo.get(FIELD_LEAVE);
				if(je_leave != null){
					int leave = je_leave.getAsInt();
					// Example: leave 2 gives canLeave false and tempLeave true, and toJsonObject
					// writes 2 back. Values 0 and 1 never clear tempLeave, and any other integer
					// changes neither flag.
					switch (leave) {
					case 0:
						canLeave = true;
						break;
					case 1:
						canLeave = false;
						break;
					case 2:
						canLeave = false;
						tempLeave = true;
						break;
					}
				}
				
				JsonElement je_addpar = jo.get(FIELD_ADDPAR);
				if(je_addpar != null){
					int addpar = je_addpar.getAsInt();
					// addpar 0 gives true; 1, 5 or any other value gives false.
					canAddParticipants = addpar == 0;
				}
				
				JsonElement je_addsb = jo.get(FIELD_ADDSB);
				if(je_addsb != null){
					int addsb = je_addsb.getAsInt();
					canAddToSpringboard = addsb == 0;
				}
				
				JsonElement je_reply = jo.get(FIELD_CANREPLY);
				if(je_reply != null){
					int reply = je_reply.getAsInt();
					canReply = reply == 0;
				}
				
				JsonElement je_whispter = jo.get(FIELD_WHISPER);
				if(je_whispter != null){
					enableWhispter = je_whispter.getAsInt() == 0;
				}
				
				JsonElement je_syncsb = jo.get(FIELD_FORCEADDTOSPRINGBOARD);
				if(je_syncsb != null){
					// Same 0-means-true rule, so "syncsb":0 turns on forceAddToSpringboard even
					// though its default is false.
					forceAddToSpringboard = je_syncsb.getAsInt() == 0;
				}
				
				JsonElement je_partits = jo.get(FIELD_SHOWPARTICIPANTS);
				if(je_partits != null){
					showParticipants = je_partits.getAsInt() == 0;
				}
				
				JsonElement je_nomsisdn = jo.get(FIELD_NOMSISDN);
				if(je_nomsisdn != null){
					// "nomsisdn":0 means hide the number, "nomsisdn":1 means show it.
					hideMsisdn = je_nomsisdn.getAsInt() == 0;
				}
				
				JsonElement je_roleId = jo.get(FIELD_ROLEID);
				if(je_roleId != null && !je_roleId.isJsonNull()){
					setRoleId(je_roleId.getAsString());
				}
				
				JsonElement je_clist = jo.get(FIELD_CLIST);
				if(je_clist != null){
					// Here 1 means true: "clist":1 shows the session in the contact list and
					// "clist":0 hides it; "toall" below works the same way.
					showInContactList = je_clist.getAsInt() == 1;
				}
				
				JsonElement je_toall = jo.get(FIELD_TOALL);
				if(je_toall != null){
					toAll = je_toall.getAsInt() == 1;
				}
				
			}
		}
		
		/**
		 * Writes every flag, so parsing {"leave":1} and writing back yields all keys with their
		 * 0/1 codes, not just "leave". tempLeave takes precedence and writes 2 whatever canLeave
		 * holds.
		 */
		public JsonObject toJsonObject(){
			JsonObject jo = new JsonObject();
			if(isTempLeave()){
				jo.addProperty(FIELD_LEAVE, 2);
			}else{
				jo.addProperty(FIELD_LEAVE, !canLeave ? 1 : 0);
			}
			jo.addProperty(FIELD_ADDPAR, !canAddParticipants ? 1 : 0);
			jo.addProperty(FIELD_ADDSB, !canAddToSpringboard ? 1 : 0);
			jo.addProperty(FIELD_CANREPLY, !canReply ? 1 : 0);
			jo.addProperty(FIELD_WHISPER, !enableWhispter ? 1 : 0);
			jo.addProperty(FIELD_FORCEADDTOSPRINGBOARD, !forceAddToSpringboard ? 1 : 0);
			jo.addProperty(FIELD_SHOWPARTICIPANTS, !showParticipants ? 1 : 0);
			jo.addProperty(FIELD_NOMSISDN, !hideMsisdn ? 1 : 0);
			// A null roleId is left out rather than written as JSON null.
			if(roleId != null){
				jo.addProperty(FIELD_ROLEID, roleId);
			}
			jo.addProperty(FIELD_CLIST, showInContactList ? 1 : 0);
			jo.addProperty(FIELD_TOALL, toAll ? 1 : 0);
			return jo;
		}

		public boolean isToAll() {
			return toAll;
		}

		public void setToAll(boolean toAll) {
			this.toAll = toAll;
		}

		public String getRoleId() {
			return roleId;
		}

		public void setRoleId(String roleId) {
			this.roleId = roleId;
		}
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Long getTime() {
		return time;
	}
	public void setTime(Long time) {
		this.time = time;
	}
	public String getLastWord() {
		return lastWord;
	}
	public void setLastWord(String lastWord) {
		this.lastWord = lastWord;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public int getUnread() {
		return unread;
	}
	public void setUnread(int unread) {
		this.unread = unread;
	}
	public Permission getPermission() {
		return permission;
	}
	public void setPermission(Permission permission) {
		this.permission = permission;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public SimpleUser getLastSpeaker() {
		return lastSpeaker;
	}
	public void setLastSpeaker(SimpleUser lastSpeaker) {
		this.lastSpeaker = lastSpeaker;
	}
	public SimpleUser getAuthor() {
		return author;
	}
	public void setAuthor(SimpleUser author) {
		this.author = author;
	}
	@Override
	public void fromJsonObject(JsonObject jo) {
		if(jo == null || !jo.isJsonObject())
			return;
		// Superclass parsing of the same object runs first; the keys below are applied afterwards.
		super.fromJsonObject(jo);
		JsonElement je_utime = jo.get(FIELD_UTIME);
		if(je_utime != null)
			setTime(je_utime.getAsLong());
		JsonElement je_title = jo.get(FIELD_TITLE);
		if(je_title != null)
			setTitle(je_title.getAsString());
		JsonElement je_content = jo.get(FIELD_CONTENT);
		// icon, site and desp are read only from a "content" object; a string or missing "content"
		// leaves those three unchanged.
		if(je_content != null && je_content.isJsonObject()){
			JsonObject jo_content = je_content.getAsJsonObject();
			JsonElement je_icon = jo_content.get(FIELD_ICON);
			if(je_icon != null)
				setIcon(je_icon.getAsString());
			JsonElement je_site = jo_content.get(FIELD_SITE);
			if(je_site != null)
				setSite(je_site.getAsString());
			JsonElement je_desp = jo_content.get(FIELD_DESP);
			if(je_desp != null)
				setDesp(je_desp.getAsString());
		}
		JsonElement je_type = jo.get(FIELD_TYPE);
		if(je_type != null)
			setType(je_type.getAsInt());
		JsonElement je_from = jo.get(FIELD_FROM);
		if(je_from != null)
			setComeFrom(je_from.getAsString());
		JsonElement je_uidInfo = jo.get(FIELD_UID_INFO);
		if(je_uidInfo != null && je_uidInfo.isJsonObject()){
			SimpleUser author = new SimpleUser();
			author.fromJsonObject(je_uidInfo.getAsJsonObject());
			setAuthor(author);
		}
		JsonElement je_perm = jo.get(FIELD_PERM);
		// Built on every call so the flags never carry over from an earlier parse into a
		// replacement.
		Permission permission = new Permission();
		// Only the first array element is decoded, and it must be a JSON object or getAsJsonObject
		// throws; an empty array installs nothing.
		if(je_perm != null && je_perm.isJsonArray()){
			JsonArray ja = je_perm.getAsJsonArray();
			if(ja.size() > 0){
				JsonObject joPerm = ja.get(0).getAsJsonObject();
				permission.fromJsonObject(joPerm);
				setPermission(permission);
			}
		}else{
			// A missing or non-array "perm" installs a Permission holding only the field defaults.
			setPermission(permission);
		}
	}
	public String getComeFrom() {
		return comeFrom;
	}
	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}
	
	
	/**
	 * Descending by time: times 200 and 100 put 200 first. A null time on this session returns 1,
	 * so it sorts after the other one. When both times are null, 0 is returned.
	 */
	@Override
	public int compareTo(Session another) {
		if(time == null)
			return another.time == null ? 0 : 1;
		if(another.time == null)
			return -1;
		// Negating Long.compareTo, which returns only -1, 0 or 1, reverses the order without
		// overflow.
		return -(time.compareTo(another.time));
	}
	public String getSite() {
		return site;
	}
	public void setSite(String site) {
		this.site = site;
	}
	public String getDesp() {
		return desp;
	}
	public void setDesp(String desp) {
		this.desp = desp;
	}

}
