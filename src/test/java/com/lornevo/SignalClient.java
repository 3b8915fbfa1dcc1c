package com.lornevo;

import com.calviren.tccore.modules.imclient.impls.data.Identity;
import com.calviren.tccore.modules.imclient.impls.data.IncomingData;
import com.calviren.tccore.modules.imclient.impls.data.OutgoingData;
import com.calviren.tccore.modules.imclient.impls.data.Pack;
import com.calviren.tccore.modules.imclient.impls.data.PackVersioning;
import com.calviren.tccore.modules.imclient.impls.data.Result;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A second user's side of a call's signalling, for the tests: with the enter code that the
 * conference server gave that user (the last segment of its classUrl), verifies it, logs in to
 * the IM server and joins the room over its WebSocket, in the packs that the app's IMClient
 * speaks; then posts messages to the other users and reads what the server sends.
 */
public class SignalClient extends WebSocketListener {
    public final SecondClient user;
    public final JsonObject verified;
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private final WebSocket socket;

    public SignalClient(SecondClient user, String classUrl) throws Exception {
        this.user = user;
        String code = classUrl.substring(classUrl.lastIndexOf('/') + 1);
        String host = "https://" + classUrl.split("/")[2];
        JsonObject verify = new JsonObject();
        verify.addProperty("enterCode", code);
        verified = user.post(host + "/rest/tcclass/verify", verify);
        JsonObject login = new JsonObject();
        login.addProperty("userId", verified.get("roomId").getAsString());
        login.addProperty("token", code);
        login.addProperty("terminal", verified.get("terminal").getAsInt());
        login.addProperty("service", verified.get("service").getAsString());
        JsonObject im = user.post(host + "/rest/tcclass/imlogin/proxy", login);
        socket = user.http.newWebSocket(new Request.Builder()
                .url("wss://" + im.get("host").getAsString() + ":" + im.get("wsport").getAsInt()).build(), this);
        socket.send(ByteString.encodeUtf8(im.get("server").getAsString()));
        Identity identity = new Identity();
        identity.setUserId(verified.get("roomId").getAsString());
        identity.setTerminal(verified.get("terminal").getAsInt());
        identity.setSessionId(im.get("sid").getAsString());
        Pack pack = PackVersioning.get((byte) 1, (byte) 1, (short) 1);
        pack.setData(identity);
        socket.send(ByteString.of(pack.toIdentityBytes()));
        if (((Result) next(Result.class)).getCode() != 11) {
            throw new AssertionError("the IM server did not connect");
        }
        JsonObject join = new JsonObject();
        join.addProperty("enterCode", code);
        send("join", join);
    }

    /** Sends data of the content type; the server's result for it comes as a Result. */
    public void send(String contentType, JsonObject content) throws Exception {
        IncomingData data = new IncomingData();
        data.setId(UUID.randomUUID().toString());
        data.setContentType(contentType);
        data.setContent(content.toString().getBytes(StandardCharsets.UTF_8));
        socket.send(ByteString.of(PackVersioning.get((byte) 1, data).toBytes()));
    }

    /** Waits until the server lists the user among the room's peers, as the app's ForwardingManager does. */
    public void awaitPeer(String userId) throws InterruptedException {
        while (!next("peers").getAsJsonObject("infos").has(userId)) {
            // an earlier list
        }
    }

    /** Posts a signalling message {action, content} to the user, as the app's ForwardingManager does. */
    public void post(String to, String action, String content) throws Exception {
        JsonObject msg = new JsonObject();
        msg.addProperty("action", action);
        msg.addProperty("content", content);
        JsonObject post = new JsonObject();
        JsonArray targets = new JsonArray();
        targets.add(to);
        post.add("targets", targets);
        post.addProperty("msg", msg.toString());
        send("postMsg", post);
    }

    /** The content of the next data of the content type that the server sends. */
    public JsonObject next(String contentType) throws InterruptedException {
        while (true) {
            OutgoingData data = (OutgoingData) next(OutgoingData.class);
            if (contentType.equals(data.getContentType())) {
                return content(data);
            }
        }
    }

    /** The signalling message {action, content} of the next msgArrived, with its sender as "from". */
    public JsonObject nextMessage() throws InterruptedException {
        return message(next("msgArrived"));
    }

    /** As nextMessage, without waiting: null when none has come. */
    public JsonObject pollMessage() {
        Object o;
        while ((o = received.poll()) != null) {
            if (o instanceof OutgoingData && "msgArrived".equals(((OutgoingData) o).getContentType())) {
                return message(content((OutgoingData) o));
            }
        }
        return null;
    }

    private static JsonObject message(JsonObject arrived) {
        JsonObject msg = JsonParser.parseString(arrived.get("msg").getAsString()).getAsJsonObject();
        msg.add("from", arrived.get("from"));
        return msg;
    }

    private static JsonObject content(OutgoingData data) {
        return JsonParser.parseString(new String(data.getContent(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void close() {
        socket.close(1000, null);
    }

    private Object next(Class<?> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        Object o;
        while ((o = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (type.isInstance(o)) {
                return o;
            }
        }
        throw new AssertionError("nothing of " + type.getSimpleName() + " from the IM server");
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        try {
            Pack pack = PackVersioning.get((byte) 1, (byte) 1, (short) 1);
            pack.fromBytes(bytes.toByteArray());
            received.add(pack.getData());
        } catch (Exception e) {
            received.add(e);
        }
    }
}
