/*
 * Base class for content nodes that carry an id and a type string, with conversion to and from a
 * Gson JsonObject for those two keys. A static factory picks a concrete node from a type string.
 * The NODE_TYPE constants are the values that factory matches. The FIELD constants name the JSON
 * keys for the different node kinds.
 */
package com.lornevo.data;

import com.lornevo.data.msgs.node.factory.FileNodeFactory;
import com.lornevo.data.msgs.node.factory.INodeFactory;
import com.lornevo.data.msgs.node.factory.ImageNodeFactory;
import com.lornevo.data.msgs.node.factory.LinkNodeFactory;
import com.lornevo.data.msgs.node.factory.LocationNodeFactory;
import com.lornevo.data.msgs.node.factory.TextNodeFactory;
import com.lornevo.data.msgs.node.factory.VideoNodeFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public abstract class Node implements Serializable {
	
	private static final long serialVersionUID = -7507138508724792784L;

	public final static String FIELD_ID = "id";
	public final static String FIELD_TYPE = "type";  

	
	//内容的类型
	public final static String NODE_TYPE_DESCRIPTION = "description";
	public final static String NODE_TYPE_IMAGE = "image";
	public final static String NODE_TYPE_VIDEO = "video";
	public final static String NODE_TYPE_LOCATION = "location";
	/**
	 * The link type is matched as "website", so the constant's name and the value it compares
	 * against differ.
	 */
	public final static String NODE_TYPE_LINK = "website";
	public final static String NODE_TYPE_FILES ="files";
	
	/**
	 * 图片和视频的字段
	 */
	public final static String FIELD_NAME = "name";
	public final static String FIELD_RPATH = "localPath";  
	public final static String FIELD_RSIZE = "rsize"; 
	public final static String FIELD_DURATION = "duration"; 
	public final static String FIELD_RID = "rid"; 
	public final static String FIELD_TRID = "trid"; 
	public final static String FIELD_TPATH = "thumblocalpath"; 
	
	/**
	 * 文本的字段
	 */
    public final static String FIELD_DESC = "desc"; 
    
    /**
     * 位置的字段
     */
    public static final String FIELD_LO = "lo";
    public static final String FIELD_LA = "la";
    public static final String FIELD_ADDRESS = "address";   
    
    /**
     * File 
     */
    public static final String FIELD_LENGTH = "length";
    
    
	protected String id;
	
	protected String type; 
	
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A key is written only when its field is non-null, so a node with a null type yields an
	 * object with no "type" key rather than a JSON null.
	 */
	public JsonObject toJsonObject() {
		JsonObject jo = new JsonObject();
		if(null != this.id) {
			jo.addProperty(FIELD_ID, this.id);
		}
		
		if(null != this.type) {
			jo.addProperty(FIELD_TYPE, this.type);
		}
		return jo;
	}

	/**
	 * A missing key or a JSON null value leaves the current id or type as it was, so this merges
	 * into an existing node instead of resetting it; a null argument returns with no change.
	 */
	public void fromJsonObject(JsonObject jsonobj) {
		if (null == jsonobj || !(jsonobj instanceof JsonObject))
			return;

		JsonElement je = jsonobj.get(FIELD_ID);
		if (null != je && !je.isJsonNull()) {
			this.id = je.getAsString();
		}
		
		je = jsonobj.get(FIELD_TYPE);
		if(null != je && !je.isJsonNull() ) {
			this.type = je.getAsString();
		}
	}
	
	
	/**
	 * 根据Type 来创建Node实例
	 */
	public static Node createNodeInstanceByContentType(String cType) {
		// Matching is exact and case-sensitive through equals on cType, so a null cType throws
		// NullPointerException; "image" picks ImageNodeFactory, while "Image" matches nothing.
		INodeFactory factory = null;
		
		if(cType.equals(Node.NODE_TYPE_DESCRIPTION) ) {
			factory = new TextNodeFactory();
		}else if(cType.equals(Node.NODE_TYPE_IMAGE)) {
			factory = new ImageNodeFactory() ;
		}else if(cType.equals(Node.NODE_TYPE_VIDEO)) {
			factory = new VideoNodeFactory();
		}else if(cType.equals(Node.NODE_TYPE_LOCATION)) {
			factory = new LocationNodeFactory();
		}else if(cType.equals(Node.NODE_TYPE_LINK)) {
			factory = new LinkNodeFactory();
		}else if(cType.equals(Node.NODE_TYPE_FILES)) {
			factory = new FileNodeFactory();
		}
		
		if(null != factory) {
			return factory.createNode();
		}
		// Any type string that matched no branch ends here, so callers must check for null before
		// using the result.
		return null;
	}
	
}
