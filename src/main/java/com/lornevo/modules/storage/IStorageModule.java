package com.lornevo.modules.storage;

import org.exception.MException;

import org.module.IModule;

/**
 * Restores the signed-in account into Runtime and installs the storage interceptor (init), then
 * loads the local chats and links and starts storing incoming events (load).
 */
public interface IStorageModule extends IModule {

	void init();

	void load() throws MException;
}
