/*
 * Shared helpers for message storage handlers. They pull a Topic or TopicRead out of an event,
 * build a single-chat session from a message's author, rewrite session rows, and delete or look up
 * messages through the DAOs from DAOFactory.
 */
package com.lornevo.storage.eventhandler.db;

import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SingleSession;
import com.lornevo.data.TopicRead;
import com.lornevo.data.msgs.Message;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.TopicReadEvent;
import com.lornevo.messagecenter.event.UpdateTopicEvent;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.MessageDAO;
import com.lornevo.storage.dao.MessageDAOObject;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.eventhandler.EventStorageHandler;

public abstract class MessageEventDBHelper extends EventStorageHandler {
	
	/**
	 * The branch is chosen by the oldType argument, not by event.getType(). The caller must pass
	 * the type that matches the event's real class, or the cast throws ClassCastException. Any
	 * other type returns null.
	 */
	protected Topic getTopicFromEvent(Event event, int oldType) {
		switch (oldType) {
		case Event.TYPE_ADDTOPIC:{ // add topic event
			AddTopicEvent addEvent = (AddTopicEvent) event;
			return addEvent.getTopic();
		}
		case Event.TYPE_UPDATETOPIC:{ // update topic event
			UpdateTopicEvent updateEvent = (UpdateTopicEvent) event;
			return updateEvent.getTopic();
		}
		default:
			break;
		}
		return null;
	}
	/**
	 * Unlike getTopicFromEvent, this reads the type from the event itself and returns null for
	 * anything but a topic-read event.
	 */
	protected TopicRead getTopicReadFromEvent(Event event) {
		int eventType = event.getType();
		// 21: topic read event
		if(Event.TYPE_TOPICREAD == eventType) {
			TopicReadEvent topicReadEvent = (TopicReadEvent) event;
			return topicReadEvent.getTopicRead();
		}
		
		return null;
	}
	
	protected void addSingleSession(SingleSession s) throws DAOException{
		
	}
	
	/**
	 * The session is keyed by the sender's id. The message's own session id is also overwritten
	 * with that id. For example, a message from author "u1" gives a session whose id, receiver id
	 * and message session id are all "u1", with the author's name as title. The author must be
	 * non-null.
	 */
	protected SingleSession makeSingleSession(Message m) {
		SimpleUser sender = m.getAuthor();
		m.setSessionId(sender.getId());
		SingleSession s = new SingleSession() ;
		s.setAuthor(sender);
		s.setType(Session.TYPE_SINGLECHAT);
		s.setUnread(0);//重设为0
		s.setComeFrom(m.getTerminal());
		s.setTitle(sender.getName());
		s.setReceiverName(sender.getName());
		s.setId(sender.getId());
		s.setReceiverId(sender.getId());
		s.setTime(m.getTime());
		s.setPermission(new Session.Permission());
		return s;
	}

	protected void updateSession(String newestMessage, Message m, int unread) throws DAOException{
		
	}
	
	/**
	 * The row is replaced rather than updated: any row with the entity's id is deleted, then a
	 * fresh row built from the whole entity is added.
	 */
	protected void updateSession(TopicEntity te) throws DAOException{
		SessionDAO sd = DAOFactory.getInstance().getDAO(SessionDAO.class);
		SessionDAOObject obj = new SessionDAOObject();
		obj.setId(te.getId());
		SessionDAOObject objQueryed = (SessionDAOObject) sd.query(obj);
		if(objQueryed != null) {
			sd.delete(objQueryed);
		}
		objQueryed = new SessionDAOObject();
		objQueryed.fromSession(te);
		sd.add(objQueryed);
	}
	
	protected void deleteMessage(String id) throws DAOException{
		MessageDAO messageDao = DAOFactory.getInstance().getDAO(MessageDAO.class);
		MessageDAOObject msgObj = new MessageDAOObject();
		msgObj.setId(id);
		messageDao.delete(msgObj);
	}
	
	/**
	 * The existence query is built from the full message through fromMessage. The method returns
	 * true only when the query finds a row.
	 */
	protected boolean isMessageExitst(Message m) throws DAOException {
		MessageDAO messageDao = DAOFactory.getInstance().getDAO(MessageDAO.class);
		MessageDAOObject msgObj = new MessageDAOObject();
		msgObj.fromMessage(m);
		MessageDAOObject msgObjExisted = (MessageDAOObject) messageDao.query(msgObj);
		return msgObjExisted!=null;
	}
}
