/*
 * Intercepts storage calls by method name. Some are answered from the local SQLCipher database
 * alone. Others are forwarded to the proxied implementation with method.invoke, and the result is
 * then mirrored into local tables, the runtime's in-memory maps of topic entities and launcher URL
 * entities, the user cache, and UI change notifications. The sync commands clone the in-memory
 * maps, overlay them with rows from the session and launcher tables, build a request array that
 * replaces args[0], and then apply what the server returns. Deletes that span the topic and
 * media-topic tables, and each single-session store with its forced launcher, run in a transaction
 * on the session DAO's database.
 */
package com.lornevo.storage;

import android.content.Context;

import com.lornevo.data.AccountPerm;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.EntityData;
import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.StickerSuit;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.DAOObject;
import com.lornevo.storage.dao.LauncherDAO;
import com.lornevo.storage.dao.LauncherDAOObject;
import com.lornevo.storage.dao.MediaTopicDAO;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.dao.StickerSuitDAO;
import com.lornevo.storage.dao.StickerSuitDAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;
import com.lornevo.storage.dao.TopicReadDAO;
import com.lornevo.storage.dao.TopicReadDAOObject;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.NoteUtil;
import com.lornevo.util.ObjectPersistent;
import com.lornevo.util.SyncNotifyUtil;
import com.lornevo.util.UserCacheManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.util.SortedMap;

public class SessionStorage implements Storage {
    public static final String sps_flag = "isReadedSessionsFromServer";
    private static final String TAG = "SessionStorage";
    public static final String TABLE_NAME = "SESSION";
    public static final String JSONKEY_NEWESTMESSAGE = "message";
    public static final String JSONKEY_NEWESTSPEAKER = "speaker";
    public static final String JSONKEY_RECEIVERNAME = "rname";
    public static final String JSONKEY_RECEIVERPRODUCTNAME = "rpname";
    public static final String JSONKEY_RECEIVERAFFILIATE = "raffi";
    public static final String JSONKEY_RECEIVERID = "rid";
    public static final String JSONKEY_DESP = "desp";
    public static final String JSONKEY_COMEFROM = "comeFrom";

    public static final String JSONKEY_SITE = "site";
    /**
     * Schema of the SESSION table: ID is NOT NULL and UNIQUE, so each session id has at most one
     * row, and UNREAD and UTIME are declared REAL rather than INTEGER.
     */
    private final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "ID TEXT NOT NULL UNIQUE," +
                    "ICON TEXT," +
                    "TITLE TEXT," +
                    "UNREAD REAL," +
                    "UTIME REAL," +
                    "AUTHOR TEXT," +
                    "LASTSPEAKER TEXT," +
                    "PERM TEXT," +
                    "TYPE INTEGER," +
                    "OTHERS TEXT," + //一对一扩展字段
                    "ONE2ONE TEXT);";  //一对一扩展字段
    private final String sql_clear = "delete from " + TABLE_NAME;
    /**
     * Orders by UTIME descending, so the most recently updated session comes first.
     */
    private final String sql_allSessions = "SELECT * FROM " + TABLE_NAME + " ORDER BY UTIME DESC";

    private SessionDAO sessionDao;
    private TopicDAO topicDAO;
    private LauncherDAO launcherDao;
    private StickerSuitDAO stickerSuitDAO;

    /**
     * Each DAO is fetched once from the factory singleton and kept in a field.
     * addRelationLauncher, deleteRelationLauncher, deleteSession and printAllLocalTopicRead fetch
     * their DAOs again on every call.
     */
    public SessionStorage() {
        sessionDao = DAOFactory.getInstance().getDAO(SessionDAO.class);
        topicDAO = DAOFactory.getInstance().getDAO(TopicDAO.class);
        launcherDao = DAOFactory.getInstance().getDAO(LauncherDAO.class);
        stickerSuitDAO = DAOFactory.getInstance().getDAO(StickerSuitDAO.class);
    }


    /**
     * Dispatch compares only the method name, so overloads with the same name share a branch, and
     * the first matching branch wins. Branches that do not return inside (getAllLocalTes,
     * resetSessionUnread, both sync branches, sendWhichTopicSeqHadread) fall through to the final
     * return null, so the caller gets null even when the proxied call produced a result. Any
     * exception thrown by invoke or by local storage propagates to the caller.
     */
    @Override
    public Object handleCommand(Object proxy, StorageIntercepter.AcuMethod method, Object[] args) throws Throwable {

        String methodName = method.getName();

        // Reads rows straight into the live runtime map rather than a clone, so an in-memory
        // entity is replaced by the database row with the same id. The proxy is never called.
        if (methodName.equals("getAllLocalTes")) {
            readAllSessionsFromLocal(com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity());
            DataUtil.isNeedReportLocation();

        } else if (methodName.equals("resetSessionUnread")) {
            // A null first argument is skipped silently, so nothing is reset for it.
            TopicEntity teTemp = (TopicEntity) args[0];
            if (teTemp != null) {
                ChatUtils.resetTopicEntityUnRead(teTemp);
            }
        } else if (methodName.equals("syncTopicEntitysAndUrlEntity")) {
            // The maps are cloned so that overlaying database rows and building the request do not
            // touch the live runtime maps. Entities that exist only in memory stay in the clone,
            // and those with a stored row are replaced by that row.
            SortedMap<String, TopicEntity> allTes = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
            SortedMap<String, UrlEntity> allUes = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity();
            SortedMap<String, TopicEntity> allTesClone = new SortedMap<String, TopicEntity>();
            SortedMap<String, UrlEntity> allUesClone = new SortedMap<String, UrlEntity>();
            allTes.cloneMap(allTesClone);
            allUes.cloneMap(allUesClone);

            //同步之前去数据库取值
            readAllSessionsFromLocal(allTesClone);
            readAllLaunchersFromLocal(allUesClone);

            EntityData[] datas = getSyncParam(allTesClone, allUesClone);
            // The caller's first argument is overwritten, so the proxied method always receives
            // the built EntityData array whatever was passed in.
            args[0] = datas;
            HashMap result = (HashMap) method.invoke(proxy, args);

            // The note time only moves forward. For example, with a cached time of 100 and a
            // server time of 150, the cache becomes 150, and if the current timeline time is 120
            // the refresh broadcast is sent. A server time of 90 changes nothing.
            if (result != null && result.containsKey("latestNoteTime")) {
                Long latestNoteTime = (Long) result.get("latestNoteTime");
                long cachedNoteTime = NoteUtil.getLatestNoteTime();
                if (latestNoteTime != null && latestNoteTime > cachedNoteTime) {
                    NoteUtil.updateLatestNoteTime(latestNoteTime);
                    long currentTimeLineTime = NoteUtil.getCurrentNoteTime();
                    if (latestNoteTime > currentTimeLineTime) {
                        NoteUtil.sendBroadcast2RefreshTimeLineState();
                    }
                }
            }
            if (result != null && result.containsKey("perm")) {
                AccountPerm perm = (AccountPerm) result.get("perm");
                if (perm != null) {
                    // Persisted to the lornevoUser preferences under accountPerm. The in-memory
                    // company-relation value is overwritten only when the server sends one.
                    ObjectPersistent.saveObject(com.lornevo.runtime.Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE), perm, "accountPerm");
                    // A null company-relation value from the server leaves
                    // AppBuffer.searchInCompanyRelation as it was.
                    if (perm.getSearchInCompanyRelation() != null) {
                        AppBuffer.searchInCompanyRelation = perm.getSearchInCompanyRelation();
                    }
                }
            }
            if (result != null && result.containsKey("updateCurSeqMap")) {
                // An empty or null sequence map skips the upload of read positions to the server.
                SortedMap curSeqMap = (SortedMap) result.get("updateCurSeqMap");
                if (curSeqMap != null && curSeqMap.size() > 0) {
                    DataUtil.updateReadTopicByMultiple2Server(curSeqMap);
                }
            }

            // Without a changedCount key (or with a null result), only the launcher icon badge is
            // updated from unread entities. With one, the notification refresh runs instead. The
            // unread-topic preparation below runs in both cases.
            if (result == null || !result.containsKey("changedCount")) {
                DataUtil.dealWithLauncherIconByUnreadTe();
            } else {
                DataUtil.dealWithRefreshNotify();
            }
            DataUtil.prePareTopic4UnreadTeAfterSyncLogic();

        } else if (methodName.equals("syncPartiesRead4TopicEntity")) {
            // Only single chats produce TopicRead requests (see getReadSyncParam), but the whole
            // map is cloned and overlaid from the database first, so stored participant ids are
            // used.
            SortedMap<String, TopicEntity> allTes = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
            SortedMap<String, TopicEntity> allTesClone = new SortedMap<String, TopicEntity>();
            allTes.cloneMap(allTesClone);

            readAllSessionsFromLocal(allTesClone);

            List<TopicRead> trs = getReadSyncParam(allTesClone);
            args[0] = trs;
            List<TopicRead> changedTrs = (List<TopicRead>) method.invoke(proxy, args);

            // Each TopicRead returned by the server is written through ChatUtils.updateTopicRead
            // using its entity id, user id and sequence.
            for (TopicRead tr : changedTrs) {
                ChatUtils.updateTopicRead(tr.getTopicEntityId(), tr.getUserId(), tr.getSequence());
            }
            //TODO test print db data
            printAllLocalTopicRead();
            return changedTrs;

        } else if (methodName.equals("syncData4Notify")) {
            LogEx.d("SyncNotifyUtil", "intercapter syncData4Notify before");
            // Request preparation matches the syncTopicEntitysAndUrlEntity branch: clone, overlay
            // from the database, build EntityData[], and replace args[0].
            SortedMap<String, TopicEntity> allTes = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
            SortedMap<String, UrlEntity> allUes = com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity();
            SortedMap<String, TopicEntity> allTesClone = new SortedMap<String, TopicEntity>();
            SortedMap<String, UrlEntity> allUesClone = new SortedMap<String, UrlEntity>();
            allTes.cloneMap(allTesClone);
            allUes.cloneMap(allUesClone);

            //同步之前去数据库取值
            readAllSessionsFromLocal(allTesClone);
            readAllLaunchersFromLocal(allUesClone);

            EntityData[] datas = getSyncParam(allTesClone, allUesClone);
            args[0] = datas;
            HashMap resultMap = (HashMap) method.invoke(proxy, args);
            // The result map is read without a null check, so this branch expects the proxied call
            // to always return a map with the "all" key.
            List<TopicEntity> updateTeList = (List<TopicEntity>) resultMap.get("updateTe");
            List<Event> allDealEventList = (List<Event>) resultMap.get("all");
            LogEx.d("SyncNotifyUtil", "intercapter syncData4Notify after");
            SyncNotifyUtil.syncNotifyLogical();

            //事件逻辑
            Event[] events = new Event[allDealEventList.size()];
            allDealEventList.toArray(events);
            if (allDealEventList != null && allDealEventList.size() > 0) {
                //修改Topic维护的内存对象后，发送Event到UI层
                EventManager.getInstance().processEvents(allDealEventList);
            }

            //通用事件逻辑
            AcuServerUtils.notifySessionListChanged();
            AcuServerUtils.notifyLauncerLsitChanged();

        } else if (methodName.equals("createChatByType")) {
            // The argument order is type, title, user ids, user-group ids, then an extra map. For
            // single chats these are only logged before the server call.
            String title = (String) args[1];
            String type = (String) args[0];
            String[] users = (String[]) args[2];
            String[] userGroups = (String[]) args[3];
            HashMap<String, Object> externalMap = (HashMap<String, Object>) args[4];
            if ("singlechat".equals(type)) {
                LogEx.d(TAG, " SessionStorage create singleChat !!!!! ");
                if (users != null) {
                    for (String ugid : users) {
                        LogEx.d(TAG, "SessionStorage: ugid == " + ugid);
                    }
                }
                if (userGroups != null) {
                    for (String uid : userGroups) {
                        LogEx.d(TAG, "SessionStorage: uid == " + uid);
                    }
                }

                LogEx.d(TAG, "SessionStorage: exMap size  == " + ((externalMap != null) ? externalMap.size() : null));
            }

            // A null entity from the server is returned at once, and nothing is stored.
            TopicEntity te = (TopicEntity) method.invoke(proxy, args);

            LogEx.d(TAG, " SessionStorage method.invoke done get te from server is ok ");
            if (te == null) {
                return te;
            }

            // For a single chat, the requested title replaces the server's title. If an entity
            // with the same id already exists locally, the new one is returned without being
            // stored or moved to the top.
            if ("singlechat".equals(te.getType())) {
                te.setTitle(title);
                TopicEntity te2 = ChatUtils.getTopicEntityIfExist(te.getId());
                LogEx.d(TAG, " SessionStorage get single te from db is done (olderTe != null) == " + (te2 != null));
                if (te2 != null) {
                    return te;
                }
            }

            LogEx.d(TAG, " SessionStorage begain storeSession");
            // A storage failure is only printed, so the entity is still inserted into memory and
            // returned even if the database write did not complete.
            try {
                storeSession(te);  //也存了一次Launcher
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogEx.d(TAG, " SessionStorage storeSession done");

            // Inserting at index 0 places the new chat first in the map's order.
            com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().insert(0, te.getId(), te);
            AcuServerUtils.notifySessionListChanged();

            DataUtil.storeParties(te.getParticipants(), null);
            return te;
        } else if (methodName.equals("deleteTopicEntity") || methodName.equals("terminateTopicEntity")) {

            // The server call runs first. If it throws, no local data is removed.
            method.invoke(proxy, args);
            final TopicEntity te = (TopicEntity) args[0];
            // Removes the session row, the in-memory entity, all topic and media-topic rows for
            // this session, and any launcher stored under the same id.
            deleteSession(te); //同时删除了Launcher
            AcuServerUtils.notifySessionListChanged();

            //离开session 或 终止session 需读上传定位
            DataUtil.judegeReportLocation(te, 1);

            // The notification refresh runs only if the deleted entity still had unread messages.
            // For example, 2 unread and 0 temporary unread gives 2, which triggers it.
            if (te != null && (te.getUnread() + te.getTempUnread()) > 0) {
                DataUtil.dealWithRefreshNotify();
            }
            //移除置顶列表 如果之前没置顶的话什么都不会做
            if (com.lornevo.runtime.Runtime.getInstance().getTopDataMap().containsKey(te.getId())) {
                com.lornevo.runtime.Runtime.getInstance().getTopDataMap().remove(te.getId());
                DataUtil.updateTopEntity(com.lornevo.runtime.Runtime.getInstance().getTopDataMap());
            }

            return null;
        } else if (methodName.equals("sendWhichTopicSeqHadread")) {
            // Handled locally through ChatUtils without calling the proxy; the branch falls
            // through to return null.
            ChatUtils.topicReadForRemote((TopicEntity) args[0]);

        } else if (methodName.equals("getParticipants")) {
            // Each participant is saved to the user cache only if not already there. The per-item
            // catch keeps one bad entry from stopping the rest of the list.
            List<ContactUserGroup> paramResult = (List<ContactUserGroup>) method.invoke(proxy, args);
            for (ContactUserGroup childUser: paramResult) {
                try {
                    SimpleUser su = childUser.toSimpleUser();
                    if (su != null) {
                        UserCacheManager.getInstance().saveUserIfNotExist(su);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return paramResult;
        } else if (methodName.equals("getDetailTeById")) {
            // Only participants whose type is VIEWTYPE_USER are cached. Unlike getParticipants, a
            // conversion failure here propagates to the caller.
            TopicEntity te = (TopicEntity) method.invoke(proxy, args);
            if (te != null && te.getParticipants() != null && te.getParticipants().length > 0) {
                for (ContactUserGroup su: te.getParticipants()) {
                    if (su.getType() == ContactUserGroup.VIEWTYPE_USER) {
                        SimpleUser user = su.toSimpleUser();
                        if (user != null) {
                            UserCacheManager.getInstance().saveUserIfNotExist(user);
                        }
                    }
                }
            }

            return te;
        } else if (methodName.equals("getTopicReadInfo")) {
            // The server's read position is written locally before being returned. A null result
            // is returned unchanged.
            TopicRead tr = (TopicRead) method.invoke(proxy, args);
            if (tr != null) {
                ChatUtils.updateTopicRead(tr.getTopicEntityId(), tr.getUserId(), tr.getSequence());
            }
            return tr;
        } else if(methodName.equals("getSubUsers")) {
            // Walks the map by position using SortedMap's get(int) and caches each converted user
            // if not already present. This matches the searchUsersAcrossSubgroups branch below.
            SortedMap<String, ContactUser> map = (SortedMap<String, ContactUser>) method.invoke(proxy, args);
            if (map != null && map.size() > 0) {
                for (int i = 0; i < map.size(); i++) {
                    ContactUser cu = map.get(i);
                    SimpleUser su = cu.toSimpleUser();
                    if (su != null) {
                        UserCacheManager.getInstance().saveUserIfNotExist(su);
                    }
                }
            }
            return map;
        } else if (methodName.equals("searchUsersAcrossSubgroups")) {
            SortedMap<String, ContactUser> map = (SortedMap<String, ContactUser>) method.invoke(proxy, args);
            if (map != null && map.size() > 0) {
                for (int i = 0; i < map.size(); i++) {
                    ContactUser cu = map.get(i);
                    SimpleUser su = cu.toSimpleUser();
                    if (su != null) {
                        UserCacheManager.getInstance().saveUserIfNotExist(su);
                    }
                }
            }
            return map;
        } else if (methodName.equals("removeSuitFromMyStickers")) {
            //接服务器 移除后再删除本地stickerSuit
            String suitId = (String) args[0];
            // The local suit is deleted only when the server returns Boolean.TRUE. A null or false
            // result leaves the local row in place.
            Boolean removeSuc = (Boolean) method.invoke(proxy, args);
            if (removeSuc != null && removeSuc) {
                deleteStickerSuit(suitId);
            }
            return removeSuc;
        } else if (methodName.equals("removeStickerSuitFromDB")) {
            // Local only: the server is not called, and true is returned once the delete does not
            // throw.
            String suitId = (String) args[0];
            LogEx.d("delete", "befor called removeStickerSuitFromDB suitId= " + suitId);
            deleteStickerSuit(suitId);
            LogEx.d("delete", "end called removeStickerSuitFromDB suitId= " + suitId);
            return true;
        } else if (methodName.equals("storeStickerSuit2DB")) {
            // Setting mine to true before storing sets the flag that getDownloadStickers filters
            // on with mine=1.
            StickerSuit suit = (StickerSuit) args[0];
            suit.setMine(true);
            storeStickerSuit2DB(suit);
            return null;
        } else if (methodName.equals("getDownloadStickers")) {
            LogEx.d("EmojiLayout", "begor call getDownloadStickers");
            // Answered from the database alone into a fresh map, without calling the proxy.
            SortedMap<String, StickerSuit> result = new SortedMap<String, StickerSuit>();
            readLocalMyStickerSuit(result);
            LogEx.d("EmojiLayout", " after getDownloadStickers resutl size = " + result.size());
            return result;
        } else if (methodName.equals("updateSessonInfo")) {
            // Only the title from the server's entity is copied onto the in-memory entity with the
            // same id, which is then stored. An entity not held in memory is ignored, and the
            // server's object is what the caller receives.
            TopicEntity ve = (TopicEntity) method.invoke(proxy, args);
            if (ve != null) {
                SortedMap<String, TopicEntity> allTes = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
                if (allTes.containsKey(ve.getId())) {
                    TopicEntity te = allTes.get(ve.getId());
                    if (te != null) {
                        te.setTitle(ve.getTitle());
                    }
                    storeSession(te);
                    AcuServerUtils.notifySessionListChanged();
                }
            }
            return ve;
        } else if (methodName.equals("updateSessionIcon")) {
            // This works the same as updateSessonInfo but copies only the icon.
            TopicEntity ve = (TopicEntity) method.invoke(proxy, args);
            if (ve != null) {
                SortedMap<String, TopicEntity> allTes = com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity();
                if (allTes.containsKey(ve.getId())) {
                    TopicEntity te = allTes.get(ve.getId());
                    if (te != null) {
                        te.setIcon(ve.getIcon());
                    }
                    storeSession(te);
                    AcuServerUtils.notifySessionListChanged();
                }
            }
            return ve;
        } else if (methodName.endsWith("recallTopic")) {
            // Matched with endsWith, so any method name ending in recallTopic reaches this branch.
            // The original topic is deleted locally by id, and the server's replacement is saved.
            final TopicEntity te = (TopicEntity) args[0];
            final Topic o = (Topic) args[1];
            Topic nt = (Topic) method.invoke(proxy, args);
            ChatUtils.deleteTopic(o.getId());
            ChatUtils.saveTopic(nt);

            //如果 session 里有 撤回消息.
            if(nt != null && com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(te.getId())){
                te.setLastMsgRecalled(nt.isRecalled());
                te.setRecalledSequence(nt.getSequence());

                //先delete原对象，insert最新对象
                SessionDAOObject oaTemp = new SessionDAOObject();
                oaTemp.setId(te.getId());
                // query returns null when no row has this id. In that case only the add below
                // runs.
                oaTemp = (SessionDAOObject) sessionDao.query(oaTemp);
                if (oaTemp != null) {
                    sessionDao.delete(oaTemp);
                }
                SessionDAOObject oa = new SessionDAOObject();
                oa.fromSession(te);
                sessionDao.add(oa);

                // Reinserting at index 0 moves the session with the recalled message to the top of
                // the list.
                com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().insert(0, te.getId(), te);
                AcuServerUtils.notifySessionListChanged();
            }

            return nt;
        } else {
            // Unmatched method names are forwarded unchanged, and the proxied result is returned
            // as is.
            Object result = method.invoke(proxy, args);
            return result;
        }
        return null;
    }

    /**
     * Clears only the in-memory topic entity map and unregisters the session and sticker-suit DAOs
     * from the factory. The URL entity map and the launcher and topic DAOs are left as they are.
     */
    @Override
    public void reset() {
        doneFlag = false;
        com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().clear();
        DAOFactory.getInstance().removeDAO(SessionDAO.class);
        DAOFactory.getInstance().removeDAO(StickerSuitDAO.class);
    }

    boolean doneFlag=false;

    private void resetSessionUnread(Session s) throws DAOException {
    }

    /**
     * The session row is deleted outside the transaction. Only the topic and media-topic deletes
     * for this session id share it.
     */
    private void deleteSession(final TopicEntity te) throws DAOException {

        SessionDAOObject oa = new SessionDAOObject();
        oa.setId(te.getId());
        sessionDao.delete(oa);
        if (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().containsKey(te.getId())) {
            com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity().remove(te.getId());
        }

        MediaTopicDAO mediaTopicDAO = DAOFactory.getInstance().getDAO(MediaTopicDAO.class);
        SQLiteDatabase db = sessionDao.getDb();
        db.beginTransaction();
        topicDAO.deleteBySQL("SID=?", new String[]{te.getId()});
        mediaTopicDAO.deleteBySQL("SID=?", new String[]{te.getId()});
        // Marking the transaction successful before endTransaction commits both deletes together.
        // Without this call, endTransaction would roll them back.
        db.setTransactionSuccessful();
        db.endTransaction();
        // Runs after the transaction has ended, so the launcher removal is not part of it.
        deleteRelationLauncher(te.getId());
    }

    /**
     * An empty map writes nothing and opens no transaction. Otherwise every entity row, along with
     * any forced launcher, is added in one transaction.
     */
    private void storeSessions(SortedMap<String, TopicEntity> teMap) throws DAOException {
        if (teMap.size() > 0) {
            SQLiteDatabase db = sessionDao.getDb();
            SessionDAOObject ddo = null;
            db.beginTransaction();
            for (TopicEntity teTemp : teMap.values()) {
                ddo = new SessionDAOObject();
                ddo.fromSession(teTemp);
                sessionDao.add(ddo);
                // Only entities whose permission forces them onto the springboard get a launcher
                // row.
                if (teTemp.getPerm() !=null &&teTemp.getPerm().getAddToSpringboard() == TopicEntity.Permission.ADDTOSPRINGBOARD_FORCE) {
                    addRelationLauncher(teTemp);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * A null entity or a null id returns without writing. Otherwise the session row and any forced
     * launcher are added in one transaction.
     */
    private void storeSession(TopicEntity te) throws DAOException {

        if (te == null || te.getId() == null) {
            return;
        }
        SQLiteDatabase db = sessionDao.getDb();

        db.beginTransaction();
        SessionDAOObject oa = new SessionDAOObject();
        oa.fromSession(te);
        sessionDao.add(oa);
        if (te.getPerm() != null && te.getPerm().getAddToSpringboard() == TopicEntity.Permission.ADDTOSPRINGBOARD_FORCE) {
            addRelationLauncher(te);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The launcher is built from the entity with toRelationUrlEntity, persisted, placed in the
     * runtime URL map under its own id, and then announced to the launcher list.
     */
    private void addRelationLauncher(TopicEntity te) throws DAOException {
        UrlEntity ue = te.toRelationUrlEntity();
        LauncherDAO launcherDAO = DAOFactory.getInstance().getDAO(LauncherDAO.class);
        LauncherDAOObject launcherDaoObj = new LauncherDAOObject();
        launcherDaoObj.fromLauncher(ue);
        launcherDAO.add(launcherDaoObj);
        com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().put(ue.getId(), ue);
        AcuServerUtils.notifyLauncerLsitChanged();
    }

    /**
     * The topic entity id is used as the launcher id, both for the table lookup and for the
     * runtime map key. The row is deleted only if the query finds one, and the list notification
     * is sent only when a map entry was removed.
     */
    private void deleteRelationLauncher(String teid) throws DAOException {
        //TODO 确认是否需要删除urlentiyt
        LauncherDAO launcherDAO = DAOFactory.getInstance().getDAO(LauncherDAO.class);
        LauncherDAOObject launcherDaoObj = new LauncherDAOObject();

        launcherDaoObj.setId(teid);
        launcherDaoObj = (LauncherDAOObject) launcherDAO.query(launcherDaoObj);
        if (launcherDaoObj != null) {
            launcherDAO.delete(launcherDaoObj);
        }

        if (com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().containsKey(teid)) {
            com.lornevo.runtime.Runtime.getInstance().getAllUrlEntity().remove(teid);
            AcuServerUtils.notifyLauncerLsitChanged();
        }
    }

    /**
     * Forwards the call and casts the result. Nothing is stored or cached here.
     */
    private SortedMap<String, Session> getAllSessionsFromServer(Object proxy, Method method, Object[] args) throws Throwable {

        SortedMap<String, Session> result = (SortedMap<String, Session>) method.invoke(proxy, args);

        return result;
    }

    /**
     * Reads sessions newest first by UPDATETIME and puts each into the given map by id, replacing
     * any entry with the same id. It returns the same map it was given.
     */
    private SortedMap<String, TopicEntity> readAllSessionsFromLocal(final SortedMap<String, TopicEntity> result) throws DAOException {
        sessionDao.queryBySQL("SELECT * FROM SESSION_V_7 ORDER BY UPDATETIME DESC", null, new DAO.DAOIterator() {
            @Override
            public boolean iterator(DAOObject daoObject) throws DAOException {
                TopicEntity te = ((SessionDAOObject) daoObject).toSession();

                // Finds the topic at exactly the latest sequence. With latest sequence L, the
                // range is SEQ <= L and SEQ > L-1 when L > 1, otherwise SEQ > 0. For example, L=10
                // gives the range (9,10], so mcseq becomes 10 only if topic 10 is stored. L=0
                // gives the empty range (0,0], which leaves mcseq unchanged.
                topicDAO.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE SID=? AND SEQ<=? AND SEQ>? ORDER BY SEQ DESC LIMIT ?",
                        new String[]{te.getId(), String.valueOf(te.getLastestSequence()), String.valueOf(te.getLastestSequence() - (te.getLastestSequence() <= 1 ? (te.getLastestSequence()) : 1)), String.valueOf(1)}, new DAO.DAOIterator() {
                            @Override
                            public boolean iterator(DAOObject daoObject) {
                                Topic t = ((TopicDAOObject) daoObject).toTopic();
                                te.setMcseq(t.getSequence());

                                return true;
                            }

                        });

                // The entity is stored only after the inner topic query, so mcseq is already set
                // when it enters the map.
                result.put(te.getId(), te);
                return true;
            }
        });
        return result;
    }


    /**
     * An empty map writes nothing and opens no transaction. Otherwise all launchers are added in
     * one transaction on the launcher DAO's database.
     */
    private void storeLaunchers(SortedMap<String, UrlEntity> uesMap) throws DAOException {

        if (uesMap.size() > 0) {
            SQLiteDatabase db = launcherDao.getDb();
            db.beginTransaction();
            LauncherDAOObject oa = null;
            for (UrlEntity ue : uesMap.values()) {
                oa = new LauncherDAOObject();
                oa.fromLauncher(ue);
                launcherDao.add(oa);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    private SortedMap<String, UrlEntity> readAllLaunchersFromLocal(final SortedMap<String, UrlEntity> result) throws DAOException {
        // Reads launchers oldest first by UPDATETIME, so a later row with a repeated id replaces
        // an earlier one in the map.
        launcherDao.queryBySQL("SELECT * FROM LAUNCHER_V_2 ORDER BY UPDATETIME ASC", null, new DAO.DAOIterator() {
            @Override
            public boolean iterator(DAOObject daoObject) {
                UrlEntity te = ((LauncherDAOObject) daoObject).toLauncher();
                result.put(te.getId(), te);
                return true;
            }
        });
        return result;
    }

    /**
     * Builds the sync request from the given maps. There is one entry per topic entity, plus one
     * per launcher not tied to a topic entity. A tied launcher is covered by its entity's entry.
     */
    private EntityData[] getSyncParam(SortedMap<String, TopicEntity> allTesClone, SortedMap<String, UrlEntity> allUesClone) {

        List<EntityData> result = new ArrayList<EntityData>();

        // Both maps are walked by position. For example, 3 entities and 2 launchers, one of which
        // has a TeId, give an array of 4 entries.
        for (int i = 0; i < allTesClone.size(); i++) {
            TopicEntity te = allTesClone.get(i);
            EntityData ed = new EntityData();
            ed.fromTopicEntity(te);
            result.add(ed);
        }
        for (int i = 0; i < allUesClone.size(); i++) {
            UrlEntity ue = allUesClone.get(i);
            if (ue.getTeId() == null) { //只有not Topic relation launcher
                EntityData ed = new EntityData();
                ed.fromUrlEntity(ue);
                result.add(ed);
            }
        }

        // toArray fills the exactly sized array in list order: entities first, then the unattached
        // launchers.
        EntityData[] datas = new EntityData[result.size()];
        result.toArray(datas);
        return datas;
    }

    //计算 单聊

    private List<TopicRead> getReadSyncParam(SortedMap<String, TopicEntity> allTes) {
        // currentUserId stays null when there is no current user. In that case every non-null
        // participant id counts as the other user.
        String currentUserId = null;
        if (com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null) {
            currentUserId = com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId();
        }

        List<TopicRead> result = new ArrayList<TopicRead>();
        for (int i = 0; i < allTes.size(); i++) {
            TopicEntity te = allTes.get(i);
            if ("singlechat".equals(te.getType())) {
                TopicRead tr = new TopicRead();
                tr.setTopicEntityId(te.getId());
                // The last participant id that differs from the current user wins. For example,
                // ids [me, u2] give u2. If every id is the current user's, the TopicRead is still
                // added with no user id.
                for (String pId: te.getpIds()) {
                    if (pId != null && !pId.equals(currentUserId)) {
                        tr.setUserId(pId);
                    }
                }
                result.add(tr);
            }
        }
        return result;
    }

    //test print data
    private void printAllLocalSessions() throws DAOException {
        // Logs the title and id of each stored session, newest first.
        sessionDao.queryBySQL("SELECT * FROM SESSION_V_7 ORDER BY UPDATETIME DESC", null, new DAO.DAOIterator() {
            @Override
            public boolean iterator(DAOObject daoObject) {
                TopicEntity te = ((SessionDAOObject) daoObject).toSession();
                LogEx.d(TAG, "te title = " + te.getTitle() + "   teId = " + te.getId());
                return true;
            }
        });

    }

    /**
     * Logs the title and id of each stored launcher, oldest first.
     */
    private void printAllLocalLaunchers() throws DAOException {

        launcherDao.queryBySQL("SELECT * FROM LAUNCHER_V_2 ORDER BY UPDATETIME ASC", null, new DAO.DAOIterator() {
            @Override
            public boolean iterator(DAOObject daoObject) {
                UrlEntity ue = ((LauncherDAOObject) daoObject).toLauncher();
                LogEx.d(TAG, "ue title = " + ue.getTitle() + "   ueId = " + ue.getId());

                return true;
            }
        });
    }

    /**
     * A DAOException is caught and printed, so this logging cannot fail the read-sync branch that
     * calls it.
     */
    private void printAllLocalTopicRead() {
        TopicReadDAO topicReadDAO = DAOFactory.getInstance().getDAO(TopicReadDAO.class);
        try {
            topicReadDAO.queryBySQL("SELECT * FROM TOPICREAD_V_1", null, new DAO.DAOIterator() {
                @Override
                public boolean iterator(DAOObject daoObject) {
                    TopicRead tr = ((TopicReadDAOObject) daoObject).getTopicRead();
                    LogEx.d(TAG, "topicread teid = " + tr.getTopicEntityId() + "  userId = " + tr.getUserId() + "  seq = " + tr.getSequence());
                    return true;
                }
            });
        } catch (DAOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The suit is stored as given. The caller sets the mine flag beforehand.
     */
    private void storeStickerSuit2DB(StickerSuit suit) throws DAOException {
        StickerSuitDAOObject ddo = new StickerSuitDAOObject();
        ddo.fromStickerSuit(suit);
        stickerSuitDAO.add(ddo);

    }

    /**
     * Deletes by a raw ID=? condition rather than through a DAO object with only its id set, as
     * deleteStickerSuit does.
     */
    private void deleteSticker(String suitId) throws DAOException {
        stickerSuitDAO.deleteBySQL("ID=?", new String[]{suitId});

    }

    /**
     * Fills the given map with suits stored with mine=1. The count comes from queryBySQL's return
     * value rather than from the size of the map.
     */
    private int readLocalMyStickerSuit(final SortedMap<String, StickerSuit> mmap) throws DAOException {

        int count = stickerSuitDAO.queryBySQL("SELECT * FROM STICKERSUIT_V_2 WHERE mine=? ",
                new String[]{String.valueOf(1)}, new DAO.DAOIterator() {
                    @Override
                    public boolean iterator(DAOObject daoObject) {
                        StickerSuit ss = ((StickerSuitDAOObject) daoObject).toStickerSuit();
                        mmap.put(ss.getId(), ss);
                        LogEx.d("myStickerDB", "stickerTitle = " + ss.getTitle());
                        return true;
                    }
                }).size();
        return count;
    }

    /**
     * Public so it can be called directly. Both sticker-removal branches use it to delete through
     * a DAO object that has only its id set.
     */
    public void deleteStickerSuit(String suitId) throws DAOException {
        StickerSuitDAOObject stickerSuitDAOObject = new StickerSuitDAOObject();
        stickerSuitDAOObject.setId(suitId);
        stickerSuitDAO.delete(stickerSuitDAOObject);
    }
}
