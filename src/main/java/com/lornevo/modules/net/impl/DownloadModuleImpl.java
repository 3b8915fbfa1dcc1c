/*
 * Downloads server resources or arbitrary URLs to local files and uploads local files to the
 * resource server. Each download registers its key (resource id or URL) in one shared set so the
 * same key cannot be fetched twice at once. It writes into a path with the .acl.d suffix and
 * renames that to the final path only after the transfer returns a file. The finally blocks
 * release the key and remove any leftover temporary file on every exit.
 */
package com.lornevo.modules.net.impl;

import com.lornevo.modules.net.IDownloadModule;
import com.lornevo.util.Conf;
import com.lornevo.util.FileUtil;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.exception.MException;

public class DownloadModuleImpl implements IDownloadModule {
	/**
	 * Resource ids and URLs share this set, so isDownloading and isFileDownloading each see keys
	 * added by either download method.
	 */
	private Set<String> downloadings = Collections.synchronizedSet(new HashSet<String>());
	private String downloadingSuffix= ".acl.d";
	@Override
	public boolean isDownloading(String resourceId) {
		return downloadings.contains(resourceId);
	}

	@Override
	public String downloadResource(String resourceId, String fileLocalPath) throws MException {
		// Locking the set makes the contains-then-add pair atomic; without it two threads could
		// both pass the check for the same key.
		synchronized (downloadings) {
			if(downloadings.contains(resourceId)) {
				throw new MException(20001, "File is downloading");
			}

			downloadings.add(resourceId);
		}

		String url = Conf.getAcuChatResource() + "/" + resourceId;
		String tepPath= fileLocalPath+ downloadingSuffix;
		try {
			// An already present target is returned at once without a request; the finally block
			// still releases the key.
			if (new File(fileLocalPath).exists()){
				return fileLocalPath;
			}
            FileUtil.checkFolderExist(fileLocalPath);
			// fileLocalPath is created only by the rename below, so a failed or empty transfer
			// leaves no file at the final path.
			File result = HttpConnUtil.doDownload(url,tepPath,null,null);
			if (result == null){
				throw new MException(20001, "File not exist"); 
			}
			if (!result.renameTo(new File(fileLocalPath))){
				throw new MException(20001, "File rename failed"); 
			}
			return fileLocalPath;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20001, e.getMessage());
		} finally {
			// After a successful rename the temporary file no longer exists, so the delete only
			// matters when the download or rename failed.
			downloadings.remove(resourceId);
			File file = new File(tepPath);
			if (file.exists())
				file.delete();

		}
	}

	@Override
	public boolean isFileDownloading(String url) {
		return downloadings.contains(url);
	}

	@Override
	public String downloadFile(String url, String fileLocalPath,String callBackKey, String callBackId) throws MException,IOException{		
		synchronized (downloadings) {
			if(downloadings.contains(url)) {
				throw new MException(20001, "File is downloading");
			}

			downloadings.add(url);
		}

		String temPath= fileLocalPath+ downloadingSuffix;
		try {
			if (!new File(fileLocalPath).exists()){
                FileUtil.checkFolderExist(temPath);
				File result = HttpConnUtil.doDownload(url,temPath,callBackKey,callBackId);
				if (result == null){
					throw new MException(20001, "File not exist");
				}
				if (!result.renameTo(new File(fileLocalPath))){
					// On rename failure any file at the target path is removed as well before the
					// error is thrown.
					deleteFile(fileLocalPath);
					throw new MException(20001, "File rename failed");
				}
			}
		} finally {
			downloadings.remove(url);
			deleteFile(temPath);
		}
		return fileLocalPath;
	}
	/**
	 * @Description 删除文件
	 * @param  @param filePath
	 * @return void
	 */
	private void deleteFile(String filePath){
		if (filePath == null ){
			return;
		}
		File file = new File(filePath);
		if (file.exists()){
			file.delete();
		}
	}
	@Override
	public String downloadResource4Session(String resourceId, String fileLocalPath, String sessionId) throws MException {
		String path = downloadResource(resourceId,fileLocalPath);
		// The session is notified only for a non-null, non-empty id, and only after
		// downloadResource returned without throwing.
		if (sessionId != null && !"".equals(sessionId)){
			notifySessionChanged(sessionId);
		}
		return path;
	}

	private void notifySessionChanged(String sessionId){
	}


	@Override
	public HashMap<String, String> uploadRes(HashMap<String, String> pathMap) throws MException {

		HashMap<String, String> resMap = new HashMap<>();
		// Null or empty input returns an empty map without contacting the server, whereas a reply
		// lacking a "data" object returns null.
		if (pathMap == null || pathMap.size() == 0){
			return resMap;
		}
		JsonObject root;
		root = upload(com.lornevo.runtime.Runtime.getInstance().getResServer(),null,pathMap);
		JsonElement rss = root.get("data");
		if (rss == null || !rss.isJsonObject()){
			return null;
		}
		JsonObject rs = rss.getAsJsonObject();
		if (rs != null && !rs.isJsonNull()){
			Set<String> keySet = pathMap.keySet();
			// Keys whose entry is missing, is not an object or lacks "rid" are left out, so the
			// result can hold fewer keys than pathMap.
			for (String key : keySet){
				JsonElement entry = rs.get(key);
				if (entry == null || !entry.isJsonObject()) continue;
				JsonElement resEntity = entry.getAsJsonObject().get("rid");
				if (resEntity != null) resMap.put(key,resEntity.getAsString());
			}
		}
		return resMap;
	}

	/**
	 *  发送上传请求，返回一个JSON对象用于解析 。
	 * @param path
	 * @param partiesMap
	 * @param pathMap
	 * @return
	 */
	private JsonObject upload(String path, HashMap<String, String> partiesMap, HashMap<String, String> pathMap) throws MException{
		try {
			String response 
					= HttpConnUtil.doUpload(path,partiesMap,pathMap);
			return JsonUtil.parseResponseData(response);
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20202, e.getMessage());
		}
	}
}
