/*
 * Holds the data of a message that points to a stored resource (resource ids, byte length,
 * duration, file name, caption and three two-number size arrays) and converts it to and from Gson
 * trees. fromJsonObject reads the whole message, where "content" may be a nested object or a
 * string of JSON, while fromContentJsonElement reads only that content part; keys missing from the
 * input leave fields unchanged. toJsonObject embeds content as a JSON string, and the ...4Upload
 * pair embeds it as an object with braces round the ids. Progress and playing state are only shown
 * by toString and are never serialized or parsed.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Arrays;

public class MediaTopic extends Topic {

	private static final long serialVersionUID = -7605393395491576800L;
	
	private int progress;
	private boolean isPlaying;
	
	
	public boolean isPlaying() {
		return isPlaying;
	}

	@Override
	public String toString() {
		return "MediaTopic{" +
				"progress=" + progress +
				", isPlaying=" + isPlaying +
				", length=" + length +
				", resourceId='" + resourceId + '\'' +
				", tResourceId='" + tResourceId + '\'' +
				", localPath='" + localPath + '\'' +
				", duration=" + duration +
				", name='" + name + '\'' +
				", small=" + Arrays.toString(small) +
				", big=" + Arrays.toString(big) +
				", original=" + Arrays.toString(original) +
				", caption='" + caption + '\'' +
				'}';
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * Byte length of the resource; null means unknown, in which case the serializers omit "length"
	 * and toForwardTopic tries to fill it from localPath.
	 */
	protected Long length;
	protected String resourceId;
	protected String tResourceId;
	protected String localPath;
	
	/**
	 * Starts at 0 rather than null, so both serializers write a "duration" key unless a caller
	 * sets it to null.
	 */
	protected Integer duration = 0;
	protected String name;
	/**
	 * Each size array, when parsed, is always a new array of length 2 taken from the first two
	 * entries of the input; the serializers likewise write exactly two entries.
	 */
	private Integer[] small;
	private Integer[] big;
	private Integer[] original;
	private String caption;
	
	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String gettResourceId() {
		return tResourceId;
	}

	public void settResourceId(String tResourceId) {
		this.tResourceId = tResourceId;
	}

	public Integer[] getSmall() {
		return small;
	}

	public void setSmall(Integer[] small) {
		this.small = small;
	}

	public Integer[] getBig() {
		return big;
	}

	public void setBig(Integer[] big) {
		this.big = big;
	}

	public Integer[] getOriginal() {
		return original;
	}

	public void setOriginal(Integer[] original) {
		this.original = original;
	}

	public String getCaption() {
		// A null caption is reported as an empty string, though the serializers still omit the key
		// while the field itself is null.
		return caption==null?"":caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	
	
	/**
	 * Message-level fields are read by the superclass first; then "content" is used directly if it
	 * is an object, or else its string form is parsed, e.g. the string {"rid":"a1"} gives
	 * resourceId a1. A content string that is not a JSON object makes getAsJsonObject throw.
	 */
	@Override
	public void fromJsonObject(JsonObject jo) {
		if(jo == null || !(jo instanceof JsonObject))
			return ;
		super.fromJsonObject(jo);
		JsonElement el_cnt = jo.get("content");
		JsonObject cnt = null;
		if(el_cnt != null){
			if(el_cnt.isJsonObject()){
				cnt = el_cnt.getAsJsonObject();
			}else{
				JsonParser parser = new JsonParser();
				cnt = parser.parse(el_cnt.getAsString()).getAsJsonObject();
			}
			JsonElement el_length = cnt.get("length");
			if(el_length!=null){
				length = el_length.getAsLong();
			}
			JsonElement el_rid = cnt.get("rid");
			if(el_rid!=null&&!el_rid.isJsonNull()){
				resourceId = el_rid.getAsString();
			}
			JsonElement el_trid = cnt.get("trid");
			if(el_trid!=null&&!el_trid.isJsonNull()){
				tResourceId = el_trid.getAsString();
			}
			JsonElement el_duration = cnt.get("duration");
			if(el_duration!=null){
				duration = el_duration.getAsInt();
			}
			JsonElement el_name = cnt.get("name");
			if(el_name!=null){
				// keep only the file name of a Windows-style path
				String fullPath = el_name.getAsString();
				// For C:\media\clip.mp4 the last backslash is at index 8, so name becomes
				// clip.mp4; a name without backslashes is kept whole, and forward slashes are not
				// split.
				if(fullPath.contains("\\")){
					int lastIndexOf = fullPath.lastIndexOf("\\");
					name = fullPath.substring(lastIndexOf+1);
				}else{
					name = fullPath;
				}
			}
			
			JsonElement el_small = cnt.get("small");
			if(el_small!=null&&el_small.isJsonArray()){
				JsonArray jsArr = el_small.getAsJsonArray();
				// Only the first two entries are read: an input array with fewer than two makes
				// JsonArray.get throw IndexOutOfBoundsException, and a JSON null entry throws from
				// getAsInt. Entries past the second are ignored.
				small = new Integer[2];
				for(int i = 0 ; i < small.length; i++){
					JsonElement el_small_item = jsArr.get(i);
					small[i] = el_small_item.getAsInt();
				}
			}
			
			JsonElement el_big = cnt.get("big");
			if(el_big!=null&&el_big.isJsonArray()){
				JsonArray jsArr = el_big.getAsJsonArray();
				big = new Integer[2];
				for(int i = 0 ; i < big.length; i++){
					JsonElement el_item = jsArr.get(i);
					big[i] = el_item.getAsInt();
				}
			}
			
			JsonElement el_original = cnt.get("original");
			if(el_original!=null&&el_original.isJsonArray()){
				JsonArray jsArr = el_original.getAsJsonArray();
				original = new Integer[2];
				for(int i = 0 ; i < original.length; i++){
					JsonElement el_item = jsArr.get(i);
					original[i] = el_item.getAsInt();
				}
			}
			
			JsonElement el_caption = cnt.get("caption");
			if(el_caption!=null&&!el_caption.isJsonNull()){
				caption = el_caption.getAsString();
			}
			
		}
	}
	
	/**
	 * Starts from the superclass object and stores content as a serialized string, not a nested
	 * object, so a reader must accept the string form that fromJsonObject parses back. Null fields
	 * are left out.
	 */
	@Override
	public JsonObject toJsonObject() {
		JsonObject jsonObject = super.toJsonObject();
		JsonObject cnt = new JsonObject();
		if(null!=length)
			cnt.addProperty("length", length);
		if(null!=duration)
			cnt.addProperty("duration", duration);
		if(null!=resourceId)
			cnt.addProperty("rid", resourceId);
		if(null!=tResourceId)
			cnt.addProperty("trid", tResourceId);
		if(null!=name)
			cnt.addProperty("name", name);
		if(null!=small&&small.length > 0){
			JsonParser jsonParser = new JsonParser();
			JsonArray jsArr = new JsonArray();
			// Always writes two entries, so a set array must hold at least two; each Integer is
			// turned into text and parsed back, making a null entry the JSON null and 640 the
			// number 640.
			for(int i = 0 ; i< 2; i++){
				JsonElement je = jsonParser.parse(""+small[i]);
				jsArr.add(je);
			}
			cnt.add("small", jsArr);
		}
		if(null!=big&&big.length > 0){
			JsonParser jsonParser = new JsonParser();
			JsonArray jsArr = new JsonArray();
			for(int i = 0 ; i< 2; i++){
				JsonElement je = jsonParser.parse(""+big[i]);
				jsArr.add(je);
			}
			cnt.add("big", jsArr);
		}
		if(null!=original&&original.length > 0){
			JsonParser jsonParser = new JsonParser();
			JsonArray jsArr = new JsonArray();
			for(int i = 0 ; i< 2; i++){
				JsonElement je = jsonParser.parse(""+original[i]);
				jsArr.add(je);
			}
			cnt.add("original", jsArr);
		}
		if(null!=caption)
			cnt.addProperty("caption", caption);
		jsonObject.addProperty("content", cnt.toString());
		return jsonObject;
	}
	
	/**
	 * Reads just the content part, parsing a primitive as JSON text first; anything that is not
	 * then an object is ignored. A key is taken only when its value is a primitive, so JSON null
	 * leaves the field as it was, and name is stored as given, with no path trimming.
	 */
	@Override
	public void fromContentJsonElement(JsonElement je) {
		JsonObject cnt = null;
		if(je.isJsonPrimitive()){
			JsonParser parser = new JsonParser();
			je = parser.parse(je.getAsString());
		}
		if(je.isJsonObject()){
			cnt = je.getAsJsonObject();
			JsonElement el_length = cnt.get("length");
			if(el_length!=null&&el_length.isJsonPrimitive()){
				length = el_length.getAsLong();
			}
			JsonElement el_rid = cnt.get("rid");
			if(el_rid!=null&&el_rid.isJsonPrimitive()){
				resourceId = el_rid.getAsString();
			}
			JsonElement el_trid = cnt.get("trid");
			if(el_trid!=null&&el_trid.isJsonPrimitive()){
				tResourceId = el_trid.getAsString();
			}
			JsonElement el_duration = cnt.get("duration");
			if(el_duration!=null&&el_duration.isJsonPrimitive()){
				duration = el_duration.getAsInt();
			}
			JsonElement el_name = cnt.get("name");
			if(el_name!=null&&el_name.isJsonPrimitive()){
				name = el_name.getAsString();
			}
			
			JsonElement el_small = cnt.get("small");
			// Unlike big and original, JSON null items inside small are skipped here, leaving that
			// slot null in the new two-slot array.
			if(el_small!=null&&el_small.isJsonArray()&&!el_small.isJsonNull()){
				JsonArray jsArr = el_small.getAsJsonArray();
				small = new Integer[2];
				for(int i = 0 ; i < small.length; i++){
					JsonElement el_small_item = jsArr.get(i);
					if(!el_small_item.isJsonNull()){
						small[i] = el_small_item.getAsInt();
					}
				}
			}
			
			JsonElement el_big = cnt.get("big");
			if(el_big!=null&&el_big.isJsonArray()){
				JsonArray jsArr = el_big.getAsJsonArray();
				big = new Integer[2];
				for(int i = 0 ; i < big.length; i++){
					JsonElement el_item = jsArr.get(i);
					big[i] = el_item.getAsInt();
				}
			}
			
			JsonElement el_original = cnt.get("original");
			if(el_original!=null&&el_original.isJsonArray()){
				JsonArray jsArr = el_original.getAsJsonArray();
				original = new Integer[2];
				for(int i = 0 ; i < original.length; i++){
					JsonElement el_item = jsArr.get(i);
					original[i] = el_item.getAsInt();
				}
			}
			
			
			JsonElement el_caption = cnt.get("caption");
			if(el_caption!=null&&el_caption.isJsonPrimitive()){
				caption = el_caption.getAsString();
			}
			
		}

	}
	/**
	 * Builds the content object and wraps each present id in braces, e.g. rid abc becomes "{abc}";
	 * the id fields of this topic are not changed.
	 */
	public  JsonElement toContentJsonElement4Upload(){
		JsonObject res = (JsonObject) toContentJsonElement();
		JsonElement el_rid = res.get("rid");
		if(el_rid!=null){
			res.addProperty("rid", "{"+el_rid.getAsString()+"}");
		}
		JsonElement el_trid = res.get("trid");
		if(el_trid!=null){
			res.addProperty("trid", "{"+el_trid.getAsString()+"}");
		}
		return res;
		
	}
	/**
	 * Takes the string-content form from toJsonObject and replaces "content" with the braced
	 * object, then sets "type" from contentType and "cid" from id; addProperty overwrites any
	 * existing keys of those names.
	 */
	public JsonObject toJsonObject4Upload() {
		JsonObject jsonObject = toJsonObject();
		jsonObject.add("content", toContentJsonElement4Upload());
		jsonObject.addProperty("type", contentType);
		jsonObject.addProperty("cid", id);
		return jsonObject;
	}

	/**
	 * Extends the superclass content, which must be a JsonObject or the cast throws
	 * ClassCastException, with the same keys that toJsonObject writes into its content string.
	 */
	@Override
	public JsonElement toContentJsonElement() {
		JsonObject cnt = new JsonObject();
		cnt = (JsonObject) super.toContentJsonElement();
		if(null!=length)
			cnt.addProperty("length", length);
		if(null!=duration)
			cnt.addProperty("duration", duration);
		if(null!=name)
			cnt.addProperty("name",name);
		if(null!=resourceId)
			cnt.addProperty("rid",resourceId);
		if(null!=tResourceId)
			cnt.addProperty("trid",tResourceId);
		if(null!=small&&small.length > 0){
			JsonParser jsonParser = new JsonParser();
			JsonArray jsArr = new JsonArray();
			for(int i = 0 ; i< 2; i++){
				JsonElement je = jsonParser.parse(""+small[i]);
				jsArr.add(je);
			}
			cnt.add("small", jsArr);
		}
		if(null!=big&&big.length > 0){
			JsonParser jsonParser = new JsonParser();
			JsonArray jsArr = new JsonArray();
			for(int i = 0 ; i< 2; i++){
				JsonElement je = jsonParser.parse(""+big[i]);
				jsArr.add(je);
			}
			cnt.add("big", jsArr);
		}
		if(null!=original&&original.length > 0){
			JsonParser jsonParser = new JsonParser();
			JsonArray jsArr = new JsonArray();
			for(int i = 0 ; i< 2; i++){
				JsonElement je = jsonParser.parse(""+original[i]);
				jsArr.add(je);
			}
			cnt.add("original", jsArr);
		}
		if(null!=caption)
			cnt.addProperty("caption", caption);
		return cnt;
	}
	
	/**
	 * Builds the copy through the superclass, whose result must be a MediaTopic or the cast
	 * throws. If length is unknown and localPath names an existing regular file, the file size is
	 * stored on this topic as well as on the copy. The size arrays are handed over by reference,
	 * so both topics share them.
	 */
	@Override
	public Topic toForwardTopic() {
		MediaTopic mt = (MediaTopic)super.toForwardTopic();
		if(length==null){
			if(localPath!=null&&localPath!=null&&!"".equals(localPath)){
				File file = new File(localPath);
				if(file.exists()&&file.isFile()){
					length = file.length();
				}
			}
		}
		mt.setDuration(duration);
		mt.setLength(length);
		mt.setName(name);
		mt.setResourceId(resourceId);
		mt.setLocalPath(localPath);
		mt.setSmall(small);
		mt.setBig(big);
		mt.setOriginal(original);
		mt.setCaption(caption);
		return mt;
	}

}
