package chatserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lornevo.SecondClient;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules behind recall, terminate, the group icon, a message's files, search, the galleries,
 * stickers and chat calls, as the server applies them to what its clients (alice, bob, carol, dave)
 * ask over HTTP.
 */
public class ChatRoutesTest {
    private static final String CHAT = "t1000";
    private static final int FORBIDDEN = 1248, NOT_FOUND = 30001;
    private ChatServer server;
    private SecondClient bob;

    @Before
    public void start() throws Exception {
        server = ChatServer.start(ChatServer.DEFAULT_PORT);
        bob = new SecondClient("bob", "bob123");
    }

    @After
    public void stop() {
        bob.close();
        server.stop();
    }

    private static Response send(SecondClient client, String method, String path, RequestBody body) throws Exception {
        return client.http.newCall(new Request.Builder().url("https://" + SecondClient.SERVER + path)
                .header("Cookie", "aclsid=" + client.sid).method(method, body).build()).execute();
    }

    private static JsonObject call(SecondClient client, String method, String path, RequestBody body) throws Exception {
        try (Response res = send(client, method, path, body)) {
            return JsonParser.parseString(res.body().string()).getAsJsonObject();
        }
    }

    private static JsonObject get(SecondClient client, String path) throws Exception {
        return call(client, "GET", path, null);
    }

    private static int code(JsonObject answer) {
        return answer.get("code").getAsInt();
    }

    @Test
    public void onlyTheAuthorRecallsAndOnlyAnAdminEndsAChat() throws Exception {
        Store.Msg welcome = server.store().chats.get(CHAT).msgs.get(0);

        assertEquals(FORBIDDEN, code(call(bob, "DELETE", "/rest/apis/chat/topic/" + welcome.id, null)));
        assertFalse(welcome.recalled);
        assertEquals(NOT_FOUND, code(call(bob, "DELETE", "/rest/apis/chat/topic/000000000000000000000000", null)));
        assertEquals(FORBIDDEN, code(call(bob, "DELETE", "/rest/apis/chat/" + CHAT + "/terminate", null)));
        assertNotNull(server.store().chats.get(CHAT));
    }

    @Test
    public void aMessagesFileIsServedByItsUrlWithoutTheSessionWhichTheChatStillWants() throws Exception {
        JsonObject picture = new JsonObject();
        picture.addProperty("rid", bob.upload("plan.png", new byte[]{9}));
        String id = bob.send(CHAT, "no-session", "image", picture).get("id").getAsString();
        String file = "/rest/apis/chat/" + CHAT + "/topic/" + id + "/upload/" + picture.get("rid").getAsString() + ".jpg";

        try (Response served = withoutSession(file); Response chat = withoutSession("/rest/apis/chat/" + CHAT)) {
            assertEquals(9, served.body().bytes()[0]);
            assertEquals(Store.SESSION_EXPIRED, code(JsonParser.parseString(chat.body().string()).getAsJsonObject()));
        }
    }

    private Response withoutSession(String path) throws Exception {
        return bob.http.newCall(new Request.Builder().url("https://" + SecondClient.SERVER + path).build()).execute();
    }

    @Test
    public void aGroupIconIsAnUploadedFileSetByWhoMayChangeTheChat() throws Exception {
        JsonObject spec = new JsonObject();
        spec.addProperty("type", "adminchat");
        spec.addProperty("title", "Leads");
        JsonArray uids = new JsonArray();
        uids.add("u1002");
        spec.add("uids", uids);
        String admins = server.store().createChat("u1001", spec).id;
        String rid = bob.upload("icon_200_200", new byte[]{7});

        assertEquals(FORBIDDEN, code(call(bob, "PUT", "/rest/apis/chat/" + admins, icon(rid))));
        assertEquals(NOT_FOUND, code(call(bob, "PUT", "/rest/apis/chat/" + CHAT, icon("r-none"))));
        JsonObject te = call(bob, "PUT", "/rest/apis/chat/" + CHAT, icon(rid)).getAsJsonObject("te");
        assertEquals("Project team", te.get("title").getAsString());
        assertEquals(7, bob.download(te.get("icon").getAsString())[0]);
    }

    private static RequestBody icon(String rid) {
        JsonObject chat = new JsonObject();
        chat.addProperty("type", "adminchat");
        chat.addProperty("iconrid", rid);
        return new MultipartBody.Builder().addFormDataPart("chat", chat.toString()).build();
    }

    @Test
    public void searchAndGalleriesShowOnlyTheSearchersChatsDocumentsByTypeNewestFirst() throws Exception {
        JsonObject picture = new JsonObject();
        picture.addProperty("rid", bob.upload("plan.png", new byte[]{1}));
        picture.addProperty("name", "plan.png");
        JsonObject file = new JsonObject();
        file.addProperty("rid", bob.upload("plan.pdf", new byte[]{2}));
        file.addProperty("name", "plan.pdf");
        String pictureId = bob.send(CHAT, "p", "image", picture).get("id").getAsString();
        String fileId = bob.send(CHAT, "f", "file", file).get("id").getAsString();
        SecondClient carol = new SecondClient("carol", "carol123"), dave = new SecondClient("dave", "dave123");
        try {
            JsonObject found = get(carol, "/rest/apis/search/count?q=plan&qm=content%3A%28plan%29");
            assertEquals(2, found.get("docTotal").getAsInt());
            assertEquals(fileId, found.getAsJsonArray("documents").get(0).getAsJsonObject().get("id").getAsString());
            assertEquals(1, get(carol, "/rest/apis/search/count?q=welcome").get("topicTotal").getAsInt());
            JsonObject none = get(dave, "/rest/apis/search/count?q=welcome");
            assertEquals(0, none.get("topicTotal").getAsInt());
            assertEquals(0, get(dave, "/rest/apis/search/count?q=plan").get("docTotal").getAsInt());
            assertEquals(NOT_FOUND, code(get(dave, "/rest/apis/chat/search/highlights?q=content:welcome&t=" + CHAT)));
            assertEquals(NOT_FOUND, code(get(dave, "/rest/apis/chat/search/document?t=image&teid=" + CHAT)));

            String gallery = "/rest/apis/chat/search/document?q=&teid=" + CHAT + "&uid=&sort=creationDate&t=";
            assertEquals(ids(pictureId), ids(get(carol, gallery + "image&o=0&l=24&asc=false")));
            assertEquals(ids(fileId), ids(get(carol, gallery + "file&o=0&l=24&asc=false")));
            assertEquals(ids(pictureId, fileId), ids(get(carol, "/rest/apis/chat/search/document?q=content:(plan)&asc=true")));
            assertEquals(ids(pictureId), ids(get(carol, "/rest/apis/chat/search/document?q=content:(plan)&o=1&l=1")));
        } finally {
            carol.close();
            dave.close();
        }
    }

    private static JsonArray ids(String... ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            a.add(new JsonPrimitive(id));
        }
        return a;
    }

    private static JsonArray ids(JsonObject answer) {
        JsonArray a = new JsonArray();
        answer.getAsJsonArray("documents").forEach(d -> a.add(d.getAsJsonObject().get("id")));
        return a;
    }

    @Test
    public void aSuitIsTheUsersOnceObtainedUntilRemoved() throws Exception {
        assertEquals(0, get(bob, "/rest/apis/sticker/mine").getAsJsonArray("suits").size());
        byte[] zip = bob.download("/rest/apis/sticker/suit/obtain-and-download/s101");
        assertEquals('P', zip[0]);
        assertTrue(get(bob, "/rest/apis/sticker/suit/s101").getAsJsonObject("suit").get("mine").getAsBoolean());
        assertEquals(1, get(bob, "/rest/apis/sticker/mine").getAsJsonArray("suits").size());

        assertEquals(1, code(call(bob, "DELETE", "/rest/apis/sticker/mine/s101", null)));
        assertEquals(0, get(bob, "/rest/apis/sticker/mine").getAsJsonArray("suits").size());
        assertEquals(NOT_FOUND, code(call(bob, "POST", "/rest/apis/sticker/mine/s999",
                RequestBody.create(MediaType.get("application/json"), ""))));
        String dot = get(bob, "/rest/apis/sticker/suit/s100").getAsJsonObject("suit").get("thumbnail").getAsString();
        assertEquals(404, status(bob, "/rest/apis/sticker/s101/image/" + dot));
    }

    @Test
    public void aGroupChatsCallOutlivesADeclineWhileAnotherMemberIsStillCalled() throws Exception {
        SecondClient alice = new SecondClient("alice", "alice123"), carol = new SecondClient("carol", "carol123");
        String calls = "/rest/apis/chat/" + CHAT + "/conference/";
        RequestBody none = RequestBody.create(MediaType.get("application/json"), "");
        String first = sessionOf(call(bob, "POST", calls + "start?t=2", none));
        call(alice, "DELETE", calls + first + "/user/u1001/reject?r=2", null);
        assertEquals(first, sessionOf(call(carol, "POST", calls + "join?s=u1002&t=2", none)));

        call(bob, "DELETE", calls + first + "/cancel", null);
        String second = sessionOf(call(bob, "POST", calls + "start?t=2", none));
        call(alice, "DELETE", calls + second + "/user/u1001/reject?r=2", null);
        call(carol, "DELETE", calls + second + "/user/u1003/reject?r=2", null);
        assertEquals(NOT_FOUND, code(call(alice, "POST", calls + "join?s=u1002&t=2", none)));
        alice.close();
        carol.close();
    }

    private static String sessionOf(JsonObject answer) {
        return answer.getAsJsonObject("config").get("SessionID").getAsString();
    }

    private static int status(SecondClient client, String path) throws Exception {
        try (Response res = send(client, "GET", path, null)) {
            return res.code();
        }
    }
}
