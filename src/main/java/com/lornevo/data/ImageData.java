package com.lornevo.data;

import android.net.Uri;

import java.io.Serializable;

/**
 * One picked picture on its way to being sent: the source path, the compressed big and small
 * copies with their [width, height], and the caption. In the picker's thumbnail strip, type 0 is
 * a picture and type 2 the "add more" tile, drawn from drawableId. A picture picked by content
 * uri keeps that uri (not serialized).
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = -4938113472063118305L;

	private int type;
	private int drawableId;
	private String imagePath;
	private String bigFilePath;
	private String smallFilePath;
	private int[] bigWH;
	private int[] smallWH;
	private String caption;
	private transient Uri uri;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getBigFilePath() {
		return bigFilePath;
	}

	public void setBigFilePath(String bigFilePath) {
		this.bigFilePath = bigFilePath;
	}

	public String getSmallFilePath() {
		return smallFilePath;
	}

	public void setSmallFilePath(String smallFilePath) {
		this.smallFilePath = smallFilePath;
	}

	public int[] getBigWH() {
		return bigWH;
	}

	public void setBigWH(int[] bigWH) {
		this.bigWH = bigWH;
	}

	public int[] getSmallWH() {
		return smallWH;
	}

	public void setSmallWH(int[] smallWH) {
		this.smallWH = smallWH;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}
