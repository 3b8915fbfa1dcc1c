package com.lornevo.modules.net;

import com.lornevo.data.PublicUserGroup;

import java.util.List;

import org.exception.MException;
import org.module.IModule;

/**
 * Public user groups: list, join, leave (PublicUserGroupModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/IPublicUserGroupModule/" + the method name.
 */
public interface IPublicUserGroupModule extends IModule {
	List<PublicUserGroup> getPublicUserGroups(String userGroupId) throws MException;

	void joinUserGroups(String userGroupId, String password) throws MException;

	void leaveUserGroup(String userGroupId) throws MException;
}
