/*
 * The media galleries of the replacement server (see HttpRoutes): the documents of a chat, its
 * image, video and file messages, as GET /rest/apis/chat/search/document?q=&t=&teid=&uid=&o=&l=
 * &sort=&asc= answers them (MessageService.getDocuments, read as MediaFileData), newest first
 * unless asc=true. Without teid they are those of all the user's chats: the search's documents
 * (SessionModuleImpl.SearchDocumentByKey, q=content:(k)), whose name or caption holds the key.
 */
package chatserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class Galleries {
    private static final List<String> TYPES = List.of("image", "video", "file");

    private Galleries() {
    }

    static boolean route(HttpRoutes r, HttpRoutes.Call c, String me) {
        if (!c.is("GET", "/rest/apis/chat/search/document")) {
            return false;
        }
        List<Store.Msg> found = documents(r.store, me, Search.key(c.param("q")), c.param("t"), c.param("teid"),
                c.param("uid"));
        if ("true".equals(c.param("asc"))) {
            Collections.reverse(found);
        }
        JsonObject answer = HttpRoutes.ok();
        answer.add("documents", Search.hits(r.store, me, HttpRoutes.page(found, c.intParam("o", 0), c.intParam("l", 20))));
        c.json(answer);
        return true;
    }

    /**
     * The user's documents whose name or caption holds the key, newest first; only of the given
     * type, chat and author when these are given.
     */
    static List<Store.Msg> documents(Store store, String me, String key, String type, String chatId, String uid) {
        Collection<Store.Chat> chats = given(chatId) ? List.of(store.chat(me, chatId)) : store.chats.values();
        List<Store.Msg> found = new ArrayList<>();
        for (Store.Chat chat : chats) {
            for (Store.Msg m : chat.msgs) {
                if (chat.members.contains(me) && !m.recalled && (given(type) ? type.equals(m.type) : TYPES.contains(m.type))
                        && (!given(uid) || uid.equals(m.user)) && (key.isEmpty() || named(m, key))) {
                    found.add(m);
                }
            }
        }
        found.sort(Search.NEWEST_FIRST);
        return found;
    }

    private static boolean named(Store.Msg m, String key) {
        JsonObject content = m.content.isJsonObject() ? m.content.getAsJsonObject() : new JsonObject();
        return Search.holds(content.get("name"), key) || Search.holds(content.get("caption"), key);
    }

    private static boolean given(String param) {
        return param != null && !param.isEmpty();
    }
}
