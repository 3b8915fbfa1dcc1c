/*
 * Summarises a topic or URL entity as a flat record of id, times, sequence numbers and entity
 * type, to be written as a short-keyed JSON object. fromTopicEntity or fromUrlEntity fills it from
 * the source entity, and toJsonObject then emits it. No JSON reader exists here.
 */
package com.lornevo.data;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.google.gson.JsonObject;

/**
 * @description 实体数据
 */
public class EntityData {
    private String entityId;
    private Long updateTime;
    private Long sequence; // 最新序列号
    private Long curSequence; // 当前序列号
    private Integer entityType;
    private Long rstime; // 实体接收存储时间
    /**
     * Primitive, so it defaults to 0. toJsonObject never writes it; only fromTopicEntity and the
     * setter change it.
     */
    private long mcseq; // 消息附属信息的序列号


    /**
     * Stored in entityType by fromUrlEntity (10) and by fromTopicEntity (20).
     */
    public static final int ENTITYTYPE_URL = 10;
    public static final int ENTITYTYPE_TOPIC = 20;

    public static final String FIELD_ENTITYDATA_ENTITYID = "eid";
    public static final String FIELD_ENTITYDATA_UPDATETIME = "utime";
    public static final String FIELD_ENTITYDATA_SEQUENCE = "seq";
    public static final String FIELD_ENTITYDATA_CURSEQUENCE = "cseq";
    public static final String FIELD_ENTITYDATA_ENTITYTYPE = "type";
    public static final String FIELD_ENTITYDATA_RSTIME = "rstime";

    public long getMcseq() {
        return mcseq;
    }

    public void setMcseq(long mcseq) {
        this.mcseq = mcseq;
    }

    /**
     * A null argument changes nothing. Otherwise it copies seven values from the topic entity and
     * sets entityType to ENTITYTYPE_TOPIC.
     */
    public void fromTopicEntity(TopicEntity te) {
        if (te != null) {
            entityId = te.getId();
            updateTime = te.getUpdateTime();
            sequence = te.getLastestSequence();
            curSequence = te.getCurrentSequence();
            entityType = ENTITYTYPE_TOPIC;
            rstime = te.getRstime();
            mcseq = te.getMcseq();
        }
    }

    /**
     * Sets only id, updateTime and the URL type; sequence, curSequence, rstime and mcseq keep
     * whatever they held. An object refilled from a URL entity after a topic therefore still
     * carries the topic's sequence values.
     */
    public void fromUrlEntity(UrlEntity ue) {
        if (ue != null) {
            entityId = ue.getId();
            updateTime = ue.getUpdateTime();
            entityType = ENTITYTYPE_URL;
        }
    }

    /**
     * Leaves out each null field instead of writing it as JSON null.
     */
    public JsonObject toJsonObject() {
        JsonObject jo = new JsonObject();
        if (entityId != null) {
            jo.addProperty(FIELD_ENTITYDATA_ENTITYID, entityId);
        }

        if (updateTime != null) {
            jo.addProperty(FIELD_ENTITYDATA_UPDATETIME, updateTime);
        }

        if (sequence != null) {
            jo.addProperty(FIELD_ENTITYDATA_SEQUENCE, sequence);
        }

        if (curSequence != null) {
            jo.addProperty(FIELD_ENTITYDATA_CURSEQUENCE, curSequence);
        }

        if (entityType != null) {
            jo.addProperty(FIELD_ENTITYDATA_ENTITYTYPE, entityType);
        }

        // rstime is written only when it is positive, so 0 and negative values are dropped as
        // well. For example, rstime 0 gives no "rstime" key, while 1500 gives "rstime":1500.
        if (rstime != null && rstime > 0) {
            jo.addProperty(FIELD_ENTITYDATA_RSTIME, rstime);
        }

        return jo;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public Integer getEntityType() {
        return entityType;
    }

    public void setEntityType(Integer entityType) {
        this.entityType = entityType;
    }

    public Long getCurSequence() {
        return curSequence;
    }

    public void setCurSequence(Long curSequence) {
        this.curSequence = curSequence;
    }

    public Long getRstime() {
        return rstime;
    }

    public void setRstime(Long rstime) {
        this.rstime = rstime;
    }
}
