/*
 * The launcher links of the replacement server (see ChatServer): event, survey and video pages
 * that the app lists under Services. A link has members and admins; the app gets a member's links
 * with the sync, as events 51 (added), 52 (changed) and 53 (gone), and every change is pushed to
 * the members when it happens. The routes under /rest/apis/url/ are those of LauncherModuleImpl.
 * Links are seeded from seed.json ("links"); publish adds one, as the portal does when it has
 * something new.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.handler.codec.http.multipart.FileUpload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Links {
    public static class Link {
        public String id, type, title, url, creator, iconRid;
        public long createTime, updateTime;
        public final Set<String> members = new LinkedHashSet<>(), admins = new LinkedHashSet<>();
    }

    public final Map<String, Link> links = new LinkedHashMap<>();
    private final Store store;
    private long counter;

    Links(Store store) {
        this.store = store;
    }

    void load(JsonArray seed) {
        for (JsonElement e : seed == null ? new JsonArray() : seed) {
            publish(e.getAsJsonObject());
        }
    }

    /** Adds a link {id, type, title, url, creator, participants, admins} and tells its members. */
    public Link publish(JsonObject spec) {
        synchronized (store) {
            Link l = new Link();
            l.id = spec.has("id") ? Store.str(spec, "id") : String.format("l%08x%015x",
                    System.currentTimeMillis() / 1000, ++counter);
            l.type = Store.str(spec, "type");
            l.title = Store.str(spec, "title");
            l.url = Store.str(spec, "url");
            l.creator = Store.str(spec, "creator");
            l.createTime = l.updateTime = System.currentTimeMillis();
            l.members.addAll(Store.ids(spec.get("participants")));
            l.admins.addAll(Store.ids(spec.get("admins")));
            links.put(l.id, l);
            for (String m : l.members) {
                store.deliver(m, l.id, List.of(addEvent(l, m)));
            }
            return l;
        }
    }

    /**
     * The events that bring a client holding the given links ({eid, utime, type 10}) up to date: 51
     * for a link it lacks, 52 for one changed since, 53 for one it is no longer in.
     */
    List<JsonObject> sync(String userId, JsonArray entities) {
        Map<String, Long> held = new HashMap<>();
        for (JsonElement e : entities) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("type") && o.get("type").getAsInt() == 10) {
                held.put(Store.str(o, "eid"), o.has("utime") ? o.get("utime").getAsLong() : 0);
            }
        }
        List<JsonObject> events = new ArrayList<>();
        for (Link l : links.values()) {
            Long utime = held.remove(l.id);
            if (!l.members.contains(userId)) {
                if (utime != null) {
                    events.add(deleteEvent(l.id));
                }
            } else if (utime == null) {
                events.add(addEvent(l, userId));
            } else if (utime < l.updateTime) {
                events.add(updateEvent(l, userId));
            }
        }
        for (String gone : held.keySet()) {
            events.add(deleteEvent(gone));
        }
        return events;
    }

    /** GET, POST (info, members, admins; multipart: icon) and DELETE of /rest/apis/url/{id}. */
    boolean route(HttpRoutes.Call c, String me) throws IOException {
        JsonObject answer = HttpRoutes.ok();
        if (c.is("GET", "/rest/apis/url/*")) {
            answer.add("ue", ueJson(link(me, c.args[0]), me));
        } else if (c.is("GET", "/rest/apis/url/*/lastadmin")) {
            Link l = link(me, c.args[0]);
            answer.addProperty("lastAdmin", l.admins.equals(Set.of(me)) && l.members.size() > 1);
        } else if (c.is("POST", "/rest/apis/url/*") && c.multipart()) {
            Link l = admin(me, c.args[0]);
            for (FileUpload f : c.parts(new HashMap<>())) {
                try {
                    // the app sends the icon in two sizes; the first part is the big one
                    if (l.iconRid == null || f.getName().contains("200")) {
                        l.iconRid = store.putFile(me, f.getFilename(), f.getContentType(), f.get());
                    }
                } finally {
                    f.release();
                }
            }
            changed(l);
            answer.add("ue", ueJson(l, me));
        } else if (c.is("POST", "/rest/apis/url/*")) {
            answer.add("ue", ueJson(update(admin(me, c.args[0]), c.json()), me));
        } else if (c.is("DELETE", "/rest/apis/url/*/terminate")) {
            Link l = admin(me, c.args[0]);
            links.remove(l.id);
            for (String m : l.members) {
                store.deliver(m, l.id, List.of(deleteEvent(l.id)));
            }
        } else if (c.is("DELETE", "/rest/apis/url/*")) {
            Link l = link(me, c.args[0]);
            String t = c.param("t");
            remove(l, Set.of(me));
            for (String a : t == null || t.isEmpty() ? new String[0] : t.split(",")) {
                if (l.members.contains(a)) {
                    l.admins.add(a);
                }
            }
            changed(l);
        } else {
            return false;
        }
        c.json(answer);
        return true;
    }

    /**
     * {auids} names the admins; {aug, au} adds and {rug, ru} removes members (users and the users of
     * groups); otherwise {title, url, icon} change.
     */
    private Link update(Link l, JsonObject body) {
        if (body.has("auids")) {
            Set<String> admins = new LinkedHashSet<>(Store.ids(body.get("auids")));
            admins.retainAll(l.members);
            if (admins.isEmpty()) {
                throw new Store.Fail(Store.BAD_REQUEST, "A link needs an admin among its members");
            }
            l.admins.clear();
            l.admins.addAll(admins);
        } else if (body.has("au") || body.has("aug")) {
            Set<String> added = store.userIds(body.get("au"), body.get("aug"));
            added.removeAll(l.members);
            l.members.addAll(added);
            for (String m : added) {
                store.deliver(m, l.id, List.of(addEvent(l, m)));
            }
        } else if (body.has("ru") || body.has("rug")) {
            remove(l, store.userIds(body.get("ru"), body.get("rug")));
        } else {
            String title = Store.str(body, "title");
            if (title != null && title.trim().isEmpty()) {
                throw new Store.Fail(Store.BAD_REQUEST, "The title is empty");
            }
            l.title = title != null ? title : l.title;
            l.url = body.has("url") ? Store.str(body, "url") : l.url;
        }
        changed(l);
        return l;
    }

    private void remove(Link l, Set<String> removed) {
        for (String m : removed) {
            if (l.members.remove(m)) {
                l.admins.remove(m);
                store.deliver(m, l.id, List.of(deleteEvent(l.id)));
            }
        }
        if (l.members.isEmpty()) {
            links.remove(l.id);
        }
    }

    /** The members are told what changed (event 52). */
    private void changed(Link l) {
        l.updateTime = System.currentTimeMillis();
        for (String m : l.members) {
            store.deliver(m, l.id, List.of(updateEvent(l, m)));
        }
    }

    private Link link(String me, String id) {
        Link l = links.get(id);
        if (l == null || !l.members.contains(me)) {
            throw new Store.Fail(Store.NOT_FOUND, "The link does not exist or you are not in it");
        }
        return l;
    }

    private Link admin(String me, String id) {
        Link l = link(me, id);
        if (!l.admins.contains(me)) {
            throw new Store.Fail(Store.FORBIDDEN, "Only an admin may change this link");
        }
        return l;
    }

    // ------------------------------------------------------------------ JSON views

    /** The link as the viewer sees it (UrlEntity keys). */
    JsonObject ueJson(Link l, String viewer) {
        JsonObject ue = new JsonObject();
        ue.addProperty("id", l.id);
        ue.addProperty("type", l.type);
        ue.addProperty("title", l.title);
        ue.addProperty("url", l.url);
        if (l.iconRid != null) {
            ue.addProperty("icon", "/rest/acweb/resource/download/" + l.iconRid);
        }
        ue.addProperty("createTime", l.createTime);
        ue.addProperty("updateTime", l.updateTime);
        ue.addProperty("launchTime", l.createTime);
        ue.add("creator", store.simpleUser(store.users.get(l.creator)));
        JsonArray parts = new JsonArray();
        for (String m : l.members) {
            parts.add(store.userJson(store.users.get(m)));
        }
        ue.add("participants", parts);
        JsonArray admins = new JsonArray();
        for (String a : l.admins) {
            admins.add(store.simpleUser(store.users.get(a)));
        }
        ue.add("adminUserIds", admins);
        ue.add("perm", perm(l, viewer));
        return ue;
    }

    /** What the viewer may do (UrlEntity.Permission keys): admins change it, everyone may leave it. */
    private static JsonObject perm(Link l, String viewer) {
        int admin = l.admins.contains(viewer) ? 1 : 0;
        JsonObject p = new JsonObject();
        p.addProperty("del", 1);
        p.addProperty("upd", admin);
        p.addProperty("svy", admin);
        p.addProperty("view", 1);
        p.addProperty("adm", admin);
        p.addProperty("par", admin);
        p.addProperty("vpar", 1);
        p.addProperty("spbd", 1);
        return p;
    }

    private JsonObject addEvent(Link l, String viewer) {
        JsonObject ev = Store.event(51);
        ev.add("url", ueJson(l, viewer));
        ev.addProperty("admin", l.admins.contains(viewer));
        return ev;
    }

    /** Event 52: the link's changeable fields. */
    private JsonObject updateEvent(Link l, String viewer) {
        JsonObject ev = Store.event(52), ue = ueJson(l, viewer);
        ev.addProperty("ueid", l.id);
        for (String k : new String[]{"title", "url", "icon", "updateTime", "perm"}) {
            if (ue.has(k)) {
                ev.add(k, ue.get(k));
            }
        }
        return ev;
    }

    private static JsonObject deleteEvent(String id) {
        JsonObject ev = Store.event(53);
        ev.addProperty("ueid", id);
        return ev;
    }
}
