/*
 * Uploads a batch of contacts to the chat server as a JSON array and turns the server's "accounts"
 * reply into a map keyed by account string. uploadContacts builds the request URL from
 * MAPPING_ROOT and the flag, serializes the contacts through makeContacts, posts them and parses
 * the response. Network failures and malformed replies both surface as MException code 20401.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.data.Contact;
import com.lornevo.modules.net.IContactModule;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.exception.MException;

/**
 * 联系人操作模块
 */
public class ContactModuleImpl implements IContactModule {
	/**
	 * Resolved once per instance from Conf, so a server address changed later is not picked up by
	 * an existing object.
	 */
	private final String MAPPING_ROOT = Conf.getAcuChatServer() + "/contact";

	/*
	 *  
	 * @title : uploadContacts ;  
	 * @description : 向服务器上传联系人更新
	 * 
	 * @param contacts : 待更新/添加/删除的联系人
	 * @param flag : 上传方式,CHANGE 时不重置服务端已有的联系人
	 * 
	 * @return : 返回联系人对应关系(key=原 value =acuapp) ;  
	 */
	@Override
	public HashMap<String, Contact.Node> uploadContacts(Contact[] contacts, UPLOAD_CONTACT_FLAG flag) throws MException {
		String suffix = "/upload"; 
		// Only CHANGE appends reset=false; any other flag posts to plain /upload with no reset
		// parameter.
		if (flag.equals(UPLOAD_CONTACT_FLAG.CHANGE)){
			suffix += "?reset=false";
		}		
		// 发送请求得到服务端返回的联系人对应关系
		JsonObject root; 
		try {
			String response 
					= HttpConnUtil.doPostRequest(MAPPING_ROOT + suffix,null,makeContacts(contacts)) ;
			root = JsonUtil.parseResponseData(response);
			// 解析出联系人对应关系
			JsonElement accountsElem = root.get("accounts");
			if(accountsElem == null || !accountsElem.isJsonArray()) {
				throw new MException(20401, "Invalid JSON");
			}
			HashMap<String, Contact.Node> mapping = new HashMap<String, Contact.Node>();
			JsonArray array = accountsElem.getAsJsonArray();
			String account ;
			// Array entries that are not JSON objects are skipped without error, while an object
			// missing "account" aborts the whole upload.
			for(int iIndex = 0; iIndex < array.size(); iIndex ++) {
				Contact.Node node = new Contact.Node();
				JsonElement elem = array.get(iIndex);
				if(elem.isJsonObject()) {
					JsonObject jo = elem.getAsJsonObject();
					JsonElement userId = jo.get("userId");

					if (userId != null){
						node.setUserId(userId.getAsString());
					}

					elem = jo.get("account");
					if(elem == null) {
						throw new MException(20401, "Invalid JSON,lack the account key");
					}
					account = elem.getAsString();
					node.setValue(elem.getAsString());
					//填写扩展字段
					elem = jo.get("affi");
					if (elem != null)
						node.setAffiliate(elem.getAsString());
					elem = jo.get("pname");
					if (elem != null)
						node.setProductName(elem.getAsString());
					// If two entries share an account, the later one in the array replaces the
					// earlier one in the map.
					mapping.put(account, node);
				}
			}
			return mapping;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20401 ,e.getMessage());
		}
	}
	/**
	 * 将联系人转为String
	 * @title makeContacts 
	 * @param cs
	 * @return
	 */
	private String makeContacts(Contact[] cs) {
		JsonArray array = new JsonArray();
		// cs must be non-null; each contact contributes the object from its own toJsonObject, in
		// array order.
		for(Contact tmp : cs) {
			array.add(tmp.toJsonObject());
		}
		
		return array.toString();
	}

	@Override
	public HashMap<String, Contact.Node> getContactRelation() throws MException {
		return null;
	}

	@Override
	public Map<String, HashMap<String, Contact.Node>>contactsChanged(Contact[] contacts) throws MException {
		return null;
	}
}
