/*
 * Abstract base for chat message payloads. It holds the fields every message shares, such as
 * sequence, parent entity id, content type, sender, coordinates, mentions, replied message and
 * reserve blob, and maps them to and from Gson JsonObjects. fromJsonObject only overwrites fields
 * whose keys are present, while toJsonObject writes the non-null ones and nests the replied
 * message under "rmsg". createInstanceByContentType turns a content-type string into a concrete
 * subclass through a factory. It falls back to a text topic carrying a localized notice when no
 * factory matches. Subclasses extend parsing, serialization and toForwardTopic by calling the
 * super method first, as ThumbnailMediaTopic does.
 */
package com.lornevo.data.msgs;

import android.net.Uri;
import android.util.Log;

import com.lornevo.Json;
import com.lornevo.data.DataObject;
import com.lornevo.data.RepliedMsg;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoReplyMsg;
import com.lornevo.data.msgs.factory.CancelCallFactory;
import com.lornevo.data.msgs.factory.ContactTopicFactory;
import com.lornevo.data.msgs.factory.EndCallFactory;
import com.lornevo.data.msgs.factory.ITopicFactory;
import com.lornevo.data.msgs.factory.LinkTopicFactory;
import com.lornevo.data.msgs.factory.LocationTopicFactory;
import com.lornevo.data.msgs.factory.MediaTopicFactory;
import com.lornevo.data.msgs.factory.MissCallFactory;
import com.lornevo.data.msgs.factory.RefuseCallFactory;
import com.lornevo.data.msgs.factory.ShareLocationTopicFactory;
import com.lornevo.data.msgs.factory.SortRichTopicFactory;
import com.lornevo.data.msgs.factory.StickeropicFactory;
import com.lornevo.data.msgs.factory.TCCCallTopicFactory;
import com.lornevo.data.msgs.factory.TcTopicFactory;
import com.lornevo.data.msgs.factory.TextTopicFactory;
import com.lornevo.data.msgs.factory.ThumbnailMediaTopicFactory;
import com.lornevo.data.msgs.factory.VoipTopicFactory;
import com.lornevo.data.reply.FileReplyMsg;
import com.lornevo.data.reply.ImageRepliedMsg;
import com.lornevo.data.reply.LinkReplyMsg;
import com.lornevo.data.reply.LocationReplyMsg;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.data.reply.VideoReplyContent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 代表消息本身，如文本、图片、音视频、地理位置信息等。
 */
public abstract class Topic extends DataObject {

    /***************** 以下是消息类型 *****************/
    public final static String CONTENTTYPE_TEXT = "text";
    /**
     * "rich" and "html" have no case in createInstanceByContentType, so they produce the
     * unsupported-type text topic.
     */
    public final static String CONTENTTYPE_RICHTEXT = "rich";
    public final static String CONTENTTYPE_IMAGE = "image";
    public final static String CONTENTTYPE_VIDEO = "video";
    public final static String CONTENTTYPE_AUDIO = "audio";
    public final static String CONTENTTYPE_FILE = "file";
    public final static String CONTENTTYPE_CONTACT = "contact";
    public final static String CONTENTTYPE_LOCATION = "location";
    public final static String CONTENTTYPE_LINK = "link";
    public final static String CONTENTTYPE_HTML = "html";
    public final static String CONTENTTYPE_VOICECALL = "voicecall";
    public final static String CONTENTTYPE_VIDEOCALL = "videocall";
    /**
     * The "tccall" value is mapped to TcTopicFactory in createInstanceByContentType.
     */
    public final static String CONTENTTYPE_ASSISTANT = "tccall";
    public final static String CONTENTTYPE_SYSTEM = "system";
    public final static String CONTENTTYPE_PTTCALL = "pttcall";
    public final static String CONTENTTYPE_AUDIOCALL = "audiocall";
    public final static String CONTENTTYPE_VIDEOCHAT = "videochat";
    public final static String CONTENTTYPE_SHARELOCATION = "sharelocation";
    public final static String CONTENTTYPE_STICKER = "sticker";
    public final static String CONTENTTYPE_SORTRICH = "sortrich"; // 分类消息

    // 呼叫
    public final static String CONTENT_TYPE_CALL = "call";
    // 取消呼叫
    public final static String CONTENT_TYPE_CANCEL_CALL = "cancelcall";
    // 结束呼叫
    public final static String CONTENT_TYPE_END_CALL = "endcall";
    // 忽略呼叫
    public final static String CONTENT_TYPE_MISS_CALL = "misscall";
    // 拒绝呼叫
    public final static String CONTENT_TYPE_REFUSE_CALL = "refusecall";

    /***************** 以上是消息类型 *****************/

    public final static String FIELD_CONTENT = "content";
    /**
     * The value under "from" is stored in the terminal field.
     */
    public final static String FIELD_COMEFROM = "from";
    public final static String FIELD_CONTENTTYPE = "contentType";
    public final static String FIELD_CREATETIME = "createTime";
    public final static String FIELD_PARENTTOPICID = "teid";

    public final static String FIELD_SEQUENCE = "seq";
    public final static String FIELD_USER = "user";

    /**
     * Latitude and longitude are read and written as numbers under these short keys.
     */
    public final static String FIELD_LATITUDE = "la";
    public final static String FIELD_LONGITUDE = "lo";

    public final static String FIELD_NAME = "name";
    public final static String FIELD_RECALLED = "recalled";

    /**
     * "at" holds a JSON array of strings, which is parsed into ats and kept as raw text in at.
     */
    public final static String FIELD_AT = "at";
    public final static String FIELD_BIG = "big";
    public final static String FIELD_CAPTION = "caption";
    public final static String FIELD_CID = "cid";
    public final static String FIELD_DURATION = "duration";
    public final static String FIELD_FILENAME = "filename";
    public final static String FIELD_LENGTH = "length";
    public final static String FIELD_ORIGINAL = "original";
    /**
     * When parsed, "rmsg" may be a plain id or an object carrying "seq". toJsonObject always
     * writes it as an object.
     */
    public final static String FIELD_REPLIED_MSG = "rmsg";
    public final static String FIELD_RID = "rid";
    public final static String FIELD_SEARCH_DELETED = "deleted";
    /**
     * "icon" is also used as the icon key of the replied message's user in toJsonObject.
     */
    public final static String FIELD_SEARCH_TEICON = "icon";
    public final static String FIELD_SEARCH_TETITLE = "title";
    public final static String FIELD_SMALL = "small";
    public final static String FIELD_TIME = "time";
    public final static String FIELD_TRID = "trid";

    private static final long serialVersionUID = -472894951545938051L;
    private final static String TAG = "Topic";
    /**
     * These names matter only for Gson's reflective (de)serialization. fromJsonObject and
     * toJsonObject use the FIELD_ constants directly.
     */
    @SerializedName(value = "seq")
    private Long sequence;//用于排序的一个值
    /**
     * Neither JSON method reads or writes this field. It is reached only through its accessors and
     * toString.
     */
    private Long sendingSeq;
    @SerializedName(value = "teid")
    private String topicEntityId;//主题Id
    /**
     * Text form of the replied message id, filled by processReplyMsg.
     */
    private String rmsg;// 已回复消息id
    private String content;// 消息内容
    private String terminal;// 来源平台
    protected String contentType;// 消息类型：文本、图片、视频等
    private long createTime;// 创建时间
    private String fileName;// 文件名
    /**
     * Numeric form of rmsg. It stays null unless rmsg parsed as a long, and toReplyMsgSeq returns
     * it as text.
     */
    private Long rmsgL;
    /**
     * Holds the mentioned ids. at keeps the same list as JSON array text, but setAts does not
     * refresh it; only fromJsonObject and toAtsJsonObject do.
     */
    private List<String> ats;

    private String at;
    private String cid;
    /**
     * Copied from the parsed user's id. toJsonObject writes it back as a plain string under
     * "user", which fromJsonObject ignores because it only accepts an object there.
     */
    private String userId;
    @SerializedName(value = "user")
    private SimpleUser user;
    /**
     * The three search fields are read by fromJsonObject but never written by toJsonObject.
     */
    private String searchTeTitle;
    private String searchTeIcon;

    private boolean searchDeleted;
    private boolean recalled;
    private Double la;
    private Double lo;
    /**
     * Never set by fromJsonObject, which keeps only the replied id. It is serialized in full by
     * toJsonObject.
     */
    private RepliedMsg mRepliedMsg;
    /**
     * Kept only in memory: neither JSON method nor toString touches it.
     */
    private Uri mUri;
    /**
     * Arrives as a JSON string holding JSON text and is turned back into text by toReserveString.
     */
    private Reserve reserve;

    public Long getRmsgL() {
        return rmsgL;
    }

    public void setRmsgL(Long rmsgL) {
        this.rmsgL = rmsgL;
    }

    public String getRmsg() {
        return rmsg;
    }

    public void setRmsg(String rmsg) {
        this.rmsg = rmsg;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        this.mUri = uri;
    }

    public String getAt() {
        return at;
    }

    public RepliedMsg getRepliedMsg() {
        return mRepliedMsg;
    }

    public void setRepliedMsg(RepliedMsg repliedMsg) {
        this.mRepliedMsg = repliedMsg;
    }

    /**
     * 是否是非服务器主键ID(UUID)
     */
    public boolean isLocalID() {
        // Ids of any other length, or none, count as local. For example, the 36-character UUID
        // string given by toForwardTopic returns true.
        return getId() == null || getId().length() != 24;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTopicEntityId() {
        return topicEntityId;
    }

    public void setTopicEntityId(String topicEntityId) {
        this.topicEntityId = topicEntityId;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Long getSendingSeq() {
        return sendingSeq;
    }

    public void setSendingSeq(Long sendingSeq) {
        this.sendingSeq = sendingSeq;
    }

    public Double getLa() {
        return la;
    }

    public void setLa(Double la) {
        this.la = la;
    }

    public Double getLo() {
        return lo;
    }

    public void setLo(Double lo) {
        this.lo = lo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isRecalled() {
        return recalled;
    }

    public void setRecalled(boolean recalled) {
        this.recalled = recalled;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by toJsonObject.
     */
    public List<String> getAts() {
        return ats;
    }

    public Reserve getReserve() {
        return reserve;
    }

    public void setReserve(Reserve reserve) {
        this.reserve = reserve;
    }

    public String toReserveString() {
        return reserve != null ? com.lornevo.Json.getInstance().toJson(reserve) : null;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {

        // isJsonObject is always true for a JsonObject instance, so only a null argument returns
        // early.
        if ((jo == null) || !jo.isJsonObject()) {
            return;
        }

        // Parent fields are read first, then the shared message fields below.
        super.fromJsonObject(jo);

        JsonElement from = jo.get(FIELD_COMEFROM);
        if (from != null) {
            this.terminal = from.getAsString();
        }

        JsonElement replyMsg = jo.get(FIELD_REPLIED_MSG);
        if (replyMsg != null) {
            processReplyMsg(replyMsg);
        }

        // Only a string-valued reserve containing JSON text is decoded. An object-valued reserve
        // is skipped and any earlier reserve is kept.
        JsonElement reserve = jo.get("reserve");
        if (reserve != null && reserve.isJsonPrimitive()) {
            if (!reserve.isJsonNull()) {
                String json = reserve.getAsString();
                this.reserve = com.lornevo.Json.getInstance().fromJson(json, Reserve.class);
            }
        }
        // at keeps the array's JSON text, for example ["u1","u2"]. ats is rebuilt as a fresh list
        // of its elements.
        JsonElement atElement = jo.get(FIELD_AT);
        if (atElement != null) {
            JsonArray array = atElement.getAsJsonArray();
            if (array != null) {
                at = array.toString();
                ats = new ArrayList<>();
                for (int i = 0; i < array.size(); i++) {
                    ats.add(array.get(i).getAsString());
                }
            }
        }
        // The content itself is not stored here. When content is an object, only its filename is
        // taken, and a string content leaves fileName unchanged.
        JsonElement content = jo.get(FIELD_CONTENT);
        if (content != null) {
            if (content.isJsonObject()) {
                JsonObject contentObj = content.getAsJsonObject();
                if (contentObj != null) {
                    JsonElement filename = contentObj.get(FIELD_FILENAME);
                    if (filename != null && !filename.isJsonNull()) {
                        this.fileName = filename.getAsString();
                    }
                }
            }
        }

        JsonElement contentType = jo.get(FIELD_CONTENTTYPE);
        if (contentType != null) {
            this.contentType = contentType.getAsString();
        }

        JsonElement createTime = jo.get(FIELD_CREATETIME);
        if (createTime != null) {
            this.createTime = createTime.getAsLong();
        }

        JsonElement parentTopicId = jo.get(FIELD_PARENTTOPICID);
        if (parentTopicId != null) {
            this.topicEntityId = parentTopicId.getAsString();
        }

        JsonElement seq = jo.get(FIELD_SEQUENCE);
        if (seq != null) {
            this.sequence = seq.getAsLong();
        }

        // Only an object under "user" is parsed. It replaces user and sets userId from its id,
        // while a string under "user", as toJsonObject writes it, changes neither.
        JsonElement userId = jo.get(FIELD_USER);
        if (userId != null && userId.isJsonObject()) {
            JsonObject userObj = userId.getAsJsonObject();
            user = new SimpleUser();
            user.fromJsonObject(userObj);
            this.userId = user.getId();
        }

        JsonElement la = jo.get(FIELD_LATITUDE);
        if (la != null) {
            this.la = la.getAsDouble();
        }

        JsonElement lo = jo.get(FIELD_LONGITUDE);
        if (lo != null) {
            this.lo = lo.getAsDouble();
        }

        // These search-only fields are filled only when present.
        JsonElement title = jo.get(FIELD_SEARCH_TETITLE);
        if (title != null) {
            this.searchTeTitle = title.getAsString();
        }
        JsonElement icon = jo.get(FIELD_SEARCH_TEICON);
        if (icon != null) {
            this.searchTeIcon = icon.getAsString();
        }
        JsonElement deleted = jo.get(FIELD_SEARCH_DELETED);
        if (deleted != null) {
            this.searchDeleted = deleted.getAsBoolean();
        }
        JsonElement cid = jo.get(FIELD_CID);
        if (cid != null) {
            this.cid = cid.getAsString();
        }
        // A missing "recalled" key leaves the current flag as it was.
        JsonElement recalled = jo.get(FIELD_RECALLED);
        if (recalled != null) {
            this.recalled = recalled.getAsBoolean();
        }
    }

    /**
     * The replied id is always kept as text. rmsgL is set only when that text parses as a long.
     * For example, "1024" gives 1024L, while a non-numeric id logs the error and leaves rmsgL as
     * it was. The replied message that toJsonObject writes as an object gives its seq.
     */
    private void processReplyMsg(JsonElement replyMsg) {
        try {
            this.rmsg = (replyMsg.isJsonObject() ? replyMsg.getAsJsonObject().get(FIELD_SEQUENCE) : replyMsg).getAsString();
            this.rmsgL = Long.valueOf(rmsg);
        } catch (Exception e) {
            Log.e(TAG, "processReplyMsg: ", e);
        }
    }

    @Override
    public JsonObject toJsonObject() {
        // The shared fields are added on top of whatever the parent already wrote.
        JsonObject jo = super.toJsonObject();
        if (this.content != null) {
            jo.addProperty(FIELD_CONTENT, this.content);
        }

        if (this.terminal != null) {
            jo.addProperty(FIELD_COMEFROM, this.terminal);
        }

        if (this.contentType != null) {
            jo.addProperty(FIELD_CONTENTTYPE, this.contentType);
        }

        // A createTime of 0 is treated as unset and omitted.
        if (this.createTime != 0) {
            jo.addProperty(FIELD_CREATETIME, this.createTime);
        }

        if (this.topicEntityId != null) {
            jo.addProperty(FIELD_PARENTTOPICID, this.topicEntityId);
        }

        if (this.sequence != null) {
            jo.addProperty(FIELD_SEQUENCE, this.sequence);
        }

        // Written as the bare id string, not as the user object that fromJsonObject accepts.
        if (this.userId != null) {
            jo.addProperty(FIELD_USER, this.userId);
        }
        // An empty list is still written as []. toAtsJsonObject, by contrast, returns null for it.
        if (ats != null) {
            JsonArray array = new JsonArray();
            for (String s : ats) {
                array.add(s);
            }
            jo.add(FIELD_AT, array);
        }

        // The replied message is written as a nested object under "rmsg", from which
        // fromJsonObject reads its seq.
        if (mRepliedMsg != null) {
            JsonObject replyJo = new JsonObject();

            replyJo.addProperty(FIELD_CONTENTTYPE, mRepliedMsg.getContentType());
            replyJo.addProperty(FIELD_CREATETIME, mRepliedMsg.getCreateTime());
            replyJo.addProperty("id", mRepliedMsg.getId());
            replyJo.addProperty(FIELD_SEQUENCE, mRepliedMsg.getSeq());
            replyJo.addProperty(FIELD_PARENTTOPICID, mRepliedMsg.getTeid());

            // The user object is attached only when the replied message has a user. Otherwise the
            // empty userJO is dropped.
            JsonObject userJO = new JsonObject();
            if (mRepliedMsg.getUser() != null) {
                userJO.addProperty("id", mRepliedMsg.getUser().getId());
                userJO.addProperty(FIELD_SEARCH_TEICON, mRepliedMsg.getUser().getIcon());
                userJO.addProperty(FIELD_NAME, mRepliedMsg.getUser().getName());
                replyJo.add(FIELD_USER, userJO);
            }

            // Image replies nest their content as an object. The other reply kinds below put a
            // string under "content".
            if (mRepliedMsg instanceof ImageRepliedMsg) {
                JsonObject imageContent = new JsonObject();
                ImageRepliedMsg.ImageReplyContent repliedMsgContent = ((ImageRepliedMsg) mRepliedMsg).getContent();
                if (repliedMsgContent != null) {
                    imageContent.addProperty(FIELD_LENGTH, repliedMsgContent.getLength());
                    imageContent.addProperty(FIELD_NAME, repliedMsgContent.getName());
                    imageContent.addProperty(FIELD_RID, repliedMsgContent.getRid());
                    imageContent.addProperty(FIELD_TRID, repliedMsgContent.getTrid());

                    JsonArray big = new JsonArray();
                    Integer[] bigSize = repliedMsgContent.getBig();
                    // Parsing the decimal text of each Integer gives a JSON number, so a big of
                    // {800, 600} becomes [800,600].
                    JsonParser jsonParser = new JsonParser();

                    // big is written only with exactly two entries. small is written whenever it
                    // is non-null, and a small of {1,2,3} becomes an empty array.
                    if (bigSize != null && bigSize.length == 2) {
                        big.add(jsonParser.parse("" + bigSize[0]));
                        big.add(jsonParser.parse("" + bigSize[1]));
                        imageContent.add(FIELD_BIG, big);
                    }
                    Integer[] smallSize = repliedMsgContent.getSmall();
                    if (smallSize != null) {
                        JsonArray small = new JsonArray();
                        if (smallSize.length == 2) {
                            small.add(jsonParser.parse("" + smallSize[0]));
                            small.add(jsonParser.parse("" + smallSize[1]));
                        }
                        imageContent.add(FIELD_SMALL, small);
                    }
                }
                // Added even when the image content is null, in which case it is an empty object.
                replyJo.add(FIELD_CONTENT, imageContent);
            }

            // Text replies store their text directly as the content string.
            if (mRepliedMsg instanceof TextReplyMsg) {
                replyJo.addProperty(FIELD_CONTENT, ((TextReplyMsg) mRepliedMsg).getContent());
            }
            // Location, file, link and video reply contents are serialized to JSON text and stored
            // as a string, not as a nested object.
            if (mRepliedMsg instanceof LocationReplyMsg) {
                LocationReplyMsg.LocationReplyContent repliedMsgContent = ((LocationReplyMsg) mRepliedMsg).getContent();
                replyJo.addProperty(FIELD_CONTENT, com.lornevo.Json.getInstance().toJson(repliedMsgContent));
            }
            if (mRepliedMsg instanceof FileReplyMsg) {
                FileReplyMsg.FileReplyContent repliedMsgContent = ((FileReplyMsg) mRepliedMsg).getContent();
                replyJo.addProperty(FIELD_CONTENT, com.lornevo.Json.getInstance().toJson(repliedMsgContent));
            }
            if (mRepliedMsg instanceof LinkReplyMsg) {
                LinkReplyMsg.LinkReplyContent repliedMsgContent = ((LinkReplyMsg) mRepliedMsg).getContent();
                replyJo.addProperty(FIELD_CONTENT, com.lornevo.Json.getInstance().toJson(repliedMsgContent));
            }
            if (mRepliedMsg instanceof VideoReplyMsg) {
                VideoReplyContent repliedMsgContent = ((VideoReplyMsg) mRepliedMsg).getContent();
                replyJo.addProperty(FIELD_CONTENT, com.lornevo.Json.getInstance().toJson(repliedMsgContent));
            }
            jo.add(FIELD_REPLIED_MSG, replyJo);
        }

        if (this.la != null) {
            jo.addProperty(FIELD_LATITUDE, this.la);
        }

        if (this.lo != null) {
            jo.addProperty(FIELD_LONGITUDE, this.lo);
        }
        if (this.cid != null) {
            jo.addProperty(FIELD_CID, this.cid);
        }

        // recalled is always written, including false, unlike the optional fields above.
        jo.addProperty(FIELD_RECALLED, this.recalled);

        return jo;
    }

    /**
     * Returns null for a null or empty list. Otherwise it also refreshes at, so ats ["a"] gives at
     * == ["a"] as text.
     */
    public JsonArray toAtsJsonObject() {
        JsonArray array = null;
        if (ats != null && ats.size() > 0) {
            array = new JsonArray();
            for (String s : ats) {
                array.add(s);
            }
            this.at = array.toString();
        }
        return array;
    }

    //用于replyMsg封装
    public String toReplyMsgSeq() {
        // rmsgL of 1024 gives "1024". The result is null when no numeric reply id was parsed.
        if (rmsgL == null) {
            return null;
        }
        return String.valueOf(rmsgL);
    }

    /**
     * Serializes the whole RepliedMsg through the shared Json instance, or returns null when there
     * is none.
     */
    public String toReplyMsg() {
        return mRepliedMsg != null ? com.lornevo.Json.getInstance().toJson(mRepliedMsg) : null;
    }

    /**
     * The base version returns a new empty object, and fromContentJsonElement ignores its input,
     * so the base class moves no content through this pair.
     */
    public JsonElement toContentJsonElement() {

        return new JsonObject();
    }

    public void fromContentJsonElement(JsonElement je) {

    }

    /**
     * Makes an empty instance of the same runtime class through reflection, which needs an
     * accessible no-arg constructor. If that fails it prints the trace and returns null. Only
     * contentType is copied, and id and cid share one fresh UUID, so isLocalID is true for the
     * copy. Subclasses add their own fields after calling this.
     */
    public Topic toForwardTopic() {
        Topic topic;
        try {
            topic = getClass().newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
        topic.setContentType(contentType);
        String id = UUID.randomUUID().toString();
        topic.setId(id);
        topic.setCid(id);
        return topic;
    }

    /**
     * Switching on a null String throws NullPointerException, so contentType must be non-null.
     * Several types share a factory, for example image and video both go to
     * ThumbnailMediaTopicFactory.
     */
    public static Topic createInstanceByContentType(String contentType) {

        ITopicFactory factory = null;

        switch (contentType) {
            case CONTENTTYPE_TEXT:
            case CONTENTTYPE_SYSTEM:
                factory = new TextTopicFactory();
                break;
            case CONTENTTYPE_IMAGE:
            case CONTENTTYPE_VIDEO:
                factory = new ThumbnailMediaTopicFactory();
                break;
            case CONTENTTYPE_FILE:
            case CONTENTTYPE_AUDIO:
                factory = new MediaTopicFactory();
                break;
            case CONTENTTYPE_CONTACT:
                factory = new ContactTopicFactory();
                break;
            case CONTENTTYPE_LOCATION:
                factory = new LocationTopicFactory();
                break;
            case CONTENTTYPE_LINK:
                factory = new LinkTopicFactory();
                break;
            case CONTENTTYPE_VOICECALL:
            case CONTENTTYPE_PTTCALL:
            case CONTENTTYPE_AUDIOCALL:
            case CONTENTTYPE_VIDEOCALL:
            case CONTENTTYPE_VIDEOCHAT:
                factory = new VoipTopicFactory();
                break;

            case CONTENTTYPE_SORTRICH:
                factory = new SortRichTopicFactory();
                break;
            case CONTENTTYPE_ASSISTANT:
                factory = new TcTopicFactory();
                break;
            case CONTENTTYPE_SHARELOCATION:
                factory = new ShareLocationTopicFactory();
                break;
            case CONTENTTYPE_STICKER:
                factory = new StickeropicFactory();
                break;
            case CONTENT_TYPE_CALL:
                factory = new TCCCallTopicFactory();
                break;
            case CONTENT_TYPE_CANCEL_CALL:
                factory = new CancelCallFactory();
                break;
            case CONTENT_TYPE_END_CALL:
                factory = new EndCallFactory();
                break;
            case CONTENT_TYPE_MISS_CALL:
                factory = new MissCallFactory();
                break;
            case CONTENT_TYPE_REFUSE_CALL:
                factory = new RefuseCallFactory();
                break;

            // An unknown type leaves factory null, which leads to the fallback below.
            default:
        }

        if (factory != null) {
            return factory.createTopic();
        } else {
            // 不支持的消息类型显示为提示文本
            TextTopic topic = (TextTopic) new TextTopicFactory().createTopic();
            topic.setText("Unsupported message type for current version.");
            // The English text is set first and replaced only when the current language code
            // starts with "zh", for example "zh-CN". A null language keeps English.
            if (com.lornevo.runtime.Runtime.getInstance().getCurLanguage() != null &&
                    com.lornevo.runtime.Runtime.getInstance().getCurLanguage().startsWith("zh")) {
                topic.setText("当前版本不支持该类型的消息。");
            }
            return topic;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public SimpleUser getUser() {
        // A missing user is replaced with the default one and stored, so later calls return that
        // same object.
        if (user == null) {
            user = SimpleUser.getDefaultSimpleUser();
        }
        return user;
    }

    public void setUser(SimpleUser author) {
        this.user = author;
    }

    public String getSearchTeTitle() {
        return searchTeTitle;
    }

    public void setSearchTeTitle(String searchTeTitle) {
        this.searchTeTitle = searchTeTitle;
    }

    public String getSearchTeIcon() {
        return searchTeIcon;
    }

    public void setSearchTeIcon(String searchTeIcon) {
        this.searchTeIcon = searchTeIcon;
    }

    public boolean isSearchDeleted() {
        return searchDeleted;
    }

    public void setSearchIsDeleted(boolean deleted) {
        this.searchDeleted = deleted;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }


    /**
     * at is not updated here. Call toAtsJsonObject to bring it in line with the new list.
     */
    public void setAts(List<String> ats) {
        this.ats = ats;
    }

    /**
     * Prints every field except mUri. It reads user directly, so unlike getUser it never fills in
     * the default user.
     */
    @Override
    public String toString() {
        return "Topic{" +
                "rmsg='" + rmsg + '\'' +
                ", rmsgL=" + rmsgL +
                ", reserve=" + reserve +
                ", content='" + content + '\'' +
                ", terminal='" + terminal + '\'' +
                ", contentType='" + contentType + '\'' +
                ", createTime=" + createTime +
                ", fileName='" + fileName + '\'' +
                ", ats=" + ats +
                ", at='" + at + '\'' +
                ", topicEntityId='" + topicEntityId + '\'' +
                ", sequence=" + sequence +
                ", sendingSeq=" + sendingSeq +
                ", userId='" + userId + '\'' +
                ", la=" + la +
                ", lo=" + lo +
                ", mRepliedMsg=" + mRepliedMsg +
                ", user=" + user +
                ", searchTeTitle='" + searchTeTitle + '\'' +
                ", searchTeIcon='" + searchTeIcon + '\'' +
                ", searchDeleted=" + searchDeleted +
                ", cid='" + cid + '\'' +
                ", recalled=" + recalled +
                '}';
    }
}
