package com.lornevo.data;

import java.io.Serializable;

/**
 * One item shared into the app from another app: a file ("image" or "file", with its path, name
 * and size), or text with its share type and content.
 */
public class ShareDao implements Serializable {

	private static final long serialVersionUID = -3390721565402358846L;

	private String shareType;
	private String content;
	private String type;
	private String path;
	private String name;
	private long size;

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
