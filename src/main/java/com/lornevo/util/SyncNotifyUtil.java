/*
 * Decides after a resync whether a missed-message notification should be raised, by checking the
 * sync events against the cached topics. It also offers a notification-bar refresh through
 * DataUtil.
 */
package com.lornevo.util;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.UpdateTopicEntityEvent;
import com.lornevo.runtime.Runtime;

import java.util.List;

import org.util.SortedMap;

public class SyncNotifyUtil {
	public static final String TAG = "SyncNotifyUtil";

	public static void syncNotifyLogical() {
		DataUtil.dealWithRefreshNotify();// 刷新通知栏
	}

	public static boolean isContainsMissedNotifyPreHandleSync(List<Event> events) {
		LogEx.d(TAG, "dealWithNotifyAfterReSync()");
		boolean isAddTopicEventContain = false;
		boolean isHaveNewMissedTopic = false;
		
		SortedMap<String, TopicEntity> allTopicEntity = Runtime.getInstance().getAllTopicEntity();
		
		// The scan stops at the first AddTopicEvent or the first qualifying update, so whichever
		// comes first decides the result.
		for (Event event : events) {

			if (event instanceof AddTopicEvent) {// 本次同步有群加入时不发通知
				isAddTopicEventContain = true;
				LogEx.d(TAG, "dealWithNotifyAfterReSync() contains AddTopicEvent will return");
				break;
			} else if (event instanceof UpdateTopicEntityEvent) { // 是否有未读消息的群
				UpdateTopicEntityEvent edit = (UpdateTopicEntityEvent) event;
				String teId = edit.teId;
				
				if (allTopicEntity.containsKey(teId)) {
					TopicEntity te = allTopicEntity.get(teId);
					String userId = Runtime.getInstance().getCurrentUser() != null ? Runtime.getInstance().getCurrentUser().getId() : null; // 当前账号ID
					String messageUserId = edit.latestMessageUserId; // 最后消息人ID
					Long lastestSequence = edit.lastestSequence; // 群内消息最大ID
					// A topic counts as missed when a user is logged in, the latest message came
					// from someone else, the new sequence exceeds the cached one, and the topic is
					// not in the do-not-disturb set. For example, user u1, sender u2 and sequence
					// 12 against a cached 10 gives true.
					isHaveNewMissedTopic = userId != null && !userId.equals(messageUserId) && lastestSequence != null && lastestSequence > te.getLastestSequence() && !Runtime.getInstance().getDoNotDisturbSet().contains(teId);
					if (isHaveNewMissedTopic) {
						LogEx.d(TAG, "dealWithNotifyAfterReSync() hava missed topic will break and will notify later");
						break;
					}
				}
			}
		}
		
		LogEx.d(TAG, "dealWithNotifyAfterReSync() isAddTopicEventContain == " + isAddTopicEventContain + " isHaveNewMissedTopic == " + isHaveNewMissedTopic);

		// True only when no AddTopicEvent was seen and a missed topic was found.
		return isAddTopicEventContain || !isHaveNewMissedTopic ? false : true;
	}

}
