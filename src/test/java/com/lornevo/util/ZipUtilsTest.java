package com.lornevo.util;

import com.lornevo.data.StickerSortInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.util.SortedMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A downloaded sticker suit is unpacked under the names the chat and the sticker bar look for:
 * the sticker's rid and suffix.
 */
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void stickersAreNamedByRidAndNothingLeavesTheFolder() throws Exception {
        File zip = tmp.newFile("suit.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (String name : new String[]{"suit/smile.png", "other.gif", "../escape.txt"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        StickerSortInfo smile = new StickerSortInfo();
        smile.fromJsonObject(com.google.gson.JsonParser.parseString(
                "{\"title\":\"smile.png\",\"rid\":\"r1\",\"suitid\":\"s1\"}").getAsJsonObject());
        SortedMap<String, StickerSortInfo> sortList = new SortedMap<String, StickerSortInfo>();
        sortList.put(smile.getId(), smile);
        File folder = new File(tmp.getRoot(), "amimenoji/s1/");

        ZipUtils.upZipFile(zip, folder.getPath() + "/", sortList);

        assertTrue(new File(folder, "r1.png").isFile());
        assertTrue(new File(folder, "other.gif").isFile());
        assertFalse(new File(folder, "smile.png").exists());
        assertFalse(new File(tmp.getRoot(), "amimenoji/escape.txt").exists());
    }
}
