package com.calviren.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevo.AppDriver;
import com.lornevo.R;
import com.lornevo.SecondClient;
import com.lornevo.SignalClient;
import com.lornevo.activities.UserProfileActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import chatserver.ChatServer;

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
    /** An offer of a second client: one audio and one video track. */
    private static final String OFFER = "v=0\r\no=- 7 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendrecv\r\na=msid:remote remote-a\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=sendrecv\r\na=msid:remote remote-v\r\n";
    private static ChatServer server;
    private final AppDriver app = new AppDriver();
    private final List<SignalClient> signals = new ArrayList<>();
    private final List<SecondClient> clients = new ArrayList<>();
    private SecondClient bob;
    private ActivityController<ConferenceActivity> call;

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
        app.logIn(app.launch(), "", "alice", "alice123");
        bob = client("bob");
    }

    @After
    public void endProcess() {
        signals.forEach(SignalClient::close);
        clients.forEach(SecondClient::close);
        app.endProcess();
    }

    @Test
    public void aliceCallsBobByVoiceBobAnswersAndAliceHangsUp() throws Exception {
        JsonObject invite = callBob(R.id.userprofile_audiocall_layout);
        assertEquals(1, invite.get("callType").getAsInt());
        assertEquals(ALICE, invite.get("callerId").getAsString());
        assertTrue(invite.getAsJsonObject("userMap").has(ALICE));
        assertTrue(stage() instanceof ConnectingFragment);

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
        from.post(to, "sdpOffer", OFFER);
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

    /** What the call screen shows: ringing, connecting or the call's controls. */
    private Fragment stage() {
        return call.get().getSupportFragmentManager().findFragmentById(R.id.wr_container);
    }

    private void waitForControls() throws InterruptedException {
        app.waitFor(call.get(), () -> stage() instanceof ChatControlRoomFragment);
        assertTrue(stage() instanceof ChatControlRoomFragment);
    }
}
