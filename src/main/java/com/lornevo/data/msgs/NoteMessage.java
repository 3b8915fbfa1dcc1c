package com.lornevo.data.msgs;

import com.lornevo.data.DataObject;
import com.lornevo.data.FileNode;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LinkNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.Node;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 笔记（群公告板）
 *
 * A note of a chat's note board: its text and its parts (images, videos, files, one location and
 * one link). The server's note:
 * { "id", "teid", "user":{...}, "createTime", "updateTime", "terminal", "cNum",
 *   "desp": text,
 *   "elements": [ {"type":"image","id","rid","trid","rw","rh","rsize"},
 *                 {"type":"video","id","rid","trid","rsize"},
 *                 {"type":"files","id","rid","rname","rsize"},
 *                 {"type":"location","lola":[lo,la],"address","locName"},
 *                 {"type":"website","icon","title","link","desp"} ] }
 * Timeline and search entries add "type" (1 note, 10 a comment on note "id", whose id is "cid"
 * and whose text is "desp"), the chat's "title" and, for a search hit, the highlighted
 * "content":{"content","rname","filename"}.
 */
public class NoteMessage extends DataObject {

	private static final long serialVersionUID = -3019562738571234801L;

	public static final int TYPE_NOTE = 1;
	public static final int TYPE_COMMENT = 10;

	public static final String FIELD_TEID = "teid";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_CID = "cid";
	public static final String FIELD_USER = "user";
	public static final String FIELD_CREATETIME = "createTime";
	public static final String FIELD_UPDATETIME = "updateTime";
	public static final String FIELD_TERMINAL = "terminal";
	public static final String FIELD_COMMENTSNUMBER = "cNum";
	public static final String FIELD_DESP = "desp";
	public static final String FIELD_ELEMENTS = "elements";
	public static final String FIELD_TETITLE = "title";
	public static final String FIELD_CONTENT = "content";

	private int type = TYPE_NOTE;
	private String teId;
	private String cId;
	private String terminal;
	private SimpleUser creator;
	private Long createTime;
	private Long updateTime;
	private int commentNum;
	private TextNode textNode = new TextNode();
	private List<ImageNode> imageList = new ArrayList<ImageNode>();
	private List<VideoNode> videoList = new ArrayList<VideoNode>();
	private List<FileNode> fileList = new ArrayList<FileNode>();
	private LocationNode locationNode;
	private LinkNode linkNode;
	private String teTitle;
	private String searchedHighLightContent;
	private String searchedHighLightRName;
	private String fileName;

	public int getType() {
		return type;
	}

	public String getTeId() {
		return teId;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public SimpleUser getCreator() {
		// A missing creator is replaced by the default user, as for comments.
		if (creator == null)
			creator = SimpleUser.getDefaultSimpleUser();
		return creator;
	}

	public void setCreator(SimpleUser creator) {
		this.creator = creator;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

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

	public List<FileNode> getFileList() {
		return fileList;
	}

	public LocationNode getLocationNode() {
		return locationNode;
	}

	public void setLocationNode(LocationNode locationNode) {
		this.locationNode = locationNode;
	}

	public LinkNode getLinkNode() {
		return linkNode;
	}

	public void setLinkNode(LinkNode linkNode) {
		this.linkNode = linkNode;
	}

	public String getTeTitle() {
		return teTitle;
	}

	public String getSearchedHighLightContent() {
		return searchedHighLightContent;
	}

	public String getSearchedHighLightRName() {
		return searchedHighLightRName;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Reads a note. Absent keys keep the current values, and a note without a description has an
	 * empty text; "elements", when present, replaces all parts, and an element of an unknown type
	 * is skipped.
	 */
	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null)
			return;
		super.fromJsonObject(jo);
		JsonElement je = jo.get(FIELD_TEID);
		if (je != null && !je.isJsonNull()) {
			teId = je.getAsString();
		}
		je = jo.get(FIELD_USER);
		if (je != null && je.isJsonObject()) {
			SimpleUser user = new SimpleUser();
			user.fromJsonObject(je.getAsJsonObject());
			creator = user;
		}
		je = jo.get(FIELD_CREATETIME);
		if (je != null && !je.isJsonNull()) {
			createTime = je.getAsLong();
		}
		je = jo.get(FIELD_UPDATETIME);
		if (je != null && !je.isJsonNull()) {
			updateTime = je.getAsLong();
		}
		je = jo.get(FIELD_TERMINAL);
		if (je != null && !je.isJsonNull()) {
			terminal = je.getAsString();
		}
		je = jo.get(FIELD_COMMENTSNUMBER);
		if (je != null && !je.isJsonNull()) {
			commentNum = je.getAsInt();
		}
		je = jo.get(FIELD_DESP);
		if (je != null && !je.isJsonNull()) {
			textNode.setText(je.getAsString());
		} else if (textNode.getText() == null) {
			textNode.setText("");
		}
		je = jo.get(FIELD_ELEMENTS);
		if (je != null && je.isJsonArray()) {
			readElements(je.getAsJsonArray());
		}
	}

	private void readElements(JsonArray elements) {
		imageList = new ArrayList<ImageNode>();
		videoList = new ArrayList<VideoNode>();
		fileList = new ArrayList<FileNode>();
		locationNode = null;
		linkNode = null;
		for (int i = 0; i < elements.size(); i++) {
			JsonElement element = elements.get(i);
			if (element == null || !element.isJsonObject())
				continue;
			JsonObject elementJo = element.getAsJsonObject();
			JsonElement typeJe = elementJo.get(Node.FIELD_TYPE);
			if (typeJe == null || typeJe.isJsonNull())
				continue;
			Node node = Node.createNodeInstanceByContentType(typeJe.getAsString());
			if (node instanceof LocationNode) {
				locationNode = (LocationNode) node;
				locationNode.fromNoteMessageJsonObject(elementJo);
				continue;
			}
			if (node == null)
				continue;
			node.fromJsonObject(elementJo);
			if (node instanceof ImageNode) {
				imageList.add((ImageNode) node);
			} else if (node instanceof VideoNode) {
				videoList.add((VideoNode) node);
			} else if (node instanceof FileNode) {
				fileList.add((FileNode) node);
			} else if (node instanceof LinkNode) {
				linkNode = (LinkNode) node;
			} else if (node instanceof TextNode) {
				textNode = (TextNode) node;
			}
		}
	}

	/**
	 * Reads a timeline or search entry: a note, or a comment (type 10) on the note "id".
	 */
	public void fromTimeLineJsonObject(JsonObject jo) {
		if (jo == null)
			return;
		fromJsonObject(jo);
		JsonElement je = jo.get(FIELD_TYPE);
		if (je != null && !je.isJsonNull()) {
			type = je.getAsInt();
		}
		je = jo.get(FIELD_CID);
		if (je != null && !je.isJsonNull()) {
			cId = je.getAsString();
		}
		je = jo.get(FIELD_TETITLE);
		if (je != null && !je.isJsonNull()) {
			teTitle = je.getAsString();
		}
		je = jo.get(FIELD_CONTENT);
		if (je != null && je.isJsonObject()) {
			JsonObject highlight = je.getAsJsonObject();
			je = highlight.get("content");
			if (je != null && !je.isJsonNull()) {
				searchedHighLightContent = je.getAsString();
			}
			je = highlight.get("rname");
			if (je != null && !je.isJsonNull()) {
				searchedHighLightRName = je.getAsString();
			}
			je = highlight.get("filename");
			if (je != null && !je.isJsonNull()) {
				fileName = je.getAsString();
			}
		}
	}

	/**
	 * The note as posted ("note" part of note/{teId}/upload): {"terminal", "elements": [the page
	 * form of the text (when not empty), images, videos, files, location, link]}.
	 */
	public String toPageJson() {
		JsonObject jo = new JsonObject();
		if (terminal != null) {
			jo.addProperty(FIELD_TERMINAL, terminal);
		}
		JsonArray elements = new JsonArray();
		if (textNode != null && textNode.getText() != null && textNode.getText().length() > 0) {
			elements.add(textNode.toNodePageJson());
		}
		if (imageList != null) {
			for (ImageNode node : imageList) {
				elements.add(node.toNodePageJson());
			}
		}
		if (videoList != null) {
			for (VideoNode node : videoList) {
				elements.add(node.toNodePageJson());
			}
		}
		if (fileList != null) {
			for (FileNode node : fileList) {
				elements.add(node.toNodePageJson());
			}
		}
		if (locationNode != null) {
			elements.add(locationNode.toNodePageJson());
		}
		if (linkNode != null) {
			elements.add(linkNode.toNodePageJson());
		}
		jo.add(FIELD_ELEMENTS, elements);
		return jo.toString();
	}

	/**
	 * Replaces the local resource ids of the parts (and of their thumbnails) with the ids the
	 * upload server gave them; map is local id -> server id, and ids it lacks stay.
	 */
	public void setUploadedResId(HashMap<String, String> map) {
		if (map == null)
			return;
		if (imageList != null) {
			for (ImageNode node : imageList) {
				if (map.containsKey(node.getResourceId())) {
					node.setResourceId(map.get(node.getResourceId()));
				}
				if (map.containsKey(node.getThumbRid())) {
					node.setThumbRid(map.get(node.getThumbRid()));
				}
			}
		}
		if (videoList != null) {
			for (VideoNode node : videoList) {
				if (map.containsKey(node.getResourceId())) {
					node.setResourceId(map.get(node.getResourceId()));
				}
				if (map.containsKey(node.getThumbRid())) {
					node.setThumbRid(map.get(node.getThumbRid()));
				}
			}
		}
		if (fileList != null) {
			for (FileNode node : fileList) {
				if (map.containsKey(node.getRid())) {
					node.setRid(map.get(node.getRid()));
				}
			}
		}
	}
}
