package com.lornevo.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.lornevo.AppDriver;
import com.lornevo.R;
import com.lornevo.SecondClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import chatserver.ChatServer;

/**
 * The search of the main screen as alice uses it: typing lists her chats and contacts that match;
 * the search button asks the server for contacts, groups, messages, notes and documents.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SearchTest {
    private static ChatServer server;
    private final AppDriver app = new AppDriver();
    private Activity search;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openTheSearch() throws Exception {
        app.endProcess();
        Activity main = app.logIn(app.launch(), "", "alice", "alice123");
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        shadowOf(main).clickMenuItem(R.id.menu_search);
        search = app.follow(main);
    }

    @After
    public void endProcess() {
        app.endProcess();
    }

    private void type(String key) {
        ((EditText) search.findViewById(R.id.search_action_et)).setText(key);
    }

    private void search(String key, String shown) throws InterruptedException {
        type(key);
        search.findViewById(R.id.search_action_btn).performClick();
        app.waitFor(search, () -> AppDriver.shows(search, shown));
    }

    /** Searches the key and taps its hit of Project team, the text; gives the screen that opens, showing it. */
    private Activity openHit(String key, String header, String text) throws Exception {
        search(key, header);
        assertTrue(AppDriver.shows(search, "From: Project team"));
        AppDriver.tap(search, text);
        Activity opened = app.follow(search);
        app.waitFor(opened, () -> AppDriver.shows(opened, text));
        return opened;
    }

    @Test
    public void aWordOfAMessageFindsItAndOpensItInItsChat() throws Exception {
        Activity place = openHit("welcome", "Messages(1)", "Welcome to the project team");
        assertTrue(place instanceof SearchTopicResutlActivity);
        assertTrue(AppDriver.shows(place, "Welcome to the project team"));
    }

    @Test
    public void moreListsEveryMessageThatHoldsTheWord() throws Exception {
        SecondClient bob = new SecondClient("bob", "bob123");
        try {
            for (int i = 1; i <= 4; i++) {
                bob.send("t1000", "status-" + i, "Status report " + i);
            }
        } finally {
            bob.close();
        }
        search("status", "Messages(4)");
        search.findViewById(R.id.search_function_message_moreLayout).performClick();
        Activity more = app.follow(search);
        app.waitFor(more, () -> AppDriver.shows(more, "Status report 4"));

        assertTrue(more instanceof NewSearchFunctionResultActivity);
        assertTrue(AppDriver.shows(more, "Status report 3"));
        RecyclerView list = more.findViewById(R.id.search_resutl_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.waitFor(more, () -> AppDriver.shows(more, "Status report 1"));
        assertTrue(AppDriver.shows(more, "Status report 1"));
    }

    @Test
    public void aWordOfANoteFindsItAndOpensTheNote() throws Exception {
        SecondClient bob = new SecondClient("bob", "bob123");
        try {
            bob.post("https://" + SecondClient.SERVER + "/rest/apis/note/t1000/notes", JsonParser.parseString(
                    "{\"elements\":[{\"type\":\"description\",\"text\":\"Kickoff moved to Friday\"}]}")
                    .getAsJsonObject());
        } finally {
            bob.close();
        }
        Activity note = openHit("kickoff", "Notes(1)", "Kickoff moved to Friday");
        assertTrue(note instanceof NoteDetailActivity);
        assertTrue(AppDriver.shows(note, "Kickoff moved to Friday"));
    }

    @Test
    public void namesFindTheContactTheGroupAndTheChat() throws Exception {
        search("bob", "Contacts(1)");
        assertTrue(AppDriver.shows(search, "Bob Baker"));

        search("engineering", "Groups(1)");
        assertTrue(AppDriver.shows(search, "Engineering"));

        type("project");
        app.waitFor(search, () -> AppDriver.shows(search, "Project team"));
        assertTrue(AppDriver.shows(search, "Project team"));
    }

    @Test
    public void aChatThatOnlyItsTitleMatchesShowsInTheResults() throws Exception {
        SecondClient bob = new SecondClient("bob", "bob123");
        try {
            bob.post("https://" + SecondClient.SERVER + "/rest/apis/chat/new", JsonParser.parseString(
                    "{\"type\":\"freechat\",\"uids\":[\"u1001\"],\"title\":\"Budget\"}").getAsJsonObject());
        } finally {
            bob.close();
        }
        app.restart();
        Activity main = app.launch();
        app.waitFor(main, () -> AppDriver.shows(main, "Budget"));
        shadowOf(main).clickMenuItem(R.id.menu_search);
        search = app.follow(main);
        search("budget", "Chats(1)");
        assertTrue(AppDriver.shows(search, "Chats(1)"));
        assertTrue(AppDriver.shows(search, "Budget"));
    }

    @Test
    public void aWordThatMatchesNothingShowsTheNoResultView() throws Exception {
        search("zebra", "Nothing found.");
        assertTrue(AppDriver.shows(search, "Nothing found."));
        assertFalse(AppDriver.shows(search, "Bob Baker"));
    }
}
