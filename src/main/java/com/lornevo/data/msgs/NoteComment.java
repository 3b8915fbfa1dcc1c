/*
 * Holds one comment on a note: it fills itself from a server JSON object and builds the request
 * body used to post a comment. fromJsonObject first lets the superclass parse the shared fields,
 * then reads the comment fields only when the type matches a comment, including nested replies put
 * into subCommentsList keyed by their ids. The reply count cNum and the isSubCommentDataDone flag
 * are set together there: a count below two marks the nested replies as already complete.
 * toJsonObject adds nothing beyond the superclass, while toSubmitJsonObject writes only the text
 * and the referenced user ids.
 */
package com.lornevo.data.msgs;

import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

/**
 * 笔记评论
 *
 */
public class NoteComment extends DataObject {

	private static final long serialVersionUID = 3697275995091881261L;

	public static final String FIELD_NOTEID = "nid"; // 笔记id
	public static final String FIELD_TEID = "teid";
	public static final String FIELD_TERMINAL = "terminal";
	public static final String FIELD_USER = "user"; // 评论发起人
	public static final String FIELD_UPDATETIME = "updateTime"; // 评论更新时间
	public static final String FIELD_CREATETIME = "createTime"; // 评论创建时间
	public static final String FIELD_DESP = "desp"; // 评论内容
	public static final String FIELD_REFERUSERS = "referUsers"; // 引用用户
	public static final String FIELD_REFERUSERIDS = "referUserIds"; // 引用用户
	public static final String FIELD_COMMENTS = "comments"; // 2级的小评论
	public static final String FIELD_COMMENTSNUMBER = "cNum"; // 子评论条数，当<2时，直接使用评论返回的comments列表

	/**
	 * Values kept in commentType, which both the getCommentType and getLocalType accessor pairs
	 * read and write.
	 */
	public static final int CTYPE_PARENT = 0;
	public static final int CTYPE_CHILD = 1;
	
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_PARENTCOMMENTID = "pcid";
	public static final String FIELD_PARENTCOMMENTUSERID = "pcuid";
	public static final String FIELD_PARENTCOMMENTUSERNAME = "rcun";
	public static final String FIELD_PARENTCOMMENTTOUSERID = "rcuid";
	public static final String FIELD_REPLY = "reply";

	public NoteComment() {
		super();
		// Starts as a top-level comment; the field initializer already gives the same value.
		this.setCommentType(CTYPE_PARENT);
	}

	private String noteId; // 笔记id
	private String teId;
	private String terminal; // terminalid
	private SimpleUser creator; // 用户信息
	private Long updateTime; // 更新时间
	private Long createTime; // 创建时间
	private String content; // 评论内容
	private List<SimpleUser> referUsers; // 引用用户
	private List<String> referUids; // 引用用户
	private int commentType = CTYPE_PARENT; // 实际类型
	private int cNum; // comments数量
	/**
	 * Created non-null so fromJsonObject can put replies without a check; passing null to
	 * setSubCommentsList would make the next parse with replies throw.
	 */
	private SortedMap<String, NoteComment> subCommentsList = new SortedMap<String, NoteComment>(); // 子评论
	private boolean isSubCommentDataDone; // 子评论数据已加载完毕（评论数<2时由comments列表直接得到）

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getTeId() {
		return teId;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public SimpleUser getCreator() {
		// A missing creator is replaced by the default user and kept, so after setCreator(null)
		// the next read stores and returns that default.
		if (null == creator)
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<SimpleUser> getReferUsers() {
		return referUsers;
	}

	public void setReferUsers(List<SimpleUser> referUsers) {
		this.referUsers = referUsers;
	}

	public List<String> getReferUids() {
		return referUids;
	}

	public void setReferUids(List<String> referUids) {
		this.referUids = referUids;
	}

	/**
	 * Same field as getCommentType; the two pairs are interchangeable.
	 */
	public int getLocalType() {
		return commentType;
	}

	public void setLocalType(int commentType) {
		this.commentType = commentType;
	}

	public int getcNum() {
		return cNum;
	}

	public void setcNum(int cNum) {
		this.cNum = cNum;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public SortedMap<String, NoteComment> getSubCommentsList() {
		return subCommentsList;
	}

	public void setSubCommentsList(SortedMap<String, NoteComment> subCommentsList) {
		this.subCommentsList = subCommentsList;
	}

	public boolean isSubCommentDataDone() {
		return isSubCommentDataDone;
	}

	public void setSubCommentDataDone(boolean isSubCommentDataDone) {
		this.isSubCommentDataDone = isSubCommentDataDone;
	}

	@Override
	public void fromJsonObject(JsonObject json) {
		// A null input leaves every field unchanged, including those the superclass would parse.
		if (null == json || !(json instanceof JsonObject))
			return;
		super.fromJsonObject(json);
		JsonElement element = json.get(FIELD_TYPE);
		// Every field below is read only when "type" is NoteMessage.TYPE_COMMENT; any other or missing type leaves only
		// what the superclass parsed. A non-numeric "type" makes getAsInt throw.
		if (null != element && element.getAsInt() == NoteMessage.TYPE_COMMENT) {
			element = json.get(FIELD_NOTEID);
			if (null != element) {
				noteId = element.getAsString();
			}
			element = json.get(FIELD_TEID);
			if (null != element) {
				teId = element.getAsString();
			}
			element = json.get(FIELD_DESP);
			if (null != element) {
				content = element.getAsString();
			}
			element = json.get(FIELD_TERMINAL);
			if (null != element) {
				terminal = element.getAsString();
			}
			element = json.get(FIELD_UPDATETIME);
			if (null != element) {
				updateTime = element.getAsLong();
			}
			element = json.get(FIELD_CREATETIME);
			if (null != element) {
				createTime = element.getAsLong();
			}
			// The creator is replaced only when "user" is an object; otherwise the earlier value,
			// or the getter's default, stays.
			element = json.get(FIELD_USER);
			if (null != element && element.isJsonObject()) {
				SimpleUser simpleUser = new SimpleUser();
				simpleUser.fromJsonObject(element.getAsJsonObject());
				creator = simpleUser;
			}
			element = json.get(FIELD_REFERUSERS);
			// Only a non-empty array replaces referUsers, so an empty array keeps the previous
			// list; an entry that is not an object makes getAsJsonObject throw. referUids is never
			// read here.
			if (null != element && element.isJsonArray()) {
				JsonArray array = element.getAsJsonArray();
				if (null != array && array.size() > 0) {
					referUsers = new ArrayList<>(array.size());
					for (int i = 0; i < array.size(); i++) {
						element = array.get(i);
						SimpleUser user = new SimpleUser();
						user.fromJsonObject(element.getAsJsonObject());
						referUsers.add(user);
					}
				}
			}
			element = json.get(FIELD_COMMENTSNUMBER);
			// Replies are read only when the count key is present; without it "comments" is
			// ignored.
			if (null != element) {
				cNum = element.getAsInt();
				// For cNum 1 the flag becomes true; for cNum 5 it is left as it was, not reset to
				// false, so a flag set earlier stays true.
				if(cNum < 2) {
					isSubCommentDataDone = true;
				}
				
				element = json.get(FIELD_COMMENTS);
				if (null != element && element.isJsonArray()) {
					JsonArray array = element.getAsJsonArray();
					// Walks the array from last to first, so replies are put in reverse of their
					// server order; the map is not cleared first, so parsing again adds to the
					// replies already held.
					for (int i = array.size() - 1; i >= 0; i--) {
						element = array.get(i);
						if (null != element && element.isJsonObject()) {
							SubNoteComment subNoteComment = new SubNoteComment();
							subNoteComment.fromJsonObject(element.getAsJsonObject());
							// The key is the id the reply's own superclass parse read.
							subCommentsList.put(subNoteComment.getId(), subNoteComment);
						}
					}
				}
			}
		}
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject json = super.toJsonObject();
		// Only the superclass fields are written; none of this class's fields reach the result.
		return json;
	}

	/**
	 * 提交评论格式 { "elements": [{ "type": "description", "text": "..." }],
	 * "referUserIds": [...] }
	 */
	public JsonObject toSubmitJsonObject() {
		JsonObject json = new JsonObject();

		// A null or empty text leaves out "elements" entirely; for content "hi" the result is
		// {"elements":[{"type":"description","text":"hi"}]}.
		if (null != content && content.length() > 0) {
			JsonArray elementArray = new JsonArray();

			JsonObject contentObj = new JsonObject();
			contentObj.addProperty("type", "description");
			contentObj.addProperty("text", content);
			elementArray.add(contentObj);

			json.add("elements", elementArray);
		}

		// A null or empty id list leaves out "referUserIds", so an empty comment with no ids gives
		// {}.
		if (null != referUids && referUids.size() > 0) {
			JsonArray referUserArray = new JsonArray();
			JsonParser parser = new JsonParser();
			for (String s : referUids) {
				// Each id is parsed as JSON text rather than added as a string, so "123" is sent
				// as the number 123.
				referUserArray.add(parser.parse(s));
			}
			json.add(FIELD_REFERUSERIDS, referUserArray);
		}

		return json;
	}
}
