/*
 * Runs a SyncAction on the calling thread and then blocks until the action reports success or
 * error, or until a timeout. The action may finish inside action() itself or later from another
 * thread. success and error move the status out of executing and notify the waiter through the
 * action's own monitor. execute then turns the final status into a return value or a thrown error.
 */
package com.lornevo.util;

public class SyncActionManager {
	private static SyncActionManager instance = new SyncActionManager();

	public static SyncActionManager getInstance() {
		return instance;
	}

	public void execute(SyncAction action) throws Throwable {
		execute(action, null);
	}

	public Object execute(SyncAction action, Long expireTime) throws Throwable {
		// A null, zero or negative timeout falls back to 10000 ms.
		if (expireTime == null || expireTime <= 0) {
			expireTime = 10000l;
		}

		action.status = SyncAction.STATUS_EXECUTING;
		try {
			action.action();
		} catch (Throwable e) {
			e.printStackTrace();
			// An exception thrown by action() counts as a failure and is rethrown by the switch
			// below.
			action.error(e);
		}

		synchronized (action) {
			// Waiting only while still executing avoids blocking when the action already completed
			// inside action().
			if (action.status == SyncAction.STATUS_EXECUTING) {
				try {
					action.wait(expireTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		switch (action.status) {
		case SyncAction.STATUS_EXECUTING:
		case SyncAction.STATUS_INITED:
			// A status still executing after the wait means a timeout. throwError marks the action
			// failed when it can and always throws. For example, 10000 ms is reported as 10
			// seconds.
			action.throwError(new RuntimeException("SyncAction's execution expired after " + (expireTime / 1000) + " seconds"));
		case SyncAction.STATUS_SUCCESS:
			return action.object;
		case SyncAction.STATUS_FAILED:
			throw action.error;
		default:
			return null;
		}
	}

	public static abstract class SyncAction {
		public static final int STATUS_INITED = 1;
		public static final int STATUS_EXECUTING = 2;
		public static final int STATUS_SUCCESS = 3;
		public static final int STATUS_FAILED = 4;

		private Object object;
		private Throwable error;

		private int status = STATUS_INITED;

		public abstract void action();

		public void success() {
			success(null);
		}

		public void success(Object object) {
			if (status == STATUS_EXECUTING) {
				synchronized (this) {
					if (status == STATUS_EXECUTING) {
						this.object = object;
						status = STATUS_SUCCESS;
						notify();
						return;
					}
				}
			}

			// A second success, or one after a failure or timeout, throws here. error only logs in
			// the same case.
			throw new IllegalStateException("Can not call success, because Action is not in executing state, " + status);
		}

		public void error(Throwable throwable) {
			if (status == STATUS_EXECUTING) {
				synchronized (this) {
					if (status == STATUS_EXECUTING) {
						this.error = throwable;
						status = STATUS_FAILED;
						notify();
						return;
					}
				}
			}

			LoggerEx.network(this, "Can not call error, because Action is not in executing state, " + status);
		}

		public void throwError(Throwable throwable) throws Throwable {
			error(throwable);
			throw throwable;
		}
	}
}
