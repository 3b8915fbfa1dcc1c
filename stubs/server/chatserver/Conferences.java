/*
 * The conference server of the replacement (see ChatServer), on its own port as the app names it
 * (conference.service.example:8066) and on the main one: audio and video calls as
 * http/webrtc_conference/WebRTCConferenceService calls them. start opens a conference of the
 * caller and the users called, enter lets a called user in, cancel takes a user out (1 busy,
 * 2 declined, 3 hung up), adduser calls more users into a running one. Each user of a conference
 * gets his own enter code, the last segment of the classUrl the answers carry, which the
 * signalling server (Signal) at the classUrl's host takes. The users hear of it over the push
 * channel: event 111 when called, 112 when the conference ended (fewer than two users left in
 * it or still called), 113 on a user's other devices when he answered on one.
 *
 * Also the older 1:1 calls of a chat, as modules/net/impl/MessageModuleImpl and
 * http/webrtc/WebRTCService call them: voip under /rest/apis/chat/{teId}/conference/… and WebRTC
 * under …/rtc/…: start?t= (the other members hear of it, 91 or 201, with the call's config),
 * {sid}/answered?t= (94 to the answerer's other devices, or 204 to everyone), {sid}/user/{uid}/
 * reject?r= (92 or 202 to the others; a group chat's call ends when fewer than two users are
 * left in it or still called), {sid}/cancel (93 or 203 to the others), and join (…/conference/
 * join?s={caller}, …/rtc/join), which answers the running call's config. A started call leaves
 * its call message in the chat, from the caller, typed by the call's type.
 */
package chatserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Conferences {
    public static final int PORT = 8066;
    /** How long a called user has to answer, and the client to reach the signalling, in ms. */
    static final int RESPONSE_TIMEOUT_MS = 60000, WS_CONNECT_TIMEOUT_MS = 30000;

    public static class Conference {
        public String id, callerId;
        public int callType;
        /** Every user ever called into it, by user id; the enter codes of those who have one. */
        public final Map<String, String> codes = new LinkedHashMap<>();
        /** Who is in it, and who is called and has not answered yet. */
        public final Set<String> present = new LinkedHashSet<>(), pending = new LinkedHashSet<>();
        /** When each called user was called, in ms. */
        final Map<String, Long> invited = new HashMap<>();
        public boolean ended;
        int terminals;
    }

    /** One user of a conference, as his enter code names him. */
    public static class Member {
        public final Conference conference;
        public final String userId;
        /** Numbered as the users start or enter the conference: the later comer offers. */
        public int terminal;

        Member(Conference conference, String userId) {
            this.conference = conference;
            this.userId = userId;
        }
    }

    /** A call of a chat: voip or WebRTC. */
    public static class ChatCall {
        public String id, chatId;
        public boolean rtc;
        public JsonObject config;
        /** Who is in it, and who is called and has not answered yet. */
        public final Set<String> present = new LinkedHashSet<>(), pending = new LinkedHashSet<>();
    }

    private final Store store;
    private final Push push;
    public final Map<String, Conference> conferences = new HashMap<>();
    /** By start, the latest last: a join finds the latest running call of the chat (and caller). */
    public final Map<String, ChatCall> chatCalls = new LinkedHashMap<>();
    private final Map<String, Member> members = new HashMap<>();
    private long counter;

    Conferences(Store store, Push push) {
        this.store = store;
        this.push = push;
        push.conferences = this;
    }

    /** Called under the store's lock. */
    boolean route(HttpRoutes.Call c, Store.Session s) {
        if (c.path.startsWith("/rest/apis/chat/")) {
            return chatCall(c, s);
        }
        if (!c.path.startsWith("/rest/apis/conference/")) {
            return false;
        }
        String me = s.userId;
        JsonObject body = c.json();
        JsonObject answer;
        if (c.is("POST", "/rest/apis/conference/start")) {
            answer = start(me, body.get("callType").getAsInt(), body.get("pIds"), hostOf(c));
        } else if (c.is("POST", "/rest/apis/conference/enter")) {
            answer = enter(me, conference(me, Store.str(body, "conferenceId")), s.sid, hostOf(c));
        } else if (c.is("POST", "/rest/apis/conference/cancel")) {
            cancel(me, conferences.get(Store.str(body, "conferenceId")));
            answer = HttpRoutes.ok();
        } else if (c.is("POST", "/rest/apis/conference/adduser")) {
            addUsers(me, conference(me, Store.str(body, "conferenceId")), body.get("pIds"));
            answer = HttpRoutes.ok();
        } else {
            return false;
        }
        answer.addProperty("description", "ok");
        c.json(answer);
        return true;
    }

    private boolean chatCall(HttpRoutes.Call c, Store.Session s) {
        String me = s.userId;
        JsonObject answer = HttpRoutes.ok();
        if (c.is("POST", "/rest/apis/chat/*/conference/start") || c.is("POST", "/rest/apis/chat/*/rtc/start")) {
            Store.Chat chat = store.chat(me, c.args[0]);
            ChatCall call = new ChatCall();
            call.id = String.format("s%08x%015x", System.currentTimeMillis() / 1000, ++counter);
            call.chatId = chat.id;
            call.rtc = c.path.endsWith("/rtc/start");
            chatCalls.put(call.id, call);
            int type = c.intParam("t", 1);
            JsonObject config = new JsonObject();
            config.addProperty("SenderID", me);
            config.addProperty("SenderDisplayName", store.users.get(me).name);
            config.addProperty("Title", store.teJson(chat, me).get("title").getAsString());
            config.addProperty("SessionID", call.id);
            config.addProperty("teid", chat.id);
            config.addProperty("CallType", type);
            config.addProperty("VideoCall", "singlechat".equals(chat.type) ? 1 : 0);
            call.config = config;
            call.present.add(me);
            call.pending.addAll(chat.members);
            call.pending.remove(me);
            JsonObject invite = chatCallEvent(call, 1, me);
            invite.add("config", config);
            tell(call, me, invite);
            JsonObject message = new JsonObject();
            message.addProperty("teid", chat.id);
            message.addProperty("type", type == 2 ? "videocall" : type == 3 ? "pttcall" : "audiocall");
            message.addProperty("content", type == 2 ? "Video call" : type == 3 ? "Push-to-talk call" : "Voice call");
            store.send(me, null, message, null);
            answer.add("config", config);
            answer.add("data", config);
        } else if (c.is("POST", "/rest/apis/chat/*/conference/join") || c.is("POST", "/rest/apis/chat/*/rtc/join")) {
            store.chat(me, c.args[0]);
            ChatCall call = null;
            for (ChatCall running : chatCalls.values()) {
                if (running.chatId.equals(c.args[0]) && running.rtc == c.path.endsWith("/rtc/join")
                        && (c.param("s") == null || c.param("s").equals(Store.str(running.config, "SenderID")))) {
                    call = running;
                }
            }
            if (call == null) {
                throw new Store.Fail(Store.NOT_FOUND, "There is no call in this chat to join");
            }
            call.pending.remove(me);
            call.present.add(me);
            answer.add("config", call.config);
            answer.add("data", call.config);
        } else if (c.is("PUT", "/rest/apis/chat/*/*/*/answered")) {
            ChatCall call = chatCall(me, c.args);
            call.pending.remove(me);
            call.present.add(me);
            JsonObject answered = chatCallEvent(call, 4, me);
            answered.addProperty("atype", c.intParam("t", 1));
            answered.addProperty("eventUid", me);
            if (call.rtc) {
                tell(call, null, answered);
            } else {
                push.deliver(me, call.chatId, List.of(answered), connOf(s.sid));
            }
        } else if (c.is("DELETE", "/rest/apis/chat/*/*/*/user/*/reject")
                || c.is("DELETE", "/rest/apis/chat/*/*/*/cancel")) {
            ChatCall call = chatCall(me, c.args);
            boolean reject = c.path.endsWith("/reject");
            JsonObject ended = chatCallEvent(call, reject ? 2 : 3, me);
            if (reject) {
                ended.addProperty("reject", c.intParam("r", 1));
                call.pending.remove(me);
                call.present.remove(me);
            }
            if (!reject || call.present.size() + call.pending.size() < 2) {
                chatCalls.remove(call.id);
            }
            tell(call, me, ended);
        } else {
            return false;
        }
        c.json(answer);
        return true;
    }

    /** The chat call the path names: /rest/apis/chat/{teId}/{conference|rtc}/{sid}/…. */
    private ChatCall chatCall(String me, String[] args) {
        store.chat(me, args[0]);
        ChatCall call = chatCalls.get(args[2]);
        if (call == null || !call.chatId.equals(args[0]) || call.rtc != "rtc".equals(args[1])) {
            throw new Store.Fail(Store.NOT_FOUND, "There is no such call");
        }
        return call;
    }

    /** Event 9n (voip) or 20n (WebRTC): {teid, csid, user}. */
    private JsonObject chatCallEvent(ChatCall call, int n, String user) {
        JsonObject ev = Store.event((call.rtc ? 200 : 90) + n);
        ev.addProperty("teid", call.chatId);
        ev.addProperty("csid", call.id);
        ev.add("user", store.simpleUser(store.users.get(user)));
        return ev;
    }

    /** Hands the event to the members of the call's chat, but the one named. */
    private void tell(ChatCall call, String except, JsonObject event) {
        for (String m : store.chats.get(call.chatId).members) {
            if (!m.equals(except)) {
                push.deliver(m, call.chatId, List.of(event), null);
            }
        }
    }

    /** The push connection of the session, or null. */
    private String connOf(String sid) {
        for (Push.Conn c : push.conns.values()) {
            if (c.session.sid.equals(sid)) {
                return c.id;
            }
        }
        return null;
    }

    /** The user that an enter code names, or null. */
    public synchronized Member member(String enterCode) {
        return enterCode == null ? null : members.get(enterCode);
    }

    private JsonObject start(String me, int callType, JsonElement called, String host) {
        if (callType != 1 && callType != 2) {
            throw new Store.Fail(Store.BAD_REQUEST, "Unknown call type " + callType);
        }
        Set<String> ids = store.userIds(called, null);
        ids.remove(me);
        if (ids.isEmpty()) {
            throw new Store.Fail(Store.BAD_REQUEST, "Nobody is called");
        }
        Conference conf = new Conference();
        conf.id = String.format("c%08x%015x", System.currentTimeMillis() / 1000, ++counter);
        conf.callerId = me;
        conf.callType = callType;
        conferences.put(conf.id, conf);
        conf.present.add(me);
        code(conf, me);
        call(conf, ids);
        return enterAnswer(conf, me, host);
    }

    private JsonObject enter(String me, Conference conf, String sid, String host) {
        conf.pending.remove(me);
        conf.present.add(me);
        push.deliver(me, null, List.of(event(113, conf)), connOf(sid));
        return enterAnswer(conf, me, host);
    }

    /** Takes the user out; the conference ends when fewer than two users are left in it or called. */
    private void cancel(String me, Conference conf) {
        if (conf == null || conf.ended || !conf.codes.containsKey(me)) {
            return;
        }
        conf.present.remove(me);
        conf.pending.remove(me);
        if (!conf.present.isEmpty() && conf.present.size() + conf.pending.size() >= 2) {
            return;
        }
        conf.ended = true;
        for (String u : conf.codes.keySet()) {
            if (!u.equals(me)) {
                push.deliver(u, null, List.of(event(112, conf)), null);
            }
        }
        conf.present.clear();
        conf.pending.clear();
    }

    private void addUsers(String me, Conference conf, JsonElement added) {
        if (!conf.present.contains(me)) {
            throw new Store.Fail(Store.FORBIDDEN, "You are not in this conference");
        }
        Set<String> ids = store.userIds(added, null);
        ids.removeAll(conf.present);
        ids.removeAll(conf.pending);
        call(conf, ids);
    }

    /** Calls the users into the conference: event 111 to each. */
    private void call(Conference conf, Set<String> ids) {
        for (String u : ids) {
            code(conf, u);
        }
        conf.pending.addAll(ids);
        for (String u : ids) {
            conf.invited.put(u, System.currentTimeMillis());
            push.deliver(u, null, List.of(invite(conf, u)), null);
        }
    }

    /** Event 111 that calls the user into the conference, with when he was called. */
    private JsonObject invite(Conference conf, String userId) {
        JsonObject ev = event(111, conf);
        ev.addProperty("inviteTime", conf.invited.get(userId));
        ev.add("conference", conferenceJson(conf));
        return ev;
    }

    /**
     * For a sync of the user's push channel: the calls still waiting on him, as they were sent to
     * him live (111 of each conference, 91 or 201 of each chat call, with its config).
     */
    List<JsonObject> ringing(String userId) {
        List<JsonObject> events = new ArrayList<>();
        for (Conference conf : conferences.values()) {
            if (conf.pending.contains(userId)) {
                events.add(invite(conf, userId));
            }
        }
        for (ChatCall call : chatCalls.values()) {
            if (call.pending.contains(userId)) {
                JsonObject invite = chatCallEvent(call, 1, Store.str(call.config, "SenderID"));
                invite.add("config", call.config);
                events.add(invite);
            }
        }
        return events;
    }

    private Conference conference(String me, String id) {
        Conference conf = conferences.get(id);
        if (conf == null || !conf.codes.containsKey(me)) {
            throw new Store.Fail(Store.NOT_FOUND, "The conference does not exist or you are not called into it");
        }
        if (conf.ended) {
            throw new Store.Fail(Store.NOT_FOUND, "The conference has ended");
        }
        return conf;
    }

    private synchronized String code(Conference conf, String userId) {
        String code = conf.codes.get(userId);
        if (code == null) {
            code = UUID.randomUUID().toString().replace("-", "");
            conf.codes.put(userId, code);
            members.put(code, new Member(conf, userId));
        }
        return code;
    }

    /** {code, classUrl, conference}: the class URL ends with the user's enter code. */
    private synchronized JsonObject enterAnswer(Conference conf, String userId, String host) {
        String code = code(conf, userId);
        Member m = members.get(code);
        if (m.terminal == 0) {
            m.terminal = ++conf.terminals;
        }
        JsonObject o = HttpRoutes.ok();
        o.addProperty("classUrl", "https://" + host + "/class/" + code);
        o.add("conference", conferenceJson(conf));
        return o;
    }

    /** {id, callerId, callType, responseTimeout, wsConnectTimeout, userMap{uid:{name, icon}}}. */
    private JsonObject conferenceJson(Conference conf) {
        JsonObject o = new JsonObject();
        o.addProperty("id", conf.id);
        o.addProperty("callerId", conf.callerId);
        o.addProperty("callType", conf.callType);
        o.addProperty("responseTimeout", RESPONSE_TIMEOUT_MS);
        o.addProperty("wsConnectTimeout", WS_CONNECT_TIMEOUT_MS);
        JsonObject users = new JsonObject();
        for (String u : conf.codes.keySet()) {
            JsonObject user = store.simpleUser(store.users.get(u));
            user.remove("id");
            users.add(u, user);
        }
        o.add("userMap", users);
        return o;
    }

    /** A conference event, with "type" beside "eventType" as the client's Gson reads it. */
    private static JsonObject event(int type, Conference conf) {
        JsonObject ev = Store.event(type);
        ev.addProperty("type", type);
        ev.addProperty("conferenceId", conf.id);
        return ev;
    }

    /** The host name the client called, without the port. */
    static String hostOf(HttpRoutes.Call c) {
        return c.host().replaceFirst(":\\d+$", "");
    }
}
