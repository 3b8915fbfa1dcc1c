package com.lornevo.storage.eventhandler;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.DeleteTopicEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.messagecenter.event.ShareLocationEvent;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.db.SessionEventDBHelper;
import com.lornevo.util.AcuServerSyncUtils;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LocationChatUtil;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

/**
 * Chat events: 1 a chat was added (or sent again whole), 2 some of its fields changed, 3 it was
 * deleted, 101 the number of members sharing their location in it changed, 301 the account's
 * services changed. The chat list is told of each change; an open chat screen of a changed or
 * deleted chat is told too.
 */
public class SessionEventStorageHandler extends SessionEventDBHelper {
	private static final String TAG = "SessionEventStorageHandler";

	@Override
	public void handleEvent(Event event) throws MException {
		SortedMap<String, TopicEntity> allTes = Runtime.getInstance().getAllTopicEntity();
		switch (event.getType()) {
		case Event.TYPE_ADDTOPICENTITY: {
			TopicEntity te = ((AddTopicEntityEvent) event).getTopicEntity();
			if (te == null) {
				return;
			}
			TopicEntity localTe = allTes.get(te.getId());
			if (localTe != null) {
				// What was read here stays read.
				AcuServerSyncUtils.compareServerTeWithLocalTe(localTe, te);
				updateSession(te);
			} else {
				addSession(te);
			}
			allTes.put(te.getId(), te);
			DataUtil.storeParties(te.getParticipants(), null);
			AcuServerUtils.notifySessionListChanged(event.getType(), te.getId());
			break;
		}
		case Event.TYPE_UPDATE_TOPIC_ENTITY: {
			UpdateTopicEntityEvent update = (UpdateTopicEntityEvent) event;
			TopicEntity te = allTes.get(update.teId);
			if (te == null) {
				LogEx.d(TAG, "update of an unknown chat " + update.teId);
				return;
			}
			update.updateNewParame(te);
			updateSession(te);
			AcuServerUtils.notifySessionListChanged(event.getType(), te.getId());
			if (Runtime.getInstance().getActiveTopicEntitiess().containsKey(te.getId())) {
				List<Event> events = new ArrayList<Event>(1);
				SessionChangedEvent changed = new SessionChangedEvent();
				changed.setSessionId(te.getId());
				changed.setActionCode(101);
				changed.setObj(te);
				events.add(changed);
				EventManager.getInstance().processUIEvents(events);
			}
			LocationChatUtil.dealWithRealtimeLocationAfterRecivedUpdateTopicEntityOrShareLocationEvent(te.getId(), te.getShareLocation());
			break;
		}
		case Event.TYPE_DELETETOPICENTITY: {
			String teId = ((DeleteTopicEntityEvent) event).getTeId();
			deleteSessionAndRelationData(teId);
			TopicEntity te = allTes.remove(teId);
			if (Runtime.getInstance().getTopDataMap().remove(teId) != null) {
				DataUtil.updateTopEntity(Runtime.getInstance().getTopDataMap());
			}
			AcuServerUtils.notifySessionListChanged(event.getType(), teId);
			if (Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId)) {
				Intent intent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
				intent.putExtra("type", 101);
				intent.putExtra("teId", teId);
				LocalBroadcastManager.getInstance(Runtime.getInstance().getContext()).sendBroadcast(intent);
			}
			if (te != null && (te.getUnread() + te.getTempUnread()) > 0) {
				DataUtil.dealWithRefreshNotify();
			}
			break;
		}
		case Event.TYPE_SHARELOCATIONEVENT_EVENT: {
			ShareLocationEvent share = (ShareLocationEvent) event;
			LocationChatUtil.dealWithShareLocationEvent(share.getTeId(), share.getShareLocationNum(), share.getList());
			LocationChatUtil.dealWithRealtimeLocationAfterRecivedUpdateTopicEntityOrShareLocationEvent(share.getTeId(), share.getShareLocationNum());
			break;
		}
		case Event.TYPE_SERVICE_PER_CHANGED_EVENT:
			// The cached service list is stale; the services screen fetches it again.
			AppBuffer.servicePerDaos.clear();
			break;
		default:
			break;
		}
	}
}
