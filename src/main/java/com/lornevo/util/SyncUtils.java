/*
 * Applies the extra data returned with a sync to local state. dealWithDataAfterSync passes the
 * events to AcuServerSyncUtils to collect topic read times for the server. It then stores account
 * permissions in shared preferences, advances the note time, and applies per-topic read times from
 * the "rue" array to the cached topics, the open screens and the session table. refreshNoteTime
 * repeats only the note-time step.
 */
package com.lornevo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lornevo.data.AccountPerm;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

public class SyncUtils {
	private static final String TAG = AcuServerSyncUtils.class.getName();

	public static void dealWithDataAfterSync(JsonObject dataPool, List<Event> events) {
		LogEx.d(TAG, "dealWithDataAfterSync() ");
		Event[] arrEvent = new Event[events.size()];
		events.toArray(arrEvent);
		// Given to dealWithServerTeAndLocalTeAfterSync as topic id to read time; only a non-empty
		// map is sent to the server.
		SortedMap<String, Long> teidRsTimeMap = new SortedMap<>();
		AcuServerSyncUtils.dealWithServerTeAndLocalTeAfterSync(arrEvent, teidRsTimeMap);
		if (teidRsTimeMap.size() > 0) {
			DataUtil.updateReadTopicByMultiple2Server(teidRsTimeMap);
		}
		JsonElement accountPermElt = dataPool.get("perm");
		if (accountPermElt != null && accountPermElt.isJsonObject()) {
			AccountPerm accountPerm = new AccountPerm();
			accountPerm.fromJsonObject(accountPermElt.getAsJsonObject());
			SharedPreferences sharedPreferences = Runtime.getInstance().getContext().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
			try {
				// A failed save is only printed, and the in-memory flag below is still applied.
				ObjectPersistent.saveObject(sharedPreferences, accountPerm, "accountPerm");
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}

			if (accountPerm.getSearchInCompanyRelation() != null) {
				AppBuffer.searchInCompanyRelation = accountPerm.getSearchInCompanyRelation();
			}
		}

		JsonElement noteTimeJE = dataPool.get("noteTime");
		if (noteTimeJE != null) {
			long currentNoteTime = noteTimeJE.getAsLong();
			// The note time only moves forward, and a refresh broadcast goes out only if it is
			// also newer than the current note time. For example, latest 100, current 150 and
			// incoming 120 stores 120 with no broadcast.
			if (currentNoteTime > NoteUtil.getLatestNoteTime()) {

				NoteUtil.updateLatestNoteTime(currentNoteTime);
				if (currentNoteTime > NoteUtil.getCurrentNoteTime()) {
					NoteUtil.sendBroadcast2RefreshTimeLineState();
				}

			}
		}
		JsonElement rueJE = dataPool.get("rue");
		if (rueJE != null && rueJE.isJsonArray()) {
			JsonArray rstimeJA = rueJE.getAsJsonArray();
			// Each entry must be an object with a non-null teId and rstime; other entries are
			// skipped.
			for (int i = 0; i < rstimeJA.size(); i++) {
				JsonElement je = rstimeJA.get(i);
				if (je != null && je.isJsonObject()) {
					JsonObject jo = je.getAsJsonObject();
					JsonElement teIdJe = jo.get("teId");
					String teId = null;
					if (teIdJe != null && !teIdJe.isJsonNull()) {
						teId = teIdJe.getAsString();
					}
					JsonElement rstimeJe = jo.get("rstime");
					Long rstime = null;
					if (rstimeJe != null && !rstimeJe.isJsonNull()) {
						rstime = rstimeJe.getAsLong();
					}
					if (teId != null && rstime != null) {
						handlerWithRstimeLogical(teId, rstime);
					}
				}
			}
		}
	}

	private static void handlerWithRstimeLogical(String teId, Long rstime) {

		Log.d(TAG, "handlerWithRstimeLogical: ");
		if (teId != null && rstime != null) {

			// Only topics already held in the runtime are updated.
			if (Runtime.getInstance().getAllTopicEntity().containsKey(teId)) {
				TopicEntity te = Runtime.getInstance().getAllTopicEntity().get(teId);
				// Read times never move backwards: an rstime of 50 against a stored 60, or an
				// equal one, changes nothing.
				if (te != null && rstime <= te.getRstime()) return;
				if (te != null) {
					te.setRstime(rstime);
					// The read count sequence is set to the MAX_MYREADCOUNTSEQ constant together
					// with the new read time.
					te.setMyReadCountSeq(AcuServerConstant.MAX_MYREADCOUNTSEQ);
				}
				// Only topics whose screen is active get a TYPE_TOPICREAD event, so the UI can
				// update.
				if (Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId)) {
					Log.d(TAG, "handlerWithRstimeLogical: will send event TYPE_TOPICREAD to activity te teid == " + teId);
					List<Event> events = new ArrayList<>();
					SessionChangedEvent event = new SessionChangedEvent();
					event.setSessionId(teId);
					event.setActionCode(Event.TYPE_TOPICREAD);
					events.add(event);
					EventManager.getInstance().processUIEvents(events);

				}
				try {
					// Database errors are printed and do not stop the remaining rue entries.
					updateSessionDB(te);
				} catch (DAOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Replaces the stored session row: the row with the topic's id is looked up and deleted if
	 * present, then a new row built from the topic is added.
	 */
	private static void updateSessionDB(TopicEntity te) throws DAOException {
		LogEx.d(TAG, "updateSession()");
		SessionDAO sessionDAO = DAOFactory.getInstance().getDAO(SessionDAO.class);
		SessionDAOObject sessionDAO2Delete = new SessionDAOObject();
		sessionDAO2Delete.setId(te.getId());

		SessionDAOObject sessionDAOObject2Update = (SessionDAOObject) sessionDAO.query(sessionDAO2Delete);

		if (sessionDAOObject2Update != null) {
			sessionDAO.delete(sessionDAOObject2Update);
		}

		SessionDAOObject sessionDAO2Add = new SessionDAOObject();
		sessionDAO2Add.fromSession(te);
		sessionDAO.add(sessionDAO2Add);
		// The sender of the latest message is also put into the user cache if absent.
		if (te.getLatesMsgUser() != null) {
            LogEx.d(TAG, "updateSession() LatesMsgUser != null and the name==== " + te.getLatesMsgUser().getName());
            UserCacheManager.getInstance().saveUserIfNotExist(te.getLatesMsgUser());
        }
	}

	public static void refreshNoteTime(JsonObject dataPool) {
        LogEx.d(TAG, "dealWithDataAfterSync() ");
        JsonElement noteTimeJE = dataPool.get("noteTime");
        if (noteTimeJE != null) {
            long currentNoteTime = noteTimeJE.getAsLong();
            if (currentNoteTime > NoteUtil.getLatestNoteTime()) {

                NoteUtil.updateLatestNoteTime(currentNoteTime);
                if (currentNoteTime > NoteUtil.getCurrentNoteTime()) {
                    NoteUtil.sendBroadcast2RefreshTimeLineState();
                }

            }
        }
    }

}
