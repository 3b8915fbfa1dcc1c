package com.lornevo.modules;

import com.lornevo.data.StickerSuit;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.io.File;

import org.command.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Clears the sticker folder at login: a suit folder that no stored suit of the user owns any more
 * (removed, or left by a download cut off before the suit was stored) is deleted.
 */
public class ScanStickerManager {
    private static final String TAG = "ScanStickerManager";

    @SuppressWarnings("unchecked")
    public void scanStickerToRemove() {
        File[] folders = new File(DataUtil.getAmimenojiPath(Utils.getSDAbsPath())).listFiles(File::isDirectory);
        if (folders == null || folders.length == 0) {
            return;
        }
        SortedMap<String, StickerSuit> stored;
        try {
            stored = (SortedMap<String, StickerSuit>) CommandCenter.getInstance()
                    .executeCommand("/lornevo/ISessionModule/getDownloadStickers");
        } catch (MException e) {
            LogEx.e(TAG, "scanStickerToRemove, stored stickers not read: " + e.getMessage());
            return;
        }
        if (stored == null) {
            return;
        }
        for (File folder : folders) {
            if (!stored.containsKey(folder.getName())) {
                LogEx.d(TAG, "scanStickerToRemove delete " + folder.getName());
                Utils.delFolder(folder.getPath());
            }
        }
    }
}
