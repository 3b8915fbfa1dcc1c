/*
 * Holds five strings, url, title, desp, icon and btnTitle, and reads and writes them as a content
 * object under the FIELD_TC_* keys. fromJsonObject passes the raw "content" element to
 * fromContentJsonElement, which accepts only an object. toContentJsonElement writes only the
 * non-null fields. toForwardTopic copies the non-null fields onto the topic returned by the base
 * class.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TCTopic extends Topic {

    private static final long serialVersionUID = 1L;

    public final static String FIELD_TC_URL = "url";
    public final static String FIELD_TC_TITLE = "title";
    public final static String FIELD_TC_DESP = "desp";
    public final static String FIELD_TC_ICON = "icon";
    public final static String FIELD_TC_BTNTITLE = "btnTitle";
    private String url;
    private String title;
    private String desp;
    private String icon;
    private String btnTitle;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !(jo instanceof JsonObject))
            return;
        super.fromJsonObject(jo);
        JsonElement contentEle = jo.get("content");
        if (contentEle != null) {
            // A string "content" is not parsed here. It reaches fromContentJsonElement as a
            // primitive and is ignored, leaving all five fields unchanged.
            fromContentJsonElement(contentEle);
        }
    }

    @Override
    public void fromContentJsonElement(JsonElement je) {
        // Null or non-object input returns without change. Each key is copied only when present
        // and not JSON null, so missing keys keep their earlier values.
        if(je==null || !je.isJsonObject())
            return;
        JsonObject contentObject=je.getAsJsonObject();
        if(contentObject==null){
            return;
        }
        JsonElement urlEle = contentObject.get(FIELD_TC_URL);
        if (urlEle != null && !urlEle.isJsonNull()) {
            url = urlEle.getAsString();
        }

        JsonElement titleEle = contentObject.get(FIELD_TC_TITLE);
        if (titleEle != null && !titleEle.isJsonNull()) {
            title = titleEle.getAsString();
        }

        JsonElement despEle = contentObject.get(FIELD_TC_DESP);
        if (despEle != null && !despEle.isJsonNull()) {
            desp = despEle.getAsString();
        }

        JsonElement iconEle = contentObject.get(FIELD_TC_ICON);
        if (iconEle != null && !iconEle.isJsonNull()) {
            icon = iconEle.getAsString();
        }

        JsonElement bntTitleEle = contentObject.get(FIELD_TC_BTNTITLE);
        if (bntTitleEle != null && !bntTitleEle.isJsonNull()) {
            btnTitle = bntTitleEle.getAsString();
        }
    }

    @Override
    public JsonElement toContentJsonElement() {
        // Null fields are left out rather than written as JSON null. A topic with only url set
        // produces an object holding just the "url" key.
        JsonObject contentObject =new JsonObject();
        if(url!=null){
            contentObject.addProperty(FIELD_TC_URL,url);
        }
        if(title!=null){
            contentObject.addProperty(FIELD_TC_TITLE,title);
        }
        if(desp!=null){
            contentObject.addProperty(FIELD_TC_DESP,desp);
        }
        if(icon!=null){
            contentObject.addProperty(FIELD_TC_ICON,icon);
        }
        if(btnTitle!=null){
            contentObject.addProperty(FIELD_TC_BTNTITLE,btnTitle);
        }
        return contentObject;
    }

    @Override
    public Topic toForwardTopic() {
        // The cast requires the base method to return an instance of this class. Fields that are
        // null here are not copied, so the new topic keeps whatever the base method gave it for
        // them.
        TCTopic newTopic=(TCTopic)super.toForwardTopic();
        if(url!=null)
            newTopic.setUrl(url);
        if(title!=null)
            newTopic.setTitle(title);
        if(desp!=null)
            newTopic.setDesp(desp);
        if(icon!=null)
            newTopic.setIcon(icon);
        if(btnTitle!=null)
            newTopic.setBtnTitle(btnTitle);
        return newTopic;
    }
}
