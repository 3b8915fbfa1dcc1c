package com.lornevo.activities.manager.dummy;

import java.util.HashMap;
import java.util.Map;

public class StickerConstant {

    /**
     * The sticker list adapter of each shop category, kept so a recreated StickerFragment shows
     * the same list.
     */
    public static final Map<String, StickerListAdapter> sAdapterHashMap = new HashMap<>();
}
