package com.lornevo.data.msgs;

import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AcuServerUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 主题实体类, 可通过此实体获得主题基本信息<BR>
 * 目前所使用的Type类型包括<br/>
 * <tr/>ENTITYTYPE_FREECHAT   - 自由讨论主题对应类型<br/>
 * <tr/>ENTITYTYPE_SINGLECHAT - 好友消息对应类型<br/>
 * <tr/>ENTITYTYPE_EVENTCHAT  - 事件讨论主题对应类型<br/>
 * <tr/>ENTITYTYPE_SYSTEMCHAT - 系统消息, 例如企业动态/警报信息等等，指的是由系统指定ItemEntity消息的群组<br/>
 * <tr/>ENTITYTYPE_ADMINCHAT  - 管理员群, 只有群管理员才能看得到的群组, 通常由TeId/RelateType关联到另一个TopicEntity<br/>
 */
public class TopicEntity extends DataObject implements Serializable {

    /**
     * Keys of the event and search payloads, read by fromEventJsonObject,
     * fromEventJsonObjectHttpPreFetch and fromSearchTopicJsonObject. "te" is used only for the
     * nested topic in fromEventJsonObject.
     */
    private static final String FIELD_ADDTOPICENTITYEVENT_TOPICENTITY = "te";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE = "latestSeq";
    private static final String FIELD_ADDTOPICENTITYEVENT_ISADMIN = "admin";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE = "msg";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE = "msgtype";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME = "msgTime";
    private static final String FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE = "currentSeq";
    private static final String FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGEUSER = "msgUser";
    public static final String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGEUSERID = "msgUid";
    private static final String FIELD_ADDTOPICENTITYEVENT_MUTE = "mute";

    // 自由讨论主题对应类型
    public static final String ENTITYTYPE_FREECHAT = "freechat";

    // 好友消息对应类型
    public static final String ENTITYTYPE_SINGLECHAT = "singlechat";

    // 事件讨论主题对应类型
    public static final String ENTITYTYPE_EVENTCHAT = "event";

    // 系统消息, 例如企业动态/警报信息等等，指的是由系统指定ItemEntity消息的群组
    public static final String ENTITYTYPE_SYSTEMCHAT = "systemchat";

    // 管理员群, 只有群管理员才能看得到的群组, 通常由TeId/RelateType关联到另一个TopicEntity
    public static final String ENTITYTYPE_ADMINCHAT  = "adminchat";

    // 机器人Wallboard类型
    public static final String ENTITYTYPE_ROBOTPOST_WALLBOARD = "robotpost.wallboard";

    // 智能助手会话类型
    public static final String ENTITYTYPE_ASSISTANT = "assistant";

    public static final String ENTITYTYPE_LOCATIONALERT = "locationalert";



    //--------关联类型用--------
    public static final String RELATETYPE_LOCATION  = "location";
    public static final String RELATETYPE_DESTRUCT  = "destruct";

    /**
     * Values stored in updatedSequenceStatus, which stays null until one is set.
     */
    public static final int UPATEDSEQUENCESTATUS_SYNCED = 1;
    public static final int UPATEDSEQUENCESTATUS_PENDING = 0;
    public static final int UPATEDSEQUENCESTATUS_FAILED = -1;

    /**
     * The Permission of the Specific TE
     */
    public static class Permission implements Serializable{
        /**
         * REPLY_####
         */
        public static final int REPLY_DENNY = 0;
        public static final int REPLY_ALLOW = 1;
        public static final int REPLY_TOADMINS = 2;

        /**
         * DELETE_####
         */
        public static final int DELETE_DENNY = 0;
        public static final int DELETE_LEAVEGROUP = 1;
        public static final int DELETE_CACHEONLY = 2;
        public static final int DELETE_TERMINATE = 3;

        /**
         * UPDATE_####
         */
        public static final int UPDATE_DENY = 0;
        public static final int UPDATE_ALLOW = 1;

        /**
         * SHOWPARTICIPANT_####
         */
        public static final int SHOWPARTICIPANTS_DENNY = 0;
        public static final int SHOWPARTICIPANTS_ALLOW = 1;

        /**
         * PARTICIPANTPROFILE_ ####
         */
        public static final int PARTICIPANTPROFILE_DENNY = 0;
        public static final int PARTICIPANTPROFILE_ALLOW = 1;

        /**
         * ADDPARTICIPANTS_####
         */
        public static final int ADDPARTICIPANTS_DENNY = 0;
        public static final int ADDPARTICIPANTS_ONLEYADD = 1;
        public static final int ADDPARTICIPANTS_TONEW = 2;

        /**
         * DELETEPATICIPANTS_####
         */
        public static final int DELETEPARTICIPANTS_DENY = 0;
        public static final int DELETEPARTICIPANTS_ALLOW = 1;

        /**
         * CHATINCHAT_####
         */
        public static final int CHATINCHAT_DENNY = 0;
        public static final int CHATINCHAT_ALLOW = 1;

        /**
         * ADDTOSPRINGBOARD_####
         */
        public static final int ADDTOSPRINGBOARD_DENNY = 0;
        public static final int ADDTOSPRINGBOARD_ALLOW = 1;
        public static final int ADDTOSPRINGBOARD_FORCE = 200;

        /**
         * CHATFEATURES_####
         */
        public static final String  CHATFEATURES_TEXT       = "txt";
        public static final String  CHATFEATURES_IMAGE      = "img";
        public static final String  CHATFEATURES_CONTACT    = "con";
        public static final String  CHATFEATURES_LOCATION   = "loc";
        public static final String  CHATFEATURES_STICKER    = "sti";
        public static final String  CHATFEATURES_VIDEO      = "vid";
        public static final String  CHATFEATURES_LOCATIONALERT = "lrt";
        public static final String  CHATFEATURES_REPLYTOLATESTSENDER = "bre";

        /**
         * DESTRUCTMESSAGE_####
         */
        public static final int DESTRUCTMESSAGE_DENY = 0;
        public static final int DESTRUCTMESSAGE_ALLOW = 1;

        /**
         * REPORTLOCATION_
         */
        public static final int REPORTLOCATION_DENY = 0;
        public static final int REPORTLOCATION_ALLOW = 1;

        /**
         * Field Parse
         */
        public static final String FIELD_PERMISSION_DELETE = "del";
        public static final String FIELD_PERMISSION_UPDATE = "upd";
        public static final String FIELD_PERMISSION_SHOWPARTICIPANTS = "part";
        public static final String FIELD_PERMISSION_ADDPARTICIPANTS = "add";
        public static final String FIELD_PERMISSION_DELETEPARTICIPANTS = "delp";
        public static final String FIELD_PERMISSION_CHATINCHAT = "chat";
        public static final String FIELD_PERMISSION_REPLY = "re";
        public static final String FIELD_PERMISSION_CHATFEATURES = "func";
        public static final String FIELD_PERMISSION_ADDTOSPRINGBOARD = "spbd";
        public static final String FIELD_PERMISSION_PARTICIPANTPROFILE = "prof";
        public static final String FIELD_PERMISSION_DESTRUCTMESSAGE = "dmsg";
        public static final String FIELD_PERMISSION_REPORTLOCATION = "rloc";

        /**
         * Changing this value makes previously serialized Permission instances unreadable.
         */
        private static final long serialVersionUID = -6133516640081200830L;

        /**
         * These defaults apply whenever a key is missing from parsed JSON. Delete is cache-only,
         * and note edits and deletes default to the user's own. Participant deletion, message
         * destruction, location reporting and adding admins are denied. The other switches allow.
         * Each annotation name equals the FIELD_PERMISSION constant used by the manual parser, so
         * Gson and fromJsonObject read the same keys.
         */
        @SerializedName(FIELD_PERMISSION_DELETE)
        private int delete = DELETE_CACHEONLY;

        @SerializedName(FIELD_PERMISSION_UPDATE)
        private int update = UPDATE_ALLOW;

        @SerializedName(FIELD_PERMISSION_SHOWPARTICIPANTS)
        private int showParticipants = SHOWPARTICIPANTS_ALLOW;

        @SerializedName(FIELD_PERMISSION_ADDPARTICIPANTS)
        private int addParticipants = ADDPARTICIPANTS_ONLEYADD;

        @SerializedName(FIELD_PERMISSION_DELETEPARTICIPANTS)
        private int deleteParticipants = DELETEPARTICIPANTS_DENY;

        @SerializedName(FIELD_PERMISSION_CHATINCHAT)
        private int chatInChat = CHATINCHAT_ALLOW;

        @SerializedName(FIELD_PERMISSION_REPLY)
        private int reply = REPLY_ALLOW;

        @SerializedName(FIELD_PERMISSION_ADDTOSPRINGBOARD)
        private int addToSpringboard = ADDTOSPRINGBOARD_ALLOW;

        @SerializedName(FIELD_PERMISSION_PARTICIPANTPROFILE)
        private int participantProfile = PARTICIPANTPROFILE_ALLOW;

        @SerializedName(FIELD_PERMISSION_DESTRUCTMESSAGE)
        private int destructMessage = DESTRUCTMESSAGE_DENY;

        @SerializedName(FIELD_PERMISSION_REPORTLOCATION)
        private int reportLocation = REPORTLOCATION_DENY;

        /**
         * 是否开启添加公告
         */
        public static final String FIELD_PERMISSION_NOTE = "nt";

        public static final int NOTE_NENY = 0;
        public static final int NOTE_ALLOW = 1;

        @SerializedName(FIELD_PERMISSION_NOTE)
        private int showNote = NOTE_ALLOW;

        /**
         * 是否添加公告
         */
        public static final int ADDNOTE_NENY = 0;
        public static final int ADDNOTE_ALLOW = 1;

        public static final String FIELD_PERMISSION_ADDNOTE = "ant";

        @SerializedName(FIELD_PERMISSION_ADDNOTE)
        private int addNote = ADDNOTE_ALLOW;

        /**
         * 更新/删除某条公告
         */
        public static final int UPDATENOTE_NONE            = 0;
        public static final int UPDATENOTE_OWN             = 1;
        public static final int UPDATENOTE_EVERYONE        = 2;
        public static final String FIELD_PERMISSION_UPDATENOTE = "unt";

        @SerializedName(FIELD_PERMISSION_UPDATENOTE)
        private int updNote = UPDATENOTE_OWN;

        public static final int DELETENOTE_NONE            = 0;
        public static final int DELETENOTE_OWN             = 1;
        public static final int DELETENOTE_EVERYONE        = 2;
        public static final String FIELD_PERMISSION_DELETENOTE = "dnt";

        @SerializedName(FIELD_PERMISSION_DELETENOTE)
        private int delNote = DELETENOTE_OWN;


        /**
         * 删除某个评论
         */
        public static final int DELETECOMMENT_NONE         = 0;
        public static final int DELETECOMMENT_OWN          = 1;
        public static final int DELETECOMMENT_EVERYONE     = 2;
        public static final String FIELD_PERMISSION_DELETENOTECOMMENT = "dcmt";

        @SerializedName(FIELD_PERMISSION_DELETENOTECOMMENT)
        private int delComment = DELETECOMMENT_OWN;

        public static final int ADDADMIN_DENY            = 0;
        public static final int ADDADMIN_ALLOW           = 1;
        public static final String FIELD_PERMISSION_ADDADMINS = "adm";

        @SerializedName(FIELD_PERMISSION_ADDADMINS)
        private int addadmin = ADDADMIN_DENY;

        /**
         * The default feature list leaves out the location-alert and reply-to-latest-sender codes;
         * those appear only when a payload lists them.
         */
        @SerializedName(FIELD_PERMISSION_CHATFEATURES)
        private String[] chatFeatures = {
                CHATFEATURES_TEXT,
                CHATFEATURES_IMAGE,
                CHATFEATURES_CONTACT,
                CHATFEATURES_LOCATION,
                CHATFEATURES_STICKER,
                CHATFEATURES_VIDEO};


        public int getDelete() {
            return delete;
        }

        public void setDelete(int delete) {
            this.delete = delete;
        }

        public int getUpdate() {
            return update;
        }

        public void setUpdate(int update) {
            this.update = update;
        }

        public int getShowParticipants() {
            return showParticipants;
        }

        public void setShowParticipants(int showParticipants) {
            this.showParticipants = showParticipants;
        }

        public int getAddParticipants() {
            return addParticipants;
        }

        public void setAddParticipants(int addParticipants) {
            this.addParticipants = addParticipants;
        }

        public int getDeleteParticipants() {
            return deleteParticipants;
        }

        public void setDeleteParticipants(int deleteParticipants) {
            this.deleteParticipants = deleteParticipants;
        }

        public int getChatInChat() {
            return chatInChat;
        }

        public void setChatInChat(int chatInChat) {
            this.chatInChat = chatInChat;
        }

        public int getReply() {
            return reply;
        }

        public void setReply(int reply) {
            this.reply = reply;
        }

        public int getAddToSpringboard() {
            return addToSpringboard;
        }

        public void setAddToSpringboard(int addToSpringboard) {
            this.addToSpringboard = addToSpringboard;
        }

        public int getParticipantProfile() {
            return participantProfile;
        }

        public void setParticipantProfile(int participantProfile) {
            this.participantProfile = participantProfile;
        }

        public String[] getChatFeatures() {
            return chatFeatures;
        }

        public void setChatFeatures(String[] chatFeatures) {
            this.chatFeatures = chatFeatures;
        }

        public int getDestructMessage() {
            return destructMessage;
        }

        public void setDestructMessage(int destructMessage) {
            this.destructMessage = destructMessage;
        }

        public int getReportLocation() {
            return reportLocation;
        }

        public void setReportLocation(int reportLocation) {
            this.reportLocation = reportLocation;
        }

        public int getShowNote() {
            return showNote;
        }

        public void setShowNote(int showNote) {
            this.showNote = showNote;
        }

        public int getAddNote() {
            return addNote;
        }

        public void setAddNote(int addNote) {
            this.addNote = addNote;
        }

        public int getUpdNote() {
            return updNote;
        }

        public void setUpdNote(int updNote) {
            this.updNote = updNote;
        }

        public int getDelNote() {
            return delNote;
        }

        public void setDelNote(int delNote) {
            this.delNote = delNote;
        }

        public int getDelComment() {
            return delComment;
        }

        public void setDelComment(int delComment) {
            this.delComment = delComment;
        }

        public int getAddadmin() {
            return addadmin;
        }

        public void setAddadmin(int addadmin) {
            this.addadmin = addadmin;
        }

        /**
         * Overwrites only the permissions whose keys are present; missing keys keep their current
         * values, which on a new instance are the defaults. Every present value must be numeric,
         * except "func", which must be an array of strings.
         */
        public void fromJsonObject(JsonObject jo) {
            if (jo != null && jo.isJsonObject()) {
                JsonElement jsonElement = jo.get(FIELD_PERMISSION_DELETE);
                if (jsonElement != null) {
                    this.delete = jsonElement.getAsInt();
                }
                jsonElement = jo.get(FIELD_PERMISSION_UPDATE);
                if (jsonElement != null) {
                    this.update = jsonElement.getAsInt();
                }
                jsonElement = jo.get(FIELD_PERMISSION_SHOWPARTICIPANTS);
                if (jsonElement != null) {
                    this.showParticipants = jsonElement.getAsInt();
                }
                jsonElement = jo.get(FIELD_PERMISSION_ADDPARTICIPANTS);
                if (jsonElement != null) {
                    this.addParticipants = jsonElement.getAsInt();
                }
                jsonElement = jo.get(FIELD_PERMISSION_DELETEPARTICIPANTS);
                if (jsonElement != null) {
                    this.deleteParticipants = jsonElement.getAsInt();
                }
                jsonElement = jo.get(FIELD_PERMISSION_CHATINCHAT);
                if (jsonElement != null) {
                    this.chatInChat = jsonElement.getAsInt();
                }
                jsonElement = jo.get(FIELD_PERMISSION_REPLY);
                if (jsonElement != null) {
                    this.reply = jsonElement.getAsInt();
                }
                jsonElement = jo.get(FIELD_PERMISSION_ADDTOSPRINGBOARD);
                if (jsonElement != null) {
                    this.addToSpringboard = jsonElement.getAsInt();
                }
                jsonElement = jo.get(FIELD_PERMISSION_PARTICIPANTPROFILE);
                if (jsonElement != null) {
                    this.participantProfile = jsonElement.getAsInt();
                }

                jsonElement = jo.get(FIELD_PERMISSION_CHATFEATURES);
                if (jsonElement != null) {
                    // A present feature list replaces the whole array. An empty JSON array
                    // therefore leaves no features at all rather than the defaults.
                    JsonArray ja = jsonElement.getAsJsonArray();
                    if (ja != null) {
                        this.chatFeatures = new String[ja.size()];
                        for (int i = 0; i < ja.size(); i++) {
                            this.chatFeatures[i] = ja.get(i).getAsString();
                        }
                    }
                }

                jsonElement = jo.get(FIELD_PERMISSION_DESTRUCTMESSAGE);
                if (jsonElement != null) {
                    this.destructMessage = jsonElement.getAsInt();
                }

                jsonElement = jo.get(FIELD_PERMISSION_REPORTLOCATION);
                if (jsonElement != null) {
                    this.reportLocation = jsonElement.getAsInt();
                }

                jsonElement = jo.get(FIELD_PERMISSION_NOTE);
                if (jsonElement != null) {
                    this.showNote = jsonElement.getAsInt();
                }

                jsonElement = jo.get(FIELD_PERMISSION_ADDNOTE);
                if (jsonElement != null) {
                    this.addNote = jsonElement.getAsInt();
                }

                jsonElement = jo.get(FIELD_PERMISSION_UPDATENOTE);
                if (jsonElement != null) {
                    this.updNote = jsonElement.getAsInt();
                }

                jsonElement = jo.get(FIELD_PERMISSION_DELETENOTE);
                if (jsonElement != null) {
                    this.delNote = jsonElement.getAsInt();
                }

                jsonElement = jo.get(FIELD_PERMISSION_DELETENOTECOMMENT);
                if (jsonElement != null) {
                    this.delComment = jsonElement.getAsInt();
                }

                jsonElement = jo.get(FIELD_PERMISSION_ADDADMINS);
                if (jsonElement != null) {
                    this.addadmin = jsonElement.getAsInt();
                }




            }

        }

        /**
         * Always returns a JsonObject, although the declared type is Object.
         */
        public Object toJsonObject() {
            JsonObject jo = new JsonObject();
            jo.addProperty(FIELD_PERMISSION_DELETE, this.delete);
            jo.addProperty(FIELD_PERMISSION_UPDATE, this.update);
            jo.addProperty(FIELD_PERMISSION_SHOWPARTICIPANTS, this.showParticipants);
            jo.addProperty(FIELD_PERMISSION_ADDPARTICIPANTS, this.addParticipants);
            jo.addProperty(FIELD_PERMISSION_DELETEPARTICIPANTS, this.deleteParticipants);
            jo.addProperty(FIELD_PERMISSION_CHATINCHAT, this.chatInChat);
            jo.addProperty(FIELD_PERMISSION_REPLY, this.reply);
            jo.addProperty(FIELD_PERMISSION_ADDTOSPRINGBOARD, this.addToSpringboard);
            jo.addProperty(FIELD_PERMISSION_PARTICIPANTPROFILE, this.participantProfile);

            // A null or empty feature list omits the "func" key. Parsing this output into a new
            // Permission then brings back the default features rather than none.
            if((this.chatFeatures != null) && (this.chatFeatures.length > 0)) {
                JsonArray cf = new JsonArray();
                JsonParser jp = new JsonParser();
                for(String exp : this.chatFeatures) {
                    // Each code goes through JsonParser instead of being added as a string, so its
                    // JSON type is whatever the code text parses as.
                    cf.add(jp.parse(exp));
                }


                jo.add(FIELD_PERMISSION_CHATFEATURES, cf);
            }

            jo.addProperty(FIELD_PERMISSION_DESTRUCTMESSAGE, this.destructMessage);
            jo.addProperty(FIELD_PERMISSION_REPORTLOCATION, this.reportLocation);
            jo.addProperty(FIELD_PERMISSION_NOTE, this.showNote);
            jo.addProperty(FIELD_PERMISSION_ADDNOTE, this.addNote);
            jo.addProperty(FIELD_PERMISSION_UPDATENOTE, this.updNote);
            jo.addProperty(FIELD_PERMISSION_DELETENOTE, this.delNote);
            jo.addProperty(FIELD_PERMISSION_DELETENOTECOMMENT, this.delComment);
            jo.addProperty(FIELD_PERMISSION_ADDADMINS, this.addadmin);
            return jo;
        }
    }

    /**
     * Changing this value makes previously serialized TopicEntity instances unreadable.
     */
    private static final long serialVersionUID = 3588224177841928144L;

    private final String FIELD_TITLE = "title";

    private final String FIELD_CREATETIME = "createTime";

    private final String FIELD_ICON = "icon";

    private final String FIELD_TYPE = "type";

    private final String FIELD_UPDATETIME = "updateTime";

    private final String FIELD_URL = "url";

    private final String FIELD_PERMISSION="perm";

    final String FIELD_ID = "id";

    private final String FIELD_OBJ = "obj";

    private final String FIELD_PARTICIPANTS = "participants";

    private final String FIELD_ADMINUSERIDS = "adminUserIds";

    private final String FIELD_CATEGORIES = "categories";

    private final String FIELD_ADMINCHATREQUEST_RELATETOTOPICENTITYID = "relate";

    private final String FIELD_ADMINCHATREQUEST_RELATETYPE = "rtype";

    private final String FIELD_CREATOR = "creator";

    private final String FIELD_SHARELOCATION = "shareLocation";

    final String FIELD_RSTIME = "rstime";

    /**
     * title			标题
     */
    @SerializedName("title")
    private String title;

    /**
     * icon			图标
     */
    @SerializedName("icon")
    private String icon;

    /**
     * type			主题类型
     */
    @SerializedName("type")
    private String type;

    /**
     * url			主题URL
     */
    @SerializedName("url")
    private String url;

    @SerializedName("creator")
    private String creatorUId;

    /**
     * createTime	创建时间
     */
    @SerializedName("createTime")
    private Long createTime;

    @SerializedName("updateTime")
    private Long updateTime;

    @SerializedName("perm")
    private Permission perm;

    /**
     * Under Gson the "participants" key maps to this id array. fromJsonObject reads the same key
     * as an array of objects and fills both pIds and participants from it.
     */
    @SerializedName("participants")
    private String[] pIds;

    private ContactUserGroup[] participants;

    private Category[] categories;

    private SimpleUser[] admins;

    private long mcseq;

    private String relateType;
    private String relateTeId;

    /**
     * Highest known message sequence; getUnread measures unread messages from this value against
     * currentSequence.
     */
    private Long lastestSequence;

    private Long currentSequence;
    private Long updatedCurrentSequence;

    private boolean isLastMsgRecalled;
    private Long recalledSequence;

    /**
     * A new instance starts with notification on.
     */
    private boolean isNeedNotify = true;

    private Integer updatedSequenceStatus;

    private Boolean isAdmin;

    private String latestTextMessage;

    // 最好把类型封装一下
    private String latestMessageType;

    private Long latestMessageTime;

    private String latestMessageUserId;

    private Boolean mute;

    private int shareLocation;

    private SimpleUser latesMsgUser;

    private int unread; //分组群消息未读数

    private int tempUnread; //分组中的指定人@信息

    /**
     * Starts at the maximum constant until a real position is set.
     */
    private Long myReadCountSeq = AcuServerConstant.MAX_MYREADCOUNTSEQ;//自己未读消息的上标点

    /**
     * Defaults to 0 rather than null, so getRstime returns null only if null is set explicitly.
     */
    private Long rstime = 0l;//读取时间

    public String getAtContent() {
        return atContent;
    }

    public void setAtContent(String atContent) {
        this.atContent = atContent;
    }

    private String atContent; //@的信息

    public boolean isNeedNotify() {
        return isNeedNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        isNeedNotify = needNotify;
    }

    public long getMcseq() {
        return mcseq;
    }

    public void setMcseq(long mcseq) {
        this.mcseq = mcseq;
    }

    public int getUnread() {
        // Each call recomputes unread and stores it in the field, so toString shows the value from
        // the last call. With both sequences set it is latest minus current: 120 and 115 give 5.
        // With only the latest sequence, the whole latest value counts as unread. With no latest
        // sequence it is 0. The long result is cast to int.
        if (lastestSequence != null && currentSequence != null){
            unread = (int) (lastestSequence - currentSequence);
        }else if(lastestSequence!=null){
            unread = (int) (long) lastestSequence;
        }else{
            unread  = 0;
        }
        return unread;
    }

    /**
     * Compared with currentSequence in isShowAsisstantUnread; it is never filled by the JSON
     * parsers here.
     */
    private long latestRedDotSeq; //最新辅助红点seq

    //手动设置本地添加的辅助标记，优先级最高
    public boolean isShowUnreadUseForAssistant;

    public boolean isShowUnreadUseForAssistant() {
        return isShowUnreadUseForAssistant;
    }

    public void setShowUnreadUseForAssistant(boolean showUnreadUseForAssistant) {
        isShowUnreadUseForAssistant = showUnreadUseForAssistant;
    }

    public boolean isShowAsisstantUnread(){
        // Side effect: a null currentSequence is replaced with 0 and kept, so getCurrentSequence
        // returns 0 instead of null from then on.
        if(currentSequence == null){
            currentSequence = 0L;
        }
        // The red dot shows when the red-dot sequence is past the read position (8 against 5 gives
        // true). It also shows whenever the manual assistant flag is set, whatever the sequences
        // are.
        return latestRedDotSeq > currentSequence || isShowUnreadUseForAssistant;
    }

    public int getTempUnread() {
        // A negative stored count is reported as 0. The field keeps the negative value, and
        // toString prints that raw value.
        return Math.max(tempUnread, 0);
    }

    public void setTempUnread(int tempUnread) {
        this.tempUnread = tempUnread;
    }

    public TopicEntity() {
        super();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * A null type reads as "", so callers can compare it without a null check.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getCreatorUId() {
        return creatorUId;
    }

    public void setCreatorUId(String creatorUId) {
        this.creatorUId = creatorUId;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        // A null update time reads as 0.
        return updateTime == null ? 0 : updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Permission getPerm() {
        return perm;
    }

    public void setPerm(Permission perm) {
        this.perm = perm;
    }

    public Long getLastestSequence() {
        return lastestSequence;
    }

    public void setLastestSequence(Long lastestSequence) {
        this.lastestSequence = lastestSequence;
    }

    public Long getCurrentSequence() {
        return currentSequence;
    }

    public void setCurrentSequence(Long currentSequence) {
        this.currentSequence = currentSequence;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getLatestTextMessage() {
        return latestTextMessage;
    }

    public void setLatestTextMessage(String latestTextMessage) {
        // The text is stored in shortened form via AcuServerUtils; the JSON parsers assign the
        // field directly and skip this.
        this.latestTextMessage = AcuServerUtils.getShortLatestText(latestTextMessage);
    }

    public String getLatestMessageType() {
        return latestMessageType;
    }

    public void setLatestMessageType(String latestMessageType) {
        this.latestMessageType = latestMessageType;
    }

    public Long getLatestMessageTime() {
        // A null message time reads as 0.
        return latestMessageTime == null ? 0 : latestMessageTime;
    }

    public void setLatestMessageTime(Long latestMessageTime) {
        this.latestMessageTime = latestMessageTime;
    }

    public String getLatestMessageUserId() {
        return latestMessageUserId;
    }

    public void setLatestMessageUserId(String latestMessageUserId) {
        this.latestMessageUserId = latestMessageUserId;
    }

    public Boolean getMute() {
        return mute;
    }

    public void setMute(Boolean mute) {
        this.mute = mute;
    }

    public int getShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(int shareLocation) {
        this.shareLocation = shareLocation;
    }

    public SimpleUser getLatesMsgUser() {
        return latesMsgUser;
    }

    public void setLatesMsgUser(SimpleUser latesMsgUser) {
        // A null user is replaced with the default SimpleUser, so after this setter the getter
        // never returns null.
        this.latesMsgUser = latesMsgUser == null ? SimpleUser.getDefaultSimpleUser() : latesMsgUser;
    }

    public ContactUserGroup[] getParticipants() {
        return participants;
    }

    public SimpleUser[] getAdmins() {
        return admins;
    }

    public void setAdmins(SimpleUser[] admins) {
        this.admins = admins;
    }

    public void setParticipants(ContactUserGroup[] participants) {
        this.participants = participants;
    }

    public String getRelateType() {
        return relateType;
    }

    public void setRelateType(String relateType) {
        this.relateType = relateType;
    }

    public String getRelateTeId() {
        return relateTeId;
    }

    public void setRelateTeId(String relateTeId) {
        this.relateTeId = relateTeId;
    }

    public String[] getpIds() {
        return pIds;
    }

    public void setpIds(String[] pIds) {
        this.pIds = pIds;
    }

    public Category[] getCategories() {
        return categories;
    }

    public void setCategories(Category[] categories) {
        this.categories = categories;
    }

    public Long getRstime() {
        return rstime;
    }

    public void setRstime(Long rstime) {
        this.rstime = rstime;
    }

    public long getLatestRedDotSeq() {
        return latestRedDotSeq;
    }

    public void setLatestRedDotSeq(long latestRedDotSeq) {
        this.latestRedDotSeq = latestRedDotSeq;
    }

    /**
     * Merges a topic payload into this instance. A key that is absent keeps the current value,
     * except perm, which is always replaced. Keys other than categories and the two relate fields
     * must not carry an explicit JSON null, because their getAs calls throw on it.
     */
    @Override
    public void fromJsonObject(JsonObject jsonObject) {

        if (jsonObject != null && jsonObject.isJsonObject()) {
            super.fromJsonObject(jsonObject);

            JsonElement jsonElement = jsonObject.get(FIELD_TITLE);
            if(jsonElement != null) {
                title = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_CREATETIME);
            if(jsonElement != null) {
                createTime = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ICON);
            if(jsonElement != null) {
                icon = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_TYPE);
            if(jsonElement != null) {
                type = jsonElement.getAsString();
            }
            jsonElement = jsonObject.get(FIELD_UPDATETIME);
            if(jsonElement != null) {
                updateTime = jsonElement.getAsLong();
            }
            jsonElement = jsonObject.get(FIELD_URL);
            if(jsonElement != null) {
                url = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_CREATOR);
            // Only an object-valued creator is read, and its id is taken. A plain string under
            // "creator" is ignored by this parser, even though the Gson annotation on creatorUId
            // maps that same key.
            if(jsonElement != null && jsonElement.isJsonObject()) {
                SimpleUser creator = new SimpleUser();
                creator.fromJsonObject(jsonElement.getAsJsonObject());

                creatorUId = creator.getId();
            }

            jsonElement = jsonObject.get(FIELD_PERMISSION);

            // A fresh Permission with its defaults is built on every parse and always assigned. A
            // payload without "perm" therefore resets earlier permissions to the defaults instead
            // of keeping them.
            Permission permission = new Permission();

            if (jsonElement != null){
                // "perm" must be a JSON object; getAsJsonObject throws on anything else.
                permission.fromJsonObject(jsonElement.getAsJsonObject());
            }

            this.perm = permission;

            jsonElement = jsonObject.get(FIELD_ADMINUSERIDS);
            if (jsonElement != null) {

                // A non-array value leaves admins as it was. Every entry must be a JSON object,
                // because getAsJsonObject throws otherwise; participants, by contrast, skip such
                // entries.
                if (jsonElement.isJsonArray()){
                    JsonArray jsonArray = jsonElement.getAsJsonArray();
                    admins = new SimpleUser[jsonArray.size()];
                    for(int i = 0; i < jsonArray.size(); i++) {

                        JsonElement addmin = jsonArray.get(i);
                        SimpleUser user = new SimpleUser();
                        user.fromJsonObject(addmin.getAsJsonObject());

                        admins[i] = user;
                    }
                }

            }


            jsonElement = jsonObject.get(FIELD_PARTICIPANTS);
            if(jsonElement != null) {
                if(jsonElement.isJsonArray()) {
                    JsonArray jsonArray = jsonElement.getAsJsonArray();
                    // Both arrays are sized from the payload and filled at the same index, so
                    // participants[i] and pIds[i] always describe the same entry. An entry that is
                    // not an object leaves null at that index in both arrays.
                    participants = new ContactUserGroup[jsonArray.size()];
                    pIds = new String[jsonArray.size()];
                    for(int i = 0; i < jsonArray.size(); i++) {
                        JsonElement jele = jsonArray.get(i);
                        if((jele != null) && jele.isJsonObject()) {
                            ContactUserGroup participantInfo = new ContactUserGroup();
                            // VIEWTYPE_USER is set on each participant before its JSON is applied.
                            participantInfo.setType(ContactUserGroup.VIEWTYPE_USER);
                            participantInfo.fromJsonObject(jele.getAsJsonObject());
                            participants[i] = participantInfo;
                            // The id comes from the parsed participant, so pIds holds null
                            // wherever that participant has no id.
                            pIds[i] = participantInfo.getId();
                        }
                    }
                }
            }

            jsonElement = jsonObject.get(FIELD_OBJ);
            if(jsonElement != null) {
                if (jsonElement.isJsonArray()){
                    // When "obj" is an array, the method stops here. Nested participants,
                    // categories and the relate fields are then not read, while everything parsed
                    // above is kept.
                    return;
                }

                JsonObject jo = jsonElement.getAsJsonObject();
                // Participants found inside "obj" replace any top-level ones parsed above, since
                // both arrays are reallocated.
                jsonElement = jo.get(FIELD_PARTICIPANTS);
                if (jsonElement != null) {
                    if (jsonElement.isJsonArray()) {
                        JsonArray jsonArray = jsonElement.getAsJsonArray();
                        participants = new ContactUserGroup[jsonArray.size()];
                        pIds = new String[jsonArray.size()];
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonElement jele = jsonArray.get(i);
                            if ((jele != null) && jele.isJsonObject()) {
                                ContactUserGroup participantInfo = new ContactUserGroup();
                                participantInfo.setType(ContactUserGroup.VIEWTYPE_USER);
                                participantInfo.fromJsonObject(jele.getAsJsonObject());
                                participants[i] = participantInfo;
                                pIds[i] = participantInfo.getId();
                            }
                        }
                    }
                }

                jsonElement = jo.get(FIELD_CATEGORIES);
                // An explicit JSON null is tolerated here and leaves categories unchanged. Any
                // other value must be an array of objects. Null or JSON-null entries leave a null
                // slot at their index.
                if(jsonElement != null && !jsonElement.isJsonNull()) {

                    JsonArray jsonArray = jsonElement.getAsJsonArray();
                    categories = new Category[jsonArray.size()];
                    for(int i = 0; i < jsonArray.size(); i++) {
                        JsonElement jele = jsonArray.get(i);
                        if((jele != null) && !jele.isJsonNull()) {
                            Category c = new Category();
                            c.fromJsonObject(jele.getAsJsonObject());
                            categories[i] = c;
                        }
                    }

                }

                jsonElement = jo.get(FIELD_ADMINCHATREQUEST_RELATETOTOPICENTITYID);
                // relateTeId and relateType are read only from inside "obj", never from the top
                // level. An absent or null key keeps the previous value.
                if (jsonElement != null && !jsonElement.isJsonNull()) {

                    this.relateTeId = jsonElement.getAsString();
                }

                jsonElement = jo.get(FIELD_ADMINCHATREQUEST_RELATETYPE);
                if (jsonElement != null && !jsonElement.isJsonNull()) {

                    this.relateType = jsonElement.getAsString();
                }
            }
        }
    }

    /**
     * Parses a flat payload in which topic fields and event fields sit on the same object. The
     * superclass parser runs twice on it: once directly and once through fromJsonObject.
     */
    public void fromEventJsonObjectHttpPreFetch(JsonObject jsonObject) {

        if (jsonObject != null) {

            super.fromJsonObject(jsonObject);
            this.fromJsonObject(jsonObject);

            JsonElement jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE);
            if(jsonElement != null) {
                lastestSequence = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_ISADMIN);
            if(jsonElement != null) {
                isAdmin = jsonElement.getAsBoolean();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE);
            if(jsonElement != null) {
                // Assigned directly, so the text is stored as received and is not shortened the
                // way setLatestTextMessage shortens it. The same holds in the other two parsers.
                latestTextMessage = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE);
            if(jsonElement != null) {
                latestMessageType = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME);
            if(jsonElement != null) {
                latestMessageTime = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE);
            if(jsonElement != null) {
                currentSequence = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGEUSER);
            if(jsonElement != null && jsonElement.isJsonObject()) {

                SimpleUser simpleUser = new SimpleUser();
                simpleUser.fromJsonObject(jsonElement.getAsJsonObject());
                // Assigned directly, so a missing user is not swapped for the default SimpleUser
                // as the setter does. latestMessageUserId is taken from this object's id.
                latesMsgUser = simpleUser;
                latestMessageUserId = simpleUser.getId();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_MUTE);
            if(jsonElement != null) {
                mute = jsonElement.getAsBoolean();
            }

            jsonElement = jsonObject.get(FIELD_SHARELOCATION);
            if (jsonElement != null){

                shareLocation = jsonElement.getAsInt();
            }
        }
    }

    /**
     * In an event payload the topic itself is nested under "te", which must be a JSON object.
     * Sequences, admin flag, latest message, mute and shareLocation sit on the outer object. The
     * outer object goes to the superclass parser first and the nested topic second.
     */
    public void fromEventJsonObject(JsonObject jsonObject) {

        if(jsonObject != null) {
            super.fromJsonObject(jsonObject);

            JsonElement jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_TOPICENTITY);
            if(jsonElement != null) {
                fromJsonObject(jsonElement.getAsJsonObject());
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE);
            if(jsonElement != null) {
                lastestSequence = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_ISADMIN);
            if(jsonElement != null) {
                isAdmin = jsonElement.getAsBoolean();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE);
            if(jsonElement != null) {
                latestTextMessage = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE);
            if(jsonElement != null) {
                latestMessageType = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME);
            if(jsonElement != null) {
                latestMessageTime = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE);
            if(jsonElement != null) {
                currentSequence = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGEUSER);
            if(jsonElement != null && jsonElement.isJsonObject()) {
                SimpleUser simpleUser = new SimpleUser();
                simpleUser.fromJsonObject(jsonElement.getAsJsonObject());
                latesMsgUser = simpleUser;
                latestMessageUserId = simpleUser.getId();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_MUTE);
            if(jsonElement != null) {
                mute = jsonElement.getAsBoolean();
            }

            jsonElement = jsonObject.get(FIELD_SHARELOCATION);
            if (jsonElement != null){

                shareLocation = jsonElement.getAsInt();
            }
        }
    }

    /**
     * A search result carries the topic fields and the latest-message data on one object. Mute and
     * shareLocation are not read here, so they keep their current values.
     */
    public void fromSearchTopicJsonObject(JsonObject jsonObject) {

        if(jsonObject != null) {
            this.fromJsonObject(jsonObject);

            JsonElement jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE);
            if(jsonElement != null) {
                lastestSequence = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_ISADMIN);
            if(jsonElement != null) {
                isAdmin = jsonElement.getAsBoolean();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE);
            if(jsonElement != null) {
                latestTextMessage = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE);
            if(jsonElement != null) {
                latestMessageType = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME);
            if(jsonElement != null) {
                latestMessageTime = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE);
            if(jsonElement != null) {
                currentSequence = jsonElement.getAsLong();
            }

            jsonElement = jsonObject.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGEUSER);
            if(jsonElement != null && jsonElement.isJsonObject()) {
                SimpleUser simpleUser = new SimpleUser();
                simpleUser.fromJsonObject(jsonElement.getAsJsonObject());
                latesMsgUser = simpleUser;
                latestMessageUserId = simpleUser.getId();
            }

        }
    }

    /**
     * Builds a UrlEntity that points at this topic: both its id and its teId are the topic id.
     * createTime is the current clock time, not the topic's creation time. Only the delete and
     * springboard permissions are copied. With no perm, the UrlEntity's own permission is left
     * untouched.
     */
    public UrlEntity toRelationUrlEntity() {

        UrlEntity urlEntity = new UrlEntity();

        urlEntity.setId(this.getId());
        urlEntity.setTeId(getId());
        urlEntity.setTitle(this.title);
        urlEntity.setIcon(this.icon);
        urlEntity.setType(getType());
        urlEntity.setCreateTime(System.currentTimeMillis());
        Permission permission = getPerm();
        if (permission != null) {

            UrlEntity.Permission permission1 = new UrlEntity.Permission();
            permission1.setDelete(permission.getDelete());
            permission1.setAddToSpringboard(permission.getAddToSpringboard());
            urlEntity.setPerm(permission1);
        }

        return urlEntity;
    }

    public Long getUpdatedCurrentSequence() {
        return updatedCurrentSequence;
    }

    public void setUpdatedCurrentSequence(Long updatedCurrentSequence) {
        this.updatedCurrentSequence = updatedCurrentSequence;
    }

    public Integer getUpdatedSequenceStatus() {
        return updatedSequenceStatus;
    }

    public void setUpdatedSequenceStatus(Integer updatedSequenceStatus) {
        this.updatedSequenceStatus = updatedSequenceStatus;
    }

    public Long getMyReadCountSeq() {
        return myReadCountSeq;
    }

    public void setMyReadCountSeq(Long myReadCountSeq) {
        this.myReadCountSeq = myReadCountSeq;
    }

    public boolean isLastMsgRecalled() {
        return isLastMsgRecalled;
    }

    public void setLastMsgRecalled(boolean lastMsgRecalled) {
        isLastMsgRecalled = lastMsgRecalled;
    }

    public Long getRecalledSequence() {
        return recalledSequence;
    }

    public void setRecalledSequence(Long recalledSequence) {
        this.recalledSequence = recalledSequence;
    }

    @Override
    public String toString() {
        return "TopicEntity{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", perm=" + perm +
                ", pIds=" + Arrays.toString(pIds) +
                ", participants=" + Arrays.toString(participants) +
                ", categories=" + Arrays.toString(categories) +
                ", admins=" + Arrays.toString(admins) +
                ", mcseq=" + mcseq +
                ", relateType='" + relateType + '\'' +
                ", relateTeId='" + relateTeId + '\'' +
                ", creatorUId='" + creatorUId + '\'' +
                ", lastestSequence=" + lastestSequence +
                ", currentSequence=" + currentSequence +
                ", updatedCurrentSequence=" + updatedCurrentSequence +
                ", isLastMsgRecalled=" + isLastMsgRecalled +
                ", recalledSequence=" + recalledSequence +
                ", updatedSequenceStatus=" + updatedSequenceStatus +
                ", isAdmin=" + isAdmin +
                ", latestTextMessage='" + latestTextMessage + '\'' +
                ", latestMessageType='" + latestMessageType + '\'' +
                ", latestMessageTime=" + latestMessageTime +
                ", latestMessageUserId='" + latestMessageUserId + '\'' +
                ", mute=" + mute +
                ", shareLocation=" + shareLocation +
                ", latesMsgUser=" + latesMsgUser +
                ", unread=" + unread +
                ", tempUnread=" + tempUnread +
                ", myReadCountSeq=" + myReadCountSeq +
                ", rstime=" + rstime +
                ", id='" + id + '\'' +
                '}';
    }
}
