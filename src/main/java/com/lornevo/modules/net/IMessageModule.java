package com.lornevo.modules.net;

import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.VoipConfig;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Message;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;

import java.util.List;

import org.exception.MException;
import org.module.IModule;
import org.util.SortedMap;

/**
 * Messages ("topics") of a chat, read marks and calls (MessageModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/IMessageModule/" + the method name.
 */
public interface IMessageModule extends IModule {
	Topic forwardTopic(Topic topic, TopicEntity toSession) throws MException;

	Topic sendTopic(Topic topic, TopicEntity toTopicEntity, Boolean teIsDeleted) throws MException;

	Topic uploadTopicRes(MediaTopic topic, String topicEntityId) throws MException;

	SortedMap<String, Message> getMessages(Session session, long offset, long limit, int pageSize) throws MException;

	void deleteMessage(Message message, Session session) throws MException;

	void deleteMessageInSilence(Message message, String sessionId);

	void deleteTopic(String topicEntityId, String topicId) throws MException;

	Topic createTopicTemplate(String contentType) throws MException;

	SortedMap<Long, Topic> getTopics(String teId, Long offset, Integer limit, boolean isDestrcuct, long curSeq, boolean isFromLodaMore, Boolean isNeedAbandonDBData) throws MException;

	SortedMap<String, Topic> getDBTopics(String sessionId, Long offset, Integer limit, boolean isDestrcuct, long curSeq) throws MException;

	SortedMap<String, Topic> getTopics4Prepare(SortedMap<String, TopicEntity> teMap, int limit) throws MException;

	SortedMap<String, Topic> getTopicsByOffsetAndLimit(String teId, Long offset, Integer limit, Boolean teIsDeleted) throws MException;

	SortedMap<String, Topic> getSyncTopics(String teId, long offset, Integer limit) throws MException;

	void readTopic(String teId, Long seq) throws MException;

	void readTopicByMultiple(SortedMap<String, Long> multiple) throws MException;

	List<SimpleUser> getTopicReaders(String teId, long tSeq, int offst, int limit) throws MException;

	SortedMap<Long, TopicReadCount> getReadCounts(String teId, Long[] seqs, boolean mForceFetch) throws MException;

	SortRichTopic sendWallBoradTopic(String categoryId, SortRichTopic wallBoardTopic) throws MException;

	SortedMap<Long, Topic> getWallBoardTopic(String createTime, int order, int pageSize) throws MException;

	VoipConfig startVoip2Server(String teId, int type) throws MException;

	VoipConfig joinVoip2Server(String sendTeId, String senderUid, int type) throws MException;

	void rejectVoipInvite(String teId, String teSid, String selfUid, int reason) throws MException;

	void answerVoipInvite(String teId, String teSid, int t) throws MException;

	void cancelVoipByCaller(String teId, String teSid) throws MException;

	SortedMap<Long, Topic> getTopicsByType(String teId, Long offset, Integer limit, String type, String way, boolean isDestrcuct, long curSeq) throws MException;

	SortedMap<Long, Topic> getTopicsByTypeFromDB(String teId, Long offset, Integer limit, String type, String way, boolean isDestrcuct, long curSeq) throws MException;

	WebRTCConfig startWebRTC2Server(String teId, Integer callType) throws MException;

	WebRTCConfig joinWebRTC2Server(String teId) throws MException;

	void rejectWebRTC2Server(String teId, String teSid, String selfUid, int reason) throws MException;

	void cancelWebRTC2Server(String teId, String teSid, int t) throws MException;

	void answerWebRTC2Server(String teId, String teSid, int callType) throws MException;

	void tellServerWebRtcStateUpdate(String teId, String teSid, int state) throws MException;

	List<Message> getEmailMessage(String cid) throws MException;

	void deleteAllTopicsByTeId(String teId) throws MException;
}
