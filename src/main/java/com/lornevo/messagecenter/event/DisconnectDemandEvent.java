package com.lornevo.messagecenter.event;

/**
 * Asks the app to drop its connection. It carries only the base Event fields.
 */
public class DisconnectDemandEvent extends Event {
	private static final long serialVersionUID = 4467320193868143512L;
}
