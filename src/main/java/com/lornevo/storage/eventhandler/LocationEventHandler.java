package com.lornevo.storage.eventhandler;

import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.RequestLocationEvent;
import com.lornevo.util.DataUtil;

import org.exception.MException;

/**
 * 42: the server asks for this device's location; the request is kept and HailStormService
 * reports it for a while, as for a request that came by FCM.
 */
public class LocationEventHandler extends EventStorageHandler {

	@Override
	public void handleEvent(Event event) throws MException {
		DataUtil.startReportLocationService(((RequestLocationEvent) event).getLocationEntity());
	}
}
