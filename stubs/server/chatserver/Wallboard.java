/*
 * The wallboard robot chats of the replacement server (see ChatServer): chats of type
 * robotpost.wallboard (seeded, with the categories of their posts) whose messages are categorised
 * posts, "sortrich" topics with the content SortRichTopic reads ({category, textNode,
 * imageNodeList, videoNodeList, locationNode}). A member posts one with POST
 * /rest/apis/wallboardtopic (MessageModuleImpl.sendWallBoradTopic): multipart "topic" {cat}, "page"
 * (the post's nodes) and its files, each named by the local id that the page uses. The files are
 * kept under new ids, the post reaches every member as event 11, and the answer is {topicId,
 * createTime, idmap: local id → new id}.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.handler.codec.http.multipart.FileUpload;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class Wallboard {
    static final String TYPE = "robotpost.wallboard";

    private Wallboard() {
    }

    static boolean route(HttpRoutes.Call c, Store store, Store.Session s) throws IOException {
        if (!c.is("POST", "/rest/apis/wallboardtopic")) {
            return false;
        }
        Map<String, String> texts = new HashMap<>();
        JsonObject idmap = new JsonObject();
        for (FileUpload f : c.parts(texts)) {
            try {
                idmap.addProperty(f.getName(), store.putFile(s.userId, f.getFilename(), f.getContentType(), f.get()));
            } finally {
                f.release();
            }
        }
        String cat = texts.containsKey("topic") ? Store.str(JsonParser.parseString(texts.get("topic")).getAsJsonObject(), "cat") : null;
        Store.Chat chat = chat(store, s.userId, cat);
        JsonObject content = new JsonObject();
        if (cat != null) {
            content.add("category", category(chat, cat));
        }
        JsonArray images = new JsonArray(), videos = new JsonArray();
        for (JsonElement e : JsonParser.parseString(texts.getOrDefault("page", "[]")).getAsJsonArray()) {
            JsonObject page = e.getAsJsonObject(), node = new JsonObject();
            String type = Store.str(page, "type");
            node.addProperty("type", type);
            if ("description".equals(type)) {
                node.addProperty("desc", Store.str(page, "text"));
                content.add("textNode", node);
            } else if ("image".equals(type) || "video".equals(type)) {
                String rid = rid(idmap, Store.str(page, "src"));
                node.addProperty("id", rid);
                node.addProperty("rid", rid);
                node.addProperty("trid", rid(idmap, Store.str(page, "thumb")));
                for (String k : new String[]{"rw", "rh"}) {
                    if (page.has(k)) {
                        node.add(k, page.get(k));
                    }
                }
                ("image".equals(type) ? images : videos).add(node);
            } else if ("location".equals(type)) {
                for (String k : new String[]{"la", "lo", "name", "address"}) {
                    if (page.has(k)) {
                        node.add(k, page.get(k));
                    }
                }
                content.add("locationNode", node);
            }
        }
        if (images.size() > 0) {
            content.add("imageNodeList", images);
        }
        if (videos.size() > 0) {
            content.add("videoNodeList", videos);
        }
        JsonObject t = new JsonObject();
        t.addProperty("teid", chat.id);
        t.addProperty("type", "sortrich");
        t.add("content", content);
        JsonObject ack = store.send(s.userId, s.terminal, t, null);
        JsonObject answer = HttpRoutes.ok();
        answer.addProperty("topicId", ack.get("id").getAsString());
        answer.add("createTime", ack.get("time"));
        answer.add("idmap", idmap);
        c.json(answer);
        return true;
    }

    /** The user's first wallboard, or the one with the category. */
    private static Store.Chat chat(Store store, String userId, String cat) {
        for (Store.Chat w : store.chats.values()) {
            if (TYPE.equals(w.type) && w.members.contains(userId) && (cat == null || category(w, cat) != null)) {
                return w;
            }
        }
        throw new Store.Fail(Store.NOT_FOUND, "There is no wallboard" + (cat == null ? "" : " with the category " + cat));
    }

    private static JsonElement category(Store.Chat w, String cat) {
        for (JsonElement c : w.categories == null ? new JsonArray() : w.categories) {
            if (cat.equals(Store.str(c.getAsJsonObject(), "cid"))) {
                return c;
            }
        }
        return null;
    }

    /** The new id of an uploaded file, or the id as given when no file came under it. */
    private static String rid(JsonObject idmap, String local) {
        return local != null && idmap.has(local) ? idmap.get(local).getAsString() : local;
    }
}
