/*
 * Represents a downloadable sticker suit: its metadata, whether the user has added it, its
 * download progress and its stickers as StickerSortInfo entries keyed by their derived id.
 * fromJsonObject reads an object whose stickers sit under "stickers", or, if that key is absent,
 * one whose stickers sit under "sortList". toJsonObject writes the "sortList" form, so its own
 * output is read back through that second branch. progress is never serialized, and stickersJson
 * is only captured on read.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

import org.util.SortedMap;

public class StickerSuit implements Serializable {
    private static final long serialVersionUID = 8055253286261273021L;
    private static final String FIELD_ID = "id";
    /**
     * The title is read from and written to the "name" key, not "title".
     */
    private static final String FIELD_TITLE = "name";
    private static final String FIELD_DESC = "desc";
    private static final String FIELD_THUMBNAIL = "thumbnail";
    private static final String FIELD_ZIPSIZE = "zipSize";
    private static final String FIELD_ZIPRID = "zipResourceId";
    private static final String FIELD_MINE = "mine";
    private static final String FIELD_STICKERS = "stickers";
    private static final String FIELD_SORTLIST = "sortList";
    public static final String RECENT_ID = "recent";

    private String id; // 表示表情集合的ID

    private String thumbnail; // 表示该表情集合的缩略图路径

    private String title; // 表示表情集合的名称

    private String desc; // 表示表情集合的描述信息

    private Long zipSize; // zip包的大小

    private String zipRid; // zip包的资源ID

    private boolean isMine = false; // 是否已经加入到我的

    private String stickersJson; // 表情列表的json字符串

    private int progress; // 表情包下载进度

    /**
     * Starts empty, and fromJsonObject adds to it without clearing, so parsing twice into one
     * instance accumulates entries.
     */
    private SortedMap<String, StickerSortInfo> sortList = new SortedMap<>();// 某个zip包里的表情列表


    /**
     * Never returns null: a missing id reads as an empty string.
     */
    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * A missing title reads as a single space, not an empty string.
     */
    public String getTitle() {
        return title == null ? " " : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getZipSize() {
        return zipSize;
    }

    public void setZipSize(Long zipSize) {
        this.zipSize = zipSize;
    }

    public String getZipRid() {
        return zipRid;
    }

    public void setZipRid(String zipRid) {
        this.zipRid = zipRid;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean mine) {
        isMine = mine;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public SortedMap<String, StickerSortInfo> getSortList() {
        return sortList;
    }

    public void setSortList(SortedMap<String, StickerSortInfo> sortList) {
        this.sortList = sortList;
    }


    public String getStickersJson() {
        return stickersJson;
    }

    public void setStickersJson(String stickersJson) {
        this.stickersJson = stickersJson;
    }

    /**
     * Null input is ignored. Each scalar key overwrites its field only when present, so absent
     * keys keep earlier values.
     */
    public void fromJsonObject(JsonObject jo) {
        if (jo == null)
            return;


        JsonElement jsonElement = jo.get(FIELD_ID);
        if (null != jsonElement) {
            id = jsonElement.getAsString();
        }

        jsonElement = jo.get(FIELD_TITLE);
        if (null != jsonElement) {
            title = jsonElement.getAsString();
        }

        jsonElement = jo.get(FIELD_DESC);
        if (null != jsonElement) {
            desc = jsonElement.getAsString();
        }

        jsonElement = jo.get(FIELD_THUMBNAIL);
        if (null != jsonElement) {
            thumbnail = jsonElement.getAsString();
        }

        jsonElement = jo.get(FIELD_ZIPRID);
        if (null != jsonElement) {
            zipRid = jsonElement.getAsString();
        }

        jsonElement = jo.get(FIELD_ZIPSIZE);
        if (null != jsonElement) {
            // Parsed with getAsLong, so both a JSON number and a numeric string such as "1024" are
            // accepted.
            zipSize = jsonElement.getAsLong();
        }

        jsonElement = jo.get(FIELD_MINE);
        if (null != jsonElement) {
            isMine = jsonElement.getAsBoolean();
        }


        jsonElement = jo.get(FIELD_STICKERS);
        if (jsonElement != null && jsonElement.isJsonArray()) {
            // The raw array text is stored before the entries are parsed, so stickersJson holds
            // the list as received.
            stickersJson = jsonElement.toString();
            JsonArray jsonPersonArray = jsonElement.getAsJsonArray();
            for (int i = 0; i < jsonPersonArray.size(); i++) {
                jsonElement = jsonPersonArray.get(i);
                StickerSortInfo sortInfo = new StickerSortInfo();
                sortInfo.fromJsonObject(jsonElement.getAsJsonObject());
                // Entries are keyed by getId(), which is suitId plus "_" plus title, not by the
                // "id" value in the JSON.
                sortList.put(sortInfo.getId(), sortInfo);
            }
        }

        // fall back to the stored sort list when no sticker array was given
        if (jsonElement == null) {
            // Reached only when the "stickers" key is absent. If it is present, jsonElement still
            // holds that value or the last array element, so a non-array or empty "stickers" value
            // also skips this branch.
            jsonElement = jo.get(FIELD_SORTLIST);
            if (jsonElement != null && jsonElement.isJsonArray()) {
                JsonArray jsonPersonArray = jsonElement.getAsJsonArray();
                for (int i = 0; i < jsonPersonArray.size(); i++) {
                    jsonElement = jsonPersonArray.get(i);
                    StickerSortInfo sortInfo = new StickerSortInfo();
                    sortInfo.fromJsonObject(jsonElement.getAsJsonObject());
                    sortList.put(sortInfo.getId(), sortInfo);
                }
            }
        }
    }

    /**
     * Writes the non-null scalar fields, the sticker list under "sortList" rather than "stickers",
     * and isMine every time; stickersJson and progress are not written.
     */
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();

        if (id != null)
            jsonObject.addProperty(FIELD_ID, id);

        if (title != null)
            jsonObject.addProperty(FIELD_TITLE, title);

        if (desc != null)
            jsonObject.addProperty(FIELD_DESC, desc);

        if (thumbnail != null)
            jsonObject.addProperty(FIELD_THUMBNAIL, thumbnail);

        if (zipRid != null)
            jsonObject.addProperty(FIELD_ZIPRID, zipRid);

        if (zipSize != null)
            jsonObject.addProperty(FIELD_ZIPSIZE, zipSize);

        if (sortList != null && sortList.size() > 0) {
            JsonArray array = new JsonArray();
            // Calls sortList.get with each index from 0 to size()-1 and converts the result with
            // StickerSortInfo.toJsonObject.
            for (int i = 0; i < sortList.size(); i++) {
                array.add(sortList.get(i).toJsonObject());
            }

            jsonObject.add(FIELD_SORTLIST, array);
        }

        jsonObject.addProperty(FIELD_MINE, isMine);

        return jsonObject;
    }

    @Override
    public String toString() {
        return "StickerSuit{" +
                "id='" + id + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", zipSize=" + zipSize +
                ", zipRid='" + zipRid + '\'' +
                ", isMine=" + isMine +
                ", stickersJson='" + stickersJson + '\'' +
                ", progress=" + progress +
                ", sortList=" + sortList +
                '}';
    }
}
