/*
 * Implements the session interface as a REST client for the chat server. Each public method
 * appends path segments and query parameters to a root built from Conf, sends the call through
 * HttpConnUtil as GET, POST, PUT, DELETE or a multipart upload, and passes the reply to
 * JsonUtil.parseResponseData. It then maps the resulting JsonObject onto model types such as
 * Session, TopicEntity, ContactUser, MarkerUser or StickerSuit, or onto maps of counts and lists.
 * Private helpers assemble the Gson request bodies. An IOException is printed and usually rethrown
 * as an MException carrying a per-operation code, while an MException raised inside a method
 * reaches the caller unless that method swallows one specific code. Some methods also read or
 * change shared state on the Runtime singleton, and syncTopicEntitysAndUrlEntity also dispatches
 * events through EventManager and AcuServerUtils in a fixed order.
 */
package com.lornevo.modules.net.impl;

import android.text.TextUtils;

import com.lornevo.data.AccountPerm;
import com.lornevo.data.AcuVersion;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.EntityData;
import com.lornevo.data.LocationEntity;
import com.lornevo.data.MarkerUser;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.SingleSession;
import com.lornevo.data.StickerCategory;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;
import com.lornevo.modules.net.ISessionModule;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AcuServerSyncUtils;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.EventUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.SortedTopicMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

/**
 * The only instance state is the set of final URL roots below; everything shared, such as the
 * current user, the topic entity caches and the location heartbeat, is read from or written to the
 * Runtime singleton.
 */
public class SessionModuleImpl implements ISessionModule {

    /**
     * Each root is an instance field computed once when the object is built, so a server address
     * changed in Conf afterwards is not picked up by an existing instance. The roots end in a
     * slash, and callers append the next path segment to them.
     */
    private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/rest/apis/chat/";

    private final String REQUEST_USERGROUP_ROOT = Conf.getAcuChatServer() + "/rest/apis/usergroup/";

    private final String REQUEST_SEARCH_ROOT = Conf.getAcuChatServer() + "/rest/apis/search/";

    private final String REQUEST_STICKER_ROOT = Conf.getAcuChatServer() + "/rest/apis/sticker/";

    private final String REQUEST_LOCATION_ROOT = Conf.getAcuChatServer() + "/rest/apis/location/";

    /**
     * Key of the events array in replies from the /rest/events endpoint. Both sync methods check
     * it before getEventsFromSyncJson reads the same key.
     */
    public static final String FIELD_EVENTS = "events";

	/**
	 * Creates a group chat by posting the title and member ids from makeSessionData to the create
	 * path, then fills a new Session from the reply's "topic" object. A reply that parses but
	 * lacks a "topic" object still fails with 20102. That MException is not an IOException, so it
	 * leaves the method directly rather than through the catch below.
	 */
	@Override
	public Session createGroupSession(String title, SimpleUser[] users) throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(REQUEST_MAPPING_ROOT
					+ "/create", null, makeSessionData(title, users)));
			Session session = new Session();
			JsonElement topicJo = jo.get("topic");
			if (topicJo != null && topicJo.isJsonObject()) {
				session.fromJsonObject(topicJo.getAsJsonObject());
				// A Session without permission data gets a default Permission, so code that reads
				// getPermission later receives an object.
				if (session.getPermission() == null) {
					session.setPermission(new Session.Permission());
				}
			}
			else {
				throw new MException(20102,
						"Create session successful,but return invalid data");
			}
			return session;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20102, e.getMessage());
		}
	}
	
	/**
	 * Builds a one-to-one session entirely on the client, with no server call. The session id and
	 * the receiver id are both set to the peer user's id, so a single chat is identified by the
	 * person it is with. The title and receiver name come from that user's name, unread starts at
	 * zero and the time is the current clock. deleteSession returns early for this type without
	 * sending a request.
	 */
	@Override
	public SingleSession createSingleSession(SimpleUser su) throws MException {
		SingleSession ss = new SingleSession();
		ss.setAuthor(su);
		ss.setType(Session.TYPE_SINGLECHAT);
		ss.setUnread(0);
		ss.setComeFrom(Runtime.getInstance().getTerminal());
		ss.setTitle(su.getName());
		ss.setReceiverName(su.getName());
		ss.setId(su.getId());
		ss.setReceiverId(su.getId());
		ss.setTime(System.currentTimeMillis());
		Session.Permission perm = new Session.Permission();
		ss.setPermission(perm);
		return ss;
	}

	/**
	 * Fetches one page of a topic entity's participants, passing offset and length as the o and l
	 * query parameters. Each array element must be an object holding a "targetId_Info" object with
	 * a "type" field; otherwise the whole call fails with 20104. Type "1" becomes a SimpleUser,
	 * type "2" becomes a SimpleUserGroup, and any other type is skipped without error. The result
	 * keeps the server's order.
	 */
	@Override
	public List<SimpleObject> getParticipants(String topicEntityId, int offset, int length) throws MException {
		if(null==topicEntityId) {
			throw new MException(20104,"sessionId is null");
		}
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(REQUEST_MAPPING_ROOT + "/" + topicEntityId
					+"/participants" + "?o=" + offset + "&l=" + length));
			if(null == jo || !jo.isJsonObject()) {
				throw new MException(20104,"Invalid JSON from server response");
			}
			JsonElement objJo = jo.get("participants");
			if(null == objJo || !objJo.isJsonArray()) {
				throw new MException(20104,"Invalid JSON from server response");
			}
			// The list starts as the shared immutable empty list and is swapped for an ArrayList
			// only when the array has elements. This holds together because the loop below, the
			// only place that adds, never runs for an empty array. A caller that adds to an empty
			// result gets an UnsupportedOperationException.
			List<SimpleObject> parties = Collections.emptyList();
			JsonArray objs = objJo.getAsJsonArray();
			if(objs.size() > 0) {
				parties = new ArrayList<>(objs.size());
			}
			for(int i = 0 ; i < objs.size() ; i ++) {
				JsonElement itemJo = objs.get(i);
				if(itemJo.isJsonObject()) {
					JsonElement targetIdInfoElement = itemJo.getAsJsonObject().get("targetId_Info");
					if(null == targetIdInfoElement || !targetIdInfoElement.isJsonObject()) {
						throw new MException(20104,"Invalid JSON from server response");
					}
					JsonObject partyJo = targetIdInfoElement.getAsJsonObject();
					JsonElement typeElement = partyJo.get("type");
					if(null == typeElement) {
						throw new MException(20104,"Invalid JSON from server response");
					}
					// getAsString also accepts a JSON number, so a type sent as 1 or as "1"
					// matches the checks below in the same way.
					String partyType = typeElement.getAsString();
					if(partyType.equals("1")) {
						SimpleUser su = new SimpleUser();
						su.fromJsonObject(partyJo);
						parties.add(su);
					}
					else if(partyType.equals("2")) {
						SimpleUserGroup sug = new SimpleUserGroup();
						sug.fromJsonObject(partyJo);
						parties.add(sug);
					}
				}
				else {
					throw new MException(20104,"Invalid JSON from server response");
				}
			}
			return parties;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20104, e.getMessage());
		}
	}
	
	/**
	 * Renames a session by putting {"title": newTitle} to the session's title path. Only free
	 * group chats may be renamed; any other type fails with 20105 before a request is made. The
	 * parsed reply is not used.
	 */
	@Override
	public void updateSession(String newTitle, Session session) throws MException {
		if (!session.getType().equals(Session.TYPE_GROUPCHAT_FREE)) {
			throw new MException(20105, "Only free type groupchat can update title");
		}
		try {
			JsonObject titleJo = new JsonObject();
			titleJo.addProperty("title", newTitle);
			String json = titleJo.toString();
			JsonUtil.parseResponseData(HttpConnUtil.doPutRequest(REQUEST_MAPPING_ROOT + "/" + session.getId()+ "/title",
					null, json));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20105, e.getMessage());
		}
	}
	
	/**
	 * Changes a topic entity's title through a multipart PUT. Its single text part "chat" carries
	 * the JSON from getUpdateSessionInfoData with no icon id, and no files are sent. Returns the
	 * entity rebuilt from the reply's "te" object, or null when the reply has no such object, so
	 * callers must handle null. Transport failures use 20124, the code updateSessionIcon also
	 * uses.
	 */
	@Override
	public TopicEntity updateSessonInfo(String topicEntityId, String newTitle) throws MException {
		try {
			String sesesionUrl = REQUEST_MAPPING_ROOT + topicEntityId;
			HashMap<String, String> chatContentMap = new HashMap<String, String>();
			String chatContent = getUpdateSessionInfoData(newTitle,null);
			chatContentMap.put("chat", chatContent);
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doUploadWithContentByPut(
					sesesionUrl, chatContentMap, null));
			// {"te":{}}
			if(jo!=null){
				JsonElement teJsonObject=jo.get("te");
				if(teJsonObject!=null&&teJsonObject.isJsonObject()){
					JsonObject teJson=teJsonObject.getAsJsonObject();
					TopicEntity te=new TopicEntity();
					te.fromJsonObject(teJson);
					return te;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new MException(20124, e.getMessage());
		}
		return null;
	}
	
	/**
	 * Builds the JSON for the adminchat update part. The type is always "adminchat". The title is
	 * added whenever it is not null, even when empty, while iconrid is added only when TextUtils
	 * reports it non-empty. For example, (null, "r7") gives {"type":"adminchat","iconrid":"r7"}
	 * and ("Team", null) gives {"type":"adminchat","title":"Team"}.
	 */
	private String getUpdateSessionInfoData(String newTitle,String iconrid) {
		final String FIELD_SESSION_TYPE_UPDATE = "adminchat";
		final String FIELD_SESSION_TYPE = "type";
		JsonObject jo = new JsonObject();
		jo.addProperty(FIELD_SESSION_TYPE, FIELD_SESSION_TYPE_UPDATE);
		if(null != newTitle) {
			jo.addProperty("title", newTitle);
		}
		if(!TextUtils.isEmpty(iconrid)){
			jo.addProperty("iconrid", iconrid);
		}
		return jo.toString();
	}
	
	/**
	 * Uploads a new icon for a topic entity. The "chat" part carries only the icon resource id,
	 * and fileNameMap is handed to the multipart upload as its file parts. Like updateSessonInfo,
	 * it returns the entity from the reply's "te" object or null, and maps transport failures to
	 * 20124.
	 */
	@Override
	public TopicEntity updateSessionIcon(String topicEntityId,HashMap<String, String> fileNameMap, String contentRid)
			throws MException {
		try {
			String sesesionUrl = REQUEST_MAPPING_ROOT + topicEntityId;
            
			HashMap<String, String> chatContentMap = new HashMap<String, String>();
			String chatContent = getUpdateSessionInfoData(null,contentRid);
			chatContentMap.put("chat", chatContent);
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doUploadWithContentByPut(
					sesesionUrl, chatContentMap, fileNameMap));
			// {"te":{}}
            if(jo!=null){
				JsonElement teJsonObject=jo.get("te");
				if(teJsonObject!=null&&teJsonObject.isJsonObject()){
					JsonObject teJson=teJsonObject.getAsJsonObject();
					TopicEntity te=new TopicEntity();
					te.fromJsonObject(teJson);
					return te;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new MException(20124, e.getMessage());
		} catch (MException e) {
			throw e;
		}
		return null;
	}

	/**
	 * Deletes a session on the server. Single chats return at once with no request. When the
	 * session's permission is marked as a temporary leave, nothing is sent either; a missing
	 * permission is treated as not a temporary leave, so the DELETE goes out.
	 */
	@Override
	public void deleteSession(Session session) throws MException {
		if (Session.TYPE_SINGLECHAT.equals(session.getType())) {
			return;
		}
		if(session.getPermission() == null || !session.getPermission().isTempLeave()){
		    try {
		        JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_MAPPING_ROOT + "/" + session.getId()));            
		    } catch (IOException e) {
		        e.printStackTrace();
		        throw new MException(20106, e.getMessage());
		    }catch(MException me){
		        // -10039 means the topic does not exist on the server. It is logged and the local
		        // deletion goes ahead; any other refusal reaches the caller.
		        if(me.getCode() == -10039){
		            //if the topic is never exists in server, so ignore this exception,delete this topic anyway.
		            System.out.println("LorneVo: The topic is never exists in server, so ignore this exception, delete this topic anyway. "+session.getTitle());
		        }else{
		            throw me;
		        }
            }
		}
	}

	/**
	 * Adds users and user groups to a topic entity by posting the id arrays from getPartiesPost
	 * with r=1. The reply's "users" and "usergroups" arrays become two SortedMaps keyed by id,
	 * stored in the result under those same keys. A key is present only when its array has at
	 * least one entry, so an empty reply gives an empty map, never null. Each element is assumed
	 * to be an object: Gson throws an unchecked IllegalStateException otherwise, and it is not
	 * turned into an MException. A non-object reply uses 20104 and transport failures use 20107.
	 */
	@Override
	public HashMap<String, SortedMap<String, ContactUserGroup>> addParticipants(String topicEntityId, String[] programUgids, String[] programUids)
			throws MException {
		try {
			JsonObject responseJo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(REQUEST_MAPPING_ROOT + topicEntityId
					+ "/participants?r=1", null, getPartiesPost(programUgids,programUids)));
			if(null == responseJo || !responseJo.isJsonObject()) {
				throw new MException(20104,"Invalid JSON from server response");
			}
			HashMap<String, SortedMap<String, ContactUserGroup>> addPartyMap = new HashMap<String, SortedMap<String, ContactUserGroup>>() ;
			JsonElement userArray = responseJo.get("users");
			if(userArray!=null&&userArray.isJsonArray()) {
				JsonArray typedArray = userArray.getAsJsonArray();
				if(null != typedArray && typedArray.size() > 0) {
					SortedMap<String, ContactUserGroup> addParties = new SortedMap<String, ContactUserGroup>();
					for (int i = 0; i < typedArray.size(); i++) {
						JsonElement itemJo = typedArray.get(i);
						ContactUserGroup cug = new ContactUserGroup();
						cug.fromJsonObject(itemJo.getAsJsonObject());
						// Set after fromJsonObject, so the array the entry was read from decides
						// its view type, whatever the parse stored.
						cug.setType(ContactUserGroup.VIEWTYPE_USER);
						addParties.put(cug.getId(), cug);
					}
					if(addParties.size() > 0) {
						addPartyMap.put("users", addParties);
					}
				}
			}
			JsonElement userGroupArray = responseJo.get("usergroups");
			if(userGroupArray!=null&&userGroupArray.isJsonArray()) {
				JsonArray typedArray = userGroupArray.getAsJsonArray();
				if(null != typedArray && typedArray.size() > 0) {
					SortedMap<String, ContactUserGroup> addParties = new SortedMap<String, ContactUserGroup>();
					for (int i = 0; i < typedArray.size(); i++) {
						JsonElement itemJo = typedArray.get(i);
						ContactUserGroup cug = new ContactUserGroup();
						cug.fromJsonObject(itemJo.getAsJsonObject());
						cug.setType(ContactUserGroup.VIEWTYPE_USERGROUP);
						addParties.put(cug.getId(), cug);
					}
					if(addParties.size() > 0) {
						addPartyMap.put("usergroups", addParties);
					}
				}
			}
			
			return addPartyMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20107, e.getMessage());
		}catch(MException e){
			throw e;
		}
	}
	
	/**
	 * Removes several participants with a PUT, not a DELETE, to the participants/delete path,
	 * sending the same ugids/uids body that addParticipants uses. The reply is not read, and
	 * failures use 20123.
	 */
	@Override
	public void deleteParticipants(String topicEntityId, String[] pgids,String[] pids) throws MException {
		try {
			JsonUtil.parseResponseData(HttpConnUtil.doPutRequest(REQUEST_MAPPING_ROOT + topicEntityId
					+ "/participants/delete", null, getPartiesPost(pgids,pids)));            
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20123, e.getMessage());
		}	
	}
	
	/**
	 * Removes a single participant with a DELETE whose path ends in the participant type and then
	 * its id, in that order. gtype and gid are inserted without URL encoding.
	 */
	@Override
	public void deleteOneParticipant(String topicEntityId, String gid,String gtype) throws MException {
		try {
			JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_MAPPING_ROOT + topicEntityId
					+ "/participant/"+gtype+"/"+gid));            
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20123, e.getMessage());
		}catch(MException me){
			throw me;
		}	
	}

	/**
	 * Builds {"ugids":[...],"uids":[...]} for the participant calls, leaving out a key whose array
	 * is null or empty, so two empty arrays yield {}. Each id string is parsed as JSON rather than
	 * added as a string, so numeric ids go out as JSON numbers. For example, ugids {"12","34"}
	 * with null uids gives {"ugids":[12,34]}.
	 */
	private String getPartiesPost(String[] programUgids, String[] programUids) {
		JsonObject jo = new JsonObject();
		JsonParser parser = new JsonParser();
		if(null != programUgids && programUgids.length > 0) {
			JsonArray ugArray = new JsonArray();
			for (String string : programUgids) {
				ugArray.add(parser.parse(string));
			}
			jo.add("ugids", ugArray);
		}
		if(null != programUids && programUids.length > 0) {
			JsonArray uArray = new JsonArray();
			for (String string : programUids) {
				uArray.add(parser.parse(string));
			}
			jo.add("uids", uArray);
		}
		return jo.toString();
	}

	/**
	 * Builds the body for createGroupSession: the title, a fixed type "2" and a "users" array of
	 * {"targetId": id} objects. The users array is always present and is empty when users is null,
	 * so a group can be requested with a title alone.
	 */
	private String makeSessionData(String title, SimpleUser[] users) {
		JsonObject jo = new JsonObject();
		jo.addProperty("title", title);
		jo.addProperty("type", "2");
		JsonArray usersArray = new JsonArray();
		if (users != null) {
			for (SimpleUser u : users) {
				JsonObject uJo = new JsonObject();
				uJo.addProperty("targetId", u.getId());
				usersArray.add(uJo);
			}
		}
		jo.add("users", usersArray);
		return jo.toString();
	}

	@Override
	public void sendWhichTopicSeqHadread(TopicEntity topicEntity)throws MException {
	}
	
	/**
	 * Asks the server for read positions of the (topic entity, user) pairs posted through
	 * getAllReadPost. The reply must hold a "read" array, otherwise 20117 is thrown. Entries that
	 * are not objects are skipped, and the rest are parsed by TopicRead.fromSyncJsonObject in
	 * server order. An empty array gives an empty list.
	 */
	@Override
	public List<TopicRead> syncPartiesRead4TopicEntity(List<TopicRead> topicReads)throws MException {
		try {
			JsonObject responseJo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(
					REQUEST_MAPPING_ROOT + "read", null,
					getAllReadPost(topicReads)));
			JsonElement readJsonElement = responseJo.get("read");
			if (readJsonElement== null
					|| !readJsonElement.isJsonArray()) {
				throw new MException(20117,
						"Invalid JSON from server response");
			}
			List<TopicRead> topicReadList = new ArrayList<TopicRead>();
			JsonArray readJsonArray = readJsonElement.getAsJsonArray();
			 for(int i=0;i<readJsonArray.size();i++){
				 JsonElement readArrEle=readJsonArray.get(i);
				 if(readArrEle!=null&&readArrEle.isJsonObject()){
					 JsonObject readJsonObject=readArrEle.getAsJsonObject();
					 TopicRead tempTopicRead=new TopicRead();
					 tempTopicRead.fromSyncJsonObject(readJsonObject);
					 topicReadList.add(tempTopicRead);
				 }
			 }
			 return topicReadList;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20117,
					e.getMessage());
		}
	}
	
	/**
	 * Serializes each TopicRead as {"eid": topic entity id, "uid": user id} inside a "readtes"
	 * array; only those two fields are sent. Two reads give {"readtes":[{...},{...}]}, and an
	 * empty list gives {"readtes":[]}.
	 */
	private String getAllReadPost(List<TopicRead> topicReadList){
		JsonObject jo = new JsonObject();
		JsonArray readArray = new JsonArray();
		for(TopicRead topicRead : topicReadList){
			JsonObject readJsonObject = new JsonObject();
			readJsonObject.addProperty("eid", topicRead.getTopicEntityId());
			readJsonObject.addProperty("uid", topicRead.getUserId());
			readArray.add(readJsonObject);
		}
		jo.add("readtes", readArray);
		return jo.toString();
	}
	
	/**
	 * Posts the client's entity states to the events endpoint and returns the parsed events
	 * without dispatching them. The map always has two keys: "all" holds every event tagged with
	 * model type "syncDataModel", and "updateTe" holds only the UpdateTopicEntityEvent instances
	 * among them, in the same order. A missing or non-array events field fails with 20108 before
	 * any event is parsed.
	 */
	@Override
	public HashMap<String, List<Event>> syncData4Notify(EntityData[] entityDatas)
			throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(
					(Conf.getAcuChatServer() + "/rest/events"),
					null, makeEntityDatas(entityDatas)));
			JsonElement eventsElement = jo.get(FIELD_EVENTS);
			if (null == eventsElement || !eventsElement.isJsonArray()) {
				throw new MException(
						20108,
						"Invalid JSON from server response");
			}
			List<Event> events = new ArrayList<Event>();
			events = getEventsFromSyncJson(jo, "syncDataModel");
			List<Event> updateTiEvents = new ArrayList<Event>();
			if (events != null && events.size() > 0) {
				for (Event ev : events) {
					if (ev instanceof UpdateTopicEntityEvent) {
						updateTiEvents.add(ev);
					}
				}
			}
			HashMap<String, List<Event>> hm = new HashMap<String, List<Event>>();
			hm.put("all", events);
			hm.put("updateTe", updateTiEvents);
			return hm;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20108,
					e.getMessage());
		}
	}
	

	/**
	 * Runs a full sync in a fixed order. It posts the entity states, hands the events to
	 * AcuServerSyncUtils.dealWithServerTeAndLocalTeAfterSync and counts cached entities whose
	 * sequences moved. It then dispatches all events, refreshes the session and launcher lists
	 * once those events are processed, sends per-session UI events and gathers extra reply data.
	 * The result can hold "changedCount" (at least 1), "perm", "updateCurSeqMap" and
	 * "latestNoteTime"; each key appears only when its value exists. Transport failures and a
	 * missing events array both use 20108.
	 */
	@Override
	public HashMap<String, Object> syncTopicEntitysAndUrlEntity(EntityData[] entityDatas) throws MException {
		try {
			System.out.println("begain call for mothod syncTopicEntitysAndUrlEntity");
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest((Conf.getAcuChatServer() + "/rest/events"), null, makeEntityDatas(entityDatas)));
			System.out.println("mothod syncTopicEntitysAndUrlEntity end!");
			JsonElement eventsElement = jo.get(FIELD_EVENTS);
			if (null == eventsElement || !eventsElement.isJsonArray()) {
				throw new MException(20108,"Invalid JSON from server response");
			}
			List<Event> events = getEventsFromSyncJson(jo, "syncDataModel");
			// eventsArray stays a zero-length array when parsing yields null, so the
			// reconciliation call and the loops below always receive a non-null array.
			Event[] eventsArray = {};
			if (events != null) {
				eventsArray = new Event[events.size()];
			}
			int changedNum = 0;
			if(null!=events) {
				events.toArray(eventsArray);
			}
			SortedMap<String,Long> updateCurSeqMap = new SortedMap<String, Long>();
			// updateCurSeqMap is created empty here and only its size is checked later, so any
			// entries returned under "updateCurSeqMap" come from this call. The call runs before
			// the counting below.
			AcuServerSyncUtils.dealWithServerTeAndLocalTeAfterSync(eventsArray ,updateCurSeqMap);
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// unless this is the first sync after a UI login, count the topic entities whose sequences differ from the local cache
			if(!Runtime.getInstance().isFirstFromUILogin()){
				SortedMap<String, TopicEntity> localTopicEntityCache = Runtime.getInstance().getAllTopicEntity();
				for (Event event : eventsArray) {
					if(Event.TYPE_ADDTOPICENTITY == event.getType()){
						TopicEntity te = ((AddTopicEntityEvent)event).getTopicEntity();
						// Only entities already in the local cache are compared, so a topic entity
						// the client has never seen is not counted as changed. A null cached value
						// counts as unchanged.
						if(localTopicEntityCache.containsKey(te.getId())){
							TopicEntity localTe = localTopicEntityCache.get(te.getId());
							boolean isTeHasNewChange = false;
							if(localTe!=null){
								isTeHasNewChange = isTeHasNewChange(localTe,te);
							}
							if(isTeHasNewChange){
								changedNum++;
							}
						}
					}
					// Update events are compared through the sequence fields they carry, using
					// isTeHasNewChange2. For example, an add event whose cached entity has latest
					// sequence 5 against 7 from the server, plus an update event with equal
					// sequences, gives changedNum 1.
					if (Event.TYPE_UPDATE_TOPIC_ENTITY == event.getType() && event instanceof UpdateTopicEntityEvent) {
						UpdateTopicEntityEvent upTeEvt = (UpdateTopicEntityEvent)event;
						if(localTopicEntityCache.containsKey(upTeEvt.teId)){
							TopicEntity localTe = localTopicEntityCache.get(upTeEvt.teId);
							boolean isTeHasNewChange = false;
							if(localTe!=null){
								isTeHasNewChange = isTeHasNewChange2(localTe,upTeEvt);
							}
							if(isTeHasNewChange){
								changedNum++;
							}
						}
					}
				}
				// When nothing changed, changedCount is left out rather than stored as 0.
				if(changedNum>=1){
					hm.put("changedCount",changedNum);
				}
			}
			// Cleared whether or not counting ran, so only the first sync after a UI login skips
			// the count.
			Runtime.getInstance().setFirstFromUILogin(false);
			if(null != events && events.size () > 0) {
				for (Event event : events ) {
					// Every event gets the same action string before the whole list is handed to
					// EventManager.processEvents in one call.
					event.setAction("ACTION_ISFIRSTFROMUILOGIN");
				}
				EventManager.getInstance().processEvents(events);
			}
			// 各种更新之后，刷新所有的会话列表 
			AcuServerUtils.notifySessionListChanged();
			AcuServerUtils.notifyLauncerLsitChanged();
			//发送事件给UI
			SortedMap<String, SortedTopicMap<String, Topic>> topicEntityCaches = Runtime.getInstance().getActiveTopicEntitiess();
			for(Event ev:eventsArray){
				String topicEntityId = EventUtil.getTopicEntityIDFromEvent(ev);
				if(null != topicEntityId && topicEntityCaches.containsKey(topicEntityId) && Event.TYPE_UPDATE_TOPIC_ENTITY == ev.getType()){
					TopicEntity unReadTe=Runtime.getInstance().getAllTopicEntity().get(topicEntityId);
					UpdateTopicEntityEvent existUpdateTopicEntityEvent = (UpdateTopicEntityEvent)ev;
					if(unReadTe!=null){
						existUpdateTopicEntityEvent.updateNewParame(unReadTe);
					}
					List<Event> sessionEvents = new ArrayList<Event>(1);
					SessionChangedEvent sce = new SessionChangedEvent();
					sce.setActionCode(101);
					sce.setSessionId(topicEntityId);
					sce.setObj(unReadTe);
					sessionEvents.add(sce);
					EventManager.getInstance().processUIEvents(sessionEvents);
				}
			}

			// "perm" is parsed only when the reply holds it as an object; otherwise the key is
			// left out of the result.
			JsonElement permElement = jo.get("perm");
			
			AccountPerm perm = null;
			if(null != permElement && permElement.isJsonObject()) {
				perm = new AccountPerm();
				perm.fromJsonObject(permElement.getAsJsonObject());
			}
			
			if(null != perm) {
				hm.put("perm", perm);				
			}
			if(updateCurSeqMap.size()>0){
				hm.put("updateCurSeqMap", updateCurSeqMap);
			}
			// the current latest note update time
			final String FIELD_NOTE_TIME = "noteTime";
			JsonElement noteTimeElement = jo.get(FIELD_NOTE_TIME);
			if (null != noteTimeElement) {
				Long latestNoteTime = noteTimeElement.getAsLong();
				hm.put("latestNoteTime", latestNoteTime);
			}
			return hm;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20108, e.getMessage());
		}
	}

	/**
	 * Decides whether a server copy of a topic entity differs from the cached one, testing in this
	 * order. Both latest sequences null means unchanged, and only the local one null means
	 * changed. A higher server latest means changed. After that, the current sequences must match
	 * in nullness and, through longValue, in value, since != on two Long objects would compare
	 * references. For example, local latest 5 against server 7 is a change, while local latest 9
	 * against server 7 with current 3 on both is not.
	 */
	private boolean isTeHasNewChange(TopicEntity localTe,TopicEntity te) {
		/**
		 * localTe.getLastestSequence()<te.getLastestSequence() ||
		 * localTe.getCurrentSequence()!=te.getCurrentSequence
		 */
		if (localTe.getLastestSequence() == null
				&& te.getLastestSequence() == null) {
			return false;
		} else if (localTe.getLastestSequence() == null
				&& te.getLastestSequence() != null) {
			return true;
		}
		else if (localTe.getLastestSequence() != null
				&& te.getLastestSequence() != null
				&& localTe.getLastestSequence() < te.getLastestSequence()) {
			return true;
		}
		else if ((localTe.getCurrentSequence() != null
				&& te.getCurrentSequence() == null)
				|| (localTe.getCurrentSequence() == null
						&& te.getCurrentSequence() != null)) {
			// A server latest of null with a local value falls through to these current-sequence
			// checks instead of counting as a change by itself.
			return true;
		}
		else if (localTe.getCurrentSequence() != null
				&& te.getCurrentSequence() != null
				&& localTe.getCurrentSequence().longValue() != te
						.getCurrentSequence().longValue()
				) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Applies the same decision table as isTeHasNewChange, taking the server side from the update
	 * event's public lastestSequence and currentSequence fields instead of a TopicEntity. For
	 * example, cached current 4 against an event current of null counts as a change even when the
	 * latest sequences are equal.
	 */
	private boolean isTeHasNewChange2(TopicEntity localTe,UpdateTopicEntityEvent upTeEvent) {
		/**
		 * localTe.getLastestSequence()<te.getLastestSequence() ||
		 * localTe.getCurrentSequence()!=te.getCurrentSequence
		 */
		if (localTe.getLastestSequence() == null
				&& upTeEvent.lastestSequence == null) {
			return false;
		} else if (localTe.getLastestSequence() == null
				&& upTeEvent.lastestSequence != null) {
			return true;
		}
		else if (localTe.getLastestSequence() != null
				&& upTeEvent.lastestSequence != null
				&& localTe.getLastestSequence() < upTeEvent.lastestSequence) {
			return true;
		}
		else if ((localTe.getCurrentSequence() != null
				&& upTeEvent.currentSequence == null)
				|| (localTe.getCurrentSequence() == null
						&& upTeEvent.currentSequence != null)) {
			return true;
		}
		else if (localTe.getCurrentSequence() != null
				&& upTeEvent.currentSequence != null
				&& localTe.getCurrentSequence().longValue() != upTeEvent.currentSequence
						.longValue()
				) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * @methodName: getEventsFromSyncJson
	 * @description: parse sync events Json data to Event list for each of data
	 *               do have special model type, so transfer this one to Event's
	 *               model type
	 * @param jo
	 * @param modelType
	 * @return
	 * 
	 */
	private List<Event> getEventsFromSyncJson(JsonObject jo, String modelType) {
		// Returns null only for a null or JSON-null input; a missing or non-array events field
		// gives an empty list. Non-object elements, and elements for which
		// Event.getEventFromJsonObject returns null, are dropped silently, so the result can be
		// shorter than the server array. Every kept event gets modelType when it is not null.
		if (jo == null || jo.isJsonNull()) {
			return null;
		}
		JsonElement eventsElement = jo.get(FIELD_EVENTS);
		List<Event> events = new ArrayList<Event>();
		if (eventsElement != null && eventsElement.isJsonArray()) {
			JsonArray eventsArray = eventsElement.getAsJsonArray();
			if (eventsArray != null) {
				for (JsonElement ev : eventsArray) {
					if (ev.isJsonObject()) {
						JsonObject jsonEv = ev.getAsJsonObject();
						Event tempEvent = Event
								.getEventFromJsonObject(jsonEv);
						if (tempEvent != null) {
							if (modelType != null) {
								tempEvent.setModelType(modelType);
							}
							events.add(tempEvent);
						}
					}
				}
			}
		}
		return events;
	}

	/**
	 * Builds the sync request body. It holds an "entities" array with each EntityData's own
	 * toJsonObject output in input order, and a "token" object whose only field, "android", holds
	 * the latest updated token from ConfUtil. An empty array still yields
	 * {"entities":[],"token":{...}}.
	 */
	private String makeEntityDatas(EntityData[] entityDatas) {
		JsonObject jo = new JsonObject();
		JsonArray edsJson = new JsonArray();
		for (EntityData ed : entityDatas) {
			edsJson.add(ed.toJsonObject());
		}
		jo.add("entities", edsJson);
		
		JsonObject joL = new JsonObject();
		joL.addProperty("android", ConfUtil.getLatestUpdatedAcuToken());
		jo.add("token", joL);
		
		return jo.toString();
	}

	/**
	 * Deletes a topic entity, optionally naming admin ids in a comma-separated t query parameter.
	 * An error with code 30001 is swallowed, other MExceptions pass on, and transport failures use
	 * 20109.
	 */
	@Override
	public void deleteTopicEntity(TopicEntity topicEntity,String[] topicEntityAdmins)
			throws MException {
		try {
			String deleteTopicEntityRequest = REQUEST_MAPPING_ROOT + topicEntity.getId();
			StringBuilder sb = new StringBuilder();
			if(topicEntityAdmins!=null&&topicEntityAdmins.length>0){
				for(String id:topicEntityAdmins){
					sb.append(id);
					sb.append(",");
				}
				// Drops the trailing comma the loop leaves: {"a","b"} builds "a,b," and becomes
				// "a,b", giving the query ?t=a,b. The ids are not URL-encoded.
				sb = new StringBuilder(sb.substring(0,sb.length()-1));
			}
			// With no admins, the builder stays empty and the URL carries no query at all.
			String reqString = sb.length() > 0 ? (deleteTopicEntityRequest+"?t="+sb) : deleteTopicEntityRequest;
			JsonUtil.parseResponseData(HttpConnUtil
					.doDeleteRequest(reqString));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20109, e.getMessage());
		} catch (MException me) {
			if (me.getCode() == 30001) {
				// the topic entity no longer exists on the server, so this error is ignored
			} else {
				throw me;
			}
		}
	}

	/**
	 * Terminates a topic entity with a DELETE on its terminate path. As in deleteTopicEntity, code
	 * 30001 is ignored and other server errors reach the caller, while transport failures use
	 * 20128.
	 */
	@Override
	public void terminateTopicEntity(TopicEntity topicEntity)
			throws MException {
		try {
			String terminateTopicEntityRequest = REQUEST_MAPPING_ROOT + topicEntity.getId()+"/terminate";
			JsonUtil.parseResponseData(HttpConnUtil
					.doDeleteRequest(terminateTopicEntityRequest));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20128, e.getMessage());
		}catch(MException me){
		    if(me.getCode() == 30001){
                //if the topic is never exists in server, so ignore this exception.
            }else{
                throw me;
            }
		}
	}

	/**
	 * Lists the adminchat-type user groups. The reply must hold a "userGroups" array, else 20110
	 * is thrown; non-object entries are skipped and the rest are keyed by id.
	 */
	@Override
	public SortedMap<String, ContactUserGroup> getFreeChat() throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(REQUEST_USERGROUP_ROOT
							+ "type/adminchat"));
			JsonElement array = jo.get("userGroups");
			if(array==null||!array.isJsonArray()){
				throw new MException(20110,"Invalid JSON from server response");
			}
			// The map is first built with 0 and rebuilt with the array size only when there are
			// entries, so an empty reply returns the map built with 0.
			SortedMap<String, ContactUserGroup> freechats = new SortedMap<String, ContactUserGroup>(0);
			JsonArray fcs = array.getAsJsonArray();
			if(fcs.size() > 0) {
				freechats = new SortedMap<String, ContactUserGroup>(fcs.size());
			}
			for(int i = 0 ; i < fcs.size() ; i ++) {
				JsonElement fc = fcs.get(i);
				if(fc!=null&&fc.isJsonObject()){
					JsonObject fcJo = fc.getAsJsonObject();
					ContactUserGroup fcf = new ContactUserGroup();
					fcf.fromJsonObject(fcJo);
					freechats.put(fcf.getId(), fcf);
				}
			}
			return freechats;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20110, e.getMessage());
		}
	}

	/**
	 * Fetches a page of sub-groups of a user group, with offset and length as o and l. The cr
	 * parameter is appended only for a non-empty crid. A missing or non-array "userGroups" field
	 * fails with 20111, and non-object entries are skipped.
	 */
	@Override
	public SortedMap<String, ContactUserGroup> getSubUserGroups(String userGroupId,
			int offset, int length,String crid) throws MException {
		try {
			String getSubUserGroupsUrl = REQUEST_USERGROUP_ROOT + userGroupId
					+ "/subgroups" + "?o=" + offset + "&l=" + length;
			if(crid!=null&&crid.length()>0){
				getSubUserGroupsUrl += "&cr="+crid;
			}
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(getSubUserGroupsUrl));
			JsonElement array = jo.get("userGroups");
			if(array==null||!array.isJsonArray()){
				throw new MException(20111,"Invalid JSON from server response");
			}
			SortedMap<String, ContactUserGroup> userGroups = new SortedMap<String, ContactUserGroup>(0);
			JsonArray ugas = array.getAsJsonArray();
			if(ugas.size() > 0) {
				userGroups = new SortedMap<String, ContactUserGroup>(ugas.size());
			}
			for(int i = 0 ; i < ugas.size() ; i ++) {
				JsonElement uga = ugas.get(i);
				if(uga!=null&&uga.isJsonObject()){
					JsonObject ugJo = uga.getAsJsonObject();
					ContactUserGroup ug = new ContactUserGroup();
					ug.fromJsonObject(ugJo);
					userGroups.put(ug.getId(), ug);
				}
			}
			return userGroups;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20111, e.getMessage());
		}
	}

	/**
	 * Fetches a page of users under a user group. The i parameter carries withSubUserGroups, and
	 * cr is appended only for a non-empty company relation. Non-object entries are skipped, and
	 * errors use 20112.
	 */
	@Override
	public SortedMap<String, ContactUser> getSubUsers(String userGroupId, int offset,
			int length, boolean withSubUserGroups,boolean excepteLoginer, String companyRelation)
			throws MException {
		try {
			String getSubUsersUrl = REQUEST_USERGROUP_ROOT + userGroupId
					+ "/subusers" + "?o=" + offset + "&l=" + length + "&i=" + withSubUserGroups;
			if(companyRelation!=null&&companyRelation.length()>0){
				getSubUsersUrl += "&cr="+companyRelation;
			}
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(getSubUsersUrl));
			JsonElement usersJe = jo.get("users");
			if(usersJe==null||!usersJe.isJsonArray()){
				throw new MException(20112,"Invalid JSON from server response");
			}
			SortedMap<String, ContactUser> users = new SortedMap<String, ContactUser>(0);
			JsonArray usersA = usersJe.getAsJsonArray();
			if(usersA.size() > 0) {
				users = new SortedMap<String, ContactUser>(usersA.size());
			}
			// The current user id is read once before the loop. With no current user it stays null
			// and nothing is filtered.
			String loginerId;
			if(Runtime.getInstance().getCurrentUser() != null){
				loginerId = Runtime.getInstance().getCurrentUser().getId();
			}else{
				loginerId = null;
			}
			for(int i = 0 ; i < usersA.size() ; i ++) {
				JsonElement user = usersA.get(i);
				if(user!=null&&user.isJsonObject()){
					JsonObject uJo = user.getAsJsonObject();
					ContactUser u = new ContactUser();
					u.fromJsonObject(uJo);
					// An entry is kept unless filtering is on, a current user exists and the
					// entry's id equals that user's id. For example, with excepteLoginer true and
					// current user "u1", entries u1 and u2 give a map holding only u2.
					if(!excepteLoginer || loginerId ==null || !loginerId.equals(u.getId())){
						users.put(u.getId(), u);
					}
				}
			}
			return users;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20112, e.getMessage());
		}
	}

	/**
	 * Creates a chat of the given type through a multipart POST to the "new" path; its "chat" part
	 * holds the JSON from getCreateChatPost, and no files are sent. The reply only has to contain
	 * a "te" key, of any JSON type. The TopicEntity is then built by fromEventJsonObject from the
	 * whole reply object, not from the te value alone. Errors use 20113.
	 */
	@Override
	public TopicEntity createChatByType(String mchatType,String title, String[] ugids, String[] uids,
			HashMap<String, Object> exMap) throws MException {
		try {
			HashMap<String, String> chatDatas = new HashMap<String, String>();
			String chatJsonString=getCreateChatPost(mchatType,title, ugids, uids, exMap);
			chatDatas.put("chat", chatJsonString);
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doUploadWithContentByPost(REQUEST_MAPPING_ROOT
							+ "new",
							chatDatas,null));
			if (jo.get("te") == null) {
				throw new MException(
						20113,
						"Invalid JSON from server response");
			}
			TopicEntity te = new TopicEntity();
			te.fromEventJsonObject(jo);
			return te;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20113,
					e.getMessage());
		} catch (MException e) {
			throw e;
		}
	}

	/**
	 * Builds the create-chat JSON. type is always set, title only when non-null and non-empty, and
	 * ugids and uids only when non-empty, with each id parsed as JSON. exMap keys are copied only
	 * when present: "auids" must hold a String[] (a null value yields an empty array), the allow*
	 * flags must hold Boolean, and relate and rtype must hold String. Any other value type makes
	 * the cast throw ClassCastException. For example, type "2", title "", uids {"5"} and allowChat
	 * false give {"type":"2","uids":[5],"allowChat":false}.
	 */
	private String getCreateChatPost(String chatType,String title, String[] ugids, String[] uids,
			HashMap<String, Object> exMap) {
		JsonObject jo = new JsonObject();
		jo.addProperty("type", chatType);
		if (title != null && !"".equals(title))
			jo.addProperty("title", title);
		JsonParser parser = new JsonParser();
		if (null != ugids && ugids.length > 0) {
			JsonArray ugArray = new JsonArray();
			for (String string : ugids) {
				ugArray.add(parser.parse(string));
			}
			jo.add("ugids", ugArray);
		}
		if (null != uids && uids.length > 0) {
			JsonArray uArray = new JsonArray();
			for (String string : uids) {
				uArray.add(parser.parse(string));
			}
			jo.add("uids", uArray);
		}
        if(exMap != null) {
            if (exMap.containsKey("auids")) {
                String[] auids = (String[]) exMap.get("auids");
                JsonArray auidArray = new JsonArray();
                if (auids != null) {
                    for (String auid : auids) {
                        auidArray.add(parser.parse(auid));
                    }
                }
                jo.add("auids", auidArray);
            }
            if (exMap.containsKey("allowBroadcast")) {
                jo.addProperty("allowBroadcast", (Boolean)exMap.get("allowBroadcast"));
            }
            if (exMap.containsKey("allowDelete")) {
                jo.addProperty("allowDelete", (Boolean)exMap.get("allowDelete"));
            }
            if (exMap.containsKey("allowDestruct")) {
                jo.addProperty("allowDestruct", (Boolean)exMap.get("allowDestruct"));
            }
            if (exMap.containsKey("allowDismiss")) {
                jo.addProperty("allowDismiss", (Boolean)exMap.get("allowDismiss"));
            }
            if (exMap.containsKey("allowLocation")) {
                jo.addProperty("allowLocation", (Boolean)exMap.get("allowLocation"));
            }
            if (exMap.containsKey("allowChat")) {
                jo.addProperty("allowChat", (Boolean)exMap.get("allowChat"));
            }
            if (exMap.containsKey("allowParticipant")) {
                jo.addProperty("allowParticipant", (Boolean)exMap.get("allowParticipant"));
            }
			if(exMap.containsKey("relate")){
				jo.addProperty("relate", (String)exMap.get("relate"));
			}
			if(exMap.containsKey("rtype")){
				jo.addProperty("rtype", (String)exMap.get("rtype"));
			}
        }
		return jo.toString();
	}

	/**
	 * Asks for the number of users and accounts matching searchKey within the given user groups
	 * and/or company relations. At least one of the two arrays must be non-empty, else 20129 is
	 * thrown before any request. Each array is joined with commas and URL-encoded as ugs or crs,
	 * and t is always 1. The result holds "userTotal" and "accountTotal" only when the reply
	 * carries them as non-null values. Transport and encoding failures use 20115, not 20129.
	 */
	@Override
	public HashMap<String, Integer> getCategoryNumsBySearchUser(String[] targetUgidsArray,
			String[] targetCridsArray, String searchKey) throws MException {
		try {
			if((targetUgidsArray == null||targetUgidsArray.length == 0) && (targetCridsArray==null||targetCridsArray.length==0)) {
				throw new MException(20129, "ugidsArray is null");
			}
			String otherUgidsStr = null;
			if(targetUgidsArray!=null&&targetUgidsArray.length>0){
				StringBuilder ugidsSb = new StringBuilder();
				for (String ugid : targetUgidsArray) {
					ugidsSb.append(ugid).append(",");
				}
				// deleteCharAt removes the trailing comma. The enclosing check ensures at least
				// one id, so the builder is never empty at this point.
				ugidsSb.deleteCharAt(ugidsSb.length()-1);
				otherUgidsStr = ugidsSb.toString();
			}
			
			String targetCridStr=null;
			if (targetCridsArray!=null && targetCridsArray.length > 0) {
				StringBuilder cidsSb = new StringBuilder();
				for (String cid : targetCridsArray) {
					cidsSb.append(cid).append(",");
				}
				cidsSb.deleteCharAt(cidsSb.length()-1);
				targetCridStr=cidsSb.toString();
			}

			// URLEncoder.encode declares UnsupportedEncodingException, a subclass of IOException,
			// so an encoding failure lands in the catch at the bottom. A key such as "a b" is sent
			// as a+b.
			String searchUserGroupUrl = REQUEST_USERGROUP_ROOT
					+ "subusers/searchlist" + 
					"?q=" + URLEncoder.encode(searchKey, "utf8");
			if(otherUgidsStr!=null){
				searchUserGroupUrl=searchUserGroupUrl+"&ugs="+URLEncoder.encode(otherUgidsStr,"utf8");
			}
			if(targetCridStr!=null){
				searchUserGroupUrl=searchUserGroupUrl+"&crs="+URLEncoder.encode(targetCridStr,"utf8");
			}
			searchUserGroupUrl = searchUserGroupUrl+"&t=1";
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(searchUserGroupUrl));
            if(null == jo || !jo.isJsonObject()){
            	throw new MException(20129,"Invalid JSON from server response");
            }
            HashMap<String, Integer> numsMap = new HashMap<String, Integer>();
            JsonElement aggNum = jo.get("userTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("userTotal", aggNum.getAsInt());
            }
            aggNum = jo.get("accountTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("accountTotal", aggNum.getAsInt());
            }
			return numsMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20115, e.getMessage());
		}
	}

	/**
	 * Searches users inside one user group by key, one page at a time; i carries includeSubs. A
	 * missing "users" array fails with 20114. Non-object entries are skipped, and the rest are
	 * keyed by id.
	 */
	@Override
	public SortedMap<String, ContactUser> searchUsersInOneUserGroup(String userGroupId,
			String searchKey, int offset, int length ,boolean includeSubs) throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(REQUEST_USERGROUP_ROOT + userGroupId
							+ "/subusers/search" + "?q=" + URLEncoder.encode(searchKey, "utf8")
							+ "&o=" + offset + "&l=" + length + "&i=" + includeSubs));
			JsonElement searchArrayJsonElement = jo.get("users");
			if(searchArrayJsonElement==null||!searchArrayJsonElement.isJsonArray()){
				throw new MException(20114,"Invalid JSON from server response");
			}
			JsonArray sas = searchArrayJsonElement.getAsJsonArray();
			SortedMap<String, ContactUser> users = new SortedMap<String, ContactUser>();
			for(int i = 0 ; i < sas.size() ; i ++) {
				JsonElement user = sas.get(i);
				if(user!=null&&user.isJsonObject()){
					JsonObject uJo = user.getAsJsonObject();
					ContactUser u = new ContactUser();
					u.fromJsonObject(uJo);
					users.put(u.getId(), u);
				}
			}
			return users;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20114, e.getMessage());
		}
	}
	
	/**
	 * Same request shape as getCategoryNumsBySearchUser, but it returns the matching users
	 * themselves for one page given by o and l. The same at-least-one-array rule applies, here
	 * with code 20115.
	 */
	@Override
	public SortedMap<String, ContactUser> searchUsersAcrossSubgroups(String[] targetUgidsArray,
			String[] targetCridsArray, String searchKey, int offset, int length, boolean includeSubs, int filter) throws MException {
		try {
			if((targetUgidsArray == null||targetUgidsArray.length == 0) && (targetCridsArray==null||targetCridsArray.length==0)) {
				throw new MException(20115, "ugidsArray is null");
			}
			
			String ugidsStr = null;
			if(targetUgidsArray!=null&&targetUgidsArray.length>0){
				StringBuilder ugidsSb = new StringBuilder();
				for (String ugid : targetUgidsArray) {
					ugidsSb.append(ugid).append(",");
				}
				ugidsSb.deleteCharAt(ugidsSb.length()-1);
				ugidsStr = ugidsSb.toString();
			}
			
			String crid = null;
			if (targetCridsArray!=null && targetCridsArray.length > 0) {
				StringBuilder cridSb = new StringBuilder();
				for (String string : targetCridsArray) {
					cridSb.append(string).append(",");
				}
				cridSb.deleteCharAt(cridSb.length()-1);
				crid = cridSb.toString();
			}
			
			String searchUrl = REQUEST_USERGROUP_ROOT
					+ "subusers/searchlist" + 
					"?q=" + URLEncoder.encode(searchKey, "utf8")
					+ "&o=" + offset + "&l=" + length;
			if(ugidsStr!=null){
				searchUrl = searchUrl+"&ugs="+URLEncoder.encode(ugidsStr,"utf8");
			}
			if(crid!=null){
				searchUrl = searchUrl+"&crs="+URLEncoder.encode(crid,"utf8");
			}
			// t is sent only for a positive filter; 0 or a negative value leaves it out, whereas
			// the count call always sends t=1.
			if(filter > 0){
				searchUrl = searchUrl + "&t=" + filter;
			}
			
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(searchUrl));
			
			JsonElement searchArrayJsonElement = jo.get("users");
			
			if(searchArrayJsonElement==null||!searchArrayJsonElement.isJsonArray()){
				throw new MException(20115,"Invalid JSON from server response");
			}
			JsonArray sas = searchArrayJsonElement.getAsJsonArray();
			SortedMap<String, ContactUser> users = new SortedMap<String, ContactUser>();
			for(int i = 0 ; i < sas.size() ; i ++) {
				JsonElement user = sas.get(i);
				if(user!=null&&user.isJsonObject()){
					JsonObject uJo = user.getAsJsonObject();
					ContactUser u = new ContactUser();
					u.fromJsonObject(uJo);
					users.put(u.getId(), u);
				}
			}
			return users;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20115, e.getMessage());
		}
	}
	
	/**
	 * Gets match counts for a mixed search. The result holds whichever of userGroupTotal,
	 * userTotal, topicTotal, noteTotal, accountTotal and docTotal the reply carries as non-null
	 * values, under the same names.
	 */
	@Override
	public HashMap<String, Integer> searchMixDataByKey(String searchKey)
			throws MException {
		try {
			// The qm value is the literal "content" followed by the encoded ":(key)", so key "ab"
			// sends &qm=content%3A%28ab%29, while q carries the key alone.
			String valueContent = URLEncoder.encode(":(" + searchKey +")", "utf8");
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(REQUEST_SEARCH_ROOT
							+ "count" + "?q=" + URLEncoder.encode(searchKey, "utf8") 
							+ "&qm=content" + valueContent));
            if(null == jo || !jo.isJsonObject()){
            	throw new MException(20115,"Invalid JSON from server response");
            }
            HashMap<String, Integer> numsMap = new HashMap<String, Integer>();
            JsonElement aggNum = jo.get("userGroupTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("userGroupTotal", aggNum.getAsInt());
            }
            aggNum = jo.get("userTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("userTotal", aggNum.getAsInt());
            }
            aggNum = jo.get("topicTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("topicTotal", aggNum.getAsInt());
            }
            
            aggNum = jo.get("noteTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("noteTotal", aggNum.getAsInt());
            }
            aggNum = jo.get("accountTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("accountTotal", aggNum.getAsInt());
            }
            aggNum = jo.get("docTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("docTotal", aggNum.getAsInt());
            }
			return numsMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20115, e.getMessage());
		}
	}
	
	/**
	 * Searches users, or accounts when isSearchAccounts is true, by sending a=1 or a=0. Results
	 * keep server order in a list, and non-object entries are skipped.
	 */
	@Override
	public List<SimpleUser> SearchUsersOrAccountsByKey(String searchKey, int offset, int length,boolean isSearchAccounts)	throws MException {
		try {
			int type = isSearchAccounts == true ? 1 : 0;
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(REQUEST_USERGROUP_ROOT
							+ "users/search" + "?q=" + URLEncoder.encode(searchKey, "utf8")
							+ "&o=" + offset + "&l=" + length + "&"
							+ "a" + "=" + type));
			JsonElement searchArrayJsonElement = jo.get("users");
			if(searchArrayJsonElement==null||!searchArrayJsonElement.isJsonArray()){
				throw new MException(20115,"Invalid JSON from server response");
			}
			JsonArray sas = searchArrayJsonElement.getAsJsonArray();
			List<SimpleUser> users = new ArrayList<SimpleUser>();
			for(int i = 0 ; i < sas.size() ; i ++) {
				JsonElement user = sas.get(i);
				if(user!=null&&user.isJsonObject()){
					JsonObject uJo = user.getAsJsonObject();
					SimpleUser u = new SimpleUser();
					u.fromJsonObject(uJo);
					users.add(u);
				}
			}
			return users;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20115, e.getMessage());
		}
	}

	/**
	 * Searches user groups by key, one page given by o and l. The groups are read from a
	 * "usergroups" array, and non-object entries are skipped.
	 */
	@Override
	public List<SimpleUserGroup> SearchUserGroupsByKey(String searchKey, int offset, int length)
			throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(REQUEST_USERGROUP_ROOT
							+ "search" + "?q=" + URLEncoder.encode(searchKey, "utf8")+ "&" 
							+ "o=" + offset + "&l=" + length));
			JsonElement searchArrayJsonElement = jo.get("usergroups");
			if(searchArrayJsonElement==null||!searchArrayJsonElement.isJsonArray()){
				throw new MException(20115,"Invalid JSON from server response");
			}
			JsonArray sas = searchArrayJsonElement.getAsJsonArray();
			List<SimpleUserGroup> groups = new ArrayList<SimpleUserGroup>();
			for(int i = 0 ; i < sas.size() ; i ++) {
				JsonElement simpleGroup = sas.get(i);
				if(simpleGroup!=null&&simpleGroup.isJsonObject()){
					JsonObject uJo = simpleGroup.getAsJsonObject();
					SimpleUserGroup group = new SimpleUserGroup();
					group.fromJsonObject(uJo);
					groups.add(group);
				}
			}
			return groups;
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20115, e.getMessage());
		}
	}

	/**
	 * Searches topic content and returns a map with two entries. "topics" is a List of Topic and
	 * is always present; "tes" is a SortedMap of TopicEntity keyed by id and is present only when
	 * the reply has a "tes" array. The key is URL-encoded, but the content:( and ) around it are
	 * sent as written.
	 */
	@Override
	public HashMap<String, Object> SearchTopicsByKey(String searchKey, int offset,
			int length) throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(REQUEST_MAPPING_ROOT
							+ "search/topic" + "?q=content:("+URLEncoder.encode(searchKey, "utf8")+")"
							+ "&o=" + offset + "&l=" + length));
			JsonElement topics = jo.get("topics");
			if(topics==null||!topics.isJsonArray()){
				throw new MException(20115,"Invalid JSON from server response");
			}
			HashMap<String, Object> searchTopicsResult = new HashMap<String, Object>();
			JsonArray topicArr = topics.getAsJsonArray();
			List<Topic> topicList = new ArrayList<Topic>();
			for(int i = 0 ; i < topicArr.size() ; i ++) {
				JsonElement topicJE = topicArr.get(i);
				// A non-object topic, or one without contentType, aborts the whole search with
				// 20203. A topic that fails inside fromJsonObject is only logged and left out.
				if(topicJE==null||!topicJE.isJsonObject()) {
					throw new MException(20203,"Invalid JSON");
				}
				JsonObject topicJo = topicJE.getAsJsonObject();
				JsonElement contentTypeJA = topicJo.get("contentType");
				if(contentTypeJA==null){
					throw new MException(20203,"Invalid JSON");
				}
				contentTypeJA.getAsString();
				Topic topic = Topic.createInstanceByContentType("text");
				try {
					topic.fromJsonObject(topicJo);
					topicList.add(topic);
				} catch (Throwable t) {
					t.printStackTrace();
					System.out.println("Parse topic failed, " + t.getMessage() + " Topic " + topicJo.toString());
				}
			}
			searchTopicsResult.put("topics",topicList);
			
			JsonElement tes = jo.get("tes");
			if(tes!=null&&tes.isJsonArray()){
				JsonArray tesArr = tes.getAsJsonArray();
				String loginerId;
				if(Runtime.getInstance().getCurrentUser() != null){
					loginerId = Runtime.getInstance().getCurrentUser().getId();
				}else{
					loginerId = null;
				}
				SortedMap<String, TopicEntity> tesList = new SortedMap<String, TopicEntity>();
				for(int i = 0 ; i < tesArr.size() ; i ++) {
					JsonElement teJe = tesArr.get(i);
					if(teJe!=null&&teJe.isJsonObject()){
						JsonObject teJo = teJe.getAsJsonObject();
						TopicEntity te = new TopicEntity();
						te.fromSearchTopicJsonObject(teJo);
						// For single chats, the title is replaced with the name of a user
						// participant other than the current user. If several qualify, the last
						// one wins, and with no current user the title is left as parsed.
						if("singlechat".equals(te.getType())){
							ContactUserGroup[] participants=te.getParticipants();
							for(ContactUserGroup pcug:participants){
								String pcugId=pcug.getId();
								if(loginerId!=null&&pcug.getType()==ContactUserGroup.VIEWTYPE_USER&&!loginerId.equals(pcugId)){
									te.setTitle(pcug.getName());
								}
							}
						}
						tesList.put(te.getId(), te);
					}
				}
				searchTopicsResult.put("tes",tesList);
			}
			return searchTopicsResult;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20115, e.getMessage());
		}
	}

	/**
	 * Searches notes and comments through the note search endpoint, one page given by o and l,
	 * using the same content:(key) form as searchMixDataByKey. A missing "notes" array or a
	 * non-object entry fails the whole call with 20610. An entry that fails fromTimeLineJsonObject
	 * is logged and skipped.
	 */
	@Override
	public List<NoteMessage> SearchNoteOrCommentByKey(String searchKey, int offset,
			int length) throws MException {
		try {
			String valueContent = URLEncoder.encode(":(" + searchKey +")", "utf8");
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest((Conf.getAcuChatServer() + "/rest/apis/note/search/notes" 
			        + "?q=content" + valueContent
					+ "&o=" + offset 
					+ "&l=" + length)));
			JsonElement noteJE = jo.get("notes");
			if(noteJE == null || !noteJE.isJsonArray()){
				throw new MException(20610,"Invalid JSON");
			}

			JsonArray noteArr = noteJE.getAsJsonArray();
			List<NoteMessage> noteList = new ArrayList<NoteMessage>();
			for(int i = 0 ; i < noteArr.size() ; i ++) {
				JsonElement noteJa = noteArr.get(i);
				if(noteJa==null || !noteJa.isJsonObject()) {
					throw new MException(20610,"Invalid JSON");
				}
				JsonObject noteJo = noteJa.getAsJsonObject();
				NoteMessage note = new NoteMessage();
				try {
					note.fromTimeLineJsonObject(noteJo);
					noteList.add(note);
				} catch (Throwable t) {
					t.printStackTrace();
					System.out.println("Parse NoteMessage failed, " + t.getMessage() + " note " + noteJo.toString());
				}
			}
			return noteList;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20610, e.getMessage());
		}
	}

	/**
	 * Searches documents through the chat document search path, using the same query form and
	 * paging as the note search. A missing "documents" array or a non-object entry fails with
	 * 20610, and an entry that fails fromJonsObject2Document is logged and skipped.
	 */
	@Override
	public List<DocumentDao> SearchDocumentByKey(String searchKey, int offset, int length) throws MException {
		
		try {
			String valueContent = URLEncoder.encode(":(" + searchKey +")", "utf8");
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest((Conf.getAcuChatServer() + "/rest/apis/chat/search/document" 
			        + "?q=content" + valueContent
					+ "&o=" + offset 
					+ "&l=" + length)));
			JsonElement docJE = jo.get("documents");
			if(docJE == null || !docJE.isJsonArray()){
				throw new MException(20610,"Invalid JSON");
			}

			JsonArray docArr = docJE.getAsJsonArray();
			List<DocumentDao> docList = new ArrayList<DocumentDao>();
			for(int i = 0 ; i < docArr.size() ; i ++) {
				JsonElement docJa = docArr.get(i);
				if(docJa == null || !docJa.isJsonObject()) {
					throw new MException(20610,"Invalid JSON");
				}
				JsonObject doctJo = docJa.getAsJsonObject();
				DocumentDao document = new DocumentDao();
				try {
					document.fromJonsObject2Document(doctJo);
					docList.add(document);
				} catch (Throwable t) {
					t.printStackTrace();
					System.out.println("Parse Document failed, " + t.getMessage() + " ducument " + doctJo.toString());
				}
			}
			return docList;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20610, e.getMessage());
		}
	
	}
	
	/**
	 * Returns the highlight terms reported for searchKey inside one topic entity. Here the query
	 * is content: followed by the encoded key, without parentheses, and t carries the topic entity
	 * id. Only primitive entries are kept, each in its string form, so numbers become strings and
	 * objects are dropped.
	 */
	@Override
	public List<String> SearchHightLightKey(String searchKey, String topicEntityId)
			throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(REQUEST_MAPPING_ROOT
							+ "search/highlights" + "?q=content"
							+ ":" + URLEncoder.encode(searchKey, "utf8")
							+ "&t=" + topicEntityId));
			JsonElement hightLightKeys = jo.get("highlights");
			if(hightLightKeys==null||!hightLightKeys.isJsonArray()){
				throw new MException(20115,"Invalid JSON from server response");
			}
			JsonArray hightlightKeyArr = hightLightKeys.getAsJsonArray();
			List<String> hightLightKeyList = new ArrayList<String>();
			for(int i = 0 ; i < hightlightKeyArr.size() ; i ++) {
				JsonElement highLight = hightlightKeyArr.get(i);
				if(highLight!=null&&highLight.isJsonPrimitive()){
					hightLightKeyList.add(highLight.getAsString());
				}
			}
			return hightLightKeyList;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20115, e.getMessage());
		}
	}

	/**
	 * Fetches the full details of one topic entity. The raw reply is parsed with JsonParser
	 * directly instead of JsonUtil.parseResponseData, so "te" is looked up at the top level of the
	 * raw text. Returns null when "te" is absent or not an object, and a non-object reply fails
	 * with 20116.
	 */
	@Override
	public TopicEntity getDetailTeById(String topicEntityId) throws MException {
		JsonObject jo;
		try {
			String json=HttpConnUtil.doGetRequest(REQUEST_MAPPING_ROOT + topicEntityId);
			JsonParser jsonParser=new JsonParser();
			JsonElement jsonElement=jsonParser.parse(json);
			if(jsonElement==null||!jsonElement.isJsonObject()){
				throw new MException(20116,"Invalid JSON from server response");
			}
			jo =jsonElement.getAsJsonObject();
			JsonElement teJsonEle=jo.get("te");
			if(teJsonEle!=null&&teJsonEle.isJsonObject()){
				TopicEntity te=new TopicEntity();
				te.fromJsonObject(teJsonEle.getAsJsonObject());
				return te;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20116, e.getMessage());
		}
		return null;
	}

	/**
	 * Reports the device position, with lo and la as query parameters and an empty body; the reply
	 * is not read. The doubles are written by string concatenation, so 121.5 is sent as 121.5.
	 */
	@Override
    public void reportLocation(double longitude,double latitude) throws MException {
        try{
            JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(Conf.getAcuChatServer() + "/rest/apis/location"
                            + "?lo=" + longitude 
                            + "&la=" + latitude,
                    null, ""));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20113, e.getMessage());
        }
            
    }

    /**
     * Reports positions for several location entities in one POST body built by
     * getLocationReportData. The reply is not read, and failures use 20113, the same code as
     * reportLocation.
     */
    @Override
    public void reportLocationByDistance(LocationEntity[] las,String type, double longitude, double latitude,Long updateTime)
            throws MException {
        try{
            JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(Conf.getAcuChatServer() + "/rest/apis/location",
                    null, getLocationReportData(las,type,longitude,latitude,updateTime)));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20113, e.getMessage());
        }
    }
    
    /**
     * Wraps one JSON object per LocationEntity in a "locations" array. The same type, la, lo and
     * time are stamped on every entry and replace any same-named fields from toJsonObject. A null
     * updateTime is written as JSON null, and an empty array gives {"locations":[]}.
     */
    private String getLocationReportData(LocationEntity[] las,String type, double longitude, double latitude,Long updateTime) {
        JsonObject jo = new JsonObject();
        JsonArray ja = new JsonArray();
        for(LocationEntity dao : las) {
            JsonObject tr = dao.toJsonObject();
            tr.addProperty("type", type);
            tr.addProperty("la", latitude);
            tr.addProperty("lo", longitude);
            tr.addProperty("time", updateTime);
            ja.add(tr);
        }
        jo.add("locations", ja);
        return jo.toString();
    }
    
    /**
     * Asks the topic entity's robot endpoint for the read sequence of one user, posting
     * {"action":"uidseq","uid":...} built below. The reply must carry "seq", else 20118 is thrown.
     * The returned TopicRead combines the given ids with that sequence.
     */
    @Override
    public TopicRead getTopicReadInfo(String topicEntityId, String singlchatUid) throws MException {
        try {
            JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(
                    AcuServerUtils.getRobotRequestMapping(topicEntityId),
                    null, makeTopicReadData(singlchatUid)));
            if(jo==null||!jo.isJsonObject()) {
                throw new MException(20118,"Invalid JSON from server response");
            }
            JsonElement seqEle = jo.get("seq");
            if(seqEle==null) {
                throw new MException(20118, "Invalid JSON from server response");
            }
            
            TopicRead tr = new TopicRead();
            tr.setTopicEntityId(topicEntityId);
            tr.setSequence(seqEle.getAsLong());
            tr.setUserId(singlchatUid);
            return tr;
        }catch (IOException e) {
            e.printStackTrace();
            throw new MException(20118, e.getMessage());
        }
    }
    
    private String makeTopicReadData(String singlchatUid) {
        JsonObject jo = new JsonObject();
        jo.addProperty("action", "uidseq");
        jo.addProperty("uid", singlchatUid);
        return jo.toString();
    }

	/**
	 * Lists all sticker categories keyed by id. A missing "categories" field fails with 20119. A
	 * present but non-array value, or a non-object entry, makes Gson throw an unchecked
	 * IllegalStateException that is not converted.
	 */
	@Override
	public SortedMap<String, StickerCategory> getAllStickerCategory() throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(REQUEST_STICKER_ROOT + "categories"));
			if(null == jo || !jo.isJsonObject()) {
				throw new MException(20119,"Invalid JSON from server response");
			}
			JsonElement categoriesJe = jo.get("categories");
			if(null == categoriesJe) {
				throw new MException(20119,"Invalid JSON from server response");
			}
			JsonArray categoriesArr = categoriesJe.getAsJsonArray();
			SortedMap<String, StickerCategory> categories = new SortedMap<String, StickerCategory>();
			for(int i = 0 ; i < categoriesArr.size() ; i ++) {
				JsonElement item = categoriesArr.get(i);
				StickerCategory sc = new StickerCategory();
				sc.fromJsonObject(item.getAsJsonObject());
				categories.put(sc.getId(), sc);
			}
			return categories;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20119, e.getMessage());
		}
	}

	/**
	 * Fetches one page of sticker suits keyed by id, with o and l as offset and length. A missing
	 * "suits" field fails with 20120.
	 */
	@Override
	public SortedMap<String, StickerSuit> getAllStickerSuit(int o, int l) throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(REQUEST_STICKER_ROOT + "suits?o="
					+ o + "&l=" + l));
			if(!jo.isJsonObject()) {
				throw new MException(20120,"Invalid JSON from server response");
			}
			JsonElement suitsJe = jo.get("suits");
			if(null == suitsJe) {
				throw new MException(20120,"Invalid JSON from server response");
			}
			JsonArray suitsArr = suitsJe.getAsJsonArray();
			SortedMap<String, StickerSuit> suits = new SortedMap<String, StickerSuit>();
			for(int i = 0 ; i < suitsArr.size() ; i ++) {
				JsonElement item = suitsArr.get(i);
				StickerSuit ss = new StickerSuit();
				ss.fromJsonObject(item.getAsJsonObject());
				suits.put(ss.getId(), ss);
			}
			return suits;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20120, e.getMessage());
		}
	}

	/**
	 * Same as getAllStickerSuit, but limited to the category id in the path; errors use 20121.
	 */
	@Override
	public SortedMap<String, StickerSuit> getStickerSuitByCategoryId(String categroyId, int o, int l) throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(REQUEST_STICKER_ROOT + "suits/"
					+ categroyId + "?o=" + o + "&l=" + l));
			if(null == jo || !jo.isJsonObject()) {
				throw new MException(20121,"Invalid JSON from server response");
			}
			JsonElement suitsJe = jo.get("suits");
			if(null == suitsJe) {
				throw new MException(20121,"Invalid JSON from server response");
			}
			JsonArray suitsArr = suitsJe.getAsJsonArray();
			SortedMap<String, StickerSuit> suits = new SortedMap<String, StickerSuit>();
			for(int i = 0 ; i < suitsArr.size() ; i ++) {
				JsonElement item = suitsArr.get(i);
				StickerSuit ss = new StickerSuit();
				ss.fromJsonObject(item.getAsJsonObject());
				suits.put(ss.getId(), ss);
			}
			return suits;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20121, e.getMessage());
		}
	}

	/**
	 * Lists the suits in the current user's own collection. Errors use 20122, the code shared with
	 * the other my-sticker calls below.
	 */
	@Override
	public SortedMap<String, StickerSuit> getMyStickers() throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(REQUEST_STICKER_ROOT + "mine"));
			if(null == jo || !jo.isJsonObject()) {
				throw new MException(20122,"Invalid JSON from server response");
			}
			JsonElement suitsJe = jo.get("suits");
			if(null == suitsJe) {
				throw new MException(20122,"Invalid JSON from server response");
			}
			JsonArray suitsArr = suitsJe.getAsJsonArray();
			SortedMap<String, StickerSuit> suits = new SortedMap<String, StickerSuit>();
			for(int i = 0 ; i < suitsArr.size() ; i ++) {
				JsonElement item = suitsArr.get(i);
				StickerSuit ss = new StickerSuit();
				ss.fromJsonObject(item.getAsJsonObject());
				suits.put(ss.getId(), ss);
			}
			return suits;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20122, e.getMessage());
		}
	}

	/**
	 * Fetches one suit by id from the reply's "suit" object; errors use 20122.
	 */
	@Override
	public StickerSuit getSuitById(String suitId) throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(REQUEST_STICKER_ROOT + "suit/"
					+ suitId));
			if(null == jo || !jo.isJsonObject()) {
				throw new MException(20122,"Invalid JSON from server response");
			}
			JsonElement suitJe = jo.get("suit");
			if(null == suitJe) {
				throw new MException(20122,"Invalid JSON from server response");
			}
			StickerSuit ss = new StickerSuit();
			ss.fromJsonObject(suitJe.getAsJsonObject());
			return ss;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20122, e.getMessage());
		}
	}

	/**
	 * Removes a suit from the user's collection with a DELETE. It returns true whenever the reply
	 * is an object, so failure is reported only through MException, never through false.
	 */
	@Override
	public boolean removeSuitFromMyStickers(String suitId) throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_STICKER_ROOT + "mine/"
					+ suitId));
			if(null == jo || !jo.isJsonObject()) {
				throw new MException(20122,"Invalid JSON from server response");
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20122, e.getMessage());
		}
	}

	/**
	 * Adds a suit to the user's collection with an empty POST body. Like the removal, it returns
	 * true on any object reply and reports failure only through MException.
	 */
	@Override
	public boolean addSuitToMyStickers(String suitId) throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(REQUEST_STICKER_ROOT + "mine/"
					+ suitId, null, ""));
			if(null == jo || !jo.isJsonObject()) {
				throw new MException(20122,"Invalid JSON from server response");
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20122, e.getMessage());
		}
	}

	/**
	 * Asks the account server, not the chat server, whether a newer build exists for this terminal
	 * type, sending the current version as v. The whole reply object is parsed into AcuVersion.
	 */
	@Override
	public AcuVersion checkNewVersion(String curVersion) throws MException {
		try {
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(Conf.getAccountServer()
					+ "/rest/open/terminal/" + Runtime.getInstance().getTerminal() + "/version?v="
					+ curVersion));
			if(!jo.isJsonObject()) {
				throw new MException(20125,"Invalid JSON from server response");
			}
			AcuVersion version = new AcuVersion();
			version.fromJsonObject(jo);
			return version;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20125, e.getMessage());
		}
	}

	/**
	 * Turns do-not-disturb on with a POST to the mutechat path and off with a DELETE to the same
	 * path. The reply is checked only for being an object, and failures use 20130.
	 */
	@Override
	public void updateDoNotDistrubValue2Server(String topicEntityId, boolean doNotDistrub)
			throws MException {
		try {
			String portionURL = REQUEST_MAPPING_ROOT + "mutechat/" + topicEntityId;
			JsonObject jo = null;
				if(doNotDistrub){
					jo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(
							portionURL, null, null));
				}else{
					jo = JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(portionURL));
				}
                
            if (!jo.isJsonObject()) {
                throw new MException(20130, "Invalid JSON from server response");
            }
        } catch (IOException e) {
            e.printStackTrace();
			throw new MException(20130, e.getMessage());
        }
		
	}
	
	/**
	 * Queries the lastadmin path of a topic entity and returns the reply's "lastAdmin" boolean, or
	 * false when the field is absent, so the boxed result is never null.
	 */
	@Override
	public Boolean isLastTeAdmin(String teId) throws MException {
		try {
			final String REQUEST_MAPPING_LAST_ADMIN_GET_SUFFIX = "/lastadmin";
			String isLastAdminReuqestMapping = REQUEST_MAPPING_ROOT + teId + REQUEST_MAPPING_LAST_ADMIN_GET_SUFFIX;
			JsonObject responseJo = JsonUtil.parseResponseData(HttpConnUtil.doGetRequest(isLastAdminReuqestMapping));
			if(!responseJo.isJsonObject()){
				throw new MException(20126,"Invalid JSON from server response");
			}
			JsonElement la = responseJo.get("lastAdmin");
			if(la!=null){
				return la.getAsBoolean();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20126, e.getMessage());
		}catch (MException e) {
			throw e;
		}
		return false;
	}
	
	/**
	 * Replaces the admin list of a topic entity with a PUT of {"auids":[...]} to the entity path.
	 * Returns the updated entity from "te", or null when absent; errors use 20127.
	 */
	@Override
	public TopicEntity setAdmins(String teId, String[] adminsIds) throws MException {
		try {
			String adminsSuffix = REQUEST_MAPPING_ROOT + teId;
			JsonObject responseJo = JsonUtil.parseResponseData(HttpConnUtil.doPutRequest(adminsSuffix, null, getAdminsPost(adminsIds)));
			if(!responseJo.isJsonObject()) {
				throw new MException(20127,"Invalid JSON from server response");
			}
			JsonElement topicJo = responseJo.get("te");
			if(null != topicJo && topicJo.isJsonObject()) {
				TopicEntity te = new TopicEntity();
				te.fromJsonObject(topicJo.getAsJsonObject());
				return te;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20127, e.getMessage());
		}
		return null;
	}

	/**
	 * Unlike getPartiesPost, this always writes the auids key, as an empty array when adminsIds is
	 * empty. Each id is parsed as JSON, so "7" goes out as 7.
	 */
	private String getAdminsPost(String[] adminsIds) {
		JsonObject jo = new JsonObject();
		JsonArray auidArray = new JsonArray();
		JsonParser parser = new JsonParser();
		for (String string : adminsIds) {
			auidArray.add(parser.parse(string));
		}
		jo.add("auids", auidArray);
		return jo.toString();
	}

	/**
	 * Starts sharing location in a topic entity and returns the sharing users keyed by user id.
	 * When the reply carries "hb", its value is stored in Runtime as the realtime location
	 * heartbeat, just as joinLocationChat does. Errors use 20131.
	 */
	@Override
	public SortedMap<String, MarkerUser> startLocationChat(String topicEntityId,double latitude,double longtitude) throws MException {

		try {
			String startlocationchatRequest = REQUEST_LOCATION_ROOT + topicEntityId + "/share?action=start";
			JsonObject responseJo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(
					startlocationchatRequest, null, getLocationPost(latitude,longtitude)));
			if (!responseJo.isJsonObject()) {
				throw new MException(
						20131,
						"Invalid JSON from server response");
			}
			SortedMap<String, MarkerUser> resutMap = new SortedMap<String, MarkerUser>();
			JsonElement
							usersElement = responseJo.get("users");
					if (usersElement != null &&usersElement.isJsonArray()) {
						JsonArray usersArray = usersElement.getAsJsonArray();
						for (int i = 0; i < usersArray.size(); i++) {
							JsonElement item = usersArray.get(i);
							MarkerUser mu = new MarkerUser();
							mu.fromjsonObject(item.getAsJsonObject());
							resutMap.put(mu.getUserId(), mu);
						}
					}
			JsonElement hbJe = responseJo.get("hb");
	        if(null != hbJe) {
	            long hbt = hbJe.getAsLong();
	            Runtime.getInstance().setRealtimelocationHBt(hbt);
	        }
			return resutMap;
					} catch (IOException e) {
						e.printStackTrace();
						throw new MException(20131, e.getMessage());
					}
	}
	
	/**
	 * Joins a location share with action=join. The body and reply handling match
	 * startLocationChat, including the heartbeat, and errors use 20132.
	 */
	@Override
	public SortedMap<String, MarkerUser> joinLocationChat(String topicEntityId,double latitude,double longtitude) throws MException {
		
		try {
			String joinLocationChatRequest = REQUEST_LOCATION_ROOT + topicEntityId
					+ "/share?action=join";
			JsonObject responseJo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(
					joinLocationChatRequest, null, getLocationPost(latitude, longtitude)));
			if (!responseJo.isJsonObject()) {
				throw new MException(
						20132,
						"Invalid JSON from server response");
			}
			SortedMap<String, MarkerUser> users = new SortedMap<String, MarkerUser>();
			JsonElement
					usersElement = responseJo.get("users");
			if (usersElement != null &&usersElement.isJsonArray()) {
				JsonArray resultsArray = usersElement.getAsJsonArray();
				for (int i = 0; i < resultsArray.size(); i++) {
					JsonElement item = resultsArray.get(i);
					MarkerUser mu = new MarkerUser();
					mu.fromjsonObject(item.getAsJsonObject());
					users.put(mu.getUserId(), mu);
				}
			}
			JsonElement hbJe = responseJo.get("hb");
	        if(null != hbJe) {
	            long hbt = hbJe.getAsLong();
	            Runtime.getInstance().setRealtimelocationHBt(hbt);
	        }
			return users;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(
					20132,
					e.getMessage());
		}
	}
	
	/**
	 * Sends a position update for an ongoing share. The reply is only checked for being an object,
	 * and errors use 20133.
	 */
	@Override
	public void updateLocationChat(String topicEntityId,double latitude,double longtitude) throws MException {
		
		try {
			String updateLocationChatRequest = REQUEST_LOCATION_ROOT + topicEntityId
					+ "/share?action=update";
			JsonObject responseJo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(
					updateLocationChatRequest, null, getLocationPost(latitude,longtitude)));
			if (!responseJo.isJsonObject()) {
				throw new MException(
						20133,
						"Invalid JSON from server response");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20133,
					e.getMessage());
		}
	}
	
	/**
	 * Leaves a location share. The coordinates are boxed so callers can pass null, and both null
	 * produce the body {}. Errors use 20134.
	 */
	@Override
	public void exitLocationChat(String topicEntityId,Double latitude,Double longtitude) throws MException {
		
		try {
			String exitLocationChatRequest = REQUEST_LOCATION_ROOT + topicEntityId
					+ "/share?action=exit";
			JsonObject responseJo = JsonUtil.parseResponseData(HttpConnUtil.doPostRequest(
					exitLocationChatRequest, null, getLocationPost(latitude,longtitude)));
			if (!responseJo.isJsonObject()) {
				throw new MException(
						20134,
						"Invalid JSON from server response");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20134,
					e.getMessage());
		}
	}

	/**
	 * Builds the location body. For example, latitude 31.2 and longitude 121.5 give
	 * {"lo":121.5,"la":31.2}, and both null give {}.
	 */
	private String getLocationPost(Double latitude,Double longtitude) {
		JsonObject jo = new JsonObject();
		if(latitude!=null){
			jo.addProperty("lo", longtitude);
		}
		if(longtitude!=null){
			jo.addProperty("la", latitude);
		}
		return jo.toString();
	}
	
	/**
	 * Runs a mixed search that returns counts and data in one reply. "num" maps five keys,
	 * userGroup, user, topic, note and document, each always present and 0 when its total is
	 * missing. "value" maps each category to a list that is present only when its total field is
	 * in the reply. A zero total gives an empty list without reading the data array; otherwise the
	 * groups, users, topics, notes or documents array is read. accountTotal is not included,
	 * unlike in searchMixDataByKey.
	 */
	@Override
	public HashMap<String, Object> searchMixDataByKeyNew(String searchKey)
			throws MException {
		try {
			//new interface unify the DATA and NUM Get for search  
			String valueContent = URLEncoder.encode(":(" + searchKey +")", "utf8");
			JsonObject jo = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(REQUEST_SEARCH_ROOT
							+ "count" + "?q=" + URLEncoder.encode(searchKey, "utf8") 
							+ "&qm=content" + valueContent));
            if(!jo.isJsonObject()){
            	throw new MException(20115,"Invalid JSON from server response");
            }
            HashMap<String, Object> searchTotalObjectMap = new HashMap<String, Object>();
            //1: firstStep get the total value
            HashMap<String, Integer> numsMap = new HashMap<String, Integer>();
            JsonElement aggNum = jo.get("userGroupTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("userGroup", aggNum.getAsInt());
            }else{
            	numsMap.put("userGroup", 0);
            }
            aggNum = jo.get("userTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("user", aggNum.getAsInt());
            }else{
            	numsMap.put("user", 0);
            }
            aggNum = jo.get("topicTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("topic", aggNum.getAsInt());
            }else{
            	numsMap.put("topic", 0);
            }
            aggNum = jo.get("noteTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("note", aggNum.getAsInt());
            }else{
            	numsMap.put("note", 0);
            }
            aggNum = jo.get("docTotal");
            if(aggNum != null && !aggNum.isJsonNull()) {
            	numsMap.put("document", aggNum.getAsInt());
            }else{
            	numsMap.put("document", 0);
            }
            searchTotalObjectMap.put("num", numsMap);
            //2: secondStep get the searchDataResult from server
            HashMap<String, Object> searchDataResult = new HashMap<String, Object>();
            //Begin get the group
            JsonElement groupDataJe = jo.get("userGroupTotal");
            if(groupDataJe != null && !groupDataJe.isJsonNull()) {
            	int groupTotal = groupDataJe.getAsInt();
            	if(groupTotal == 0){
            		searchDataResult.put("userGroup", new ArrayList<SimpleUserGroup>());
            	}else{
            		List<SimpleUserGroup> groups = new ArrayList<SimpleUserGroup>();
            		JsonElement userGroupsJe = jo.get("groups");
            		JsonArray userGroupsArr = userGroupsJe.getAsJsonArray();
            		for(int i = 0 ; i < userGroupsArr.size() ; i ++) {
            			JsonElement simpleGroup = userGroupsArr.get(i);
            			if(simpleGroup!=null&&simpleGroup.isJsonObject()){
            				JsonObject uJo = simpleGroup.getAsJsonObject();
            				SimpleUserGroup group = new SimpleUserGroup();
            				group.fromJsonObject(uJo);
            				groups.add(group);
            			}
            		}
            		searchDataResult.put("userGroup", groups);
            	}
            }
          //Begin get the user
            JsonElement userDataJe = jo.get("userTotal");
            if(userDataJe != null && !userDataJe.isJsonNull()) {
            	int userTotal = userDataJe.getAsInt();
            	if(userTotal == 0){
            		searchDataResult.put("user", new ArrayList<SimpleUser>());
            	}else{
            		List<SimpleUser> users = new ArrayList<SimpleUser>();
            		JsonElement usersJe = jo.get("users");
            		JsonArray usersArr = usersJe.getAsJsonArray();
            		for(int i = 0 ; i < usersArr.size() ; i ++) {
            			JsonElement user = usersArr.get(i);
            			if(user!=null&&user.isJsonObject()){
            				JsonObject uJo = user.getAsJsonObject();
            				SimpleUser u = new SimpleUser();
            				u.fromJsonObject(uJo);
            				users.add(u);
            			}
            		}
            		searchDataResult.put("user", users);
            	}
            }
          //Begin get the topic
            JsonElement topicDataJe = jo.get("topicTotal");
            if(topicDataJe != null && !topicDataJe.isJsonNull()) {
            	int topicTotal = topicDataJe.getAsInt();
            	if(topicTotal == 0){
            		searchDataResult.put("topic", new ArrayList<Topic>());
            	}else{
            		JsonElement topicJe = jo.get("topics");
            		JsonArray topicArray = topicJe.getAsJsonArray();
            		List<Topic> topics = new ArrayList<Topic>();
            		for(int i = 0 ; i < topicArray.size() ; i ++) {
            			JsonElement topicJE = topicArray.get(i);
            			// Topics are handled as in SearchTopicsByKey: a non-object element or one
            			// without contentType aborts with 20203, while a parse failure is logged
            			// and skipped.
            			if(topicJE==null||!topicJE.isJsonObject()) {
            				throw new MException(20203,"Invalid JSON");
            			}
            			JsonObject topicJo = topicJE.getAsJsonObject();
						JsonElement contentTypeJA = topicJo.get("contentType");
						if (contentTypeJA == null) {
							throw new MException(20203, "Invalid JSON");
						}
            			contentTypeJA.getAsString();
            			Topic topic = Topic.createInstanceByContentType("text");
            			try {
            				topic.fromJsonObject(topicJo);
            				topics.add(topic);
            			} catch (Throwable t) {
            				t.printStackTrace();
            				System.out.println("Parse topic failed, " + t.getMessage() + " Topic " + topicJo.toString());
						}
            		}
            		searchDataResult.put("topic", topics);
            	}
            }
          //Begin get the note
            JsonElement noteDataJe = jo.get("noteTotal");
            if(noteDataJe != null && !noteDataJe.isJsonNull()) {
            	int noteTotal = noteDataJe.getAsInt();
            	if(noteTotal == 0){
            		searchDataResult.put("note", new ArrayList<NoteMessage>());
            	}else{
            		JsonElement noteJe = jo.get("notes");
					JsonArray noteArr = noteJe.getAsJsonArray();
					List<NoteMessage> notes = new ArrayList<NoteMessage>();
            		for(int i = 0 ; i < noteArr.size() ; i ++) {
            			JsonElement noteJa = noteArr.get(i);
            			// Notes here, and documents below, abort the whole search with 20610 on a
            			// non-object entry, but a parse failure only skips that entry.
            			if (noteJa == null || !noteJa.isJsonObject()) {
							throw new MException(20610,
									"Invalid JSON");
						}
						JsonObject noteJo = noteJa.getAsJsonObject();
						NoteMessage note = new NoteMessage();
						try {
							note.fromTimeLineJsonObject(noteJo);
							notes.add(note);
						} catch (Throwable t) {
							t.printStackTrace();
							System.out.println("Parse NoteMessage failed, "
									+ t.getMessage() + " note "
									+ noteJo.toString());
						}
            		}
            		searchDataResult.put("note", notes);
            	}
            }
          //Begin get the document
            JsonElement docDataJe = jo.get("docTotal");
            if(docDataJe != null && !docDataJe.isJsonNull()) {
            	int docTotal = docDataJe.getAsInt();
            	if(docTotal == 0){
            		searchDataResult.put("document", new ArrayList<DocumentDao>());
            	}else{
            		JsonElement docJe = jo.get("documents");
					JsonArray docArr = docJe.getAsJsonArray();
					List<DocumentDao> docList = new ArrayList<DocumentDao>();
            		for(int i = 0 ; i < docArr.size() ; i ++) {
            			JsonElement docJa = docArr.get(i);
            			if (docJa == null || !docJa.isJsonObject()) {
							throw new MException(20610,
									"Invalid JSON");
						}
						JsonObject doctJo = docJa.getAsJsonObject();
						DocumentDao document = new DocumentDao();
						try {
							document.fromJonsObject2Document(doctJo);
							docList.add(document);
						} catch (Throwable t) {
							t.printStackTrace();
							System.out.println("Parse Document failed, "
									+ t.getMessage() + " ducument "
									+ doctJo.toString());
						}
            		}
            		searchDataResult.put("document", docList);
            	}
            }
			searchTotalObjectMap.put("value", searchDataResult);
			return searchTotalObjectMap;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20115, e.getMessage());
		}
	}

    /**
     * Recalls a sent topic with a DELETE on its topic path and returns the recalled topic from the
     * reply's "topic" object, or null when that object is absent. The result is created with the
     * same content type as the given topic, so the matching subclass parses it. A transport
     * failure is rethrown with its message but no specific code.
     */
    @Override
    public Topic recallTopic(TopicEntity session, Topic topickey) throws MException {
        try {
            JsonObject jo = JsonUtil
                    .parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_MAPPING_ROOT
                            + "topic/" + topickey.getId()));
            if(null == jo || !jo.isJsonObject()) {
                throw new MException(20127,"Invalid JSON from server response");
            }
            JsonElement recallJe = jo.get("topic");
            if(null != recallJe && recallJe.isJsonObject()) {
                JsonObject topicJo = recallJe.getAsJsonObject();
                Topic recallTopic = Topic.createInstanceByContentType(topickey.getContentType());
                recallTopic.fromJsonObject(topicJo);
                return recallTopic;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(e.getMessage());
        }
        
        return null;
    }

	@Override
	public SortedMap<String, TopicEntity> getAllLocalTes() throws MException {
		return null;
	}

	@Override
	public SortedMap<String, StickerSuit> getDownloadStickers() throws MException {
		return null;
	}

	@Override
	public boolean removeStickerSuitFromDB(String suitId) throws MException {
		return false;
	}

	@Override
	public void resetSessionUnread(Session session) throws MException {
	}

	@Override
	public void storeStickerSuit2DB(StickerSuit stickerSuit) throws MException {
	}

}
