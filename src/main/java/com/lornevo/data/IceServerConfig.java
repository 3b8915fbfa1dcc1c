/*
 * Holds one ICE server entry, made of a URL with an optional user name and credential, and fills
 * it from a JSON object.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class IceServerConfig implements Serializable {
	public static final String FIELD_URL = "url";
	public static final String FIELD_URLS = "urls";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_CREDENTIAL = "credential";

	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCredential() {
		return credential;
	}

	public void setCredential(String credential) {
		this.credential = credential;
	}

	private String
			credential;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void fromJsonObject(JsonObject jo) {
		if (jo == null || !jo.isJsonObject()) {
			return;
		}
		// The urls key wins. The url key is read only when url is still null afterwards, so a
		// value left from an earlier call also keeps it from being read.
		JsonElement jeUrls = jo.get(FIELD_URLS);
		if (jeUrls != null) {
			this.url = jeUrls.getAsString();
		}
		if (this.url == null) {
			JsonElement jeUrl = jo.get(FIELD_URL);
			if (jeUrl != null) {
				this.url = jeUrl.getAsString();
			}
		}
		// These keys are not checked for JSON null, so a null value reaches getAsString, which
		// Gson's JsonNull rejects with an exception.
		JsonElement jeUserName = jo.get(FIELD_USERNAME);
		if (jeUserName != null) {
			this.userName = jeUserName.getAsString();
		}
		JsonElement jeCredential = jo.get(FIELD_CREDENTIAL);
		if (jeCredential != null) {
			this.credential = jeCredential.getAsString();
		}

	}
}
