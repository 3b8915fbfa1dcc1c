package com.lornevo.modules.net;

import com.lornevo.data.Contact;

import java.util.HashMap;
import java.util.Map;

import org.exception.MException;
import org.module.IModule;

/**
 * Phone contacts: upload and relation to app users (ContactModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/IContactModule/" + the method name.
 */
public interface IContactModule extends IModule {
	/** CHANGE keeps the contacts the server already has; FORCE replaces them. */
	enum UPLOAD_CONTACT_FLAG {
		CHANGE, FORCE
	}

	HashMap<String, Contact.Node> uploadContacts(Contact[] contacts, UPLOAD_CONTACT_FLAG flag) throws MException;

	HashMap<String, Contact.Node> getContactRelation() throws MException;

	Map<String, HashMap<String, Contact.Node>> contactsChanged(Contact[] contacts) throws MException;
}
