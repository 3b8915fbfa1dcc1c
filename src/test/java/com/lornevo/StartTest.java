package com.lornevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lornevo.activities.CommonLoginActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.fragment.ChatListFragment;
import com.lornevo.fragment.ContactsListFragment;
import com.lornevo.fragment.MyFragment;
import com.lornevo.fragment.NoteListFragment;
import com.lornevo.fragment.ServiceFragment;
import com.lornevo.fragment.VedioFragment;
import com.lornevo.messagecenter.EventManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import chatserver.ChatServer;

/**
 * The start: the launcher screen, the login against the server, the main screen and its tabs. Each
 * test starts the app as a fresh process would: the application is made on first use, after what
 * earlier tests left in memory is gone.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {
    private static ChatServer server;
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    @After
    public void endProcess() {
        app.endProcess();
    }

    @Test
    public void logInShowsTheUsersChatsAndEachTabOpens() throws Exception {
        Activity login = app.launch();
        assertTrue(login instanceof CommonLoginActivity);

        Activity main = app.logIn(login, "", "alice", "alice123");
        assertTrue(main instanceof AcuMain1Activity);
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        assertTrue(AppDriver.shows(main, "Project team"));

        int[] tabs = {R.id.main_tab_addresslist, R.id.main_tab_service, R.id.main_tab_vedio,
                R.id.main_tab_timeline, R.id.main_tab_my, R.id.main_tab_message};
        Class<?>[] pages = {ContactsListFragment.class, ServiceFragment.class, VedioFragment.class,
                NoteListFragment.class, MyFragment.class, ChatListFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            app.runFor(300);
            assertEquals(pages[i], shownPage(main).getClass());
        }

        // the phone turns: the old chat list no longer hears of the chats' changes
        Fragment chats = shownPage(main);
        app.recreate(main);
        assertFalse(EventManager.getInstance().getListenerMap().values().stream().anyMatch(l -> l.contains(chats)));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorOnTheLoginScreen() throws Exception {
        Activity login = app.launch();

        assertSame(login, app.logIn(login, "", "alice", "wrong"));
        assertEquals("The account or the password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        Activity login = app.launch();
        ((EditText) login.findViewById(R.id.login_accountEt)).setText("bob");

        login.findViewById(R.id.login_forgetPwdTv).performClick();
        app.waitFor(login, () -> ShadowToast.shownToastCount() > 0);

        assertEquals("The instructions to reset the password were sent to bob@mail.example",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedLoginSkipsTheLoginScreen() throws Exception {
        app.logIn(app.launch(), "", "bob", "bob123");
        app.restart();

        Activity main = app.launch();

        assertTrue(main instanceof AcuMain1Activity);
        app.waitFor(main, () -> AppDriver.shows(main, "Project team"));
        assertTrue(AppDriver.shows(main, "Project team"));
    }

    private static Fragment shownPage(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
