/*
 * Wraps calls to a topic (message) service by method name, pairing each remote call with the local
 * database and with the per-entity in-memory topic maps held by the Runtime singleton. Sends swap
 * the pending topic for the returned one, both on disk and in memory, and then post a UI session
 * event. Paged reads try the database first. If the page is short or has a gap in its sequences,
 * they fall back to the service and merge the result into the shared map while holding its lock.
 * Method names not handled here go straight to the wrapped call. A static RxJava transformer
 * stores prefetched topics by dispatching add events through the CommandCenter.
 */
package com.lornevo.storage;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.fetch.PrefetchTopicEntityResponce;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.DAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.storage.dao.TopicReadCountDAO;
import com.lornevo.storage.dao.TopicReadDAO;
import com.lornevo.util.AcuServerConstant;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.ReadCountUtil;
import com.lornevo.util.SortedTopicMap;
import com.lornevo.util.UserCacheManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.command.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Holds no cache of its own: the only instance state is the DAO, and every topic map it reads or
 * changes belongs to the Runtime singleton.
 */
public class TopicStorage implements Storage {
    private static final String TAG = "TopicStorage";
    /**
     * Fetched once when the storage is created. The local readers and getSyncTopics use it
     * directly, so reset() removing the DAO from the factory does not change this reference.
     */
    private TopicDAO messageDao = DAOFactory.getInstance().getDAO(TopicDAO.class);


    /**
     * Dispatches on the intercepted method's name. Each branch casts the positional args in the
     * order that method declares them. Depending on the branch, the result is the wrapped call's
     * result, a Boolean "has more" flag, a locally built map, or null.
     */
    @Override
    public Object handleCommand(Object proxy, StorageIntercepter.AcuMethod method, Object[] args) throws Throwable {
        String methodName = method.getName();
        // Returned as the "no more data" answer when an ordered page is already fully loaded, or
        // when getDBTopics is asked for ordered data.
        Boolean defaultHasMore = false;
        // The pending topic is sent first. Only after that do the database, the session, the
        // sending registry and the memory map switch over to the topic the service returned.
        if (methodName.equals("sendTopic") || methodName.equals("forwardTopic")) {
            Topic sendingTopic = (Topic) args[0];
            // The pre-send id is captured here because the returned topic may carry a different
            // id. Every later cleanup step (DB delete, sending registry, map replacement, UI
            // event) is keyed by this old id.
            String sendingTopicId = sendingTopic.getId();
            LogEx.d("MR", "Sending topic " + sendingTopic.getId() + " in topicEntity " + sendingTopic.getTopicEntityId());
            Topic sentTopic = (Topic) method.invoke(proxy, args);
            sentTopic.setSendingSeq(AcuServerConstant.DEFAULT_SENDINGSEQ);
            // This can be null when the entity is not active. In that case the DB and session are
            // still updated, but no map entry changes and no UI event is posted.
            SortedTopicMap<String, Topic> topics = Runtime.getInstance().getActiveTopicEntitiess().get(sendingTopic.getTopicEntityId());
            LogEx.d("MR", "Sent topic " + sentTopic.getId() + " in topicEntity " + sentTopic.getTopicEntityId());
            // The old row is deleted before the returned topic is saved, so the database does not
            // end up holding both the pending copy and the sent copy.
            ChatUtils.deleteTopic(sendingTopicId);
            ChatUtils.saveTopic(sentTopic);
            ChatUtils.saveMediaTopic(sentTopic);
            // This is judged before the temp-unread handling and the session update run, and it is
            // acted on only after both of them.
            boolean needupdatenotify = DataUtil.judgeNeedUpdateNotifyAfterSendTopic(sentTopic.getTopicEntityId());
            ChatUtils.dealWithTempUrneadAfterSendTopicAndBeforUpdate2TeInSilence(sentTopic);
            ChatUtils.updateSessionForNewTopic(sentTopic, true, true);
            if (needupdatenotify) {
                DataUtil.updateNotifyAfterSendTopic();
            }
            LogEx.d("MR", "finally dealwith topic " + sentTopic.getId() + " in topicEntity " + sentTopic.getTopicEntityId());
            // The topic leaves the sending registry only after persistence and the session update
            // are done. The log below reports the remaining count.
            Runtime.getInstance().getSendingTopic().remove(sendingTopicId);
            if (null != topics) {
                // replaceByKey swaps the entry keyed by the old id for the new id and topic. If
                // the pending topic was never in the map, the sent topic is simply added.
                if (topics.containsKey(sendingTopicId)) {
                    topics.replaceByKey(sendingTopicId, sentTopic.getId(), sentTopic);
                } else {
                    topics.put(sentTopic.getId(), sentTopic);
                }
                // Notify the UI
                List<Event> uievents = new ArrayList<Event>(1);
                // The event names the entity and carries the pre-send id as its object, with
                // action code 100.
                SessionChangedEvent scEvent = new SessionChangedEvent();
                scEvent.setSessionId(sendingTopic.getTopicEntityId());
                scEvent.setActionCode(100);
                scEvent.setObj(sendingTopicId);
                uievents.add(scEvent);
                EventManager.getInstance().processUIEvents(uievents);
                LogEx.d("MR", "notifySessionChanged " + sendingTopic.getTopicEntityId() + ". Sending Topics " + Runtime.getInstance().getSendingTopic().size());
            }
            return sentTopic;
        } else if (methodName.equals("getTopics")) {
            LogEx.d(TAG, "In getTopics");
            String topicEntityId = (String) args[0];
            Long offset = (Long) (args[1] == null ? -1L : args[1]);
            Integer limit = (Integer) args[2];
            Boolean isOrderned = (Boolean) args[3];
            Long esp_te_curSeq = (Long) (args[4] == null ? -1L : args[4]);
            boolean isFromLoadMore = (boolean) args[5];
            Boolean fromDBDirect = (Boolean) args[6];
            LogEx.d(TAG, "getTopics in topicStorage teId = " + topicEntityId + " offset = " + offset + " te curSeq = " + esp_te_curSeq + " isFromlaodMore = " + isFromLoadMore);
            // An offset of -1 or 0, or a missing or zero limit, returns null rather than a
            // Boolean.
            if (offset == -1 || offset == 0 || (limit == null || limit == 0)) {
                return null;
            }
            boolean hasMore = true;
            // In ordered mode the page is trimmed to the unread gap. For example, offset 50,
            // current sequence 45 and limit 20 gives limit 5, written back into args so the
            // service call asks for 5 too, and hasMore becomes false. An offset at or below the
            // current sequence returns false at once. A gap of at least limit leaves both
            // unchanged.
            if (isOrderned != null && isOrderned) {
                if (offset > 0) {
                    if (offset - esp_te_curSeq > 0 && offset - esp_te_curSeq < limit) {
                        limit = (int) (offset - esp_te_curSeq);
                        args[2] = limit;
                        hasMore = false;
                    } else if (offset == esp_te_curSeq || offset < esp_te_curSeq) {//如果offset 比当前最后 一条消息的seq要小，则表示加载完成了

                        return defaultHasMore;
                    }
                }
            }
            // Without an active map for the entity, nothing is read or fetched, and the result is
            // null.
            SortedTopicMap<String, Topic> topics = Runtime.getInstance().getActiveTopicEntitiess().get(topicEntityId);
            if (null == topics) {
                return null;
            }
            SortedTopicMap<String, Topic> mtopics = new SortedTopicMap<>();
            // The database is read only for unordered requests that do not skip the local read.
            // Otherwise mtopics stays empty, checkTopics fails (it expects at least one topic),
            // and the page always comes from the service.
            if (!(isOrderned != null && isOrderned) && !fromDBDirect) {
                readLocalMessage(mtopics, topicEntityId, offset, limit);
            }
            for (int i = 0; i < mtopics.size(); i++) {
                mtopics.get(i).getSequence();
            }
            // Check if there are missed data
            if (!checkTopics(mtopics, offset, limit)) {
                // mtopics is cleared and then holds the server's page, so in unordered mode a full
                // page from the server reports more data.
                mtopics.clear();
                // args may hold the limit trimmed by the ordered branch above.
                SortedMap<String, Topic> serverTopics = (SortedMap<String, Topic>) method.invoke(proxy, args);
                LogEx.d(TAG, "Data from server size " + "====== " + serverTopics.size());
                // The map is shared through Runtime, so merging holds its monitor. The other
                // branches that merge into it do the same.
                synchronized (topics) {
                    for (int i = 0; i < serverTopics.size(); i++) {
                        Topic topic = serverTopics.get(i);
                        LogEx.d(TAG, "server Topic teId " + "====== " + topic.getTopicEntityId() + "  seq = " + topic.getSequence());
                        // Only topics not already in memory are written to the database. Every
                        // server topic still replaces its map entry and joins the returned page.
                        if (!topics.containsKey(topic.getId())) {
                            ChatUtils.saveTopic(topic);
                            LogEx.d(TAG, "save severTopic to DB Topic teId " + "====== " + topic.getTopicEntityId() + "  seq = " + topic.getSequence());
                        }
                        topics.put(topic.getId(), topic);
                        mtopics.put(topic.getId(), topic);
                    }
                }
            } else {
                // The local page passed the check, so no service call is made. It is copied into
                // the shared map only for load-more requests, walking from the last entry to the
                // first.
                if (isFromLoadMore) {
                    LogEx.d(TAG, "Data OK and isFromLoadMore get topics from DB only");
                    synchronized (topics) {
                        for (int i = mtopics.size() - 1; i >= 0; i--) {
                            Topic topic = mtopics.get(i);
                            topics.put(topic.getId(), topic);
                        }
                    }
                }

            }

            // Ordered mode returns the flag set during trimming. Unordered mode reports more data
            // when the page filled the limit: 20 topics for limit 20 gives true, 12 gives false.
            if (isOrderned != null && isOrderned) {
                return hasMore;
            } else {
                return mtopics.size() == limit;
            }

        } else if (methodName.equals("getDBTopics")) {
            // Uses the same argument layout and null guards as getTopics, but never calls the
            // service and always ends with null or false.
            LogEx.d(TAG, "In getDBTopics");
            String topicEntityId = (String) args[0];
            Long offset = (Long) (args[1] == null ? -1L : args[1]);
            Integer limit = (Integer) args[2];
            Boolean isOrderned = (Boolean) args[3];
            Long esp_te_curSeq = (Long) (args[4] == null ? -1L : args[4]);
            if (offset == -1 || offset == 0 || (limit == null || limit == 0)) {
                return null;
            }
            // Ordered requests stop here with false, before any database read.
            if (isOrderned != null && isOrderned) {
                return defaultHasMore;
            }
            SortedTopicMap<String, Topic> topics = Runtime.getInstance().getActiveTopicEntitiess().get(topicEntityId);
            if (null == topics) {
                return null;
            }
            SortedTopicMap<String, Topic> mtopics = new SortedTopicMap<>();
            readLocalMessage(mtopics, topicEntityId, offset, limit);
            LogEx.d(TAG, "topics from db size= " + mtopics.size());
            synchronized (topics) {
                for (int i = mtopics.size() - 1; i >= 0; i--) {
                    Topic topic = mtopics.get(i);
                    topics.put(topic.getId(), topic);
                }
            }
            // The page only lands in the shared map under its lock. The caller gets null even when
            // rows were read.
            return null;
        } else if (methodName.equals("getTopics4Prepare")) {
            // Prefetch path: every topic the service returns is written to the database. The
            // memory map is left alone and the result is null.
            LogEx.d("TopicStorage", "befor prepare net");
            SortedMap<String, Topic> serverMap = (SortedMap<String, Topic>) method.invoke(proxy, args);
            LogEx.d("TopicStorage", "end prepare net serverMap.size= " + serverMap.size());
            for (int i = 0; i < serverMap.size(); i++) {
                ChatUtils.saveTopic(serverMap.get(i));
            }
            LogEx.d("TopicStorage", "end prepare store 2 DB" );
            return null;
        } else if (methodName.equals("getWallBoardTopic")) {
            // Here offset is an update-time bound, not a sequence. A null offset becomes -1, so
            // the query asks for UTIME below -1.
            String topicEntityId = (String) args[0];
            Long offset = (Long) (args[1] == null ? -1L : args[1]);
            Integer limit = (Integer) args[2];
            SortedTopicMap<String, Topic> topics = Runtime.getInstance().getActiveTopicEntitiess().get(topicEntityId);
            if (null == topics) {
                return null;
            }
            SortedTopicMap<String, Topic> mtopics = new SortedTopicMap<>();
            // The page is merged into the shared map and also returned to the caller.
            readLocalWallBoradMessage(mtopics, topicEntityId, offset, limit);
            synchronized (topics) {
                for (int i = mtopics.size() - 1; i >= 0; i--) {
                    Topic topic = mtopics.get(i);
                    topics.put(topic.getId(), topic);
                }
            }
            return mtopics;
        } else if (methodName.equals("getSyncTopics")) {
            // The service is called first. Each returned topic is put into memory, written through
            // the DAO, and has its user cached.
            String topicEntityId = (String) args[0];
            Long endSequence = (Long) (args[1] == null ? -1L : args[1]);
            Integer limit = (Integer) args[2];
            SortedTopicMap<String, Topic> topics = Runtime.getInstance().getActiveTopicEntitiess().get(topicEntityId);
            if (null == topics) {
                return null;
            }
            SortedMap<String, Topic> serverTopics = (SortedMap<String, Topic>) method.invoke(proxy, args);
            synchronized (topics) {
                for (int i = 0; i < serverTopics.size(); i++) {
                    Topic topic = serverTopics.get(i);
                    LogEx.d("sync", "t id = " + topic.getId() + " tSeq = " + topic.getSequence());
                    topics.put(topic.getId(), topic);
                    // A failed write for one topic is logged and skipped, so the rest of the batch
                    // is still stored and cached.
                    try {
                        TopicDAOObject dao = new TopicDAOObject();
                        dao.fromTopic(topic);
                        messageDao.add(dao);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        LogEx.w(TAG, "Save topic failed, " + t.getMessage());
                    }
                    UserCacheManager.getInstance().saveUserIfNotExist(topic.getUser());
                }
            }
            return serverTopics;
        } else if (methodName.equals("deleteAllTopicsByTeId")) {
            // Deletion is delegated entirely. The memory map is not touched and no event is
            // posted.
            ChatUtils.deleteAllTopicsByTeId( (String) args[0]);
            return null;

        } else if (methodName.equals("deleteMessageInSilence")) {
            // The database row is removed unconditionally. A UI event is posted only if the topic
            // was also present in the active map for the entity.
            Topic message = (Topic) args[0];
            String teid = (String) args[1];
            ChatUtils.deleteTopic(message.getId());
            SortedTopicMap<String, Topic> tmpMap = Runtime.getInstance().getActiveTopicEntitiess().get(teid);
            if (null != tmpMap) {
                if (tmpMap.containsKey(message.getId())) {
                    tmpMap.remove(message.getId());
                    notifySessionChanged(teid);
                }
            }
            return null;
        } else if (methodName.equals("getReadCounts")) {
            // Args are the entity id, topic ids and a flag. When the flag is true, counts come
            // from the wrapped call and each one is stored through ReadCountUtil. When it is
            // false, the counts are read back from ReadCountUtil without calling the service.
            String topicEntityId = (String) args[0];
            Long[] topicIds = (Long[]) args[1];
            Boolean islocal = (Boolean) args[2];
            if (islocal) {
                SortedMap<String, TopicReadCount> readCountList = (SortedMap<String, TopicReadCount>) method.invoke(proxy, args);
                for (int i = 0; i < readCountList.size(); i++) {
                    TopicReadCount readCount = readCountList.get( i);
                    ReadCountUtil.saveReadCount(readCount);
                }
                return readCountList;
            }
            return ReadCountUtil.getReadCount(topicEntityId, topicIds);
        } else if (methodName.equals("sendWallBoradTopic")) {
            // The topic the service returns is saved locally and passed back.
            SortRichTopic sendingTopic = (SortRichTopic) method.invoke(proxy, args);
            ChatUtils.saveTopic(sendingTopic);
            return sendingTopic;
        } else if (methodName.equals("getTopicsByOffsetAndLimit")) {
            // Only side effect: each non-null topic's user is cached if it is absent.
            SortedMap<String, Topic> topics = (SortedMap<String, Topic>) method.invoke(proxy, args);
            for (int i = 0; i < topics.size(); i++) {
                Topic topic = topics.get(i);
                if (null != topic) {
                    if (null != topic.getUser()) {
                        UserCacheManager.getInstance().saveUserIfNotExist(topic.getUser());
                    }
                }
            }
            return topics;
        } else if (methodName.equals("getTopicReaders")) {
            List<SimpleUser> topicReaders = (List<SimpleUser>) method.invoke(proxy, args);
            for (SimpleUser user : topicReaders) {
                UserCacheManager.getInstance().saveUserIfNotExist(user);
            }

            return topicReaders;
        } else if (methodName.equals("getTopicsByType")) {
            // args[5] and args[6] are the ordering flag and the sequence filter. A filter of -1
            // returns the service result untouched.
            boolean orderNeed = (Boolean) args[5];
            Long filterSecquence =  (Long) args[6];
            SortedMap<String, Topic> topics = (SortedMap<String, Topic>) method.invoke(proxy, args);
            if (filterSecquence == -1) {
                return topics;
            } else {
                // The filtered map is keyed by sequence rather than by id.
                final SortedMap filteredTopics = new SortedMap<>();
                for (int i = 0; i < topics.size(); i++) {
                    Topic topic = topics.get(i);
                    // A topic is dropped only when ordering is requested and its sequence is at or
                    // below the filter. With filter 100 and sequences 99, 100 and 101, only 101
                    // survives. Without ordering, all topics are kept, rekeyed and saved as media
                    // topics.
                    if (!(orderNeed && topic.getSequence() <= filterSecquence)) {
                        filteredTopics.put(topic.getSequence(), topic);
                        ChatUtils.saveMediaTopic(topic);
                    }
                }

                return filteredTopics;
            }
        } else if (methodName.equals("getTopicsByTypeFromDB")) {
            // Unboxing casts: a null in any of these positions throws before the read. Only the
            // local media table is queried, and the service is never called.
            String entityId = (String) args[0];
            long offset = (long) args[1];
            int limit = (int) args[2];
            String topicType = (String) args[3];
            String way = (String) args[4];
            boolean isSecretChat = (boolean) args[5];
            long currentUserTopicReadSeq = (long) args[6];
            SortedMap<String, Topic> orderTopics = new SortedMap<>();
            readLocalGalleryMessage(orderTopics, entityId, offset, limit, topicType, way, isSecretChat, currentUserTopicReadSeq);
            return orderTopics;
        }
        // Any method name not matched above is forwarded unchanged.
        return method.invoke(proxy, args);
    }


    /**
     * A local page passes when it holds exactly min(offset, limit) topics with consecutive
     * ascending sequences, which is the whole window readLocalMessage queries. With offset 50 and
     * limit 20, sequences 31 to 50 must all be present.
     */
    private boolean checkTopics(SortedTopicMap<String, Topic> newTopics, Long offset, Integer limit) {
        long offsetCount;
        boolean checkResult = false;
        // The expected count is the smaller of offset and limit. For example, offset 5 and limit
        // 20 expects 5 topics.
        if (offset > limit) {
            offsetCount = limit.intValue();
        } else {
            offsetCount = offset;
        }
        if (newTopics.size() != offsetCount) {
            LogEx.d(TAG,"checkTopics() 本地数据长度不到limit 返回false" );
            return checkResult;
        }
        // A preSeq of 0 means no previous topic has been seen yet. If the first topic's sequence
        // is 0, the second one is also treated as a first. For example, 11, 12, 13 passes, while
        // 11, 13 fails.
        long preSeq = 0;
        for (int i = 0; i < newTopics.size(); i++) {
            Topic topic1 = newTopics.get(i);
            if (preSeq == 0) {
                preSeq = topic1.getSequence();
            } else {
                if ((preSeq + 1) != topic1.getSequence()) {
                    LogEx.d(TAG, "checkTopics() 数据有间隔遗漏， "+"返回false preSeq = " + preSeq + " Seq = " + topic1.getSequence());
                    return checkResult;
                }
                preSeq = topic1.getSequence();
            }
        }
        return true;
    }

    @Override
    public void reset() {
        // Drops the three DAO kinds this storage touches from the factory.
        DAOFactory.getInstance().removeDAO(TopicDAO.class);
        DAOFactory.getInstance().removeDAO(TopicReadDAO.class);
        DAOFactory.getInstance().removeDAO(TopicReadCountDAO.class);
    }

    /**
     * Posts a session-changed event carrying only the entity id, with no action or object.
     */
    private void notifySessionChanged(String teid) {
        List<Event> uievents = new ArrayList<Event>(1);
        SessionChangedEvent scEvent = new SessionChangedEvent();
        scEvent.setSessionId(teid);
        uievents.add(scEvent);
        EventManager.getInstance().processUIEvents(uievents);
    }

    /**
     * Same as the single-argument form, but the event also carries an action string.
     */
    private void notifySessionChanged(String teid, String types) {
        List<Event> uievents = new ArrayList<Event>(1);
        SessionChangedEvent scEvent = new SessionChangedEvent();
        scEvent.setSessionId(teid);
        scEvent.setAction(types);
        uievents.add(scEvent);
        EventManager.getInstance().processUIEvents(uievents);
    }

    /**
     * Reads the sequence window (offset - min(offset, limit), offset] for the entity, newest
     * first, and returns the number of rows read.
     */
    private int readLocalMessage(final SortedTopicMap<String, Topic> mmap, String topicEntityId, long offset, int limit) throws DAOException {
        LogEx.d("TopicStorage", "readLocalMessage() called with: topicEntityId = [" + topicEntityId + "], offset = [" + offset + "], limit = [" + limit + "]");
        // Example: offset 50 and limit 20 query SEQ 31 to 50, and offset 5 and limit 20 query SEQ
        // 1 to 5.
        List<DAOObject> list = messageDao.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE SID=? AND SEQ<=? AND SEQ>? ORDER BY SEQ DESC LIMIT ?", 
                new String[]{topicEntityId, String.valueOf(offset), String.valueOf(offset-(offset <= limit ? offset : limit)), String.valueOf(limit)}, new DAO.DAOIterator() {
            @Override
            public boolean iterator(DAOObject daoObj) {
                TopicDAOObject dao = (TopicDAOObject) daoObj;
                Topic topic = dao.toTopic();
                // Rows arrive in descending order and each one is inserted at the front, so mmap
                // ends up in ascending sequence order, which checkTopics relies on.
                mmap.insert(0,topic.getId(),topic);
                return true;
            }
        });
        LogEx.d("TopicStorage", "readLocalMessage: return size == " + (list != null ? list.size() : null));
        return list.size();
    }

    private int readLocalGalleryMessage(final SortedMap<String, Topic> map, String teId, long offset, int limit, String tType, String way, boolean isDestruct, long curReadSeq) throws DAOException {
        // As getTopicsByType asks the server: at most limit rows of tType before offset (b), after
        // it (f), or both, offset included (i); a self-destructing chat keeps those after curReadSeq.
        if ("i".equals(way)) {
            // Calling the backward read with offset + 1 makes it include the offset row itself,
            // while the forward read stays strictly above it. Each half takes up to limit rows, so
            // up to 2 × limit are returned. For example, offset 10 and limit 5 give up to 5 rows
            // at or below 10 and up to 5 above it.
            return readLocalGalleryMessage(map, teId, offset + 1, limit, tType, "b", isDestruct, curReadSeq)
                    + readLocalGalleryMessage(map, teId, offset, limit, tType, "f", isDestruct, curReadSeq);
        }
        // Any way other than "f" (and other than "i", handled above) reads backward.
        boolean forward = "f".equals(way);
        StringBuilder querystr = new StringBuilder("SELECT * FROM MediaTopic_V_4 WHERE SID=? AND TYPE=? AND SEQ" + (forward ? ">" : "<")
                + "? AND SEQ>? ORDER BY SEQ " + (forward ? "ASC" : "DESC") + " LIMIT ?");
        // Outside a self-destructing chat the lower bound is -1, which leaves that condition
        // without effect on non-negative sequences.
        String[] params = new String[]{teId, tType, String.valueOf(offset), String.valueOf(isDestruct ? curReadSeq : -1), String.valueOf(limit)};
        List<DAOObject> list = messageDao.queryBySQL(querystr.toString(), params, new DAO.DAOIterator() {
            @Override
            public boolean iterator(DAOObject daoObj) {
                TopicDAOObject dao = (TopicDAOObject) daoObj;
                Topic topic = dao.toTopic();
                map.put(topic.getId(), topic);
                LogEx.d(TAG, "readLocalGalleryMessage teId = " + topic.getTopicEntityId() + " topic Id= " + topic.getId() + " seq = " + topic.getSequence());
                return true;
            }
        });
        return list.size();
    }

    private int readLocalWallBoradMessage(final SortedTopicMap<String, Topic> mmap, String topicEntityId, long offset, int limit) throws DAOException {
        // Reads up to limit rows of type "sortrich" with an update time below offset, newest
        // first, and returns the row count.
        List<DAOObject> list = messageDao.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE SID=? AND TYPE=? AND UTIME<? ORDER BY UTIME DESC LIMIT ?",
                new String[]{topicEntityId, "sortrich", String.valueOf(offset), String.valueOf(limit)}, new DAO.DAOIterator() {
                    @Override
                    public boolean iterator(DAOObject daoObj) {
                        TopicDAOObject dao = (TopicDAOObject) daoObj;
                        Topic topic = dao.toTopic();
                        // Front insertion reverses the descending rows, so mmap ends up in
                        // ascending update-time order.
                        mmap.insert(0, topic.getId(), topic);
                        LogEx.d("ppp" ,"teId = " + topic.getTopicEntityId() + " topic Id= " + topic.getId() + " seq = " + topic.getSequence() + " and sending seq = " + topic.getSendingSeq());
                        return true;
                    }
                });
        return list.size();
    }

    /**
     * Each prefetch response becomes one inner Observable that emits a single true after the
     * response's events have been dispatched. A parse problem instead ends that inner stream with
     * an error.
     */
    public static ObservableTransformer<PrefetchTopicEntityResponce, Boolean> saveTopic(final String teid) {
        return new ObservableTransformer<PrefetchTopicEntityResponce, Boolean>() {
            @Override
            public ObservableSource<Boolean> apply(Observable<PrefetchTopicEntityResponce> upstream) {
                return upstream.flatMap(new Function<PrefetchTopicEntityResponce, ObservableSource<? extends Boolean>>() {
                    @Override
                    public ObservableSource<? extends Boolean> apply(final PrefetchTopicEntityResponce prefetchTopic) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                Logger.t("SAVE_TOPIC").d("prefetch:" + prefetchTopic.getTopics());
                                SortedTopicMap<String, Topic> topics = Runtime.getInstance().getActiveTopicEntitiess().get(teid);
                                // An entity not yet known to Runtime is built from the response's
                                // entity JSON. It is dispatched as its own event batch before any
                                // topic events.
                                if (!Runtime.getInstance().getAllTopicEntity().containsKey(teid)) {
                                    TopicEntity entity = new TopicEntity();
                                    entity.fromEventJsonObjectHttpPreFetch(prefetchTopic.getTopicEntity());
                                    AddTopicEntityEvent ate = new AddTopicEntityEvent();
                                    ate.setTopicEntity(entity);
                                    ate.setType(Event.TYPE_ADDTOPICENTITY);
                                    List<Event> events = new ArrayList<Event>();
                                    events.add(ate);
                                    try {
                                        CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/processEvents", events);
                                    } catch (MException e) {
                                        e.printStackTrace();
                                    }
                                }

                                List<JsonObject> jsontopics = prefetchTopic.getTopics();
                                List<Event> events = new ArrayList<Event>();

                                for (JsonObject json : jsontopics) {
                                    JsonElement contentTypeParam = json.get("contentType");
                                    // The exception leaves subscribe, so Observable.create reports
                                    // it as onError. None of this response's topic events are
                                    // dispatched, and true is not emitted.
                                    if (contentTypeParam == null) {
                                        throw new MException(20203, "Invalid JSON");
                                    }
                                    Topic t = Topic.createInstanceByContentType(contentTypeParam.getAsString());
                                    Logger.t("SAVE_TOPIC").d("server Topic teId " + "====== " + t.getTopicEntityId() + "  seq = " + t.getSequence());
                                    // A topic that fails to parse is printed and skipped, while
                                    // the others are still queued. Queued events are marked as not
                                    // needing notification.
                                    try {
                                        t.fromJsonObject(json);
                                        AddTopicEvent ate = new AddTopicEvent();
                                        ate.setTopic(t);
                                        ate.setType(Event.TYPE_ADDTOPIC);
                                        ate.setNeedNotify(false);
                                        events.add(ate);
                                        Logger.t("SAVE_TOPIC").d("server Topic teId " + "====== " + t.getTopicEntityId() + "  seq = " + t.getSequence());
                                    } catch (Throwable th) {
                                        th.printStackTrace();
                                        System.out.println("Parse topic failed, " + th.getMessage() + " Topic " + json.toString());
                                    }
                                }
                                // All parsed topics go out in one batch. A dispatch failure is
                                // only printed, and true is still emitted.
                                try {
                                    CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/processEvents", events);
                                } catch (MException e) {
                                    e.printStackTrace();
                                }
                                emitter.onNext(true);
                                emitter.onComplete();
                            }
                        });
                    }
                });
            }
        };

    }
}
