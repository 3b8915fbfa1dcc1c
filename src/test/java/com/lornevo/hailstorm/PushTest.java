package com.lornevo.hailstorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lornevo.AppDriver;
import com.lornevo.R;
import com.lornevo.SecondClient;
import com.lornevo.activities.SessionActivity;
import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.SortedTopicMap;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import chatserver.ChatServer;

/**
 * Messages over the push WebSocket, between the app (logged in as alice) and a second client of
 * the same protocol (bob) in the shared chat "Project team".
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushTest {
    private static final String CHAT = "t1000";
    private static ChatServer server;
    private final AppDriver app = new AppDriver();
    private SecondClient bob;
    private Activity main;
    private ActivityController<SessionActivity> session;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logInAndSync() throws Exception {
        app.endProcess();
        main = app.logIn(app.launch(), "", "alice", "alice123");
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        bob = new SecondClient("bob", "bob123");
    }

    @After
    public void endProcess() {
        if (session != null) {
            session.pause().stop().destroy();
        }
        if (bob != null) {
            bob.close();
        }
        app.endProcess();
    }

    @Test
    public void aMessageOfAnotherClientReachesStorageAndTheChatList() throws Exception {
        JsonObject ack = bob.send(CHAT, "bob-1", "Hello from Bob");

        app.waitFor(main, () -> AppDriver.shows(main, "Bob Baker: Hello from Bob"));
        assertTrue(AppDriver.shows(main, "Bob Baker: Hello from Bob"));
        long seq = ack.get("seq").getAsLong();
        TopicEntity chat = Runtime.getInstance().getAllTopicEntity().get(CHAT);
        assertEquals(seq, (long) chat.getLastestSequence());
        assertEquals(1, chat.getUnread());
        Topic stored = ChatUtils.readDBTopicByTeIdAndSeq(CHAT, seq).toTopic();
        assertEquals(ack.get("id").getAsString(), stored.getId());
        assertEquals("Hello from Bob", ((TextTopic) stored).getText());
    }

    @Test
    public void aMessageSentOnTheChatScreenReachesTheOtherClientAndIsConfirmed() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SessionActivity.class)
                .putExtra("sessionId", CHAT);
        session = Robolectric.buildActivity(SessionActivity.class, open).setup();
        Activity screen = session.get();
        ((EditText) screen.findViewById(R.id.session_input_et)).setText("Hi Bob");
        screen.findViewById(R.id.session_send_btn).performClick();
        String localId = Runtime.getInstance().getSendingTopic().keySet().iterator().next();

        JsonObject t = bob.nextMessage();
        assertEquals("Hi Bob", t.get("content").getAsString());
        app.waitFor(screen, () -> Runtime.getInstance().getSendingTopic().isEmpty());
        assertTrue(Runtime.getInstance().getSendingTopic().isEmpty());
        Topic sent = ChatUtils.readDBTopicByTeIdAndSeq(CHAT, t.get("seq").getAsLong()).toTopic();
        assertEquals(t.get("id").getAsString(), sent.getId());
        SortedTopicMap<String, Topic> shown = Runtime.getInstance().getActiveTopicEntitiess().get(CHAT);
        assertTrue(shown.containsKey(sent.getId()));
        assertFalse(shown.containsKey(localId));
    }
}
