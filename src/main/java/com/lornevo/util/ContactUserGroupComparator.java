/*
 * Sorts contact user groups by name using the default-locale Collator, comparing collation keys so
 * the order follows locale rules instead of raw character codes.
 */
package com.lornevo.util;

import com.lornevo.data.ContactUserGroup;

import java.text.Collator;
import java.util.Comparator;

public class ContactUserGroupComparator implements Comparator<ContactUserGroup> 
{
	private Collator collator;
	
	public ContactUserGroupComparator()
	{
		collator = Collator.getInstance();
	}
	
	public int compare(ContactUserGroup o1, ContactUserGroup o2) 
	{
		return collator.getCollationKey(o1.getName()).compareTo(collator.getCollationKey(o2.getName()));
	}
}
