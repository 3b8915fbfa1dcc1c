package com.lornevo.modules.net;

import com.lornevo.annotations.DontCareDisconnect;

import java.io.IOException;
import java.util.HashMap;

import org.exception.MException;
import org.module.IModule;

/**
 * Resource and file downloads and resource uploads (DownloadModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/IDownloadModule/" + the method name.
 */
public interface IDownloadModule extends IModule {
	@DontCareDisconnect
	boolean isDownloading(String resourceId);

	String downloadResource(String resourceId, String fileLocalPath) throws MException;

	@DontCareDisconnect
	boolean isFileDownloading(String url);

	String downloadFile(String url, String fileLocalPath, String callBackKey, String callBackId) throws MException, IOException;

	String downloadResource4Session(String resourceId, String fileLocalPath, String sessionId) throws MException;

	HashMap<String, String> uploadRes(HashMap<String, String> pathMap) throws MException;
}
