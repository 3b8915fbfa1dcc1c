package com.lornevo.storage.eventhandler;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.event.DeleteUrlEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.UpdateUrlEntityEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.db.LauncherEventDBHelper;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ServicePerUtil;

import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

/**
 * Launcher link events: 51 a link was added, 52 some of its fields changed, 53 it was deleted.
 * The table and Runtime's links follow, and the launcher lists are redrawn. An added link counts as
 * new in its service (ServicePerUtil) until the service's list is opened; the tab host hears of
 * each change on TABBADGE.
 */
public class LauncherEventStorageHandler extends LauncherEventDBHelper {

	@Override
	public void handleEvent(Event event) throws MException {
		SortedMap<String, UrlEntity> allUes = Runtime.getInstance().getAllUrlEntity();
		UrlEntity ue;
		switch (event.getType()) {
		case Event.TYPE_ADDURLENTITY:
			ue = getUrlEntityFromEvent(event);
			if (ue == null) {
				return;
			}
			addLauncher(ue);
			// new in its service until the service's list is opened; a sync may bring a known link again
			if (allUes.put(ue.getId(), ue) == null) {
				List<String> types = ServicePerUtil.getList(true), ids = ServicePerUtil.getList(false);
				types.add(ue.getType());
				ids.add(ue.getId());
				ServicePerUtil.setList(types, ids);
			}
			break;
		case Event.TYPE_UPDATEURLENTITY: {
			UpdateUrlEntityEvent update = (UpdateUrlEntityEvent) event;
			ue = allUes.get(update.ueId);
			if (ue == null) {
				return;
			}
			update.updateNewParame(ue);
			updateLauncher(ue);
			break;
		}
		case Event.TYPE_DELETEURLENTITY: {
			String ueId = ((DeleteUrlEntityEvent) event).getUeId();
			deleteLaucher(ueId);
			ServicePerUtil.removeEntryById(ueId);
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
		Intent badge = new Intent(AppBuffer.TABBADGE);
		badge.putExtra("type", DataUtil.TABBADGE_TYPE_LAUNCHER);
		badge.putExtra("ueAction", event.getType() == Event.TYPE_ADDURLENTITY ? "add" : event.getType() == Event.TYPE_UPDATEURLENTITY ? "update" : "delete");
		badge.putExtra("ueId", ue.getId());
		LocalBroadcastManager.getInstance(Runtime.getInstance().getContext()).sendBroadcast(badge);
	}
}
