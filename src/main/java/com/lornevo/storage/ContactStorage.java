/*
 * Keeps a local record of the phone numbers sent for contact upload and of the registered contacts
 * the server returns, and steps in on contact-module calls by method name. For "uploadContacts"
 * the real call runs first, a marker is set in the "flags" preferences, and then one transaction
 * stores each non-empty number and each returned registered user, named after its contact.
 * "getContactRelation" reads the stored registered contacts, but only once that marker exists.
 * "contactsChanged" diffs the given contacts against the stored numbers, uploads only contacts
 * with new numbers through the command center, deletes rows for numbers that are gone, and returns
 * both sets. Other calls pass straight through.
 */
package com.lornevo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lornevo.data.Contact;
import com.lornevo.data.Contact.Node;
import com.lornevo.intercepter.StorageIntercepter.AcuMethod;
import com.lornevo.modules.net.IContactModule;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.DAOObject;
import com.lornevo.storage.dao.RegisteredContactDAO;
import com.lornevo.storage.dao.RegisteredContactDAOObject;
import com.lornevo.storage.dao.ScanedMsisdnDAOObject;
import com.lornevo.storage.dao.ScanedMsisdnsDAO;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.command.CommandCenter;
import org.util.SortedMap;

public class ContactStorage implements Storage
{
	/**
	 * Preference key whose presence, not its value, shows that an upload has finished; until then
	 * getContactRelation returns null.
	 */
	String flag="isUploadedContacts";
	
	private RegisteredContactDAO registeredContactDao;
	private ScanedMsisdnsDAO scanedMsisdnDao;
	
	public ContactStorage()
	{
		this.registeredContactDao = DAOFactory.getInstance().getDAO(RegisteredContactDAO.class);
		this.scanedMsisdnDao=DAOFactory.getInstance().getDAO(ScanedMsisdnsDAO.class);
	}

	@Override
	public Object handleCommand(Object object, AcuMethod am, Object[] parms)
			throws Throwable
	{
		// Branches test with contains, so any method name holding one of these strings takes that
		// branch.
		String com = am.getName();


		if (com.contains("getContactRelation"))
		{
					
			if(!Runtime.getInstance().getContext().getSharedPreferences("flags", Context.MODE_PRIVATE).contains(flag))
			{
				return null;
			}
			else
			{
				// Keyed by msisdn; rows with a null node are left out, and a later row with the
				// same msisdn replaces an earlier one.
				final SortedMap<String, Node> map = new SortedMap<String, Node>();

				registeredContactDao.queryBySQL(
						"select * from CONTACT ORDER BY NAME ASC", null,
						new DAO.DAOIterator()
						{
							@Override
							public boolean iterator(DAOObject object)
							{
								RegisteredContactDAOObject rco = (RegisteredContactDAOObject) object;
								Node node = rco.getNode();
								if (node != null)
								{
									map.put(rco.getMsisdn(), node);
								}
								return true;
							}

						});

				return map;
			}

		}
		else if(com.contains("uploadContacts"))
		{
			// The real upload runs first because its result, a map of registered users, is stored
			// below; if it throws, nothing is written and the marker is not set.
			Object ret=am.invoke(object, parms);
			
			SharedPreferences sp=Runtime.getInstance().getAnyContext().getSharedPreferences("flags", Context.MODE_PRIVATE);
			if(!sp.contains(flag))
			{
				Editor editor=sp.edit();
				editor.putBoolean(flag, true);
				editor.commit();
			}
			
			// parms[0] is the contact array and parms[1] the upload flag; a FORCE upload empties
			// the stored number table before the numbers are recorded again.
			final Contact[] contacts=(Contact[])parms[0];
			// Maps each number to the display name of its contact; a number shared by two contacts
			// ends up with the later contact's name.
			HashMap<String, String> temp=new HashMap<String, String>();
			SQLiteDatabase db=this.registeredContactDao.getDb();
			db.beginTransaction();
			try {
			
				if(parms[1].equals(IContactModule.UPLOAD_CONTACT_FLAG.FORCE))
				{
					scanedMsisdnDao.reset();
					scanedMsisdnDao.reset();
				}
			
				for(Contact contact:contacts)
				{
					if(contact.getMsisdns()!=null&&contact.getMsisdns().length>0)
					{
						for(Node node:contact.getMsisdns())
						{
							if(node.getValue()!=null&&node.getValue().length()>0)
							{
								ScanedMsisdnDAOObject sdo=new ScanedMsisdnDAOObject();
								sdo.setMsisdn(node.getValue());
								this.scanedMsisdnDao.replace(sdo);	
								temp.put(node.getValue(), contact.getDisplayName());
							}
						}
					}
				}
			
			
				// Names are looked up by the node's value, not by the map key. For example, key
				// "A" holding a node whose value is "B" is named "Ann" when temp holds "B" to
				// "Ann".
				HashMap<String, Node> registeredUsers=(HashMap<String, Node>)ret;
				Set<String> keys=registeredUsers.keySet();
				for(String key:keys)
				{
					RegisteredContactDAOObject o=new RegisteredContactDAOObject();
					o.setMsisdn(key);
					Node n=registeredUsers.get(key);
					if(n==null) continue;
					if(temp.containsKey(n.getValue()))
					{
						n.setName(temp.get(n.getValue()));
					}
					o.setNode(n);
					registeredContactDao.replace(o);
				}
			
				// Reached only when every write succeeded; otherwise endTransaction leaves the
				// transaction unmarked and it is rolled back.
				db.setTransactionSuccessful();
			} finally {
				// Ends the transaction even when a write or the result fails, so its lock is let go.
				db.endTransaction();
			}
				
			
			return ret;

		}
		else if(com.contains("contactsChanged"))
		{
			//查询出已上传的contacts;
			final List<String> oldPhones=new ArrayList<String>();
			// Loads every stored number, so numbers still present can be told from new ones.
			scanedMsisdnDao.queryBySQL("select MSISDN from PHONECONTACT",null, new DAO.DAOIterator(){

				@Override
				public boolean iterator(DAOObject object)
				{
					
					String msisdn=((ScanedMsisdnDAOObject)object).getMsisdn();
					if(msisdn!=null)
					{
						oldPhones.add(msisdn);
					}
					return true;
				}
				
			});
			
			Contact[] contacts=(Contact[])parms[0];
			List<Contact> list=new ArrayList<>();
			Contact[] cs=null;
			//如果本地没有联系人
			if(oldPhones.size()==0)
			{
				// With nothing stored yet, every contact counts as new.
				cs=contacts;
			}
			//如果本地有联系人
			else
			{
				
				for(Contact contact:contacts)
				{
					if(contact.getMsisdns()!=null&&contact.getMsisdns().length>0)
					{
						for(Node node:contact.getMsisdns())
						{
							//添加新的联系人
							if(node.getValue()!=null&&node.getValue().length()>0&&!oldPhones.contains(node.getValue()))
							{
								// A contact is added once, at its first non-empty number that
								// isn't stored; break stops further checks for it.
								list.add(contact);
								break;
							}
						}
					}
				}
				cs=new Contact[list.size()];
				list.toArray(cs);
			}
			
			//上传联系人
			HashMap<String, Node> addNodes;
			if(cs.length>0)
			{
				// Goes back through the command center to the upload above, with the CHANGE flag,
				// so the stored numbers are kept rather than reset.
				addNodes=(HashMap<String, Node>)CommandCenter.getInstance().executeCommand("/lornevo/IContactModule/uploadContacts", cs,IContactModule.UPLOAD_CONTACT_FLAG.CHANGE);
			}
			else
			{
				addNodes=new HashMap<>(0);
			}
			
			//删除旧联系人
			final List<String> currentPhones=new ArrayList<>();
			for(Contact co:contacts)
			{
				if(co.getMsisdns()!=null)
				{
					Node[] nodes=co.getMsisdns();
					for(Node no:nodes)
					{
						// Every value is collected, empty or null ones too, since they are only
						// used to decide what to remove.
						currentPhones.add(no.getValue());
					}
				}
			}			
			
			// Leaves the stored numbers no longer in any contact: stored 1, 2, 3 and current 2, 3,
			// 4 leave only 1 to delete.
			oldPhones.removeAll(currentPhones);
			if(oldPhones.size()>0)
			{
				SQLiteDatabase db=scanedMsisdnDao.getDb();
				db.beginTransaction();
				try {
				
					for(String msisdn:oldPhones)	
					{
						ScanedMsisdnDAOObject o=new ScanedMsisdnDAOObject();
						o.setMsisdn(msisdn);
						scanedMsisdnDao.delete(o);
					}
				
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			
			//删除旧联系人的关系
			
			final Map<String, Node> delNodes=new HashMap<>();
			// Any registered contact whose msisdn is not current is deleted; a failed delete is
			// logged and still listed under "del".
			registeredContactDao.queryBySQL("select * from CONTACT", null, new DAO.DAOIterator(){

				@Override
				public boolean iterator(DAOObject object)
				{
					RegisteredContactDAOObject rco=(RegisteredContactDAOObject)object;
					if(!currentPhones.contains(rco.getMsisdn()))
					{
						try
						{
							registeredContactDao.delete(rco);
						}
						catch(DAOException e)
						{
							e.printStackTrace();
							LogEx.e("DB", "Delete registered contact failed, "+e.getMessage());
						}
						
						delNodes.put(rco.getMsisdn(), rco.getNode());
					}
					return true;
				}
				
			});
			
			
			
			// The caller gets the newly registered users under "add" and the removed relations
			// under "del".
			Map<String, Object> map=new HashMap<>();
			map.put("add", addNodes);
			map.put("del", delNodes);
			return map;
		}
		else
		{
			return am.invoke(object, parms);		
		}
	}

	@Override
	public void reset()
	{
		// Hands both DAO instances back to the factory; the fields still point at them afterwards.
		DAOFactory.getInstance().removeDAO(this.registeredContactDao);
		DAOFactory.getInstance().removeDAO(this.scanedMsisdnDao);
	}

}
