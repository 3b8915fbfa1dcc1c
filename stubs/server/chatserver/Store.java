/*
 * The state of the replacement chat server (see ChatServer): users, organisation groups, chats,
 * messages, read marks, files and login sessions, all in memory, seeded from seed.json. Every
 * change that other clients must see is handed to the Listener (the push channel). Callers
 * synchronize on the store; its public methods do so themselves.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Store {

    /** Failure answered as {"code":code,"description":…} (and "forId" on the push channel). */
    public static class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    public static final int WRONG_LOGIN = 1003, NO_ACCOUNT = 1004, SEND_ERROR = 1503, SESSION_EXPIRED = 4001,
            AUTOLOGIN_EXPIRED = 5212, NOT_FOUND = 30001, FORBIDDEN = 1248, BAD_REQUEST = 30003,
            LOGGED_IN_ELSEWHERE = 1060;

    /** Receives what connected clients must be told; implemented by the push channel. */
    public interface Listener {
        /** Hands chat events to the user's connections, except the one named exceptConn. */
        void deliver(String userId, String chatId, List<JsonObject> events, String exceptConn);

        /** Closes the push connections of an ended session, telling them why when why is given. */
        void sessionEnded(String sid, Fail why);
    }

    public static class User {
        public String id, account, email, password, name, fname, lname, description, jobTitle, phone, address;
        public String iconRid, department, changePwdReason;
        public int gender;
        /** Whether the next login must choose a new password (changePwdReason says why). */
        public boolean changePwd;
        public long updateTime;
        public Long lastLoginTime;
        public int resetRequests;
        public final List<String> groups = new ArrayList<>();
    }

    public static class Group {
        public String id, name, parent, domain;
        public JsonObject perm, services;
        public String videoPortal;
        public long updateTime;
    }

    public static class Chat {
        public String id, type, title, creator, relate, rtype, iconRid;
        public long createTime, updateTime;
        public final Set<String> members = new LinkedHashSet<>(), admins = new LinkedHashSet<>(),
                former = new HashSet<>(), muted = new HashSet<>();
        public final List<Msg> msgs = new ArrayList<>();
        public final Map<String, Long> read = new HashMap<>();
        /** The categories of a wallboard chat's posts ({cid, name}). */
        public JsonArray categories;

        public long latestSeq() {
            return msgs.size();
        }
    }

    public static class Msg {
        public String id, teid, cid, type, user, from, reserve, rmsg;
        public long seq, time;
        public JsonElement content, at;
        public Double la, lo;
        public boolean recalled;
    }

    public static class FileData {
        public String rid, name, contentType, owner;
        public byte[] bytes;
    }

    public static class Session {
        public String sid, userId, terminal, deviceToken, autoToken;
        public boolean background;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Chat> chats = new LinkedHashMap<>();
    public final Map<String, FileData> files = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    /** Auto-login cookie value → the session it last opened. */
    public final Map<String, Session> autoTokens = new HashMap<>();
    /** Why each session that was ended for a reason ended, by its sid and by its auto-login cookie. */
    public final Map<String, Fail> endedWhy = new HashMap<>();
    public final Map<String, JsonObject> versions = new HashMap<>();
    /** The feedback users sent: {user, time, contactInfo, suggestion, logRid}. */
    public final List<JsonObject> feedback = new ArrayList<>();
    /** The location reports the terminals sent ({locations:[{id, la, lo, obj, type, uid}]}), oldest first. */
    public final List<JsonObject> locationReports = new ArrayList<>();
    public final Links links = new Links(this);

    private final SecureRandom random = new SecureRandom();
    private long counter;
    Listener listener;
    final Notes notes = new Notes(this);

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    // ------------------------------------------------------------------ seed

    public synchronized void load(InputStream in) throws IOException {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = str(o, "id");
            g.name = str(o, "name");
            g.parent = str(o, "parent");
            g.domain = str(o, "domain");
            g.perm = o.has("perm") ? o.getAsJsonObject("perm") : null;
            g.services = o.has("services") ? o.getAsJsonObject("services") : null;
            g.videoPortal = str(o, "videoPortal");
            g.updateTime = now;
            groups.put(g.id, g);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            u.account = str(o, "account");
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.fname = str(o, "fname");
            u.lname = str(o, "lname");
            u.name = o.has("name") ? str(o, "name") : (u.fname + " " + u.lname).trim();
            u.description = str(o, "description");
            u.jobTitle = str(o, "jobTitle");
            u.phone = str(o, "phone");
            u.address = str(o, "address");
            u.gender = o.has("gender") ? o.get("gender").getAsInt() : 0;
            u.changePwd = o.has("changePwd") && o.get("changePwd").getAsBoolean();
            u.changePwdReason = str(o, "changePwdReason");
            u.updateTime = now;
            for (JsonElement g : o.getAsJsonArray("groups")) {
                u.groups.add(g.getAsString());
            }
            String icon = str(o, "icon");
            if (icon != null) {
                try (InputStream is = Store.class.getResourceAsStream(icon)) {
                    u.iconRid = putFile(u.id, icon, "image/png", is.readAllBytes());
                }
            }
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("chats")) {
            JsonObject o = e.getAsJsonObject();
            Chat c = new Chat();
            c.id = str(o, "id");
            c.type = str(o, "type");
            c.title = str(o, "title");
            c.creator = str(o, "creator");
            c.createTime = c.updateTime = now;
            c.members.addAll(ids(o.get("participants")));
            c.admins.addAll(ids(o.get("admins")));
            c.categories = o.getAsJsonArray("categories");
            chats.put(c.id, c);
            for (JsonElement m : o.getAsJsonArray("messages")) {
                JsonObject mo = m.getAsJsonObject();
                addMsg(c, str(mo, "user"), null, str(mo, "type"), mo.get("content"), "server");
            }
        }
        links.load(seed.getAsJsonArray("links"));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("versions").entrySet()) {
            versions.put(e.getKey(), e.getValue().getAsJsonObject());
        }
    }

    // ------------------------------------------------------------------ accounts and sessions

    /**
     * Opens a session for the account; the sessions it had open on the same terminal (another
     * device) end, their push connections told so with LOGGED_IN_ELSEWHERE.
     */
    public synchronized Session login(String account, String pwdBase64, String domain, String terminal,
                                      String deviceToken) {
        User u = findAccount(account);
        boolean domainOk = domain == null || domain.isEmpty() || (u != null && domain.equalsIgnoreCase(domainOf(u)));
        if (u == null || !u.password.equals(password(pwdBase64)) || !domainOk) {
            throw new Fail(WRONG_LOGIN, "The account or the password is wrong");
        }
        for (Session old : new ArrayList<>(sessions.values())) {
            if (old.userId.equals(u.id) && Objects.equals(old.terminal, terminal)) {
                end(old, new Fail(LOGGED_IN_ELSEWHERE, "Your account logged in on another device"));
            }
        }
        Session s = newSession(u, terminal, deviceToken);
        s.autoToken = token();
        autoTokens.put(s.autoToken, s);
        return s;
    }

    /**
     * Logs in again with the cookie the last login set, into the session that login opened, or
     * into a new one when the server lost that session; a cookie whose session ended for a reason
     * (a login elsewhere) is refused with that reason.
     */
    public synchronized Session autoLogin(String autoToken, String terminal, String deviceToken) {
        Session s = autoToken == null ? null : autoTokens.get(autoToken);
        if (s == null) {
            Fail why = autoToken == null ? null : endedWhy.get(autoToken);
            throw why != null ? why : new Fail(AUTOLOGIN_EXPIRED, "The login has expired, please log in again");
        }
        if (!sessions.containsKey(s.sid)) {
            s = newSession(users.get(s.userId), s.terminal, s.deviceToken);
            s.autoToken = autoToken;
            autoTokens.put(autoToken, s);
        }
        if (deviceToken != null) {
            s.deviceToken = deviceToken;
        }
        users.get(s.userId).lastLoginTime = System.currentTimeMillis();
        return s;
    }

    public synchronized void logout(Session s) {
        end(s, null);
    }

    private void end(Session s, Fail why) {
        sessions.remove(s.sid);
        if (why != null) {
            endedWhy.put(s.sid, why);
            endedWhy.put(s.autoToken, why);
        }
        if (s.autoToken != null) {
            autoTokens.remove(s.autoToken);
        }
        if (listener != null) {
            listener.sessionEnded(s.sid, why);
        }
    }

    public synchronized Session session(String sid) {
        return sid == null ? null : sessions.get(sid);
    }

    public synchronized String askPasswordReset(String account) {
        User u = findAccount(account);
        if (u == null) {
            throw new Fail(NO_ACCOUNT, "There is no such account");
        }
        u.resetRequests++;
        return "The instructions to reset the password were sent to " + u.email;
    }

    /**
     * Changes the user's own profile from {name, fname, lname, description, pwd (Base64), gender,
     * jobTitle, department, email, phone, address, icon or iconrid (an uploaded file of the user's,
     * "" for none)}; an absent or null key keeps its value, and new first or last names make the
     * name unless one is given. Everyone who sees the user is told (event 45). Answers the user's
     * new update time.
     */
    public synchronized long updateUser(String userId, JsonObject change) {
        User u = users.get(userId);
        String pwd = str(change, "pwd") == null ? null : password(str(change, "pwd"));
        if (str(change, "pwd") != null && (pwd == null || pwd.isEmpty())) {
            throw new Fail(BAD_REQUEST, "The new password is empty or not Base64");
        }
        String icon = str(change, "iconrid") != null ? str(change, "iconrid") : str(change, "icon");
        FileData file = icon == null ? null : files.get(icon);
        if (icon != null && !icon.isEmpty() && (file == null || !userId.equals(file.owner))) {
            throw new Fail(NOT_FOUND, "There is no uploaded file " + icon);
        }
        if (icon != null) {
            u.iconRid = icon.isEmpty() ? null : icon;
        }
        u.fname = keep(change, "fname", u.fname);
        u.lname = keep(change, "lname", u.lname);
        boolean renamed = str(change, "fname") != null || str(change, "lname") != null;
        u.name = keep(change, "name", renamed ? (u.fname + " " + u.lname).trim() : u.name);
        u.description = keep(change, "description", u.description);
        u.jobTitle = keep(change, "jobTitle", u.jobTitle);
        u.department = keep(change, "department", u.department);
        u.email = keep(change, "email", u.email);
        u.phone = keep(change, "phone", u.phone);
        u.address = keep(change, "address", u.address);
        u.gender = str(change, "gender") != null ? change.get("gender").getAsInt() : u.gender;
        if (pwd != null) {
            u.password = pwd;
            u.changePwd = false;
        }
        // clients keep the newer of two copies of a user
        u.updateTime = Math.max(System.currentTimeMillis(), u.updateTime + 1);
        JsonObject ev = event(45);
        ev.add("user", userJson(u));
        for (User other : visibleUsers(userId)) {
            deliver(other.id, null, ev, null);
        }
        return u.updateTime;
    }

    /** Keeps the feedback {contactInfo, suggestion, logRid} the user sent. */
    public synchronized void feedback(String userId, JsonObject f) {
        JsonObject kept = f.deepCopy();
        kept.addProperty("user", userId);
        kept.addProperty("time", System.currentTimeMillis());
        feedback.add(kept);
    }

    private static String keep(JsonObject change, String key, String old) {
        return str(change, key) != null ? str(change, key) : old;
    }

    /** The password a client sends: Base64, maybe with line breaks; null when it is not Base64. */
    private static String password(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64 == null ? "" : base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Session newSession(User u, String terminal, String deviceToken) {
        Session s = new Session();
        s.sid = token();
        s.userId = u.id;
        s.terminal = terminal;
        s.deviceToken = deviceToken;
        sessions.put(s.sid, s);
        u.lastLoginTime = System.currentTimeMillis();
        return s;
    }

    private User findAccount(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equalsIgnoreCase(u.account) || account.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ organisation

    public synchronized Group rootOf(String groupId) {
        Group g = groups.get(groupId);
        while (g != null && g.parent != null) {
            g = groups.get(g.parent);
        }
        return g;
    }

    public synchronized String domainOf(User u) {
        Group root = u.groups.isEmpty() ? null : rootOf(u.groups.get(0));
        return root == null ? null : root.domain;
    }

    public synchronized JsonObject accountPerm(String userId) {
        User u = users.get(userId);
        Group root = u.groups.isEmpty() ? null : rootOf(u.groups.get(0));
        return root != null && root.perm != null ? root.perm.deepCopy() : new JsonObject();
    }

    /** The services the user's organisation has on (1) or off (0): ev events, sv surveys, vd video, ck clicker. */
    public synchronized JsonObject services(String userId) {
        User u = users.get(userId);
        Group root = u.groups.isEmpty() ? null : rootOf(u.groups.get(0));
        return root != null && root.services != null ? root.services.deepCopy() : new JsonObject();
    }

    /** The address of the video portal of the user's organisation. */
    public synchronized String videoPortal(String userId) {
        User u = users.get(userId);
        Group root = u.groups.isEmpty() ? null : rootOf(u.groups.get(0));
        if (root == null || root.videoPortal == null) {
            throw new Fail(NOT_FOUND, "The organisation has no video portal");
        }
        return root.videoPortal;
    }

    /** The top groups of the user's organisations. */
    public synchronized List<Group> rootGroups(String userId) {
        Set<Group> roots = new LinkedHashSet<>();
        for (String g : users.get(userId).groups) {
            Group root = rootOf(g);
            if (root != null) {
                roots.add(root);
            }
        }
        return new ArrayList<>(roots);
    }

    public synchronized List<Group> subgroups(String groupId) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (groupId.equals(g.parent)) {
                list.add(g);
            }
        }
        return list;
    }

    /** The users of a group, and of all its sub-groups when deep. */
    public synchronized List<User> groupUsers(String groupId, boolean deep) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            for (String g : u.groups) {
                if (g.equals(groupId) || (deep && isUnder(g, groupId))) {
                    list.add(u);
                    break;
                }
            }
        }
        list.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return list;
    }

    private boolean isUnder(String groupId, String ancestorId) {
        Group g = groups.get(groupId);
        while (g != null && g.parent != null) {
            if (g.parent.equals(ancestorId)) {
                return true;
            }
            g = groups.get(g.parent);
        }
        return false;
    }

    /** The users that share an organisation with the given user. */
    public synchronized List<User> visibleUsers(String userId) {
        List<User> list = new ArrayList<>();
        for (Group root : rootGroups(userId)) {
            for (User u : groupUsers(root.id, true)) {
                if (!list.contains(u)) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    public static boolean matches(User u, String q, boolean accountsOnly) {
        String k = q == null ? "" : q.toLowerCase(Locale.ROOT);
        return contains(u.account, k) || contains(u.email, k) || (!accountsOnly && contains(u.name, k));
    }

    private static boolean contains(String s, String k) {
        return s != null && s.toLowerCase(Locale.ROOT).contains(k);
    }

    // ------------------------------------------------------------------ chats

    public synchronized Chat chat(String userId, String chatId) {
        Chat c = chats.get(chatId);
        if (c == null || !c.members.contains(userId)) {
            throw new Fail(NOT_FOUND, "The chat does not exist or you are not in it");
        }
        return c;
    }

    /** Creates a chat from {type, title, uids, ugids, auids, relate, rtype}; two users have one single chat. */
    public synchronized Chat createChat(String userId, JsonObject spec) {
        String type = str(spec, "type");
        if (!"singlechat".equals(type) && !"freechat".equals(type) && !"adminchat".equals(type)) {
            throw new Fail(BAD_REQUEST, "Unknown chat type " + type);
        }
        Set<String> members = new LinkedHashSet<>();
        members.add(userId);
        members.addAll(userIds(spec.get("uids"), spec.get("ugids")));
        boolean single = "singlechat".equals(type);
        if (single && members.size() != 2) {
            throw new Fail(BAD_REQUEST, "A single chat is between two users");
        }
        if (single) {
            for (Chat c : chats.values()) {
                if ("singlechat".equals(c.type) && c.members.equals(members)) {
                    return c;
                }
            }
        }
        Chat c = new Chat();
        c.id = String.format("t%08x%015x", System.currentTimeMillis() / 1000, ++counter);
        c.type = type;
        c.creator = userId;
        c.createTime = c.updateTime = System.currentTimeMillis();
        c.members.addAll(members);
        c.relate = str(spec, "relate");
        c.rtype = str(spec, "rtype");
        if (!single) {
            c.admins.add(userId);
            for (String a : ids(spec.get("auids"))) {
                if (members.contains(a)) {
                    c.admins.add(a);
                }
            }
            String title = str(spec, "title");
            if (title == null || title.trim().isEmpty()) {
                List<String> names = new ArrayList<>();
                for (String m : members) {
                    names.add(users.get(m).name);
                }
                title = String.join(", ", names);
            }
            c.title = title;
        }
        chats.put(c.id, c);
        // the other user of a single chat hears of it with its first message
        for (String m : single ? List.of(userId) : c.members) {
            deliver(m, c, addEvent(c, m), null);
        }
        return c;
    }

    public synchronized Chat rename(String userId, String chatId, String title) {
        Chat c = updatable(userId, chatId, "You may not rename this chat");
        if (title == null || title.trim().isEmpty()) {
            throw new Fail(BAD_REQUEST, "The title is empty");
        }
        c.title = title;
        changed(c, null);
        return c;
    }

    /** Sets the chat's icon to an uploaded file. */
    public synchronized Chat setIcon(String userId, String chatId, String rid) {
        Chat c = updatable(userId, chatId, "You may not change the icon of this chat");
        if (rid == null || !files.containsKey(rid)) {
            throw new Fail(NOT_FOUND, "There is no file " + rid);
        }
        c.iconRid = rid;
        changed(c, null);
        return c;
    }

    private Chat updatable(String userId, String chatId, String refusal) {
        Chat c = chat(userId, chatId);
        if (perm(c, userId).get("upd").getAsInt() != 1) {
            throw new Fail(FORBIDDEN, refusal);
        }
        return c;
    }

    /** Mutes the chat for the user or no longer; the user's other devices are told (event 2). */
    public synchronized void mute(String userId, String chatId, boolean mute, String exceptConn) {
        Chat c = chat(userId, chatId);
        if (mute) {
            c.muted.add(userId);
        } else {
            c.muted.remove(userId);
        }
        deliver(userId, c, updateEvent(c, userId), exceptConn);
    }

    /** Ends the chat for every member (event 3); only an admin may. */
    public synchronized void terminate(String userId, String chatId) {
        Chat c = chat(userId, chatId);
        if (!c.admins.contains(userId)) {
            throw new Fail(FORBIDDEN, "Only an admin may end this chat");
        }
        chats.remove(c.id);
        for (String m : c.members) {
            deliver(m, c, deleteEvent(c.id), null);
        }
    }

    public synchronized Chat setAdmins(String userId, String chatId, List<String> adminIds) {
        Chat c = chat(userId, chatId);
        if (perm(c, userId).get("adm").getAsInt() != 1) {
            throw new Fail(FORBIDDEN, "You may not name the admins of this chat");
        }
        Set<String> admins = new LinkedHashSet<>(adminIds);
        admins.retainAll(c.members);
        if (admins.isEmpty()) {
            throw new Fail(BAD_REQUEST, "A chat needs an admin in it");
        }
        c.admins.clear();
        c.admins.addAll(admins);
        changed(c, null);
        return c;
    }

    /** Adds users and the users of groups; answers {users, usergroups} of what was added. */
    public synchronized JsonObject addMembers(String userId, String chatId, JsonElement uids, JsonElement ugids) {
        Chat c = chat(userId, chatId);
        if (perm(c, userId).get("add").getAsInt() != 1) {
            throw new Fail(FORBIDDEN, "You may not add members to this chat");
        }
        Set<String> added = userIds(uids, ugids);
        added.removeAll(c.members);
        Set<String> before = new LinkedHashSet<>(c.members);
        c.members.addAll(added);
        c.former.removeAll(added);
        c.updateTime = System.currentTimeMillis();
        for (String m : added) {
            deliver(m, c, addEvent(c, m), null);
        }
        for (String m : before) {
            deliver(m, c, updateEvent(c, m), null);
        }
        JsonObject answer = new JsonObject();
        JsonArray us = new JsonArray();
        for (String m : added) {
            us.add(userJson(users.get(m)));
        }
        JsonArray gs = new JsonArray();
        for (String g : ids(ugids)) {
            if (groups.containsKey(g)) {
                gs.add(groupJson(groups.get(g)));
            }
        }
        answer.add("users", us);
        answer.add("usergroups", gs);
        return answer;
    }

    /** Removes users (or the users of groups); a member may always remove himself. */
    public synchronized void removeMembers(String userId, String chatId, Set<String> removed,
                                           List<String> newAdmins) {
        Chat c = chat(userId, chatId);
        boolean self = removed.size() == 1 && removed.contains(userId);
        if (!self && perm(c, userId).get("delp").getAsInt() != 1) {
            throw new Fail(FORBIDDEN, "You may not remove members of this chat");
        }
        removed.retainAll(c.members);
        c.members.removeAll(removed);
        c.admins.removeAll(removed);
        c.former.addAll(removed);
        for (String a : newAdmins) {
            if (c.members.contains(a)) {
                c.admins.add(a);
            }
        }
        c.updateTime = System.currentTimeMillis();
        for (String m : removed) {
            deliver(m, c, List.of(deleteEvent(c.id)), null);
        }
        if (c.members.isEmpty()) {
            chats.remove(c.id);
        } else {
            changed(c, null);
        }
    }

    /** Marks the chat read up to seq; the user's other devices and the other members are told. */
    public synchronized void read(String userId, String chatId, long seq, String exceptConn) {
        Chat c = chat(userId, chatId);
        seq = Math.min(seq, c.latestSeq());
        if (seq <= readSeq(c, userId)) {
            return;
        }
        c.read.put(userId, seq);
        JsonObject own = event(2);
        own.addProperty("teid", c.id);
        own.addProperty("currentSeq", seq);
        deliver(userId, c, List.of(own), exceptConn);
        JsonObject receipt = event(21);
        receipt.addProperty("teid", c.id);
        receipt.addProperty("uid", userId);
        receipt.addProperty("seq", seq);
        for (String m : c.members) {
            if (!m.equals(userId)) {
                deliver(m, c, List.of(receipt), null);
            }
        }
    }

    public synchronized long readSeq(Chat c, String userId) {
        Long r = c.read.get(userId);
        return r == null ? 0 : r;
    }

    private void changed(Chat c, String exceptConn) {
        c.updateTime = System.currentTimeMillis();
        for (String m : c.members) {
            deliver(m, c, updateEvent(c, m), exceptConn);
        }
    }

    private void deliver(String userId, Chat c, JsonObject event, String exceptConn) {
        deliver(userId, c, List.of(event), exceptConn);
    }

    private void deliver(String userId, Chat c, List<JsonObject> events, String exceptConn) {
        if (listener != null) {
            listener.deliver(userId, c == null ? null : c.id, events, exceptConn);
        }
    }

    /** Hands the events of another entity than a chat (a link) to the user's connections. */
    void deliver(String userId, String entityId, List<JsonObject> events) {
        if (listener != null) {
            listener.deliver(userId, entityId, events, null);
        }
    }

    // ------------------------------------------------------------------ messages

    /**
     * Stores a message sent from a terminal as {cid, teid, type, content, la, lo, at, reserve, rmsg}
     * and hands it to every member's connections but the sender's; answers {id, cid, seq, time}. A
     * message sent again with the same cid is answered again, not stored twice.
     */
    public synchronized JsonObject send(String userId, String terminal, JsonObject t, String exceptConn) {
        String cid = str(t, "cid");
        Chat c = chats.get(str(t, "teid"));
        if (c == null || !c.members.contains(userId)) {
            throw new Fail(SEND_ERROR, "The chat does not exist or you are not in it");
        }
        JsonElement content = t.get("content");
        if (str(t, "type") == null || content == null || content.isJsonNull()) {
            throw new Fail(SEND_ERROR, "A message needs a type and a content");
        }
        Msg m = null;
        for (Msg old : c.msgs) {
            if (cid != null && cid.equals(old.cid) && userId.equals(old.user)) {
                m = old;
            }
        }
        if (m == null) {
            m = addMsg(c, userId, cid, str(t, "type"), content, terminal);
            m.la = t.has("la") ? t.get("la").getAsDouble() : null;
            m.lo = t.has("lo") ? t.get("lo").getAsDouble() : null;
            m.at = t.get("at");
            m.reserve = str(t, "reserve");
            m.rmsg = str(t, "rmsg");
            JsonObject ev = event(11);
            ev.add("t", topicJson(m));
            for (String member : c.members) {
                deliver(member, c, ev, exceptConn);
            }
        }
        JsonObject ack = new JsonObject();
        ack.addProperty("id", m.id);
        ack.addProperty("cid", m.cid);
        ack.addProperty("seq", m.seq);
        ack.addProperty("time", m.time);
        return ack;
    }

    /** Marks the user's own message recalled; every member is handed it again (event 13). */
    public synchronized Msg recall(String userId, String msgId, String exceptConn) {
        for (Chat c : chats.values()) {
            for (Msg m : c.msgs) {
                if (m.id.equals(msgId) && c.members.contains(userId)) {
                    if (!m.user.equals(userId)) {
                        throw new Fail(FORBIDDEN, "Only its author may recall a message");
                    }
                    m.recalled = true;
                    JsonObject ev = event(13);
                    ev.add("t", topicJson(m));
                    for (String member : c.members) {
                        deliver(member, c, ev, exceptConn);
                    }
                    return m;
                }
            }
        }
        throw new Fail(NOT_FOUND, "There is no message " + msgId);
    }

    private Msg addMsg(Chat c, String userId, String cid, String type, JsonElement content, String from) {
        Msg m = new Msg();
        m.time = System.currentTimeMillis();
        m.id = String.format("%08x%016x", m.time / 1000, ++counter);
        m.teid = c.id;
        m.cid = cid;
        m.type = type;
        m.content = content;
        m.user = userId;
        m.from = from;
        c.msgs.add(m);
        m.seq = c.msgs.size();
        c.read.put(userId, m.seq);
        return m;
    }

    /**
     * At most l messages, newest first: those before o; with a way, those of the given types
     * before o (b), after o (f) or both sides of it, o included (i).
     */
    public synchronized List<Msg> history(String userId, String chatId, long o, int l, boolean left, String types,
                                          String way) {
        Chat c = chats.get(chatId);
        if (c == null || !(c.members.contains(userId) || (left && c.former.contains(userId)))) {
            throw new Fail(NOT_FOUND, "The chat does not exist or you are not in it");
        }
        List<String> only = types == null ? null : List.of(types.split(","));
        List<Msg> list = new ArrayList<>();
        if (!"f".equals(way)) {
            for (int i = c.msgs.size() - 1; i >= 0 && list.size() < l; i--) {
                Msg m = c.msgs.get(i);
                if ((m.seq < o || ("i".equals(way) && m.seq == o)) && (only == null || only.contains(m.type))) {
                    list.add(m);
                }
            }
        }
        if ("f".equals(way) || "i".equals(way)) {
            List<Msg> newer = new ArrayList<>();
            for (int i = 0; i < c.msgs.size() && newer.size() < l; i++) {
                Msg m = c.msgs.get(i);
                if (m.seq > o && (only == null || only.contains(m.type))) {
                    newer.add(0, m);
                }
            }
            list.addAll(0, newer);
        }
        return list;
    }

    public synchronized List<Msg> bySeqs(String userId, String chatId, Collection<Long> seqs) {
        Chat c = chat(userId, chatId);
        List<Msg> list = new ArrayList<>();
        for (long s : seqs) {
            if (s >= 1 && s <= c.msgs.size()) {
                list.add(c.msgs.get((int) s - 1));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ sync

    /**
     * The events that bring a client holding the given entities ({eid, utime, seq, cseq, type}) up
     * to date: the whole chat (1) when it is new or changed, its missed messages (11, at most
     * msgLimit), and 3 for a chat it is no longer in.
     */
    public synchronized List<JsonObject> sync(String userId, JsonArray entities, int msgLimit) {
        Map<String, JsonObject> held = new LinkedHashMap<>();
        for (JsonElement e : entities) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("type") || o.get("type").getAsInt() == 20) {
                held.put(str(o, "eid"), o);
            }
        }
        List<JsonObject> events = new ArrayList<>();
        for (Chat c : chats.values()) {
            if (!c.members.contains(userId)) {
                continue;
            }
            JsonObject h = held.remove(c.id);
            long seq = num(h, "seq"), latest = c.latestSeq();
            boolean changed = h == null || num(h, "utime") < c.updateTime || num(h, "cseq") != readSeq(c, userId);
            if (changed || seq != latest) {
                events.add(addEvent(c, userId));
            }
            for (Msg m : c.msgs) {
                if (m.seq > Math.max(seq, latest - msgLimit)) {
                    JsonObject ev = event(11);
                    ev.add("t", topicJson(m));
                    events.add(ev);
                }
            }
        }
        for (String gone : held.keySet()) {
            events.add(deleteEvent(gone));
        }
        events.addAll(links.sync(userId, entities));
        return events;
    }

    // ------------------------------------------------------------------ files

    public synchronized String putFile(String owner, String name, String contentType, byte[] bytes) {
        FileData f = new FileData();
        f.rid = "r" + token().substring(0, 23);
        f.name = name;
        f.contentType = contentType == null ? "application/octet-stream" : contentType;
        f.owner = owner;
        f.bytes = bytes;
        files.put(f.rid, f);
        return f.rid;
    }

    // ------------------------------------------------------------------ JSON views

    public static JsonObject event(int type) {
        JsonObject ev = new JsonObject();
        ev.addProperty("eventType", type);
        ev.addProperty("eventTime", System.currentTimeMillis());
        return ev;
    }

    public JsonObject deleteEvent(String chatId) {
        JsonObject ev = event(3);
        ev.addProperty("teid", chatId);
        return ev;
    }

    /** Event 1: the whole chat as the viewer sees it. */
    public synchronized JsonObject addEvent(Chat c, String viewer) {
        JsonObject ev = event(1);
        for (Map.Entry<String, JsonElement> e : chatView(c, viewer).entrySet()) {
            ev.add(e.getKey(), e.getValue());
        }
        return ev;
    }

    /** Event 2: the chat's changeable fields. */
    public synchronized JsonObject updateEvent(Chat c, String viewer) {
        JsonObject ev = event(2);
        JsonObject te = teJson(c, viewer);
        ev.addProperty("teid", c.id);
        for (String k : new String[]{"title", "icon", "updateTime", "perm", "obj"}) {
            if (te.has(k)) {
                ev.add(k, te.get(k));
            }
        }
        ev.addProperty("admin", c.admins.contains(viewer));
        ev.addProperty("latestSeq", c.latestSeq());
        ev.addProperty("currentSeq", readSeq(c, viewer));
        ev.addProperty("mute", c.muted.contains(viewer));
        return ev;
    }

    /** {te, latestSeq, currentSeq, admin, msg, msgtype, msgTime, msgUser, mute, shareLocation}. */
    public synchronized JsonObject chatView(Chat c, String viewer) {
        JsonObject o = new JsonObject();
        o.add("te", teJson(c, viewer));
        o.addProperty("latestSeq", c.latestSeq());
        o.addProperty("currentSeq", readSeq(c, viewer));
        o.addProperty("admin", c.admins.contains(viewer));
        if (!c.msgs.isEmpty()) {
            Msg last = c.msgs.get(c.msgs.size() - 1);
            o.addProperty("msg", preview(last));
            o.addProperty("msgtype", last.type);
            o.addProperty("msgTime", last.time);
            o.add("msgUser", simpleUser(users.get(last.user)));
        }
        o.addProperty("mute", c.muted.contains(viewer));
        o.addProperty("shareLocation", 0);
        return o;
    }

    public synchronized JsonObject teJson(Chat c, String viewer) {
        JsonObject te = new JsonObject();
        te.addProperty("id", c.id);
        te.addProperty("type", c.type);
        String title = c.title;
        if ("singlechat".equals(c.type)) {
            for (String m : c.members) {
                if (!m.equals(viewer)) {
                    title = users.get(m).name;
                    String icon = iconPath(users.get(m));
                    if (icon != null) {
                        te.addProperty("icon", icon);
                    }
                }
            }
        } else if (c.iconRid != null) {
            te.addProperty("icon", "/rest/acweb/resource/download/" + c.iconRid);
        }
        te.addProperty("title", title == null ? "" : title);
        te.addProperty("createTime", c.createTime);
        te.addProperty("updateTime", c.updateTime);
        te.add("creator", simpleUser(users.get(c.creator)));
        te.add("perm", perm(c, viewer));
        JsonArray admins = new JsonArray();
        for (String a : c.admins) {
            admins.add(simpleUser(users.get(a)));
        }
        te.add("adminUserIds", admins);
        JsonObject obj = new JsonObject();
        JsonArray parts = new JsonArray();
        for (String m : c.members) {
            parts.add(userJson(users.get(m)));
        }
        obj.add("participants", parts);
        if (c.relate != null) {
            obj.addProperty("relate", c.relate);
            obj.addProperty("rtype", c.rtype);
        }
        if (c.categories != null) {
            obj.add("categories", c.categories);
        }
        te.add("obj", obj);
        return te;
    }

    /** What the viewer may do in the chat (keys of TopicEntity.Permission). */
    public synchronized JsonObject perm(Chat c, String viewer) {
        boolean admin = c.admins.contains(viewer), single = "singlechat".equals(c.type),
                open = "freechat".equals(c.type);
        JsonObject p = new JsonObject();
        p.addProperty("del", single ? 2 : (!open && admin ? 3 : 1));
        p.addProperty("upd", !single && (open || admin) ? 1 : 0);
        p.addProperty("part", 1);
        p.addProperty("add", single ? 2 : (open || admin ? 1 : 0));
        p.addProperty("delp", !single && admin ? 1 : 0);
        p.addProperty("adm", !single && admin ? 1 : 0);
        p.addProperty("chat", 1);
        p.addProperty("re", 1);
        p.addProperty("prof", 1);
        JsonArray func = new JsonArray();
        for (String f : new String[]{"txt", "img", "con", "loc", "sti", "vid"}) {
            func.add(f);
        }
        p.add("func", func);
        return p;
    }

    public synchronized JsonObject topicJson(Msg m) {
        JsonObject t = new JsonObject();
        t.addProperty("id", m.id);
        t.addProperty("teid", m.teid);
        t.addProperty("seq", m.seq);
        t.addProperty("contentType", m.type);
        t.add("content", m.content);
        t.addProperty("createTime", m.time);
        t.add("user", simpleUser(users.get(m.user)));
        if (m.from != null) {
            t.addProperty("from", m.from);
        }
        t.addProperty("recalled", m.recalled);
        if (m.cid != null) {
            t.addProperty("cid", m.cid);
        }
        if (m.at != null && m.at.isJsonArray()) {
            t.add("at", m.at);
        }
        if (m.reserve != null) {
            t.addProperty("reserve", m.reserve);
        }
        if (m.rmsg != null) {
            t.addProperty("rmsg", m.rmsg);
        }
        if (m.la != null) {
            t.addProperty("la", m.la);
            t.addProperty("lo", m.lo);
        }
        return t;
    }

    private static String preview(Msg m) {
        if (m.content.isJsonPrimitive()) {
            return m.content.getAsString();
        }
        JsonObject o = m.content.getAsJsonObject();
        return o.has("name") ? o.get("name").getAsString() : "[" + m.type + "]";
    }

    public synchronized String iconPath(User u) {
        return u.iconRid == null ? null : "/rest/apis/user/icon/user/" + u.id + "?t=" + u.iconRid;
    }

    /** {id, name, icon}. */
    public synchronized JsonObject simpleUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        String icon = iconPath(u);
        if (icon != null) {
            o.addProperty("icon", icon);
        }
        return o;
    }

    /** A user as a contact (SimpleUser, ContactUser and ContactUserGroup keys, type 10). */
    public synchronized JsonObject userJson(User u) {
        JsonObject o = simpleUser(u);
        o.addProperty("account", u.account);
        o.addProperty("gender", u.gender);
        o.addProperty("updateTime", u.updateTime);
        o.addProperty("type", 10);
        if (u.description != null) {
            o.addProperty("description", u.description);
            o.addProperty("desp", u.description);
        }
        return o;
    }

    /** The whole profile (AcuUser keys). */
    public synchronized JsonObject profileJson(User u) {
        JsonObject o = userJson(u);
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("fname", u.fname);
        fields.put("lname", u.lname);
        fields.put("loginId", u.account);
        fields.put("email", u.email);
        fields.put("jobTitle", u.jobTitle);
        fields.put("phone", u.phone);
        fields.put("address", u.address);
        if (!u.groups.isEmpty()) {
            fields.put("department", u.department != null ? u.department : groups.get(u.groups.get(0)).name);
            fields.put("company", rootOf(u.groups.get(0)).name);
        }
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (f.getValue() != null) {
                o.addProperty(f.getKey(), f.getValue());
            }
        }
        if (u.lastLoginTime != null) {
            o.addProperty("lastLoginTime", u.lastLoginTime);
        }
        return o;
    }

    /** A group as a contact (ContactUserGroup keys, type 20). */
    public synchronized JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("ugtype", 0);
        o.addProperty("type", 20);
        o.addProperty("updateTime", g.updateTime);
        if (g.parent != null) {
            o.addProperty("desp", groups.get(g.parent).name);
        }
        return o;
    }

    /** {targetId_Info:{type "1", targetId, name, value, icon}} of a chat's participant list. */
    public synchronized JsonObject participantJson(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("type", "1");
        info.addProperty("targetId", u.id);
        info.addProperty("name", u.name);
        info.addProperty("value", u.account);
        String icon = iconPath(u);
        if (icon != null) {
            info.addProperty("icon", icon);
        }
        JsonObject o = new JsonObject();
        o.add("targetId_Info", info);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    /** The users named by uids and of the groups (with their sub-groups) named by ugids. */
    public synchronized Set<String> userIds(JsonElement uids, JsonElement ugids) {
        Set<String> set = new LinkedHashSet<>();
        for (String u : ids(uids)) {
            if (!users.containsKey(u)) {
                throw new Fail(NOT_FOUND, "There is no user " + u);
            }
            set.add(u);
        }
        for (String g : ids(ugids)) {
            if (!groups.containsKey(g)) {
                throw new Fail(NOT_FOUND, "There is no group " + g);
            }
            for (User u : groupUsers(g, true)) {
                set.add(u.id);
            }
        }
        return set;
    }

    /** The strings or numbers of a JSON array (ids come either way). */
    public static List<String> ids(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
