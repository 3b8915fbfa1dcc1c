package com.lornevo.messagecenter.event;

import android.app.Application;

import com.google.gson.JsonParser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.event.conference.AnswerConferenceEvent;
import com.lornevo.messagecenter.event.conference.EndConferenceEvent;
import com.lornevo.messagecenter.event.conference.EnterConferenceEvent;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Server events as the push channel delivers them become the event classes their handlers cast
 * to, carrying what the handlers read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTest {

	private static Event parse(String json) {
		return Event.getEventFromJsonObject(new JsonParser().parse(json).getAsJsonObject());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Event> T parse(String json, Class<T> expected) {
		Event event = parse(json);
		assertNotNull(json, event);
		assertEquals(json, expected, event.getClass());
		return (T) event;
	}

	@Test
	public void chatEvents() {
		AddTopicEntityEvent add = parse("{\"eventType\":1,\"eventTime\":500,\"latestSeq\":7,"
				+ "\"te\":{\"id\":\"te1\",\"title\":\"Team\",\"type\":\"freechat\"}}", AddTopicEntityEvent.class);
		assertEquals(1, add.getType());
		assertEquals(500, add.getTime());
		assertEquals("te1", add.getTopicEntity().getId());

		UpdateTopicEntityEvent update = parse("{\"eventType\":2,\"teid\":\"te1\",\"title\":\"New\",\"updateTime\":900}",
				UpdateTopicEntityEvent.class);
		TopicEntity te = new TopicEntity();
		te.setId("te1");
		te.setTitle("Old");
		te.setCreateTime(100L);
		update.updateNewParame(te);
		assertEquals("New", te.getTitle());
		assertEquals(Long.valueOf(900), te.getUpdateTime());
		assertEquals(Long.valueOf(100), te.getCreateTime());

		assertEquals("te1", parse("{\"eventType\":3,\"teid\":\"te1\"}", DeleteTopicEntityEvent.class).getTeId());
	}

	@Test
	public void messageEvents() {
		AddTopicEvent add = parse("{\"eventType\":11,\"t\":{\"id\":\"m1\",\"contentType\":\"text\",\"content\":\"hi\","
				+ "\"teid\":\"te1\",\"seq\":3}}", AddTopicEvent.class);
		assertEquals("m1", add.getTopic().getId());
		assertEquals("te1", add.getTopic().getTopicEntityId());
		// a message without content gives the event but no message
		assertNull(parse("{\"eventType\":11,\"t\":{\"id\":\"m2\",\"contentType\":\"text\"}}", AddTopicEvent.class).getTopic());

		assertEquals("m1", parse("{\"eventType\":13,\"t\":{\"id\":\"m1\",\"contentType\":\"text\",\"content\":\"edited\","
				+ "\"teid\":\"te1\"}}", UpdateTopicEvent.class).getTopic().getId());

		TopicReadEvent read = parse("{\"eventType\":21,\"eventTime\":800,\"teid\":\"te1\",\"uid\":\"u2\",\"seq\":3}",
				TopicReadEvent.class);
		assertEquals("te1", read.getTopicRead().getTopicEntityId());
		assertEquals("u2", read.getTopicRead().getUserId());
		assertEquals(Long.valueOf(3), read.getTopicRead().getSequence());
	}

	@Test
	public void userLocationAndLinkEvents() {
		assertEquals("te1", parse("{\"eventType\":42,\"teid\":\"te1\",\"la\":31.2,\"lo\":121.5}",
				RequestLocationEvent.class).getLocationEntity().getTeId());
		assertEquals("u2", parse("{\"eventType\":45,\"user\":{\"id\":\"u2\",\"name\":\"Bo\"}}",
				UserUpdateEvent.class).getUser().getId());

		assertEquals("ue1", parse("{\"eventType\":51,\"url\":{\"id\":\"ue1\",\"title\":\"Wiki\",\"url\":\"http://w\"}}",
				AddUrlEntityEvent.class).getUe().getId());
		UrlEntity ue = new UrlEntity();
		ue.setId("ue1");
		ue.setTitle("Wiki");
		parse("{\"eventType\":52,\"ueid\":\"ue1\",\"title\":\"Docs\"}", UpdateUrlEntityEvent.class).updateNewParame(ue);
		assertEquals("Docs", ue.getTitle());
		assertEquals("ue1", parse("{\"eventType\":53,\"ueid\":\"ue1\"}", DeleteUrlEntityEvent.class).getUeId());
	}

	@Test
	public void commandEventsFollowTheirCommandType() {
		assertEquals("cid-9", parse("{\"eventType\":61,\"commandType\":\"sync\",\"set-cid\":\"cid-9\"}",
				SyncCommandEvent.class).getChannelId());
		assertEquals("location", parse("{\"eventType\":61,\"commandType\":\"location\"}",
				CommandEvent.class).getCommandType());
		assertNull(parse("{\"eventType\":61,\"commandType\":\"other\"}"));
	}

	@Test
	public void noteEvents() {
		assertEquals(1234, parse("{\"eventType\":81,\"noteTime\":1234}", NoteOrCommentReadEvent.class).getUpdateTime());
		assertEquals("n1", parse("{\"eventType\":82,\"n\":{\"id\":\"n1\",\"teid\":\"te1\",\"updateTime\":5}}",
				AddNoteEvent.class).getNote().getId());
		assertEquals("n1", parse("{\"eventType\":83,\"c\":{\"id\":\"c1\",\"type\":10,\"nid\":\"n1\",\"updateTime\":5}}",
				AddCommentEvent.class).getComment().getNoteId());
	}

	@Test
	public void callEvents() {
		parse("{\"eventType\":91,\"teid\":\"te1\"}", InvitedVoipCallEvent.class);
		assertEquals("u2", parse("{\"eventType\":92,\"teid\":\"te1\",\"reject\":1,\"user\":{\"id\":\"u2\"}}",
				RejectVoipCallEvent.class).getRejectUser().getId());
		assertEquals("s1", parse("{\"eventType\":93,\"teid\":\"te1\",\"csid\":\"s1\"}", CancelVoipByCallerEvent.class).getCsid());
		parse("{\"eventType\":94,\"teid\":\"te1\",\"csid\":\"s1\"}", AnswerVoipCallEvent.class);

		InvitedTCEvent tc = parse("{\"eventType\":96,\"teid\":\"te1\",\"sid\":\"s1\",\"timeout\":30,"
				+ "\"user\":{\"id\":\"u2\"}}", InvitedTCEvent.class);
		assertEquals("te1", tc.getTeId());
		assertEquals("s1", tc.getSid());
		assertEquals(30, tc.getTimeout());
		assertEquals("u2", tc.getInviter().getId());
		parse("{\"eventType\":97}", RejectTCEvent.class);
		parse("{\"eventType\":98}", CancelTCEvent.class);
		parse("{\"eventType\":99}", AnswerTCEvent.class);

		InvitedWebRTCEvent invite = parse("{\"eventType\":201,\"teid\":\"te1\",\"config\":{}}", InvitedWebRTCEvent.class);
		assertEquals("te1", invite.getTeId());
		assertNotNull(invite.getWebrtcConfig());
		RejectWebRTCEvent reject = parse("{\"eventType\":202,\"csid\":\"s1\",\"teid\":\"te1\",\"user\":{\"id\":\"u2\"}}",
				RejectWebRTCEvent.class);
		assertEquals("s1", reject.getCsid());
		assertEquals("u2", reject.getRejectUser().getId());
		assertEquals("s1", parse("{\"eventType\":203,\"csid\":\"s1\"}", CancelWebRTCEvent.class).getCsid());
		AnswerWebRTCEvent answer = parse("{\"eventType\":204,\"csid\":\"s1\",\"teid\":\"te1\",\"atype\":2}",
				AnswerWebRTCEvent.class);
		assertEquals("s1", answer.getCsid());
		assertEquals(2, answer.getaType());
	}

	@Test
	public void sharedLocationAndPermissionEvents() {
		ShareLocationEvent share = parse("{\"eventType\":101,\"teid\":\"te1\",\"userCount\":1,"
				+ "\"users\":[{\"id\":\"u2\",\"la\":1.0,\"lo\":2.0}]}", ShareLocationEvent.class);
		assertEquals("te1", share.getTeId());
		assertEquals(1, share.getShareLocationNum());
		assertEquals(1, share.getList().size());
		parse("{\"eventType\":301}", ServicePerChangedEvent.class);
	}

	@Test
	public void conferenceEventsAreFilledByGson() {
		StartConferenceEvent start = parse("{\"eventType\":111,\"type\":111,\"eventTime\":21000,\"inviteTime\":1000,"
				+ "\"conference\":{\"id\":\"c1\",\"callerId\":\"u1\",\"callType\":2,\"responseTimeout\":30000,"
				+ "\"wsConnectTimeout\":15000,\"userMap\":{\"u1\":{\"name\":\"Al\",\"icon\":\"i1\"},"
				+ "\"u2\":{\"name\":\"Bo\"}}}}", StartConferenceEvent.class);
		// the handlers are found by getType(), which Gson fills from "type"
		assertEquals(111, start.getType());
		assertEquals(21000, start.getTime());
		assertEquals(1000, start.getInviteTime());
		StartConferenceEvent.ConferenceBean conference = start.getConference();
		assertEquals("c1", conference.getIdX());
		assertEquals("u1", conference.getCallerId());
		assertEquals(2, conference.getCallType());
		assertEquals(30000, conference.getResponseTimeout());
		assertEquals(15000, conference.getWsConnectTimeout());
		assertEquals("Al", conference.getUserMap().get("u1").getName());
		assertEquals("i1", conference.getUserMap().get("u1").getIcon());

		assertEquals(112, parse("{\"eventType\":112,\"type\":112}", EndConferenceEvent.class).getType());
		assertEquals(113, parse("{\"eventType\":113,\"type\":113}", AnswerConferenceEvent.class).getType());
		EnterConferenceEvent enter = parse("{\"eventType\":114,\"type\":114,\"conferenceId\":\"c1\"}",
				EnterConferenceEvent.class);
		assertEquals(114, enter.getType());
		assertEquals("c1", enter.getConferenceId());
	}

	@Test
	public void unmappedTypesGiveNoEvent() {
		assertNull(parse("{\"eventType\":12,\"teid\":\"te1\"}"));
		assertNull(parse("{\"eventType\":31}"));
		assertNull(parse("{\"teid\":\"te1\"}"));
	}
}
