package com.lornevo.data.msgs;

import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Search result document read from JSON by fromJonsObject2Document. Its fields have getters but no
 * setters.
 */
public class DocumentDao extends DataObject {
	// 主体id
	public static String FIELD_TEID = "teid";
	// 用户
	public static String FIELD_USER = "user";
	// 类型，1为note，10为topic
	public static String FIELD_TYPE = "type";
	// 时间
	public static String FIELD_CREATETIME = "createTime";
	// 内容类型
	public static String FIELD_CONTENTTYPE = "contentType";
	// 终端
	public static String FIELD_TERMINAL = "terminal";
	// 具体内容
	public static String FIELD_CONTENT = "content";

	// 图标
	public static String FIELD_ICON = "icon";
	// 描述
	public static String FIELD_DESP = "desp";

	/**
	 * Key read inside the nested content object, not at the top level.
	 */
	public static String FIELD_NAME = "name";

	// 标题
	public static String FIELD_TITLE = "title";

	public static String FIELD_ID = "id";

	public static String FIELD_FILENAME = "filename";
	public static String FIELD_INDEXTYPE = "indexType";

	public static String FIELD_SEQ = "seq";
	public static String FIELD_ISDELETED = "deleted";
	public static String FIELD_USERNAME = "userName";

	public static int TYPE_NOTE = 1;
	public static int TYPE_TOPIC = 10;
	public static String INDEXTTYPE_TOPIC = "topic";
	public static String INDEXTTYPE_NOTE = "note";
	private String id;
	// 主体id
	private String teid;
	// 用户
	private SimpleUser user;
	// 类型
	private int type;
	// 时间
	private long createTime;
	// 内容类型
	private String contentType;
	// 终端
	private String terminal;
	// 图标
	private String icon;
	// 标题
	private String title;
	// 描述
	private String desp;
	// 文件名
	private String fileName;

	private String name;

	// 取出的文档内容
	private String searchedHighLightContent;

	// 主体index的类型
	private String indexType;

	// 序列号
	private long seq;

	// 是否已删除
	private boolean isDeleted;

	// 用户名
	private String userName;

	public String getIndextype() {
		return this.indexType;
	}

	public String getDesp() {
		return this.desp;
	}

	public long getCreateTime() {
		return this.createTime;
	}

	public String getTitle() {
		return this.title;
	}

	public String getUserName() {
		return this.userName;
	}

	public String getIcon() {
		return this.icon;
	}

	public SimpleUser getUser() {
		return this.user;
	}

	public String getFileName() {
		return this.fileName;
	}

	public String getTeid() {
		return this.teid;
	}

	@Override
	public String getId() {
		return this.id;
	}

	public long getSeq() {
		return this.seq;
	}

	/**
	 * Text taken from content.content of the parsed JSON.
	 */
	public String getSearchedHighLightContent() {
		return this.searchedHighLightContent;
	}

	public String getName() {
		return this.name;
	}

	public boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void fromJonsObject2Document(JsonObject jsonObject) {
		// Fields absent from the JSON keep their current values, so reusing an instance can mix
		// data from two documents.
		if (jsonObject != null && jsonObject.isJsonObject()) {
			// Keys are checked only for presence. A key holding JSON null makes getAsString throw
			// UnsupportedOperationException.
			JsonElement indexTypeJsonElement = jsonObject.get(FIELD_INDEXTYPE);
			if (indexTypeJsonElement != null) {
				this.indexType = indexTypeJsonElement.getAsString();
			}
			// content is a nested object whose own content, name and filename keys give the
			// highlighted text, the name and the file name. Content that is not an object is
			// skipped.
			JsonElement contentJsonElement = jsonObject.get(FIELD_CONTENT);
			if (contentJsonElement != null && contentJsonElement.isJsonObject()) {
				JsonObject contentJsonObject = contentJsonElement.getAsJsonObject();
				if (contentJsonObject != null) {

					JsonElement contentJsonlement = contentJsonObject.get(FIELD_CONTENT);
					if (contentJsonlement != null) {
						this.searchedHighLightContent = contentJsonlement.getAsString();
					}

					JsonElement nameJsonlement = contentJsonObject.get(FIELD_NAME);
					if (nameJsonlement != null) {
						this.name = nameJsonlement.getAsString();
					}

					JsonElement filenameJsonlement = contentJsonObject.get(FIELD_FILENAME);
					if (filenameJsonlement != null) {
						this.fileName = filenameJsonlement.getAsString();
					}
				}
			}

			JsonElement despJsonElement = jsonObject.get(FIELD_DESP);
			if (despJsonElement != null) {
				this.desp = despJsonElement.getAsString();
			}

			JsonElement createTimeJsonElement = jsonObject.get(FIELD_CREATETIME);
			if (createTimeJsonElement != null) {
				// createTime and seq are read as long, and a numeric string is accepted too.
				this.createTime = createTimeJsonElement.getAsLong();
			}

			JsonElement idJsonElement = jsonObject.get(FIELD_ID);
			if (idJsonElement != null) {
				this.id = idJsonElement.getAsString();
			}

			JsonElement userJsonElement = jsonObject.get(FIELD_USER);
			if (userJsonElement != null) {
				// user is read only when it is an object, and other values are ignored.
				if (userJsonElement.isJsonObject()) {
					JsonObject userJsonObject = userJsonElement.getAsJsonObject();
					SimpleUser user = new SimpleUser();
					user.fromJsonObject(userJsonObject);
					this.user = user;
				}
			}

			JsonElement teidJsonElement = jsonObject.get(FIELD_TEID);
			if (teidJsonElement != null) {
				this.teid = teidJsonElement.getAsString();
			}

			JsonElement typeJsonElement = jsonObject.get(FIELD_TYPE);
			if (typeJsonElement != null) {
				// Expected to be TYPE_NOTE (1) or TYPE_TOPIC (10). Other numbers are stored as
				// they are.
				this.type = typeJsonElement.getAsInt();
			}

			JsonElement contentTypeJsonElement = jsonObject.get(FIELD_CONTENTTYPE);
			if (contentTypeJsonElement != null) {
				this.contentType = contentTypeJsonElement.getAsString();
			}

			JsonElement terminalJsonElement = jsonObject.get(FIELD_TERMINAL);
			if (terminalJsonElement != null) {
				this.terminal = terminalJsonElement.getAsString();
			}

			JsonElement titleJsonElement = jsonObject.get(FIELD_TITLE);
			if (titleJsonElement != null) {
				this.title = titleJsonElement.getAsString();
			}

			JsonElement iconJsonElement = jsonObject.get(FIELD_ICON);
			if (iconJsonElement != null) {
				this.icon = iconJsonElement.getAsString();
			}
			
			JsonElement userNameJsonElement = jsonObject.get(FIELD_USERNAME);
			if (userNameJsonElement != null) {
				this.userName = userNameJsonElement.getAsString();
			}

			JsonElement seqJsonElement = jsonObject.get(FIELD_SEQ);
			if (seqJsonElement != null) {
				this.seq = seqJsonElement.getAsLong();
			}
			JsonElement isDeletedJsonElement = jsonObject.get(FIELD_ISDELETED);
			if (isDeletedJsonElement != null) {
				// A non-boolean primitive counts as true only when its text is "true", ignoring
				// case.
				this.isDeleted = isDeletedJsonElement.getAsBoolean();
			}
		}
	}

}
