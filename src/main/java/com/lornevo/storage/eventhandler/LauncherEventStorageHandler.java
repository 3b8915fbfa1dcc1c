package com.lornevo.storage.eventhandler;

import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.event.DeleteUrlEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.UpdateUrlEntityEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.db.LauncherEventDBHelper;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.DataUtil;

import org.exception.MException;
import org.util.SortedMap;

/**
 * Launcher link events: 51 a link was added, 52 some of its fields changed, 53 it was deleted.
 * The table and Runtime's links follow, and the launcher lists are redrawn.
 */
public class LauncherEventStorageHandler extends LauncherEventDBHelper {

	@Override
	public void handleEvent(Event event) throws MException {
		SortedMap<String, UrlEntity> allUes = Runtime.getInstance().getAllUrlEntity();
		UrlEntity ue;
		switch (event.getType()) {
		case 51:
			ue = getUrlEntityFromEvent(event);
			if (ue == null) {
				return;
			}
			addLauncher(ue);
			allUes.put(ue.getId(), ue);
			break;
		case 52: {
			UpdateUrlEntityEvent update = (UpdateUrlEntityEvent) event;
			ue = allUes.get(update.ueId);
			if (ue == null) {
				return;
			}
			update.updateNewParame(ue);
			updateLauncher(ue);
			break;
		}
		case 53: {
			String ueId = ((DeleteUrlEntityEvent) event).getUeId();
			deleteLaucher(ueId);
			ue = allUes.remove(ueId);
			if (ue == null) {
				return;
			}
			break;
		}
		default:
			return;
		}
		DataUtil.sortLauncherLogic(allUes);
		AcuServerUtils.notifyLauncerLsitChanged(event.getType(), ue.getId(), ue.getType());
	}
}
