package com.lornevo.modules.net;

import com.lornevo.data.AcuVersion;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.EntityData;
import com.lornevo.data.LocationEntity;
import com.lornevo.data.MarkerUser;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SimpleUserGroup;
import com.lornevo.data.SingleSession;
import com.lornevo.data.StickerCategory;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.DocumentDao;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.Event;

import java.util.HashMap;
import java.util.List;

import org.exception.MException;
import org.module.IModule;
import org.util.SortedMap;

/**
 * Chats ("topic entities"), members, search, stickers and location (SessionModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/ISessionModule/" + the method name.
 */
public interface ISessionModule extends IModule {
	Session createGroupSession(String title, SimpleUser[] users) throws MException;

	SingleSession createSingleSession(SimpleUser su) throws MException;

	List<SimpleObject> getParticipants(String topicEntityId, int offset, int length) throws MException;

	void updateSession(String newTitle, Session session) throws MException;

	TopicEntity updateSessonInfo(String topicEntityId, String newTitle) throws MException;

	TopicEntity updateSessionIcon(String topicEntityId, HashMap<String, String> fileNameMap, String contentRid) throws MException;

	void deleteSession(Session session) throws MException;

	HashMap<String, SortedMap<String, ContactUserGroup>> addParticipants(String topicEntityId, String[] programUgids, String[] programUids) throws MException;

	void deleteParticipants(String topicEntityId, String[] pgids, String[] pids) throws MException;

	void deleteOneParticipant(String topicEntityId, String gid, String gtype) throws MException;

	void sendWhichTopicSeqHadread(TopicEntity topicEntity) throws MException;

	List<TopicRead> syncPartiesRead4TopicEntity(List<TopicRead> topicReads) throws MException;

	HashMap<String, List<Event>> syncData4Notify(EntityData[] entityDatas) throws MException;

	HashMap<String, Object> syncTopicEntitysAndUrlEntity(EntityData[] entityDatas) throws MException;

	void deleteTopicEntity(TopicEntity topicEntity, String[] topicEntityAdmins) throws MException;

	void terminateTopicEntity(TopicEntity topicEntity) throws MException;

	SortedMap<String, ContactUserGroup> getFreeChat() throws MException;

	SortedMap<String, ContactUserGroup> getSubUserGroups(String userGroupId, int offset, int length, String crid) throws MException;

	SortedMap<String, ContactUser> getSubUsers(String userGroupId, int offset, int length, boolean withSubUserGroups, boolean excepteLoginer, String companyRelation) throws MException;

	TopicEntity createChatByType(String mchatType, String title, String[] ugids, String[] uids, HashMap<String, Object> exMap) throws MException;

	HashMap<String, Integer> getCategoryNumsBySearchUser(String[] targetUgidsArray, String[] targetCridsArray, String searchKey) throws MException;

	SortedMap<String, ContactUser> searchUsersInOneUserGroup(String userGroupId, String searchKey, int offset, int length, boolean includeSubs) throws MException;

	SortedMap<String, ContactUser> searchUsersAcrossSubgroups(String[] targetUgidsArray, String[] targetCridsArray, String searchKey, int offset, int length, boolean includeSubs, int filter) throws MException;

	HashMap<String, Integer> searchMixDataByKey(String searchKey) throws MException;

	List<SimpleUser> SearchUsersOrAccountsByKey(String searchKey, int offset, int length, boolean isSearchAccounts) throws MException;

	List<SimpleUserGroup> SearchUserGroupsByKey(String searchKey, int offset, int length) throws MException;

	HashMap<String, Object> SearchTopicsByKey(String searchKey, int offset, int length) throws MException;

	List<NoteMessage> SearchNoteOrCommentByKey(String searchKey, int offset, int length) throws MException;

	List<DocumentDao> SearchDocumentByKey(String searchKey, int offset, int length) throws MException;

	List<String> SearchHightLightKey(String searchKey, String topicEntityId) throws MException;

	TopicEntity getDetailTeById(String topicEntityId) throws MException;

	void reportLocation(double longitude, double latitude) throws MException;

	void reportLocationByDistance(LocationEntity[] las, String type, double longitude, double latitude, Long updateTime) throws MException;

	TopicRead getTopicReadInfo(String topicEntityId, String singlchatUid) throws MException;

	SortedMap<String, StickerCategory> getAllStickerCategory() throws MException;

	SortedMap<String, StickerSuit> getAllStickerSuit(int o, int l) throws MException;

	SortedMap<String, StickerSuit> getStickerSuitByCategoryId(String categroyId, int o, int l) throws MException;

	SortedMap<String, StickerSuit> getMyStickers() throws MException;

	StickerSuit getSuitById(String suitId) throws MException;

	boolean removeSuitFromMyStickers(String suitId) throws MException;

	boolean addSuitToMyStickers(String suitId) throws MException;

	AcuVersion checkNewVersion(String curVersion) throws MException;

	void updateDoNotDistrubValue2Server(String topicEntityId, boolean doNotDistrub) throws MException;

	Boolean isLastTeAdmin(String teId) throws MException;

	TopicEntity setAdmins(String teId, String[] adminsIds) throws MException;

	SortedMap<String, MarkerUser> startLocationChat(String topicEntityId, double latitude, double longtitude) throws MException;

	SortedMap<String, MarkerUser> joinLocationChat(String topicEntityId, double latitude, double longtitude) throws MException;

	void updateLocationChat(String topicEntityId, double latitude, double longtitude) throws MException;

	void exitLocationChat(String topicEntityId, Double latitude, Double longtitude) throws MException;

	HashMap<String, Object> searchMixDataByKeyNew(String searchKey) throws MException;

	Topic recallTopic(TopicEntity session, Topic topickey) throws MException;

	SortedMap<String, TopicEntity> getAllLocalTes() throws MException;

	SortedMap<String, StickerSuit> getDownloadStickers() throws MException;

	boolean removeStickerSuitFromDB(String suitId) throws MException;

	void resetSessionUnread(Session session) throws MException;

	void storeStickerSuit2DB(StickerSuit stickerSuit) throws MException;
}
