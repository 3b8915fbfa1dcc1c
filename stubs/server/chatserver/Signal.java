/*
 * The signalling server of the replacement (see ChatServer) for the conferences of Conferences,
 * at the host of their classUrl, as com.calviren.modules.signal.impl.SignalManagerImpl and
 * com.calviren.tccore.modules.imclient.IMClient speak to it. POST /rest/tcclass/verify takes an
 * enter code and answers who the user is in which room, with his own terminal number (numbered
 * as the users start or enter the conference); POST /rest/tcclass/imlogin/proxy gives a session for the
 * IM WebSocket on this port (any path but /ws). On the socket, binary frames: the server's name,
 * then the identity pack (9-byte head: version, encode version i16, type 2, encode, length i32),
 * then packs with a 5-byte head (type, length i32) and Gson JSON content: incoming data (10)
 * from the client, outgoing data (11) and results (100: 11 connected, 1 done, 1075 kicked) from
 * the server. Data: join {enterCode} adds the user to the room's peers, postMsg {targets, msg}
 * reaches the targets as msgArrived {msg, from}, updateExtra {toReplace, extra} changes what the
 * others see of the user; each change of the peers goes to all of them as peers {peers, infos}.
 * A closed socket leaves the room; a second socket of the same user kicks the first.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Signal {
    static final String SERVICE = "tcclass", SERVER = "signal";
    static final byte IDENTITY = 2, INCOMING = 10, OUTGOING = 11, RESULT = 100;
    static final int DONE = 1, CONNECTED = 11, KICKED = 1075, REFUSED = 1005;

    /** A user's socket in a room, and what the others see of him. */
    static class Peer {
        final Conferences.Member member;
        final Channel channel;
        final JsonObject extra = new JsonObject();
        boolean joined;

        Peer(Conferences.Member member, Channel channel) {
            this.member = member;
            this.channel = channel;
        }
    }

    private final Conferences conferences;
    private final Store store;
    /** IM sessions (sid → member) and the peers of each room, by user id. */
    private final Map<String, Conferences.Member> sessions = new HashMap<>();
    private final Map<String, Map<String, Peer>> rooms = new HashMap<>();

    Signal(Conferences conferences, Store store) {
        this.conferences = conferences;
        this.store = store;
    }

    /** The class server's HTTP calls, which the enter code authorises. */
    boolean route(HttpRoutes.Call c) {
        if (c.is("POST", "/rest/tcclass/verify")) {
            Conferences.Member m = member(Store.str(c.json(), "enterCode"));
            JsonObject o = HttpRoutes.ok();
            o.addProperty("userId", m.userId);
            o.addProperty("roomId", m.conference.id);
            o.addProperty("terminal", m.terminal);
            o.addProperty("service", SERVICE);
            o.add("turnServers", new JsonArray());
            c.json(o);
        } else if (c.is("POST", "/rest/tcclass/imlogin/proxy")) {
            JsonObject b = c.json();
            Conferences.Member m = member(Store.str(b, "token"));
            if (!m.conference.id.equals(Store.str(b, "userId"))) {
                throw new Store.Fail(Store.FORBIDDEN, "The enter code is not one of this room");
            }
            String sid = UUID.randomUUID().toString();
            synchronized (this) {
                sessions.put(sid, m);
            }
            JsonObject o = HttpRoutes.ok();
            o.addProperty("server", SERVER);
            o.addProperty("sid", sid);
            o.addProperty("host", Conferences.hostOf(c));
            o.addProperty("wsport", ((InetSocketAddress) c.ctx.channel().localAddress()).getPort());
            c.json(o);
        } else {
            return false;
        }
        return true;
    }

    private Conferences.Member member(String enterCode) {
        Conferences.Member m = conferences.member(enterCode);
        if (m == null || m.conference.ended) {
            throw new Store.Fail(Store.NOT_FOUND, "The enter code is unknown or its conference has ended");
        }
        return m;
    }

    /** The WebSocket upgrade; the socket's frames then go to a handler of their own. */
    void open(ChannelHandlerContext ctx, FullHttpRequest req) {
        WebSocketServerHandshaker hs =
                new WebSocketServerHandshakerFactory("wss://" + req.headers().get("Host") + "/", null, true, 10 << 20)
                        .newHandshaker(req);
        if (hs == null) {
            WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
            return;
        }
        ctx.pipeline().replace(ctx.handler(), "signal", new Socket(hs));
        hs.handshake(ctx.channel(), req);
    }

    private class Socket extends SimpleChannelInboundHandler<WebSocketFrame> {
        private final WebSocketServerHandshaker handshaker;
        private boolean named;
        private Peer peer;

        Socket(WebSocketServerHandshaker handshaker) {
            this.handshaker = handshaker;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) {
            Channel ch = ctx.channel();
            if (frame instanceof CloseWebSocketFrame) {
                handshaker.close(ch, (CloseWebSocketFrame) frame.retain());
            } else if (frame instanceof PingWebSocketFrame) {
                ch.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
            } else if (frame instanceof BinaryWebSocketFrame) {
                ByteBuf in = frame.content();
                if (!named) {
                    // the first frame names the server the client logged in to
                    named = true;
                } else if (peer == null) {
                    in.skipBytes(3); // version, encode version
                    byte type = in.readByte();
                    in.skipBytes(1); // encode
                    identify(ch, type == IDENTITY ? content(in) : null);
                } else if (in.readByte() == INCOMING) {
                    JsonObject data = content(in);
                    byte[] bytes = new byte[data.getAsJsonArray("content").size()];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = data.getAsJsonArray("content").get(i).getAsByte();
                    }
                    JsonObject body = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                    handle(peer, Store.str(data, "id"), Store.str(data, "contentType"), body);
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (peer != null) {
                leave(peer);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }

        private void identify(Channel ch, JsonObject identity) {
            Conferences.Member m;
            synchronized (Signal.this) {
                m = identity == null ? null : sessions.get(Store.str(identity, "sessionId"));
            }
            if (m == null) {
                send(ch, RESULT, result(REFUSED, "Unknown IM session", null)).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            Peer kicked;
            synchronized (Signal.this) {
                peer = new Peer(m, ch);
                kicked = rooms.computeIfAbsent(m.conference.id, k -> new LinkedHashMap<>()).put(m.userId, peer);
            }
            if (kicked != null) {
                send(kicked.channel, RESULT, result(KICKED, "Signed in on another socket", null))
                        .addListener(ChannelFutureListener.CLOSE);
            }
            send(ch, RESULT, result(CONNECTED, "connected", null));
        }
    }

    private void handle(Peer peer, String id, String type, JsonObject body) {
        JsonObject result = result(DONE, "ok", id);
        synchronized (this) {
            Map<String, Peer> room = rooms.get(peer.member.conference.id);
            if ("join".equals(type) && conferences.member(Store.str(body, "enterCode")) == peer.member) {
                peer.joined = true;
                JsonObject user = store.simpleUser(store.users.get(peer.member.userId));
                user.remove("id");
                HttpRoutes.merge(peer.extra, user);
                peer.extra.addProperty("audio", 1);
                peer.extra.addProperty("video", peer.member.conference.callType == 2 ? 1 : 2);
            } else if ("postMsg".equals(type) && peer.joined) {
                JsonObject arrived = new JsonObject();
                arrived.add("msg", body.get("msg"));
                arrived.addProperty("from", peer.member.userId);
                for (JsonElement target : body.getAsJsonArray("targets")) {
                    Peer to = room.get(target.getAsString());
                    if (to != null && to.joined) {
                        send(to.channel, OUTGOING, data("msgArrived", arrived));
                    }
                }
                send(peer.channel, RESULT, result);
                return;
            } else if ("updateExtra".equals(type) && peer.joined) {
                if (body.has("toReplace") && body.get("toReplace").getAsBoolean()) {
                    peer.extra.keySet().clear();
                }
                HttpRoutes.merge(peer.extra, body.getAsJsonObject("extra"));
            } else {
                send(peer.channel, RESULT, result(REFUSED, "Not joined, or unknown data " + type, id));
                return;
            }
            send(peer.channel, RESULT, result);
            sendPeers(room);
        }
    }

    private synchronized void leave(Peer peer) {
        Map<String, Peer> room = rooms.get(peer.member.conference.id);
        if (room != null && room.remove(peer.member.userId, peer)) {
            sendPeers(room);
        }
    }

    /** peers {peers:[user ids], infos:{id:{userId, terminal, connectState, extra}}} to every joined peer. */
    private void sendPeers(Map<String, Peer> room) {
        JsonArray ids = new JsonArray();
        JsonObject infos = new JsonObject();
        for (Peer p : room.values()) {
            if (p.joined) {
                ids.add(p.member.userId);
                JsonObject info = new JsonObject();
                info.addProperty("userId", p.member.userId);
                info.addProperty("terminal", p.member.terminal);
                info.addProperty("connectState", 1);
                info.add("extra", p.extra);
                infos.add(p.member.userId, info);
            }
        }
        JsonObject peers = new JsonObject();
        peers.add("peers", ids);
        peers.add("infos", infos);
        for (Peer p : room.values()) {
            if (p.joined) {
                send(p.channel, OUTGOING, data("peers", peers));
            }
        }
    }

    /** Outgoing data: {id, time, service, contentType, content: the JSON's UTF-8 bytes, contentEncode}. */
    private static JsonObject data(String contentType, JsonObject content) {
        JsonObject o = new JsonObject();
        o.addProperty("id", UUID.randomUUID().toString());
        o.addProperty("time", System.currentTimeMillis());
        o.addProperty("service", SERVICE);
        o.addProperty("contentType", contentType);
        JsonArray bytes = new JsonArray();
        for (byte b : content.toString().getBytes(StandardCharsets.UTF_8)) {
            bytes.add(b);
        }
        o.add("content", bytes);
        o.addProperty("contentEncode", 1);
        return o;
    }

    private static JsonObject result(int code, String description, String forId) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("description", description);
        o.addProperty("forId", forId);
        o.addProperty("time", System.currentTimeMillis());
        return o;
    }

    /** The JSON content after a pack's length (i32). */
    private static JsonObject content(ByteBuf in) {
        int length = in.readInt();
        return JsonParser.parseString(in.readCharSequence(length, StandardCharsets.UTF_8).toString()).getAsJsonObject();
    }

    private static ChannelFuture send(Channel ch, byte type, JsonObject content) {
        byte[] bytes = content.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuf out = Unpooled.buffer(5 + bytes.length);
        out.writeByte(type).writeInt(bytes.length).writeBytes(bytes);
        return ch.writeAndFlush(new BinaryWebSocketFrame(out));
    }
}
