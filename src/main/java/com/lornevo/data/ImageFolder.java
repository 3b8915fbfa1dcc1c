package com.lornevo.data;

import java.io.File;
import java.io.Serializable;

/**
 * A folder of pictures in the image picker: its path, the number of pictures in it and the
 * newest one, shown as its cover.
 */
public class ImageFolder implements Serializable {

	private static final long serialVersionUID = 7721043125469085117L;

	private String dir;
	private String firstImagePath;
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	/**
	 * The last part of the folder's path, e.g. "Camera" for "/sdcard/DCIM/Camera".
	 */
	public String getName() {
		return dir == null ? null : new File(dir).getName();
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
