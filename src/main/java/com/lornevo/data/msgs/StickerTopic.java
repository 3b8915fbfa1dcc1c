/*
 * Holds a sticker's suitId, rid, name, file suffix and dimensions, and moves them to and from JSON
 * under the STICKER_* keys. fromJsonObject and fromContentJsonElement read the same keys, and both
 * derive suffix from name. toJsonObject stores the content as a JSON string under "content", while
 * toContentJsonElement returns it as an object. suffix is never written out; it is only derived
 * from the name when reading. toForwardTopic copies the sticker fields onto the topic returned by
 * the base class.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StickerTopic extends Topic {

    private static final long serialVersionUID = 3737340750865616573L;

    private  String suitId;
    private String rid;
    private String name;
    private String suffix;

    private Integer width;
    private Integer height;
    /**
     * The key is "suitID" with a capital ID. JsonObject lookups are case-sensitive, so the JSON
     * must match exactly.
     */
    public final static String STICKER_SUITID="suitID";
    public final static String STICKER_RID="rid";
    public final static String STICKER_NAME="name";
    public final static String STICKER_WIDTH="width";
    public final static String STICKER_HEIGHT="height";

    public String getSuitId() {
        return suitId;
    }

    public void setSuitId(String suitId) {
        this.suitId = suitId;
    }

    /**
     * When no suffix is set, derives it from the name: the text from the last dot to the end, dot
     * included, so "smile.v2.gif" gives ".gif". A name without a dot leaves the suffix null. Once
     * the suffix is set, later setName calls do not change it.
     */
    public String getSuffix() {
        if((suffix == null) && name != null && name.contains(".")){
            suffix = name.substring(name.lastIndexOf("."),name.length());
        }
        return suffix;
    }

    public void setSuffix(String suffix){
        this.suffix = suffix;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !(jo instanceof JsonObject))
            return;
        super.fromJsonObject(jo);
        JsonElement contentEle = jo.get("content");
        // A string content is parsed as JSON and must yield an object, or getAsJsonObject throws.
        if(contentEle != null) {
            JsonObject contentObj = null;
            if(contentEle.isJsonObject()){
                contentObj = contentEle.getAsJsonObject();
            }else {
                String content = contentEle.getAsString();
                JsonParser parser = new JsonParser();
                contentObj = parser.parse(content).getAsJsonObject();
            }
            if (contentObj != null && !contentObj.isJsonNull()) {
                JsonElement suitIdEle = contentObj.get(STICKER_SUITID);
                // Each key is copied only when present and not JSON null; otherwise the field
                // keeps its prior value. getAsInt throws if the width or height cannot be read as
                // a number.
                if (suitIdEle != null && !suitIdEle.isJsonNull()) {
                    suitId = suitIdEle.getAsString();
                }

                JsonElement ridEle = contentObj.get(STICKER_RID);
                if (ridEle != null && !ridEle.isJsonNull()) {
                    rid = ridEle.getAsString();
                }

                JsonElement nameEle = contentObj.get(STICKER_NAME);
                if (nameEle != null && !nameEle.isJsonNull()) {
                    name = nameEle.getAsString();
                    // Unlike getSuffix, this overwrites any suffix already set whenever the new
                    // name contains a dot. A name without a dot keeps the old suffix.
                    if(name!=null && name.contains(".")){
                        suffix =name.substring(name.lastIndexOf("."),name.length());
                    }
                }

                JsonElement widthEle = contentObj.get(STICKER_WIDTH);
                if(widthEle != null && !widthEle.isJsonNull()){
                    width = widthEle.getAsInt();
                }

                JsonElement heightEle = contentObj.get(STICKER_HEIGHT);
                if(heightEle != null && !heightEle.isJsonNull()){
                    height = heightEle.getAsInt();
                }
            }
        }
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject jo = super.toJsonObject();
        JsonObject contentJo=new JsonObject();
        // addProperty stores JSON null for a null value, so all five keys are always present here.
        // toContentJsonElement, by contrast, omits null fields.
        contentJo.addProperty(STICKER_SUITID,suitId);
        contentJo.addProperty(STICKER_RID,rid);
        contentJo.addProperty(STICKER_NAME,name);
        contentJo.addProperty(STICKER_WIDTH,width);
        contentJo.addProperty(STICKER_HEIGHT,height);
        jo.addProperty("content",contentJo.toString());
        return jo;
    }

    @Override
    public void fromContentJsonElement(JsonElement je) {
        // je must be non-null. Non-object input is ignored, and keys follow the same
        // present-and-not-null rule as fromJsonObject.
        if(je.isJsonObject()){
            JsonObject contentJo= je.getAsJsonObject();
            JsonElement suitIdEle=contentJo.get(STICKER_SUITID);
            if(suitIdEle!=null && !suitIdEle.isJsonNull()){
                suitId=suitIdEle.getAsString();
            }
            JsonElement ridEle=contentJo.get(STICKER_RID);
            if(ridEle!=null && !ridEle.isJsonNull()){
                rid=ridEle.getAsString();
            }
            JsonElement nameEle=contentJo.get(STICKER_NAME);
            if(nameEle!=null && !nameEle.isJsonNull()){
                name=nameEle.getAsString();
                if(name!=null && name.contains(".")){
                    suffix =name.substring(name.lastIndexOf("."),name.length());
                }
            }
            JsonElement widthEle=contentJo.get(STICKER_WIDTH);
            if(widthEle!=null && !widthEle.isJsonNull()){
                width=widthEle.getAsInt();
            }
            JsonElement heightEle=contentJo.get(STICKER_HEIGHT);
            if(heightEle!=null && !heightEle.isJsonNull()){
                height=heightEle.getAsInt();
            }
        }
    }

    @Override
    public JsonElement toContentJsonElement() {
        JsonObject je=new JsonObject();
        if(suitId!=null){
            je.addProperty(STICKER_SUITID,suitId);
        }
        if(rid!=null){
            je.addProperty(STICKER_RID,rid);
        }
        if(name!=null){
            je.addProperty(STICKER_NAME,name);
        }
        if(width!=null){
            je.addProperty(STICKER_WIDTH,width);
        }
        if(height!=null){
            je.addProperty(STICKER_HEIGHT,height);
        }
        return je;
    }

    @Override
    public Topic toForwardTopic() {
        // The cast requires the base method to return an instance of this class, or a
        // ClassCastException is thrown. Suffix is not copied; the new topic derives it through
        // getSuffix from the copied name.
        StickerTopic newTopic=(StickerTopic)super.toForwardTopic();
        newTopic.setSuitId(getSuitId());
        newTopic.setRid(getRid());
        newTopic.setName(getName());
        newTopic.setWidth(width);
        newTopic.setHeight(height);
        return newTopic;
    }
}
