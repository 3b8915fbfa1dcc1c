/*
 * Keeps a list of download progress callbacks for each model key, so a download source can look up
 * whom to notify. Registering creates the list the first time a key is used and skips duplicates.
 * Unregistering leaves the list in place even when it becomes empty.
 */
package com.obralia.ui.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownLoadUIManager {
	private static DownLoadUIManager instance = new DownLoadUIManager();
	private HashMap<String,List<DownLoadUICallBack>> map = new HashMap<String,List<DownLoadUICallBack>> ();
	public static DownLoadUIManager getInstace(){
		return instance;
	}
	/**
	 * Returns the stored list itself rather than a copy, or null when the key was never
	 * registered.
	 */
	public List<DownLoadUICallBack> getDownLoadUICallBack(String model){
		if(map.containsKey(model)){
			return map.get(model);
		}else{
			return null;
		}
	}
	public void registerDownLoadUICallBack(String model,DownLoadUICallBack callback){
		if(map.containsKey(model)){
			List<DownLoadUICallBack> callbacksTemp = map.get(model);
			// contains compares with equals, so a callback appears at most once per key.
			if(callbacksTemp!=null&&!callbacksTemp.contains(callback)){
				callbacksTemp.add(callback);
			}
		}else{
			List<DownLoadUICallBack> callbacksTemp = new ArrayList<DownLoadUICallBack>();
			callbacksTemp.add(callback);
			map.put(model,callbacksTemp);
		}
	}
	
	public void unregisterDownLoadUICallBack(String model,DownLoadUICallBack callback){
		if(map.containsKey(model)){
			List<DownLoadUICallBack> callbacksTemp = map.get(model);
			if(callbacksTemp!=null&&callbacksTemp.contains(callback)){
				callbacksTemp.remove(callback);
			}
		}
	}
	

	
}
