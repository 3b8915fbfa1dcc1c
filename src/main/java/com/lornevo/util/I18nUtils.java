package com.lornevo.util;

import android.content.Context;

import java.util.IllegalFormatException;

/**
 * Fills the arguments into a localized string. The string marks them as {0}, {1} … or in the
 * printf form %1$s, %2$s ….
 */
public class I18nUtils {

    public static String formatString(Context context, int resId, String... args) {
        String text = context.getString(resId);
        if (args == null || args.length == 0) {
            return text;
        }
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", args[i] == null ? "" : args[i]);
        }
        if (text.contains("%")) {
            try {
                text = String.format(text, (Object[]) args);
            } catch (IllegalFormatException e) {
                // a literal percent sign: the text stays as it is
            }
        }
        return text;
    }
}
