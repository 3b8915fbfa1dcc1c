package com.lornevo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonParser;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.reply.TextReplyMsg;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.SortedTopicMap;

import java.util.ArrayList;
import java.util.List;

import org.command.CommandCenter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Pushed events go the way the push channel hands them on: /lornevo/IEventModule/processEvents,
 * EventStorage, the handlers; the chat list reads Runtime's chats, an open chat screen its message
 * map, and both come back from the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventStorageTest {

	private static final String TE = "te1";
	private static final String T1 = "5f1a2b3c4d5e6f7a8b9c0d01";
	private static final String CHAT_ADD = "{\"eventType\":1,\"eventTime\":1000,\"te\":{\"id\":\"te1\",\"title\":\"Team\","
			+ "\"type\":\"freechat\",\"createTime\":900,\"updateTime\":1000,\"perm\":{\"del\":1}},\"latestSeq\":%d,\"currentSeq\":%d}";
	private static final String MESSAGE = "{\"eventType\":%d,\"eventTime\":2000,\"t\":{\"id\":\"" + T1 + "\",\"contentType\":\"text\","
			+ "\"content\":\"hello\",\"teid\":\"te1\",\"seq\":1,\"createTime\":2000,\"recalled\":%b,"
			+ "\"user\":{\"id\":\"u2\",\"name\":\"Bob\",\"updateTime\":1}}}";
	private static final String CHAT_DELETE = "{\"eventType\":3,\"eventTime\":4000,\"teid\":\"te1\"}";

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Runtime runtime = Runtime.getInstance();
		runtime.setContext(app);
		runtime.getAllTopicEntity().clear();
		runtime.getActiveTopicEntitiess().clear();
		DbHelper.initSQLCipher(app);
		DAOFactory.getInstance().resetDAOMap();
		CommandCenter.getInstance().executeCommand("/lornevo/IStorageModule/init");
		CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerAllEventListener", EventStorage.getInstance());
		SimpleUser me = new SimpleUser();
		me.setId("u1");
		me.setName("Me");
		runtime.setCurrentUser(me);
	}

	private void push(String... json) throws Exception {
		List<Event> events = new ArrayList<Event>();
		for (String j : json) {
			events.add(Event.getEventFromJsonObject(JsonParser.parseString(j).getAsJsonObject()));
		}
		CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/processEvents", events);
	}

	@Test
	public void pushedChatAndMessagesReachListScreenAndDatabase() throws Exception {
		push(String.format(CHAT_ADD, 0, 0));
		TopicEntity te = Runtime.getInstance().getAllTopicEntity().get(TE);
		assertEquals("Team", te.getTitle());
		assertEquals("Team", ChatUtils.getTopicEntityIfExist(TE).getTitle());

		// the chat screen is open on this chat
		SortedTopicMap<String, Topic> shown = new SortedTopicMap<String, Topic>();
		Runtime.getInstance().getActiveTopicEntitiess().put(TE, shown);
		push(String.format(MESSAGE, 11, false));
		assertEquals(T1, shown.get(0).getId());
		assertEquals(1, te.getUnread());
		assertEquals(Long.valueOf(1), ChatUtils.getTopicEntityIfExist(TE).getLastestSequence());
		Topic stored = ChatUtils.queryMessageState(TE, 1).get(T1);
		assertEquals("hello", ((TextTopic) stored).getText());
		assertEquals("Bob", stored.getUser().getName());

		push(String.format(MESSAGE, 13, true));
		assertTrue(shown.get(0).isRecalled());
		assertTrue(ChatUtils.queryMessageState(TE, 1).get(T1).isRecalled());
		assertTrue(te.isLastMsgRecalled());
		assertTrue(ChatUtils.getTopicEntityIfExist(TE).isLastMsgRecalled());

		push(CHAT_DELETE);
		assertFalse(Runtime.getInstance().getAllTopicEntity().containsKey(TE));
		assertNull(ChatUtils.getTopicEntityIfExist(TE));
		assertEquals(0, ChatUtils.queryMessageState(TE, 1).size());
	}

	@Test
	public void chatSentAgainKeepsWhatWasReadHere() throws Exception {
		push(String.format(CHAT_ADD, 5, 0));
		ChatUtils.resetTopicEntityUnRead(Runtime.getInstance().getAllTopicEntity().get(TE));
		TopicEntity stored = ChatUtils.getTopicEntityIfExist(TE);
		assertEquals(Long.valueOf(5), stored.getCurrentSequence());
		assertEquals("Team", stored.getTitle());

		push(String.format(CHAT_ADD, 6, 3));
		assertEquals(1, Runtime.getInstance().getAllTopicEntity().get(TE).getUnread());
		assertEquals(Long.valueOf(5), ChatUtils.getTopicEntityIfExist(TE).getCurrentSequence());
	}

	@Test
	public void chatUpdateChangesOnlyAKnownChat() throws Exception {
		push(String.format(CHAT_ADD, 0, 0),
				"{\"eventType\":2,\"eventTime\":3000,\"teid\":\"te1\",\"title\":\"Renamed\"}",
				"{\"eventType\":2,\"eventTime\":3000,\"teid\":\"te9\",\"title\":\"Other\"}");
		assertEquals("Renamed", Runtime.getInstance().getAllTopicEntity().get(TE).getTitle());
		assertEquals("Renamed", ChatUtils.getTopicEntityIfExist(TE).getTitle());
		assertFalse(Runtime.getInstance().getAllTopicEntity().containsKey("te9"));
		assertNull(ChatUtils.getTopicEntityIfExist("te9"));
	}

	@Test
	public void recallShowsInStoredQuotes() throws Exception {
		push(String.format(CHAT_ADD, 0, 0), String.format(MESSAGE, 11, false));
		// a later message quoting it, as history brings it
		Topic quoting = Topic.createInstanceByContentType("text");
		quoting.fromJsonObject(JsonParser.parseString("{\"id\":\"5f1a2b3c4d5e6f7a8b9c0d02\",\"contentType\":\"text\","
				+ "\"content\":\"re\",\"teid\":\"te1\",\"seq\":2,\"rmsg\":\"1\",\"user\":{\"id\":\"u1\",\"name\":\"Me\"}}").getAsJsonObject());
		TextReplyMsg quote = new TextReplyMsg();
		quote.setContent("hello");
		quote.setSeq(1L);
		quoting.setRepliedMsg(quote);
		ChatUtils.saveTopic(quoting);

		push(String.format(MESSAGE, 13, true));
		Topic stored = ChatUtils.queryMessageState(TE, 2).get(0);
		assertEquals(Long.valueOf(1), stored.getRmsgL());
		assertEquals("hello", ((TextReplyMsg) stored.getRepliedMsg()).getContent());
		assertTrue(stored.getRepliedMsg().isRecall());
	}
}
