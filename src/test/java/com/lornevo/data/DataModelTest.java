package com.lornevo.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;

/**
 * Server data the chat, call and contact jobs read: participant entries, read marks, call
 * configs and the phone-contact upload.
 */
public class DataModelTest {

	private static JsonObject json(String s) {
		return new JsonParser().parse(s.replace('\'', '"')).getAsJsonObject();
	}

	@Test
	public void participantEntriesAreKeyedByTheirTargetId() {
		JsonObject entry = json("{'type':'1','targetId':'u1','name':'Ann','icon':'i'}");
		SimpleUser user = new SimpleUser();
		user.fromJsonObject(entry);
		assertEquals("u1", user.getId());
		// A full user object names itself by "id".
		user.fromJsonObject(json("{'id':'u2','targetId':'u9'}"));
		assertEquals("u2", user.getId());
	}

	@Test
	public void readReceiptAndReadSyncNameTheChatDifferently() {
		TopicRead receipt = new TopicRead();
		receipt.fromJsonObject(json("{'eventType':21,'teid':'te1','uid':'u1','seq':7}"));
		TopicRead synced = new TopicRead();
		synced.fromSyncJsonObject(json("{'eid':'te1','uid':'u1','seq':7}"));
		for (TopicRead read : new TopicRead[] {receipt, synced}) {
			assertEquals("te1", read.getTopicEntityId());
			assertEquals("u1", read.getUserId());
			assertEquals(Long.valueOf(7), read.getSequence());
		}
	}

	@Test
	public void callConfigSurvivesTheIntentAndTheCopy() throws Exception {
		JsonObject received = json("{'SenderID':'u1','SenderDisplayName':'Ann','Title':'Team','SessionID':'s1',"
				+ "'teid':'te1','CallType':1,'VideoCall':1}");
		VoipConfig config = new VoipConfig();
		config.fromJsonObject(received);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(config);
		VoipConfig passed = (VoipConfig) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		VoipConfig copy = passed.clone();
		assertEquals("s1", copy.getSessionId());
		assertEquals("te1", copy.getTopicEntityId());
		assertEquals("Ann", copy.getSenderDisplayName());
		assertEquals(1, copy.getCallType());
		assertEquals(received, copy.getConfigJosnObj());
	}

	@Test
	public void contactUploadSendsTheNameAndTheNumbers() {
		Contact.Node mobile = new Contact.Node();
		mobile.setValue("+100123");
		Contact.Node empty = new Contact.Node();
		Contact contact = new Contact();
		contact.setDisplayName("Ann");
		contact.setMsisdns(new Contact.Node[] {mobile, empty});
		assertEquals(json("{'name':'Ann','msisdns':['+100123']}"), contact.toJsonObject());
	}
}
