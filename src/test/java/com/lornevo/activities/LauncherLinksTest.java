package com.lornevo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.AppDriver;
import com.lornevo.R;
import com.lornevo.SecondClient;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import chatserver.ChatServer;

/**
 * Launcher links under Services, for alice: the event "Summer party" (alice its admin, bob and carol
 * members) and the survey "Canteen survey"; their list, page, members and settings; and the mark on
 * the services tab, lit while a service has a new link.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LauncherLinksTest {
    private ChatServer server;
    private final AppDriver app = new AppDriver();
    private Activity main;

    @Before
    public void logIn() throws Exception {
        app.endProcess();
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
        main = app.logIn(app.launch(), "", "alice", "alice123");
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        main.findViewById(R.id.main_tab_service).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "Survey"));
    }

    @After
    public void endProcess() {
        app.endProcess();
        server.stop();
    }

    @Test
    public void eachServiceListsItsLinksAndALinkOpensItsPage() throws Exception {
        String[][] services = {{"Event", "Summer party", "https://events.example/summer-party"},
                {"Survey", "Canteen survey", "https://survey.example/canteen"}};
        for (String[] service : services) {
            Activity list = app.open(main, service[0]);
            app.waitFor(list, () -> AppDriver.shows(list, service[1]));
            assertEquals(1, ((ViewGroup) list.findViewById(android.R.id.list)).getChildCount());

            Activity page = app.open(list, service[1]);
            assertTrue(page instanceof WebViewActivity);
            assertEquals(service[2], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            assertEquals(service[1], ((WebViewActivity) page).getSupportActionBar().getTitle());
            app.back(page, list);
            app.back(list, main);
        }
    }

    @Test
    public void theMembersAndSettingsOfALinkShowAndSave() throws Exception {
        SecondClient bob = new SecondClient("bob", "bob123");
        Activity list = app.open(main, "Event");
        app.waitFor(list, () -> AppDriver.shows(list, "Summer party"));
        Activity page = app.open(list, "Summer party");
        shadowOf(page).clickMenuItem(R.id.actionbar_note_menu_new);
        Activity members = app.follow(page);
        app.waitFor(members, () -> AppDriver.shows(members, "Carol Cole"));
        assertTrue(AppDriver.shows(members, "Members(3)"));

        // everyone of the organisation is added: dave and erin join
        Activity pick = app.open(members, "Add");
        app.waitFor(pick, () -> AppDriver.shows(pick, "Example Org"));
        ((View) pick.findViewById(R.id.name).getParent()).findViewById(R.id.cb).performClick();
        app.waitFor(pick, () -> AppDriver.shows(pick, "Start (1)"));
        pick.findViewById(R.id.positive_btn).performClick();
        app.waitFor(members, () -> AppDriver.shows(members, "Dave Dunn"));
        assertTrue(AppDriver.shows(members, "Members(5)"));
        assertTrue(server.store().links.links.get("l1001").members.contains("u1004"));

        // the title changes, for bob too
        shadowOf(members).clickMenuItem(1);
        Activity settings = app.follow(members);
        app.open(settings, "Summer party");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("Summer party 2027");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UrlEntity link = Runtime.getInstance().getAllUrlEntity().get("l1001");
        app.waitFor(settings, () -> "Summer party 2027".equals(link.getTitle()));
        JsonObject changed = bob.nextEvent(52);
        while (changed.get("title").getAsString().equals("Summer party")) {
            changed = bob.nextEvent(52);
        }
        assertEquals("Summer party 2027", changed.get("title").getAsString());
        // the settings show the title when opened again
        app.back(settings, members);
        shadowOf(members).clickMenuItem(1);
        assertTrue(AppDriver.shows(app.follow(members), "Summer party 2027"));
        bob.close();
    }

    @Test
    public void theServicesMarkLightsWhileAServiceHasANewLink() throws Exception {
        View mark = main.findViewById(R.id.main_service_unread_iv);
        // the links that came with the login's sync are new
        app.waitFor(main, () -> mark.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mark.getVisibility());
        for (String service : new String[]{"Event", "Survey"}) {
            app.back(app.open(main, service), main);
        }
        assertEquals(View.GONE, mark.getVisibility());

        server.store().links.publish(JsonParser.parseString("{type:'vedio', title:'Summer party video',"
                + " url:'https://video.example/portal/summer', creator:'u1003', participants:['u1001','u1002']}")
                .getAsJsonObject());

        app.waitFor(main, () -> mark.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    @Test
    public void linksChangedWhileTheAppIsAwayFollowAtItsNextStart() throws Exception {
        app.endProcess();
        // carol, the survey's admin, takes alice out of it; alice renames the event on another device
        SecondClient carol = new SecondClient("carol", "carol123"), alice = new SecondClient("alice", "alice123");
        post(carol, "l1002", "{type:'survey', ru:['u1001']}");
        post(alice, "l1001", "{type:'eventurl', title:'Summer party 2027'}");
        carol.close();
        alice.close();

        app.restart();
        main = app.launch();
        app.waitFor(main, () -> !Runtime.getInstance().getAllUrlEntity().containsKey("l1002"));
        main.findViewById(R.id.main_tab_service).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "Survey"));
        Activity events = app.open(main, "Event");
        app.waitFor(events, () -> AppDriver.shows(events, "Summer party 2027"));
        assertTrue(AppDriver.shows(events, "Summer party 2027"));
        app.back(events, main);
        Activity surveys = app.open(main, "Survey");
        assertEquals(0, ((ViewGroup) surveys.findViewById(android.R.id.list)).getChildCount());
    }

    /** A change of a link, as LauncherModuleImpl posts it, from another client. */
    private static void post(SecondClient client, String link, String body) throws Exception {
        JsonObject answer = client.post("https://" + SecondClient.SERVER + "/rest/apis/url/" + link,
                JsonParser.parseString(body).getAsJsonObject());
        assertEquals(1, answer.get("code").getAsInt());
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
