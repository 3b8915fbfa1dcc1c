/*
 * Holds a topic built from an optional category, text node, image list, video list and location
 * node, and converts it to and from JSON. toJsonObject places the object built by
 * toContentJsonElement under "content" as a JSON string. fromJsonObject accepts that string or a
 * nested object and passes the resulting object to fromContentJsonElement, so both directions rely
 * on the same FIELD_* key names. toPageJson builds a separate flat array from each node's page
 * form. getMultiPartPathMap pairs the image and video resource ids with their local file paths.
 */
package com.lornevo.data.msgs;

import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortRichTopic extends Topic {
    private static final long serialVersionUID = 2038632029508772602L;
    /**
     * The FIELD_* constants are the keys inside the content object for both toContentJsonElement
     * and fromContentJsonElement, so renaming one changes the format in both directions at once.
     */
    public static final String FIELD_TEXTNODE="textNode";
    public static final String FIELD_IMAGENODELIST="imageNodeList";
    public static final String FIELD_VIDEONODELIST="videoNodeList";
    public static final String FIELD_LOCATIONNODE="locationNode";
    public static final String FIELD_CATEGORY="category";

    private TextNode textNode;
    private List<ImageNode> imageList;
    private List<VideoNode> videoList;
    /**
     * Written and read under the FIELD_LOCATIONNODE key; its accessors use the same locaitonNode
     * spelling.
     */
    private LocationNode locaitonNode;
    private Category category;

    public TextNode getTextNode() {
        return textNode;
    }

    public void setTextNode(TextNode textNode) {
        this.textNode = textNode;
    }

    public List<ImageNode> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageNode> imageList) {
        this.imageList = imageList;
    }

    public List<VideoNode> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoNode> videoList) {
        this.videoList = videoList;
    }

    public LocationNode getLocaitonNode() {
        return locaitonNode;
    }

    public void setLocaitonNode(LocationNode locaitonNode) {
        this.locaitonNode = locaitonNode;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public JsonObject toJsonObject() {
        // The base topic fields are filled in first, and the content is added on top of them.
        JsonObject jo= super.toJsonObject();
        JsonElement je=toContentJsonElement();
        // The content object is stored as JSON text, not as a nested object, so "content" holds a
        // string. A topic with only text yields "content":"{\"textNode\":{...}}", which
        // fromJsonObject parses back through its string branch.
        jo.addProperty("content",je.toString());
        return jo;
    }

    @Override
    public void fromJsonObject(JsonObject jo) {
        // Null input leaves the whole topic unchanged, including the base fields.
        if (jo == null || !(jo instanceof JsonObject))
            return;
        super.fromJsonObject(jo);
        JsonElement contentItemsEle= jo.get("content");
        if(contentItemsEle!=null){
            JsonElement itemsArrEle=null;
            // Content may arrive as a nested object or as a string holding JSON. Both forms are
            // reduced to the same object, which holds the parts and an "items" element.
            if(contentItemsEle.isJsonObject()){
                itemsArrEle=contentItemsEle.getAsJsonObject().get("items");
            }else {
                // A non-object content element is read as text and parsed. The parsed result must
                // be a JSON object, or getAsJsonObject throws.
                String jsonString=contentItemsEle.getAsString();
                JsonParser parser=new JsonParser();
                JsonElement je=parser.parse(jsonString);
                itemsArrEle=je.getAsJsonObject().get("items");
                // The parsed object replaces the raw string element. Without this,
                // fromContentJsonElement would get a primitive, fail its isJsonObject test and
                // skip every part.
                contentItemsEle=je;
            }
            fromContentJsonElement(contentItemsEle);
            if(itemsArrEle!=null && itemsArrEle.isJsonArray()){
                JsonArray itemsArr=itemsArrEle.getAsJsonArray();
                for(int i=0;i<itemsArr.size();i++){
                    JsonElement itemEle=itemsArr.get(i);
                    if(itemEle.isJsonObject()){
                        itemEle.getAsJsonObject();
                    }
                }
            }
        }
    }

    @Override
    public void fromContentJsonElement(JsonElement je) {
        // Non-object input is ignored. A part is replaced only when its key is present with the
        // expected JSON type. Absent or wrongly typed keys keep the current field value, so
        // calling this on a filled topic merges into it rather than resetting it.
        if(je.isJsonObject()){
            JsonObject jo=je.getAsJsonObject();
            JsonElement categoryEle= jo.get(FIELD_CATEGORY);
            if(categoryEle!=null && categoryEle.isJsonObject()){
                Category category=new Category();
                category.fromJsonObject(categoryEle.getAsJsonObject());
                this.category=category;
            }
            JsonElement textNodeEle= jo.get(FIELD_TEXTNODE);
            if(textNodeEle!=null && textNodeEle.isJsonObject()){
                TextNode textNode=new TextNode();
                textNode.fromJsonObject(textNodeEle.getAsJsonObject());
                this.textNode=textNode;
            }
            JsonElement imageNodeListEle=jo.get(FIELD_IMAGENODELIST);
            if(imageNodeListEle!=null && imageNodeListEle.isJsonArray()){
                JsonArray imageNodeJsonArr=imageNodeListEle.getAsJsonArray();
                List<ImageNode> imageNodeList=new ArrayList<ImageNode>();
                // Entries that are not objects are skipped, so the list may be shorter than the
                // array. An array with no objects still gives an empty list, not null, and that
                // list replaces the previous one.
                for(int i=0;i<imageNodeJsonArr.size();i++){
                    JsonElement imageEle=imageNodeJsonArr.get(i);
                    if(imageEle!=null && imageEle.isJsonObject()) {
                        ImageNode imageNode = new ImageNode();
                        imageNode.fromJsonObject(imageEle.getAsJsonObject());
                        imageNodeList.add(imageNode);
                    }
                }
                this.imageList=imageNodeList;
            }
            JsonElement videoListEle=jo.get(FIELD_VIDEONODELIST);
            if(videoListEle!=null && videoListEle.isJsonArray()){
                JsonArray videoListJsonArr=videoListEle.getAsJsonArray();
                List<VideoNode> videoNodeList=new ArrayList<VideoNode>();
                for(int i=0;i<videoListJsonArr.size();i++){
                    JsonElement videoEle=videoListJsonArr.get(i);
                    if(videoEle!=null && videoEle.isJsonObject()){
                        VideoNode videoNode=new VideoNode();
                        videoNode.fromJsonObject(videoEle.getAsJsonObject());
                        videoNodeList.add(videoNode);
                    }
                }
                this.videoList=videoNodeList;
            }
            JsonElement locationNodeEle= jo.get(FIELD_LOCATIONNODE);
            if(locationNodeEle!=null && locationNodeEle.isJsonObject()){
                LocationNode locationNode=new LocationNode();
                locationNode.fromJsonObject(locationNodeEle.getAsJsonObject());
                this.locaitonNode=locationNode;
            }
        }
    }

    @Override
    public JsonElement toContentJsonElement() {

        // Only non-null parts are written, and empty image or video lists are left out. An empty
        // list therefore comes back through fromContentJsonElement as an untouched field, not as
        // an empty list.
        JsonObject jo=new JsonObject();
        if(category!=null){
            jo.add(FIELD_CATEGORY,category.toJsonObject());
        }
        if(textNode!=null){
            jo.add(FIELD_TEXTNODE,textNode.toJsonObject());
        }
        if(imageList!=null && imageList.size()>0){
            JsonArray jsonArr=new JsonArray();
            JsonParser parser = new JsonParser();
            for(ImageNode node:imageList){
                // Each node's JSON is written to text and parsed back, so the array holds a tree
                // freshly built from that text.
                jsonArr.add(parser.parse(node.toJsonObject().toString()));
            }
            jo.add(FIELD_IMAGENODELIST,jsonArr);
        }
        if(videoList!=null && videoList.size()>0){
            JsonArray jsonArr=new JsonArray();
            JsonParser parser = new JsonParser();
            for(VideoNode node:videoList){
                jsonArr.add(parser.parse(node.toJsonObject().toString()));
            }
            jo.add(FIELD_VIDEONODELIST,jsonArr);
        }
        if(locaitonNode!=null){
            jo.add(FIELD_LOCATIONNODE,locaitonNode.toJsonObject());
        }
        return jo;
    }

    /**
     * Builds a flat array in a fixed order: text, images, videos, location. Text goes in only when
     * it holds a string. imageList and videoList may be null; a null or empty list adds nothing.
     */
    public String toPageJson(){
        JsonParser parser=new JsonParser();
        JsonArray jsonArr=new JsonArray();
        if(textNode!=null && textNode.getText()!=null){
            jsonArr.add(parser.parse(textNode.toNodePageJson().toString()));
        }
        if(imageList!=null){
            for(ImageNode node:imageList){
                jsonArr.add(parser.parse(node.toNodePageJson().toString()));
            }
        }
        if(videoList!=null){
            for(VideoNode node:videoList){
                jsonArr.add(parser.parse(node.toNodePageJson().toString()));
            }
        }
        if(locaitonNode!=null){
            jsonArr.add(parser.parse(locaitonNode.toNodePageJson().toString()));
        }
        // Returns the array as text. With no parts set, the result is "[]".
        return jsonArr.toString();
    }

    /**
     * Maps each image and video resource id to its local path, and each thumbnail id to its
     * thumbnail path. Both imageList and videoList must be non-null, since they are iterated
     * directly; an empty list adds nothing. A HashMap keeps one value per key, so a repeated id
     * keeps the path put last, and videos overwrite images.
     */
    public HashMap<String,String> getMultiPartPathMap(){
        HashMap<String,String> resultMap=new HashMap<String,String>();
        for(ImageNode node:imageList){
            resultMap.put(node.getResourceId(),node.getResourceLocalPath());
            resultMap.put(node.getThumbRid(),node.getThumbLocalPath());
        }
        for(VideoNode node:videoList){
            resultMap.put(node.getResourceId(),node.getResourceLocalPath());
            resultMap.put(node.getThumbRid(),node.getThumbLocalPath());
        }
        return resultMap;
    }
}
