package com.lornevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lornevo.AppDriver;
import com.lornevo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import chatserver.ChatServer;
import chatserver.Store;

/**
 * The organisation tree as alice goes through it from the contacts tab: a group with more teams
 * than a page of its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ContactsTest {
    private ChatServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void startServer() throws Exception {
        app.endProcess();
        // a finger taps the screens, so no list keeps a selected row in view
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
    }

    @After
    public void endProcess() {
        app.endProcess();
        server.stop();
    }

    @Test
    public void theNextPageOfAGroupLoadsWhereTheListWasScrolledTo() throws Exception {
        // Engineering holds 25 teams, the screen asks for 20 at a time
        synchronized (server.store()) {
            for (int i = 1; i <= 25; i++) {
                Store.Group team = new Store.Group();
                team.id = String.format("g2%02d", i);
                team.name = String.format("Team %02d", i);
                team.parent = "g101";
                server.store().groups.put(team.id, team);
            }
        }
        Activity main = app.logIn(app.launch(), "", "alice", "alice123");
        main.findViewById(R.id.main_tab_addresslist).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "Engineering"));
        Activity engineering = app.open(main, "Engineering");
        ListView list = engineering.findViewById(R.id.chatcreate_list);
        app.waitFor(engineering, () -> AppDriver.shows(engineering, "Team 01") && list.getCount() == 21);

        // scrolled to the end of the first page (its footer is row 20), the list asks for the rest:
        // the last teams and bob
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < 20; i++) {
            AppDriver.swipeUp(list);
        }
        int scrolledTo = list.getFirstVisiblePosition();
        app.waitFor(engineering, () -> list.getFooterViewsCount() == 0);
        assertEquals(26, list.getCount());
        assertTrue(scrolledTo > 0);
        assertEquals(scrolledTo, list.getFirstVisiblePosition());
        assertTrue(AppDriver.shows(engineering, "Team 20"));
    }
}
