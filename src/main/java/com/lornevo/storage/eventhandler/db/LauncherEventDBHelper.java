/*
 * Thin helpers over the launcher DAO obtained from DAOFactory, used by storage handlers to delete,
 * add and update launcher rows built from UrlEntity values. The helpers also pull the UrlEntity
 * out of an add-url event.
 */
package com.lornevo.storage.eventhandler.db;

import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.event.AddUrlEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.LauncherDAO;
import com.lornevo.storage.dao.LauncherDAOObject;
import com.lornevo.storage.eventhandler.EventStorageHandler;

import org.exception.MException;

public abstract class LauncherEventDBHelper extends EventStorageHandler {
	/**
	 * Only the id is set on the DAO object, so the delete is keyed by id alone. The method returns
	 * true whenever delete does not throw, and a failure surfaces only as an exception.
	 */
	protected boolean deleteLaucher(UrlEntity ue) throws MException {
		LauncherDAO launcherDAO = DAOFactory.getInstance()
				.getDAO(LauncherDAO.class);
		LauncherDAOObject object = new LauncherDAOObject();
		object.setId(ue.getId());
		launcherDAO.delete(object);
		return true;
	}
	
	protected boolean deleteLaucher(String ueId) throws DAOException {
		LauncherDAO launcherDAO = DAOFactory.getInstance()
				.getDAO(LauncherDAO.class);
		LauncherDAOObject object = new LauncherDAOObject();
		object.setId(ueId);
		launcherDAO.delete(object);
		return true;
	}

	protected void addLauncher(UrlEntity ue) throws DAOException {
		LauncherDAO launcherDAO = DAOFactory.getInstance()
				.getDAO(LauncherDAO.class);
		LauncherDAOObject object = new LauncherDAOObject();
		// Add and update copy the whole entity into the DAO object through fromLauncher, whereas
		// the deletes above carry only the id.
		object.fromLauncher(ue);
		
		launcherDAO.add(object);
	}

	protected void updateLauncher(UrlEntity ue) throws DAOException {
		LauncherDAO launcherDAO = DAOFactory.getInstance()
				.getDAO(LauncherDAO.class);
		LauncherDAOObject object = new LauncherDAOObject();
		object.fromLauncher(ue);
		
		launcherDAO.update(object);
	}

	protected UrlEntity getUrlEntityFromEvent(Event event) {
		int eventType = event.getType();
		// 51: add url entity event
		if(eventType != Event.TYPE_ADDURLENTITY) {
			// Any other event type yields null, so callers must check the result before using it.
			return null;
		}
		AddUrlEntityEvent addEvent = (AddUrlEntityEvent) event;
		return addEvent.getUe();
	}
}
