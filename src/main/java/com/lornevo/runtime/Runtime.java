package com.lornevo.runtime;

import android.content.Context;

import com.lornevo.data.AcuVersion;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.LocationEntity;
import com.lornevo.data.NotifyData;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopEntity;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VideoNode;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.util.SortedTopicMap;

import org.apache.http.cookie.Cookie;
import org.util.SortedMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * App-wide state of the running process: contexts, the logged-in session, server addresses, the
 * push connection and the in-memory caches the screens share. It holds what its setters are given
 * and persists nothing; the callers write the shared preferences themselves.
 */
public class Runtime {
	private static Runtime instance = new Runtime();

	/** The conference opens in a web view instead of the native WebRTC screen when true. */
	public static boolean isUseWebViewTC = false;

	public static Runtime getInstance() {
		return instance;
	}

	private Context context;
	private Context serviceContext;

	// device and client, set once at start
	private String deviceToken;
	private String deviceInfo;
	private String terminal;
	private String version;
	private String curLanguage;

	// session
	private SimpleUser currentUser;
	private String userId;
	private String sid;
	private String server;
	private String lornevoServer;
	private String resServer;
	private String acldomain;
	private String redirectCode;
	private boolean needChangePwd;
	private String changePwdReason;
	private boolean firstFromUILogin;
	private boolean testRuntime;
	private boolean filePreEnable;
	private Set<String> filePreSuffixs = new HashSet<String>();
	private List<Cookie> curCookies;
	private List<Cookie> curCookies2;
	private AcuVersion acuVersion;

	// push connection
	private String tcpHost;
	private int tcpPort;
	private long tcpHbt;
	private String tcpEndb;
	private String aesKey;
	private String tcpChanelId;
	private String channelId;
	private long lastEventTime;
	private long latestRecivedSocketDataTime;
	private boolean needSendAccessData;
	private long realtimelocationHBt;

	// calls
	private VoipConfig voipConfig;
	private WebRTCConfig webRTCConfig;
	private boolean webRtcConnetting;
	private boolean voipFloatShowning;
	private boolean voipInFrontService;
	private boolean inConnTC;
	private boolean isInTC;

	/** True once an activity was created the ordinary way, not only a share or service start. */
	private boolean natural;
	private int postRemainingPicNum;
	private NotifyData notifyData = new NotifyData();
	private Map<String, Object> preference = new HashMap<String, Object>();

	// caches
	private SortedMap<String, TopicEntity> allTopicEntity = new SortedMap<String, TopicEntity>();
	private SortedMap<String, UrlEntity> allUrlEntity = new SortedMap<String, UrlEntity>();
	/** Message caches of the chats that are open, by chat id. */
	private SortedMap<String, SortedTopicMap<String, Topic>> activeTopicEntitiess = new SortedMap<String, SortedTopicMap<String, Topic>>();
	/** Read counts of the open chats' messages, by chat id and then by seq. */
	private SortedMap<String, SortedMap<Long, TopicReadCount>> activeTesReadCount = new SortedMap<String, SortedMap<Long, TopicReadCount>>();
	private Set<String> doNotDisturbSet = new HashSet<String>();
	private Map<String, TopEntity> topDataMap = new HashMap<String, TopEntity>();
	private SortedMap<String, Topic> sendingTopic = new SortedMap<String, Topic>();
	private SortedMap<String, Topic> multiSelectSendingTopic = new SortedMap<String, Topic>();
	private SortedMap<String, Topic> forwarMap = new SortedMap<String, Topic>();
	private SortedMap<String, StickerSuit> myStickerSuit = new SortedMap<String, StickerSuit>();
	/** Sticker suits being unzipped: suit id to title. */
	private Map<String, String> stickerUnZipingMap = Collections.synchronizedMap(new HashMap<String, String>());
	private List<String> imagePickedList = new ArrayList<String>();
	/** Captions of the picked images, by path. */
	private Map<String, String> imagePickedListText = new HashMap<String, String>();
	/** Edit state of the picked images, by path. */
	private Map<String, Object> imagePickedLists = new HashMap<String, Object>();
	private List<Topic> mediaGalleryTopics = new ArrayList<Topic>();
	private Map<String, Topic> mediaGalleryVideoTopics = new HashMap<String, Topic>();
	private Map<String, VideoNode> videoNotes = new HashMap<String, VideoNode>();
	private HashMap<String, LocationEntity> locationEntityHashMap = new HashMap<String, LocationEntity>();
	private SortedMap<String, Object> voipStack = new SortedMap<String, Object>();
	private List<ContactUserGroup> selectionList = new ArrayList<ContactUserGroup>();
	private List<String> selectionIdList = new ArrayList<String>();

	private Runtime() {
	}

	/**
	 * Drops the logged-in session. With clearCaches the chats, links and the other per-user caches
	 * are emptied too. Contexts and the device values stay.
	 */
	public void reset(boolean clearCaches) {
		currentUser = null;
		userId = null;
		sid = null;
		server = null;
		lornevoServer = null;
		resServer = null;
		acldomain = null;
		redirectCode = null;
		needChangePwd = false;
		changePwdReason = null;
		firstFromUILogin = false;
		filePreEnable = false;
		filePreSuffixs = new HashSet<String>();
		curCookies = null;
		curCookies2 = null;
		tcpHost = null;
		tcpPort = 0;
		tcpHbt = 0;
		tcpEndb = null;
		aesKey = null;
		tcpChanelId = null;
		channelId = null;
		lastEventTime = 0;
		latestRecivedSocketDataTime = 0;
		voipConfig = null;
		webRTCConfig = null;
		if (clearCaches) {
			allTopicEntity.clear();
			allUrlEntity.clear();
			activeTopicEntitiess.clear();
			activeTesReadCount.clear();
			sendingTopic.clear();
			multiSelectSendingTopic.clear();
			forwarMap.clear();
			myStickerSuit.clear();
			stickerUnZipingMap.clear();
			imagePickedList.clear();
			imagePickedListText.clear();
			imagePickedLists.clear();
			mediaGalleryTopics.clear();
			mediaGalleryVideoTopics.clear();
			videoNotes.clear();
			locationEntityHashMap.clear();
			voipStack.clear();
			selectionList.clear();
			selectionIdList.clear();
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getServiceContext() {
		return serviceContext;
	}

	public void setServiceContext(Context serviceContext) {
		this.serviceContext = serviceContext;
	}

	/** The application context, or the service's when the application one is not set. */
	public Context getAnyContext() {
		return context != null ? context : serviceContext;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCurLanguage() {
		return curLanguage;
	}

	public void setCurLanguage(String curLanguage) {
		this.curLanguage = curLanguage;
	}

	public SimpleUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(SimpleUser currentUser) {
		this.currentUser = currentUser;
	}

	/** Empty before a login: the network layer sends it as a header, which may not be null. */
	public String getUserId() {
		return userId == null ? "" : userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/** Empty before a login, as the user id. */
	public String getServer() {
		return server == null ? "" : server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getLornevoServer() {
		return lornevoServer;
	}

	public void setLornevoServer(String lornevoServer) {
		this.lornevoServer = lornevoServer;
	}

	public String getResServer() {
		return resServer;
	}

	public void setResServer(String resServer) {
		this.resServer = resServer;
	}

	public String getAcldomain() {
		return acldomain;
	}

	public void setAcldomain(String acldomain) {
		this.acldomain = acldomain;
	}

	public String getRedirectCode() {
		return redirectCode;
	}

	public void setRedirectCode(String redirectCode) {
		this.redirectCode = redirectCode;
	}

	public boolean isNeedChangePwd() {
		return needChangePwd;
	}

	public void setNeedChangePwd(boolean needChangePwd) {
		this.needChangePwd = needChangePwd;
	}

	public String getChangePwdReason() {
		return changePwdReason;
	}

	public void setChangePwdReason(String changePwdReason) {
		this.changePwdReason = changePwdReason;
	}

	public boolean isFirstFromUILogin() {
		return firstFromUILogin;
	}

	public void setFirstFromUILogin(boolean firstFromUILogin) {
		this.firstFromUILogin = firstFromUILogin;
	}

	public boolean isTestRuntime() {
		return testRuntime;
	}

	public void setTestRuntime(boolean testRuntime) {
		this.testRuntime = testRuntime;
	}

	public boolean isFilePreEnable() {
		return filePreEnable;
	}

	public void setFilePreEnable(boolean filePreEnable) {
		this.filePreEnable = filePreEnable;
	}

	public Set<String> getFilePreSuffixs() {
		return filePreSuffixs;
	}

	public void setFilePreSuffixs(Set<String> filePreSuffixs) {
		this.filePreSuffixs = filePreSuffixs;
	}

	public List<Cookie> getCurCookies() {
		return curCookies;
	}

	public void setCurCookies(List<Cookie> curCookies) {
		this.curCookies = curCookies;
	}

	public List<Cookie> getCurCookies2() {
		return curCookies2;
	}

	public void setCurCookies2(List<Cookie> curCookies2) {
		this.curCookies2 = curCookies2;
	}

	public AcuVersion getAcuVersion() {
		return acuVersion;
	}

	public void setAcuVersion(AcuVersion acuVersion) {
		this.acuVersion = acuVersion;
	}

	public String getTcpHost() {
		return tcpHost;
	}

	public void setTcpHost(String tcpHost) {
		this.tcpHost = tcpHost;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}

	public long getTcpHbt() {
		return tcpHbt;
	}

	public void setTcpHbt(long tcpHbt) {
		this.tcpHbt = tcpHbt;
	}

	public String getTcpEndb() {
		return tcpEndb;
	}

	public void setTcpEndb(String tcpEndb) {
		this.tcpEndb = tcpEndb;
	}

	public String getAesKey() {
		return aesKey;
	}

	public void setAesKey(String aesKey) {
		this.aesKey = aesKey;
	}

	/** Id of the push connection now in use; frames of any other connection are stale. */
	public String getTcpChanelId() {
		return tcpChanelId;
	}

	public void setTcpChanelId(String tcpChanelId) {
		this.tcpChanelId = tcpChanelId;
	}

	/** The channel id the server gave (the "cid" request header). */
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public long getLastEventTime() {
		return lastEventTime;
	}

	public void setLastEventTime(long lastEventTime) {
		this.lastEventTime = lastEventTime;
	}

	public long getLatestRecivedSocketDataTime() {
		return latestRecivedSocketDataTime;
	}

	public void setLatestRecivedSocketDataTime(long latestRecivedSocketDataTime) {
		this.latestRecivedSocketDataTime = latestRecivedSocketDataTime;
	}

	public boolean isNeedSendAccessData() {
		return needSendAccessData;
	}

	public void setNeedSendAccessData(boolean needSendAccessData) {
		this.needSendAccessData = needSendAccessData;
	}

	public void setRealtimelocationHBt(long realtimelocationHBt) {
		this.realtimelocationHBt = realtimelocationHBt;
	}

	public VoipConfig getVoipConfig() {
		return voipConfig;
	}

	public void setVoipConfig(VoipConfig voipConfig) {
		this.voipConfig = voipConfig;
	}

	public WebRTCConfig getWebRTCConfig() {
		return webRTCConfig;
	}

	public void setWebRTCConfig(WebRTCConfig webRTCConfig) {
		this.webRTCConfig = webRTCConfig;
	}

	public boolean isWebRtcConnetting() {
		return webRtcConnetting;
	}

	public void setWebRtcConnetting(boolean webRtcConnetting) {
		this.webRtcConnetting = webRtcConnetting;
	}

	public boolean isVoipFloatShowning() {
		return voipFloatShowning;
	}

	public boolean isVoipInFrontService() {
		return voipInFrontService;
	}

	/** True while a conference alert is waiting to be answered. */
	public boolean isConnTc() {
		return inConnTC;
	}

	public void setInConnTC(boolean inConnTC) {
		this.inConnTC = inConnTC;
	}

	public boolean isInTC() {
		return isInTC;
	}

	public void setIsInTC(boolean isInTC) {
		this.isInTC = isInTC;
	}

	public boolean isNatural() {
		return natural;
	}

	public void setNatural(boolean natural) {
		this.natural = natural;
	}

	public int getPostRemainingPicNum() {
		return postRemainingPicNum;
	}

	public NotifyData getNotifyData() {
		return notifyData;
	}

	public Map<String, Object> getPreference() {
		return preference;
	}

	public SortedMap<String, TopicEntity> getAllTopicEntity() {
		return allTopicEntity;
	}

	public SortedMap<String, UrlEntity> getAllUrlEntity() {
		return allUrlEntity;
	}

	public SortedMap<String, SortedTopicMap<String, Topic>> getActiveTopicEntitiess() {
		return activeTopicEntitiess;
	}

	public SortedMap<String, SortedMap<Long, TopicReadCount>> getActiveTesReadCount() {
		return activeTesReadCount;
	}

	public Set<String> getDoNotDisturbSet() {
		return doNotDisturbSet;
	}

	public void setDoNotDisturbSet(Set<String> doNotDisturbSet) {
		this.doNotDisturbSet = doNotDisturbSet;
	}

	/** Pinned chats and links, by id. */
	public Map<String, TopEntity> getTopDataMap() {
		return topDataMap;
	}

	public void setTopDataMap(Map<String, TopEntity> topDataMap) {
		this.topDataMap = topDataMap;
	}

	/** Messages sent and not yet confirmed, by message id. */
	public SortedMap<String, Topic> getSendingTopic() {
		return sendingTopic;
	}

	/** Messages forwarded to several chats and not yet confirmed, by cid. */
	public SortedMap<String, Topic> getMultiSelectSendingTopic() {
		return multiSelectSendingTopic;
	}

	/** Messages selected for forwarding, by message id. */
	public SortedMap<String, Topic> getForwarMap() {
		return forwarMap;
	}

	public SortedMap<String, StickerSuit> getMyStickerSuit() {
		return myStickerSuit;
	}

	public Map<String, String> getStickerUnZipingMap() {
		return stickerUnZipingMap;
	}

	public List<String> getImagePickedList() {
		return imagePickedList;
	}

	public Map<String, String> getImagePickedListText() {
		return imagePickedListText;
	}

	public Map<String, Object> getImagePickedLists() {
		return imagePickedLists;
	}

	public List<Topic> getMediaGalleryTopics() {
		return mediaGalleryTopics;
	}

	public Map<String, Topic> getMediaGalleryVideoTopics() {
		return mediaGalleryVideoTopics;
	}

	public Map<String, VideoNode> getVideoNotes() {
		return videoNotes;
	}

	public HashMap<String, LocationEntity> getLocationEntityHashMap() {
		return locationEntityHashMap;
	}

	public SortedMap<String, Object> getVoipStack() {
		return voipStack;
	}

	/** Members picked in the member chooser. */
	public List<ContactUserGroup> getSelectionList() {
		return selectionList;
	}

	/** Ids of the users picked to be added to a call. */
	public List<String> getSelectionIdList() {
		return selectionIdList;
	}

	/** How many more pictures the post being written takes (WallBoardPostActivity). */
	public void setPostRemainingPicNum(int postRemainingPicNum) {
		this.postRemainingPicNum = postRemainingPicNum;
	}
}
