package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * A contact of the phone's address book, with its numbers, emails, IMs, web sites and addresses as
 * labelled nodes. Uploaded to match numbers against users (contact/upload), as
 * {"name": displayName, "msisdns": [numbers]}.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = -2810574137750224581L;

	private String contactId;
	private String displayName;
	private Node[] msisdns;
	private Node[] emails;
	private Node[] ims;
	private Node[] urls;
	private Node[] addresses;
	private String notes;
	private String company;
	private String jobTitle;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Node[] getMsisdns() {
		return msisdns;
	}

	public void setMsisdns(Node[] msisdns) {
		this.msisdns = msisdns;
	}

	public Node[] getEmails() {
		return emails;
	}

	public void setEmails(Node[] emails) {
		this.emails = emails;
	}

	public void setIms(Node[] ims) {
		this.ims = ims;
	}

	public void setUrls(Node[] urls) {
		this.urls = urls;
	}

	public Node[] getAddresses() {
		return addresses;
	}

	public void setAddresses(Node[] addresses) {
		this.addresses = addresses;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	/**
	 * Numbers without a value are left out.
	 */
	public JsonObject toJsonObject() {
		JsonObject jo = new JsonObject();
		if (displayName != null) {
			jo.addProperty("name", displayName);
		}
		JsonArray numbers = new JsonArray();
		if (msisdns != null) {
			for (Node node : msisdns) {
				if (node != null && node.getValue() != null) {
					numbers.add(node.getValue());
				}
			}
		}
		jo.add("msisdns", numbers);
		return jo;
	}

	/**
	 * One labelled entry: a phone number, email, IM, web site or address (type, see ContactUtil's
	 * *_TYPE) with its label as name. A number matched to a user also carries that user's id,
	 * affiliate and product name.
	 */
	public static class Node implements Serializable {

		private static final long serialVersionUID = 6653981028373660146L;

		private int type;
		private String name;
		private String value;
		private String userId;
		private String affiliate;
		private String productName;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setAffiliate(String affiliate) {
			this.affiliate = affiliate;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}
	}
}
