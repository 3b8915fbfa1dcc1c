/*
 * Holds a topic message report that fromJsonObject reads from the JSON keys "id", "cid", "seq" and
 * "time", writing each straight into its field; getters, setters and toString expose the values
 * afterwards.
 */
package com.lornevo.hailstorm.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;

/*
Topic消息回报
{
    "id":$(topicId),
    "cid":$(conversationId),
    "seq":$(sequence),
    "time":$(timeStamp)
}
 */
public class SocketBackTopic extends SocketBack {
    public final static String FIELD_ID = "id";
    public final static String FIELD_CID = "cid";
    public final static String FIELD_SEQ = "seq";
    public final static String FIELD_CRETETIME = "time";

    private String id,cid;
    /**
     * Boxed, so a report without "seq" leaves it null and toString prints seq=null.
     */
    private Long seq;
    /**
     * Primitive, so it reads 0 when "time" was never present or set.
     */
    private long createTime;

    /**
     * This is not an override, since SocketBack declares no parser. Each field skips a missing key
     * or an explicit JSON null, and a skipped key keeps the previous value.
     */
    public void fromJsonObject(JsonObject jo) throws JSONException {
        JsonElement element = jo.get(FIELD_ID);
        if(element != null && !element.isJsonNull()) {
            id = element.getAsString();
        }

        element = jo.get(FIELD_CID);
        if(element != null && !element.isJsonNull()) {
            cid = element.getAsString();
        }

        element = jo.get(FIELD_SEQ);
        if(element != null && !element.isJsonNull()) {
            seq = element.getAsLong();
        }

        element = jo.get(FIELD_CRETETIME);
        if(element != null && !element.isJsonNull()) {
            // getAsLong throws when "time" holds something that is not a number, such as an object
            // or a non-numeric string; the same holds for "seq" above.
            createTime = element.getAsLong();
        }
    }

    @Override
    public String toString() {
        return "SocketBackTopic{" +
                "id='" + id + '\'' +
                ", cid='" + cid + '\'' +
                ", seq=" + seq +
                ", createTime=" + createTime +
                '}';
    }

//-------getter & setter

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public Long getSeq() {
        return seq;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
