package com.lornevo.modules.net.impl;

import com.lornevo.data.ImageNode;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VideoNode;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Message;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.VoipTopic;
import com.lornevo.modules.net.IMessageModule;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.FileUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.exception.MException;
import org.util.SortedMap;

/**
 * Holds no mutable state of its own; its only fields are the two final URL roots read from Conf
 * when the instance is constructed.
 */
public class MessageModuleImpl implements IMessageModule {
    /**
     * Posts the topic to the entity given by toSession rather than to the topic's own
     * topicEntityId, which this method leaves as it was. Because doSend writes the server's time,
     * id and sequence into its argument, the object returned is the caller's own topic, now
     * carrying the id and sequence the server assigned to this post.
     */
    @Override
    public Topic forwardTopic(Topic topic, TopicEntity toSession) throws MException {
        return doSend(Conf.getAcuChatServer() + "/rest/apis/chat/topic", getChatTopic(toSession.getId(), topic), topic);
    }

    /**
     * Sets topicEntityId before branching, so the JSON branch's "teid" and the returned object
     * both name the target entity. For a MediaTopic it returns the same object after
     * fromJsonObject reloads it from the reply's "topic" object. If the reply lacks that object,
     * execution falls through and null is returned without an exception, so callers must treat
     * null as a failed send. Non-media topics go through doSend, which throws rather than
     * returning null.
     */
    @Override
    public Topic sendTopic(Topic topic, TopicEntity toTopicEntity, Boolean teIsDeleted) throws MException {
        topic.setTopicEntityId(toTopicEntity.getId());
        if (topic instanceof MediaTopic) {
            MediaTopic mt = (MediaTopic) topic;
            HashMap<String, String> formContentsMap = new HashMap<>();
            formContentsMap.put("topic", mt.toJsonObject4Upload().toString());
            HashMap<String, String> pathMap = new HashMap<>();
            pathMap.put(mt.getResourceId(), mt.getLocalPath());
            if (topic instanceof ThumbnailMediaTopic) {
                ThumbnailMediaTopic ttm = (ThumbnailMediaTopic) topic;
                // The file map is keyed by resource id, so a thumbnail id equal to the main
                // resource id would replace the main file's path with this put.
                pathMap.put(ttm.gettResourceId(), ttm.getThumbnailLocalPath());
            }
            // The coordinates come from the topic itself; getUploadUrl adds them to the query only
            // when they are non-negative.
            JsonObject responseData = upload(getUploadUrl(toTopicEntity, mt, teIsDeleted, topic.getLa(), topic.getLo()), formContentsMap, pathMap);
            // The server echoes the stored topic, and fromJsonObject overwrites the local object's
            // fields with whatever that object carries.
            JsonElement topicEle = responseData.get("topic");
            if (topicEle != null && topicEle.isJsonObject()) {
                topic.fromJsonObject(topicEle.getAsJsonObject());
                return mt;
            }
        } else {
            return doSend(Conf.getAcuChatServer() + "/rest/apis/chat/topic", getChatTopic(topic.getTopicEntityId(), topic), topic);
        }
        return null;
    }

    /**
     * Uploads only the files of a media topic to the runtime's resource server, with no form
     * fields, and rewrites the local resource ids to those the server returns; the topic itself is
     * not posted. Returns the same topic on a well-formed reply and null when "data" is missing or
     * not an object.
     */
    @Deprecated
    @Override
    public Topic uploadTopicRes(MediaTopic topic,String topicEntityId) throws MException {
        HashMap<String, String> pathMap = new HashMap<>();
        pathMap.put(topic.getResourceId(), topic.getLocalPath());
        ThumbnailMediaTopic ttm = null;
        if (topic instanceof ThumbnailMediaTopic) {
            ttm = (ThumbnailMediaTopic) topic;
            pathMap.put(ttm.gettResourceId(), ttm.getThumbnailLocalPath());
            // When a compressed copy exists on disk, it replaces the original under the same main
            // resource id, so the server receives the compressed file while the reply is still
            // looked up by that id.
            if (FileUtil.isFileIsExist(ttm.getCompressedPath())) {
                pathMap.put(topic.getResourceId(), ttm.getCompressedPath());
            }
        }
        JsonObject responseData = upload(com.lornevo.runtime.Runtime.getInstance().getResServer(), null, pathMap);
        JsonElement dataElement = responseData.get("data");
        if (dataElement != null && dataElement.isJsonObject()) {
            JsonObject dataObject = dataElement.getAsJsonObject();
            if (dataObject != null && !dataObject.isJsonNull()) {
                // The reply's "data" object is keyed by the local ids that were sent as map keys,
                // and each entry's "rid" becomes the new id. Example: local id "a" with the entry
                // {"a":{"rid":"r9"}} sets the resource id to "r9"; an id without an entry keeps
                // its local value.
                JsonElement conElement = dataObject.get(topic.getResourceId());
                if (conElement != null && conElement.isJsonObject()) {
                    JsonElement ridElement = conElement.getAsJsonObject().get("rid");
                    if (ridElement != null) {
                        topic.setResourceId(ridElement.getAsString());
                    }
                }
                // ttm is the same object as topic after a cast, so the thumbnail id is looked up
                // after the main id has already been replaced; the two lookups use different keys
                // and do not interfere.
                if (ttm != null) {
                    conElement = dataObject.get(ttm.gettResourceId());
                    if (conElement != null && conElement.isJsonObject()) {
                        JsonElement ridElement = conElement.getAsJsonObject().get("rid");
                        if (ridElement != null) {
                            ttm.settResourceId(ridElement.getAsString());
                        }

                    }
                }
                return topic;
            }
        }
        return null;
    }

    /**
     * Serves only sessions of type TYPE_GROUPCHAT_REPO; any other session gets an empty map and no
     * request is made. offset and limit are sent as the fromTime and toTime parameters, and
     * pageSize is sent as size.
     */
    @Override
    public SortedMap<String, Message> getMessages(Session session, long offset, long limit, int pageSize) throws MException {
        if (!session.getType().equals(Session.TYPE_GROUPCHAT_REPO)) return new SortedMap<>(0);
        try {
            String data = HttpConnUtil.doGetRequest(GROUPCHAT_MAPPING_ROOT + "/topic/list?ptid=" + session.getId() + "&fromTime=" + offset + "&toTime=" + limit + "&size=" + pageSize);
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement topicsEle = responseData.get("topics");
            if (topicsEle == null || !topicsEle.isJsonArray()) throw new MException(20203, "Invalid JSON");
            JsonArray jsonArray = topicsEle.getAsJsonArray();
            SortedMap<String, Message> messageSortedMap = jsonArray.size() > 0 ? new SortedMap<String, Message>(jsonArray.size()) : new SortedMap<String, Message>(0);

            // Elements are read from last to first and inserted keyed by message id. Unlike the
            // topic fetchers, this reads the "ctype" key, and an unknown content type yields null
            // from the factory and is skipped quietly. A non-object element or a missing ctype
            // aborts the whole call with 20203.
            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                JsonElement jsonElement = jsonArray.get(i);
                if (jsonElement == null || !jsonElement.isJsonObject()) throw new MException(20203, "Invalid JSON");
                JsonObject topicobj = jsonElement.getAsJsonObject();
                JsonElement contentTypeEle = topicobj.get("ctype");
                if (contentTypeEle == null) throw new MException(20203, "Invalid JSON");
                Message message = Message.createInstanceByContentType(contentTypeEle.getAsString());
                if (message != null) {
                    message.fromJsonObject(topicobj);
                }
                if (message != null) {
                    messageSortedMap.put(message.getId(), message);
                }
            }
            return messageSortedMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20203, e.getMessage());
        }
    }

    /**
     * Only group-chat repository sessions are deleted on the server; for any other type the call
     * returns with no request and no error. The body names the message as "tid" and the session as
     * "ptid", the same parent key that getGroupChatTopic uses.
     */
    @Override
    public void deleteMessage(Message message, Session session) throws MException {
        try {
            if (!session.getType().equals(Session.TYPE_GROUPCHAT_REPO)) return;
            HttpConnUtil.doPostRequest(GROUPCHAT_MAPPING_ROOT + "/topicrepo/del", null, makeDeleteMessage(message.getId(), session.getId()));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20204, e.getMessage());
        }
    }

    @Override
    public void deleteMessageInSilence(Message message, String sessionId) {
    }


    @Override
    public void deleteTopic(String topicEntityId, String topicId) throws MException {
    }

    /**
     * Example: mid "m1" and sid "s2" give {"tid":"m1","ptid":"s2"}.
     */
    private String makeDeleteMessage(String mid, String sid) {
        return "{\"tid\":\"" + mid + "\",\"ptid\":\"" + sid + "\"}";
    }

    /**
     * Shared by both multipart paths; formContentsMap may be null, as uploadTopicRes passes it.
     * Transport failures map to 20202, the same code doSend uses, so the code alone does not tell
     * an upload failure from a post failure.
     */
    private JsonObject upload(String requestUrl, HashMap<String, String> formContentsMap, HashMap<String, String> pathMap) throws MException {
        try {
            String data = HttpConnUtil.doUpload(requestUrl, formContentsMap, pathMap);
            return JsonUtil.parseResponseData(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20202, e.getMessage());
        }
    }

    /**
     * Appends query parameters only for values that are present: type when the content type is
     * set, duration when set, and la and lo only when non-null and non-negative. Example: entity
     * "t1", type "image", duration null, la 30.5 and lo -1 give
     * <server>/rest/apis/chat/t1/uploadex?type=image&la=30.5.
     */
    private String getUploadUrl(TopicEntity toTopicEntity, MediaTopic mt, Boolean teIsDeleted, Double la, Double lo) {
        StringBuilder sb = new StringBuilder();
        sb.append(Conf.getAcuChatServer() + "/rest/apis/chat/" + toTopicEntity.getId() + "/uploadex?");
        if (mt.getContentType() != null) {
            sb.append("type=").append(mt.getContentType());
        }
        if (mt.getDuration() != null) {
            sb.append("&").append("duration=").append(mt.getDuration());
        }
        if (la != null && la >= 0) {
            sb.append("&").append("la=").append(la);
        }
        if (lo != null && lo >= 0) {
            sb.append("&").append("lo=").append(lo);
        }
        return sb.toString();
    }

    /**
     * Produces the JSON that doSend posts. "cid" carries the topic's current id, which for a topic
     * from createTopicTemplate is the local random UUID, and "teid" names the target entity. la
     * and lo appear whenever they are non-null, so, unlike in the upload URL, negative coordinates
     * are still sent here.
     */
    private String getChatTopic(String sid, Topic topic) {
        JsonObject json = new JsonObject();
        json.addProperty("cid", topic.getId());
        json.addProperty("teid", sid);
        json.addProperty("type", topic.getContentType());
        if (topic.getLa() != null) {
            json.addProperty("la", topic.getLa());
        }

        if (topic.getLo() != null) {
            json.addProperty("lo", topic.getLo());
        }

        // Text and voip content is sent as a JSON string via getAsString, which in Gson works only
        // for a primitive element and throws for an object or array; every other topic type embeds
        // its content element unchanged.
        if (topic instanceof TextTopic || topic instanceof VoipTopic) {
            json.addProperty("content", topic.toContentJsonElement().getAsString());
        } else {
            JsonElement element = topic.toContentJsonElement();
            json.add("content", element);
        }
        return json.toString();
    }

    /**
     * Wraps the message's send JSON under "message", together with the receiver id, the "raffi"
     * value and the message id as "cid".
     */
    private String getSingleChatTopic(Message message, String singleRemoteSid, String mAffilate) {
        JsonObject json = new JsonObject();
        json.add("message", message.toSendJsonObject());
        json.addProperty("receiverId", singleRemoteSid);
        json.addProperty("raffi", mAffilate);
        json.addProperty("cid", message.getId());
        return json.toString();
    }

    /**
     * Uses the same envelope as the single-chat form, but under "topic" and addressed by group id
     * as "ptid".
     */
    private String getGroupChatTopic(Message message, String groupId) {
        JsonObject json = new JsonObject();
        json.add("topic", message.toSendJsonObject());
        json.addProperty("ptid", groupId);
        json.addProperty("cid", message.getId());
        return json.toString();
    }

    /**
     * Posts to the URL in the first argument using HttpConnUtil's auto-retry variant, then
     * requires "time", "id" and "seq" in the parsed reply and copies them into t as create time,
     * id and sequence, in that order. The checks run one after another, so a reply missing "id"
     * still leaves the new create time set on t before the 20202 exception is thrown.
     */
    private Topic doSend(String destruct, String postContent, Topic t) throws MException {
        JsonObject obj;
        try {
            String data = HttpConnUtil.doPostRequestWithAutoRetry(destruct, null, postContent);
            obj = JsonUtil.parseResponseData(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20202, e.getMessage());
        }
        JsonElement element = obj.get("time");
        if (element != null) {
            t.setCreateTime(element.getAsLong());
        } else {
            throw new MException(20202, "Received json object is not have \"ctime\" key");
        }
        element = obj.get("id");
        if (element != null) {
            t.setId(element.getAsString());
        } else {
            throw new MException(20202, "Received json object is not have \"id\" key");
        }
        element = obj.get("seq");
        if (element != null) {
            t.setSequence(element.getAsLong());
        } else {
            throw new MException(20202, "Received json object is not have \"seq\" key");
        }
        return t;
    }

    /**
     * Builds an unsent topic: the factory picks the subclass for contentType, and the template
     * gets the runtime's terminal, a fresh random UUID as its id and, when a current user exists,
     * that user's id. getChatTopic later sends that UUID as "cid", before doSend replaces the id
     * with the server's.
     */
    @Override
    public Topic createTopicTemplate(String contentType) throws MException {
        Topic topic = Topic.createInstanceByContentType(contentType);
        if (topic == null) throw new MException(20201, "Unknow contentType");
        topic.setContentType(contentType);
        topic.setTerminal(com.lornevo.runtime.Runtime.getInstance().getTerminal());
        topic.setId(UUID.randomUUID().toString());
        if(com.lornevo.runtime.Runtime.getInstance().getCurrentUser()!=null){
            topic.setUserId(com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId());
        }
        return topic;
    }

    /**
     * Fetches one page for an entity with o = offset + 1, treating offset as the last sequence
     * already held: offset 120 and limit 20 request o=121&l=20. The result is keyed by sequence.
     */
    @Override
    public SortedMap<Long, Topic> getTopics(String teId, Long offset, Integer limit, boolean isDestrcuct, long curSeq,
                                            boolean isFromLodaMore, Boolean isNeedAbandonDBData) throws MException {
        try {
            String data = HttpConnUtil.doGetRequest(Conf.getAcuChatServer() + "/rest/apis/chat/" + teId + "/topics?o=" + (offset + 1) + "&l=" + limit);
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement topicsEle = responseData.get("topics");
            if (topicsEle == null || !topicsEle.isJsonArray()) throw new MException(20203, "Invalid JSON");
            JsonArray jsonArray = topicsEle.getAsJsonArray();
            SortedMap<Long, Topic> topicSortedMap = jsonArray.size() > 0 ? new SortedMap<Long, Topic>(jsonArray.size()) : new SortedMap<Long, Topic>(0);

            // Topics that reply to another message, keyed by the replied-to sequence
            HashMap<Long, Topic> needFixMap = new HashMap<>();
            // rmsgList keeps every replied-to sequence, duplicates included, while needFixMap
            // holds one topic per sequence. When two topics reply to the same message, the later
            // put wins; because the loop runs in reverse, that is the one earlier in the array,
            // and only it gets paired with the reply.
            ArrayList<Long> rmsgList = new ArrayList<>();
            Topic topic;

            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                JsonElement jsonElement = jsonArray.get(i);
                if (jsonElement == null || !jsonElement.isJsonObject()) throw new MException(20203, "Invalid JSON");
                JsonObject topicobj = jsonElement.getAsJsonObject();

                JsonElement contentTypeEle = topicobj.get("contentType");
                if (contentTypeEle == null) throw new MException(20203, "Invalid JSON");
                // An unknown content type gives null here; the fromJsonObject call that follows
                // then throws inside the try, so that element is logged and skipped instead of
                // failing the page.
                topic = Topic.createInstanceByContentType(contentTypeEle.getAsString());

                // The catch covers parsing, insertion and reply bookkeeping, so one malformed
                // topic is dropped and the rest are returned. The structural checks above, for a
                // non-object element or a missing contentType, still abort with 20203.
                try{
                    topic.fromJsonObject(topicobj);
                    topicSortedMap.put(topic.getSequence(), topic);
                    if(topic.getRmsgL()!=null) {
                        rmsgList.add(topic.getRmsgL());
                        needFixMap.put(topic.getRmsgL(), topic);
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                    System.out.println("Parse topic failed, " + e.getMessage() + " Topic " + topicobj.toString());
                }
            }

            // Fetch the replied-to topics and attach them to the replying topics
            Topic rTopic;
            GetReplyMessage getReplyMessage = new GetReplyMessage();
            // getReplyMsgS receives the entity id and all collected sequences. Its result is
            // walked by position from 0 to size - 1, and each returned topic is matched back
            // through its own sequence; a returned topic with no waiting replier is ignored.
            SortedMap<Long, Topic> txtRMsgS = getReplyMessage.getReplyMsgS(teId, rmsgList);
            for (int i = 0; i < txtRMsgS.size(); i++) {
                rTopic = txtRMsgS.get(i);
                topic = needFixMap.get(rTopic.getSequence());
                if(topic!=null)
                    getReplyMessage.processReplyMsg(topic, rTopic);

            }
            return topicSortedMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20203, e.getMessage());
        }
    }

    @Override
    public SortedMap<String, Topic> getDBTopics(String sessionId, Long offset, Integer limit, boolean isDestrcuct, long curSeq) throws MException {
        return null;
    }

    /**
     * Fetches the newest topics for many entities with a single POST, asking each entity for up to
     * limit topics after its latest known sequence. The reply holds one array per entity, under a
     * key rebuilt here from the same sequence and limit. Unlike the single-entity fetchers,
     * missing or malformed parts are logged and skipped instead of thrown, and the topics of all
     * entities share one map keyed by topic id.
     */
    @Override
    public SortedMap<String, Topic> getTopics4Prepare(SortedMap<String, TopicEntity> teMap, int limit) throws MException {

            try {
                String data = HttpConnUtil.doPostRequest(Conf.getAcuChatServer() + "/rest/apis/chat/topics", null, getPreparePostData(teMap, limit));
                JsonObject responseData = JsonUtil.parseResponseData(data);

                List<String> allKeyList = new ArrayList<>();
                Map<String, String> keyTeIdMap = new HashMap<>();
                for (int i = 0; i < teMap.size(); i++) {
                    TopicEntity te = teMap.get(i);
                    // Key example: entity "abc" with latest sequence 41 and limit 20 gives
                    // "range_42_20_abc", which matches the o and l that getPreparePostData sends
                    // for it.
                    allKeyList.add("range_"+ (te.getLastestSequence() + 1) + "_" + limit + "_" +te.getId());
                    // keyTeIdMap recovers the entity id from each key, so the reply lookup below
                    // asks the right entity.
                    keyTeIdMap.put("range_"+ (te.getLastestSequence() + 1) + "_" + limit + "_" +te.getId(), te.getId());
                }

                SortedMap<String ,Topic> topics=new SortedMap<>();
                for (String key : allKeyList) {
                    JsonElement topicsEle = responseData.get(key);
                    // An entity whose array is missing is skipped, so a gap for one entity does
                    // not drop the others.
                    if (topicsEle == null || !topicsEle.isJsonArray()) {System.out.println("Invalid JSON");continue;}

                    // Topics that reply to another message, keyed by the replied-to sequence
                    ArrayList<Long> rmsgList = new ArrayList<>();
                    HashMap<Long, Topic> needFixMap = new HashMap<>();
                    Topic topic;

                    JsonArray jsonArray = topicsEle.getAsJsonArray();
                    System.out.println("prepare the key= "+ key+" resutl topic size= "+ (jsonArray!=null?jsonArray.size():-1));
                    for (int i = jsonArray!=null ? jsonArray.size() - 1 : -1; i >= 0; i--) {
                        JsonElement jsonElement =jsonArray!=null? jsonArray.get(i):null;
                        if (jsonElement == null || !jsonElement.isJsonObject()) {System.out.println("Invalid JSON");continue;}
                        JsonObject topicobj = jsonElement.getAsJsonObject();

                        JsonElement contentTypeEle = topicobj.get("contentType");
                        if (contentTypeEle == null) {System.out.println("Invalid JSON");continue;}
                        topic = Topic.createInstanceByContentType(contentTypeEle.getAsString());
                        try{
                            topic.fromJsonObject(topicobj);
                            if(topic.getRmsgL()!=null) {
                                rmsgList.add(topic.getRmsgL());
                                needFixMap.put(topic.getRmsgL(), topic);
                            }
                            topics.put(topic.getId() , topic);
                        }catch (Throwable e){
                            e.printStackTrace();
                            System.out.println("Parse topic failed, " + e.getMessage() + " Topic " + topicobj.toString());
                        }
                    }

                    // Fetch the replied-to topics and attach them to the replying topics
                    Topic rTopic;
                    GetReplyMessage getReplyMessage = new GetReplyMessage();
                    // The reply lookup runs once per entity, so replied-to topics are searched
                    // only in the entity whose range produced the replier.
                    SortedMap<Long, Topic> txtRMsgS = getReplyMessage.getReplyMsgS(keyTeIdMap.get(key), rmsgList);
                    for (int i = 0; i < txtRMsgS.size(); i++) {
                        rTopic = txtRMsgS.get(i);
                        topic = needFixMap.get(rTopic.getSequence());
                        if(topic!=null)
                            getReplyMessage.processReplyMsg(topic, rTopic);
                    }
                }

                return topics;
            } catch (IOException e) {
                e.printStackTrace();
                throw new MException(20203, e.getMessage());
            }
    }

    // Body: {"range":[{"teid":"...","o":<next sequence>,"l":<limit>}, ...]}
    private String getPreparePostData(SortedMap<String, TopicEntity> teMap, int limit) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < teMap.size(); i++) {
            TopicEntity te= teMap.get(i);
            JsonObject json   = new JsonObject();
            json.addProperty("teid",te.getId());
            // "o" must stay lastestSequence + 1 and "l" must stay the same limit, because
            // getTopics4Prepare rebuilds the reply keys from these two values; if they differ,
            // that entity's topics are not found.
            json.addProperty("o",te.getLastestSequence()+1);
            json.addProperty("l",limit);
            array.add(json);
        }
        JsonObject json   = new JsonObject();
        json.add("range", array);
        return json.toString();
    }

    /**
     * Uses the same request and parsing as getTopics, but keys the result by topic id rather than
     * sequence. "&d=true" is added only when teIsDeleted is Boolean.TRUE; false or null send no d
     * parameter.
     */
    @Override
    public SortedMap<String, Topic> getTopicsByOffsetAndLimit(String teId, Long offset, Integer limit, Boolean teIsDeleted) throws MException {
        try {
            String url = Conf.getAcuChatServer() + "/rest/apis/chat/" + teId + "/topics?o=" + (offset + 1) + "&l=" + limit;
            if (teIsDeleted != null && teIsDeleted) {
                url += "&d=" + teIsDeleted;
            }

            String data = HttpConnUtil.doGetRequest(url);
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement topicsEle = responseData.get("topics");
            if (topicsEle == null || !topicsEle.isJsonArray()) throw new MException(20203, "Invalid JSON");
            JsonArray jsonArray = topicsEle.getAsJsonArray();
            SortedMap<String, Topic> topicSortedMap = jsonArray.size() > 0 ? new SortedMap<String, Topic>(jsonArray.size()) : new SortedMap<String, Topic>(0);

            // Topics that reply to another message, keyed by the replied-to sequence
            HashMap<Long, Topic> needFixMap = new HashMap<>();
            ArrayList<Long> rmsgList = new ArrayList<>();
            Topic topic;

            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                JsonElement jsonElement = jsonArray.get(i);
                if (jsonElement == null || !jsonElement.isJsonObject()) throw new MException(20203, "Invalid JSON");
                JsonObject topicobj = jsonElement.getAsJsonObject();

                JsonElement contentTypeEle = topicobj.get("contentType");
                if (contentTypeEle == null) throw new MException(20203, "Invalid JSON");
                topic = Topic.createInstanceByContentType(contentTypeEle.getAsString());
                try{
                    topic.fromJsonObject(topicobj);
                    if(topic.getRmsgL()!=null){
                        rmsgList.add(topic.getRmsgL());
                        needFixMap.put(topic.getRmsgL(),topic);
                    }
                    topicSortedMap.put(topic.getId(), topic);
                }catch (Throwable e){
                    e.printStackTrace();
                    System.out.println("Parse topic failed, " + e.getMessage() + " Topic " + topicobj.toString());
                    continue;
                }

            }


            // Fetch the replied-to topics and attach them to the replying topics
            Topic rTopic;
            GetReplyMessage getReplyMessage = new GetReplyMessage();
            SortedMap<Long, Topic> txtRMsgS = getReplyMessage.getReplyMsgS(teId, rmsgList);
            for (int i = 0; i < txtRMsgS.size(); i++) {
                rTopic = txtRMsgS.get(i);
                topic = needFixMap.get(rTopic.getSequence());
                if(topic!=null)
                    getReplyMessage.processReplyMsg(topic, rTopic);
            }

            return topicSortedMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20203, e.getMessage());
        }
    }

    /**
     * Sends the same request as getTopics, with a primitive offset, and also keys the result by
     * topic id; offset 0 and limit 50 request o=1&l=50.
     */
    @Override
    public SortedMap<String, Topic> getSyncTopics(String teId, long offset, Integer limit) throws MException {
        try {
            String data = HttpConnUtil.doGetRequest(Conf.getAcuChatServer() + "/rest/apis/chat/" + teId + "/topics?o=" + (offset + 1) + "&l=" + limit);
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement topicsEle = responseData.get("topics");
            if (topicsEle == null || !topicsEle.isJsonArray()) throw new MException(20203, "Invalid JSON");
            JsonArray jsonArray = topicsEle.getAsJsonArray();
            SortedMap<String, Topic> topicSortedMap = jsonArray.size() > 0 ? new SortedMap<String, Topic>(jsonArray.size()) : new SortedMap<String, Topic>(0);

            // Topics that reply to another message, keyed by the replied-to sequence
            HashMap<Long, Topic> needFixMap = new HashMap<>();
            ArrayList<Long> rmsgList = new ArrayList<>();
            Topic topic;

            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                JsonElement jsonElement = jsonArray.get(i);
                if (jsonElement == null || !jsonElement.isJsonObject()) throw new MException(20203, "Invalid JSON");
                JsonObject topicobj = jsonElement.getAsJsonObject();

                JsonElement contentTypeEle = topicobj.get("contentType");
                if (contentTypeEle == null) throw new MException(20203, "Invalid JSON");
                topic = Topic.createInstanceByContentType(contentTypeEle.getAsString());

                try{
                    topic.fromJsonObject(topicobj);
                    if(topic.getRmsgL()!=null){
                        rmsgList.add(topic.getRmsgL());
                        needFixMap.put(topic.getRmsgL(),topic);
                    }
                    topicSortedMap.put(topic.getId(), topic);
                }catch (Throwable e){
                    e.printStackTrace();
                    System.out.println("Parse topic failed, " + e.getMessage() + " Topic " + topicobj.toString());
                }
            }

            // Fetch the replied-to topics and attach them to the replying topics
            Topic rTopic;
            GetReplyMessage getReplyMessage = new GetReplyMessage();
            SortedMap<Long, Topic> txtRMsgS = getReplyMessage.getReplyMsgS(teId, rmsgList);
            for (int i = 0; i < txtRMsgS.size(); i++) {
                rTopic = txtRMsgS.get(i);
                topic = needFixMap.get(rTopic.getSequence());
                if(topic!=null)
                    getReplyMessage.processReplyMsg(topic, rTopic);
            }

            return topicSortedMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20203, e.getMessage());
        }
    }

    /**
     * Reports seq as read for the entity with a PUT that has r=seq in the query and no body. The
     * parsed reply is discarded, so success only means that neither the request nor the parsing
     * threw.
     */
    @Override
    public void readTopic(String teId, Long seq) throws MException {
        try {
            JsonUtil.parseResponseData(HttpConnUtil.doPutRequest(Conf.getAcuChatServer() + "/rest/apis/chat/" + teId + "/read?r=" + seq, null, null));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20205, "Read topic failed, " + e.getMessage());
        }
    }

    /**
     * Marks several entities read in one PUT. Example: the map {"t1":5,"t2":9} gives the body
     * {"tes":[{"teid":"t1","r":5},{"teid":"t2","r":9}]}, with entries in the map's iteration
     * order. A null or empty map yields a null body, and the PUT is still sent, without content.
     */
    @Override
    public void readTopicByMultiple(SortedMap<String, Long> multiple) throws MException {
        try {
            JsonUtil.parseResponseData(HttpConnUtil.doPutRequest(Conf.getAcuChatServer() + "/rest/apis/chat/read", null, getReadTopicsJson(multiple)));
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20205, "Read topic failed, " + e.getMessage());
        }
    }

    private String getReadTopicsJson(SortedMap<String, Long> multiple) {
        if(multiple == null || multiple.size() == 0) return null;
        JsonArray jsonArray = new JsonArray();
        for(Map.Entry<String, Long> entry : multiple.entrySet()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("teid", entry.getKey());
            jsonObject.addProperty("r", entry.getValue());
            jsonArray.add(jsonObject);
        }

        JsonObject jo = new JsonObject();
        jo.add("tes", jsonArray);
        return jo.toString();
    }

    /**
     * Asks the robot endpoint that AcuServerUtils resolves for the entity which users have read
     * the topic at sequence tSeq, paged by offst and limit. Each object in "readers" becomes a
     * SimpleUser in reply order, and non-object entries are skipped. A missing or non-array
     * "readers" throws 20206.
     */
    @Override
    public List<SimpleUser> getTopicReaders(String teId, long tSeq, int offst, int limit) throws MException {
        try{
            String data = HttpConnUtil.doPostRequest(AcuServerUtils.getRobotRequestMapping(teId), null, makeWhoReadData(tSeq, offst, limit));
            JsonObject obj = JsonUtil.parseResponseData(data);
            JsonElement element;
            if(obj == null || !obj.isJsonObject()) throw new MException(20206, "Invalid JSON from server response");
            element = obj.get("readers");
            if(element == null || !element.isJsonArray()) throw new MException(20206, "Invalid JSON from server response");
            List<SimpleUser> readers = Collections.emptyList();
            JsonArray jsonArray = element.getAsJsonArray();
            readers = jsonArray.size() > 0 ? new ArrayList<SimpleUser>(jsonArray.size()) : new ArrayList<SimpleUser>();
            for(int i = 0; i < jsonArray.size(); i ++) {
                element = jsonArray.get(i);
                if(element == null || !element.isJsonObject()) continue;
                SimpleUser reader = new SimpleUser();
                reader.fromJsonObject(element.getAsJsonObject());
                readers.add(reader);
            }
            return readers;
        }catch (IOException e){
            e.printStackTrace();
            throw new MException(20206, e.getMessage());
        }
    }

    /**
     * Example: tSeq 77, offst 0 and limit 20 give {"action":"readers","seq":77,"o":0,"l":20}.
     */
    private String makeWhoReadData(long tSeq, int offst, int limit) {
        JsonObject jo = new JsonObject();
        jo.addProperty("action", "readers");
        jo.addProperty("seq", tSeq);
        jo.addProperty("o", offst);
        jo.addProperty("l", limit);
        return jo.toString();
    }

    /**
     * Posts to the same robot endpoint with action "seqs" and maps each object in "result" to a
     * TopicReadCount keyed by its own seq, with the entity id set from the argument on each count.
     * Non-object entries are skipped; a missing or non-array "result" throws 20207.
     */
    @Override
    public SortedMap<Long, TopicReadCount> getReadCounts(String teId, Long[] seqs, boolean mForceFetch) throws MException {
        try{
            String data = HttpConnUtil.doPostRequest(AcuServerUtils.getRobotRequestMapping(teId), null, makeReadCountData(seqs));
            JsonObject obj = JsonUtil.parseResponseData(data);
            JsonElement element;
            if(obj == null || !obj.isJsonObject()) throw new MException(20207, "Invalid JSON from server response");
            element = obj.get("result");
            if(element == null || !element.isJsonArray()) throw new MException(20207, "Invalid JSON from server response");
            SortedMap<Long, TopicReadCount> readCounts = new SortedMap<>();
            JsonArray jsonArray = element.getAsJsonArray();
            JsonObject jsonObject;
            for(int i = 0; i < jsonArray.size(); i ++) {
                element = jsonArray.get(i);
                if(element == null || !element.isJsonObject()) continue;
                jsonObject = element.getAsJsonObject();
                TopicReadCount tRC = new TopicReadCount();
                tRC.fromJsonObject(jsonObject);
                tRC.setTeId(teId);
                readCounts.put(tRC.getSeq(), tRC);
            }
            return readCounts;
        }catch (IOException e){
            e.printStackTrace();
            throw new MException(20207, e.getMessage());
        }
    }

    /**
     * Each sequence becomes a JSON number by parsing its decimal text, so {5, 9} gives
     * {"action":"seqs","seqs":[5,9]}. A null element turns into the text "null" and is added as
     * JSON null, and a null array gives an empty "seqs".
     */
    private String makeReadCountData(Long[] seqs) {
        JsonObject jo = new JsonObject();
        jo.addProperty("action", "seqs");
        JsonArray jsonArray = new JsonArray();
        JsonParser parser = new JsonParser();
        if(seqs != null) {
            for(Long seq : seqs) {
                jsonArray.add(parser.parse("" + seq));
            }
        }
        jo.add("seqs", jsonArray);
        return jo.toString();
    }

    /**
     * Posts a wall-board page as multipart. "page" is always sent, "topic" is sent with
     * {"cat":categoryId} only when a category is given, and the files come from the topic's own
     * part map. The reply sets the create time and, when present, the topic id.
     */
    @Override
    public SortRichTopic sendWallBoradTopic(String categoryId, SortRichTopic wallBoardTopic) throws MException {
        try {
            String requestUrl = Conf.getAcuChatServer() + "/rest/apis/wallboardtopic";
            HashMap<String, String> content = new HashMap<>();
            if (categoryId != null) {
                content.put("topic", getCategoryJson(categoryId));
            }
            content.put("page", wallBoardTopic.toPageJson());
            String data = HttpConnUtil.doUploadWithContentByPost(requestUrl, content, wallBoardTopic.getMultiPartPathMap());
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement idE = responseData.get("topicId");
            if (idE != null) {
                wallBoardTopic.setId(idE.getAsString());
            }
            wallBoardTopic.setCreateTime(responseData.get("createTime").getAsLong());

            // "idmap" maps local media ids to server ids. Example: {"img1":"srv7"} renames image
            // "img1" to "srv7", while a video "v2" absent from the map stays "v2".
            JsonElement element = responseData.get("idmap");
            if (element != null && element.isJsonObject()) {
                JsonObject jsonObject = element.getAsJsonObject();
                JsonElement newId;
                newId = null;
                List<ImageNode> images = wallBoardTopic.getImageList();
                List<VideoNode> videos = wallBoardTopic.getVideoList();

                for (ImageNode image : images) {
                    newId = jsonObject.get(image.getId());
                    if (newId != null) image.setId(newId.getAsString());
                }
                for (VideoNode video : videos) {
                    newId = jsonObject.get(video.getId());
                    if (newId != null) video.setId(newId.getAsString());
                }
            }
            return wallBoardTopic;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20208, e.getMessage());
        }
    }

    @Override
    public SortedMap<Long, Topic> getWallBoardTopic(String createTime, int order, int pageSize) throws MException {
        return null;
    }

    private String getCategoryJson(String categoryId) {
        JsonObject jo = new JsonObject();
        jo.addProperty("cat", categoryId);
        return jo.toString();
    }

    /**
     * Both roots are computed once, from Conf.getAcuChatServer(), when the instance's field
     * initializers run, so they keep the server configured at construction; methods that call Conf
     * directly read it on every request. This root ends with a slash and callers append the entity
     * id directly, while the group-chat root has none and its callers start with "/".
     */
    private final String REQUEST_MAPPING_ROOT = Conf.getAcuChatServer() + "/rest/apis/chat/";
    private final String GROUPCHAT_MAPPING_ROOT = Conf.getAcuChatServer() + "/groupchat";

    /**
     * Starts a conference in the entity with call type t, and returns a VoipConfig built from the
     * reply's "config", or null when the reply has none. A "config" that is present but not an
     * object makes Gson's getAsJsonObject throw IllegalStateException, which is not converted to
     * MException.
     */
    @Override
    public VoipConfig startVoip2Server(String teId, int type) throws MException {
        try {
            String voipStart2ServerUrl = REQUEST_MAPPING_ROOT + teId + "/conference/start?t=" + type;
            String data = HttpConnUtil.doPostRequest(voipStart2ServerUrl, null, null);
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement element;
            VoipConfig voipConfig = null;
            if ((element = responseData.get("config")) != null) {
                voipConfig = new VoipConfig();
                voipConfig.fromJsonObject(element.getAsJsonObject());
            }
            return voipConfig;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20210, e.getMessage());
        }
    }

    /**
     * The entity id appears both in the path and as the topicEntityId query parameter, beside s
     * for the sender's user id and t for the type. For example, teId "t1", sender "u2" and type 1
     * give .../chat/t1/conference/join?topicEntityId=t1&s=u2&t=1. Reply handling matches
     * startVoip2Server.
     */
    @Override
    public VoipConfig joinVoip2Server(String sendTeId, String senderUid, int type) throws MException {
        try {
            String data = HttpConnUtil.doPostRequest(REQUEST_MAPPING_ROOT + sendTeId + "/conference/join?" + "topicEntityId=" + sendTeId + "&s=" + senderUid + "&t=" + type, null, null);
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement element;
            VoipConfig v = null;
            if ((element = responseData.get("config")) != null) {
                v = new VoipConfig();
                v.fromJsonObject(element.getAsJsonObject());
            }
            return v;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20215, e.getMessage());
        }
    }

    /**
     * Sends a DELETE that names the conference by teSid and the rejecting user, with the reason as
     * r. The reply is parsed but not used, and only an IOException is converted, to 20211, the
     * same code the WebRTC reject uses.
     */
    @Override
    public void rejectVoipInvite(String teId, String teSid, String selfUid, int reason) throws MException {
        try {
            String data = HttpConnUtil.doDeleteRequest(REQUEST_MAPPING_ROOT + teId + "/conference/" + teSid + "/user/" + selfUid + "/reject?r=" + reason);
            JsonObject responseData = JsonUtil.parseResponseData(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20211, e.getMessage());
        }
    }

    /**
     * Marks the conference answered with a PUT that carries t in the query and no body.
     */
    @Override
    public void answerVoipInvite(String teId, String teSid, int t) throws MException {
        try {
            String data = HttpConnUtil.doPutRequest(REQUEST_MAPPING_ROOT + teId + "/conference/" + teSid + "/answered?t=" + t, null, null);
            JsonObject responseData = JsonUtil.parseResponseData(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20212, e.getMessage());
        }
    }

    /**
     * The caller withdraws the conference with a DELETE on its cancel path; unlike the WebRTC
     * cancel, no type parameter is sent.
     */
    @Override
    public void cancelVoipByCaller(String teId, String teSid) throws MException {
        try {
            String data = HttpConnUtil.doDeleteRequest(REQUEST_MAPPING_ROOT + teId + "/conference/" + teSid + "/cancel");
            JsonObject responseData = JsonUtil.parseResponseData(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20213, e.getMessage());
        }
    }

    /**
     * Filters by type t and direction w. Unlike the other fetchers, the offset is sent unchanged,
     * so offset 120 requests o=120, not 121. Results are keyed by sequence, and every thrown
     * failure here uses 20214.
     */
    @Override
    public SortedMap<Long, Topic> getTopicsByType(String teId, Long offset, Integer limit, String type, String way, boolean isDestrcuct, long curSeq) throws MException {
        try {
            String data = HttpConnUtil.doGetRequest(Conf.getAcuChatServer() + "/rest/apis/chat/" + teId + "/topics?o=" + offset + "&l=" + limit + "&t=" + type + "&w=" + way);
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement topicsEle = responseData.get("topics");
            if (topicsEle == null || !topicsEle.isJsonArray()) throw new MException(20214, "Invalid JSON");
            JsonArray jsonArray = topicsEle.getAsJsonArray();
            SortedMap<Long, Topic> topicSortedMap = jsonArray.size() > 0 ? new SortedMap<Long, Topic>(jsonArray.size()) : new SortedMap<Long, Topic>(0);

            // Topics that reply to another message, keyed by the replied-to sequence
            HashMap<Long, Topic> needFixMap = new HashMap<>();
            ArrayList<Long> rmsgList = new ArrayList<>();
            Topic topic;

            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                JsonElement jsonElement = jsonArray.get(i);
                if (jsonElement == null || !jsonElement.isJsonObject()) throw new MException(20214, "Invalid JSON");
                JsonObject topicObj = jsonElement.getAsJsonObject();

                JsonElement contentTypeEle = topicObj.get("contentType");
                if (contentTypeEle == null) throw new MException(20214, "Invalid JSON");
                topic = Topic.createInstanceByContentType(contentTypeEle.getAsString());
                try{
                    topic.fromJsonObject(topicObj);
                    if(topic.getRmsgL()!=null){
                        needFixMap.put(topic.getRmsgL(), topic);
                        rmsgList.add(topic.getRmsgL());
                    }
                    topicSortedMap.put(topic.getSequence(), topic);
                }catch (Throwable e){
                    e.printStackTrace();
                    System.out.println("Parse topic failed, " + e.getMessage() + " Topic " + topicObj.toString());
                }

            }

            // Fetch the replied-to topics and attach them to the replying topics
            Topic rTopic;
            GetReplyMessage getReplyMessage = new GetReplyMessage();
            SortedMap<Long, Topic> txtRMsgS = getReplyMessage.getReplyMsgS(teId, rmsgList);
            for (int i = 0; i < txtRMsgS.size(); i++) {
                rTopic = txtRMsgS.get(i);
                topic = needFixMap.get(rTopic.getSequence());
                if(topic!=null)
                    getReplyMessage.processReplyMsg(topic, rTopic);
            }

            return topicSortedMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20214, e.getMessage());
        }
    }

    @Override
    public SortedMap<Long, Topic> getTopicsByTypeFromDB(String teId, Long offset, Integer limit, String type, String way, boolean isDestrcuct, long curSeq) throws MException {
        return null;
    }

    /**
     * WebRTC counterpart of startVoip2Server, on the rtc path. callType is concatenated as is, so
     * a null Integer would be sent as t=null; returns null when the reply has no "config".
     */
    @Override
    public WebRTCConfig startWebRTC2Server(String teId, Integer callType) throws MException {
        try {
            String webrtcStart2ServerUrl = REQUEST_MAPPING_ROOT + teId + "/rtc/start?t=" + callType;
            String data = HttpConnUtil.doPostRequest(webrtcStart2ServerUrl, null, null);
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement element;
            WebRTCConfig webRTCStartRequest = null;
            if ((element = responseData.get("config")) != null) {
                webRTCStartRequest = new WebRTCConfig();
                webRTCStartRequest.fromJsonObject(element.getAsJsonObject());
            }
            return webRTCStartRequest;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20216, e.getMessage());
        }
    }

    /**
     * Joins the entity's rtc session with an empty POST; unlike the voip join, it sends no sender
     * or type.
     */
    @Override
    public WebRTCConfig joinWebRTC2Server(String teId) throws MException {
        try {
            String data = HttpConnUtil.doPostRequest(REQUEST_MAPPING_ROOT  + teId + "/rtc/join", null, null);
            JsonObject responseData = JsonUtil.parseResponseData(data);
            JsonElement element;
            WebRTCConfig v = null;
            if ((element = responseData.get("config")) != null) {
                v = new WebRTCConfig();
                v.fromJsonObject(element.getAsJsonObject());
            }
            return v;
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20217, e.getMessage());
        }
    }

    /**
     * Has the same shape as rejectVoipInvite, on the rtc path, and shares its failure code 20211.
     */
    @Override
    public void rejectWebRTC2Server(String teId, String teSid, String selfUid, int reason) throws MException {
        try {
            String data = HttpConnUtil.doDeleteRequest(REQUEST_MAPPING_ROOT + teId + "/rtc/" + teSid + "/user/" + selfUid + "/reject?r=" + reason);
            JsonObject responseData = JsonUtil.parseResponseData(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20211, e.getMessage());
        }
    }

    /**
     * Unlike the voip cancel, this cancel carries the type t in the query.
     */
    @Override
    public void cancelWebRTC2Server(String teId, String teSid, int t) throws MException {
        try {
            String data = HttpConnUtil.doDeleteRequest(REQUEST_MAPPING_ROOT + teId + "/rtc/" + teSid + "/cancel?t="+t);
            JsonObject responseData = JsonUtil.parseResponseData(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20218, e.getMessage());
        }
    }

    /**
     * Marks the rtc session answered with a PUT that carries the call type and no body.
     */
    @Override
    public void answerWebRTC2Server(String teId, String teSid, int callType) throws MException {
        try {
            String data = HttpConnUtil.doPutRequest(REQUEST_MAPPING_ROOT + teId + "/rtc/" + teSid + "/answered?t=" + callType, null, null);
            JsonObject responseData = JsonUtil.parseResponseData(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20219, e.getMessage());
        }
    }

    /**
     * Reports a state change with a GET whose query carries the state; the parsed reply is
     * discarded.
     */
    @Override
    public void tellServerWebRtcStateUpdate(String teId, String teSid, int state) throws MException {
        try {
            String data = HttpConnUtil.doGetRequest(REQUEST_MAPPING_ROOT + teId + "/rtc/" + teSid + "/state?t=" + state);
            JsonObject responseData = JsonUtil.parseResponseData(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new MException(20220, e.getMessage());
        }
    }

    @Override
    public List<Message> getEmailMessage(String cid) throws MException {
        return null;
    }

    @Override
    public void deleteAllTopicsByTeId(String teId) throws MException {
    }
}
