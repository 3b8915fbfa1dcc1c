/*
 * Restores session settings from private preferences into the Runtime singleton during init, then
 * registers the CommandCenter interceptor. During load, it issues a fixed sequence of
 * CommandCenter commands: event listener registration, loading local users and topics, loading
 * sound preferences, and registering EventStorage for all events. Only the two local-data commands
 * have their failures caught and logged. Any MException from the other commands propagates to the
 * caller of load.
 */
package com.lornevo.modules.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.lornevo.data.SimpleUser;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.messagecenter.event.DisconnectDemandEvent;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.modules.storage.IStorageModule;
import com.lornevo.server.NewMessageReceiver;
import com.lornevo.storage.EventStorage;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ObjectPersistent;

import java.util.Set;

import org.command.CommandCenter;
import org.exception.MException;
import org.util.ArraySet;

/**
 * Restores the saved session from the "lornevoUser" preferences into the Runtime singleton,
 * installs the storage interceptor, then loads local data through CommandCenter.
 */
public class StorageModuleImpl implements IStorageModule {
	private final static String TAG = StorageModuleImpl.class.getName();

	/**
	 * Replaced on every init call, and the new instance is handed to CommandCenter, so the last
	 * init wins.
	 */
	private StorageIntercepter intercepter;
	/** Notifies new messages; one instance, so a second load does not register it twice. */
	private static final NewMessageReceiver NEW_MESSAGE_RECEIVER = new NewMessageReceiver();

	@Override
	public void init() {
		LogEx.d(TAG, "init()");
		com.lornevo.runtime.Runtime runtime = com.lornevo.runtime.Runtime.getInstance();
		SharedPreferences shareRep = runtime.getContext()
				.getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);

		// Read before the status check, but applied to Runtime only when a session is restored; it
		// defaults to 0 when absent.
		long lastEventTime = shareRep.getLong("lastEventTime", 0);

		String currentUserJson = shareRep.getString("currentUser", null);
		// Defaults to -1, so a missing status never passes the status-1 check below.
		int userStatus = shareRep.getInt("userStatus", -1);
		// only a user stored with status 1 is restored
		if (currentUserJson != null && userStatus == 1) {

			// All preference reads come before the first setter, so a failure while reading (for
			// example, deserializing currentUser) leaves Runtime untouched; the Throwable is only
			// logged.
			try {
				SimpleUser currentUser = (SimpleUser) ObjectPersistent
						.getObject(shareRep, "currentUser");
				String sid = shareRep.getString("sid", null);
				DataUtil.logInfoNullPionter("sid", sid, " method StorageModuleImpl init");
				String server = shareRep.getString("s", null);
				String resServer = shareRep.getString("resServer", null);
				String acldomain = shareRep.getString("acldomain", null);

				String tcpHost = shareRep.getString("tcpHost", null);
				String aesKey = shareRep.getString("aesKey", null);
				// Missing port or heartbeat values become -1 in Runtime rather than causing an
				// error.
				int tcpPort = shareRep.getInt("tcpPort", -1);
				String tcpEndb = shareRep.getString("tcpendb", null);
				long tcpHbt = shareRep.getLong("tcpHbt", -1);
				boolean filePreEnable = shareRep.getBoolean("filePreEnable", false);
				// An empty ArraySet is the default, so Runtime receives a non-null set when the
				// key is missing.
				Set<String> filePreSuffixs = shareRep.getStringSet("filePreSuffixs", new ArraySet<>());

				runtime.setCurrentUser(currentUser);
				runtime.setSid(sid);
				runtime.setServer(server);
				runtime.setResServer(resServer);
				runtime.setAcldomain(acldomain);
				runtime.setLastEventTime(lastEventTime);
				runtime.setTcpHost(tcpHost);
				runtime.setAesKey(aesKey);
				runtime.setTcpPort(tcpPort);
				runtime.setTcpEndb(tcpEndb);
				runtime.setTcpHbt(tcpHbt);
				runtime.setFilePreEnable(filePreEnable);
				runtime.setFilePreSuffixs(filePreSuffixs);

			} catch (Throwable e) {
				e.printStackTrace();
				LogEx.e(TAG, "Read user from shared preferences failed, "
						+ e.getMessage());
			}
		}

		// Checks Runtime rather than the local variable, so the log also reflects the case where
		// restoration was skipped or failed.
		if(com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null){
			LogEx.d(TAG, "getCurrentUser() != null in StorageModuleImpl init()");
		}else{
			LogEx.d(TAG, "getCurrentUser() is null in StorageModuleImpl init() !!!!!!!!!!!!!");
		}
		
		
		// The interceptor is initialised before CommandCenter starts routing commands through it.
		intercepter = new StorageIntercepter();
		intercepter.init();
		CommandCenter.getInstance().setIntercepter(intercepter);
	}

	@Override
	public void load() throws MException {
		LogEx.d(TAG, "called Storage load() !");
		// Registers the Context as the listener for DisconnectDemandEvent; the shared
		// NEW_MESSAGE_RECEIVER is registered for AddTopicEvent.
		CommandCenter
		.getInstance()
		.executeCommand(
				"/lornevo/IEventModule/registerEventListener",
				com.lornevo.runtime.Runtime.getInstance().getContext(),
						DisconnectDemandEvent.class);
		CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener",
				NEW_MESSAGE_RECEIVER, AddTopicEvent.class);
		
		// A failure here is logged and swallowed, so the topic load below still runs.
		try {
		CommandCenter.getInstance().executeCommand(
				"/lornevo/ILauncherModule/getAllLocalUes");
		} catch (Throwable e) {
			LogEx.d(TAG, "load() getAllLocalUes error == " + e.getMessage());
			e.printStackTrace();
		}

		try {
			CommandCenter.getInstance().executeCommand(
					"/lornevo/ISessionModule/getAllLocalTes");
		} catch (Throwable e) {
			LogEx.d(TAG, "load() getAllLocalTes error == " + e.getMessage());
			e.printStackTrace();
		}
		
		CommandCenter.getInstance().executeCommand("/acucom/IPreferenceModule/loadSoundPrefer2Runtime");
		
		// EventStorage is registered for all events only after the local data commands above have
		// run.
		CommandCenter
				.getInstance()
				.executeCommand(
						"/lornevo/IEventModule/registerAllEventListener",
						EventStorage.getInstance());


		// Logs the topic count, or the text "null" when Runtime has no topic collection.
		LogEx.d(
				TAG,
				"called Storage load() end ! te size = "
						+ (com.lornevo.runtime.Runtime.getInstance()
								.getAllTopicEntity() != null ? com.lornevo.runtime.Runtime
								.getInstance().getAllTopicEntity().size()
								: null));
	}

}
