package com.lornevo.storage.eventhandler.db;

import com.lornevo.storage.eventhandler.EventStorageHandler;

/**
 * Base of the call event handler; call events keep nothing in the database.
 */
public abstract class VoipEventDBHelper extends EventStorageHandler {
}
