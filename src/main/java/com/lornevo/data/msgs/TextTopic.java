/*
 * Holds a topic's text, a file name and a list of uids. fromJsonObject accepts content either as a
 * plain string, which it truncates, or as an object whose "caption", "content" and "filename" keys
 * fill the text and the file name. toJsonObject writes the text as a string and the uids as an
 * "at" array.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class TextTopic extends Topic {
    private static final long serialVersionUID = -5476758622669837891L;
    private String text;
    private String searchedHighLightFileName;
    private List<String> uidList;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }


    public String getSearchedHighLightFileName() {
        return searchedHighLightFileName;
    }

    public void setSearchedHighLightFileName(String searchedHighLightFileName) {
        this.searchedHighLightFileName = searchedHighLightFileName;
    }

    public List<String> getUidList() {
        return uidList;
    }

    public void setUidList(List<String> uidList) {
        this.uidList = uidList;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !(jo instanceof JsonObject))
            return;
        super.fromJsonObject(jo);
        JsonElement contentEle = jo.get("content");
        // A string content is taken only while text is still null, so an earlier value is kept.
        // Text longer than 10000 characters is cut to its first 9999, so 12000 characters become
        // 9999.
        if (contentEle != null && contentEle.isJsonPrimitive() && text == null) {
            String content = contentEle.getAsString();
            text = content.length() > 10000 ?
                    content.substring(0, 9999) : content;
        }else if(contentEle != null && contentEle.isJsonObject()){
            JsonObject contentObject = contentEle.getAsJsonObject();
            JsonElement textEle = contentObject.get("caption");
            if(textEle != null && !textEle.isJsonNull()){
                text = textEle.getAsString();
            }
            // This is read after "caption", so when both keys are present "content" wins.
            JsonElement contentEle1 = contentObject.get("content");
            if(contentEle1 != null && !contentEle1.isJsonNull()){
                text = contentEle1.getAsString();
            }
            JsonElement nameEle = contentObject.get("filename");
            if(nameEle != null && !nameEle.isJsonNull()){
                searchedHighLightFileName = nameEle.getAsString();
            }
            JsonElement repliedMsg = contentObject.get("repliedMsg");
            if(repliedMsg != null){
                repliedMsg.getAsJsonObject();
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() +
                "TextTopic{" +
                "text='" + text + '\'' +
                ", searchedHighLightFileName='" + searchedHighLightFileName + '\'' +
                ", uidList=" + uidList +
                '}';
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject jo = super.toJsonObject();
        if(text != null){
            jo.addProperty("content",text);
        }
        // Each uid is parsed as JSON text rather than added as a string. A uid such as 12345
        // therefore becomes a JSON number in the "at" array.
        if(uidList != null && uidList.size()>0){
            JsonParser parser = new JsonParser();
            JsonArray atList = new JsonArray();
            for(String uid:uidList){
                atList.add(parser.parse(uid));
            }
            jo.add("at",atList);
        }
        return jo;
    }

    @Override
    public void fromContentJsonElement(JsonElement je) {
        // je must be a non-null primitive. Unlike fromJsonObject, this applies no length limit.
        text=je.getAsString();
    }

    @Override
    public JsonElement toContentJsonElement() {
        return new JsonPrimitive(this.text);
    }

    @Override
    public Topic toForwardTopic() {
        // The cast requires the base method to return an instance of this class. Only the text is
        // copied; uidList and searchedHighLightFileName are not.
        TextTopic newTopic=(TextTopic)super.toForwardTopic();
        newTopic.setText(this.getText());
        return newTopic;
    }
}
