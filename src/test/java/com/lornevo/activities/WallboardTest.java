package com.lornevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.AppDriver;
import com.lornevo.R;
import com.lornevo.SecondClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import chatserver.ChatServer;

/**
 * The wallboard robot chat "Wallboard" of alice and bob, opened from alice's chat list: its
 * categorised posts and the messages that arrive while it is open, a post written in it, and a
 * post's detail.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WallboardTest {
    private static final String WALLBOARD = "t2000";
    private ChatServer server;
    private final AppDriver app = new AppDriver();
    private SecondClient bob;
    private Activity wallboard;

    @Before
    public void openTheWallboard() throws Exception {
        app.endProcess();
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
        Activity main = app.logIn(app.launch(), "", "alice", "alice123");
        app.waitFor(main, () -> AppDriver.shows(main, "Wallboard"));
        bob = new SecondClient("bob", "bob123");
        wallboard = app.open(main, "Wallboard");
        app.waitFor(wallboard, () -> AppDriver.shows(wallboard, "The new office opens on Monday"));
    }

    @After
    public void endProcess() {
        if (bob != null) {
            bob.close();
        }
        app.endProcess();
        server.stop();
    }

    @Test
    public void thePostsAndTheMessagesOfEveryKindThatArriveShow() throws Exception {
        SecondClient aliceElsewhere = new SecondClient("alice", "alice123");
        // from bob, and from alice on another device: the rows of others and the own ones
        SecondClient[] from = {bob, aliceElsewhere};
        for (int i = 0; i < from.length; i++) {
            from[i].send(WALLBOARD, "link", "link", json("{url:'https://maps.example/',title:'Map " + i + "'}"));
            from[i].send(WALLBOARD, "video", "video", json("{rid:'v',trid:'vt',name:'a.mp4',length:9,duration:1" + i + "}"));
            from[i].send(WALLBOARD, "location", "location", json("{longitude:-0.1,latitude:51.5,caption:'Quay " + i + "'}"));
        }
        aliceElsewhere.close();
        ListView list = wallboard.findViewById(R.id.listView);
        app.runFor(1000);

        // pulled down at its top, the list loads again with what arrived
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 400, 0));
        app.waitFor(wallboard, () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 10);
        int posts = list.getAdapter().getCount() - list.getHeaderViewsCount();
        assertEquals(10, posts);
        String[] kinds = {"The new office opens on Monday", "Photos of the summer party", "Harbour",
                "Map 0", "10s", "Quay 0", "Map 1", "11s", "Quay 1"};
        boolean[] seen = new boolean[kinds.length];
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            app.runFor(100);
            for (int k = 0; k < kinds.length; k++) {
                seen[k] |= AppDriver.shows(wallboard, kinds[k]);
            }
        }
        for (int k = 0; k < kinds.length; k++) {
            assertTrue(kinds[k], seen[k]);
        }
    }

    @Test
    public void aPostWrittenInTheWallboardReachesBobAndOpens() throws Exception {
        assertEquals("Wallboard", wallboard.getActionBar().getTitle());
        Activity post = app.open(wallboard, "Write a post");
        ((EditText) post.findViewById(R.id.wallboardpost_content_et)).setText("Lunch at noon");
        ((Spinner) post.findViewById(R.id.wallboardpost_category_spinner)).setSelection(1);
        shadowOf(post).clickMenuItem(1);

        JsonObject sent = bob.nextMessage();
        assertEquals("sortrich", sent.get("contentType").getAsString());
        JsonObject content = sent.getAsJsonObject("content");
        assertEquals("Lunch at noon", content.getAsJsonObject("textNode").get("desc").getAsString());
        assertEquals("Events", content.getAsJsonObject("category").get("name").getAsString());
        app.returnResult(wallboard, post);
        ListView list = wallboard.findViewById(R.id.listView);
        app.waitFor(wallboard, () -> list.getCount() == list.getHeaderViewsCount() + 5);
        list.setSelection(list.getCount() - 1);
        app.waitFor(wallboard, () -> AppDriver.shows(wallboard, "Lunch at noon"));

        Activity detail = app.open(wallboard, "Lunch at noon");
        assertTrue(detail instanceof RichDetalActivity);
        assertTrue(AppDriver.shows(detail, "Lunch at noon"));
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
