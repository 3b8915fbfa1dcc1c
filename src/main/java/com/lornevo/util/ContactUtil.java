/*
 * Reads one contact's rows from the Android contacts Data table and turns them into a Contact or a
 * map of Contact.Node entries, and also reads contact photos, converts contacts to SIM form and
 * writes vCard files. Both readers query the Data rows for a contact_id and sort each row by MIME
 * type into lists of string arrays built by getStringInContactCursor. getNodeArray then turns each
 * array into a typed node whose value is the first column and whose name is the second, type-label
 * column. The same *_TYPE constants pick the label lookup while reading and group node values by
 * kind in exportToVcard.
 */
package com.lornevo.util;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.lornevo.data.Contact;
import com.lornevo.data.SimContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

public class ContactUtil {

	private static final String TAG = "ContactUtil";

	/**
	 * These codes are stored as Contact.Node types and are also passed to getStringInContactCursor
	 * to choose how the type column is labelled; that method also takes -1 to mean no label
	 * conversion.
	 */
	public static final int PHONE_TYPE = 0;
    public static final int EMAIL_TYPE = 1;
    public static final int IM_TYPE = 2;
    public static final int ADDRESS_TYPE = 3;
    public static final int WEBSITE_TYPE = 4;
    public static final int ORGANIZATION_TYPE = 5;
	
	//prime data
	private static final String[] PROJECTION_PHONENUMBER_CONTACT = new String[] {Phone.NUMBER,Phone.TYPE,Phone.LABEL};
	private static final String[] PROJECTION_DISPLAYNAME_CONTACT = new String[] {StructuredName.DISPLAY_NAME};
	private static final String[] PROJECTION_EAMIL_CONTACT  = new String[] {Email.DATA,Email.TYPE,Email.LABEL};
	private static final String[] PROJECTION_IM_CONTACT = new String[] {Im.DATA,Im.TYPE,Im.LABEL,Im.PROTOCOL};	
	/**
	 * The address loops depend on this column order: they read street at 0, city at 1, postcode at
	 * 3, country at 4 and the numeric type at 5.
	 */
	private static final String[] PROJECTION_ADDRESS_CONTACT = new String[] {StructuredPostal.STREET,StructuredPostal.CITY,StructuredPostal.REGION,StructuredPostal.POSTCODE,StructuredPostal.COUNTRY,StructuredPostal.TYPE,StructuredPostal.LABEL,StructuredPostal.POBOX,StructuredPostal.NEIGHBORHOOD};
	private static final String[] PROJECTION_ORGANIZATION_CONTACT = new String[] {Organization.COMPANY,Organization.TYPE,Organization.LABEL,Organization.TITLE};
	private static final String[] PROJECTION_NOTES_CONTACT = new String[] {Note.NOTE};
    // other data
	private static final String[] PROJECTION_NICKNAMES_CONTACT = new String[] {Nickname.NAME,Nickname.TYPE,Nickname.LABEL};
	private static final String[] PROJECTION_WEBSITES_CONTACT = new String[] {Website.URL,Website.TYPE,Website.LABEL};	
	
	/**
	 * Returns null, not an empty list, for a null or empty input; msisdns stays unset for a
	 * contact with no numbers, and each number is copied as the node's raw value.
	 */
	protected List<SimContact> Contact2SimContact(final List<Contact> contactlist){
		
		if(contactlist != null && contactlist.size()>0){
			List<SimContact>simContacts = new ArrayList<SimContact>();
			for(Contact item: contactlist){
				SimContact simContact = new SimContact();
				simContact.contactId = item.getContactId();
				simContact.displayName = item.getDisplayName();
				Contact.Node[] nodes = item.getMsisdns();
				if (nodes != null&& nodes.length > 0) {
					ArrayList<String> telList = new ArrayList<String>();
					for (Contact.Node node : nodes) {
						String tel = node.getValue();
						telList.add(tel);
					}
					simContact.msisdns = telList;
				}
				simContacts.add(simContact);
			}
			 return simContacts; 
		}else {
			return null;
		}
	}
	
	public static SortedMap<String,Contact.Node> getContactInfosByCursor(Context context,String contactId) {
		// A null or empty id returns null before any query is made.
		if(contactId == null || "".equals(contactId) ){
			return null;
		}
		// All Data rows of the contact are fetched with every column, because a single row holds
		// the phone, email or address fields depending on its MIME type.
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, null, "contact_id=?", new String[]{contactId}, null);
		Resources resources= context.getResources();
		ArrayList<String[]> phoneNumbers = new ArrayList<String[]>();
		ArrayList<String[]> emails = new ArrayList<String[]>();
		ArrayList<String[]> addresses = new ArrayList<String[]>();
		// IM rows are matched but dropped; only phones, emails and addresses are collected, and
		// any other MIME type is ignored.
		while (cursor.moveToNext()) {		
		    String mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
		    if(Phone.CONTENT_ITEM_TYPE.equals(mimeType)){                            // 手机号         		      
		    	// The literal 0 here and 1 below equal PHONE_TYPE and EMAIL_TYPE, so these rows
		    	// get their type columns turned into labels.
		    	phoneNumbers.add(getStringInContactCursor(cursor, PROJECTION_PHONENUMBER_CONTACT,resources,0));  
		    }else if(Email.CONTENT_ITEM_TYPE.equals(mimeType)){                      //邮箱
		    	emails.add(getStringInContactCursor(cursor,PROJECTION_EAMIL_CONTACT,resources,1));
		    }else if(Im.CONTENT_ITEM_TYPE.equals(mimeType)){     				    // QQ号,Gtalk
		    }else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {        // 地址             
		       addresses.add(getStringInContactCursor(cursor,PROJECTION_ADDRESS_CONTACT,resources,-1));
		    }
		}
		cursor.close();
		
		// Phone values are formatted with the current country code inside getNodeArray; email
		// values are kept as read.
		Contact.Node[] msisdns = getNodeArray(phoneNumbers,PHONE_TYPE, resources);
		Contact.Node[] emailsNode = getNodeArray(emails, EMAIL_TYPE, resources);
		
		Contact.Node[] addressNode = new Contact.Node[addresses.size()]; 
		for(int i = 0; i < addresses.size(); i++){
			String[] temp = addresses.get(i);    // STREET,CITY,REGION,POSTCODE,COUNTRY,TYPE,LABEL,POBOX,NEIGHBORHOOD
			if(temp == null || temp.length < 9){
				continue;
			}
			Contact.Node node = new Contact.Node();	
			// Fields are joined with no separator as country, city, street, postcode; for example
			// "CN", "Beijing", "Road 1", "100000" gives "CNBeijingRoad 1100000".
			node.setValue(temp[4] + temp[1] + temp[0] + temp[3]);
			// An empty type column, which getStringInContactCursor yields for a null value, makes
			// Integer.parseInt throw NumberFormatException here.
			node.setName((String)StructuredPostal.getTypeLabel(resources, Integer.parseInt(temp[5]), "my lable"));	
			node.setType(ADDRESS_TYPE);
			addressNode[i] = node;	
		}
		// The map is keyed by each node's value; phones are added before emails.
		SortedMap<String,Contact.Node> nodeMap = new SortedMap<String,Contact.Node>();
		getNodeListFromArray(nodeMap,msisdns);
		getNodeListFromArray(nodeMap,emailsNode);
		return nodeMap;
	}
	
	/**
	 * Puts each node into the map under its own value; an empty array adds nothing.
	 */
	private static void getNodeListFromArray(SortedMap<String,Contact.Node> nodeMap,Contact.Node[] nodes){
		for(int i = 0; i < nodes.length; i++){
			nodeMap.put(nodes[i].getValue(), nodes[i]);
		}
	}

	// Query the Contacts Content Provider
	public Contact getContactById(Context context, String contactId) {
		// Builds a full Contact for one id; a null or empty id returns null without querying.
		if(contactId == null || "".equals(contactId) ){
			return null;
		}
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, null, "contact_id=?", new String[]{contactId}, null);

		Resources resources= context.getResources();
		ArrayList<String[]> displayNames = new ArrayList<String[]>();
		ArrayList<String[]> phoneNumbers = new ArrayList<String[]>();
		ArrayList<String[]> emails = new ArrayList<String[]>();
		ArrayList<String[]> ims = new ArrayList<String[]>();	
		ArrayList<String[]> addresses = new ArrayList<String[]>();
		ArrayList<String[]> organizations= new ArrayList<String[]>();
		ArrayList<String[]> notes= new ArrayList<String[]>();
		ArrayList<String[]> websites = new ArrayList<String[]>();
		
		// Each row lands in exactly one list by its MIME type; nickname rows are matched and
		// skipped, and unknown types are ignored.
		while (cursor.moveToNext()) {		
		    String mimeType = cursor.getString(cursor.getColumnIndex(Data.MIMETYPE));
		    /**
		     * 我们只能通过mimeType字段来区分电话号码、EMAIL等信息
		     */
		    
		    if(StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)){                   // 姓名                     
		    		// Display names, addresses, organizations and notes pass -1 so their second
		    		// column stays raw text.
		    		displayNames.add(getStringInContactCursor(cursor, PROJECTION_DISPLAYNAME_CONTACT,resources,-1));
		    } else if(Phone.CONTENT_ITEM_TYPE.equals(mimeType)){                     // 手机号         		      
		    		phoneNumbers.add(getStringInContactCursor(cursor, PROJECTION_PHONENUMBER_CONTACT,resources,PHONE_TYPE));  
		    } else if(Email.CONTENT_ITEM_TYPE.equals(mimeType)){                     //邮箱
		    		emails.add(getStringInContactCursor(cursor,PROJECTION_EAMIL_CONTACT,resources,EMAIL_TYPE));
		    } else if(Im.CONTENT_ITEM_TYPE.equals(mimeType)){     				    // QQ号,Gtalk
		    		ims.add(getStringInContactCursor(cursor,PROJECTION_IM_CONTACT,resources,IM_TYPE));
		    } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {        // 地址             
		    		addresses.add(getStringInContactCursor(cursor,PROJECTION_ADDRESS_CONTACT,resources,-1));
		    } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {            //公司
		    		organizations.add(getStringInContactCursor(cursor,PROJECTION_ORGANIZATION_CONTACT,resources,-1));
		    } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {                    //notes
		    		notes.add(getStringInContactCursor(cursor, PROJECTION_NOTES_CONTACT,resources,-1));
		    }else if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {                   //昵称，不读取
		    }else if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) {                   //网站
		    		websites.add(getStringInContactCursor(cursor, PROJECTION_WEBSITES_CONTACT,resources,WEBSITE_TYPE));
		    }
		}
		cursor.close();

		//打印可能需要展示的数据字段
		logContactsDetails("displayName", PROJECTION_DISPLAYNAME_CONTACT, displayNames);
		// These calls only write to the debug log and do not change the lists.
		logContactsDetails("phoneNumber", PROJECTION_PHONENUMBER_CONTACT, phoneNumbers);
		logContactsDetails("Email",       PROJECTION_EAMIL_CONTACT,       emails);
		logContactsDetails("IM",          PROJECTION_IM_CONTACT,          ims);
		logContactsDetails("Address",     PROJECTION_ADDRESS_CONTACT,     addresses);
		logContactsDetails("Organization",PROJECTION_ORGANIZATION_CONTACT,organizations);
		logContactsDetails("Note",        PROJECTION_NOTES_CONTACT,       notes);
		logContactsDetails("WebSit",      PROJECTION_WEBSITES_CONTACT,    websites);

		// Phones, emails, IMs and websites become node arrays in the order their rows came from
		// the cursor.
		Contact contact = new Contact();
		contact.setContactId(contactId);
		Contact.Node[] msisdns =getNodeArray(phoneNumbers,PHONE_TYPE, resources);
		Contact.Node[] emailsnode = getNodeArray(emails, EMAIL_TYPE, resources);
		Contact.Node[] imsnode = getNodeArray(ims,IM_TYPE, resources);

		Contact.Node[] urlsnode = getNodeArray(websites,WEBSITE_TYPE, resources);



		contact.setMsisdns(msisdns);
		contact.setEmails(emailsnode);
		contact.setIms(imsnode);
		contact.setUrls(urlsnode);
		// Only the first name row is used; a contact with no name row gets "" instead of null.
		if(displayNames.size() > 0){
			String[] tempdisplayNames = displayNames.get(0);
			contact.setDisplayName(tempdisplayNames != null ? tempdisplayNames[0] : null);
		}else {
			contact.setDisplayName("");
		}

		// Only the first note row is used, and notes stay unset when there is none.
		if(notes.size() > 0){
			String[] tempNote = notes.get(0);
			contact.setNotes(tempNote[0]);
		}
		// Company comes from column 0 and job title from column 3 of the first organization row.
		if(organizations.size()>0){
			String[] temp = organizations.get(0);
			if(temp != null && temp.length >= 4){
				String orgname = temp[0];   //can also with "type" label
				String job = temp[3];//title
				contact.setCompany(orgname);
				contact.setJobTitle(job);
			}
		}

		// The same country, city, street, postcode join as in getContactInfosByCursor, but these
		// nodes get no type set.
		Contact.Node[] addressNode = new Contact.Node[addresses.size()]; 
		for(int i = 0; i < addresses.size(); i++){
			String[] temp = addresses.get(i);    // STREET,CITY,REGION,POSTCODE,COUNTRY,TYPE,LABEL,POBOX,NEIGHBORHOOD
			if(temp == null || temp.length < 9){
				continue;
			}
			Contact.Node node = new Contact.Node();	
			node.setValue(temp[4] + temp[1] + temp[0] + temp[3]);
			node.setName((String)StructuredPostal.getTypeLabel(resources, Integer.parseInt(temp[5]), "my lable"));	
			addressNode[i] = node;	
		}
		// The address array has one slot per address row, in cursor order.
		contact.setAddresses(addressNode);
		
	    return contact;
	}
	
	
	/**
	 * 读取cursor当前行中typeList各字段的值
	 * @param cursor Data表中某一条记录对应的Cursor
	 * @param typeList 要读取的字段，如{Phone.NUMBER，Phone.TYPE，Phone.LABEL}
	 * @param res 用于获取类型名称
	 * @param type 数据类型，决定第二个字段如何转换为类型名称
	 * @return 各字段的值，字段为null时为""
	 */
	public static String[]  getStringInContactCursor( Cursor cursor , String[] typeList,Resources res,int type){
		 // Returns one string per projection column in the same order; columns that are null in
		 // the row become "".
		 int len = typeList.length;
         String[] values = new String[len];       
    	 for(int i=0;i<len;i++){
			 // Reads from the cursor's current row, so the caller must already have moved the
			 // cursor onto a row.
			 String temp = cursor.getString(cursor.getColumnIndex(typeList[i]));
			 if(temp == null){
				 values[i] = "";
				 continue;
			 }
			// Only the second column is converted. PHONE_TYPE uses the phone type label, EMAIL_TYPE
			// the email type label and IM_TYPE the IM type label. A non-numeric value is kept as
			// text. WEBSITE_TYPE leaves the slot null, not "".
			if( i == 1){
				// The type argument only affects index 1, which in the phone, email, IM and
				// website projections is the TYPE column.
				switch (type) {
				case PHONE_TYPE:
					 try {
						 // Per Android's getTypeLabel, a standard code maps to its localized name,
						 // for example "2" to the mobile label, while a custom-type row gets the
						 // fallback text "local my".
						 values[i] = (String)Phone.getTypeLabel(res, Integer.parseInt(temp), "local my");
					     } catch (NumberFormatException pe) {
					    	 values[i] = temp;
					         }	
					break;
				case EMAIL_TYPE:
					try {
				         values[i] = (String)Email.getTypeLabel(res, Integer.parseInt(temp), "local my");
				    } catch (NumberFormatException pe) {
				        values[i] = temp;
				        } 
					break;
				case IM_TYPE:
					try {
						values[i] = (String)Im.getTypeLabel(res, Integer.parseInt(temp), "local my");
					} catch (NumberFormatException pe) {
						values[i] = temp;
					} 
					break;
				// Used for names, addresses, organizations and notes, so an address type such as
				// "1" stays numeric text for the later Integer.parseInt.
				case -1:
					values[i] = temp;
					break;
				// Leaves index 1 null, so website nodes from getNodeArray end up with a null name.
				case WEBSITE_TYPE:
					//网站的类型字段不保留
					break;
				default:
					values[i] = temp;
					break;
				}

				}else{
		        	 values[i] = temp;
		        	 }	
			     }
				return values;

	}

	/**
	 * Logs every field of every row as column=value; each row was built from the same projection,
	 * so the column names line up with the values.
	 */
	public static void logContactsDetails(String whichContact,String[] typeList,ArrayList<String[]> numArray){
		String tag = "tmp0tmp";

		LogEx.d(tag,"--------"+whichContact+"--------");
		for(int i = 0; i < numArray.size(); i++){
			for(int j = 0;j < numArray.get(i).length; j++){
				LogEx.d(tag,typeList[j] + "=" + numArray.get(i)[j]);	 
				 }
			 }	
	}
	
	/**
	 * Makes one node per row, in list order, with the given type, its value from column 0 and its
	 * name from column 1.
	 */
	public static Contact.Node[] getNodeArray( ArrayList<String[]> nameValueList, int type, Resources res){
		 LogEx.d(TAG, "getNodeArray() type= " + type + " dataSize= " + ((nameValueList != null) ? nameValueList.size() : 0));
         // Each row needs at least two entries, which the phone, email, IM and website projections
         // provide.
         Contact.Node[] nodes = new Contact.Node[nameValueList.size()];
		 for(int i = 0; i < nameValueList.size(); i++){
			String[] str = nameValueList.get(i);        
            int len = str.length;
            for(int j= 0; j< len; j++){
            	LogEx.d(TAG, "print str= " + str[j]);
            }
            Contact.Node node = new Contact.Node();	
            node.setType(type);
            // Only phone values are normalized using AppBuffer.curCountryCode; other kinds keep
            // the raw text.
            if (type == PHONE_TYPE) {
            	node.setValue(Utils.formatPhoneNum(str[0], AppBuffer.curCountryCode));
            } else {
            	node.setValue(str[0]);
            }
            node.setName(str[1]);
            nodes[i] = node;	
            
            LogEx.d(TAG, "type= " + node.getType() +"name= " + node.getName() + " value= " + node.getValue());

         }
		return nodes;
	}

	/**
	 * Finds the photo in two queries: the contact's PHOTO_ID from the Contacts table, then that
	 * Data row's Photo.PHOTO blob. A null id returns null.
	 */
	public byte[] getPhoto(Context context, String contactId)     
    {     
        if (contactId == null)
        {
            return null;
        }
        String photoId = null;    
        
        // 根据contactId查询Contacts中的photo_id    
        String selection = Contacts._ID + " = ?";        
        
        //进行查询    
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, selection, new String[] { contactId }, null);    
        // When no contact row matches, photoId stays null.
        if (cursor.getCount() > 0)     
        {     
            cursor.moveToFirst();    
            photoId = cursor.getString(cursor.getColumnIndex (ContactsContract.Contacts.PHOTO_ID));    
        }    
    
        // 根据photo_id信息查询Data表中data15字段    
        String[] projection = new String[] { Photo.PHOTO };             
        cursor.close();
        // With a null photoId this selection becomes "_id = null", which matches no rows in SQL,
        // so the method returns null.
        selection = Data._ID + " = " + photoId;        
        cursor= context.getContentResolver().query(Data.CONTENT_URI, projection, selection, null, null);    
        cursor.moveToFirst();    
            
        // 将data15转换成byte[]    
        byte[] photo = null;
        // The getCount check stops getBlob from running on an empty result.
        if (cursor.getCount() > 0)
        {
            photo = cursor.getBlob(0);
        }
        cursor.close();
        return photo;
        
    }
	/**
	 * Writes one vCard 3.0 file for the given nodes and returns its path, even when writing
	 * failed, since exceptions are only printed.
	 */
	public static String exportToVcard(Context ac,
			SortedMap<String, Contact.Node> exportMap, String display_name) {
		// The file name is the display name plus ".vcf", so exporting the same name again replaces
		// the earlier file.
		String fPath = DataUtil.getFilePath(Utils.getSDAbsPath())
				+ File.separator + display_name + ".vcf";
		OutputStreamWriter osw = null;
		try {
			// FileOutputStream truncates an existing file, and the writer encodes the text as
			// UTF-8.
			osw = new OutputStreamWriter(new FileOutputStream(fPath), "UTF-8");
			VCardComposer composer = new VCardComposer();
			ContactStruct contact = new ContactStruct();
			contact.name = display_name;
			contact.company = "";
			contact.notes = new ArrayList<String>();
			List<String> phoneList = new ArrayList<String>(), emailList = new ArrayList<String>(), addrList = new ArrayList<String>();
			// Reads nodes by position from the map and groups their values by node type; nodes of
			// other types are skipped.
			for (int i = 0; i < exportMap.size(); i++) {
				Contact.Node node = exportMap.get(i);
				if (node.getType() == PHONE_TYPE) {
					phoneList.add(node.getValue());
				} else if (EMAIL_TYPE == node.getType()) {
					emailList.add(node.getValue());
				} else if (ADDRESS_TYPE == node.getType()) {
					addrList.add(node.getValue());
				}
			}
			for (int i = 0; i < phoneList.size(); i++) {
				// Every phone number is written with the mobile type, whatever its original label.
				contact.addPhone(Phone.TYPE_MOBILE, phoneList.get(i), null, true);
			}
			for (int i = 0; i < emailList.size(); i++) {
				LogEx.d("ContactUtil", "email = " + emailList.get(i));
				contact.addContactmethod(1, 0, emailList.get(i), "email", false);
			}
			// Only the name, phone numbers and emails reach the card; the company and notes are
			// set empty.
			osw.write(composer.createVCard(contact, VCardComposer.VERSION_VCARD30_INT));
			// A newline follows the card's text.
			osw.write("\n");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned whether or not the write succeeded.
		return fPath;
	}
}
