/*
 * Carries a partial update to a topic entity. fromJsonObject reads whichever keys the JSON holds
 * into nullable fields and leaves null for absent ones, or -1 for shareLocation. updateNewParame
 * later copies only the present values onto an existing TopicEntity whose id matches teId.
 * Participants and categories come from a nested "obj" object. The fields type, url and createTime
 * are not read from JSON here, so they reach the entity only if assigned directly on this object
 * before updateNewParame runs.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.TopicEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class UpdateTopicEntityEvent extends Event{
    private static final long serialVersionUID = 7077369305114951219L;

    /**
     * Matched against the target entity's id in updateNewParame; when "teid" is absent it stays
     * null, the equals check fails and no update is applied.
     */
    public String teId;
    public static final String FIELD_UPDATETOPICENTITYEVENT_TOPICENTITYID = "teid";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGEUSERID = "msgUid";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTTEXTMESSAGE = "msg";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGETYPE = "msgType";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGETIME = "msgTime";
    private static final String FIELD_UPDATETOPICENTITYEVENT_LATESTTEXTMESSAGEUSER = "msgUser";
    public static final String FIELD_UPDATETOPICENTITYEVENT_TITLE = "title";
    public static final String FIELD_UPDATETOPICENTITYEVENT_ICON = "icon";
    public static final String FIELD_UPDATETOPICENTITYEVENT_ISADMIN = "admin";
    private static final String FIELD_SHARELOCATION = "shareLocation";
    private static final String FIELD_UPDATETOPICENTITYEVENT_PERMISSION = "perm";
    private static final String FIELD_UPDATETOPICENTITYEVENT_MUTE = "mute";
    public static final String FIELD_UPDATETOPICENTITYEVENT_UPDATETIME = "updateTime";
    public static final String FIELD_UPDATETOPICENTITYEVENT_LATESTSEQUENCE = "latestSeq";
    public static final String FIELD_UPDATETOPICENTITYEVENT_CURRENTSEQUENCE = "currentSeq";
    public String url;
    public String type;
    public String title;
    public String icon;
    public String latestTextMessage;
    /**
     * Boxed types here let null mark a key absent from the JSON, so updateNewParame can tell "not
     * sent" from a real 0 or false.
     */
    public Long latestMessageTime;
    public String latestMessageType;
    public String latestMessageUserId;
    public SimpleUser latesMsgUser;
    /**
     * Filled in step with participants: pIds[i] is the id of participants[i], and both keep null
     * at indexes whose JSON element was not an object.
     */
    private String[] pIds;
    public Long createTime;
    public Long updateTime;
    public Long lastestSequence;
    public Long currentSequence;
    public Boolean isAdmin;
    public Boolean mute;
    /**
     * Primitive field, so it is -1 when "shareLocation" is absent.
     */
    public int shareLocation = -1;
    public TopicEntity.Permission perm;
    private ContactUserGroup[] participants;
    /**
     * Null unless the nested "obj" held a categories array; entries stay null where the JSON
     * element was JSON null.
     */
    private Category[] categories;
    /**
     * Primitive, so 0 when "latestRedDotSeq" is absent; updateNewParame does not copy it to the
     * entity.
     */
    private long latestRedDotSeq;
    
    private final String FIELD_OBJ = "obj";
    private final String FIELD_PARTICIPANTS = "participants";
    private final String FIELD_CATEGORIES = "categories";
    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null) {
            return;
        }
        if (!(jo instanceof JsonObject)) {
            return;
        }
        super.fromJsonObject(jo);
        // Each key is read only when present; a key present with JSON null still passes the null
        // check, and Gson's getAs conversions throw on it.
        JsonElement teId = jo.get(FIELD_UPDATETOPICENTITYEVENT_TOPICENTITYID);
        if (teId != null) {
            this.teId = teId.getAsString();
        }
        JsonElement latestRedDotSeqElement = jo.get("latestRedDotSeq");
        if(latestRedDotSeqElement !=null){
            this.latestRedDotSeq = latestRedDotSeqElement.getAsLong();
        }
        JsonElement title = jo.get(FIELD_UPDATETOPICENTITYEVENT_TITLE);
        if (title != null) {
            this.title = title.getAsString();
        }
        JsonElement updateTime = jo.get(FIELD_UPDATETOPICENTITYEVENT_UPDATETIME);
        if (updateTime != null) {
            this.updateTime = updateTime.getAsLong();
        }
        JsonElement icon = jo.get(FIELD_UPDATETOPICENTITYEVENT_ICON);
        if (icon != null) {
            this.icon = icon.getAsString();
        }
        JsonElement isAdmin = jo.get(FIELD_UPDATETOPICENTITYEVENT_ISADMIN);
        if (isAdmin != null) {
            this.isAdmin = isAdmin.getAsBoolean();
        }
        JsonElement lastestSequence = jo.get(FIELD_UPDATETOPICENTITYEVENT_LATESTSEQUENCE);
        if (lastestSequence != null) {
            this.lastestSequence = lastestSequence.getAsLong();
        }
        JsonElement currentSequence = jo.get(FIELD_UPDATETOPICENTITYEVENT_CURRENTSEQUENCE);
        if (currentSequence != null) {
            this.currentSequence = currentSequence.getAsLong();
        }
        JsonElement latestMessage = jo.get(FIELD_UPDATETOPICENTITYEVENT_LATESTTEXTMESSAGE);
        if (latestMessage != null) {
            this.latestTextMessage = latestMessage.getAsString();
        }
        JsonElement latestMessageType = jo.get(FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGETYPE);
        if (latestMessageType != null) {
            this.latestMessageType = latestMessageType.getAsString();
        }
        JsonElement latestMessageUserId = jo.get(FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGEUSERID);
        if (latestMessageUserId != null) {
            this.latestMessageUserId = latestMessageUserId.getAsString();
        }
        JsonElement latesMessageUser = jo.get(FIELD_UPDATETOPICENTITYEVENT_LATESTTEXTMESSAGEUSER);
        // Read after "msgUid", so a "msgUser" object replaces the id taken from it: with msgUid
        // "a" and a msgUser whose id is "b", latestMessageUserId ends as "b". A non-object
        // "msgUser" is ignored.
        if (latesMessageUser != null&&latesMessageUser.isJsonObject()) {
            SimpleUser simpleUser = new SimpleUser();
            JsonObject latesMessageUserJson = latesMessageUser.getAsJsonObject();
            simpleUser.fromJsonObject(latesMessageUserJson);
            this.latesMsgUser = simpleUser;
            this.latestMessageUserId = simpleUser.getId();
        }
        JsonElement latestMessageTime = jo.get(FIELD_UPDATETOPICENTITYEVENT_LATESTMESSAGETIME);
        if (latestMessageTime != null) {
            this.latestMessageTime = latestMessageTime.getAsLong();
        }
        JsonElement permission = jo.get(FIELD_UPDATETOPICENTITYEVENT_PERMISSION);
        // Unlike msgUser, "perm" is not type-checked: getAsJsonObject throws IllegalStateException
        // if it is not an object.
        if (permission != null) {
            TopicEntity.Permission perm = new TopicEntity.Permission();
            perm.fromJsonObject(permission.getAsJsonObject());
            this.perm = perm;
        }
        JsonElement mute = jo.get(FIELD_UPDATETOPICENTITYEVENT_MUTE);
        if (mute != null) {
            this.mute = mute.getAsBoolean();
        }
        JsonElement shareLocation = jo.get(FIELD_SHARELOCATION);
        if (shareLocation != null) {
            this.shareLocation = shareLocation.getAsInt();
        }
        // Participants and categories sit under a nested "obj"; when "obj" is missing or is an
        // array, both arrays stay as before (null on a fresh event).
        if ((jo.get(FIELD_OBJ) != null)) {
            JsonElement jsObj = jo.get(FIELD_OBJ);
            if(jsObj.isJsonArray()){
                // an array "obj" carries no participants or categories
            }else {
                JsonObject obj = jsObj.getAsJsonObject();
            
                //participants
                JsonElement participantsElement = obj.get(FIELD_PARTICIPANTS);
                // Arrays are sized to the JSON array, so non-object elements leave null holes:
                // [object, 5, object] gives length 3 with index 1 null.
                if (participantsElement != null && participantsElement.isJsonArray()) {
                    JsonArray participantsJson = participantsElement.getAsJsonArray();
                    participants = new ContactUserGroup[participantsJson.size()];
                    pIds = new String[participantsJson.size()];
                    for (int i = 0; i < participantsJson.size(); i++) {
                        JsonElement participantElement = participantsJson.get(i);
                        if (participantElement != null && participantElement.isJsonObject()) {
                            JsonObject jso = participantElement.getAsJsonObject();
                            ContactUserGroup cu = new ContactUserGroup();
                            cu.fromJsonObject(jso);
                            participants[i] = cu;
                            pIds[i] = cu.getId();
                        }
                    }
                }
                //categories
                JsonElement categoriesElement = obj.get(FIELD_CATEGORIES);
                // Only null is screened here: a non-array "categories" makes getAsJsonArray throw,
                // and a non-null element that is not an object makes getAsJsonObject throw.
                if (categoriesElement != null && !categoriesElement.isJsonNull()) {
                    JsonArray categoriesJson = categoriesElement.getAsJsonArray();
                    categories = new Category[categoriesJson.size()];
                    for (int i = 0; i < categoriesJson.size(); i++) {
                        JsonElement categoryElement = categoriesJson.get(i);
                        if (categoryElement != null && !categoryElement.isJsonNull()) {
                            Category category = new Category();
                            category.fromJsonObject(categoryElement.getAsJsonObject());
                            categories[i] = category;
                        }
                    }
                }
            }
        }
    }
    public long getLatestRedDotSeq() {
        return latestRedDotSeq;
    }

    public void setLatestRedDotSeq(long latestRedDotSeq) {
        this.latestRedDotSeq = latestRedDotSeq;
    }
    /**
     * Applies this event to an existing entity in place. teExist and its id must be non-null; when
     * the id differs from teId nothing changes. Each present field overwrites the entity's value,
     * except currentSequence and shareLocation, which follow their own rules below.
     */
    public void updateNewParame(TopicEntity teExist) {
        if (!teExist.getId().equals(this.teId)) {
            return;
        }
        if (this.title != null) {
            teExist.setTitle(this.title);
        }
        if (this.icon != null) {
            teExist.setIcon(this.icon);
        }
        if (this.type != null) {
            teExist.setType(this.type);
        }
        if (this.url != null) {
            teExist.setUrl(this.url);
        }
        if (this.createTime != null) {
            teExist.setCreateTime(this.createTime);
        }
        if (this.updateTime != null) {
            teExist.setUpdateTime(this.updateTime);
        }
        if (this.perm != null) {
            teExist.setPerm(this.perm);
        }
        if (this.lastestSequence != null) {
            // latestSeq is copied as is, even when it is lower than the entity's current value.
            teExist.setLastestSequence(this.lastestSequence);
        }
        if (this.currentSequence != null) {
            // currentSequence only moves forward: with the entity at 10, an event value of 8 is
            // ignored and 12 is stored; a null entity value is always replaced.
            if(teExist.getCurrentSequence() == null|| this.currentSequence > teExist.getCurrentSequence())
            teExist.setCurrentSequence(this.currentSequence);
        }
        if (this.isAdmin != null) {
            teExist.setIsAdmin(this.isAdmin);
        }
        if (this.latestTextMessage != null) {
            teExist.setLatestTextMessage(this.latestTextMessage);
        }
        if (this.latestMessageType != null) {
            teExist.setLatestMessageType(this.latestMessageType);
        }
        if (this.latestMessageTime != null) {
            teExist.setLatestMessageTime(this.latestMessageTime);
        }
        if (this.latestMessageUserId != null) {
            teExist.setLatestMessageUserId(this.latestMessageUserId);
        }
        if (this.latesMsgUser != null) {
            teExist.setLatesMsgUser(this.latesMsgUser);
        }
        // pIds is applied only when non-empty, while participants is applied whenever set, so
        // "participants": [] gives the entity an empty participants array but keeps its old pIds.
        if (this.pIds != null&&this.pIds.length >0) {
            teExist.setpIds(this.pIds);
        }
        if (this.participants != null) {
            teExist.setParticipants(this.participants);
        }
        if (this.categories != null) {
            teExist.setCategories(this.categories);
        }
        if (this.mute != null) {
            teExist.setMute(this.mute);
        }
        // -1 is the "absent" marker; any negative value, sent or not, leaves the entity's
        // shareLocation unchanged.
        if (this.shareLocation >= 0) {
            teExist.setShareLocation(this.shareLocation);
        }
    }

}
