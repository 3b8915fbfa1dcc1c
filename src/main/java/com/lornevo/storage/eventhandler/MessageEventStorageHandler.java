package com.lornevo.storage.eventhandler;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionChangedEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.eventhandler.db.MessageEventDBHelper;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.SortedTopicMap;

import java.util.ArrayList;
import java.util.List;

import org.exception.MException;

/**
 * Message events: 11 a message was added, 13 one changed (a recall), 21 a member read a chat up
 * to a sequence. Messages are stored, put in the open chat's message map and the chat's latest
 * message and unread count follow; the open chat screen gets a SessionChangedEvent (21 for a
 * read mark).
 */
public class MessageEventStorageHandler extends MessageEventDBHelper {

	@Override
	public void handleEvent(Event event) throws MException {
		int type = event.getType();
		if (type == Event.TYPE_TOPICREAD) {
			TopicRead tr = getTopicReadFromEvent(event);
			if (tr != null) {
				ChatUtils.updateTopicRead(tr.getTopicEntityId(), tr.getUserId(), tr.getSequence());
				notifySessionChanged(tr.getTopicEntityId(), 21, tr);
			}
			return;
		}
		Topic topic = getTopicFromEvent(event, type);
		if (topic == null) {
			return;
		}
		String teId = topic.getTopicEntityId();
		ChatUtils.saveTopic(topic);
		ChatUtils.saveMediaTopic(topic);
		// An open chat shows a new message, and a changed one it has loaded.
		SortedTopicMap<String, Topic> topics = Runtime.getInstance().getActiveTopicEntitiess().get(teId);
		boolean shown = topics != null && (type == Event.TYPE_ADDTOPIC || topics.containsKey(topic.getId()));
		if (shown) {
			synchronized (topics) {
				topics.put(topic.getId(), topic);
			}
		}
		if (type == Event.TYPE_ADDTOPIC) {
			boolean isCurActive = AppBuffer.curViewTopicEntity != null && teId.equals(AppBuffer.curViewTopicEntity.getId());
			SimpleUser me = Runtime.getInstance().getCurrentUser();
			ChatUtils.updateSessionForNewTopic(topic, isCurActive, me != null && me.getId().equals(topic.getUserId()));
		} else if (topic.isRecalled()) {
			// Quotes of the message now show it recalled, and so does the chat list when it was
			// the latest.
			ChatUtils.updateReplyMessage(teId, true, topic.getSequence());
			TopicEntity te = Runtime.getInstance().getAllTopicEntity().get(teId);
			if (te != null) {
				te.setLastMsgRecalled(true);
				te.setRecalledSequence(topic.getSequence());
				updateSession(te);
				AcuServerUtils.notifySessionListChanged(type, teId);
			}
		}
		if (shown) {
			notifySessionChanged(teId, 0, topic.getId());
		}
	}

	private void notifySessionChanged(String teId, int actionCode, Object obj) {
		if (!Runtime.getInstance().getActiveTopicEntitiess().containsKey(teId)) {
			return;
		}
		List<Event> events = new ArrayList<Event>(1);
		SessionChangedEvent changed = new SessionChangedEvent();
		changed.setSessionId(teId);
		changed.setActionCode(actionCode);
		changed.setObj(obj);
		events.add(changed);
		EventManager.getInstance().processUIEvents(events);
	}
}
