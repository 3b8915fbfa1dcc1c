package com.lornevo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lornevo.AppDriver;
import com.lornevo.DeviceGallery;
import com.lornevo.QueryOnlyProvider;
import com.lornevo.R;
import com.lornevo.SecondClient;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.lornevo.view.media.PlayManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import chatserver.ChatServer;

/**
 * The chat screen's jobs, run as alice runs them from the launcher, with bob on a second client in
 * the shared chat "Project team". The camera, the map, the gallery, the address book, the media
 * decoders and the location are devices or other apps: the test stands in for them with what they
 * hand back.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {
    private static final String CHAT = "t1000";
    private static ChatServer server;
    private final AppDriver app = new AppDriver();
    private SecondClient bob;
    private byte[] bobsPicture;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void bob() throws Exception {
        app.endProcess();
        bob = new SecondClient("bob", "bob123");
    }

    @After
    public void endProcess() {
        bob.close();
        app.endProcess();
    }

    @Test
    public void bobsMessagePostsANotificationThatOpensTheChatAndNoneWhileTheChatIsMuted() throws Exception {
        Activity main = logIn();
        // muted as the chat list's "turn off alerts" records it
        DataUtil.updateDoNotDistrubValue2SpAndRuntime(CHAT, true);
        bob.send(CHAT, "bob-muted", "Not now");
        app.waitFor(main, () -> AppDriver.shows(main, "Bob Baker: Not now"));
        assertEquals(0, notifications().size());

        DataUtil.updateDoNotDistrubValue2SpAndRuntime(CHAT, false);
        bob.send(CHAT, "bob-1", "Hello Alice");
        app.waitFor(main, () -> notifications().size() > 0);
        Notification posted = notifications().get(0);
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Hello Alice"));
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0); // a tap dismisses it

        Activity chat = app.follow(app.start(shadowOf(posted.contentIntent).getSavedIntent()));
        assertTrue(chat instanceof SessionActivity);
        assertEquals(CHAT, chat.getIntent().getStringExtra("sessionId"));
    }

    @Test
    public void typingAtPicksBobAndTheMessageCarriesTheMention() throws Exception {
        Activity chat = openChat(logIn());
        EditText input = chat.findViewById(R.id.session_input_et);
        input.getText().insert(input.getSelectionStart(), "@");
        Intent pick = app.waitFor(chat, () -> false);
        Activity members = app.start(pick);
        app.waitFor(members, () -> AppDriver.shows(members, "Bob Baker"));
        AppDriver.tap(members, "Bob Baker");
        app.returnResult(chat, members);
        input.getText().append("see the build");
        chat.findViewById(R.id.session_send_btn).performClick();

        JsonObject t = bobGets();
        assertEquals("@Bob Baker see the build", t.get("content").getAsString());
        assertTrue(t.getAsJsonArray("at").contains(new JsonPrimitive("u1002")));
    }

    @Test
    public void aPhotoTakenWithTheCameraReachesBob() throws Exception {
        Activity chat = openChat(logIn());
        Activity camera = app.start(option(chat, "Take a photo"));
        captureBar(camera).getChildAt(0).performClick(); // capture
        captureBar(camera).getChildAt(5).performClick(); // confirm

        JsonObject t = bobGets();
        assertEquals("image", t.get("contentType").getAsString());
        assertNotNull(server.store().files.get(content(t).get("rid").getAsString()));
    }

    @Test
    public void aPictureEditedAfterTheCameraReachesBobWithItsCaption() throws Exception {
        Activity chat = openChat(logIn());
        Intent open = option(chat, "Take a photo");
        Activity camera = app.start(open);
        captureBar(camera).getChildAt(0).performClick(); // capture
        captureBar(camera).getChildAt(4).performClick(); // edit
        Intent edit = app.waitFor(camera, () -> false);
        Activity editor = app.start(edit);
        ((EditText) editor.findViewById(R.id.et_caption)).setText("the whiteboard");
        editor.findViewById(R.id.btn_send).performClick();
        app.returnResult(camera, editor);
        app.returnResult(chat, camera);

        JsonObject t = bobGets();
        assertEquals("image", t.get("contentType").getAsString());
        assertEquals("the whiteboard", content(t).get("caption").getAsString());
        assertNotNull(server.store().files.get(content(t).get("rid").getAsString()));
    }

    @Test
    public void bobsPictureEditedInTheViewerReachesBobTurnedWithItsCaption() throws Exception {
        Activity viewer = bobsPictureInTheViewer();
        viewer.findViewById(R.id.btn_edit).performClick();
        Activity editor = app.start(app.waitFor(viewer, () -> false));
        assertFalse(editor.isFinishing());
        editor.findViewById(R.id.btn_clip).performClick();
        editor.findViewById(R.id.ib_clip_rotate).performClick();
        editor.findViewById(R.id.ib_clip_done).performClick();
        ((EditText) editor.findViewById(R.id.et_caption)).setText("turned");
        editor.findViewById(R.id.btn_send).performClick();
        app.returnResult(viewer, editor);

        JsonObject t = bobGets();
        // the app has the server's answer before its process ends
        app.waitFor(viewer, () -> Runtime.getInstance().getSendingTopic().isEmpty());
        assertEquals("turned", content(t).get("caption").getAsString());
        byte[] sent = server.store().files.get(content(t).get("rid").getAsString()).bytes;
        Bitmap edited = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(48, edited.getWidth());
        assertEquals(64, edited.getHeight());
    }

    @Test
    public void bobsPictureEditedWhileTheViewerTurnsStillReachesBob() throws Exception {
        Activity viewer = bobsPictureInTheViewer();
        viewer.findViewById(R.id.btn_edit).performClick();
        Activity editor = app.start(app.waitFor(viewer, () -> false));
        Activity turned = app.recreate(viewer);
        editor.findViewById(R.id.btn_send).performClick();
        app.returnResult(turned, editor);

        JsonObject t = bobGets();
        assertEquals("image", t.get("contentType").getAsString());
        assertNotNull(server.store().files.get(content(t).get("rid").getAsString()));
    }

    @Test
    public void bobsPictureForwardedFromTheViewerToTwoChatsReachesEach() throws Exception {
        JsonObject spec = new JsonObject();
        spec.addProperty("type", "freechat");
        spec.addProperty("title", "Alice and Bob");
        spec.add("uids", JsonParser.parseString("[\"u1001\"]"));
        String pair = server.store().createChat("u1002", spec).id;
        Activity viewer = bobsPictureInTheViewer();
        viewer.findViewById(R.id.media_share).performClick();
        Activity forward = app.follow(viewer);
        app.waitFor(forward, () -> AppDriver.shows(forward, "Alice and Bob"));
        AppDriver.tap(forward, "Project team");
        AppDriver.tap(forward, "Alice and Bob");
        app.runFor(100);
        forward.findViewById(R.id.forwardnew_doneTv).performClick();
        app.follow(forward);

        List<String> chats = new ArrayList<>();
        chats.add(bobGets().get("teid").getAsString());
        chats.add(bobGets().get("teid").getAsString());
        assertTrue(chats.toString(), chats.contains(CHAT) && chats.contains(pair));
    }

    @Test
    public void bobsPictureIsSavedIntoThePictureTheMediaStoreGives() throws Exception {
        Activity viewer = bobsPictureInTheViewer();
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // the media store's answer to the app's insert: the first new picture
        shadowOf(viewer.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        viewer.findViewById(R.id.save_btn).performClick();

        app.waitFor(viewer, () -> viewer.getString(R.string.runtime_gallery_res_saved_notice)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(bobsPicture, saved.toByteArray());
    }

    @Test
    public void aVideoPickedInTheGalleryReachesBobWithItsFirstFrame() throws Exception {
        File video = file("clip.mp4", "a video".getBytes(StandardCharsets.UTF_8));
        Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Activity chat = openChat(logIn());
        Intent pick = option(chat, "Choose a video");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        JsonObject t = bobGets();
        JsonObject c = content(t);
        assertEquals("video", t.get("contentType").getAsString());
        assertEquals(4, c.get("duration").getAsInt());
        assertArrayEquals(Files.readAllBytes(video.toPath()), server.store().files.get(c.get("rid").getAsString()).bytes);
        assertNotNull(server.store().files.get(c.get("trid").getAsString()));
    }

    @Test
    public void aContactOfTheAddressBookReachesBobAsACard() throws Exception {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity chat = openChat(logIn());
        Intent pick = option(chat, "Contact");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        JsonObject t = bobGets();
        assertEquals("contact", t.get("contentType").getAsString());
        assertEquals("Carl Contact", content(t).get("name").getAsString());
        assertTrue(content(t).getAsJsonArray("phone").toString().contains("0199"));
    }

    @Test
    public void bobsVoiceMessagePlaysFromTheDownloadedFile() throws Exception {
        byte[] voice = "a voice message".getBytes(StandardCharsets.UTF_8);
        String rid = bob.upload("voice.mp3", voice);
        JsonObject c = new JsonObject();
        c.addProperty("rid", rid);
        c.addProperty("name", "voice.mp3");
        c.addProperty("length", voice.length);
        c.addProperty("duration", 3);
        bob.send(CHAT, "bob-voice", "audio", c);
        Activity chat = openChat(logIn());
        String local = DataUtil.getAudioPath(Utils.getSDAbsPath()) + rid + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
        app.waitFor(chat, () -> chat.findViewById(R.id.chat_voice_iv) != null);
        AppDriver.tap(chat.findViewById(R.id.chat_voice_iv));

        app.waitFor(chat, () -> PlayManager.getInstance().isPlaying());
        assertArrayEquals(voice, Files.readAllBytes(new File(local).toPath()));
        assertEquals(DataSource.toDataSource(local),
                shadowOf(PlayManager.getInstance().getMediaPlayer()).getDataSource());
    }

    @Test
    public void bobsVideoPlaysFromTheDownloadedFile() throws Exception {
        byte[] video = "a video of bob".getBytes(StandardCharsets.UTF_8);
        JsonObject c = new JsonObject();
        c.addProperty("rid", bob.upload("bob.mp4", video));
        c.addProperty("trid", bob.upload("bob.jpg", "a frame".getBytes(StandardCharsets.UTF_8)));
        c.addProperty("name", "bob.mp4");
        c.addProperty("length", video.length);
        c.addProperty("duration", 2);
        bob.send(CHAT, "bob-video", "video", c);
        Activity chat = openChat(logIn());
        app.waitFor(chat, () -> chat.findViewById(R.id.chat_msg_video) != null);
        AppDriver.tap(chat.findViewById(R.id.chat_msg_video));

        Activity player = app.start(app.waitFor(chat, () -> false));
        app.runFor(500);
        String local = DataUtil.getVedioPath(Utils.getSDAbsPath()) + c.get("rid").getAsString() + ".mp4";
        assertArrayEquals(video, Files.readAllBytes(new File(local).toPath()));
        View playing = player.findViewById(R.id.video_player);
        assertEquals(local, ReflectionHelpers.getField(playing, "mUrl"));
        assertEquals(2, (int) ReflectionHelpers.getField(playing, "mCurrentState")); // playing
    }

    @Test
    public void aLocationPickedOnTheMapReachesBob() throws Exception {
        Activity chat = openChat(logIn());
        Intent map = option(chat, "Location");
        shadowOf(chat).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("latitude", 52.52)
                .putExtra("longitude", 13.405).putExtra("addName", "Office").putExtra("addStreet", "Main St 1"));

        JsonObject t = bobGets();
        assertEquals("location", t.get("contentType").getAsString());
        assertTrue(t.get("content").toString().contains("52.52"));
        assertTrue(t.get("content").toString().contains("Office"));
    }

    @Test
    public void theWallboardEntryOpensAPostToTheChatsBoard() throws Exception {
        Intent post = option(openChat(logIn()), "Share to the wallboard");
        Activity screen = app.start(post);

        assertTrue(screen instanceof WallBoardPostActivity);
        assertEquals(CHAT, post.getStringExtra("teId"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aLocationRequestOfTheServerLeadsToALocationReport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity main = logIn();
        JsonObject request = new JsonObject();
        request.addProperty("eventType", 42);
        request.addProperty("eventTime", System.currentTimeMillis());
        request.addProperty("teid", CHAT);
        request.addProperty("eventUid", "u1002");
        request.addProperty("locationType", 0);
        request.addProperty("obj", "site visit");
        synchronized (server.store()) {
            server.push().deliver("u1001", CHAT, List.of(request), null);
        }
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        app.waitFor(main, () -> {
            shadowOf(locations).simulateLocation(here);
            return !server.store().locationReports.isEmpty();
        });

        JsonObject report = server.store().locationReports.get(0).getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals(CHAT, report.get("id").getAsString());
        assertEquals("u1002", report.get("uid").getAsString());
        assertEquals(48.85, report.get("la").getAsDouble(), 1e-9);
    }

    @Test
    public void aTextSharedWhileNobodyIsLoggedInArrivesInTheChosenChatAfterTheLogin() throws Exception {
        Activity main = logIn();
        main.findViewById(R.id.main_tab_my).performClick();
        app.runFor(100);
        main.findViewById(R.id.f_logout_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity loggedOut = app.follow(app.start(app.waitFor(main, () -> false)));
        assertTrue(loggedOut instanceof CommonLoginActivity);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read this");
        Activity login = share(send);
        assertTrue(login instanceof CommonLoginActivity);
        Activity forward = app.logIn(login, "", "alice", "alice123");
        chooseChat(forward);

        JsonObject t = bobGets();
        assertEquals("Read this", t.get("content").getAsString());
    }

    @Test
    public void twoPicturesSharedArriveInTheChosenChat() throws Exception {
        logIn();
        ArrayList<Uri> pictures = new ArrayList<>();
        pictures.add(Uri.fromFile(DeviceGallery.add("one.png", Color.RED)));
        pictures.add(Uri.fromFile(DeviceGallery.add("two.png", Color.GREEN)));
        chooseChat(share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures)));

        assertEquals("image", bobGets().get("contentType").getAsString());
        assertEquals("image", bobGets().get("contentType").getAsString());
    }

    // ------------------------------------------------------------------ as a user does it

    private Activity logIn() throws Exception {
        Activity main = app.logIn(app.launch(), "", "alice", "alice123");
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        return main;
    }

    /** Taps the chat in the chat list. */
    private Activity openChat(Activity main) throws Exception {
        return app.open(main, "Project team");
    }

    /** Bob sends a picture of 64 x 48 to the chat; alice taps it there. Gives the viewer it opens. */
    private Activity bobsPictureInTheViewer() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        bobsPicture = png.toByteArray();
        JsonObject c = new JsonObject();
        c.addProperty("rid", bob.upload("bob.png", bobsPicture));
        c.addProperty("trid", c.get("rid").getAsString());
        c.addProperty("name", "bob.png");
        bob.send(CHAT, "bob-" + c.get("rid").getAsString(), "image", c);
        Activity chat = openChat(logIn());
        // the newest row's: a location sent earlier in the chat shows its map in the same view
        ViewGroup rows = chat.findViewById(R.id.session_rv);
        app.waitFor(chat, () -> rows.getChildCount() > 0
                && rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.chat_msg_pic) != null);
        AppDriver.tap(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.chat_msg_pic));
        return app.start(app.waitFor(chat, () -> false));
    }

    /** Opens the chat's "more" panel and taps the entry; gives the screen it starts. */
    private Intent option(Activity chat, String label) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.session_more_btn).performClick();
        app.runFor(200);
        AppDriver.tap(chat.findViewById(R.id.session_option_layout), label);
        return app.waitFor(chat, () -> false);
    }

    private static ViewGroup captureBar(Activity camera) {
        return camera.findViewById(R.id.capture_layout);
    }

    /** Another app shares: the system finds the app's screen for it; "send to a chat" is tapped there. */
    private Activity share(Intent send) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        send.setComponent(send.resolveActivity(context.getPackageManager()));
        assertEquals(ShareActivity.class.getName(), send.getComponent().getClassName());
        Activity screen = app.start(send);
        screen.findViewById(R.id.share_send2chat_layout).performClick();
        return app.follow(screen);
    }

    private void chooseChat(Activity forward) throws Exception {
        app.waitFor(forward, () -> AppDriver.shows(forward, "Project team"));
        AppDriver.tap(forward, "Project team");
        app.runFor(100);
        forward.findViewById(R.id.forwardnew_doneTv).performClick();
        app.follow(forward);
    }

    /** The next message bob gets, while the app goes on with its work. */
    private JsonObject bobGets() throws Exception {
        FutureTask<JsonObject> next = new FutureTask<>(bob::nextMessage);
        new Thread(next).start();
        while (!next.isDone()) {
            app.runFor(50);
        }
        return next.get();
    }

    private List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> chat = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n.contentIntent != null) chat.add(n);
        }
        return chat;
    }

    /** A message's content, which a client may send as JSON text. */
    private static JsonObject content(JsonObject t) {
        JsonElement c = t.get("content");
        return c.isJsonObject() ? c.getAsJsonObject() : JsonParser.parseString(c.getAsString()).getAsJsonObject();
    }

    private static File file(String name, byte[] bytes) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** The phone's address book, holding one contact, as its provider answers the app's query. */
    public static class AddressBook extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"mimetype", "data1", "data2", "data3"});
            rows.addRow(new Object[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Carl Contact", null, null});
            rows.addRow(new Object[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "+1 555 0199", "2", null});
            return rows;
        }
    }
}
