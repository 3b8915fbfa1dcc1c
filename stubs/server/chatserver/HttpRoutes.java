/*
 * The HTTPS side of the replacement server (see ChatServer): the account server (login, auto-login
 * by cookie, password reset, version check), the chat server's REST API (logout, device token,
 * chats, participants, history, read marks, contacts, profiles, services, downloads, location
 * reports) and the upload
 * server. Paths, parameters and keys are those of the app's clients (modules/net/impl/*Impl and
 * the Retrofit services of com.lornevo.http). Success is HTTP 200 with "code":1; a refusal is
 * HTTP 200 with another code and a description; an unknown path or resource is HTTP 404.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.cookie.Cookie;
import io.netty.handler.codec.http.cookie.DefaultCookie;
import io.netty.handler.codec.http.cookie.ServerCookieDecoder;
import io.netty.handler.codec.http.cookie.ServerCookieEncoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HttpRoutes {
    /** The persistent cookie a login sets and the auto-login presents. */
    static final String AUTO_COOKIE = "lvauth";
    private static final int AUTO_COOKIE_DAYS = 30;

    final Store store;
    private final Conferences conferences;
    private final Signal signal;
    private final Stickers stickers;

    HttpRoutes(Store store, Conferences conferences, Signal signal) {
        this.store = store;
        this.conferences = conferences;
        this.signal = signal;
        this.stickers = new Stickers(store);
    }

    /** One request and its answer. */
    static class Call {
        final ChannelHandlerContext ctx;
        final FullHttpRequest req;
        final String method, path;
        final Map<String, List<String>> params;
        String setCookie;
        String[] args;

        Call(ChannelHandlerContext ctx, FullHttpRequest req) {
            this.ctx = ctx;
            this.req = req;
            QueryStringDecoder qs = new QueryStringDecoder(req.uri());
            // some roots end in "/" and their calls add another
            String p = qs.path().replaceAll("/{2,}", "/");
            this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            this.method = req.method().name();
            this.params = qs.parameters();
        }

        /** Whether method and path fit; "*" stands for one segment, kept in args. */
        boolean is(String m, String pattern) {
            String[] want = pattern.split("/"), have = path.split("/");
            if (!method.equals(m) || want.length != have.length) {
                return false;
            }
            List<String> found = new ArrayList<>();
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) {
                    found.add(have[i]);
                } else if (!want[i].equals(have[i])) {
                    return false;
                }
            }
            args = found.toArray(new String[0]);
            return true;
        }

        String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        int intParam(String name, int absent) {
            String v = param(name);
            return v == null || v.isEmpty() ? absent : Integer.parseInt(v);
        }

        String host() {
            String h = req.headers().get(HttpHeaderNames.HOST);
            return h != null ? h : "127.0.0.1:" + ((InetSocketAddress) ctx.channel().localAddress()).getPort();
        }

        JsonObject json() {
            String body = req.content().toString(StandardCharsets.UTF_8).trim();
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        /** The multipart body: text parts by name, and the files. */
        List<FileUpload> parts(Map<String, String> texts) throws IOException {
            return parts(texts, new HashMap<>());
        }

        /** The same, with the bytes of each part that has no file name (okhttp sends a file so when it has none). */
        List<FileUpload> parts(Map<String, String> texts, Map<String, byte[]> unnamed) throws IOException {
            multipart();
            HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
            try {
                List<FileUpload> files = new ArrayList<>();
                for (InterfaceHttpData d : decoder.getBodyHttpDatas()) {
                    if (d instanceof FileUpload) {
                        files.add(((FileUpload) d).retainedDuplicate());
                    } else if (d instanceof Attribute) {
                        texts.put(d.getName(), ((Attribute) d).getValue());
                        unnamed.put(d.getName(), ((Attribute) d).get());
                    }
                }
                return files;
            } finally {
                decoder.destroy();
            }
        }

        /** Whether the body is multipart; okhttp's MultipartBody is multipart/mixed of form-data parts. */
        boolean multipart() {
            String type = req.headers().get(HttpHeaderNames.CONTENT_TYPE);
            if (type != null && type.toLowerCase().startsWith("multipart/mixed")) {
                req.headers().set(HttpHeaderNames.CONTENT_TYPE, "multipart/form-data" + type.substring(15));
            }
            return HttpPostRequestDecoder.isMultipart(req);
        }

        /** The body as JSON, or the JSON of the named part of a multipart body. */
        JsonObject jsonOrPart(String part) throws IOException {
            if (!multipart()) {
                return json();
            }
            Map<String, String> texts = new HashMap<>();
            for (FileUpload f : parts(texts)) {
                f.release();
            }
            String text = texts.get(part);
            if (text == null) {
                throw new Store.Fail(Store.BAD_REQUEST, "The part " + part + " is missing");
            }
            return JsonParser.parseString(text).getAsJsonObject();
        }

        void json(JsonObject o) {
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                    Unpooled.copiedBuffer(o.toString(), StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json;charset=utf-8");
            send(res);
        }

        void file(Store.FileData f, String name) {
            if (f == null) {
                notFound();
                return;
            }
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                    Unpooled.wrappedBuffer(f.bytes));
            // the app takes a download answered as JSON for an error
            String type = f.contentType.contains("json") ? "application/octet-stream" : f.contentType;
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
            String fn = URLEncoder.encode(name != null ? name : f.name, StandardCharsets.UTF_8).replace("+", "%20");
            res.headers().set(HttpHeaderNames.CONTENT_DISPOSITION, "attachment; filename*=UTF-8''" + fn);
            send(res);
        }

        void notFound() {
            FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND,
                    Unpooled.copiedBuffer("Not found: " + method + " " + path, StandardCharsets.UTF_8));
            res.headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain;charset=utf-8");
            send(res);
        }

        private void send(FullHttpResponse res) {
            boolean keepAlive = HttpUtil.isKeepAlive(req);
            HttpUtil.setContentLength(res, res.content().readableBytes());
            HttpUtil.setKeepAlive(res, keepAlive);
            if (setCookie != null) {
                res.headers().add(HttpHeaderNames.SET_COOKIE, setCookie);
            }
            ChannelFuture f = ctx.writeAndFlush(res);
            if (!keepAlive) {
                f.addListener(ChannelFutureListener.CLOSE);
            }
        }
    }

    void handle(ChannelHandlerContext ctx, FullHttpRequest req) {
        Call c = new Call(ctx, req);
        try {
            route(c);
        } catch (Store.Fail f) {
            c.json(error(f.code, f.getMessage()));
        } catch (Exception e) {
            // a body or parameter the server cannot read
            e.printStackTrace();
            c.json(error(Store.BAD_REQUEST, "Bad request: " + e));
        }
    }

    private void route(Call c) throws IOException {
        // ---------------------------------------------------------------- account server
        if (c.is("POST", "/rest/oauth/login") || c.is("POST", "/rest/oauth/autologin")) {
            login(c);
            return;
        }
        if (c.is("POST", "/rest/sys/user/forgetpwd")) {
            JsonObject o = ok();
            o.addProperty("description", store.askPasswordReset(Store.str(c.json(), "account")));
            c.json(o);
            return;
        }
        if (c.is("GET", "/rest/open/terminal/*/version")) {
            JsonObject version = store.versions.get(c.args[0]);
            if (version == null) {
                throw new Store.Fail(Store.NOT_FOUND, "No version is known for the terminal " + c.args[0]);
            }
            JsonObject o = ok();
            for (Map.Entry<String, JsonElement> e : version.entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            o.add("data", version);
            c.json(o);
            return;
        }
        if (c.is("POST", "/rest/upload")) {
            upload(c, session(c));
            return;
        }
        if (signal.route(c)) {
            return;
        }
        // ---------------------------------------------------------------- chat server
        synchronized (store) {
            // a message's files: the app loads them by their full URL, without the session
            if (files(c)) {
                return;
            }
        }
        Store.Session s = session(c);
        String me = s.userId;
        String conn = c.req.headers().get("cid");
        if (store.notes.route(c, me, conn)) {
            return;
        }
        synchronized (store) {
            if (user(c, me) || contacts(c, me) || chats(c, s, conn) || conferences.route(c, s)
                    || store.links.route(c, me) || Wallboard.route(c, store, s) || Search.route(this, c, me)
                    || Galleries.route(this, c, me) || stickers.route(c, me)) {
                return;
            }
            if (c.is("DELETE", "/rest/apis/user/logout")) {
                store.logout(s);
                DefaultCookie gone = new DefaultCookie(AUTO_COOKIE, "");
                gone.setPath("/");
                gone.setMaxAge(0);
                c.setCookie = ServerCookieEncoder.STRICT.encode(gone);
                JsonObject o = ok();
                o.addProperty("data", "logged out");
                c.json(o);
            } else if (c.is("POST", "/rest/apis/user/token")) {
                s.deviceToken = Store.str(c.json(), "token");
                c.json(ok());
            } else if (c.is("POST", "/rest/apis/location")) {
                store.locationReports.add(c.json());
                c.json(ok());
            } else if (c.is("DELETE", "/rest/events")) {
                s.background = true;
                c.json(ok());
            } else if (c.is("POST", "/rest/events")) {
                s.background = false;
                JsonObject o = ok();
                o.add("events", array(store.sync(me, c.json().getAsJsonArray("entities"), 20)));
                c.json(o);
            } else {
                c.notFound();
            }
        }
    }

    /** Login (account and Base64 password) or auto-login (the cookie): the session and where the servers are. */
    private void login(Call c) {
        JsonObject b = c.json();
        Store.Session s;
        if (c.path.endsWith("autologin")) {
            s = store.autoLogin(cookie(c.req, AUTO_COOKIE), Store.str(b, "terminal"), Store.str(b, "devicetoken"));
        } else {
            s = store.login(Store.str(b, "account"), Store.str(b, "pwd"), Store.str(b, "domain"),
                    Store.str(b, "terminal"), Store.str(b, "devicetoken"));
        }
        // the chat, upload and push servers are this server, under the name the client used
        String host = c.host();
        JsonObject data = new JsonObject();
        synchronized (store) {
            Store.User u = store.users.get(s.userId);
            data.add("user", store.userJson(u));
            data.addProperty("changePwd", u.changePwd);
            data.addProperty("changePwdReason", u.changePwdReason);
        }
        data.addProperty("host", host);
        data.addProperty("aclsid", s.sid);
        data.addProperty("s", host);
        data.addProperty("upload", "https://" + host + "/rest/upload");
        JsonObject wss = new JsonObject();
        wss.addProperty("host", "wss://" + host + "/ws");
        wss.addProperty("hbt", Push.HEARTBEAT_MS);
        data.add("wss", wss);
        DefaultCookie cookie = new DefaultCookie(AUTO_COOKIE, s.autoToken);
        cookie.setPath("/");
        cookie.setMaxAge(AUTO_COOKIE_DAYS * 24L * 3600);
        cookie.setHttpOnly(true);
        cookie.setSecure(true);
        c.setCookie = ServerCookieEncoder.STRICT.encode(cookie);
        JsonObject o = ok();
        o.add("data", data);
        c.json(o);
    }

    private boolean user(Call c, String me) throws IOException {
        if (c.is("PUT", "/rest/apis/user")) {
            JsonObject o = ok();
            o.addProperty("time", store.updateUser(me, c.jsonOrPart("user")));
            c.json(o);
        } else if (c.is("POST", "/rest/apis/user/feedback")) {
            store.feedback(me, c.json());
            c.json(ok());
        } else if (c.is("GET", "/rest/apis/user/service")) {
            JsonObject o = ok();
            o.add("perm", store.services(me));
            c.json(o);
        } else if (c.is("GET", "/rest/apis/user/videoportal")) {
            JsonObject o = ok();
            o.addProperty("portal", store.videoPortal(me));
            c.json(o);
        } else if (c.is("GET", "/rest/apis/user/icon/user/*")) {
            Store.User u = store.users.get(c.args[0]);
            c.file(u == null || u.iconRid == null ? null : store.files.get(u.iconRid), null);
        } else if (c.is("GET", "/rest/apis/user/country")) {
            // where the client is, as its language tag (Accept-Language) says
            JsonObject country = new JsonObject();
            country.addProperty("country", Locale.forLanguageTag(c.req.headers().get("Accept-Language", "")).getCountry());
            JsonObject o = ok();
            o.add("data", country);
            c.json(o);
        } else if (c.is("GET", "/rest/apis/user/*")) {
            JsonObject o = ok();
            o.add("user", store.profileJson(user(c.args[0])));
            c.json(o);
        } else {
            return false;
        }
        return true;
    }

    private boolean contacts(Call c, String me) {
        int o = c.intParam("o", 0), l = c.intParam("l", Integer.MAX_VALUE);
        JsonObject answer = ok();
        if (c.is("GET", "/rest/apis/usergroup/root") || c.is("GET", "/rest/apis/usergroup/type/adminchat")) {
            JsonArray groups = new JsonArray();
            for (Store.Group g : store.rootGroups(me)) {
                groups.add(store.groupJson(g));
            }
            answer.add("userGroups", groups);
            answer.add("assistants", new JsonArray());
        } else if (c.is("GET", "/rest/apis/usergroup/subusers/searchlist")) {
            List<Store.User> found = new ArrayList<>();
            int accounts = 0;
            String q = c.param("q");
            for (String g : list(c.param("ugs"))) {
                for (Store.User u : store.groupUsers(group(me, g).id, true)) {
                    if (Store.matches(u, q, false) && !found.contains(u)) {
                        found.add(u);
                        accounts += Store.matches(u, q, true) ? 1 : 0;
                    }
                }
            }
            answer.add("users", users(page(found, o, l)));
            answer.addProperty("userTotal", found.size());
            answer.addProperty("accountTotal", accounts);
        } else if (c.is("GET", "/rest/apis/usergroup/users/search")) {
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : store.visibleUsers(me)) {
                if (Store.matches(u, c.param("q"), "1".equals(c.param("a")))) {
                    found.add(u);
                }
            }
            answer.add("users", users(page(found, o, l)));
        } else if (c.is("GET", "/rest/apis/usergroup/search")) {
            answer.add("usergroups", array(page(groupHits(me, c.param("q")), o, l)));
        } else if (c.is("GET", "/rest/apis/usergroup/*/subgroups")) {
            JsonArray groups = new JsonArray();
            for (Store.Group g : page(store.subgroups(group(me, c.args[0]).id), o, l)) {
                groups.add(store.groupJson(g));
            }
            answer.add("userGroups", groups);
        } else if (c.is("GET", "/rest/apis/usergroup/*/subusers")) {
            List<Store.User> all = store.groupUsers(group(me, c.args[0]).id, "true".equals(c.param("i")));
            answer.add("users", users(page(all, o, l)));
        } else if (c.is("GET", "/rest/apis/usergroup/*/subusers/search")) {
            List<Store.User> found = new ArrayList<>();
            for (Store.User u : store.groupUsers(group(me, c.args[0]).id, "true".equals(c.param("i")))) {
                if (Store.matches(u, c.param("q"), false)) {
                    found.add(u);
                }
            }
            answer.add("users", users(page(found, o, l)));
        } else {
            return false;
        }
        c.json(answer);
        return true;
    }

    private boolean chats(Call c, Store.Session s, String conn) throws IOException {
        String me = s.userId;
        JsonObject answer = ok();
        if (c.is("POST", "/rest/apis/chat/new")) {
            Store.Chat chat = store.createChat(me, c.jsonOrPart("chat"));
            merge(answer, store.chatView(chat, me));
        } else if (c.is("POST", "/rest/apis/chat/topic")) {
            merge(answer, store.send(me, s.terminal, c.json(), conn));
        } else if (c.is("PUT", "/rest/apis/chat/read")) {
            for (JsonElement e : c.json().getAsJsonArray("tes")) {
                JsonObject r = e.getAsJsonObject();
                store.read(me, Store.str(r, "teid"), r.get("r").getAsLong(), conn);
            }
        } else if (c.is("POST", "/rest/apis/chat/read")) {
            JsonArray read = new JsonArray();
            for (JsonElement e : c.json().getAsJsonArray("readtes")) {
                JsonObject r = e.getAsJsonObject();
                JsonObject j = new JsonObject();
                j.addProperty("eid", Store.str(r, "eid"));
                j.addProperty("uid", Store.str(r, "uid"));
                j.addProperty("seq", store.readSeq(store.chat(me, Store.str(r, "eid")), Store.str(r, "uid")));
                read.add(j);
            }
            answer.add("read", read);
        } else if (c.is("POST", "/rest/apis/chat/topics")) {
            for (JsonElement e : c.json().getAsJsonArray("range")) {
                JsonObject r = e.getAsJsonObject();
                long from = r.get("o").getAsLong();
                int n = r.get("l").getAsInt();
                String teid = Store.str(r, "teid");
                List<Store.Msg> before = store.history(me, teid, from, n, false, null, null);
                answer.add("range_" + from + "_" + n + "_" + teid, topics(before));
            }
        } else if (c.is("POST", "/rest/apis/robot/read")) {
            robot(c, me, answer);
        } else if (c.is("GET", "/rest/apis/chat/*")) {
            merge(answer, store.chatView(store.chat(me, c.args[0]), me));
        } else if (c.is("PUT", "/rest/apis/chat/*")) {
            String id = c.args[0];
            JsonObject body = c.jsonOrPart("chat");
            Store.Chat chat = body.has("auids") ? store.setAdmins(me, id, Store.ids(body.get("auids")))
                    : body.has("iconrid") ? store.setIcon(me, id, Store.str(body, "iconrid"))
                    : store.rename(me, id, Store.str(body, "title"));
            answer.add("te", store.teJson(chat, me));
        } else if (c.is("DELETE", "/rest/apis/chat/topic/*")) {
            answer.add("topic", store.topicJson(store.recall(me, c.args[0], conn)));
        } else if (c.is("DELETE", "/rest/apis/chat/*/terminate")) {
            store.terminate(me, c.args[0]);
        } else if (c.is("POST", "/rest/apis/chat/mutechat/*") || c.is("DELETE", "/rest/apis/chat/mutechat/*")) {
            store.mute(me, c.args[0], c.method.equals("POST"), conn);
        } else if (c.is("DELETE", "/rest/apis/chat/*")) {
            store.removeMembers(me, c.args[0], new LinkedHashSet<>(List.of(me)), list(c.param("t")));
        } else if (c.is("GET", "/rest/apis/chat/*/lastadmin")) {
            Store.Chat chat = store.chat(me, c.args[0]);
            answer.addProperty("lastAdmin", chat.admins.equals(Set.of(me)) && chat.members.size() > 1);
        } else if (c.is("GET", "/rest/apis/chat/*/participants")) {
            JsonArray parts = new JsonArray();
            List<String> members = new ArrayList<>(store.chat(me, c.args[0]).members);
            for (String m : page(members, c.intParam("o", 0), c.intParam("l", Integer.MAX_VALUE))) {
                parts.add(store.participantJson(store.users.get(m)));
            }
            answer.add("participants", parts);
        } else if (c.is("POST", "/rest/apis/chat/*/participants")) {
            JsonObject body = c.json();
            merge(answer, store.addMembers(me, c.args[0], body.get("uids"), body.get("ugids")));
        } else if (c.is("PUT", "/rest/apis/chat/*/participants/delete")) {
            JsonObject body = c.json();
            store.removeMembers(me, c.args[0], store.userIds(body.get("uids"), body.get("ugids")), List.of());
        } else if (c.is("DELETE", "/rest/apis/chat/*/participant/*/*")) {
            JsonArray id = new JsonArray();
            id.add(c.args[2]);
            boolean group = c.args[1].equals("2") || c.args[1].equals("20");
            store.removeMembers(me, c.args[0], store.userIds(group ? null : id, group ? id : null), List.of());
        } else if (c.is("GET", "/rest/apis/chat/*/topics")) {
            JsonArray topics = topics(store.history(me, c.args[0], c.intParam("o", Integer.MAX_VALUE),
                    c.intParam("l", 20), "true".equals(c.param("d")), c.param("t"), c.param("w")));
            answer.add("topics", topics);
            answer.add("data", topics);
        } else if (c.is("GET", "/rest/apis/chat/*/topicseqs")) {
            List<Long> seqs = new ArrayList<>();
            for (String seq : c.params.getOrDefault("seqs", List.of())) {
                seqs.add(Long.parseLong(seq));
            }
            answer.add("topics", topics(store.bySeqs(me, c.args[0], seqs)));
        } else if (c.is("PUT", "/rest/apis/chat/*/read")) {
            store.read(me, c.args[0], Long.parseLong(c.param("r")), conn);
        } else {
            return false;
        }
        c.json(answer);
        return true;
    }

    /** Who read what: {action readers, seq, o, l}, {action seqs, seqs}, {action uidseq, uid}. */
    private void robot(Call c, String me, JsonObject answer) {
        Store.Chat chat = store.chat(me, c.param("id"));
        JsonObject body = c.json();
        String action = Store.str(body, "action");
        if ("readers".equals(action)) {
            long seq = body.get("seq").getAsLong();
            List<Store.User> readers = new ArrayList<>();
            for (String m : chat.members) {
                if (store.readSeq(chat, m) >= seq && !m.equals(author(chat, seq))) {
                    readers.add(store.users.get(m));
                }
            }
            JsonArray list = users(page(readers, body.has("o") ? body.get("o").getAsInt() : 0,
                    body.has("l") ? body.get("l").getAsInt() : Integer.MAX_VALUE));
            answer.add("readers", list);
            answer.add("data", list);
        } else if ("seqs".equals(action)) {
            JsonArray result = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("seqs")) {
                long seq = e.getAsLong();
                int count = 0;
                for (String m : chat.members) {
                    count += store.readSeq(chat, m) >= seq && !m.equals(author(chat, seq)) ? 1 : 0;
                }
                JsonObject r = new JsonObject();
                r.addProperty("seq", seq);
                r.addProperty("count", count);
                result.add(r);
            }
            answer.add("result", result);
            answer.add("data", result);
        } else if ("uidseq".equals(action)) {
            long seq = store.readSeq(chat, Store.str(body, "uid"));
            answer.addProperty("seq", seq);
            answer.addProperty("data", seq);
        } else {
            throw new Store.Fail(Store.BAD_REQUEST, "Unknown action " + action);
        }
    }

    private boolean files(Call c) {
        if (c.is("GET", "/rest/apis/chat/*/topic/*/upload/*")) {
            String rid = c.args[2];
            if (!store.files.containsKey(rid) && rid.endsWith(".jpg")) {
                rid = rid.substring(0, rid.length() - 4);
            }
            c.file(store.files.get(rid), null);
        } else if (c.is("GET", "/rest/acweb/resource/download/*")) {
            c.file(store.files.get(c.args[0]), c.param("fn"));
        } else {
            return false;
        }
        return true;
    }

    /** Each part is kept as a file under a new rid: {"data":{"<part name>":{"rid":…}, "rid": the last one}}. */
    private void upload(Call c, Store.Session s) throws IOException {
        JsonObject data = new JsonObject();
        Map<String, byte[]> unnamed = new HashMap<>();
        for (FileUpload f : c.parts(new HashMap<>(), unnamed)) {
            try {
                uploaded(data, f.getName(), store.putFile(s.userId, f.getFilename(), f.getContentType(), f.get()));
            } finally {
                f.release();
            }
        }
        for (Map.Entry<String, byte[]> part : unnamed.entrySet()) {
            uploaded(data, part.getKey(), store.putFile(s.userId, part.getKey(), null, part.getValue()));
        }
        JsonObject o = ok();
        o.add("data", data);
        c.json(o);
    }

    private static void uploaded(JsonObject data, String part, String rid) {
        JsonObject entry = new JsonObject();
        entry.addProperty("rid", rid);
        data.add(part, entry);
        data.addProperty("rid", rid);
    }

    // ------------------------------------------------------------------ helpers

    /** The session named by the aclsid header (Retrofit) or cookie (direct HTTP). */
    private Store.Session session(Call c) {
        String sid = c.req.headers().get("aclsid");
        Store.Session s = store.session(sid == null || sid.isEmpty() ? cookie(c.req, "aclsid") : sid);
        if (s == null) {
            throw new Store.Fail(Store.SESSION_EXPIRED, "The session has expired");
        }
        return s;
    }

    private Store.User user(String id) {
        Store.User u = store.users.get(id);
        if (u == null) {
            throw new Store.Fail(Store.NOT_FOUND, "There is no user " + id);
        }
        return u;
    }

    /** A group of one of the user's organisations. */
    private Store.Group group(String me, String id) {
        Store.Group g = store.groups.get(id);
        if (g == null || !store.rootGroups(me).contains(store.rootOf(id))) {
            throw new Store.Fail(Store.NOT_FOUND, "There is no group " + id);
        }
        return g;
    }

    /** The groups of the user's organisations whose name holds q, as {targetId, name, value}. */
    List<JsonObject> groupHits(String me, String q) {
        String k = q == null ? "" : q.toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (Store.Group g : store.groups.values()) {
            if (g.name.toLowerCase().contains(k) && store.rootGroups(me).contains(store.rootOf(g.id))) {
                JsonObject j = new JsonObject();
                j.addProperty("targetId", g.id);
                j.addProperty("name", g.name);
                j.addProperty("value", g.parent == null ? g.domain : store.groups.get(g.parent).name);
                found.add(j);
            }
        }
        return found;
    }

    private static String author(Store.Chat chat, long seq) {
        return seq >= 1 && seq <= chat.msgs.size() ? chat.msgs.get((int) seq - 1).user : null;
    }

    JsonArray users(List<Store.User> list) {
        JsonArray a = new JsonArray();
        for (Store.User u : list) {
            a.add(store.userJson(u));
        }
        return a;
    }

    private JsonArray topics(List<Store.Msg> list) {
        JsonArray a = new JsonArray();
        for (Store.Msg m : list) {
            a.add(store.topicJson(m));
        }
        return a;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, (int) Math.min(list.size(), (long) from + Math.max(limit, 0)));
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty() ? List.of()
                : Arrays.asList(commaSeparated.split(","));
    }

    static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
    }

    static String cookie(FullHttpRequest req, String name) {
        String header = req.headers().get(HttpHeaderNames.COOKIE);
        if (header != null) {
            Set<Cookie> cookies = ServerCookieDecoder.LAX.decode(header);
            for (Cookie cookie : cookies) {
                if (cookie.name().equals(name)) {
                    return cookie.value();
                }
            }
        }
        return null;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        return o;
    }

    static JsonObject error(int code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("description", description);
        return o;
    }
}
