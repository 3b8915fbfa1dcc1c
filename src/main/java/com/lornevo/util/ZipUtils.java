package com.lornevo.util;

import com.lornevo.data.StickerSortInfo;

import org.util.SortedMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Unpacks the sticker zips. A suit's zip holds its stickers under their titles; unpacked, each
 * one is named by its resource id and suffix (rid + ".png"), the name the chat and the sticker
 * bar look for.
 */
public class ZipUtils {
    private static final int BUFFER_SIZE = 8192;

    public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        upZipFile(zipFile, folderPath, null);
    }

    public static void upZipFile(File zipFile, String folderPath, SortedMap<String, StickerSortInfo> sortList)
            throws ZipException, IOException {
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folderPath);
        }
        String folderCanonical = folder.getCanonicalPath() + File.separator;
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                String name = new File(entry.getName()).getName();
                File target = new File(folder, targetName(name, sortList));
                // entries naming a place outside the folder are skipped
                if (!target.getCanonicalPath().startsWith(folderCanonical)) {
                    continue;
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }

    private static String targetName(String entryName, SortedMap<String, StickerSortInfo> sortList) {
        if (sortList != null) {
            for (StickerSortInfo info : sortList.values()) {
                if (info != null && entryName.equals(info.getTitle()) && info.getRid() != null) {
                    return info.getRid() + (info.getSuffix() != null ? info.getSuffix() : "");
                }
            }
        }
        return entryName;
    }
}
