/*
 * The search of the replacement server (see HttpRoutes): a key matched against the users the
 * searcher can see (name, account, e-mail), the groups of the searcher's organisations, the text
 * messages, the documents (Galleries) and the notes and their comments (Notes) of the searcher's
 * chats. GET /rest/apis/search/count?q= answers the totals and the first few of each
 * (SessionModuleImpl.searchMixDataByKeyNew), GET
 * /rest/apis/chat/search/topic?q=content:(k)&o=&l= a page of the messages with their chats, and
 * GET /rest/apis/chat/search/highlights?q=content:k&t=<chat> the words to mark in a chat.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Search {
    /** How many of each kind the count shows; the rest are fetched page by page. */
    private static final int PREVIEW = 3;
    static final Comparator<Store.Msg> NEWEST_FIRST =
            Comparator.comparingLong((Store.Msg m) -> m.time).thenComparingLong(m -> m.seq).reversed();

    private Search() {
    }

    static boolean route(HttpRoutes r, HttpRoutes.Call c, String me) {
        Store store = r.store;
        JsonObject answer = HttpRoutes.ok();
        if (c.is("GET", "/rest/apis/search/count")) {
            String key = key(c.param("q"));
            List<Store.User> users = new ArrayList<>();
            int accounts = 0;
            for (Store.User u : store.visibleUsers(me)) {
                if (Store.matches(u, key, false)) {
                    users.add(u);
                    accounts += Store.matches(u, key, true) ? 1 : 0;
                }
            }
            List<JsonObject> groups = r.groupHits(me, key);
            List<Store.Msg> topics = messages(store, me, key);
            List<Store.Msg> documents = Galleries.documents(store, me, key, null, null, null);
            answer.addProperty("userTotal", users.size());
            answer.addProperty("accountTotal", accounts);
            answer.add("users", r.users(HttpRoutes.page(users, 0, PREVIEW)));
            answer.addProperty("userGroupTotal", groups.size());
            answer.add("groups", HttpRoutes.array(HttpRoutes.page(groups, 0, PREVIEW)));
            answer.addProperty("topicTotal", topics.size());
            answer.add("topics", hits(store, me, HttpRoutes.page(topics, 0, PREVIEW)));
            answer.addProperty("docTotal", documents.size());
            answer.add("documents", hits(store, me, HttpRoutes.page(documents, 0, PREVIEW)));
            List<JsonObject> notes = store.notes.search(me, key);
            answer.addProperty("noteTotal", notes.size());
            answer.add("notes", HttpRoutes.array(HttpRoutes.page(notes, 0, PREVIEW)));
        } else if (c.is("GET", "/rest/apis/chat/search/topic")) {
            List<Store.Msg> found = HttpRoutes.page(messages(store, me, key(c.param("q"))), c.intParam("o", 0),
                    c.intParam("l", 20));
            Set<Store.Chat> chats = new LinkedHashSet<>();
            for (Store.Msg m : found) {
                chats.add(store.chats.get(m.teid));
            }
            JsonArray tes = new JsonArray();
            for (Store.Chat chat : chats) {
                JsonObject te = store.teJson(chat, me);
                HttpRoutes.merge(te, store.chatView(chat, me));
                te.remove("te");
                tes.add(te);
            }
            answer.add("topics", hits(store, me, found));
            answer.add("tes", tes);
        } else if (c.is("GET", "/rest/apis/chat/search/highlights")) {
            store.chat(me, c.param("t"));
            JsonArray words = new JsonArray();
            for (String word : key(c.param("q")).split("\\s+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
            answer.add("highlights", words);
        } else {
            return false;
        }
        c.json(answer);
        return true;
    }

    /** The key of q, which comes plain, as content:k or as content:(k); in lower case. */
    static String key(String q) {
        String k = q == null ? "" : q.trim().replaceFirst("^content:", "");
        if (k.startsWith("(") && k.endsWith(")")) {
            k = k.substring(1, k.length() - 1);
        }
        return k.trim().toLowerCase(Locale.ROOT);
    }

    /** Whether the text holds the key. */
    static boolean holds(JsonElement text, String key) {
        return text != null && text.isJsonPrimitive() && text.getAsString().toLowerCase(Locale.ROOT).contains(key);
    }

    /** The text messages of the user's chats that hold the key, newest first. */
    private static List<Store.Msg> messages(Store store, String me, String key) {
        List<Store.Msg> found = new ArrayList<>();
        for (Store.Chat chat : store.chats.values()) {
            for (Store.Msg m : chat.msgs) {
                if (chat.members.contains(me) && !m.recalled && "text".equals(m.type) && holds(m.content, key)) {
                    found.add(m);
                }
            }
        }
        found.sort(NEWEST_FIRST);
        return found;
    }

    /** Messages as search hits: the message with its chat's title and icon. */
    static JsonArray hits(Store store, String me, List<Store.Msg> msgs) {
        JsonArray a = new JsonArray();
        for (Store.Msg m : msgs) {
            JsonObject hit = store.topicJson(m);
            JsonObject te = store.teJson(store.chats.get(m.teid), me);
            hit.addProperty("indexType", "topic");
            hit.add("title", te.get("title"));
            if (te.has("icon")) {
                hit.add("icon", te.get("icon"));
            }
            hit.addProperty("deleted", false);
            a.add(hit);
        }
        return a;
    }
}
