/*
 * Steps in on launcher calls to keep the in-memory url entity map in Runtime, the LAUNCHER_V_2
 * table and the springboard UI in agreement. Loading fills the Runtime map from the table and
 * sorts it. Delete checks permissions, calls the real method only for entities without a teId, and
 * removes the row and the map entry. Add writes the row and the entry, and clearing a badge blanks
 * it in both. Every change that touches the map posts a SpringboardChangedEvent. Detail lookups
 * cache the participating users.
 */
package com.lornevo.storage;

import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.intercepter.StorageIntercepter.AcuMethod;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.DAOObject;
import com.lornevo.storage.dao.LauncherDAO;
import com.lornevo.storage.dao.LauncherDAOObject;
import com.lornevo.util.DataUtil;
import com.lornevo.util.UserCacheManager;

import java.util.ArrayList;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

public class LauncherStorage implements Storage
{
	private LauncherDAO launcherDao;

	public LauncherStorage()
	{
		this.launcherDao = DAOFactory.getInstance().getDAO(
				LauncherDAO.class);
	}

	boolean doneFlag = false;
	public static final String sps_flag = "isReadedLaunchersFromServer";

	@Override
	public Object handleCommand(Object proxy, AcuMethod method, Object[] args)
			throws Throwable
	{
		// Most branches match with contains; getDetailUeById alone needs an exact name.
		String funName = method.getName();

		if (funName.contains("getAllLocalUes"))
		{
			SortedMap<String, UrlEntity> ues = Runtime.getInstance()
					.getAllUrlEntity();
			// Fills the Runtime map in place; the call returns null and callers read the map.
			readAllLaunchersFromLocal(ues);
			DataUtil.sortLauncherLogic(ues);
			return null;
		}
		else if (funName.contains("deleteLauncher") || funName.contains("terminateUrlEntity"))
		{
			UrlEntity creator = (UrlEntity) args[0];
			// Deletion is refused with code 40001 when the entity is forced onto the springboard
			// or its delete permission is denied.
			if (creator.getPerm().getAddToSpringboard() == UrlEntity.Permission.ADDTOSPRINGBOARD_FORCE
					|| creator.getPerm().getDelete() == UrlEntity.Permission.DELETE_DENNY)
			{
				throw new MException(40001, "This luancher can't be delete");
			}
			else if (creator.getPerm().getAddToSpringboard() != UrlEntity.Permission.ADDTOSPRINGBOARD_ALLOW
					&& creator.getPerm().getDelete() == UrlEntity.Permission.DELETE_DENNY)
			{
				throw new MException(40001, "This luancher can't be delete");
			}
			
			
			
			
			// Only entities without a teId go through the real call; ones with a teId are removed
			// locally only.
			if(creator.getTeId() == null){
				method.invoke(proxy, args);
			}
			
			deleteLaucher(creator);
			// The change event is posted only when the entity was in the in-memory map.
			if (Runtime.getInstance().getAllUrlEntity()
					.containsKey(creator.getId()))
			{
				Runtime.getInstance().getAllUrlEntity().remove(creator.getId());
				notifyLauncerLsitChanged();
			}
			return null;
		}
		else if (funName.contains("addLauncher"))
		{
			UrlEntity creator = (UrlEntity) args[0];
			LauncherDAOObject o = new LauncherDAOObject();
			o.fromLauncher(creator);
			// If the insert throws, the in-memory map is left unchanged.
			launcherDao.add(o);// 加入数据库
			SortedMap<String, UrlEntity> ues = Runtime.getInstance()
					.getAllUrlEntity();
			// An entry with the same id is replaced, and the map is re-sorted before the UI is
			// notified.
			ues.put(creator.getId(), creator);
			DataUtil.sortLauncherLogic(ues);
			notifyLauncerLsitChanged();
			return null;
		}
		else if (funName.contains("clearBadge"))
		{
			UrlEntity ue = (UrlEntity) args[0];
			// Only the id and an empty badge are set, for an update of that row by id.
			LauncherDAOObject o = new LauncherDAOObject();
			o.setBadge("");
			o.setId(ue.getId());
			launcherDao.update(o);

			// Assumes the entity is already in the Runtime map, since the badge is cleared there
			// too.
			UrlEntity ue2 = Runtime.getInstance().getAllUrlEntity()
					.get(ue.getId());
			ue2.setBadge("");
			notifyLauncerLsitChanged();
			return null;
		}
		else if (funName.equals("getDetailUeById"))
		{//SIMPLE_USER 缓存
			// Users among the participants are cached; saveUserIfNotExist leaves users already
			// cached unchanged.
			UrlEntity detial = (UrlEntity)method.invoke(proxy, args);
			if(detial != null && detial.getParticipants() != null && detial.getParticipants().length > 0)
			{
				for(ContactUserGroup cug : detial.getParticipants())
				{
					if(cug.getType() == ContactUserGroup.VIEWTYPE_USER)
					{
						SimpleUser su = cug.toSimpleUser();
						if(su != null)
							UserCacheManager.getInstance().saveUserIfNotExist(su);
					}
				}
			}
			return detial;
			
		}
		else
			return method.invoke(proxy, args);

	}

	private boolean deleteLaucher(UrlEntity ue) throws MException
	{
		// Fetches the DAO from the factory by class rather than using the field, and deletes the
		// row by id.
		LauncherDAO o = DAOFactory.getInstance().getDAO(LauncherDAO.class);
		LauncherDAOObject oo = new LauncherDAOObject();
		oo.setId(ue.getId());
		o.delete(oo);
		return true;
	}

	private SortedMap<String, UrlEntity> readAllLaunchersFromLocal(
			final SortedMap<String, UrlEntity> map) throws DAOException
	{
		launcherDao.queryBySQL(
				"SELECT * FROM LAUNCHER_V_2 ORDER BY UPDATETIME ASC", null,
				new DAO.DAOIterator()
				{
					@Override
					public boolean iterator(DAOObject object)
					{
						// Rows come in ascending UPDATETIME and are keyed by id, so any entry with
						// the same id already in the map is replaced.
						LauncherDAOObject lo = (LauncherDAOObject) object;
						UrlEntity ue = lo.toLauncher();
						map.put(ue.getId(), ue);
						return true;
					}
				});

		return map;
	}

	private void notifyLauncerLsitChanged()
	{
		List<Event> es = new ArrayList<Event>(1);
		es.add(new SpringboardChangedEvent());
		EventManager.getInstance().processUIEvents(es);
	}

	@Override
	public void reset()
	{
		// Clears the shared in-memory map and removes the DAO from the factory; the field keeps
		// its old reference.
		doneFlag = false;
		Runtime.getInstance().getAllUrlEntity().clear();
		DAOFactory.getInstance().removeDAO(LauncherDAO.class);
	}
}
