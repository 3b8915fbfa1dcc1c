package com.lornevo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lornevo.AppDriver;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.login.LoginRequestBody;
import com.lornevo.http.login.LoginResponce;
import com.lornevo.http.login.LoginService;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.UserStorage;
import com.lornevo.util.DataUtil;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import chatserver.ChatServer;

/**
 * The network layer against the replacement server: the login as the login screen chains it, a chat
 * fetched by command as the chat screens do, and the server's refusals as the callers read them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NetworkTest {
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
    public void loginGivesTheSessionAndStoresItWhereTheCallersReadIt() {
        LoginResponce reply = logIn("alice", "alice123");

        assertEquals("u1001", reply.getUser().getId());
        assertEquals("Alice Archer", reply.getUser().getName());
        Runtime runtime = Runtime.getInstance();
        assertEquals(reply.getAclsid(), runtime.getSid());
        assertEquals(reply.getServer(), runtime.getServer());
        assertEquals("u1001", runtime.getUserId());
        assertEquals("https://" + reply.getHost(), runtime.getLornevoServer());
        assertEquals(reply.getUpload(), runtime.getResServer());
        assertEquals(reply.getWss().getHost(), runtime.getTcpHost());
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
        assertEquals(reply.getAclsid(), sp.getString(UserStorage.SPKEY_CURRENT_SID, null));
        assertEquals(reply.getServer(), sp.getString(UserStorage.SPKEY_CURRENT_SERVER, null));
        assertEquals("alice", sp.getString(UserStorage.SPKEY_ACCOUNT, null));
        assertEquals(UserStorage.NORMAL, sp.getInt(UserStorage.SPKEY_USER_STATUS, -1));
    }

    @Test
    public void chatFetchGivesTheChatWithItsMembers() throws Exception {
        logIn("bob", "bob123");

        CommandResult result = send("/lornevo/ISessionModule/getDetailTeById", "t1000");

        TopicEntity te = (TopicEntity) result.getResult();
        assertEquals("Project team", te.getTitle());
        List<String> names = new ArrayList<>();
        for (ContactUserGroup member : te.getParticipants()) {
            names.add(member.getName());
        }
        assertEquals(List.of("Alice Archer", "Bob Baker", "Carol Cole"), names);
    }

    @Test
    public void refusalsReachTheCallersWithTheCodesTheySwitchOn() throws Exception {
        logIn("bob", "bob123");

        // a member who is no admin names admins: SetAdminActivity tells of the changed permission
        CommandResult refused = send("/lornevo/ISessionModule/setAdmins", "t1000", new String[]{"u1002"});
        assertSame(CommandResult.ResultType.Failed, refused.getResultType());
        assertEquals(1248, refused.getError().getCode());
        // leaving a chat the server no longer has (30001) is no failure: the chat list drops it
        TopicEntity gone = new TopicEntity();
        gone.setId("t404");
        CommandResult left = send("/lornevo/ISessionModule/deleteTopicEntity", gone, null);
        assertSame(CommandResult.ResultType.Success, left.getResultType());
        assertNull(left.getError());
    }

    /** Starts the app, logs in as CommonLoginActivity does, then starts the session's modules; gives the reply. */
    private static LoginResponce logIn(String account, String password) {
        RuntimeEnvironment.getApplication();
        LoginRequestBody body = new LoginRequestBody();
        body.setAccount(account);
        body.setClientId("lornevo");
        body.setDomain("");
        body.setLocale(Runtime.getInstance().getCurLanguage());
        body.setPwd(Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
        body.setTerminal("android");
        Runtime.getInstance().setAcldomain("");
        LoginResponce[] reply = new LoginResponce[1];
        NetClient.create(LoginService.class).login(body)
                .compose(RxHelper.handleResult())
                .doOnNext(r -> reply[0] = r)
                .compose(UserStorage.handleLoginStorage())
                .blockingFirst();
        DataUtil.initLogical();
        return reply[0];
    }

    /** Sends a command as the screens do and waits for what its listener hears. */
    private static CommandResult send(String address, Object... args) throws Exception {
        CompletableFuture<CommandResult> heard = new CompletableFuture<>();
        Command command = Command.create(address, args);
        command.addOnCommandResultListener(heard::complete);
        CommandCenter.getInstance().sendCommand(command);
        return heard.get(20, TimeUnit.SECONDS);
    }
}
