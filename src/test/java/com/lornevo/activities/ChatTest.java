package com.lornevo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lornevo.AppDriver;
import com.lornevo.DeviceGallery;
import com.lornevo.R;
import com.lornevo.SecondClient;
import com.lornevo.activities.module.MediaFileData;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.messagecenter.EventManager;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import chatserver.ChatServer;
import chatserver.Store;

/**
 * The chat's jobs as alice (the app, from the chat list) does them, with bob (a second client) in
 * "Project team": messages beyond text (a picture from the gallery, a recall, a sticker of a pack
 * added in the sticker shop) and the chat's settings (mute, ending a chat as its last admin, the
 * group icon, the media galleries).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChatTest {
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

    private Activity openChat() throws Exception {
        AppDriver.tap(main, "Project team");
        return app.follow(main);
    }

    /** Picks the gallery's first picture from the chat's more menu, up to the preview. */
    private Activity pickFromTheGallery(Activity chat) throws Exception {
        chat.findViewById(R.id.session_more_btn).performClick();
        AppDriver.tap(chat, "Choose from the gallery");
        Activity folders = app.follow(chat);
        app.waitFor(folders, () -> AppDriver.shows(folders, "DCIM"));
        AppDriver.tap(folders, "DCIM");
        Activity pictures = app.follow(folders);
        pictures.findViewById(R.id.imagepicker_overlay_iv).performClick();
        app.runFor(100);
        pictures.findViewById(R.id.imagepicker_done_btn).performClick();
        Activity preview = app.follow(pictures);
        return preview;
    }

    @Test
    public void aPictureFromTheGalleryReachesBobAndItsFileDownloads() throws Exception {
        DeviceGallery.add(Color.RED);
        Activity chat = openChat();
        int sent = server.store().chats.get(CHAT).msgs.size();

        Activity preview = pickFromTheGallery(chat);
        preview.findViewById(R.id.positive_btn).performClick();
        app.waitFor(chat, () -> server.store().chats.get(CHAT).msgs.size() > sent);

        JsonObject t = bob.nextMessage();
        assertEquals("image", t.get("contentType").getAsString());
        JsonObject content = t.getAsJsonObject("content");
        String rid = content.get("rid").getAsString(), trid = content.get("trid").getAsString();
        assertFalse("the server's rids, not the app's local ids", rid.contains("-") || trid.contains("-"));
        // what bob gets is what the picker made of the picture: its big copy and its thumbnail
        String sd = Utils.getSDAbsPath(), path = "/rest/apis/chat/" + CHAT + "/topic/" + t.get("id").getAsString() + "/upload/";
        assertArrayEquals(Files.readAllBytes(made(DataUtil.getImagePath(sd), "_bigger0.jpg")), bob.download(path + rid + ".jpg"));
        assertArrayEquals(Files.readAllBytes(made(DataUtil.getThumbnailPath(sd), "_small0.jpg")),
                bob.download(path + trid));
    }

    /** With the upload server out of reach, the picture leaves the sending state for its resend mark. */
    @Test
    public void aPictureThatCannotBeUploadedShowsItsResendMark() throws Exception {
        DeviceGallery.add(Color.BLUE);
        Activity chat = openChat();
        Activity preview = pickFromTheGallery(chat);
        server.stop();
        try {
            preview.findViewById(R.id.positive_btn).performClick();
            View root = chat.getWindow().getDecorView();
            app.waitFor(chat, () -> resendMark(root) != null);
            assertTrue(resendMark(root) != null);
        } finally {
            server = ChatServer.start(ChatServer.DEFAULT_PORT);
        }
    }

    private static View resendMark(View view) {
        if (view.getId() == R.id.chat_msg_state && view.isShown() && Boolean.TRUE.equals(view.getTag())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = resendMark(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Path made(String folder, String suffix) {
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0].toPath();
    }

    @Test
    public void aRecalledMessageGoesForBoth() throws Exception {
        Activity chat = openChat();
        ((EditText) chat.findViewById(R.id.session_input_et)).setText("Take this back");
        chat.findViewById(R.id.session_send_btn).performClick();
        String id = bob.nextMessage().get("id").getAsString();
        app.waitFor(chat, () -> Runtime.getInstance().getSendingTopic().isEmpty());

        AppDriver.longPress(chat, "Take this back");
        AppDriver.tap(AppDriver.dialog(), "Recall");
        app.waitFor(chat, () -> AppDriver.shows(chat, "You recalled a message"));

        assertTrue(AppDriver.shows(chat, "You recalled a message"));
        assertFalse(AppDriver.shows(chat, "Take this back"));
        JsonObject recalled = bob.nextEvent(13).getAsJsonObject("t");
        assertEquals(id, recalled.get("id").getAsString());
        assertTrue(recalled.get("recalled").getAsBoolean());
    }

    @Test
    public void aStickerPackIsAddedInTheShopAndAStickerOfItReachesBob() throws Exception {
        Activity chat = openChat();
        chat.findViewById(R.id.session_emoji_btn).performClick();
        chat.findViewById(R.id.sticker_add).performClick();
        Activity shop = app.follow(chat);
        app.waitFor(shop, () -> AppDriver.shows(shop, "Dots"));
        ((View) AppDriver.find(shop.getWindow().getDecorView(), "Dots").getParent())
                .findViewById(R.id.sticker_download_btn).performClick();
        app.waitFor(shop, () -> Runtime.getInstance().getMyStickerSuit().containsKey("s100"));
        shop.findViewById(R.id.menu_mysticker).performClick();
        Activity mine = app.follow(shop);
        app.waitFor(mine, () -> AppDriver.shows(mine, "Dots"));
        assertTrue(AppDriver.shows(mine, "Dots"));
        assertFalse(AppDriver.shows(mine, "Blocks"));
        app.back(mine, shop);
        app.runFor(100);
        assertFalse(EventManager.getInstance().getListenerMap().values().stream().anyMatch(l -> l.contains(mine)));

        // back in the chat, opened again: its panel has the pack
        shop.finish();
        chat.finish();
        app.runFor(1000); // the chat list takes one tap a second
        chat = openChat();
        chat.findViewById(R.id.session_emoji_btn).performClick();
        app.runFor(100);
        RecyclerView packs = chat.findViewById(R.id.sticker_rv_indicator);
        packs.getChildAt(packs.getChildCount() - 1).performClick();
        app.runFor(100);
        GridView stickers = chat.findViewById(R.id.emoji_sticker_viewPager).findViewById(R.id.custom_production_mode_gridview);
        AppDriver.tap(stickers.getChildAt(0));
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppDriver.tap(preview.getContentView());

        JsonObject t = bob.nextMessage();
        assertEquals("sticker", t.get("contentType").getAsString());
        JsonObject sticker = t.getAsJsonObject("content");
        assertEquals("s100", sticker.get("suitID").getAsString());
        assertEquals("dots-red.png", sticker.get("name").getAsString());
        String rid = sticker.get("rid").getAsString();
        File unpacked = new File(DataUtil.getAmimenojiPath(Utils.getSDAbsPath()) + "s100/" + rid + ".png");
        assertArrayEquals(Files.readAllBytes(unpacked.toPath()), bob.download("/rest/apis/sticker/s100/image/" + rid));
    }

    /** The chat's settings screen: the chat, its info, the settings button. */
    private Activity openSettings() throws Exception {
        Activity chat = openChat();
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
            otherDevice.next(f -> f.toString().contains("\"eventType\":2") && f.toString().contains("\"mute\":true"));
            app.waitFor(main, () -> Runtime.getInstance().getDoNotDisturbSet().contains(CHAT));
            assertTrue(server.store().chats.get(CHAT).muted.contains("u1001"));

            AppDriver.longPress(main, "Project team");
            AppDriver.tap(AppDriver.dialog(), "Unmute");
            otherDevice.next(f -> f.toString().contains("\"eventType\":2") && f.toString().contains("\"mute\":false"));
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

    /** Done with nobody picked to take over says so, and the screen is not left under its loading dialog. */
    @Test
    public void aTransferWithNobodyPickedClosesItsLoadingDialog() throws Exception {
        AppDriver.longPress(main, "Project team");
        AppDriver.tap(AppDriver.dialog(), "Delete");
        app.waitFor(main, () -> AppDriver.find(AppDriver.dialog(), "Confirm") != null);
        AppDriver.tap(AppDriver.dialog(), "Confirm");
        Activity admins = app.follow(main);
        app.waitFor(admins, () -> AppDriver.shows(admins, "Bob Baker"));

        AppDriver.tap(admins.findViewById(R.id.menu_updateuser_done));

        assertEquals("Choose a new admin.", ShadowToast.getTextOfLatestToast());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // uCrop measures and cuts the picture with Matrix and Bitmap
    public void aNewGroupIconReachesTheServerAndBob() throws Exception {
        File picture = DeviceGallery.add(Color.BLUE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity settings = openSettings();

        settings.findViewById(R.id.group_ic).performClick();
        AppDriver.tap(AppDriver.dialog(), "Choose from the gallery");
        // the gallery (another app) hands back the picture, uCrop's screen crops it when its done item
        // is tapped, and the settings upload the crop
        Activity picker = app.start(app.waitFor(settings, () -> false));
        assertTrue(picker instanceof PhotoByCameraOrLocalActivity);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Activity crop = app.start(app.waitFor(picker, () -> false));
        assertTrue(crop instanceof UCropActivity);
        // its done item shows once the picture is loaded
        app.waitFor(crop, () -> crop.findViewById(R.id.menu_crop) != null);
        crop.findViewById(R.id.menu_crop).performClick();
        app.returnResult(picker, crop);
        app.returnResult(settings, picker);
        app.waitFor(settings, () -> server.store().chats.get(CHAT).iconRid != null);

        JsonObject update = bob.nextEvent(2);
        assertEquals(CHAT, update.get("teid").getAsString());
        String icon = update.get("icon").getAsString();
        Store.FileData kept = server.store().files.get(server.store().chats.get(CHAT).iconRid);
        assertArrayEquals(kept.bytes, bob.download(icon));
        app.waitFor(settings, () -> icon.equals(Runtime.getInstance().getAllTopicEntity().get(CHAT).getIcon()));
        assertEquals(icon, Runtime.getInstance().getAllTopicEntity().get(CHAT).getIcon());
        // the square crop of the 64 x 48 picture
        Bitmap uploaded = BitmapFactory.decodeByteArray(kept.bytes, 0, kept.bytes.length);
        assertEquals(uploaded.getWidth(), uploaded.getHeight());
    }

    /** A picture message's content as bob sends it, its file uploaded under the name. */
    private JsonObject picture(String name) throws Exception {
        JsonObject picture = new JsonObject();
        picture.addProperty("rid", bob.upload(name, new byte[]{1, 2, 3}));
        picture.addProperty("trid", picture.get("rid").getAsString());
        picture.addProperty("name", name);
        return picture;
    }

    @Test
    public void theGalleriesListTheChatsPicturesAndFiles() throws Exception {
        JsonObject picture = picture("photo.jpg");
        JsonObject file = new JsonObject();
        file.addProperty("rid", bob.upload("report.pdf", new byte[]{4, 5, 6}));
        file.addProperty("name", "report.pdf");
        file.addProperty("length", 3);
        bob.send(CHAT, "gallery-1", "image", picture);
        bob.send(CHAT, "gallery-2", "file", file);
        Activity settings = openSettings();

        AppDriver.tap(settings, "Pictures");
        Activity pictures = app.follow(settings);
        RecyclerView grid = pictures.findViewById(R.id.media_gr);
        long sent = server.store().chats.get(CHAT).msgs.stream().filter(m -> m.type.equals("image")).count();
        app.waitFor(pictures, () -> AppDriver.shows(pictures, "No more") && grid.getChildCount() == sent + 1);
        assertEquals(sent + 1, grid.getChildCount());
        assertTrue(grid.getChildAt(0).findViewById(R.id.gl_item_iv) != null);
        pictures.finish();

        AppDriver.tap(settings, "Files");
        Activity files = app.follow(settings);
        app.waitFor(files, () -> AppDriver.shows(files, "report.pdf"));
        assertTrue(AppDriver.shows(files, "report.pdf"));
        assertTrue(AppDriver.shows(files, "Bob Baker"));
    }

    @Test
    public void eachPictureOfTheGalleryIsTheOneItsViewerShares() throws Exception {
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            bob.send(CHAT, name, "image", picture(name));
        }
        Activity settings = openSettings();
        AppDriver.tap(settings, "Pictures");
        Activity pictures = app.follow(settings);
        RecyclerView grid = pictures.findViewById(R.id.media_gr);
        app.waitFor(pictures, () -> AppDriver.shows(pictures, "No more") && grid.getChildCount() > 2);
        for (int i = 0; i < 2; i++) {
            AppDriver.tap(grid.getChildAt(i).findViewById(R.id.gl_item_iv));
            Activity viewer = app.start(app.waitFor(pictures, () -> false));
            List<MediaFileData.DocumentsBean> images =
                    (List<MediaFileData.DocumentsBean>) viewer.getIntent().getSerializableExtra("images");
            String tapped = images.get(viewer.getIntent().getIntExtra("pos", -1)).getContent().getRid();

            viewer.findViewById(R.id.media_share).performClick();
            Intent forward = app.waitFor(viewer, () -> false);
            List<Topic> topics = (List<Topic>) forward.getBundleExtra("forwardTopicsBundle").getSerializable("forwardTopics");
            assertEquals(tapped, ((MediaTopic) topics.get(0)).getResourceId());
            viewer.finish();
        }
    }

    @Test
    public void aRefreshedPictureGalleryStillLoadsItsLaterPages() throws Exception {
        JsonObject picture = picture("photo.jpg");
        for (int i = 0; i < 25; i++) {
            bob.send(CHAT, "page-" + i, "image", picture);
        }
        Activity settings = openSettings();
        AppDriver.tap(settings, "Pictures");
        Activity pictures = app.follow(settings);
        RecyclerView grid = pictures.findViewById(R.id.media_gr);
        long sent = server.store().chats.get(CHAT).msgs.stream().filter(m -> m.type.equals("image")).count();
        app.waitFor(pictures, () -> {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            return AppDriver.shows(pictures, "No more") && grid.getAdapter().getItemCount() == sent + 1;
        });
        assertEquals(sent + 1, grid.getAdapter().getItemCount());

        // what the layout does on a pull
        SwipeRefreshLayout layout = pictures.findViewById(R.id.swipe_ly);
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        app.waitFor(pictures, () -> {
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            return !layout.isRefreshing() && AppDriver.shows(pictures, "No more")
                    && grid.getAdapter().getItemCount() == sent + 1;
        });
        assertEquals(sent + 1, grid.getAdapter().getItemCount());
    }

    /** Starts the server again with what it held: the sessions and login cookies, the chats and files. */
    private static void startTheServerAgain() throws Exception {
        Store held = server.store();
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
        synchronized (server.store()) {
            server.store().sessions.putAll(held.sessions);
            server.store().autoTokens.putAll(held.autoTokens);
            server.store().chats.putAll(held.chats);
            server.store().files.putAll(held.files);
        }
    }

    @Test
    public void aFilesPageThatFailedLoadsOnTheNextScroll() throws Exception {
        JsonObject file = new JsonObject();
        file.addProperty("rid", bob.upload("report.pdf", new byte[]{4, 5, 6}));
        file.addProperty("length", 3);
        for (int i = 1; i <= 30; i++) {
            file.addProperty("name", String.format("report-%02d.pdf", i));
            bob.send(CHAT, "file-" + i, "file", file);
        }
        Activity settings = openSettings();
        AppDriver.tap(settings, "Files");
        Activity files = app.follow(settings);
        RecyclerView list = files.findViewById(R.id.recyclerview);
        app.waitFor(files, () -> AppDriver.shows(files, "report-30.pdf"));

        // the server is gone while alice scrolls to the end of the first page of 24
        server.stop();
        int toasts = ShadowToast.shownToastCount();
        try {
            for (int i = 0; i < 10 && ShadowToast.shownToastCount() == toasts; i++) {
                AppDriver.swipeUp(list);
                app.runFor(500);
            }
            assertTrue("the failed page shows its error", ShadowToast.shownToastCount() > toasts);
        } finally {
            startTheServerAgain();
        }

        // back, the next scroll asks for the page again
        app.waitFor(files, () -> {
            AppDriver.swipeUp(list);
            return AppDriver.shows(files, "No more");
        });
        long sent = server.store().chats.get(CHAT).msgs.stream().filter(m -> m.type.equals("file")).count();
        assertEquals(sent + 1, list.getAdapter().getItemCount());
        assertTrue(AppDriver.shows(files, "report-01.pdf"));
    }
}
