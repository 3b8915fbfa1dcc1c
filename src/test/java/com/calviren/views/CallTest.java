package com.calviren.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calviren.views.webrtc.TCRuntime;
import com.calviren.views.widget.InterceptFrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevo.AppDriver;
import com.lornevo.R;
import com.lornevo.SecondClient;
import com.lornevo.SignalClient;
import com.lornevo.activities.MemberChooseActivity;
import com.lornevo.activities.UserProfileActivity;
import com.lornevo.activities.VideoCallAlertActivity;
import com.lornevo.activities.WebRTCAlertActivity;
import com.lornevo.runtime.Runtime;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import chatserver.ChatServer;
import okhttp3.Request;

/**
 * Audio and video calls between the app (logged in as alice) and second clients (bob, carol): the
 * conference server's REST and push events, and the signalling, whose other side is a
 * SignalClient. No media flows (WebRTC is a stand-in): a call is connected when the offer and the
 * answer went through the signalling and the call screen shows its controls.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CallTest {
    private static final String ALICE = "u1001", BOB = "u1002";
    private static final String CONFERENCE = "https://conference.service.example:8066/rest/apis/conference/";
    private static final String CHAT_CALLS = "https://accounts.service.example/rest/apis/chat/t1000/";
    /** A second client's offer or answer: one audio and one video track. */
    private static final String SDP = "v=0\r\no=- 7 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendrecv\r\na=msid:remote remote-a\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=sendrecv\r\na=msid:remote remote-v\r\n";
    private static ChatServer server;
    private final AppDriver app = new AppDriver();
    private final List<SignalClient> signals = new ArrayList<>();
    private final List<SecondClient> clients = new ArrayList<>();
    private SecondClient bob;
    private Activity main;
    private ActivityController<ConferenceActivity> call;
    /** The config of the call bob last started in "Project team" the older way. */
    private JsonObject olderCall;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() throws Exception {
        app.endProcess();
        // as the user allowed them when the call screen first asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = app.logIn(app.launch(), "", "alice", "alice123");
        bob = client("bob");
    }

    @After
    public void endProcess() throws InterruptedException {
        try {
            if (call != null && !call.get().isFinishing()) {
                // a call still running ends before the process does
                call.get().hangUp(true);
                app.runFor(300);
            }
        } finally {
            signals.forEach(SignalClient::close);
            clients.forEach(SecondClient::close);
            app.endProcess();
        }
    }

    @Test
    public void aliceCallsBobByVoiceBobAnswersAndAliceHangsUp() throws Exception {
        JsonObject invite = callBob(R.id.userprofile_audiocall_layout);
        assertEquals(1, invite.get("callType").getAsInt());
        assertEquals(ALICE, invite.get("callerId").getAsString());
        assertTrue(invite.getAsJsonObject("userMap").has(ALICE));
        assertTrue(stage() instanceof ConnectingFragment);
        assertTrue(AppDriver.shows(call.get(), "Bob Baker"));

        SignalClient bobSide = answer(bob, invite);
        JsonObject answer = offer(bobSide, ALICE);
        assertTrue(answer.get("content").getAsString().contains("m=audio"));
        waitForControls();

        call.get().findViewById(R.id.wr_switch_hang_up).performClick();
        assertTrue(call.get().isFinishing());
        app.runFor(300);
        assertEquals(invite.get("id").getAsString(), bob.nextEvent(112).get("conferenceId").getAsString());
        // alice's signalling socket closed: bob is alone in the room
        assertEquals(1, bobSide.next("peers").getAsJsonArray("peers").size());
    }

    @Test
    public void aliceCallsBobByVideoAndBobHangsUp() throws Exception {
        JsonObject invite = callBob(R.id.userprofile_vediocall_layout);
        assertEquals(2, invite.get("callType").getAsInt());
        SignalClient bobSide = answer(bob, invite);
        offer(bobSide, ALICE);
        waitForControls();

        cancel(bob, invite, 3);
        bobSide.close();
        app.waitFor(call.get(), () -> call.get().isFinishing());
        assertTrue(call.get().isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.conference_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bobDeclinesAndAlicesCallEnds() throws Exception {
        JsonObject invite = callBob(R.id.userprofile_audiocall_layout);
        cancel(bob, invite, 2);
        app.waitFor(call.get(), () -> call.get().isFinishing());
        assertTrue(call.get().isFinishing());
    }

    @Test
    public void bobCallsAliceWhoseAppRingsAndSheAnswers() throws Exception {
        JsonObject started = bobCallsAlice();
        assertTrue(stage() instanceof TcAlertFragment);
        assertTrue(AppDriver.shows(call.get(), "Incoming video call"));
        assertTrue(AppDriver.shows(call.get(), "Bob Baker"));
        SignalClient bobSide = new SignalClient(bob, started.get("classUrl").getAsString());
        signals.add(bobSide);

        call.get().findViewById(R.id.video_call_yes_tv).performClick();
        call.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(stage() instanceof ConnectingFragment);
        // alice comes later: she offers, bob answers
        JsonObject[] offered = new JsonObject[1];
        app.waitFor(call.get(), () -> (offered[0] = bobSide.pollMessage()) != null);
        JsonObject offer = offered[0];
        assertEquals("sdpOffer", offer.get("action").getAsString());
        assertEquals(ALICE, offer.get("from").getAsString());
        bobSide.post(ALICE, "sdpAnswer", SDP);
        waitForControls();
    }

    @Test
    public void bobCallsAliceWhoDeclines() throws Exception {
        JsonObject started = bobCallsAlice();
        call.get().findViewById(R.id.video_call_no_tv).performClick();
        assertTrue(call.get().isFinishing());
        app.runFor(300);
        assertEquals(started.getAsJsonObject("conference").get("id").getAsString(),
                bob.nextEvent(112).get("conferenceId").getAsString());
    }

    @Test
    public void bobHangsUpWhileAlicesAppRings() throws Exception {
        JsonObject started = bobCallsAlice();
        cancel(bob, started.getAsJsonObject("conference"), 3);
        app.waitFor(call.get(), () -> call.get().isFinishing());
        assertTrue(call.get().isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.conference_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCallToAliceWhileSheIsInOneIsRefusedAsBusy() throws Exception {
        SecondClient carol = client("carol");
        callBobWhoAnswers(R.id.userprofile_audiocall_layout);

        String conference = callAlice(carol, 1).getAsJsonObject("conference").get("id").getAsString();
        app.runFor(500);
        assertEquals(conference, carol.nextEvent(112).get("conferenceId").getAsString());
        assertTrue(stage() instanceof ChatControlRoomFragment);
    }

    @Test
    public void aliceAddsCarolToTheRunningCall() throws Exception {
        SecondClient carol = client("carol");
        JsonObject invite = callBob(R.id.userprofile_audiocall_layout);
        offer(answer(bob, invite), ALICE);
        waitForControls();

        call.get().findViewById(R.id.iv_add_mem).performClick();
        Intent choose = app.waitFor(call.get(), () -> false);
        assertEquals(MemberChooseActivity.class.getName(), choose.getComponent().getClassName());
        MemberChooseActivity chooser = Robolectric.buildActivity(MemberChooseActivity.class, choose).setup().get();
        tapRow(chooser, "Example Org");
        tapRow(chooser, "Sales");
        tapRow(chooser, "Carol Cole");
        chooser.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btn_done).performClick();
        app.runFor(300);

        JsonObject called = carol.nextEvent(111).getAsJsonObject("conference");
        assertEquals(invite.get("id").getAsString(), called.get("id").getAsString());
        assertEquals(3, called.getAsJsonObject("userMap").size());
        SignalClient carolSide = answer(carol, called);
        offer(carolSide, ALICE);
        app.waitFor(call.get(), () -> TCRuntime.roomMembers.size() == 3);
        assertEquals(3, TCRuntime.roomMembers.size());
    }

    @Test
    public void aliceMinimisesTheCallAndComesBackToIt() throws Exception {
        SignalClient bobSide = callBobWhoAnswers(R.id.userprofile_vediocall_layout);

        call.get().findViewById(R.id.voip_minz_iv).performClick();
        assertTrue(call.get().isInPictureInPictureMode());
        assertEquals(View.GONE, call.get().findViewById(R.id.wr_container).getVisibility());
        // she leaves the app: the call goes on under a notification, whose tap brings it back
        call.userLeaving().pause().stop();
        app.runFor(300);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification running = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bob Baker", running.extras.getString(Notification.EXTRA_TITLE));
        call.newIntent(shadowOf(running.contentIntent).getSavedIntent()).restart().resume();
        call.get().onPictureInPictureModeChanged(false, call.get().getResources().getConfiguration());
        assertEquals(View.VISIBLE, call.get().findViewById(R.id.wr_container).getVisibility());
        assertStillRunning(bobSide);
    }

    @Test
    public void aliceLeavesTheCallToItsFloatingWindowAndComesBack() throws Exception {
        SignalClient bobSide = callBobWhoAnswers(R.id.userprofile_vediocall_layout);

        // below Android 8 the call screen leaves this way when it stops
        ShadowSettings.setCanDrawOverlays(true);
        call.get().goToFloat();
        assertTrue(call.get().isFinishing());
        app.startServices();
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (window instanceof InterceptFrameLayout) {
                window.performClick();
            }
        }
        Intent back = app.waitFor(main, () -> false);
        assertEquals("f_service", back.getStringExtra("actionFrom"));
        call = Robolectric.buildActivity(ConferenceActivity.class, back).setup();
        assertTrue(stage() instanceof ChatControlRoomFragment);
        assertStillRunning(bobSide);
    }

    @Test
    public void theOlderWebRTCAlertDeclinesAndAnswers() throws Exception {
        Activity alert = ringOlderWay("rtc");
        assertEquals(WebRTCAlertActivity.class, alert.getClass());
        assertTrue(AppDriver.shows(alert, "Project team"));
        alert.findViewById(R.id.video_call_no_iv).performClick();
        assertTrue(alert.isFinishing());
        JsonObject declined = bob.nextEvent(202);
        assertEquals(ALICE, declined.getAsJsonObject("user").get("id").getAsString());

        alert = ringOlderWay("rtc");
        alert.findViewById(R.id.video_call_yes_iv).performClick();
        assertTrue(alert.isFinishing());
        assertEquals(ALICE, bob.nextEvent(204).get("eventUid").getAsString());
    }

    @Test
    public void theOlderVoipAlertDeclinesAndAnswers() throws Exception {
        SecondClient aliceElsewhere = client("alice");
        Activity alert = ringOlderWay("conference");
        assertEquals(VideoCallAlertActivity.class, alert.getClass());
        assertTrue(AppDriver.shows(alert, "Incoming group video call"));
        alert.findViewById(R.id.video_call_no_iv).performClick();
        assertTrue(alert.isFinishing());
        assertEquals(ALICE, bob.nextEvent(92).getAsJsonObject("user").get("id").getAsString());

        alert = ringOlderWay("conference");
        alert.findViewById(R.id.video_call_yes_iv).performClick();
        // her other device stops ringing: the call was answered here
        assertEquals(ALICE, aliceElsewhere.nextEvent(94).getAsJsonObject("user").get("id").getAsString());
    }

    @Test
    public void aTapOnTheChatsCallMessageJoinsItsCallOrStartsHerOwn() throws Exception {
        SecondClient aliceElsewhere = client("alice");
        ringOlderWay("conference").findViewById(R.id.video_call_no_iv).performClick();
        Activity chat = app.open(main, "Project team");
        tapCallMessage(chat, "Video call");
        // bob's call goes on, as carol is still called: her app joins it
        app.waitFor(chat, () -> Runtime.getInstance().getVoipConfig() != null);
        assertEquals(olderCall.get("SessionID").getAsString(), Runtime.getInstance().getVoipConfig().getSessionId());

        // her own call message, from her other device: a tap starts a call of its type
        aliceElsewhere.post(CHAT_CALLS + "conference/start?t=1", new JsonObject());
        bob.nextEvent(91);
        tapCallMessage(chat, "Voice call");
        JsonObject started = bob.nextEvent(91).getAsJsonObject("config");
        assertEquals(ALICE, started.get("SenderID").getAsString());
        String own = started.get("SessionID").getAsString();
        app.waitFor(chat, () -> own.equals(Runtime.getInstance().getVoipConfig().getSessionId()));
        assertEquals(own, Runtime.getInstance().getVoipConfig().getSessionId());
        assertEquals(1, started.get("CallType").getAsInt());

        // carol's push-to-talk call ended at once: there is no call to join
        SecondClient carol = client("carol");
        String ptt = carol.post(CHAT_CALLS + "conference/start?t=3", new JsonObject()).getAsJsonObject("config")
                .get("SessionID").getAsString();
        carol.http.newCall(new Request.Builder().header("aclsid", carol.sid).delete()
                .url(CHAT_CALLS + "conference/" + ptt + "/cancel").build()).execute().close();
        tapCallMessage(chat, "Push-to-talk call");
        app.waitFor(chat, () -> "There is no call in this chat to join".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("There is no call in this chat to join", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnASingleChatsCallMessageJoinsItsWebRTCCallUntilSheCancels() throws Exception {
        JsonObject spec = new JsonObject();
        spec.addProperty("type", "singlechat");
        JsonArray uids = new JsonArray();
        uids.add(ALICE);
        spec.add("uids", uids);
        String single = server.store().createChat(BOB, spec).id;
        String sid = bob.post(CHAT_CALLS.replace("t1000", single) + "rtc/start?t=2&v=1", new JsonObject())
                .getAsJsonObject("config").get("SessionID").getAsString();
        app.start(app.waitFor(main, () -> false));
        Activity chat = app.open(main, "Bob Baker");
        tapCallMessage(chat, "Video call");
        app.waitFor(chat, () -> Runtime.getInstance().isWebRtcConnetting());
        assertEquals(sid, Runtime.getInstance().getWebRTCConfig().getSessionId());

        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.connect_cancel_btn).performClick();
        assertEquals(sid, bob.nextEvent(203).get("csid").getAsString());
        assertFalse(Runtime.getInstance().isWebRtcConnetting());
    }

    /** Taps the bubble of the chat's call message that says the text, once it shows. */
    private void tapCallMessage(Activity chat, String text) throws InterruptedException {
        app.waitFor(chat, () -> AppDriver.shows(chat, text));
        AppDriver.tap(((View) AppDriver.find(chat.getWindow().getDecorView(), text).getParent()).findViewById(R.id.chat_voip_icon));
    }

    private SecondClient client(String account) throws Exception {
        SecondClient c = new SecondClient(account, account + "123");
        clients.add(c);
        return c;
    }

    /** Opens bob's profile, taps the call button and opens the call screen; gives the conference bob is called into. */
    private JsonObject callBob(int button) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("userId", BOB).putExtra("chatInChat", true);
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        profile.findViewById(button).performClick();
        Intent next = app.waitFor(profile, () -> false);
        assertEquals(ConferenceActivity.class.getName(), next.getComponent().getClassName());
        call = Robolectric.buildActivity(ConferenceActivity.class, next).setup();
        return bob.nextEvent(111).getAsJsonObject("conference");
    }

    /** The user calls alice from his client; gives the start's answer. */
    private JsonObject callAlice(SecondClient caller, int callType) throws Exception {
        JsonObject start = new JsonObject();
        start.addProperty("callType", callType);
        JsonArray called = new JsonArray();
        called.add(ALICE);
        start.add("pIds", called);
        return caller.post(CONFERENCE + "start", start);
    }

    /** Bob calls alice by video from his client; gives the start's answer once her app rings. */
    private JsonObject bobCallsAlice() throws Exception {
        JsonObject started = callAlice(bob, 2);
        Intent ring = app.waitFor(main, () -> false);
        assertEquals(ConferenceActivity.class.getName(), ring.getComponent().getClassName());
        call = Robolectric.buildActivity(ConferenceActivity.class, ring).setup();
        return started;
    }

    /**
     * Bob calls the chat "Project team" the older way, voip ("conference") or WebRTC ("rtc"); gives
     * the alert that rings in alice's app.
     */
    private Activity ringOlderWay(String kind) throws Exception {
        olderCall = bob.post(CHAT_CALLS + kind + "/start?t=2&v=1", new JsonObject()).getAsJsonObject("config");
        return app.start(app.waitFor(main, () -> false));
    }

    /** Taps the chooser's row that shows the text, once it shows. */
    private void tapRow(AppCompatActivity chooser, String text) throws InterruptedException {
        View list = chooser.getSupportFragmentManager().getFragments().get(0).getView();
        app.waitFor(chooser, () -> AppDriver.find(list, text) != null);
        AppDriver.tap(list, text);
    }

    /** Alice calls bob, who answers on his client, and the call connects; gives bob's side of it. */
    private SignalClient callBobWhoAnswers(int button) throws Exception {
        SignalClient bobSide = answer(bob, callBob(button));
        offer(bobSide, ALICE);
        waitForControls();
        return bobSide;
    }

    /** The user answers on his client: enters the conference and joins its signalling. */
    private SignalClient answer(SecondClient user, JsonObject conference) throws Exception {
        JsonObject enter = new JsonObject();
        enter.addProperty("conferenceId", conference.get("id").getAsString());
        SignalClient side = new SignalClient(user, user.post(CONFERENCE + "enter", enter).get("classUrl").getAsString());
        signals.add(side);
        return side;
    }

    /** The later comer offers to the app's user; gives the app's answer. */
    private JsonObject offer(SignalClient from, String to) throws Exception {
        from.awaitPeer(to);
        from.post(to, "sdpOffer", SDP);
        JsonObject answer = from.nextMessage();
        assertEquals("sdpAnswer", answer.get("action").getAsString());
        assertEquals(to, answer.get("from").getAsString());
        return answer;
    }

    private void cancel(SecondClient user, JsonObject conference, int type) throws Exception {
        JsonObject cancel = new JsonObject();
        cancel.addProperty("callerId", conference.get("callerId").getAsString());
        cancel.addProperty("type", type);
        cancel.addProperty("conferenceId", conference.get("id").getAsString());
        assertEquals(1, user.post(CONFERENCE + "cancel", cancel).get("code").getAsInt());
    }

    /**
     * Alice turns her microphone off on the call screen; bob sees it through the signalling, and
     * her app applies it as the signalling reports it back.
     */
    private void assertStillRunning(SignalClient bobSide) throws InterruptedException {
        call.get().findViewById(R.id.wr_switch_mute).performClick();
        JsonObject alice = bobSide.next("peers").getAsJsonObject("infos").getAsJsonObject(ALICE);
        assertEquals(2, alice.getAsJsonObject("extra").get("audio").getAsInt());
        app.waitFor(call.get(), () -> !call.get().isMuteEnable());
        assertFalse(call.get().isMuteEnable());
    }

    /** What the call screen shows: ringing, connecting or the call's controls. */
    private Fragment stage() {
        return call.get().getSupportFragmentManager().findFragmentById(R.id.wr_container);
    }

    private void waitForControls() throws InterruptedException {
        app.waitFor(call.get(), () -> stage() instanceof ChatControlRoomFragment);
        assertTrue(stage() instanceof ChatControlRoomFragment);
    }
}
