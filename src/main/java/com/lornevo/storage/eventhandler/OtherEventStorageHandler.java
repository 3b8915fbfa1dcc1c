package com.lornevo.storage.eventhandler;

import com.lornevo.data.SimpleUser;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.UserUpdateEvent;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.UserCacheManager;

import org.exception.MException;

/**
 * 45: a user's name, icon or profile changed. The cached user is replaced when the update is
 * newer, and the chat list, which shows the cached names, is redrawn.
 */
public class OtherEventStorageHandler extends EventStorageHandler {

	@Override
	public void handleEvent(Event event) throws MException {
		SimpleUser user = ((UserUpdateEvent) event).getUser();
		if (user != null) {
			UserCacheManager.getInstance().saveUserIfNotExist(user);
			AcuServerUtils.notifySessionListChanged(event.getType(), null);
		}
	}
}
