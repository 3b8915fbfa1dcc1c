package com.lornevo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A second user's client of the replacement server, as the tests use it beside the app: logs in over
 * HTTPS, opens the push WebSocket with its session and syncs; then sends messages and reads the frames
 * the server pushes.
 */
public class SecondClient extends WebSocketListener {
    public static final String SERVER = "accounts.service.example";
    public final OkHttpClient http = new OkHttpClient();
    public final String sid;
    private final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();
    private final WebSocket socket;

    public SecondClient(String account, String password) throws Exception {
        this(account, password, "web");
    }

    /** Logs in from a device of the given terminal ("android" is another phone beside the app). */
    public SecondClient(String account, String password, String terminal) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        body.addProperty("pwd", Base64.getEncoder().encodeToString(password.getBytes()));
        body.addProperty("terminal", terminal);
        Request login = new Request.Builder().url("https://" + SERVER + "/rest/oauth/login")
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        try (Response res = http.newCall(login).execute()) {
            sid = JsonParser.parseString(res.body().string()).getAsJsonObject()
                    .getAsJsonObject("data").get("aclsid").getAsString();
        }
        socket = http.newWebSocket(new Request.Builder().url("wss://" + SERVER + "/ws")
                .header("Cookie", "aclsid=" + sid).build(), this);
        next(f -> f.has("events"));
        socket.send("{\"entities\":[],\"token\":{},\"msgLimit\":20}");
        next(f -> f.has("synced"));
    }

    public void close() {
        socket.close(1000, null);
        http.dispatcher().executorService().shutdown();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        frames.add(JsonParser.parseString(text).getAsJsonObject());
    }

    /** Sends a text message into the chat; gives the server's confirmation of it. */
    public JsonObject send(String chat, String cid, String text) throws InterruptedException {
        return send(chat, cid, "text", new JsonPrimitive(text));
    }

    /** Sends a message of the type with its content into the chat; gives the server's confirmation of it. */
    public JsonObject send(String chat, String cid, String type, JsonElement content) throws InterruptedException {
        JsonObject t = new JsonObject();
        t.addProperty("cid", cid);
        t.addProperty("teid", chat);
        t.addProperty("type", type);
        t.add("content", content);
        JsonObject frame = new JsonObject();
        frame.add("topic", t);
        socket.send(frame.toString());
        return next(f -> f.has("topic")).getAsJsonObject("topic");
    }

    /** Uploads a file as the app does, in a part of its own; gives the rid the server keeps it under. */
    public String upload(String name, byte[] bytes) throws IOException {
        RequestBody body = new MultipartBody.Builder().addFormDataPart("file", name,
                RequestBody.create(MediaType.get("application/octet-stream"), bytes)).build();
        Request upload = new Request.Builder().url("https://" + SERVER + "/rest/upload")
                .header("Cookie", "aclsid=" + sid).post(body).build();
        try (Response res = http.newCall(upload).execute()) {
            return JsonParser.parseString(res.body().string()).getAsJsonObject().getAsJsonObject("data")
                    .getAsJsonObject("file").get("rid").getAsString();
        }
    }

    /** The file at a path of the server, as the app downloads it; fails on an answer other than 200. */
    public byte[] download(String path) throws IOException {
        Request get = new Request.Builder().url("https://" + SERVER + path).header("Cookie", "aclsid=" + sid).build();
        try (Response res = http.newCall(get).execute()) {
            if (res.code() != 200) {
                throw new AssertionError(path + " answered " + res.code());
            }
            return res.body().bytes();
        }
    }

    /** The first event of the next pushed frame whose first event has this type. */
    public JsonObject nextEvent(int eventType) throws InterruptedException {
        JsonObject frame = next(f -> f.has("events") && f.getAsJsonArray("events").size() > 0
                && f.getAsJsonArray("events").get(0).getAsJsonObject().get("eventType").getAsInt() == eventType);
        return frame.getAsJsonArray("events").get(0).getAsJsonObject();
    }

    /** A JSON POST to the URL with this client's session; gives the answer. */
    public JsonObject post(String url, JsonObject body) throws Exception {
        Request request = new Request.Builder().url(url).header("aclsid", sid)
                .post(RequestBody.create(MediaType.get("application/json"), body.toString())).build();
        try (Response res = http.newCall(request).execute()) {
            return JsonParser.parseString(res.body().string()).getAsJsonObject();
        }
    }

    /** The message of the next event 11. */
    public JsonObject nextMessage() throws InterruptedException {
        return nextEvent(11).getAsJsonObject("t");
    }

    /** The next pushed frame that is wanted; the ones before it are dropped. */
    public JsonObject next(Predicate<JsonObject> wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        JsonObject f;
        while ((f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (wanted.test(f)) {
                return f;
            }
        }
        throw new AssertionError("no such frame from the server");
    }
}
