package com.lornevo.data;

import com.lornevo.data.msgs.Reserve;

import java.io.Serializable;
import java.util.List;

/**
 * Preview of the message a topic replies to (its "rmsg"), built by GetReplyMessage from the
 * fetched topic. Each subclass holds the content of one kind and fixes contentType; the whole
 * object is stored with Gson (Topic.toReplyMsg).
 */
public abstract class RepliedMsg implements Serializable {

	private static final long serialVersionUID = -8833004720417719522L;

	private String id;
	private Long seq;
	private String teid;
	private String contentType;
	private long createTime;
	private boolean recall;
	private User user;
	private List<String> ats;
	private Reserve reserve;

	protected RepliedMsg(String contentType) {
		this.contentType = contentType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}

	public String getTeid() {
		return teid;
	}

	public void setTeid(String teid) {
		this.teid = teid;
	}

	public String getContentType() {
		return contentType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public boolean isRecall() {
		return recall;
	}

	public void setRecall(boolean recall) {
		this.recall = recall;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<String> getAts() {
		return ats;
	}

	public void setAts(List<String> ats) {
		this.ats = ats;
	}

	public Reserve getReserve() {
		return reserve;
	}

	public void setReserve(Reserve reserve) {
		this.reserve = reserve;
	}

	/**
	 * The author of the replied message.
	 */
	public static class User implements Serializable {

		private static final long serialVersionUID = 4570185213396377641L;

		private String id;
		private String name;
		private String icon;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}
	}
}
