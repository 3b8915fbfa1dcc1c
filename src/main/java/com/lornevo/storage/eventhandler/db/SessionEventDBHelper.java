/*
 * Storage helpers that keep session rows, launcher rows and the Runtime url-entity map in step for
 * topic entities. A session whose permission forces it onto the springboard also gets a launcher
 * row and a map entry. Any change to that map is followed by notifyLauncerLsitChanged. Deleting a
 * session also removes its topics, media topics, launcher entry and location-report task.
 */
package com.lornevo.storage.eventhandler.db;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.LauncherDAO;
import com.lornevo.storage.dao.LauncherDAOObject;
import com.lornevo.storage.dao.MediaTopicDAO;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.eventhandler.EventStorageHandler;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.ReportLocationHelper;
import com.lornevo.util.UserCacheManager;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class SessionEventDBHelper extends EventStorageHandler {
	private static final String TAG = "SessionEventDBHelper";

	protected void addSession(TopicEntity te) throws DAOException {
		LogEx.d(TAG, "addSession() teTitle== " + te.getTitle() + " te.getLatesMsgUser() == " +
				te.getLatesMsgUser());
		// A default permission is filled in so the row is never stored without one. A null
		// permission on the entity is therefore replaced in place.
		if (te.getPerm() == null) {
			te.setPerm(new TopicEntity.Permission());
		}
		SessionDAO sd = DAOFactory.getInstance().getDAO(SessionDAO.class);
		SessionDAOObject obj = new SessionDAOObject();
		obj.fromSession(te);
		sd.add(obj);
		TopicEntity.Permission perm = te.getPerm();
		// Only the forced springboard setting adds a launcher entry; other settings leave the
		// launcher alone.
		if (perm != null && perm.getAddToSpringboard() == TopicEntity.Permission.ADDTOSPRINGBOARD_FORCE) {
			addRelationLauncher(te);
		}
		if (te.getLatesMsgUser() != null) {
			LogEx.d(TAG, "addSession() LatesMsgUser != null and the name==== " +
					te.getLatesMsgUser().getName());
			UserCacheManager.getInstance().saveUserIfNotExist(te.getLatesMsgUser());
		}
	}

	/**
	 * This rewrites only an existing launcher row and map entry; it never creates one. The row
	 * found by the query is deleted, refreshed from the entity's relation UrlEntity, and added
	 * back.
	 */
	protected void updateRelationalLauncher(TopicEntity te) throws DAOException {
		LauncherDAO ld = DAOFactory.getInstance().getDAO(LauncherDAO.class);
		LauncherDAOObject launcherObj = new LauncherDAOObject();
		launcherObj.setId(te.getId());
		LauncherDAOObject launcherObjQueryed = (LauncherDAOObject) ld.query(launcherObj);
		if (launcherObjQueryed != null) {
			ld.delete(launcherObjQueryed);
			launcherObjQueryed.fromLauncher(te.toRelationUrlEntity());
			ld.add(launcherObjQueryed);
		}
		// The in-memory map is replaced only when the key is already present, and listeners are
		// notified only in that case.
		if (Runtime.getInstance().getAllUrlEntity().containsKey(te.getId())) {
			Runtime.getInstance().getAllUrlEntity().replace(te.getId(), te.toRelationUrlEntity());
			AcuServerUtils.notifyLauncerLsitChanged();
		}
	}

	/**
	 * The DAO row and the Runtime map entry are both written, and then listeners are notified. put
	 * overwrites any map entry with the same id.
	 */
	protected void addRelationLauncher(TopicEntity te) throws DAOException {
		UrlEntity ue = te.toRelationUrlEntity();
		LauncherDAO ld = DAOFactory.getInstance().getDAO(LauncherDAO.class);
		LauncherDAOObject launcherObj = new LauncherDAOObject();
		launcherObj.fromLauncher(ue);
		ld.add(launcherObj);
		Runtime.getInstance().getAllUrlEntity().put(ue.getId(), ue);
		AcuServerUtils.notifyLauncerLsitChanged();
	}

	/**
	 * The session row is replaced by a delete and then an add. When the springboard is forced,
	 * addRelationLauncher runs first, so updateRelationalLauncher at the end finds that row and
	 * rewrites it again.
	 */
	protected void updateSession(TopicEntity te) throws DAOException {
		LogEx.d(TAG, "updateSession()");
		SessionDAO sd = DAOFactory.getInstance().getDAO(SessionDAO.class);
		SessionDAOObject obj = new SessionDAOObject();
		obj.setId(te.getId());
		SessionDAOObject objQueryed = (SessionDAOObject) sd.query(obj);
		if (objQueryed != null) {
			sd.delete(objQueryed);
		}
		objQueryed = new SessionDAOObject();
		objQueryed.fromSession(te);
		sd.add(objQueryed);
		TopicEntity.Permission perm = te.getPerm();
		if (perm != null && perm.getAddToSpringboard() == TopicEntity.Permission.ADDTOSPRINGBOARD_FORCE) {
			addRelationLauncher(te);
		}
		if (te.getLatesMsgUser() != null) {
			LogEx.d(TAG, "updateSession() LatesMsgUser != null and the name==== " +
					te.getLatesMsgUser().getName());
			UserCacheManager.getInstance().saveUserIfNotExist(te.getLatesMsgUser());
		}
		updateRelationalLauncher(te);
	}

	protected void deleteSessionAndRelationData(String teId) throws DAOException {
	    TopicEntity te = new TopicEntity();
	    te.setId(teId);
	    SessionDAO sessionDao = DAOFactory.getInstance().getDAO(SessionDAO.class);
	    TopicDAO topicDao = DAOFactory.getInstance().getDAO(TopicDAO.class);
	    MediaTopicDAO mediaTopicDao = DAOFactory.getInstance().getDAO(MediaTopicDAO.class);
	    // The three deletes share the session DAO's database and run in one transaction. If any
	    // delete throws before setTransactionSuccessful, endTransaction in finally rolls all three
	    // back.
	    SQLiteDatabase db = sessionDao.getDb();
	    db.beginTransaction();
	    try {
	        sessionDao.deleteBySQL("ID=?", new String[]{teId});
	        topicDao.deleteBySQL("SID=?", new String[]{te.getId()});
	        mediaTopicDao.deleteBySQL("SID=?", new String[]{te.getId()});
	        db.setTransactionSuccessful();
	    } finally {
	        db.endTransaction();
	    }
	    // These steps run outside the transaction and only after it commits. An exception inside
	    // the try skips them.
	    deleteRelatedLauncher(teId);
        ReportLocationHelper.getInstance().removeTask(teId);

    }

	/**
	 * The launcher delete is issued by id whether or not a row exists. The map entry is removed
	 * and listeners notified only when the id is in the map.
	 */
	protected void deleteRelatedLauncher(String teId) throws DAOException{
		LauncherDAO ld = DAOFactory.getInstance().getDAO(LauncherDAO.class);
		LauncherDAOObject launcherObj = new LauncherDAOObject();
		launcherObj.setId(teId);
		ld.delete(launcherObj);
		if (Runtime.getInstance().getAllUrlEntity().containsKey(teId)) {
			Runtime.getInstance().getAllUrlEntity().remove(teId);
			AcuServerUtils.notifyLauncerLsitChanged();
		}
	}
}
