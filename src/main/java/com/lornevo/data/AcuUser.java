package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A user's full profile ("user" of GET user/{id}): the SimpleUser fields plus first and last name,
 * login id, company, job title, department, phone, email, address and last login time. The
 * comment is the user's description. Keys are those the profile update sends (fname, lname,
 * jobTitle, department, phone, email, address).
 */
public class AcuUser extends SimpleUser {

	private static final long serialVersionUID = -1870665019263373262L;

	private String firstName;
	private String lastName;
	private String loginID;
	private String company;
	private String jobTitle;
	private String department;
	private String mobile;
	private String email;
	private String address;
	private Long lastLoginTime;

	@Override
	public void fromJsonObject(JsonObject jo) {
		super.fromJsonObject(jo);
		if (jo == null)
			return;
		firstName = getString(jo, "fname", firstName);
		lastName = getString(jo, "lname", lastName);
		loginID = getString(jo, "loginId", loginID);
		company = getString(jo, "company", company);
		jobTitle = getString(jo, "jobTitle", jobTitle);
		department = getString(jo, "department", department);
		mobile = getString(jo, "phone", mobile);
		email = getString(jo, "email", email);
		address = getString(jo, "address", address);
		JsonElement je = jo.get("lastLoginTime");
		if (je != null && !je.isJsonNull()) {
			lastLoginTime = je.getAsLong();
		}
	}

	/**
	 * The value under key, or current when the key is absent or JSON null.
	 */
	private static String getString(JsonObject jo, String key, String current) {
		JsonElement je = jo.get(key);
		return je != null && !je.isJsonNull() ? je.getAsString() : current;
	}

	public String getComment() {
		return getDescription();
	}

	public void setComment(String comment) {
		setDescription(comment);
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLoginID() {
		return loginID;
	}

	public String getCompany() {
		return company;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Long getLastLoginTime() {
		return lastLoginTime;
	}
}
