package com.lornevo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lornevo.AppDriver;
import com.lornevo.DeviceGallery;
import com.lornevo.R;
import com.lornevo.SecondClient;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.NoteUtil;

import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.ChatServer;

/**
 * Notes, run from the launcher as alice with bob on a second client in "Project team": posting on
 * the group's board, both boards, editing and deleting from a row's menu, comments both ways and
 * their counts, the unread badge across devices, notifications and the notification centre.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NotesTest {
    private static final String CHAT = "t1000";
    /** SessionActivity's info menu item. */
    private static final int MENU_INFO = 1;
    /** WallBoardPostActivity's post menu item. */
    private static final int MENU_SEND = 1;
    private static ChatServer server;
    private final AppDriver app = new AppDriver();
    private SecondClient bob;
    private Activity main;
    /** The chat screen under the group's board. */
    private Activity chat;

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
        // a new process keeps no notes yet; a finger taps its screens, so no list keeps a selected row in view
        AppBuffer.timeLineDataList.clear();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        main = app.logIn(app.launch(), "", "alice", "alice123");
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        bob = new SecondClient("bob", "bob123");
    }

    @After
    public void endProcess() {
        if (bob != null) {
            bob.close();
        }
        app.endProcess();
    }

    @Test
    public void aNoteWithAPicturePostedOnTheGroupsBoardShowsOnBothBoardsAndReachesBob() throws Exception {
        Activity board = openGroupBoard();
        board.findViewById(R.id.note_write_iv).performClick();
        Activity post = app.follow(board);
        ((EditText) post.findViewById(R.id.wallboardpost_content_et)).setText("Release on Friday");
        pickAPhoto(post);
        shadowOf(post).clickMenuItem(MENU_SEND);
        app.returnResult(board, post);

        JsonObject note = bob.nextEvent(82).getAsJsonObject("n");
        assertEquals("Release on Friday", note.get("desp").getAsString());
        JsonObject picture = note.getAsJsonArray("elements").get(0).getAsJsonObject();
        assertEquals("image", picture.get("type").getAsString());
        assertEquals(picture.get("rsize").getAsInt(), server.store().files.get(picture.get("rid").getAsString()).bytes.length);
        app.waitFor(board, () -> AppDriver.shows(board, "Release on Friday"));
        assertTrue(AppDriver.shows(board, "Release on Friday"));
        assertEquals(1, ((AdapterView<?>) board.findViewById(R.id.group_note_item_photoGrid)).getCount());
        main.findViewById(R.id.main_tab_timeline).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "Release on Friday"));
        assertTrue(AppDriver.shows(main, "Release on Friday"));
    }

    @Test
    public void bobsCommentLightsTheBadgeAndTheNotificationCentreOpensItsNote() throws Exception {
        String noteId = aliceNote("Lunch at noon");
        View badge = main.findViewById(R.id.main_timeline_unread_iv);
        main.findViewById(R.id.main_tab_timeline).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "Lunch at noon") && badge.getVisibility() == View.GONE);
        main.findViewById(R.id.main_tab_message).performClick();

        comment(bob, noteId, "Count me in");

        app.waitFor(main, () -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_notify);
        Activity centre = app.follow(main);
        app.waitFor(centre, () -> AppDriver.shows(centre, "Count me in"));
        assertTrue(AppDriver.shows(centre, centre.getString(R.string.acu_notify_title)));
        assertTrue(AppDriver.shows(centre, "Bob Baker"));
        Activity detail = app.open(centre, "Count me in");
        assertTrue(detail instanceof NoteDetailActivity);
        ListView comments = detail.findViewById(R.id.note_detail_list);
        app.waitFor(detail, () -> comments.getCount() == 2);
        comments.setSelection(1);
        app.waitFor(detail, () -> AppDriver.shows(detail, "Count me in"));
        assertTrue(AppDriver.shows(detail, "Lunch at noon"));
        assertTrue(AppDriver.shows(detail, "Count me in"));
    }

    /** The centre hosts the main screen's list: a pull refreshes it there too. */
    @Test
    public void theNotificationCentreRefreshesOnAPull() throws Exception {
        String noteId = aliceNote("Lunch at noon");
        shadowOf(main).clickMenuItem(R.id.menu_notify);
        Activity centre = app.follow(main);
        SwipeRefreshLayout layout = centre.findViewById(R.id.swipe_ly);
        app.waitFor(centre, () -> AppDriver.shows(centre, "Lunch at noon") && !layout.isRefreshing());

        comment(bob, noteId, "Count me in");
        // what the layout does on a pull
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ((AcuNotifyActivity) centre).getSupportFragmentManager()
                .findFragmentById(R.id.group_note_fragment)).onRefresh();

        app.waitFor(centre, () -> AppDriver.shows(centre, "Count me in") && !layout.isRefreshing());
        assertTrue(AppDriver.shows(centre, "Count me in"));
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void alicesCommentReachesBobAndHisAnswerShowsInTheOpenNote() throws Exception {
        aliceNote("Lunch at noon");
        main.findViewById(R.id.main_tab_timeline).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "Lunch at noon"));
        Activity detail = app.open(main, "Lunch at noon");
        app.waitFor(detail, () -> AppDriver.shows(detail, "Lunch at noon"));

        ((EditText) detail.findViewById(R.id.note_detail_comment_et)).setText("Where?");
        detail.findViewById(R.id.note_detail_send_btn).performClick();
        JsonObject comment = bob.nextEvent(83).getAsJsonObject("c");
        assertEquals("Where?", comment.get("desp").getAsString());
        assertEquals("u1001", comment.getAsJsonObject("user").get("id").getAsString());

        comment(bob, comment.get("nid").getAsString(), "At the canteen");
        ListView comments = detail.findViewById(R.id.note_detail_list);
        app.waitFor(detail, () -> comments.getCount() == 3);
        comments.setSelection(2);
        app.waitFor(detail, () -> AppDriver.shows(detail, "At the canteen"));
        assertTrue(AppDriver.shows(detail, "At the canteen"));
    }

    @Test
    public void anEmptyNoteIsRefusedByThePostScreen() throws Exception {
        Activity board = openGroupBoard();
        board.findViewById(R.id.note_write_iv).performClick();
        Activity post = app.follow(board);
        int notes = get(bob, "/rest/apis/note/" + CHAT + "/notes").getAsJsonArray("notes").size();

        shadowOf(post).clickMenuItem(MENU_SEND);
        app.runFor(500);

        assertEquals(post.getString(R.string.wallboardpost_empty_notice), ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        assertEquals(notes, get(bob, "/rest/apis/note/" + CHAT + "/notes").getAsJsonArray("notes").size());
    }

    /** Her note's row: edited on the Notes tab, shared and deleted on the group's board, which both follow. */
    @Test
    public void theWriterEditsSharesAndDeletesHerNoteFromItsRow() throws Exception {
        String noteId = aliceNote("Lunch at noon");
        bob.nextEvent(82);
        main.findViewById(R.id.main_tab_timeline).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "Lunch at noon"));

        rowMenu(main, main.getString(R.string.edit));
        edit(main, "Lunch at one");
        app.waitFor(main, () -> AppDriver.shows(main, "Lunch at one"));
        assertTrue(AppDriver.shows(main, "Lunch at one"));
        assertEquals("Lunch at one", get(bob, "/rest/apis/note/" + noteId).getAsJsonObject("note").get("desp").getAsString());
        // the row's chat name opens the group's board
        Activity board = app.open(main, "Project team");
        app.waitFor(board, () -> AppDriver.shows(board, "Lunch at one"));
        assertTrue(AppDriver.shows(board, "Lunch at one"));

        board.findViewById(R.id.group_note_share_layout).performClick();
        app.runFor(100);
        Activity chats = app.follow(board);
        ListView chatList = chats.findViewById(R.id.forwardnew_listview);
        chatList.performItemClick(chatList.getChildAt(1), 1, 0);
        app.runFor(100);
        chats.findViewById(R.id.forwardnew_doneTv).performClick();
        app.returnResult(board, chats);
        JsonObject copy = bob.nextEvent(82).getAsJsonObject("n");
        assertEquals("Lunch at one", copy.get("desp").getAsString());

        ListView rows = board.findViewById(android.R.id.list);
        int shown = rows.getAdapter().getCount();
        rowMenu(board, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(board, () -> rows.getAdapter().getCount() == shown - 1);
        assertEquals(shown - 1, rows.getAdapter().getCount());
        assertFalse(get(bob, "/rest/apis/note/" + CHAT + "/notes").toString().contains(noteId));
        app.back(board, main);
        assertFalse(AppDriver.shows(main, "Lunch at one"));
    }

    @Test
    public void theBackKeyAfterAnEditAsksBeforeLeaving() throws Exception {
        aliceNote("Lunch at noon");
        main.findViewById(R.id.main_tab_timeline).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "Lunch at noon"));
        rowMenu(main, main.getString(R.string.edit));
        Activity edit = app.follow(main);
        ((EditText) edit.findViewById(R.id.note_edit)).setText("Lunch at one");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(edit.isFinishing());
    }

    /** Posted on the board with a picture alone, edited from its row there; the Notes tab has the text. */
    @Test
    public void aPictureOnlyNoteIsEditedFromItsRow() throws Exception {
        Activity board = openGroupBoard();
        board.findViewById(R.id.note_write_iv).performClick();
        Activity post = app.follow(board);
        pickAPhoto(post);
        shadowOf(post).clickMenuItem(MENU_SEND);
        app.returnResult(board, post);
        String noteId = bob.nextEvent(82).getAsJsonObject("n").get("id").getAsString();
        app.waitFor(board, () -> board.findViewById(R.id.note_text) != null
                && ((TextView) board.findViewById(R.id.note_text)).length() == 0);

        rowMenu(board, board.getString(R.string.edit));
        edit(board, "The whiteboard after the retro");
        app.waitFor(board, () -> AppDriver.shows(board, "The whiteboard after the retro"));
        assertTrue(AppDriver.shows(board, "The whiteboard after the retro"));
        assertEquals("The whiteboard after the retro",
                get(bob, "/rest/apis/note/" + noteId).getAsJsonObject("note").get("desp").getAsString());
        app.back(board, chat);
        app.back(chat, main);
        main.findViewById(R.id.main_tab_timeline).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "The whiteboard after the retro"));
        assertTrue(AppDriver.shows(main, "The whiteboard after the retro"));
    }

    @Test
    public void bobsCommentRaisesTheCountOnTheRowAndInTheOpenNote() throws Exception {
        String noteId = aliceNote("Tea at four");
        main.findViewById(R.id.main_tab_timeline).performClick();
        app.waitFor(main, () -> AppDriver.shows(main, "Tea at four"));
        Activity detail = app.open(main, "Tea at four");
        app.waitFor(detail, () -> AppDriver.shows(detail, "Tea at four"));

        comment(bob, noteId, "Coming");
        app.waitFor(detail, () -> commentCount(detail).equals("1"));
        assertEquals("1", commentCount(detail));
        app.back(detail, main);
        assertEquals("1", commentCount(main));
    }

    @Test
    public void aNoteReadOnAlicesOtherDeviceWhileHerAppIsClosedLeavesTheMarkDark() throws Exception {
        app.endProcess();
        String noteId = note(bob, "Quiz on Thursday");
        long time = get(bob, "/rest/apis/note/" + noteId).getAsJsonObject("note").get("updateTime").getAsLong();
        SecondClient web = new SecondClient("alice", "alice123");
        call(web, new Request.Builder().url("https://" + SecondClient.SERVER + "/rest/apis/note/read?t=" + time)
                .put(RequestBody.create(null, new byte[0])));
        web.close();

        app.restart();
        main = app.launch();
        app.waitFor(main, () -> NoteUtil.getLatestNoteTime() == time);
        app.runFor(500);
        assertEquals(time, NoteUtil.getLatestNoteTime());
        assertEquals(View.GONE, main.findViewById(R.id.main_timeline_unread_iv).getVisibility());
    }

    @Test
    public void bobsNoteShowsOnTheNotesTabAsItOpensAndTheMarkGoes() throws Exception {
        View badge = main.findViewById(R.id.main_timeline_unread_iv);
        main.findViewById(R.id.main_tab_timeline).performClick();
        app.runFor(500);
        main.findViewById(R.id.main_tab_message).performClick();

        note(bob, "Standup at ten");
        app.waitFor(main, () -> badge.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_tab_timeline).performClick();

        app.waitFor(main, () -> AppDriver.shows(main, "Standup at ten") && badge.getVisibility() == View.GONE);
        assertTrue(AppDriver.shows(main, "Standup at ten"));
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** No chat is unread as the comment comes: its notification stays. */
    @Test
    public void bobsCommentLeavesANotificationThatOpensTheNote() throws Exception {
        String noteId = aliceNote("Lunch at noon");
        comment(bob, noteId, "Count me in");
        app.waitFor(main, () -> notifications().size() > 0);
        app.runFor(500);

        assertEquals(1, notifications().size());
        Activity detail = app.follow(app.start(shadowOf(notifications().get(0).contentIntent).getSavedIntent()));
        assertTrue(detail instanceof NoteDetailActivity);
        app.waitFor(detail, () -> AppDriver.shows(detail, "Lunch at noon"));
        assertTrue(AppDriver.shows(detail, "Lunch at noon"));
    }

    @Test
    public void readingTheChatsLastUnreadMessageClearsTheNotifications() throws Exception {
        bob.send(CHAT, "bob-1", "Hello Alice");
        app.waitFor(main, () -> notifications().size() > 0);

        Activity chat = app.open(main, "Project team");
        app.waitFor(chat, () -> notifications().isEmpty());
        assertEquals(0, notifications().size());
    }

    // ------------------------------------------------------------------ as a user

    /** The chat list's "Project team" (kept in chat), its info menu: the group's notes. */
    private Activity openGroupBoard() throws Exception {
        chat = app.open(main, "Project team");
        shadowOf(chat).clickMenuItem(MENU_INFO);
        Activity board = app.follow(chat);
        app.runFor(500);
        return board;
    }

    /** The picture grid's add cell, the gallery's folder, its picture, done and send. */
    private void pickAPhoto(Activity post) throws Exception {
        DeviceGallery.add(Color.GREEN);
        AppDriver.tap(((AdapterView<?>) post.findViewById(R.id.wallboardpost_media_grid)).getChildAt(0));
        Activity folders = app.follow(post);
        AdapterView<?> folderGrid = folders.findViewById(R.id.gr_folder);
        app.waitFor(folders, () -> folderGrid.getChildCount() > 0);
        AppDriver.tap(folderGrid.getChildAt(0));
        Activity pictures = app.follow(folders);
        ((ViewGroup) pictures.findViewById(R.id.imagepicker_gridview)).getChildAt(0)
                .findViewById(R.id.imagepicker_overlay_iv).performClick();
        app.runFor(100);
        pictures.findViewById(R.id.imagepicker_done_btn).performClick();
        Activity preview = app.follow(pictures);
        preview.findViewById(R.id.positive_btn).performClick();
        AdapterView<?> media = post.findViewById(R.id.wallboardpost_media_grid);
        app.waitFor(post, () -> media.getCount() == 2);
    }

    /** The first row's menu (its arrow, which shows), and the item of that word. */
    private void rowMenu(Activity screen, String item) throws InterruptedException {
        View arrow = screen.findViewById(R.id.note_arrow_layout);
        assertTrue(arrow.getHeight() > 0);
        AppDriver.tap(arrow);
        AppDriver.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
        app.runFor(100);
    }

    /** The edit screen the row's menu opened: the new text, done. */
    private void edit(Activity screen, String text) throws Exception {
        Activity edit = app.follow(screen);
        ((EditText) edit.findViewById(R.id.note_edit)).setText(text);
        // a frame, for the menu to follow the text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(edit).clickMenuItem(R.id.menu_updateuser_done);
        app.returnResult(screen, edit);
    }

    /** The comment count of the first note the screen shows. */
    private static String commentCount(Activity screen) {
        return ((TextView) screen.findViewById(R.id.note_comment_num_tv)).getText().toString().trim();
    }

    /** The notifications the app shows. */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    // ------------------------------------------------------------------ the other clients

    /** A note of alice's, written on her other device. */
    private static String aliceNote(String text) throws Exception {
        SecondClient web = new SecondClient("alice", "alice123");
        try {
            return note(web, text);
        } finally {
            web.close();
        }
    }

    /** The client's note in the chat; gives its id. */
    private static String note(SecondClient client, String text) throws Exception {
        return post(client, "/rest/apis/note/" + CHAT + "/notes",
                "{\"elements\":[{\"type\":\"description\",\"text\":\"" + text + "\"}]}")
                .getAsJsonObject("data").get("id").getAsString();
    }

    private static void comment(SecondClient client, String noteId, String text) throws Exception {
        JsonArray elements = new JsonArray();
        JsonObject description = new JsonObject();
        description.addProperty("type", "description");
        description.addProperty("text", text);
        elements.add(description);
        JsonObject body = new JsonObject();
        body.add("elements", elements);
        post(client, "/rest/apis/note/" + noteId + "/comment/upload", body.toString());
    }

    private static JsonObject post(SecondClient client, String path, String json) throws Exception {
        return call(client, new Request.Builder().url("https://" + SecondClient.SERVER + path)
                .post(RequestBody.create(MediaType.get("application/json"), json)));
    }

    private static JsonObject get(SecondClient client, String path) throws Exception {
        return call(client, new Request.Builder().url("https://" + SecondClient.SERVER + path));
    }

    private static JsonObject call(SecondClient client, Request.Builder request) throws Exception {
        try (Response res = client.http.newCall(request.header("aclsid", client.sid).build()).execute()) {
            JsonObject answer = JsonParser.parseString(res.body().string()).getAsJsonObject();
            assertEquals(answer.toString(), 1, answer.get("code").getAsInt());
            return answer;
        }
    }
}
