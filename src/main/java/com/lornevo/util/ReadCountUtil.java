/*
 * Fetches and stores read counts for the current user's own topics in a conversation.
 * dealWithReadCounts gathers those topics' sequence numbers and hands them to getReadCount, which
 * sends them as a command. On success, the callback merges the counts into the runtime's
 * per-conversation cache and pings the chat handler. dealWithRelationTe then writes the smallest
 * returned sequence into the conversation's entity and its session row. Separate public helpers
 * read and write single counts in the local database, keyed by conversation id and sequence.
 */
package com.lornevo.util;

import android.os.Handler;

import com.lornevo.data.TopicReadCount;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.dao.TopicReadCountDAO;
import com.lornevo.storage.dao.TopicReadCountDAOObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class ReadCountUtil {
	
	public static final String TAG = "ReadCountUtil";

	public static void dealWithReadCounts(final Handler chatHandler, final String teId,SortedTopicMap<String,Topic> topicListMap, String userId, Long myReadCountSeq) {
		
		LogEx.d(TAG, "dealWithReadCounts() teId == " + teId + " myReadCountSeq == " + myReadCountSeq);
		
			// Returns silently unless the conversation is active and its entry is non-null.
			if(Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId) && Runtime.getInstance().getActiveTopicEntitiess().get(teId) != null) {
				
				// Locks on the active entity object, so this work is serialized with other code
				// that locks the same object.
				synchronized (Runtime.getInstance().getActiveTopicEntitiess().get(teId)) {
					List<Long> seqList = new ArrayList<Long>();
					for(int i=0 ; i< topicListMap.size() ; i++){
						Topic topic = topicListMap.get(i);
						if(topic != null){
							// Keeps only the given user's topics with a positive sequence; null
							// topics are skipped. userId must be non-null because equals is called
							// on it.
							if(userId.equals(topic.getUserId()) && topic.getSequence() != null && topic.getSequence() > 0L) {
								Long seq = topic.getSequence();
								seqList.add(seq);
							}
						}
					}
					// With no matching sequences, no command is sent.
					if(seqList.size() == 0){
						return;
					}
					// Sorts ascending, so the command gets the sequences in order, e.g. [7, 3, 5]
					// becomes [3, 5, 7].
					Collections.sort(seqList);
					Long firstSeq = seqList.get(0);// firstSeq表示要获取阅读数的第一条seq.
					
					LogEx.d(TAG, "before call for readcount teId=" + teId +" isNeedFromServer true");
					getReadCount(chatHandler, teId, seqList,true);
				}
			}
	}

	/**
	 * 获取阅读数 
	 * @param chatHandler
	 * @param teId
	 * @param mySeqList
	 * @param isNeedFromServer
	 */
	private static void getReadCount(final Handler chatHandler, final String teId, List<Long> mySeqList,
			boolean isNeedFromServer) {
		
		int seqSize = mySeqList.size();
		// Copies the list into a Long array because the command takes an array argument.
		Long[] seqList = new Long[seqSize];
		mySeqList.toArray(seqList);
		
		LogEx.d(TAG, "getReadCount() Begin call for readcount teId=" + teId + " isNeedFromServer == "+ isNeedFromServer + " seqSize == " + seqSize);
		for(int i = 0 ; i < seqList.length ; i++){
			LogEx.d(TAG, " seq == " + seqList[i]);
		}
		
		Command command = Command.create("/lornevo/IMessageModule/getReadCounts",
				teId, seqList, isNeedFromServer);
		// Only a Success result is acted on; every other result type is ignored.
		command.addOnCommandResultListener(result -> {
				CommandResult.ResultType type = result.getResultType();
				switch (type) {
				case Success:
					final SortedMap<Long, TopicReadCount> resultMap = (SortedMap<Long, TopicReadCount>) result.getResult();
					final SortedMap<String, SortedMap<Long, TopicReadCount>> activeTesReadCount = Runtime.getInstance().getActiveTesReadCount();
					// Counts are merged only if the runtime already holds a map for this
					// conversation; otherwise the result is dropped.
					if(activeTesReadCount.containsKey(teId)){
						LogEx.d(TAG,"getReadCount() After call for readcount teId=" + teId);
						
						// putAll replaces any cached count that has the same sequence key.
						activeTesReadCount.get(teId).putAll(resultMap);
						if(chatHandler != null){
							// 通知界面刷新阅读数
							chatHandler.sendEmptyMessage(153);
						}
						
						// A storage failure is printed and swallowed, so the cache merge and UI
						// notice above still stand.
						try {
							dealWithRelationTe(teId,resultMap);
						} catch (DAOException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
		});

		try {
			// If sending fails, the exception is printed and no listener fires.
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	protected static void dealWithRelationTe(String teId, SortedMap<Long, TopicReadCount> resultMap) throws DAOException {
		// 找到返回结果中最小的seq，并用它更新该会话的myReadCountSeq
		
		List<Long> mySeqList = new ArrayList<Long>();
		// Walks positions 0 to size-1 of the result map and collects each count's sequence.
		for(int i=0 ; i< resultMap.size();i++){
			TopicReadCount topicReadCount = resultMap.get(i);
			mySeqList.add(topicReadCount.getSeq());
		}
		
		Collections.sort(mySeqList);
		
		// An empty result leaves the stored sequence untouched.
		if(mySeqList.size() == 0){
			return;
		}
		Long firstSeq = mySeqList.get(0);
		// Passes the smallest sequence with a null rsTime, so rstime is not changed, e.g. counts
		// for 12, 9 and 15 store 9.
		updateTeMyReadCountSeqAndRsTime(teId, firstSeq,null);
	}

	
	
	/**
	 * 更新readCount到session表  myReadCountSeq字段
	 * @param teId
	 * @param myReadCountSeq 
	 * @param rsTime
	 * @throws DAOException 
	 */
	public static void updateTeMyReadCountSeqAndRsTime(String teId,Long myReadCountSeq,Long rsTime) throws DAOException {
		
		SortedMap<String, TopicEntity> allTopicEntitis = Runtime.getInstance().getAllTopicEntity();
		if(allTopicEntitis.containsKey(teId)){
			TopicEntity topicEntity = allTopicEntitis.get(teId);
			// An unknown conversation id or null entity means nothing is changed or saved.
			if(topicEntity != null){
				
				// myReadCountSeq is set as given, even when null.
				topicEntity.setMyReadCountSeq(myReadCountSeq);
				// rstime only moves forward, e.g. current 100 with rsTime 120 becomes 120, but
				// with 90 stays 100.
				boolean isNewerRsTime = rsTime != null && rsTime > topicEntity.getRstime();
				if(isNewerRsTime){
					topicEntity.setRstime(rsTime);
				}
				// Listeners are notified after the in-memory change but before the database write.
				AcuServerUtils.notifySessionListChanged();
				SessionDAO sessionDAO = DAOFactory.getInstance().getDAO(SessionDAO.class);
				// The update object carries only the id, the sequence and, if newer, rstime.
				SessionDAOObject sessionDAOObject = new SessionDAOObject();
				sessionDAOObject.setId(teId);
				sessionDAOObject.setMyReadCountSeq(myReadCountSeq);
				if(isNewerRsTime){
					sessionDAOObject.setRstime(rsTime);
				}
				sessionDAO.update(sessionDAOObject);
				LogEx.d(TAG, "updateTeMyReadCountSeq teId = "	+ teId + " myReadCountSeq = " + myReadCountSeq);
			}
		}
	}

	
	/**
	 * 从本地获取阅读数
	 * @param teId
	 * @param seqList
	 * @throws DAOException 
	 */
	public static SortedMap<Long, TopicReadCount> getReadCount(String teId, Long[] seqList) throws DAOException {
		
		SortedMap<Long, TopicReadCount> topicReadCountMap = new SortedMap<Long, TopicReadCount>();
		// Each sequence is a separate query; misses are left out, so the map can have fewer
		// entries than the array. The first DAOException stops the loop and propagates.
		for(Long seq : seqList) {
			
			TopicReadCount readCount = getReadCount(teId, seq);
			if(readCount != null) {
				topicReadCountMap.put(seq, readCount);
			}
		}
		return topicReadCountMap;
	}

	/**
	 * 从本地数据库查询阅读数
	 * @param teId
	 * @param seq
	 * @return
	 * @throws DAOException
	 */
	public static TopicReadCount getReadCount(String teId, Long seq) throws DAOException {
		
		TopicReadCountDAO topicReadCountDAO = DAOFactory.getInstance().getDAO(TopicReadCountDAO.class);
		TopicReadCountDAOObject query = new TopicReadCountDAOObject();
		// The row id joins conversation id and sequence with an underscore, e.g. "t1" and 42 give
		// "t1_42".
		query.setId(teId + "_" + seq);
		TopicReadCountDAOObject topicReadCountDAOObject = (TopicReadCountDAOObject)topicReadCountDAO.query(query);
		if(topicReadCountDAOObject != null) {
			TopicReadCount topicReadCount = topicReadCountDAOObject.getTopicReadCount();
			return topicReadCount;
		}
		return null;
	}

	/**
	 * 保存阅读数到本地数据库
	 * @param trc
	 */
	public static void saveReadCount(TopicReadCount trc) {
		
		// The DAO lookup sits outside the try block, so only the conversion and the add are
		// guarded. A failure there is logged and never reaches the caller.
		TopicReadCountDAO topicReadCountDAO = DAOFactory.getInstance().getDAO(TopicReadCountDAO.class);
		try {
			TopicReadCountDAOObject topicReadCountDAOObject = new TopicReadCountDAOObject();
			topicReadCountDAOObject.fromTopicReadCount(trc);
			topicReadCountDAO.add(topicReadCountDAOObject);
		} catch (Throwable e) {
			e.printStackTrace();
			
			LogEx.d(TAG, "Save topic from event failed, " + e.getMessage());
		}
	}
	
}
