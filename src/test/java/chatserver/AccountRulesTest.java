package chatserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The replacement server's rules behind the account jobs: what a profile change keeps and refuses,
 * and which sessions a login, a lost session and an auto-login leave.
 */
public class AccountRulesTest {
    private final Store store = new Store();
    private final List<String> ended = new ArrayList<>();

    @Before
    public void load() throws Exception {
        try (InputStream seed = ChatServer.class.getResourceAsStream("seed.json")) {
            store.load(seed);
        }
        store.setListener(new Store.Listener() {
            @Override
            public void deliver(String userId, String chatId, List<JsonObject> events, String exceptConn) {
            }

            @Override
            public void sessionEnded(String sid, Store.Fail why) {
                ended.add(sid + " " + (why == null ? "logout" : why.code));
            }
        });
    }

    @Test
    public void aProfileChangeKeepsWhatItLeavesOutAndRefusesWithoutChangingAnything() {
        Store.User alice = store.users.get("u1001");
        String seededIcon = alice.iconRid;

        store.updateUser("u1001", change("{\"lname\":\"Ames\",\"phone\":null,\"jobTitle\":\"Lead\"}"));
        assertEquals("Alice Ames", alice.name);
        assertEquals("Lead", alice.jobTitle);
        assertEquals("+1 555 0101", alice.phone);
        assertEquals(seededIcon, alice.iconRid);

        String bobsFile = store.putFile("u1002", "bob.png", "image/png", new byte[]{1});
        for (String refused : new String[]{"{\"iconrid\":\"" + bobsFile + "\",\"name\":\"X\"}",
                "{\"iconrid\":\"r-none\"}", "{\"pwd\":\"%%%\",\"name\":\"X\"}"}) {
            assertThrows(refused, Store.Fail.class, () -> store.updateUser("u1001", change(refused)));
        }
        assertEquals("Alice Ames", alice.name);
        assertEquals(seededIcon, alice.iconRid);
        assertEquals("alice123", alice.password);

        store.updateUser("u1001", change("{\"icon\":\"\"}"));
        assertNull(alice.iconRid);
    }

    @Test
    public void aLoginEndsTheAccountsSessionOnTheSameTerminalOnlyAndItsAutoLoginToo() {
        Store.Session phone = store.login("alice", base64("alice123"), "", "android", null);
        Store.Session web = store.login("alice", base64("alice123"), "", "web", null);
        Store.Session bob = store.login("bob", base64("bob123"), "", "android", null);

        Store.Session newPhone = store.login("alice", base64("alice123"), "", "android", null);

        assertEquals(List.of(phone.sid + " " + Store.LOGGED_IN_ELSEWHERE), ended);
        assertNull(store.session(phone.sid));
        assertEquals(web, store.session(web.sid));
        assertEquals(bob, store.session(bob.sid));
        Store.Fail refused = assertThrows(Store.Fail.class, () -> store.autoLogin(phone.autoToken, "android", null));
        assertEquals(Store.LOGGED_IN_ELSEWHERE, refused.code);
        assertEquals(newPhone, store.autoLogin(newPhone.autoToken, "android", null));
    }

    @Test
    public void anAutoLoginOpensANewSessionOnlyWhenTheServerLostTheOldOne() {
        Store.Session s = store.login("bob", base64("bob123"), "", "android", null);
        assertEquals(s, store.autoLogin(s.autoToken, "android", null));

        store.sessions.remove(s.sid);
        Store.Session again = store.autoLogin(s.autoToken, "android", "token-2");

        assertNotEquals(s.sid, again.sid);
        assertEquals("u1002", again.userId);
        assertEquals(again, store.session(again.sid));
        assertEquals("token-2", again.deviceToken);
        assertEquals(again, store.autoLogin(s.autoToken, "android", null));
        assertTrue(ended.isEmpty());
    }

    private static JsonObject change(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String base64(String password) {
        return Base64.getEncoder().encodeToString(password.getBytes());
    }
}
