package com.lornevo.data;

/**
 * One service of the services tab with the user's permission for it, from the server's "perm"
 * object ({"ev":1,...}): logogram is the key, value the permission (0 = none), type the entry
 * name the tab stores.
 */
public class ServicePerDao {

	private String logogram;
	private String name;
	private String type;
	private int value;

	public ServicePerDao(String logogram, String name, String type, int value) {
		this.logogram = logogram;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getLogogram() {
		return logogram;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getValue() {
		return value;
	}
}
