/*
 * Static helpers that wrap one UI event in a one-element list and pass it to the EventManager
 * singleton's processUIEvents. They also clip preview text, build a robot request URL, and gather
 * every topic and URL entity held by the Runtime singleton into one array. The class holds no
 * state, and each call builds its own list.
 */
package com.lornevo.util;

import com.lornevo.data.EntityData;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.messagecenter.event.StickerSuitChangedEvent;
import com.lornevo.runtime.Runtime;

import java.util.ArrayList;
import java.util.List;

public class AcuServerUtils {
	
	/**
	 * Sends a bare session-list event with no type or id set.
	 */
	public static void notifySessionListChanged() {
		List<Event> evtList = new ArrayList<Event>(1);
		evtList.add(new SessionListChangedEvent());
		EventManager.getInstance().processUIEvents(evtList);
	}
	
	/**
	 * Same event, tagged with a type code and an id so receivers can tell which entry changed;
	 * both values pass through unchecked.
	 */
	public static void notifySessionListChanged(int eventType, String teId) {
		List<Event> evtList = new ArrayList<Event>(1);
		SessionListChangedEvent evt = new SessionListChangedEvent();
		evt.setEventType(eventType);
		evt.setTeId(teId);
		evtList.add(evt);
		EventManager.getInstance().processUIEvents(evtList);
	}
	
	public static void notifyLauncerLsitChanged() {
		List<Event> evtList = new ArrayList<Event>(1);
		evtList.add(new SpringboardChangedEvent());
		EventManager.getInstance().processUIEvents(evtList);
	}
	
	/**
	 * Springboard event carrying a type code, an id and its kind string.
	 */
	public static void notifyLauncerLsitChanged(int type, String ueId, String ueType) {
		List<Event> evtList = new ArrayList<Event>(1);
		SpringboardChangedEvent evt = new SpringboardChangedEvent();
		evt.setType(type);
		evt.setUeId(ueId);
		evt.setUeType(ueType);
		evtList.add(evt);
		EventManager.getInstance().processUIEvents(evtList);
	}

	/**
	 * proNum is boxed, so a null count passes through to the event unchanged.
	 */
	public static void notifyStickerSuitListChanged(String categoryId, String suitId, Integer proNum) {
		List<Event> evtList = new ArrayList<Event>(1);
		StickerSuitChangedEvent evt = new StickerSuitChangedEvent();
		evt.setCategoryId(categoryId);
		evt.setSuitId(suitId);
		evt.setProNum(proNum);
		evtList.add(evt);
		EventManager.getInstance().processUIEvents(evtList);
	}
	
	/**
	 * Trims first, then clips to 1000 characters; null in gives null out. For example, a
	 * 1500-character string with surrounding spaces is trimmed, then its first 1000 characters are
	 * returned.
	 */
	public static String getShortLatestText(String latestText) {
		String shortLatestText = null;
		if (latestText != null) {
			latestText = latestText.trim();
			if (latestText.length() > 1000) {
				shortLatestText = latestText.substring(0, 1000); //clip latest text
			} else {
				shortLatestText = latestText;
			}
		}
		return shortLatestText;
	}

	/**
	 * 
	 * @return robot request url on the AcuChat server 
	 */
	public static String getRobotRequestMapping(String teId) {
		StringBuffer buff = new StringBuffer();
		// teId is appended without encoding; a null teId appends the literal text "null".
		buff.append(Conf.getAcuChatServer()).append("/rest/apis/robot/read?id=").append(teId);
		return buff.toString();
	}


	
	public static EntityData[] getSyncEntityData() {
		
		// Topic entities are added first, then URL entities, each in Runtime list order; empty
		// lists give a zero-length array.
		List<EntityData> allEntityData = new ArrayList<EntityData>();
		
		for (int i=0; i<Runtime.getInstance().getAllTopicEntity().size(); i++) {
			TopicEntity topicEntity = Runtime.getInstance().getAllTopicEntity().get(i);
			EntityData entityData = new EntityData();
			entityData.fromTopicEntity(topicEntity);
			allEntityData.add(entityData);
		}
		
		for (int i=0; i<Runtime.getInstance().getAllUrlEntity().size(); i++) {
			UrlEntity urlEntity = Runtime.getInstance().getAllUrlEntity().get(i);
			EntityData entityData = new EntityData();
			entityData.fromUrlEntity(urlEntity);
			allEntityData.add(entityData);
		}
		
		// Passing a correctly sized array lets toArray fill it instead of allocating another.
		EntityData[] syncEntityData = new EntityData[allEntityData.size()];
		allEntityData.toArray(syncEntityData);
		
		return syncEntityData;
	}
}
