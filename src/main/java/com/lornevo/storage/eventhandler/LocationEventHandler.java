package com.lornevo.storage.eventhandler;

import android.content.Context;
import android.content.Intent;

import com.lornevo.hailstorm.HailStormService;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.RequestLocationEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AcuConstant;

import org.exception.MException;

/**
 * 42: the server asks for this device's location; HailStormService reports it for a while.
 */
public class LocationEventHandler extends EventStorageHandler {

	@Override
	public void handleEvent(Event event) throws MException {
		Context context = Runtime.getInstance().getContext();
		Intent intent = new Intent(context, HailStormService.class);
		intent.setAction(AcuConstant.SERVICEACTION_REQUESTLOCATION);
		intent.putExtra("data", ((RequestLocationEvent) event).getLocationEntity());
		context.startService(intent);
	}
}
