package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lornevo.activities.CommonLoginActivity;
import com.lornevo.activities.PhotoByCameraOrLocalActivity;
import com.lornevo.activities.UpdateUserPwdActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.SimpleUserDAO;
import com.lornevo.storage.dao.SimpleUserDAOObject;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chatserver.ChatServer;
import chatserver.Store;

/**
 * The account jobs, run as a user runs them from the launcher: the password and the own profile
 * changed (the profile seen by a second client), the password change a login demands, feedback, a
 * session the server lost, the version check, a login on another device, and another user logging
 * in after a logout. Each test has a server of its own, as the jobs change the accounts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AccountTest {
    private final AppDriver app = new AppDriver();
    private ChatServer server;
    private Store store;
    private SecondClient other;

    @Before
    public void startServer() throws Exception {
        app.endProcess();
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
        store = server.store();
    }

    @After
    public void stopServer() {
        try {
            if (other != null) {
                other.close();
            }
            app.endProcess();
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPasswordChangedInTheSettingsLogsInAndTheOldOneIsRefused() throws Exception {
        Activity settings = openSettings(logIn("alice", "alice123"));

        settings.findViewById(R.id.f__layout).performClick();
        Activity change = app.follow(settings);
        choosePassword(change, "alice456");
        app.waitFor(change, change::isFinishing);

        assertEquals(change.getString(R.string.update_pwd_success), ShadowToast.getTextOfLatestToast());
        assertNotNull(store.login("alice", base64("alice456"), "", "web", null));
        assertThrows(Store.Fail.class, () -> store.login("alice", base64("alice123"), "", "web", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // uCrop measures and cuts the picture with Matrix and Bitmap
    public void aNameAndAnIconChangedOnTheProfileScreenReachAnotherUser() throws Exception {
        Activity main = logIn("alice", "alice123");
        other = new SecondClient("bob", "bob123");
        main.findViewById(R.id.main_tab_my).performClick();
        app.runFor(300);
        main.findViewById(R.id.fragment_my_user_Ll).performClick();
        Activity profile = app.follow(main);
        app.waitFor(profile, () -> AppDriver.shows(profile, "Alice"));

        profile.findViewById(R.id.firstname_layout).performClick();
        Activity edit = app.follow(profile);
        ((EditText) edit.findViewById(R.id.update_info_et)).setText("Alicia");
        shadowOf(edit).clickMenuItem(1);
        app.returnResult(profile, edit);

        assertEquals("Alicia Archer", other.nextEvent(45).getAsJsonObject("user").get("name").getAsString());
        assertTrue(AppDriver.shows(profile, "Alicia"));

        // the avatar: "local photo" opens the picker, the gallery (another app) hands back a picture,
        // uCrop's screen crops it when its done item is tapped, and the profile screen uploads the crop
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.photo_layout).performClick();
        // preview, camera, local photo, delete
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Activity picker = app.start(app.waitFor(profile, () -> false));
        assertTrue(picker instanceof PhotoByCameraOrLocalActivity);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        Activity crop = app.start(app.waitFor(picker, () -> false));
        assertTrue(crop instanceof UCropActivity);
        // its done item shows once the picture is loaded
        app.waitFor(crop, () -> crop.findViewById(R.id.menu_crop) != null);
        crop.findViewById(R.id.menu_crop).performClick();
        app.returnResult(picker, crop);
        String seeded = store.users.get("u1001").iconRid;
        app.returnResult(profile, picker);
        app.waitFor(profile, () -> !seeded.equals(store.users.get("u1001").iconRid));
        String rid = store.users.get("u1001").iconRid;
        // the profile screen shows the new icon
        app.waitFor(profile, () -> Runtime.getInstance().getCurrentUser().getIcon().endsWith(rid));
        JsonObject seen = other.nextEvent(45).getAsJsonObject("user");
        assertEquals("/rest/apis/user/icon/user/u1001?t=" + rid, seen.get("icon").getAsString());
        assertEquals("icon_1000_1000", store.files.get(rid).name);
        // uCrop's JPEG, not the picked PNG
        assertEquals((byte) 0xD8, store.files.get(rid).bytes[1]);
    }

    @Test
    public void thePhotoMenuOffersViewAndRemoveOnlyWhileThereIsAPicture() throws Exception {
        Activity main = logIn("alice", "alice123");
        main.findViewById(R.id.main_tab_my).performClick();
        app.runFor(300);
        main.findViewById(R.id.fragment_my_user_Ll).performClick();
        Activity profile = app.follow(main);
        app.waitFor(profile, () -> AppDriver.shows(profile, "Alice"));

        AppDriver.tap(profile.findViewById(R.id.photo_layout));
        assertNotNull(AppDriver.find(AppDriver.dialog(), "View picture"));
        AppDriver.tap(AppDriver.dialog(), "Remove picture");
        app.waitFor(profile, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(store.users.get("u1001").iconRid);

        AppDriver.tap(profile.findViewById(R.id.photo_layout));
        View menu = AppDriver.dialog();
        assertNotNull(AppDriver.find(menu, "Choose from the gallery"));
        assertNull(AppDriver.find(menu, "View picture"));
        assertNull(AppDriver.find(menu, "Remove picture"));
    }

    @Test
    public void aLoginThatMustChangeThePasswordGoesOnToTheMainScreenOnceItIsChanged() throws Exception {
        Activity login = app.launch();

        Activity change = app.logIn(login, "", "erin", "erin123");
        assertTrue(change instanceof UpdateUserPwdActivity);
        assertTrue(AppDriver.shows(change, "Your password has expired, please choose a new one."));
        choosePassword(change, "erin456");

        Intent next = app.waitFor(login, () -> false);
        assertEquals(AcuMain1Activity.class.getName(), next.getComponent().getClassName());
        assertFalse(Runtime.getInstance().isNeedChangePwd());
        assertFalse(store.users.get("u1005").changePwd);
        assertNotNull(store.login("erin", base64("erin456"), "", "web", null));
    }

    @Test
    public void feedbackWithTheLogsIsKeptByTheServer() throws Exception {
        Activity settings = openSettings(logIn("alice", "alice123"));

        settings.findViewById(R.id.f_feedback_layout).performClick();
        Activity feedback = app.follow(settings);
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("The chat list is great");
        ((EditText) feedback.findViewById(R.id.et_phone)).setText("+1 555 0101");
        feedback.findViewById(R.id.btn_submit_feedback).performClick();
        app.waitFor(feedback, feedback::isFinishing);

        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        JsonObject kept = store.feedback.get(0);
        assertEquals("u1001", kept.get("user").getAsString());
        assertEquals("The chat list is great", kept.get("suggestion").getAsString());
        assertEquals("+1 555 0101", kept.get("contactInfo").getAsString());
        assertEquals("u1001", store.files.get(kept.get("logRid").getAsString()).owner);
    }

    @Test
    public void aSessionTheServerLostIsOpenedAgainAndTheChatsFillAgain() throws Exception {
        Activity main = logIn("alice", "alice123");
        String lost = Runtime.getInstance().getSid();
        synchronized (store) {
            store.sessions.remove(lost);
        }
        server.push().sessionEnded(lost, null);

        other = new SecondClient("bob", "bob123");
        other.send("t1000", "bob-1", "Are you back?");

        app.waitFor(main, () -> AppDriver.shows(main, "Bob Baker: Are you back?"));
        assertTrue(AppDriver.shows(main, "Bob Baker: Are you back?"));
        assertNotEquals(lost, Runtime.getInstance().getSid());
        assertEquals("u1001", store.session(Runtime.getInstance().getSid()).userId);
    }

    @Test
    public void aVersionBelowTheServersMinimumIsUpdatedThroughTheLoginScreen() throws Exception {
        JsonObject version = store.versions.get("android");
        version.addProperty("minVersion", 100000);
        version.addProperty("cleanCache", 2);
        Activity main = logIn("alice", "alice123");
        Activity settings = openSettings(main);
        settings.findViewById(R.id.f_about_layout).performClick();
        Activity about = app.follow(settings);

        about.findViewById(R.id.check_newversion).performClick();
        app.waitFor(about, () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("First release", ((TextView) dialog.findViewById(R.id.release_buttom)).getText().toString());
        // no way around the update
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent toLogin = app.waitFor(main, () -> false);
        assertEquals(CommonLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(2, toLogin.getIntExtra("clearnLocalDB", -1));
        Activity login = app.start(toLogin);
        Intent download = app.waitFor(login, () -> false);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(version.get("download").getAsString(), download.getDataString());
    }

    @Test
    public void aLoginOnAnotherPhoneSendsTheAppToTheLoginScreen() throws Exception {
        Activity main = logIn("alice", "alice123");

        other = new SecondClient("alice", "alice123", "android");

        Intent next = app.waitFor(main, () -> false);
        Activity login = app.follow(app.start(next));
        assertTrue(login instanceof CommonLoginActivity);
        assertEquals(main.getString(R.string.server_login_otherdevices_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUserLoggingInAfterALogoutHasTheirOwnChatsShownAndStored() throws Exception {
        Activity settings = openSettings(logIn("alice", "alice123"));
        settings.findViewById(R.id.f_logout_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity login = app.follow(app.start(app.waitFor(settings, () -> false)));

        Activity main = app.logIn(login, "", "carol", "carol123");
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));

        assertTrue(AppDriver.shows(main, "Project team"));
        SimpleUserDAOObject key = new SimpleUserDAOObject();
        key.setId("u1003");
        SimpleUserDAOObject stored = (SimpleUserDAOObject) DAOFactory.getInstance().getDAO(SimpleUserDAO.class).query(key);
        assertEquals("Carol Cole", stored.getUser().getName());
    }

    private Activity logIn(String account, String password) throws Exception {
        Activity main = app.logIn(app.launch(), "", account, password);
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        return main;
    }

    private Activity openSettings(Activity main) throws Exception {
        main.findViewById(R.id.main_tab_my).performClick();
        app.runFor(300);
        main.findViewById(R.id.fragment_my_setting_Rl).performClick();
        return app.follow(main);
    }

    /** Types the new password twice on the change screen and taps done. */
    private static void choosePassword(Activity change, String password) {
        ((EditText) change.findViewById(R.id.update_pwd_new_et)).setText(password);
        ((EditText) change.findViewById(R.id.update_pwd_confirm_et)).setText(password);
        change.findViewById(R.id.update_pwd_done_btn).performClick();
    }

    /** A picture the user has on the phone. */
    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (InputStream png = ChatServer.class.getResourceAsStream("alice.png")) {
            Files.copy(png, file.toPath());
        }
        return file;
    }

    private static String base64(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes());
    }
}
