/*
 * Dynamic-proxy handler for module interfaces: each call is routed by the interface that declares
 * the method to the Storage registered for it in init, or otherwise invoked directly through
 * AcuMethod, which refuses to run without network unless the method carries DontCareDisconnect.
 * init must run before the proxy is used, or every call takes the direct path. On failure the
 * InvocationTargetException wrapper is removed, and an MException with a code from 4000 to 4999
 * gets one more attempt through the same Storage before anything is rethrown.
 */
package com.lornevo.intercepter;

import com.lornevo.annotations.DontCareDisconnect;
import com.lornevo.hailstorm.HailStormService;
import com.lornevo.modules.net.ILauncherModule;
import com.lornevo.modules.net.IMessageModule;
import com.lornevo.modules.net.INoteModule;
import com.lornevo.modules.net.ISessionModule;
import com.lornevo.modules.net.IUserModule;
import com.lornevo.modules.storage.IPreferenceModule;
import com.lornevo.storage.LauncherStorage;
import com.lornevo.storage.NoteStorage;
import com.lornevo.storage.PreferenceStorage;
import com.lornevo.storage.SessionStorage;
import com.lornevo.storage.Storage;
import com.lornevo.storage.TopicStorage;
import com.lornevo.storage.UserStorage;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;

import org.exception.MException;
import org.module.IModule;

public class StorageIntercepter implements InvocationHandler {
	private static final String TAG = "StorageIntercepter";
	/**
	 * One Storage per module interface; keys are compared exactly against a method's declaring
	 * interface, so a method declared on a parent interface finds no entry here.
	 */
	private HashMap<Class<? extends IModule>, Storage> handlerMap = new HashMap<Class<? extends IModule>, Storage>();

	public Collection<Storage> values() {
		// Returns the map's live value view, so it reflects whatever init has registered.
		return handlerMap.values();
	}

	public StorageIntercepter() {
		super();
	}

	public void init() {
		// 在这里进行项目模块的扩展
		handlerMap.put(IUserModule.class, new UserStorage());
		handlerMap.put(ISessionModule.class, new SessionStorage());
		handlerMap.put(ILauncherModule.class, new LauncherStorage());
		handlerMap.put(IMessageModule.class, new TopicStorage());
		handlerMap.put(IPreferenceModule.class, new PreferenceStorage());
		handlerMap.put(INoteModule.class, new NoteStorage());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// A null handler means the declaring interface was never registered, and the call goes
		// straight through AcuMethod.
		Storage handler = handlerMap.get(method.getDeclaringClass());
		try {
			if (handler != null) {
				return handler.handleCommand(proxy, new AcuMethod(method), args);
			} else {
				return new AcuMethod(method).invoke(proxy, args);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Throwable cause = e;
			// Reflective calls wrap the real failure, so the cause is unwrapped before checking
			// its type and before rethrowing.
			if (e instanceof InvocationTargetException) {
				cause = ((InvocationTargetException) e).getCause();
			}
			if ((cause instanceof MException)) {
				int code = ((MException) cause).getCode();
				// Example: code 4010 is retried once through the Storage, while 5000 or the 1110
				// no-network code falls through and is rethrown. An exception from the retry
				// leaves this catch block directly, without unwrapping or another retry.
				if (code >= 4000 && code < 5000) {
					LogEx.d(StorageIntercepter.TAG, "invoke catch MException 5000 >= code >= 4000 will call autologin and call startPush");
					if (handler != null) {
						return handler.handleCommand(proxy, new AcuMethod(method), args);
					}
				}
			}

			throw cause;
		}
	}

	private void reStartPushChanel(){
		LogEx.d(TAG,"reStartPushChanel()");
		((HailStormService) com.lornevo.runtime.Runtime.getInstance().getServiceContext()).reStartPush();
	}

	/**
	 * Wraps a reflected Method so Storage implementations can name it and invoke it behind the
	 * network check.
	 */
	public class AcuMethod {
		private Method method;

		public AcuMethod(Method method) {
			super();
			this.method = method;
		}

		public String getName() {
			return method.getName();
		}

		public Object invoke(Object methodObject, Object... args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, MException {
			String mName = method.getName();
			DontCareDisconnect an = method.getAnnotation(DontCareDisconnect.class);
			LogEx.d(StorageIntercepter.TAG, "super invoke mName= " + mName + " an= " + an);
			// The network check applies only to methods without DontCareDisconnect; annotated
			// methods run even when offline.
			if (!Utils.isNetworkAvailable(com.lornevo.runtime.Runtime.getInstance().getContext()) && an == null) {
				throw new MException(1110, "Not connected to network");
			} else {
				return method.invoke(methodObject, args);
			}
		}

	}

}
