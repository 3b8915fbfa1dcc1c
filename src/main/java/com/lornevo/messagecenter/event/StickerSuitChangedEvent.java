package com.lornevo.messagecenter.event;

/**
 * A sticker suit's download moved on: proNum is its progress.
 */
public class StickerSuitChangedEvent extends UIEvent {
	private static final long serialVersionUID = -1456892730094127635L;

	private String categoryId;
	private String suitId;
	private Integer proNum;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getSuitId() {
		return suitId;
	}

	public void setSuitId(String suitId) {
		this.suitId = suitId;
	}

	public Integer getProNum() {
		return proNum;
	}

	public void setProNum(Integer proNum) {
		this.proNum = proNum;
	}
}
