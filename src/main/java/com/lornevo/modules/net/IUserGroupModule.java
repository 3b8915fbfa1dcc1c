package com.lornevo.modules.net;

import com.lornevo.data.SimpleObject;

import org.exception.MException;
import org.module.IModule;
import org.util.SortedMap;

/**
 * Users and sub-groups of a user group (UserGroupModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/IUserGroupModule/" + the method name.
 */
public interface IUserGroupModule extends IModule {
	SortedMap<String, SimpleObject> getUsersGroupsByUGId(String ugid, int ugoffset, int uoffset, int limit, boolean needug) throws MException;
}
