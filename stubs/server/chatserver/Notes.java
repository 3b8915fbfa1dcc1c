/*
 * The notes of the replacement chat server (see ChatServer): each chat's note board, the notes'
 * comments and their replies, and a user's timeline of the notes of his chats with the comments
 * on his notes, the comments that name him and the replies to him. Paths and keys are those of
 * NoteModuleImpl, INoteService and MessageService.sendNote; the pictures and files of a note come
 * through the upload route first. The chat's members are told of a new note (event 82 {n}) and
 * comment (83 {c}), and the user's other clients of his read mark (81 {noteTime}), which his
 * syncs carry too. The search (Search's count, and GET note/search/notes for more) finds notes and
 * comments by their text. Kept in Store.notes, reached from HttpRoutes.route.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

class Notes {
    /** A note; its parts are kept in the form the app reads them. */
    static class Note {
        String id, teid, user, terminal, desp;
        long createTime, updateTime;
        JsonArray elements = new JsonArray();
    }

    /** A comment on a note, or a reply: pcid the comment it belongs to, rcuid the user it answers. */
    static class Comment {
        String id, nid, user, desp, pcid, rcuid;
        long time;
        List<String> referUserIds;
    }

    /** Replies shown under a comment; the app reads the rest when asked. */
    private static final int INLINE_REPLIES = 2;

    private final Store store;
    final Map<String, Note> notes = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    /** Each user's read mark: the time he has read the notes up to. */
    final Map<String, Long> readTimes = new HashMap<>();
    private long counter, lastTime;

    Notes(Store store) {
        this.store = store;
    }

    /** Answers a call under /rest/apis/note/, under the store's lock; false for any other path. */
    boolean route(HttpRoutes.Call c, String me, String conn) throws IOException {
        if (!c.path.startsWith("/rest/apis/note/")) {
            return false;
        }
        synchronized (store) {
            answer(c, me, conn);
        }
        return true;
    }

    private void answer(HttpRoutes.Call c, String me, String conn) throws IOException {
        JsonObject answer = HttpRoutes.ok();
        if (c.is("GET", "/rest/apis/note/latest")) {
            answer.add("notebases", page(timeline(me), c, "updateTime"));
        } else if (c.is("PUT", "/rest/apis/note/read")) {
            readTimes.put(me, Long.parseLong(c.param("t")));
            push(me, null, readEvent(me), conn);
        } else if (c.is("POST", "/rest/apis/note/batch/notes") || c.is("POST", "/rest/apis/note/*/notes")) {
            List<Store.Chat> chats = new ArrayList<>();
            for (String teid : c.args.length == 1 ? List.of(c.args[0]) : Arrays.asList(c.param("teids").split(","))) {
                chats.add(store.chat(me, teid));
            }
            Note posted = post(me, c.jsonOrPart("note"), chats);
            JsonObject data = new JsonObject();
            data.addProperty("id", posted.id);
            data.addProperty("createTime", posted.createTime);
            data.addProperty("updateTime", posted.updateTime);
            answer.add("data", data);
        } else if (c.is("GET", "/rest/apis/note/search/notes")) {
            List<JsonObject> found = search(me, Search.key(c.param("q")));
            answer.add("notes", HttpRoutes.array(HttpRoutes.page(found, c.intParam("o", 0), c.intParam("l", 20))));
        } else if (c.is("GET", "/rest/apis/note/*/notes")) {
            store.chat(me, c.args[0]);
            List<JsonObject> list = new ArrayList<>();
            for (Note n : notes.values()) {
                if (n.teid.equals(c.args[0])) {
                    list.add(noteJson(n));
                }
            }
            answer.add("notes", page(list, c, "createTime"));
        } else if (c.is("GET", "/rest/apis/note/getSearchNoteDetail/*") || c.is("GET", "/rest/apis/note/*")) {
            answer.add("note", noteJson(note(me, c.args[0])));
        } else if (c.is("PUT", "/rest/apis/note/*")) {
            Note n = note(me, c.args[0]);
            own(me, n.user);
            n.desp = Store.str(c.json(), "desp");
            n.updateTime = now();
            answer.add("note", noteJson(n));
        } else if (c.is("DELETE", "/rest/apis/note/*")) {
            Note n = note(me, c.args[0]);
            own(me, n.user);
            notes.remove(n.id);
            comments.values().removeIf(k -> k.nid.equals(n.id));
        } else if (c.is("POST", "/rest/apis/note/share/*")) {
            Note n = note(me, c.args[0]);
            JsonArray shared = new JsonArray();
            for (String teid : Store.ids(c.json().get("tids"))) {
                shared.add(noteJson(add(me, store.chat(me, teid), n.terminal, n.desp, n.elements.deepCopy())));
            }
            answer.add("notes", shared);
        } else if (c.is("GET", "/rest/apis/note/*/upload/*")) {
            note(me, c.args[0]);
            c.file(store.files.get(c.args[1]), null);
            return;
        } else if (c.is("GET", "/rest/apis/note/*/comments")) {
            String id = c.args[0];
            boolean ofNote = notes.containsKey(id);
            note(me, ofNote ? id : comment(me, id).nid);
            List<JsonObject> list = new ArrayList<>();
            for (Comment k : comments.values()) {
                if (ofNote ? k.nid.equals(id) && k.pcid == null : id.equals(k.pcid)) {
                    list.add(commentJson(k));
                }
            }
            answer.add("comments", page(list, c, "createTime"));
        } else if (c.is("POST", "/rest/apis/note/*/comment/upload")) {
            answer.add("comment", commentJson(addComment(me, note(me, c.args[0]), c.json(), conn)));
        } else if (c.is("GET", "/rest/apis/note/getComment/*")) {
            answer.add("noteComment", commentJson(comment(me, c.args[0])));
        } else if (c.is("DELETE", "/rest/apis/note/*/comment/*")) {
            Comment k = comment(me, c.args[1]);
            Note n = note(me, c.args[0]);
            if (!k.nid.equals(n.id)) {
                throw new Store.Fail(Store.NOT_FOUND, "The comment is not on this note");
            }
            if (!me.equals(n.user)) {
                own(me, k.user);
            }
            comments.values().removeIf(r -> r == k || k.id.equals(r.pcid));
        } else {
            c.notFound();
            return;
        }
        c.json(answer);
    }

    /** Event 81 {noteTime}: the user's read mark, for his other clients and his syncs. */
    JsonObject readEvent(String me) {
        JsonObject ev = Store.event(81);
        ev.addProperty("noteTime", readTimes.get(me));
        return ev;
    }

    /** The time of the newest note or comment of the user's timeline that someone else wrote. */
    long latestTime(String me) {
        long latest = 0;
        for (JsonObject o : timeline(me)) {
            if (!me.equals(o.getAsJsonObject("user").get("id").getAsString())) {
                latest = Math.max(latest, o.get("updateTime").getAsLong());
            }
        }
        return latest;
    }

    // ------------------------------------------------------------------ notes

    /** Posts {terminal, elements:[{type description, text}, parts as the app writes them]} to each chat. */
    private Note post(String me, JsonObject spec, List<Store.Chat> chats) {
        String desp = null;
        JsonArray parts = new JsonArray();
        for (JsonElement e : spec.has("elements") ? spec.getAsJsonArray("elements") : new JsonArray()) {
            JsonObject part = e.getAsJsonObject().deepCopy();
            if ("description".equals(Store.str(part, "type"))) {
                desp = Store.str(part, "text");
                continue;
            }
            // the app posts src, thumb, name, size, la and lo, and reads rid, trid, rname, rsize and lola
            part.addProperty("id", newId("p"));
            rename(part, "src", "rid");
            rename(part, "thumb", "trid");
            rename(part, "size", "rsize");
            rename(part, "name", "location".equals(Store.str(part, "type")) ? "locName" : "rname");
            if (part.has("la")) {
                JsonArray lola = new JsonArray();
                lola.add(part.remove("lo"));
                lola.add(part.remove("la"));
                part.add("lola", lola);
            }
            String rid = Store.str(part, "rid");
            if (rid != null) {
                if (!store.files.containsKey(rid)) {
                    throw new Store.Fail(Store.NOT_FOUND, "There is no file " + rid);
                }
                part.addProperty("rsize", store.files.get(rid).bytes.length);
            }
            parts.add(part);
        }
        if ((desp == null || desp.trim().isEmpty()) && parts.isEmpty()) {
            throw new Store.Fail(Store.BAD_REQUEST, "The note is empty");
        }
        Note first = null;
        for (Store.Chat chat : chats) {
            Note n = add(me, chat, Store.str(spec, "terminal"), desp, parts.deepCopy());
            first = first == null ? n : first;
        }
        return first;
    }

    private Note add(String me, Store.Chat chat, String terminal, String desp, JsonArray parts) {
        Note n = new Note();
        n.id = newId("");
        n.teid = chat.id;
        n.user = me;
        n.terminal = terminal;
        n.desp = desp;
        n.elements = parts;
        n.createTime = n.updateTime = now();
        notes.put(n.id, n);
        JsonObject ev = Store.event(82);
        ev.add("n", noteJson(n));
        for (String m : chat.members) {
            push(m, chat.id, ev, null);
        }
        return n;
    }

    /** A note of one of the user's chats. */
    private Note note(String me, String id) {
        Note n = notes.get(id);
        if (n == null) {
            throw new Store.Fail(Store.NOT_FOUND, "There is no note " + id);
        }
        store.chat(me, n.teid);
        return n;
    }

    private static void own(String me, String writer) {
        if (!me.equals(writer)) {
            throw new Store.Fail(Store.FORBIDDEN, "Only its writer may change or delete it");
        }
    }

    // ------------------------------------------------------------------ comments

    /** {elements:[{type description, text}], referUserIds, reply{pcid, rcuid}} on the note. */
    private Comment addComment(String me, Note n, JsonObject body, String conn) {
        Comment k = new Comment();
        for (JsonElement e : body.has("elements") ? body.getAsJsonArray("elements") : new JsonArray()) {
            if ("description".equals(Store.str(e.getAsJsonObject(), "type"))) {
                k.desp = Store.str(e.getAsJsonObject(), "text");
            }
        }
        if (k.desp == null || k.desp.trim().isEmpty()) {
            throw new Store.Fail(Store.BAD_REQUEST, "The comment is empty");
        }
        JsonObject reply = body.has("reply") ? body.getAsJsonObject("reply") : null;
        k.pcid = Store.str(reply, "pcid");
        if (k.pcid != null) {
            Comment parent = comments.get(k.pcid);
            if (parent == null || parent.pcid != null || !parent.nid.equals(n.id)) {
                throw new Store.Fail(Store.NOT_FOUND, "There is no comment " + k.pcid + " on this note");
            }
            String rcuid = Store.str(reply, "rcuid");
            k.rcuid = rcuid != null && store.users.containsKey(rcuid) ? rcuid : parent.user;
        }
        k.id = newId("c");
        k.nid = n.id;
        k.user = me;
        k.time = now();
        k.referUserIds = Store.ids(body.get("referUserIds"));
        comments.put(k.id, k);
        JsonObject ev = Store.event(83);
        ev.add("c", commentJson(k));
        for (String m : store.chats.get(n.teid).members) {
            push(m, n.teid, ev, conn);
        }
        return k;
    }

    private Comment comment(String me, String id) {
        Comment k = comments.get(id);
        if (k == null) {
            throw new Store.Fail(Store.NOT_FOUND, "There is no comment " + id);
        }
        note(me, k.nid);
        return k;
    }

    // ------------------------------------------------------------------ views

    /** The notes of the user's chats (type 1) and the comments for him (type 10), as the timeline lists them. */
    private List<JsonObject> timeline(String me) {
        return entries(me, k -> !k.user.equals(me)
                && (notes.get(k.nid).user.equals(me) || me.equals(k.rcuid) || k.referUserIds.contains(me)));
    }

    /**
     * The notes and comments of the user's chats whose text holds the key (lower case), newest
     * first, as the search lists them: timeline entries with the text, the key marked
     * #em#…$em$, in content{content}.
     */
    List<JsonObject> search(String me, String key) {
        List<JsonObject> found = entries(me, k -> true);
        found.removeIf(o -> !Search.holds(o.get("desp"), key));
        Pattern marked = Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE);
        for (JsonObject o : found) {
            JsonObject content = new JsonObject();
            content.addProperty("content", marked.matcher(o.get("desp").getAsString()).replaceAll("#em#$0\\$em\\$"));
            o.add("content", content);
        }
        found.sort(Comparator.comparingLong((JsonObject o) -> o.get("updateTime").getAsLong()).reversed());
        return found;
    }

    /** The notes (type 1) of the user's chats and the comments (type 10) on them that pass. */
    private List<JsonObject> entries(String me, Predicate<Comment> pass) {
        List<JsonObject> list = new ArrayList<>();
        for (Note n : notes.values()) {
            Store.Chat chat = store.chats.get(n.teid);
            // a chat that all have left is gone
            if (chat != null && chat.members.contains(me)) {
                JsonObject o = noteJson(n);
                o.addProperty("type", 1);
                o.addProperty("title", Store.str(store.teJson(chat, me), "title"));
                list.add(o);
            }
        }
        for (Comment k : comments.values()) {
            Note n = notes.get(k.nid);
            Store.Chat chat = store.chats.get(n.teid);
            if (chat != null && chat.members.contains(me) && pass.test(k)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", n.id);
                o.addProperty("type", 10);
                o.addProperty("cid", k.id);
                o.addProperty("teid", n.teid);
                o.add("user", store.simpleUser(store.users.get(k.user)));
                o.addProperty("createTime", k.time);
                o.addProperty("updateTime", k.time);
                o.addProperty("desp", k.desp);
                o.addProperty("title", Store.str(store.teJson(chat, me), "title"));
                list.add(o);
            }
        }
        return list;
    }

    /** {id, teid, user, createTime, updateTime, terminal, cNum (all its comments), desp, elements}. */
    private JsonObject noteJson(Note n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("teid", n.teid);
        o.add("user", store.simpleUser(store.users.get(n.user)));
        o.addProperty("createTime", n.createTime);
        o.addProperty("updateTime", n.updateTime);
        if (n.terminal != null) {
            o.addProperty("terminal", n.terminal);
        }
        o.addProperty("cNum", comments.values().stream().filter(k -> k.nid.equals(n.id)).count());
        if (n.desp != null) {
            o.addProperty("desp", n.desp);
        }
        o.add("elements", n.elements.deepCopy());
        return o;
    }

    /**
     * {id, nid, teid, type 10, user, createTime, updateTime, desp, referUsers}; a comment adds
     * cNum and its newest replies (comments), a reply adds reply{pcid, pcuid, rcuid, rcun}.
     */
    private JsonObject commentJson(Comment k) {
        JsonObject o = new JsonObject();
        o.addProperty("id", k.id);
        o.addProperty("nid", k.nid);
        o.addProperty("teid", notes.get(k.nid).teid);
        o.addProperty("type", 10);
        o.add("user", store.simpleUser(store.users.get(k.user)));
        o.addProperty("createTime", k.time);
        o.addProperty("updateTime", k.time);
        o.addProperty("desp", k.desp);
        JsonArray refer = new JsonArray();
        for (String u : k.referUserIds) {
            if (store.users.containsKey(u)) {
                refer.add(store.simpleUser(store.users.get(u)));
            }
        }
        o.add("referUsers", refer);
        if (k.pcid == null) {
            List<JsonObject> replies = new ArrayList<>();
            for (Comment r : comments.values()) {
                if (k.id.equals(r.pcid)) {
                    replies.add(0, commentJson(r));
                }
            }
            o.addProperty("cNum", replies.size());
            JsonArray inline = new JsonArray();
            replies.stream().limit(INLINE_REPLIES).forEach(inline::add);
            o.add("comments", inline);
        } else {
            JsonObject reply = new JsonObject();
            reply.addProperty("pcid", k.pcid);
            reply.addProperty("pcuid", comments.get(k.pcid).user);
            reply.addProperty("rcuid", k.rcuid);
            reply.addProperty("rcun", store.users.get(k.rcuid).name);
            o.add("reply", reply);
        }
        return o;
    }

    /** Newest first, those with a time before s and after e, at most l, of the writer uid when given. */
    private static JsonArray page(List<JsonObject> list, HttpRoutes.Call c, String timeKey) {
        long s = time(c.param("s"), Long.MAX_VALUE), e = time(c.param("e"), 0);
        String uid = c.param("uid");
        int l = c.intParam("l", Integer.MAX_VALUE);
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get(timeKey).getAsLong()).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            long t = o.get(timeKey).getAsLong();
            boolean byUid = uid == null || uid.isEmpty() || uid.equals(o.getAsJsonObject("user").get("id").getAsString());
            if (t < s && t > e && byUid && a.size() < l) {
                a.add(o);
            }
        }
        return a;
    }

    /** A time parameter; the app writes "null" for none. */
    private static long time(String value, long absent) {
        return value == null || value.isEmpty() || value.equals("null") ? absent : Long.parseLong(value);
    }

    private static void rename(JsonObject o, String from, String to) {
        JsonElement v = o.remove(from);
        if (v != null) {
            o.add(to, v);
        }
    }

    private void push(String userId, String chatId, JsonObject event, String exceptConn) {
        if (store.listener != null) {
            store.listener.deliver(userId, chatId, List.of(event), exceptConn);
        }
    }

    /** Times go up by at least a millisecond, so that pages by time neither skip nor repeat. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private String newId(String prefix) {
        return prefix + String.format("%08x%016x", System.currentTimeMillis() / 1000, ++counter);
    }
}
