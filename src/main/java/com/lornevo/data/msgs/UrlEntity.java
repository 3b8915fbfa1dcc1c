/*
 * Holds one URL entry parsed from server JSON, plus the latest-message state that comes with it
 * when it arrives inside an event. fromJsonObject reads the entry's own keys and builds SimpleUser
 * and ContactUserGroup objects for creator, participants and admins, and a nested Permission for
 * the access flags. fromEventJsonObject reads an event wrapper, hands its nested entry object to
 * fromJsonObject, then fills the sequence and latest-message fields. Both parse methods overwrite
 * a field only when its key is present, except perm, which fromJsonObject replaces on every call.
 */
package com.lornevo.data.msgs;

import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Instances are Java-serialized with their non-transient fields, so the SimpleUser,
 * ContactUserGroup and Permission values they hold must be serializable too; serialVersionUID ties
 * stored forms to this field layout.
 */
public class UrlEntity extends DataObject implements Serializable {

    /**
     * These are values that type may hold, but fromJsonObject stores the raw "type" string without
     * checking it against them.
     */
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_WEBSITE = "web";
    public static final String TYPE_SURVEY = "survey";
    public static final String TYPE_EVENTURL = "eventurl";

    public static final String TEPE_CLICKER = "clicker";
    public static final String TEPE_VEDIO = "vedio";

    private static final long serialVersionUID = 841414085007084496L;
    /**
     * These instance key names are read by fromJsonObject. FIELD_URL shares the "url" key with
     * FIELD_ADDTOPICENTITYEVENT_URLENTITY, which works because the two are read at different
     * nesting levels: the event's "url" holds the whole entry object, and the entry's "url" holds
     * a string.
     */
    final String FIELD_ID = "id";
    final String FIELD_TITLE = "title";
    final String FIELD_CREATETIME = "createTime";
    final String FIELD_ICON = "icon";
    final String FIELD_TYPE = "type";
    final String FIELD_UPDATETIME = "updateTime";
    final String FIELD_LAUNCHTIME = "launchTime";
    final String FIELD_URL = "url";
    final String FIELD_PERMISSION = "perm";
    final String FIELD_EVENTGROUPID = "eventGroupId";
    final String FIELD_CREATOR = "creator";
    final String FIELD_PARTICIPANTS = "participants";
    final String FIELD_ADMINUSERIDS = "adminUserIds";
    final String FIELD_READ = "read";

    /**
     * These keys belong to the event wrapper read by fromEventJsonObject, one level above the
     * entry keys.
     */
    public final static String FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE = "currentSeq";
    public final static String FIELD_ADDTOPICENTITYEVENT_ISADMIN = "admin";
    public final static String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE = "msgtype";
    public final static String FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE = "latestSeq";
    public final static String FIELD_ADDTOPICENTITYEVENT_URLENTITY = "url";
    public final static String FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE = "msg";
    public final static String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME = "msgTime";
    public final static String FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGEUSERID = "msgUid";
    /**
     * Neither parse method reads this field; it is set only through setBadge.
     */
    private String badge;

    private String icon;
    private String title;
    private String type;
    private String url;
    private String teId;
    private SimpleUser creator;
    /**
     * The array is sized to the JSON array. Slots whose element is not a JSON object stay null, so
     * code that walks it must allow null elements.
     */
    private ContactUserGroup[] participants;
    /**
     * These primitive times stay 0 until their key is parsed. A later parse that lacks the key
     * keeps the earlier value.
     */
    private long createTime;
    private long updateTime;
    private long launchTime;
    private SimpleUser[] admins;
    /**
     * Boxed, so null means no "admin" (or, for isRead, "read") key has been parsed yet, unlike the
     * primitive times.
     */
    private Boolean isAdmin;
    private Permission perm;
    private String eventGroupId;
    private Boolean isRead;

    /**
     * Only fromEventJsonObject fills these, so after a plain fromJsonObject parse they are still
     * null.
     */
    private Long lastestSequence;
    private Long currentSequence;
    private String latestMessageType;
    private Long latestMessageTime;
    private String latestTextMessage;
    private String latestMessageUserId;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public String getEventGroupId() {
        return eventGroupId;
    }

    public void setEventGroupId(String eventGroupId) {
        this.eventGroupId = eventGroupId;
    }


    public Long getCurrentSequence() {
        return currentSequence;
    }

    public void setCurrentSequence(Long currentSequence) {
        this.currentSequence = currentSequence;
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


    public String getType() {
        return type;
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


    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public long getLaunchTime() {
        return launchTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }


    public Permission getPerm() {
        return perm;
    }

    public void setPerm(Permission perm) {
        this.perm = perm;
    }


    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }


    public SimpleUser getCreator() {
        // A null creator is replaced by SimpleUser.getDefaultSimpleUser() and stored, so a
        // setCreator(null) is swapped for that default on the next call.
        if (creator == null)
            creator = SimpleUser.getDefaultSimpleUser();
        return this.creator;
    }

    public void setCreator(SimpleUser creator) {
        this.creator = creator;
    }


    public ContactUserGroup[] getParticipants() {
        return participants;
    }

    public void setParticipants(ContactUserGroup[] participants) {
        this.participants = participants;
    }

    public SimpleUser[] getAdmins() {
        return admins;
    }

    public void setAdmins(SimpleUser[] admins) {
        this.admins = admins;
    }

    /**
     * Neither parse method reads this field; only setPosition changes it.
     */
    private int position;

    public String getBadge(){
        return badge;
    }

    public void setBadge(String badge){
        this.badge=badge;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Long getLastestSequence() {
        return lastestSequence;
    }

    public void setLastestSequence(Long lastestSequence) {
        this.lastestSequence = lastestSequence;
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
        this.latestTextMessage = latestTextMessage;
    }

    public String getLatestMessageType() {
        return latestMessageType;
    }

    public void setLatestMessageType(String latestMessageType) {
        this.latestMessageType = latestMessageType;
    }

    public Long getLatestMessageTime() {
        return latestMessageTime;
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

    /**
     * Returns the boxed flag, which is null until a "read" key has been parsed.
     */
    public Boolean getRead() {
        return isRead;
    }

    public void setRead(Boolean read) {
        isRead = read;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        // A null object is ignored and every field is left as it was.
        if (jo == null || !jo.isJsonObject())
            return;
        // Base-class fields are read from the same object first, and the entry keys below are
        // applied after them.
        super.fromJsonObject(jo);
        JsonElement je = null;

        // Each key is applied only when present. A partial object therefore merges into an
        // existing entity rather than clearing the fields it omits.
        je = jo.get(this.FIELD_TITLE);
        if (je != null)
            this.title = je.getAsString();

        // Times use getAsLong, so a JSON number or a numeric string both parse.
        je = jo.get(this.FIELD_CREATETIME);
        if (je != null)
            this.createTime = je.getAsLong();

        je = jo.get(this.FIELD_LAUNCHTIME);
        if (je != null)
            this.launchTime = je.getAsLong();

        je = jo.get(this.FIELD_ICON);
        if (je != null)
            this.icon = je.getAsString();

        je = jo.get(this.FIELD_TYPE);
        if (je != null)
            this.type = je.getAsString();

        je = jo.get(this.FIELD_UPDATETIME);
        if (je != null)
            this.updateTime = je.getAsLong();

        je = jo.get(this.FIELD_CREATOR);
        // A creator value that is not an object is skipped, and the previous creator is kept.
        if (je != null && je.isJsonObject()) {
            SimpleUser creator = new SimpleUser();
            creator.fromJsonObject(je.getAsJsonObject());
            this.creator = creator;
        }

        je = jo.get(this.FIELD_PARTICIPANTS);
        if (je != null && je.isJsonArray()) {
            JsonArray arr = je.getAsJsonArray();
            // A fresh array replaces the old one whenever the key is an array. For example, [obj,
            // "x", obj] gives three slots with slot 1 null.
            this.participants = new ContactUserGroup[arr.size()];
            JsonElement jee = null;
            for (int i = 0; i < arr.size(); i++) {
                jee = arr.get(i);
                if (jee != null && jee.isJsonObject()) {
                    ContactUserGroup contact = new ContactUserGroup();
                    // VIEWTYPE_USER is set before parsing, so any type the parse assigns takes
                    // precedence.
                    contact.setType(ContactUserGroup.VIEWTYPE_USER);
                    contact.fromJsonObject(jee.getAsJsonObject());
                    this.participants[i] = contact;
                }
            }
        }

        // Despite the key name, every element is parsed as a JSON object into a SimpleUser, so
        // each element must be an object.
        je = jo.get(this.FIELD_ADMINUSERIDS);
        if (je != null && je.isJsonArray()) {
            JsonArray arr = je.getAsJsonArray();
            this.admins = new SimpleUser[arr.size()];
            for (int i = 0; i < arr.size(); i++) {
                // je is reused for the loop element. It is reassigned by the next jo.get, so later
                // keys are not affected.
                je = arr.get(i);
                SimpleUser simpleUser = new SimpleUser();
                simpleUser.fromJsonObject(je.getAsJsonObject());
                this.admins[i] = simpleUser;
            }
        }

        // Read as a string here. In the event wrapper the same key holds the entry object, and
        // fromEventJsonObject handles that.
        je = jo.get(this.FIELD_URL);
        if (je != null)
            this.url = je.getAsString();

        je = jo.get(this.FIELD_PERMISSION);
        // A new Permission is built and assigned whether or not the key is present. A missing
        // "perm" therefore resets permissions to the defaults declared in Permission rather than
        // keeping the old ones.
        Permission permission = new Permission();
        if (je != null) {
            // The "perm" value must be a JSON object. Its keys override the fresh Permission's
            // defaults one by one.
            permission.fromJsonObject(je.getAsJsonObject());
            this.perm = permission;
        } else {
            this.perm = permission;
        }

        je = jo.get(this.FIELD_EVENTGROUPID);
        if (je != null)
            this.eventGroupId = je.getAsString();

        // For example, "read": true sets isRead to TRUE. Absent, isRead keeps its earlier value,
        // which is null on a new entity.
        je = jo.get(this.FIELD_READ);
        if (je != null)
            this.isRead = je.getAsBoolean();
    }

    public void fromEventJsonObject(JsonObject jo) {
        // Order matters: the outer event object goes to the base parser first. The nested entry
        // then goes through fromJsonObject, which calls the base parser again, so base fields
        // present at both levels end up with the nested value.
        if (jo == null || !(jo instanceof JsonObject))
            return;
        super.fromJsonObject(jo);
        JsonElement je = null;

        // The nested value must be a JSON object and is parsed like a plain entry, perm reset
        // included. When the key is absent, the entry fields and perm are left untouched.
        je = jo.get(FIELD_ADDTOPICENTITYEVENT_URLENTITY);
        if (je != null) {
            this.fromJsonObject(je.getAsJsonObject());
        }

        // Goes to lastestSequence. currentSequence is read separately from "currentSeq" at the
        // end, and the two are never merged.
        je = jo.get(FIELD_ADDTOPICENTITYEVENT_LATESTSEQUENCE);
        if (je != null) {
            this.lastestSequence = je.getAsLong();
        }

        je = jo.get(FIELD_ADDTOPICENTITYEVENT_ISADMIN);
        if (je != null) {
            this.isAdmin = je.getAsBoolean();
        }

        je = jo.get(FIELD_ADDTOPICENTITYEVENT_LATESTTEXTMESSAGE);
        if (je != null) {
            this.latestTextMessage = je.getAsString();
        }

        je = jo.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETYPE);
        if (je != null) {
            this.latestMessageType = je.getAsString();
        }

        // Stored as a boxed Long, so an event without "msgTime" leaves the previous time, or null
        // on a fresh entity.
        je = jo.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGETIME);
        if (je != null) {
            this.latestMessageTime = je.getAsLong();
        }

        je = jo.get(FIELD_ADDTOPICENTITYEVENT_LATESTMESSAGEUSERID);
        if (je != null) {
            this.latestMessageUserId = je.getAsString();
        }

        je = jo.get(FIELD_ADDTOPICENTITYEVENT_CURRENTSEQUENCE);
        if (je != null) {
            this.currentSequence = je.getAsLong();
        }
    }

    /**
     * Integer access flags for the entry, each meant to match the *_ALLOW and *_DENY constants.
     * They are read from and written back to a JSON object under short keys.
     */
    public static class Permission implements Serializable {

        public static final String FIELD_URLENTITY_PERMISSION_CANVIEWSURVEYREPORT = "svy";
        public static final String FIELD_URLENTITY_PERMISSION_CANUPDATE = "upd";
        public static final String FIELD_URLENTITY_PERMISSION_CANDELETE = "del";
        public static final String FIELD_URLENTITY_PERMISSION_VIEW = "view";
        public static final String FIELD_URLENTITY_PERMISSION_ADDADMINS = "adm";
        public static final String FIELD_URLENTITY_PERMISSION_EDITPARTICIPANTS = "par";
        public static final String FIELD_URLENTITY_PERMISSION_VIEWPARTICIPANTS = "vpar";

        public static final int VIEW_PREVIEW = 0;
        public static final int VIEW_AVAILABLE = 1;
        public static final int VIEW_SURVEYREPORT = 2; //可查看wap页面，也可查看调查结果报告

        private static final long serialVersionUID = -6133516640081200830L;
        public static final int VIEWSURVEYREPORT_ALLOW = 1;
        public static final int VIEWSURVEYREPORT_DENY = 0;

        public static final int UPDATE_ALLOW = 1;
        public static final int UPDATE_DENY = 0;

        public static final int VIEWPARTICIPANTS_ALLOW = 1;
        public static final int VIEWPARTICIPANTS_DENNY = 0;

        public static final int EDITPARTICIPANTS_ALLOW = 1;
        public static final int EDITPARTICIPANTS_DENNY = 0;

        public static final int ADDADMINS_ALLOW = 1;
        public static final int ADDADMINS_DENNY = 0;

        public static final int DELETE_ALLOW = 1;
        public static final int DELETE_DENNY = 0;

        /**
         * This adds a third value for delete next to DELETE_ALLOW and DELETE_DENNY. fromJsonObject
         * stores whatever integer arrives, without range checks.
         */
        public static final int DELETE_TERMINATE = 3;//结束

        private Integer viewSurveyReport = 0;
        private Integer update = 0;
        /**
         * These defaults apply to a Permission built without JSON and to any key the parsed object
         * lacks: delete, view, viewParticipants and addToSpringboard start at 1, the rest at 0.
         */
        private Integer delete = 1;
        private Integer view = 1;
        /**
         * FIELD_URLENTITY_PERMISSION_ADDADMINS and FIELD_PERMISSION_ADDADMINS are both "adm", so
         * addAdmins and addadmin are read from the same key and hold the same value after a parse.
         */
        private int addAdmins = 0;
        private int editParticipants = 0;
        private int viewParticipants = 1;
        /**
         * ADDTOSPRINGBOARD_FORCE gives this flag a third value, 2, beyond allow and deny.
         */
        private int addToSpringboard = 1;
        private int addadmin = 0;

        public static final int ADDTOSPRINGBOARD_ALLOW = 1;
        public static final int ADDTOSPRINGBOARD_DENNY = 0;
        public static final int ADDTOSPRINGBOARD_FORCE = 2;

        public static final int ADDADMIN_ALLOW = 1;
        public static final int ADDADMIN_DENY = 0;

        public static final String FIELD_PERMISSION_ADDTOSPRINGBOARD = "spbd";
        public static final String FIELD_PERMISSION_ADDADMINS = "adm";

        /**
         * @return the addToSpringboard
         */
        public int getAddToSpringboard() {
            return addToSpringboard;
        }

        /**
         * @param addToSpringboard the addToSpringboard to set
         */
        public void setAddToSpringboard(int addToSpringboard) {
            this.addToSpringboard = addToSpringboard;
        }

        public void fromJsonObject(JsonObject jo) {
            // Only keys that are present overwrite the defaults. For example, {"del":0} gives
            // delete 0, view 1, update 0 and viewParticipants 1.
            if (jo == null || !jo.isJsonObject())
                return;
            JsonElement je = null;

            je = jo.get(FIELD_URLENTITY_PERMISSION_CANDELETE);
            if (je != null)
                this.delete = (je.getAsInt());

            je = jo.get(FIELD_URLENTITY_PERMISSION_CANUPDATE);
            if (je != null)
                this.update = (je.getAsInt());

            je = jo.get(FIELD_URLENTITY_PERMISSION_CANVIEWSURVEYREPORT);
            if (je != null)
                this.viewSurveyReport = (je.getAsInt());

            je = jo.get(FIELD_URLENTITY_PERMISSION_VIEW);
            if (je != null)
                this.view = (je.getAsInt());

            je = jo.get(FIELD_PERMISSION_ADDTOSPRINGBOARD);
            if (je != null)
                this.addToSpringboard = je.getAsInt();

            je = jo.get(FIELD_URLENTITY_PERMISSION_ADDADMINS);
            if (je != null)
                this.addAdmins = je.getAsInt();

            je = jo.get(FIELD_URLENTITY_PERMISSION_EDITPARTICIPANTS);
            if (je != null)
                this.editParticipants = je.getAsInt();

            je = jo.get(FIELD_URLENTITY_PERMISSION_VIEWPARTICIPANTS);
            if (je != null) this.viewParticipants = je.getAsInt();

            je = jo.get(FIELD_PERMISSION_ADDADMINS);
            if (je != null) {
                addadmin = je.getAsInt();
            }

        }

        /**
         * Every flag is written, defaults included, so the output always carries the full key set.
         * Both admin fields go to "adm", and the second addProperty replaces the first, so the
         * written value is addadmin's.
         */
        public JsonObject toJsonObject() {
            JsonObject jo = new JsonObject();
            jo.addProperty(FIELD_URLENTITY_PERMISSION_CANDELETE, this.delete);
            jo.addProperty(FIELD_URLENTITY_PERMISSION_CANUPDATE, this.update);
            jo.addProperty(FIELD_URLENTITY_PERMISSION_CANVIEWSURVEYREPORT, this.viewSurveyReport);
            jo.addProperty(FIELD_URLENTITY_PERMISSION_VIEW, this.view);
            jo.addProperty(FIELD_URLENTITY_PERMISSION_ADDADMINS, addAdmins);
            jo.addProperty(FIELD_URLENTITY_PERMISSION_EDITPARTICIPANTS, editParticipants);
            jo.addProperty(FIELD_URLENTITY_PERMISSION_VIEWPARTICIPANTS, viewParticipants);
            jo.addProperty(FIELD_PERMISSION_ADDTOSPRINGBOARD, addToSpringboard);
            jo.addProperty(FIELD_PERMISSION_ADDADMINS, addadmin);
            return jo;
        }

        /**
         * @return the delete
         */
        public Integer getDelete() {
            return delete;
        }

        /**
         * @param delete the delete to set
         */
        public void setDelete(Integer delete) {
            this.delete = delete;
        }

        /**
         * @return the update
         */
        public Integer getUpdate() {
            return update;
        }

        /**
         * @param update the update to set
         */
        public void setUpdate(Integer update) {
            this.update = update;
        }

        /**
         * @return the viewSurveyReport
         */
        public Integer getViewSurveyReport() {
            return viewSurveyReport;
        }

        /**
         * @param viewSurveyReport the viewSurveyReport to set
         */
        public void setViewSurveyReport(Integer viewSurveyReport) {
            this.viewSurveyReport = viewSurveyReport;
        }

        public Integer getView() {
            return this.view;
        }

        public void setView(Integer view) {
            this.view = view;
        }

        /**
         * @return the addAdmins
         */
        public int getAddAdmins() {
            return addAdmins;
        }

        /**
         * @param addAdmins the addAdmins to set
         */
        public void setAddAdmins(int addAdmins) {
            this.addAdmins = addAdmins;
        }

        /**
         * @return the editParticipants
         */
        public int getEditParticipants() {
            return editParticipants;
        }

        /**
         * @param editParticipants the editParticipants to set
         */
        public void setEditParticipants(int editParticipants) {
            this.editParticipants = editParticipants;
        }

        /**
         * @return the viewParticipants
         */
        public int getViewParticipants() {
            return viewParticipants;
        }

        /**
         * @param viewParticipants the viewParticipants to set
         */
        public void setViewParticipants(int viewParticipants) {
            this.viewParticipants = viewParticipants;
        }

        /**
         * @return the addadmin
         */
        public int getAddadmin() {
            return addadmin;
        }

        /**
         * @param addadmin the addadmin to set
         */
        public void setAddadmin(int addadmin) {
            this.addadmin = addadmin;
        }


    }
}
