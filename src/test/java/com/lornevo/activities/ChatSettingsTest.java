package com.lornevo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevo.AppDriver;
import com.lornevo.DeviceGallery;
import com.lornevo.R;
import com.lornevo.SecondClient;
import com.lornevo.runtime.Runtime;

import java.io.File;
import java.nio.file.Files;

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

import chatserver.ChatServer;
import chatserver.Store;

/**
 * A chat's settings as alice (the app) changes them, with bob (a second client) in the chat: mute
 * from the chat list, ending a chat as its last admin, the group icon, the media galleries.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChatSettingsTest {
    private static final String CHAT = "t1000";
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
    public void logIn() throws Exception {
        app.endProcess();
        main = app.logIn(app.launch(), "", "alice", "alice123");
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        bob = new SecondClient("bob", "bob123");
    }

    @After
    public void endProcess() {
        bob.close();
        app.endProcess();
    }

    /** The chat's settings screen: the chat, its info, the settings button. */
    private Activity openSettings() throws Exception {
        AppDriver.tap(main, "Project team");
        Activity chat = app.follow(main);
        AppDriver.tap(chat, "Chat info");
        Activity info = app.follow(chat);
        info.findViewById(R.id.nvg_setting_iv).performClick();
        return app.follow(info);
    }

    @Test
    public void muteAndUnmuteFromTheChatListReachTheServerAndTheUsersOtherDevice() throws Exception {
        SecondClient otherDevice = new SecondClient("alice", "alice123");
        try {
            AppDriver.longPress(main, "Project team");
            AppDriver.tap(AppDriver.dialog(), "Mute");
            assertTrue(otherDevice.nextEvent(2).get("mute").getAsBoolean());
            app.waitFor(main, () -> Runtime.getInstance().getDoNotDisturbSet().contains(CHAT));
            assertTrue(server.store().chats.get(CHAT).muted.contains("u1001"));

            AppDriver.longPress(main, "Project team");
            AppDriver.tap(AppDriver.dialog(), "Unmute");
            assertFalse(otherDevice.nextEvent(2).get("mute").getAsBoolean());
            app.waitFor(main, () -> !Runtime.getInstance().getDoNotDisturbSet().contains(CHAT));
            assertFalse(server.store().chats.get(CHAT).muted.contains("u1001"));
        } finally {
            otherDevice.close();
        }
    }

    @Test
    public void theLastAdminEndsAChatForEveryone() throws Exception {
        JsonObject spec = new JsonObject();
        spec.addProperty("type", "freechat");
        spec.addProperty("title", "Release plan");
        JsonArray uids = new JsonArray();
        uids.add("u1002");
        spec.add("uids", uids);
        String id = server.store().createChat("u1001", spec).id;
        app.waitFor(main, () -> AppDriver.shows(main, "Release plan"));

        AppDriver.longPress(main, "Release plan");
        AppDriver.tap(AppDriver.dialog(), "Delete");
        app.waitFor(main, () -> AppDriver.find(AppDriver.dialog(), "End for everyone") != null);
        AppDriver.tap(AppDriver.dialog(), "End for everyone");

        assertEquals(id, bob.next(f -> f.toString().contains("\"eventType\":3")).getAsJsonArray("events")
                .get(0).getAsJsonObject().get("teid").getAsString());
        app.waitFor(main, () -> !AppDriver.shows(main, "Release plan"));
        assertFalse(AppDriver.shows(main, "Release plan"));
        assertNull(server.store().chats.get(id));
    }

    @Test
    public void aNewGroupIconReachesTheServerAndBob() throws Exception {
        File picture = DeviceGallery.add(Color.BLUE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity settings = openSettings();

        settings.findViewById(R.id.group_ic).performClick();
        AppDriver.tap(AppDriver.dialog(), "Choose from the gallery");
        // the picture screens (the gallery, then cropping) answer with the picture
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(PhotoByCameraOrLocalActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("bigFilePath", picture.getPath()).putExtra("smallFilePath", picture.getPath()));
        app.waitFor(settings, () -> server.store().chats.get(CHAT).iconRid != null);

        JsonObject update = bob.nextEvent(2);
        assertEquals(CHAT, update.get("teid").getAsString());
        String icon = update.get("icon").getAsString();
        Store.FileData kept = server.store().files.get(server.store().chats.get(CHAT).iconRid);
        assertArrayEquals(kept.bytes, bob.download(icon));
        assertEquals(icon, Runtime.getInstance().getAllTopicEntity().get(CHAT).getIcon());
    }

    @Test
    public void theGalleriesListTheChatsPicturesAndFiles() throws Exception {
        JsonObject picture = new JsonObject();
        String rid = bob.upload("photo.jpg", new byte[]{1, 2, 3});
        picture.addProperty("rid", rid);
        picture.addProperty("trid", rid);
        picture.addProperty("name", "photo.jpg");
        JsonObject file = new JsonObject();
        file.addProperty("rid", bob.upload("report.pdf", new byte[]{4, 5, 6}));
        file.addProperty("name", "report.pdf");
        file.addProperty("length", 3);
        bob.send(CHAT, "gallery-1", "image", picture);
        bob.send(CHAT, "gallery-2", "file", file);
        Activity settings = openSettings();

        AppDriver.tap(settings, "Pictures");
        Activity pictures = app.follow(settings);
        app.waitFor(pictures, () -> AppDriver.shows(pictures, "No more"));
        RecyclerView grid = pictures.findViewById(R.id.media_gr);
        assertEquals(2, grid.getChildCount());
        assertTrue(grid.getChildAt(0).findViewById(R.id.gl_item_iv) != null);
        pictures.finish();

        AppDriver.tap(settings, "Files");
        Activity files = app.follow(settings);
        app.waitFor(files, () -> AppDriver.shows(files, "report.pdf"));
        assertTrue(AppDriver.shows(files, "report.pdf"));
        assertTrue(AppDriver.shows(files, "Bob Baker"));
    }
}
