/*
 * The stickers of the replacement server (see HttpRoutes): sticker suits in categories, each some
 * pictures and a zip of them, and the suits each user has added. The suits are written at start,
 * their pictures placeholders of one solid shape each. The routes under /rest/apis/sticker/ are
 * those of SessionModuleImpl, StickerServcie and the shop's download (StickerSuitDownLoadWorker):
 * categories; suits and suits/<category> (?o=&l=); mine; suit/<id>; POST and DELETE mine/<id>;
 * the zip at suit/download/<id> and at suit/obtain-and-download/<id>, which adds the suit to the
 * user's first; <suitId>/image/<rid>, a picture or the thumbnail.
 */
package chatserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Stickers {
    private static final int SIZE = 120;

    /** A suit: its JSON (all but "mine"), its category and the files it serves. */
    private static final class Suit {
        final JsonObject json = new JsonObject();
        final String category;
        final Set<String> rids = new LinkedHashSet<>();

        Suit(String category) {
            this.category = category;
        }
    }

    private final Store store;
    private final JsonArray categories = new JsonArray();
    private final Map<String, Suit> suits = new LinkedHashMap<>();
    /** User id → the ids of the suits the user has added. */
    private final Map<String, Set<String>> mine = new HashMap<>();

    Stickers(Store store) {
        this.store = store;
        JsonObject category = new JsonObject();
        category.addProperty("id", "shapes");
        category.addProperty("name", "Shapes");
        categories.add(category);
        Map<String, Color> colours = new LinkedHashMap<>();
        colours.put("red", new Color(0xD32F2F));
        colours.put("green", new Color(0x388E3C));
        colours.put("blue", new Color(0x1976D2));
        colours.put("orange", new Color(0xF57C00));
        suit("s100", "shapes", "Dots", "Round dots in four colours", colours, true);
        suit("s101", "shapes", "Blocks", "Square blocks in four colours", colours, false);
    }

    boolean route(HttpRoutes.Call c, String me) {
        if (!c.path.startsWith("/rest/apis/sticker/")) {
            return false;
        }
        Set<String> own = mine.computeIfAbsent(me, k -> new LinkedHashSet<>());
        // the shop asks with l=0 (StickerListDataSource never sets its load size): no limit then
        int o = c.intParam("o", 0), l = c.intParam("l", 0) > 0 ? c.intParam("l", 0) : Integer.MAX_VALUE;
        JsonObject answer = HttpRoutes.ok();
        if (c.is("GET", "/rest/apis/sticker/categories")) {
            answer.add("categories", categories);
        } else if (c.is("GET", "/rest/apis/sticker/suits")) {
            answer.add("suits", json(HttpRoutes.page(new ArrayList<>(suits.keySet()), o, l), own));
        } else if (c.is("GET", "/rest/apis/sticker/suits/*")) {
            List<String> ids = new ArrayList<>();
            suits.forEach((id, suit) -> {
                if (suit.category.equals(c.args[0])) {
                    ids.add(id);
                }
            });
            answer.add("suits", json(HttpRoutes.page(ids, o, l), own));
        } else if (c.is("GET", "/rest/apis/sticker/mine")) {
            answer.add("suits", json(new ArrayList<>(own), own));
        } else if (c.is("GET", "/rest/apis/sticker/suit/*")) {
            answer.add("suit", json(List.of(suit(c.args[0])), own).get(0));
        } else if (c.is("POST", "/rest/apis/sticker/mine/*")) {
            own.add(suit(c.args[0]));
        } else if (c.is("DELETE", "/rest/apis/sticker/mine/*")) {
            own.remove(suit(c.args[0]));
        } else if (c.is("GET", "/rest/apis/sticker/suit/download/*")
                || c.is("GET", "/rest/apis/sticker/suit/obtain-and-download/*")) {
            String id = suit(c.args[0]);
            if (c.path.contains("obtain")) {
                own.add(id);
            }
            JsonObject suit = suits.get(id).json;
            c.file(store.files.get(suit.get("zipResourceId").getAsString()), suit.get("name").getAsString() + ".zip");
            return true;
        } else if (c.is("GET", "/rest/apis/sticker/*/image/*")) {
            boolean served = suits.get(suit(c.args[0])).rids.contains(c.args[1]);
            c.file(served ? store.files.get(c.args[1]) : null, null);
            return true;
        } else {
            return false;
        }
        c.json(answer);
        return true;
    }

    /** The id of a suit that exists. */
    private String suit(String id) {
        if (!suits.containsKey(id)) {
            throw new Store.Fail(Store.NOT_FOUND, "There is no sticker suit " + id);
        }
        return id;
    }

    private JsonArray json(List<String> ids, Set<String> own) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject j = suits.get(id).json.deepCopy();
            j.addProperty("mine", own.contains(id));
            a.add(j);
        }
        return a;
    }

    /** A suit of a picture of each colour, all circles or all squares, and the zip of them. */
    private void suit(String id, String category, String name, String desc, Map<String, Color> colours,
                      boolean round) {
        Suit suit = new Suit(category);
        JsonArray stickers = new JsonArray();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, Color> colour : colours.entrySet()) {
                String title = name.toLowerCase() + "-" + colour.getKey() + ".png";
                byte[] png = png(colour.getValue(), round);
                String rid = store.putFile(null, title, "image/png", png);
                suit.rids.add(rid);
                out.putNextEntry(new ZipEntry(title));
                out.write(png);
                out.closeEntry();
                JsonObject sticker = new JsonObject();
                sticker.addProperty("id", id + "_" + title);
                sticker.addProperty("rid", rid);
                JsonArray size = new JsonArray();
                size.add(SIZE);
                size.add(SIZE);
                sticker.add("s", size);
                sticker.addProperty("suitid", id);
                sticker.addProperty("title", title);
                stickers.add(sticker);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] bytes = zip.toByteArray();
        suit.json.addProperty("id", id);
        suit.json.addProperty("name", name);
        suit.json.addProperty("desc", desc);
        suit.json.addProperty("thumbnail", suit.rids.iterator().next());
        suit.json.addProperty("zipResourceId", store.putFile(null, name + ".zip", "application/zip", bytes));
        suit.json.addProperty("zipSize", bytes.length);
        suit.json.add("stickers", stickers);
        suits.put(id, suit);
    }

    private static byte[] png(Color colour, boolean round) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        if (round) {
            g.fillOval(8, 8, SIZE - 16, SIZE - 16);
        } else {
            g.fillRect(16, 16, SIZE - 32, SIZE - 32);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
