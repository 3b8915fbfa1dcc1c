/*
 * Holds one sticker catalog entry (title, path, provider, thumbnail and zip path) as plain strings
 * with getters and setters. fromJsonObject fills it from a Gson object, reading each field under
 * the key of the same name. There is no serializer, so the class only reads JSON.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StickerCatalog {
    private String title;
    private String path;
    private String provider;
    private String thumbnail;
    private String zipPath;

    public StickerCatalog() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    /**
     * Keys read by fromJsonObject; each one equals the name of the field it fills, so the value
     * under "zipPath" goes to zipPath.
     */
    private final String STICKER_TITLE = "title";
    private final String STICKER_PATH = "path";
    private final String STICKER_PROVIDER = "provider";
    private final String STICKER_THUMBNAIL = "thumbnail";
    private final String STICKER_ZIPPATH = "zipPath";

    /**
     * Null input leaves every field untouched. Keys that are missing or hold JSON null are
     * skipped, so earlier values stay in place, and two calls merge two objects with the later
     * values winning. An object value under a key makes getAsString throw.
     */
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !jo.isJsonObject())
            return;

        JsonElement jsonElement = jo.get(STICKER_TITLE);
        if (jsonElement != null && !jsonElement.isJsonNull()) {
            title = jsonElement.getAsString();
        }

        jsonElement = jo.get(STICKER_PATH);
        if (jsonElement != null && !jsonElement.isJsonNull()) {
            path = jsonElement.getAsString();
        }

        jsonElement = jo.get(STICKER_PROVIDER);
        if (jsonElement != null && !jsonElement.isJsonNull()) {
            provider = jsonElement.getAsString();
        }

        jsonElement = jo.get(STICKER_THUMBNAIL);
        if (jsonElement != null && !jsonElement.isJsonNull()) {
            thumbnail = jsonElement.getAsString();
        }

        jsonElement = jo.get(STICKER_ZIPPATH);
        if (jsonElement != null && !jsonElement.isJsonNull()) {
            zipPath = jsonElement.getAsString();
        }
    }
}
