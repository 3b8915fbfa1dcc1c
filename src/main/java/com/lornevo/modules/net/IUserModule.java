package com.lornevo.modules.net;

import com.lornevo.data.AcuUser;
import com.lornevo.data.SimpleUser;

import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.module.IModule;

/**
 * Login, logout and the signed-in user's profile (UserModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/IUserModule/" + the method name.
 */
public interface IUserModule extends IModule {
	SimpleUser getCurrentUser() throws MException;

	SimpleUser login(String frimDomain, String account, String password, boolean isFromUILogin) throws Throwable;

	boolean logout() throws MException;

	List<SimpleUser> getBlocklist() throws MException;

	void updateUser2Sp(SimpleUser user) throws MException;

	String updateUserIcon(HashMap<String, String> pathMap) throws MException;

	String updateUserIconEx(String newRid) throws MException;

	String updateUsaerInfo(String nickName, String desc, String pwd, Integer gender, String jobTitle, String department, String email, String phone, String address, String icon, String fname, String lname) throws MException;

	AcuUser getUserProfileById(String userId) throws MException;

	String askResetPsw2Server(String account) throws MException;

	void updateToken2Server(String token) throws MException;

	void callServerWhenAppInActive() throws MException;
}
