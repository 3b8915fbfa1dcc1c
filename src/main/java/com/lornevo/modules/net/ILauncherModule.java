package com.lornevo.modules.net;

import com.lornevo.data.Launcher;
import com.lornevo.data.ServicePerDao;
import com.lornevo.data.msgs.UrlEntity;

import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.module.IModule;
import org.util.SortedMap;

/**
 * Launcher links ("url entities") on the chat server (LauncherModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/ILauncherModule/" + the method name.
 */
public interface ILauncherModule extends IModule {
	Launcher addLauncher(UrlEntity ue) throws MException;

	void deleteLauncher(UrlEntity ue, String[] newAdmins) throws MException;

	UrlEntity getDetailUeById(String ueId) throws MException;

	UrlEntity updateUeInfo(String ueType, String ueId, String title, String[] ugids, String[] uids, String ueUrl, String icon) throws MException;

	UrlEntity deleteOrAddUeParticipants(boolean isAddAction, String ueType, String ueId, String[] ugids, String[] uids) throws MException;

	Boolean isLastAdmin(String ueId) throws MException;

	void terminateUrlEntity(UrlEntity ue) throws MException;

	UrlEntity setAdmins(String ueType, String ueId, String[] adminIds) throws MException;

	UrlEntity updateUeIcon(String ueType, String ueId, HashMap<String, String> pathMap) throws MException;

	SortedMap<String, UrlEntity> getAllLocalUes() throws MException;

	void clearBadge(Launcher lau) throws MException;

	String getVediePath(String url) throws MException;

	List<ServicePerDao> getServicePerList() throws MException;
}
