/*
 * Abstract base for push channels that checks login state before a channel starts, passes received
 * events on, and keeps the push code and channel id in the "lornevoUser" preferences. prepare()
 * restores the user and sid from those preferences when the runtime lacks either one. When a user
 * or sid is still missing, it records a cause and throws. handleEvents sends events to the service
 * listener, or else to the event module command. setCause and the cause field are shared with the
 * subclasses.
 */
package com.lornevo.hailstorm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lornevo.data.EntityData;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.Topic;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ObjectPersistent;

import java.util.List;

import org.command.CommandCenter;
import org.exception.MException;
import org.json.JSONException;

/**
 * 推送通道
 * 
 */
public abstract class PushChannel extends PushThread.Cause implements Runnable {

	private static final String TAG = "PushChannel";
	protected Context context;
	protected boolean onerror = true;
	protected SharedPreferences.Editor userSpEditor;
	protected SharedPreferences userSp;

	public PushChannel(Context context) {
		this.context = context;
	}

	protected void handleEvents(List<Event> events) throws JSONException {
		// The context given to the constructor must be a HailStormService, or this cast throws
		// ClassCastException.
		HailStormService.EventListener listener = ((HailStormService) context).getListener();
		if (listener != null) {
			listener.eventReceived(events);
		} else {
			// A failing command is only printed; the events are not retried or queued.
			try {
				// listener为空的时候，交给通用事件模块来处理
				CommandCenter.getInstance()
						.executeCommand("/lornevo/IEventModule/processEvents",
								events);
			} catch (MException e) {
				e.printStackTrace();
			}
		}
		LogEx.d(TAG, " cur Listener is = " + listener + " enableOffLine = "
				+ AppBuffer.enableOffLine);

	}

	public abstract void terminated();

	public void prepare() throws HailStormException, PackageManager.NameNotFoundException {
		LogEx.d(TAG, "prepare()");
		Runtime runtime = Runtime.getInstance();
		SimpleUser currentUser = runtime.getCurrentUser();
		String sid = runtime.getSid();
		long lastEventTime = 0L;
		// The saved login is read back only when the runtime lacks a user or a sid, and only if a
		// currentUser string is stored and userStatus equals 1.
		if(currentUser == null || sid == null){
		SharedPreferences shp = context.getSharedPreferences("lornevoUser",
				Context.MODE_PRIVATE);
		long longValue = shp.getLong("lastEventTime", 0);
		String strCurrentUser = shp.getString("currentUser", null);
		int logStatus = shp.getInt("userStatus", -1);
		if (strCurrentUser != null && logStatus == 1) {
			try {
				currentUser = (SimpleUser) ObjectPersistent.getObject(shp,
						"currentUser");
				sid = shp.getString("sid", null);
				DataUtil.logInfoNullPionter("sid", sid,
						" method PushChannel 1");
				runtime.setCurrentUser(currentUser);
				runtime.setSid(sid);
				runtime.setLastEventTime(longValue);
			} catch (Throwable e) {
				e.printStackTrace();
				LogEx.e("HailStormService",
						"Read user from shared preferences failed, "
								+ e.getMessage());
			}
		}}else{
			lastEventTime = runtime.getLastEventTime();
			sid = runtime.getSid();
			DataUtil.logInfoNullPionter("sid", sid,
					" method PushChannel 2");
		}
		// A missing user is checked first, so it wins over a missing sid; each case sets its own
		// cause before throwing.
		if (currentUser == null) {
			setCause(CAUSE_NO_USER);
			throw new HailStormException(
					"Current user is empty, can not start push channel.");
		} else if (sid == null) {
			setCause(CAUSE_NEED2AUTOLOGIN);
			throw new HailStormException(
					"Current SID is empty, will call autologin ");
		}
	}

	public abstract void stop();

	/**
	 * The preferences come from the Runtime's context, not this.context, and are cached in userSp;
	 * 0 is returned when no push code is stored.
	 */
	public Long getLatestPushCode() {
		if (userSp == null) {
			userSp = Runtime.getInstance().getContext()
					.getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
		}
		Long pushcode = userSp.getLong("pushCode", 0);
		return pushcode;
	}



	/**
	 * A null code is ignored. The editor is cached and shared with setChanelId2Sp, and commit
	 * writes at once.
	 */
	public void setPushCode2Sp(Long pushCode) {
		if (pushCode == null) {
			return;
		}
		if (userSpEditor == null) {
			userSpEditor = Runtime
					.getInstance()
					.getContext()
					.getSharedPreferences("lornevoUser", Context.MODE_PRIVATE)
					.edit();
		}
		userSpEditor.putLong("pushCode", pushCode);
		userSpEditor.commit();
	}

	/**
	 * These empty methods are no-op defaults for subclasses to override.
	 */
	public void doActionByPushChannel(int code) {
	}

	public void sendHeartBeat() {
	};

	public void sendDataBySocketPushChannel(String content, Topic topic) {
	}

	/**
	 * Uses the same cached userSp as getLatestPushCode; returns null when no channel id is stored.
	 */
	public String getChanelIdFromSp() {
		if (userSp == null) {
			userSp = Runtime.getInstance().getContext()
					.getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
		}
		String channelid = userSp.getString("chanelid", null);
		return channelid;
	}
	
	public void setChanelId2Sp(String chanelId) {
		if (chanelId == null) {
			return;
		}
		if (userSpEditor == null) {
			userSpEditor = Runtime
					.getInstance()
					.getContext()
					.getSharedPreferences("lornevoUser", Context.MODE_PRIVATE)
					.edit();
		}
		userSpEditor.putString("chanelid", chanelId);
		userSpEditor.commit();
	}
	
	public void sendDataBySocketPushChannel(String send) {
    }

	/**
	 * Only the causes listed below are stored; any other value leaves cause unchanged, apart from
	 * being logged. CAUSE_CONNECT_FAILED and every cause in the first group always overwrite the
	 * previous cause.
	 */
	public void setCause(int cause) {
		String TAG = "cause";
		LogEx.d(TAG, "before setCause cause is = " + this.cause);
		if (cause == CAUSE_ERROR_LOGIN_OTER_DEVICE
				|| cause == CAUSE_ERROR_PSWCHANGED
				|| cause == CAUSE_READWRITE_FAILED
				|| cause == CAUSE_SERVER_NO_USER
				|| cause == CAUSE_NO_USER) {
			this.cause = cause;
		} else if (cause == CAUSE_NEED2AUTOLOGIN) {
			this.cause = cause;
		} else if (cause == CAUSE_CONNECT_FAILED
				|| (cause == CAUSE_READWRITE_FAILED
						&& this.cause != CAUSE_ERROR_LOGIN_OTER_DEVICE
						&& this.cause != CAUSE_ERROR_PSWCHANGED
						&& this.cause != CAUSE_NEED2AUTOLOGIN && this.cause != CAUSE_NO_USER)) {
			this.cause = cause;
		}
		LogEx.d(TAG, "after setCause cause is = " + this.cause);
	}

	/**
	 * The connect state is set to connected only after the sync command returns normally. An
	 * MException is logged and rethrown. Any other Throwable is logged and swallowed, so the state
	 * is not refreshed.
	 */
	public void dealWithEntitySync(int sync) throws MException {
		try {
			LogEx.d(TAG, "Before dealWithEntitySync()");
			EntityData[] syncEntityData = AcuServerUtils.getSyncEntityData();
			CommandCenter.getInstance().executeCommand(
					"/lornevo/ISessionModule/syncTopicEntitysAndUrlEntity",
					syncEntityData);
			LogEx.d(TAG, "End dealWithEntitySync()");
			DataUtil.refreshConnectState(AcuServerConstant.CONNECT_STATE_CONNECTED);
		} catch (MException e) {
			LogEx.d(TAG, "MException with dealWithEntitySync()");
			throw e;
		} catch (Throwable e) {
			LogEx.d(TAG, "Throwable with dealWithEntitySync()");
		}
	}
}
