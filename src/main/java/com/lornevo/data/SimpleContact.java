/*
 * A serializable contact card with name, organization, job title, department and labelled phone,
 * email and address entries, converted to and from Gson objects. Each labelled entry travels as a
 * two-element array [label, value] inside an array under "phone", "Email" or "add". toJsonObject
 * writes only members that are not null. fromJsonObject stores a list only when at least one entry
 * parses, so an empty array keeps the existing one.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleContact implements Serializable {
	
	private static final long serialVersionUID = -8574890580116711071L;
	private String name;
	private String orgn;
	private String jobt;
	private String depart;
	/**
	 * Each is null until set; fromJsonObject never stores a zero-length array.
	 */
	private Item[] phones;
	private Item[] emails;
	private Item[] adds;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrgn() {
		return orgn;
	}
	public void setOrgn(String orgn) {
		this.orgn = orgn;
	}
	public String getJobt() {
		return jobt;
	}
	public void setJobt(String jobt) {
		this.jobt = jobt;
	}
	public String getDepart() {
		return depart;
	}
	public void setDepart(String depart) {
		this.depart = depart;
	}
	public Item[] getPhones() {
		return phones;
	}
	public void setPhones(Item[] phones) {
		this.phones = phones;
	}
	
	public Item[] getEmails() {
		return emails;
	}
	public void setEmails(Item[] emails) {
		this.emails = emails;
	}
	
	public Item[] getAdds() {
		return adds;
	}
	public void setAdds(Item[] adds) {
		this.adds = adds;
	}
	
	/**
	 * Non-static inner class: each Item keeps a reference to its enclosing SimpleContact, needs
	 * one to be created, and serializing an Item also serializes that contact.
	 */
	public class Item implements Serializable {
		
		private static final long serialVersionUID = -1295599608639474970L;
		private String label;
		private String value;
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
	public JsonObject toJsonObject(){
		JsonObject jo = new JsonObject();
		if(name != null)
			jo.addProperty("name", name);
		if(orgn != null)
			jo.addProperty("orgn", orgn);
		if(jobt != null)
			jo.addProperty("jobt", jobt);
		if(depart != null)
			jo.addProperty("depart", depart);
		
		if(phones != null){
			JsonArray ja_phones = new JsonArray();
			for(Item item : phones) {
				JsonArray ja_phone = new JsonArray();
				// Gson's JsonPrimitive rejects null, so phone and email entries need a non-null
				// label and value; only the address loop swaps in JsonNull for a null value.
				JsonPrimitive label = new JsonPrimitive(item.getLabel());
				JsonPrimitive value = new JsonPrimitive(item.getValue());
				ja_phone.add(label);
				ja_phone.add(value);
				ja_phones.add(ja_phone);
			}
			jo.add("phone", ja_phones);
		}
		if(emails != null){
			JsonArray ja_emails = new JsonArray();
			for(Item item : emails) {
				JsonArray ja_email = new JsonArray();
				JsonPrimitive label = new JsonPrimitive(item.getLabel());
				JsonPrimitive value = new JsonPrimitive(item.getValue());
				ja_email.add(label);
				ja_email.add(value);
				ja_emails.add(ja_email);
			}
			// Capitalized "Email" is the same key fromJsonObject reads.
			jo.add("Email", ja_emails);
		}
		if(adds != null){
			JsonArray ja_adds = new JsonArray();
			for(Item item : adds) {
				JsonArray ja_add = new JsonArray();
				JsonPrimitive label = new JsonPrimitive(item.getLabel());
				// A null address value is written as JSON null, giving ["home", null].
				JsonElement value = item.getValue() != null ? new JsonPrimitive(item.getValue()) : JsonNull.INSTANCE;
				ja_add.add(label);
				ja_add.add(value);
				ja_adds.add(ja_add);
			}
			jo.add("add", ja_adds);
		}
		return jo;
	}
	
	/**
	 * Missing or non-array keys leave the matching members unchanged.
	 */
	public void fromJsonObject(JsonObject jo){
		if(jo == null || !(jo instanceof JsonObject))
			return;
		JsonElement je_name = jo.get("name");
		if(je_name != null){
			setName(je_name.getAsString());
		}
		JsonElement je_orgn = jo.get("orgn");
		if(je_orgn != null){
			setOrgn(je_orgn.getAsString());
		}
		JsonElement je_jobt = jo.get("jobt");
		if(je_jobt != null){
			setJobt(je_jobt.getAsString());
		}
		JsonElement je_depart = jo.get("depart");
		if(je_depart != null){
			setDepart(je_depart.getAsString());
		}
		JsonElement je_phone = jo.get("phone");
		if(je_phone != null && je_phone.isJsonArray()){
			JsonArray ja = je_phone.getAsJsonArray();
			List<Item> phones = new ArrayList<>();
			for(int i = 0; i < ja.size(); i ++){
				JsonElement je = ja.get(i);
				if(je.isJsonArray()){
					JsonArray jea = je.getAsJsonArray();
					// Empty entries are skipped, but index 1 is read without a size check, so
					// every kept entry must have two elements.
					if(jea.size() > 0){
						Item item = new Item();
						item.setLabel(jea.get(0).getAsString());
						item.setValue(jea.get(1).getAsString());
						phones.add(item);
					}
				}
			}
			// Setting only a non-empty list keeps earlier entries when no element parsed.
			if(phones.size() > 0){
				Item[] phonearr = new Item[phones.size()];
				phones.toArray(phonearr);
				setPhones(phonearr);
			}
		}
		
		JsonElement je_adds = jo.get("add");
		if(je_adds != null && je_adds.isJsonArray()){
			JsonArray ja = je_adds.getAsJsonArray();
			List<Item> addlst = new ArrayList<>();
			for(int i = 0; i < ja.size(); i ++){
				JsonElement je = ja.get(i);
				if(je.isJsonArray()){
					JsonArray jea = je.getAsJsonArray();
					if(jea.size() > 0){
						Item item = new Item();
						item.setLabel(jea.get(0).getAsString());
						JsonElement addValuejEle = jea.get(1);
						// An object value is stored as its JSON text, so {"city":"X"} becomes that
						// string and toJsonObject later writes it back as a string, not an object.
						// JSON null or an array leaves the value null.
						if(addValuejEle.isJsonObject()){
							item.setValue(addValuejEle.toString());
						} else if(addValuejEle.isJsonPrimitive()){
							item.setValue(addValuejEle.getAsString());
						}
						addlst.add(item);
					}
				}
			}
			if(addlst.size() > 0){
				Item[] addarr = new Item[addlst.size()];
				addlst.toArray(addarr);
				setAdds(addarr);
			}
		}
		
		JsonElement je_emails = jo.get("Email");
		if(je_emails != null && je_emails.isJsonArray()){
			JsonArray ja = je_emails.getAsJsonArray();
			List<Item> emaillst = new ArrayList<>();
			for(int i = 0; i < ja.size(); i ++){
				JsonElement je = ja.get(i);
				if(je.isJsonArray()){
					JsonArray jea = je.getAsJsonArray();
					if(jea.size() > 0){
						Item item = new Item();
						item.setLabel(jea.get(0).getAsString());
						item.setValue(jea.get(1).getAsString());
						emaillst.add(item);
					}
				}
			}
			if(emaillst.size() > 0){
				Item[] emailarr = new Item[emaillst.size()];
				emaillst.toArray(emailarr);
				setEmails(emailarr);
			}
		}
	}
}
