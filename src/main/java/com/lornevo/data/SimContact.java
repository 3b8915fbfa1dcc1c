package com.lornevo.data;

import java.util.List;

/**
 * A phone contact reduced to its id, name and numbers.
 */
public class SimContact {

	public String contactId;
	public String displayName;
	public List<String> msisdns;
}
