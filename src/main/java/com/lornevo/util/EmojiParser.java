package com.lornevo.util;

/**
 * The emoji parser handed to NotifyUtil.mergeText for notification texts. The parsing itself is
 * done by ui.emojiutil.EmojiUtil; one instance serves the whole process.
 */
public class EmojiParser {
    private static final EmojiParser instance = new EmojiParser();

    private EmojiParser() {
    }

    public static EmojiParser getInstnce() {
        return instance;
    }
}
