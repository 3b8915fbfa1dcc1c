package com.lornevo.storage;

import android.content.SharedPreferences;

import com.lornevo.intercepter.StorageIntercepter.AcuMethod;

import java.util.Map;

/**
 * Serves the preference module from the config preferences: the message sound and vibration
 * switches, also kept in Runtime's preference map under "sound" and "vibration", and the chat
 * font size (1 small, 2 medium, 3 large). The module's own methods do nothing, so they are not
 * invoked.
 */
public class PreferenceStorage extends SharePreferenceStorage {

    private static final String KEY_SOUND = "sound";
    private static final String KEY_VIBRATION = "vibration";
    private static final String KEY_FONTSIZE = "chatFontSize";
    private static final int FONTSIZE_MEDIUM = 2;

    @Override
    public Object handleCommand(Object proxy, AcuMethod method, Object[] args) throws Throwable {
        String name = method.getName();
        SharedPreferences sp = getConfigSharedPreferences();
        Map<String, Object> preference = com.lornevo.runtime.Runtime.getInstance().getPreference();
        if (name.equals("enableSound") || name.equals("disableSound")) {
            boolean on = name.equals("enableSound");
            sp.edit().putBoolean(KEY_SOUND, on).apply();
            preference.put(KEY_SOUND, on);
        } else if (name.equals("enableVibration") || name.equals("disableVibration")) {
            boolean on = name.equals("enableVibration");
            sp.edit().putBoolean(KEY_VIBRATION, on).apply();
            preference.put(KEY_VIBRATION, on);
        } else if (name.equals("loadSoundPrefer2Runtime")) {
            preference.put(KEY_SOUND, sp.getBoolean(KEY_SOUND, true));
            preference.put(KEY_VIBRATION, sp.getBoolean(KEY_VIBRATION, true));
        } else if (name.equals("getChatFontSize")) {
            return sp.getInt(KEY_FONTSIZE, FONTSIZE_MEDIUM);
        } else if (name.equals("setChatFontSize")) {
            sp.edit().putInt(KEY_FONTSIZE, (Integer) args[0]).apply();
        } else {
            return method.invoke(proxy, args);
        }
        return null;
    }

    /**
     * The settings belong to the device, not to the account.
     */
    @Override
    public void reset() {
    }
}
