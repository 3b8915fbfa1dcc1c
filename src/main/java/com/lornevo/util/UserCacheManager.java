/*
 * Keeps an in-memory map of users keyed by id, backed by a database table reached through the DAO.
 * Reads go through getUser, which checks the map first and, on a miss, queries the DAO and caches
 * what it finds. Writes go through saveUser, which updates the map and then adds a row.
 * saveUserIfNotExist picks between them by update time, and getUserIfExist adds fallbacks so
 * callers get a non-null user.
 */
package com.lornevo.util;

import com.lornevo.data.SimpleUser;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.SimpleUserDAO;
import com.lornevo.storage.dao.SimpleUserDAOObject;

import java.util.concurrent.ConcurrentHashMap;

public class UserCacheManager {

	public static final String TAG = "UserCacheManager";
	
	private ConcurrentHashMap<String, SimpleUser> userMap = new ConcurrentHashMap<String, SimpleUser>();

	/**
	 * Asked for at each use: DAOFactory makes the table's DAO again, with its table, when the
	 * one it had is dropped.
	 */
	private DAO userDAO() {
		return DAOFactory.getInstance().getDAO(SimpleUserDAO.class);
	}
	
	
	public static UserCacheManager getInstance(){
		return SingletonHolder.instance;
	}
	
	/**
	 * The holder's static field is built when the class is first used, on the first getInstance
	 * call, so class initialization creates the instance once.
	 */
	static class SingletonHolder{
		private static final UserCacheManager instance = new UserCacheManager();
	}
	
	/**
	 * Writes only if neither the map nor the table has the user, or if the given copy is newer; a
	 * null update time counts as 0, so with a cached time of 100 and a new null time, 0 > 100 is
	 * false and nothing is written.
	 */
	public synchronized void saveUserIfNotExist(SimpleUser user){
		if(user == null){
			return;
		}
		
		SimpleUser cacheUser = getUser(user.getId());
		
		if(cacheUser == null){
			saveUser(user);
		}else{
			Long currentUpdateTime=cacheUser.getUpdateTime()==null ? 0l : cacheUser.getUpdateTime();
			Long newUpdateTime=user.getUpdateTime()==null?0l:user.getUpdateTime();
			if(newUpdateTime>currentUpdateTime){
				saveUser(user);
			
			}
			
		
		}
		
		
	}
	
	
	
	
	private synchronized void saveUser(SimpleUser user) {
		if(user !=null && user.getId()!=null){
			// "".endsWith(name) is true only for an empty name, so only non-null, non-empty names
			// get stored.
			if(user.getName()!=null && !"".endsWith(user.getName())){
				// The map is updated before the insert, so if the DAO throws, the map keeps the
				// user while the table may not.
				userMap.put(user.getId(), user);
				SimpleUserDAOObject simpleUserDAO = new SimpleUserDAOObject();
				simpleUserDAO.setUser(user);
				try {
					userDAO().add(simpleUserDAO);
				} catch (DAOException e) {
					e.printStackTrace();
				}
			}else{
				LogEx.w(TAG, "userName is null when saveUser userId ======="+user.getId()+"  userAcounts ======"+user.getAccount());
			}
		
		}
		
	}
	
	

	public SimpleUser getUserIfExist(String id){
		if(id == null){
			SimpleUser userUnknown = new SimpleUser();
			userUnknown.setName("Unknown");
			userUnknown.setId(null);
			return userUnknown;
		}else{
		SimpleUser user = userMap.get(id);
		if(user == null){
			   // On a map miss, the current user from Runtime is returned as is, without going to
			   // the table or the map.
			   String currentUserId = Runtime.getInstance().getCurrentUser().getId();
	           if(id.equals(currentUserId)){
	        	   return  Runtime.getInstance().getCurrentUser();
	           }
			   user = getUser(id);
               
			
		
			 }
			 // This placeholder is not cached, so a later call tries the map and table again.
			 if(user == null){
				   user = new SimpleUser();
				   user.setName("Unknown");
				   user.setId(id);
			 }
		
		return user;
				
		}
			
	}
	
	private synchronized SimpleUser getUser(String id){
		if(id != null){
			SimpleUser userNotUnknown = userMap.get(id);
			if(userNotUnknown !=null && (userNotUnknown.getName()==null ||"".equals(userNotUnknown.getName()) )){
				LogEx.d(TAG, "UserMap userName is null userId ======="+userNotUnknown.getId()+"  userAcounts ======"+userNotUnknown.getAccount());
			}
		
			
		if(userNotUnknown == null){
			SimpleUserDAOObject simpleUserDAO = new SimpleUserDAOObject();
			simpleUserDAO.setId(id);
			SimpleUserDAOObject userDb = null;
			try {
				userDb = (SimpleUserDAOObject)userDAO().query(simpleUserDAO);
			} catch (DAOException e) {
				// A failed query is printed and then handled like a missing row.
				e.printStackTrace();
			}
			if(userDb !=null){
				userNotUnknown = userDb.getUser();
			}
			if(userNotUnknown != null){
				
				if(userNotUnknown !=null && (userNotUnknown.getName()==null||"".equals(userNotUnknown.getName()))){
					LogEx.d(TAG, "FromDB userName is null userId ======="+userNotUnknown.getId()+"  userAcounts ======"+userNotUnknown.getAccount());
				}
				userMap.put(id,userNotUnknown);
			}
		}
		
		return userNotUnknown;
		}else{
			return null;
		}
		
		
	}

}
