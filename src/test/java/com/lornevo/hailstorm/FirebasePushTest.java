package com.lornevo.hailstorm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.calviren.views.ConferenceActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.AppDriver;
import com.lornevo.R;
import com.lornevo.SecondClient;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.activities.SessionActivity;
import com.lornevo.activities.VideoCallAlertActivity;
import com.lornevo.activities.WebRTCAlertActivity;
import com.lornevo.activities.WebViewActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.util.ChatUtils;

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
 * Pushes that Firebase delivers while alice has left the app and its push channel is closed: data
 * pushes with the event in "extra", handed to the service that the manifest registers for them, as
 * Firebase hands them; bob acts on a second client.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class FirebasePushTest {
    private static final String CHAT = "t1000", ALICE = "u1001", SERVER = "https://" + SecondClient.SERVER;
    private static ChatServer server;
    private final AppDriver app = new AppDriver();
    private SecondClient bob;
    private Activity main;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logInAndLeave() throws Exception {
        app.endProcess();
        main = app.logIn(app.launch(), "", "alice", "alice123");
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        bob = new SecondClient("bob", "bob123");
        leave();
    }

    @After
    public void endProcess() {
        if (bob != null) {
            bob.close();
        }
        app.endProcess();
    }

    @Test
    public void aMessagesNotificationComesWithItsMessagesStoredAndOpensTheChat() throws Exception {
        // the system names the app's process after its package and starts its providers with it
        Application context = RuntimeEnvironment.getApplication();
        context.getApplicationInfo().processName = context.getPackageName();
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class);
        }
        long seq = bob.send(CHAT, "bob-1", "Hello from Bob").get("seq").getAsLong();
        push("Bob Baker", extra(11, CHAT, "seq", seq));

        app.waitFor(main, () -> ChatUtils.readDBTopicByTeIdAndSeq(CHAT, seq) != null);
        assertNotNull(ChatUtils.readDBTopicByTeIdAndSeq(CHAT, seq));
        assertFalse(online());
        Activity chat = app.follow(app.start(tap("Bob Baker")));
        assertTrue(chat instanceof SessionActivity);
        assertTrue(AppDriver.shows(chat, "Hello from Bob"));
    }

    @Test
    public void aCommentsNotificationOpensItsNote() throws Exception {
        String noteId = bob.post(SERVER + "/rest/apis/note/" + CHAT + "/notes",
                json("{elements:[{type:'description', text:'Lunch at noon'}]}")).getAsJsonObject("data").get("id").getAsString();
        bob.post(SERVER + "/rest/apis/note/" + noteId + "/comment/upload",
                json("{elements:[{type:'description', text:'Count me in'}]}"));
        push("Bob Baker", extra(83, CHAT, "noteId", noteId));

        Activity note = app.follow(app.start(tap("Bob Baker")));
        assertTrue(note instanceof NoteDetailActivity);
        ListView comments = note.findViewById(R.id.note_detail_list);
        app.waitFor(note, () -> comments.getCount() == 2);
        comments.setSelection(1);
        app.waitFor(note, () -> AppDriver.shows(note, "Count me in"));
        assertTrue(AppDriver.shows(note, "Lunch at noon"));
        assertTrue(AppDriver.shows(note, "Count me in"));
    }

    @Test
    public void aNewLinksNotificationOpensTheLink() throws Exception {
        String link = server.store().links.publish(json("{type:'eventurl', title:'Boat trip',"
                + " url:'https://events.example/boat-trip', creator:'u1002', participants:['u1001','u1002']}")).id;
        push("Boat trip", extra(51, link));

        // the app fetches the link, then opens it
        Activity page = app.start(app.waitFor(app.start(tap("Boat trip")), () -> false));
        assertTrue(page instanceof WebViewActivity);
        assertEquals("https://events.example/boat-trip", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theScreenANotificationOpensIsNotOpenedAgainWhenTheMainScreenTurns() throws Exception {
        String noteId = bob.post(SERVER + "/rest/apis/note/" + CHAT + "/notes",
                json("{elements:[{type:'description', text:'Lunch at noon'}]}")).getAsJsonObject("data").get("id").getAsString();
        push("Bob Baker", extra(82, CHAT, "noteId", noteId));

        ActivityController<AcuMain1Activity> home = Robolectric.buildActivity(AcuMain1Activity.class, tap("Bob Baker")).setup();
        assertEquals(NoteDetailActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        // the phone turns: the system makes the screen again, with its saved state and the same intent
        home.recreate();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause().stop().destroy();
    }

    /** The push starts the app's service, whose sync brings the call, which rings as it would live. */
    @Test
    public void bobsCallsRingAfterTheirPushes() throws Exception {
        // as alice allowed them when a call screen first asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        bob.post("https://conference.service.example:8066/rest/apis/conference/start",
                json("{callType:2, pIds:['" + ALICE + "']}"));
        Activity call = ring(extra(111, null));
        assertTrue(call instanceof ConferenceActivity);
        assertTrue(AppDriver.shows(call, "Incoming video call"));
        assertTrue(AppDriver.shows(call, "Bob Baker"));
        call.findViewById(R.id.video_call_no_tv).performClick();

        // the chat's older calls: WebRTC (201) and voip (91)
        Object[][] older = {{"rtc", 201, WebRTCAlertActivity.class}, {"conference", 91, VideoCallAlertActivity.class}};
        for (Object[] kind : older) {
            leave();
            bob.post(SERVER + "/rest/apis/chat/" + CHAT + "/" + kind[0] + "/start?t=2&v=1", new JsonObject());
            Activity alert = ring(extra((Integer) kind[1], CHAT));
            assertEquals(kind[2], alert.getClass());
            alert.findViewById(R.id.video_call_no_iv).performClick();
        }
    }

    @Test
    public void aNewTokenIsOnTheServerAfterTheSync() throws Exception {
        firebase().onNewToken("token-2");
        // alice comes back: the channel opens and syncs
        Activity back = app.launch();
        app.waitFor(back, () -> hasToken("FCM_token-2"));
        assertTrue(hasToken("FCM_token-2"));
    }

    @Test
    public void aPushWithNoEventTypePostsNothing() throws Exception {
        push("Bob Baker", "{\"topicEntityId\":\"" + CHAT + "\"}");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    // ------------------------------------------------------------------ the app and Firebase

    /** Alice leaves the app; the server sees her push channel closed. */
    private void leave() throws InterruptedException {
        app.leave();
        app.waitFor(main, () -> !online());
        assertFalse(online());
    }

    private static boolean online() {
        return server.push().conns.values().stream().anyMatch(c -> c.session.userId.equals(ALICE));
    }

    private static boolean hasToken(String token) {
        synchronized (server.store()) {
            return server.store().sessions.values().stream()
                    .anyMatch(s -> s.userId.equals(ALICE) && token.equals(s.deviceToken));
        }
    }

    /** The service the manifest registers for Firebase's pushes, created as Firebase creates it. */
    private static FirebaseMessagingService firebase() throws ClassNotFoundException {
        Application context = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        String name = context.getPackageManager().resolveService(event, 0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class), event)
                .create().get();
    }

    /** A data push as Firebase delivers it. */
    private static void push(String title, String extra) throws ClassNotFoundException {
        firebase().onMessageReceived(new RemoteMessage.Builder("sender").addData("title", title)
                .addData("body", title).addData("extra", extra).build());
    }

    /** The "extra" of a push: the event type, the chat or link, and one more key of the event. */
    private static String extra(int eventType, String topicEntityId, Object... more) {
        JsonObject o = new JsonObject();
        o.addProperty("eventType", eventType);
        o.addProperty("topicEntityId", topicEntityId);
        if (more.length == 2) {
            o.addProperty((String) more[0], String.valueOf(more[1]));
        }
        return o.toString();
    }

    /** The call's push is delivered; gives the screen that rings. */
    private Activity ring(String extra) throws Exception {
        push("Bob Baker", extra);
        Intent ringing = app.waitFor(main, () -> false);
        assertNotNull(ringing);
        return app.start(ringing);
    }

    /** Taps the notification with the title: gives the intent that it sends. */
    private static Intent tap(String title) {
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
