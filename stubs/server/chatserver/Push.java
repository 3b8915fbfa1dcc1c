/*
 * The push channel of the replacement server (see ChatServer): a WebSocket at /ws on the same
 * port, one JSON object per unfragmented text frame, as hailstorm/WebSocketTcpPushChannel speaks
 * it. The handshake carries the session in its Cookie header (aclsid). A while after the upgrade
 * the server sends the sync command (event 61 with set-cid and the heartbeat time); the client
 * answers with the chats it holds and gets the difference as events, with "synced":true. Then it
 * sends messages ({"topic":…}, acknowledged with id, cid, seq and time, or failed with 1503),
 * heartbeats ({"ping":n}, answered) and forced syncs (syncOnly), and is handed every chat event
 * of its user as it happens, the whole chat (event 1) first when it does not hold that chat yet.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.AttributeKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class Push implements Store.Listener {
    public static final int HEARTBEAT_MS = 30000;
    /**
     * The client registers the channel only after its handshake has returned, and takes a frame
     * that comes earlier as one of a stale channel; so the first frame waits this long.
     */
    static final long FIRST_FRAME_DELAY_MS = 300;
    /** How long a connection told that its session ended stays open for its client to close it. */
    static final long ENDED_CLOSE_DELAY_S = 10;
    private static final AttributeKey<WebSocketServerHandshaker> HANDSHAKER = AttributeKey.valueOf("handshaker");

    /** One open push connection; known holds the chats its client has. */
    public static class Conn {
        public final String id = UUID.randomUUID().toString();
        public final Channel channel;
        public final Store.Session session;
        final Set<String> known = new HashSet<>();
        boolean ready;

        Conn(Channel channel, Store.Session session) {
            this.channel = channel;
            this.session = session;
        }
    }

    private final Store store;
    public final Map<Channel, Conn> conns = new ConcurrentHashMap<>();
    /** Sets itself here: a sync (not a forced one) sends again the calls still ringing. */
    Conferences conferences;

    Push(Store store) {
        this.store = store;
        store.setListener(this);
    }

    void open(ChannelHandlerContext ctx, FullHttpRequest req) {
        String url = "wss://" + req.headers().get(HttpHeaderNames.HOST) + "/ws";
        WebSocketServerHandshaker hs =
                new WebSocketServerHandshakerFactory(url, null, true, 10 << 20).newHandshaker(req);
        if (hs == null) {
            WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
            return;
        }
        Channel ch = ctx.channel();
        ch.attr(HANDSHAKER).set(hs);
        String sid = HttpRoutes.cookie(req, "aclsid");
        Store.Session session = store.session(sid);
        hs.handshake(ch, req).addListener(f -> {
            if (f.isSuccess()) {
                ch.eventLoop().schedule(() -> start(ch, sid, session), FIRST_FRAME_DELAY_MS, TimeUnit.MILLISECONDS);
            }
        });
    }

    private void start(Channel ch, String sid, Store.Session session) {
        synchronized (store) {
            Store.Fail why = sid == null ? null : store.endedWhy.get(sid);
            if (why != null) {
                // ended for a reason while this connection opened: told as sessionEnded tells it
                tellEnded(ch, why);
                return;
            }
            if (session == null || store.session(session.sid) == null) {
                write(ch, HttpRoutes.error(Store.SESSION_EXPIRED, "The session has expired"))
                        .addListener(ChannelFutureListener.CLOSE);
                return;
            }
            Conn c = new Conn(ch, session);
            conns.put(ch, c);
            ch.closeFuture().addListener(f -> conns.remove(ch));
            JsonObject cmd = Store.event(61);
            cmd.addProperty("commandType", "sync");
            cmd.addProperty("set-cid", c.id);
            JsonObject frame = HttpRoutes.ok();
            JsonArray events = new JsonArray();
            events.add(cmd);
            frame.add("events", events);
            JsonObject heartbeat = new JsonObject();
            heartbeat.addProperty("time", HEARTBEAT_MS);
            frame.add("heartbeat", heartbeat);
            write(ch, frame);
            c.ready = true;
        }
    }

    void frame(ChannelHandlerContext ctx, WebSocketFrame frame) {
        Channel ch = ctx.channel();
        if (frame instanceof CloseWebSocketFrame) {
            ch.attr(HANDSHAKER).get().close(ch, (CloseWebSocketFrame) frame.retain());
            return;
        }
        if (frame instanceof PingWebSocketFrame) {
            ch.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            return;
        }
        Conn c = conns.get(ch);
        if (!(frame instanceof TextWebSocketFrame) || c == null) {
            return;
        }
        JsonObject in = JsonParser.parseString(((TextWebSocketFrame) frame).text()).getAsJsonObject();
        String userId = c.session.userId;
        if (in.has("ping")) {
            JsonObject pong = HttpRoutes.ok();
            pong.add("ping", in.get("ping"));
            write(ch, pong);
        } else if (in.has("topic")) {
            JsonObject t = in.getAsJsonObject("topic");
            try {
                JsonObject answer = HttpRoutes.ok();
                answer.add("topic", store.send(userId, c.session.terminal, t, c.id));
                write(ch, answer);
            } catch (Store.Fail f) {
                JsonObject error = HttpRoutes.error(f.code, f.getMessage());
                error.add("forId", t.get("cid"));
                write(ch, error);
            }
        } else if (in.has("entities")) {
            synchronized (store) {
                JsonElement token = in.has("token") ? in.getAsJsonObject("token").get("android") : null;
                if (token != null && !token.isJsonNull()) {
                    c.session.deviceToken = token.getAsString();
                }
                JsonArray entities = in.getAsJsonArray("entities");
                int limit = in.has("msgLimit") ? in.get("msgLimit").getAsInt() : 20;
                List<JsonObject> events = store.sync(userId, entities, limit);
                if (store.notes.readTimes.containsKey(userId)) {
                    events.add(store.notes.readEvent(userId));
                }
                c.known.clear();
                for (JsonElement e : entities) {
                    c.known.add(Store.str(e.getAsJsonObject(), "eid"));
                }
                if (!in.has("syncOnly")) {
                    events.addAll(conferences.ringing(userId));
                }
                JsonObject answer = frame(c, events);
                answer.addProperty("noteTime", store.notes.latestTime(userId));
                answer.add("perm", store.accountPerm(userId));
                answer.addProperty("synced", true);
                write(ch, answer);
            }
        }
        // anything else ("access" reports) needs no answer
    }

    /**
     * Called under the store's lock. A connection that does not hold the chat gets the whole chat
     * first, unless the events add or delete it.
     */
    @Override
    public void deliver(String userId, String chatId, List<JsonObject> events, String exceptConn) {
        int first = events.get(0).get("eventType").getAsInt();
        for (Conn c : conns.values()) {
            if (!c.ready || !c.session.userId.equals(userId) || c.id.equals(exceptConn)) {
                continue;
            }
            List<JsonObject> out = new ArrayList<>();
            Store.Chat chat = store.chats.get(chatId);
            if (first != 1 && first != 3 && !c.known.contains(chatId) && chat != null) {
                out.add(store.addEvent(chat, userId));
            }
            out.addAll(events);
            write(c.channel, frame(c, out));
        }
    }

    /**
     * An ended session's connections close. Given why, a connection gets that reason and nothing
     * more, and its client closes it (closed at once, the client could take the close for a broken
     * connection before it reads the reason); the server closes it a while later.
     */
    @Override
    public void sessionEnded(String sid, Store.Fail why) {
        for (Conn c : conns.values()) {
            if (!c.session.sid.equals(sid)) {
                continue;
            }
            if (why == null) {
                c.channel.close();
            } else {
                conns.remove(c.channel);
                tellEnded(c.channel, why);
            }
        }
    }

    /** Writes why the session ended, and closes the connection a while later. */
    private static void tellEnded(Channel ch, Store.Fail why) {
        write(ch, HttpRoutes.error(why.code, why.getMessage())).addListener(f -> ch.eventLoop().schedule(
                () -> ch.close(), ENDED_CLOSE_DELAY_S, TimeUnit.SECONDS));
    }

    /** {"code":1,"events":[…]}, noting which chats the connection's client now holds. */
    private JsonObject frame(Conn c, List<JsonObject> events) {
        JsonArray array = new JsonArray();
        for (JsonObject ev : events) {
            int type = ev.get("eventType").getAsInt();
            if (type == 1) {
                c.known.add(ev.getAsJsonObject("te").get("id").getAsString());
            } else if (type == 3) {
                c.known.remove(ev.get("teid").getAsString());
            }
            array.add(ev);
        }
        JsonObject frame = HttpRoutes.ok();
        frame.add("events", array);
        return frame;
    }

    private static ChannelFuture write(Channel ch, JsonObject o) {
        return ch.writeAndFlush(new TextWebSocketFrame(o.toString()));
    }
}
