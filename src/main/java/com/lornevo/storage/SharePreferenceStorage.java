package com.lornevo.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Storage kept in SharedPreferences: "lornevoUser" holds the signed-in account and is cleared at
 * logout, "config" holds the device's settings, which outlive the account.
 */
public abstract class SharePreferenceStorage implements Storage {

    public static SharedPreferences getSharedPreferences() {
        return com.lornevo.runtime.Runtime.getInstance().getContext()
                .getSharedPreferences("lornevoUser", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getConfigSharedPreferences() {
        return com.lornevo.runtime.Runtime.getInstance().getContext()
                .getSharedPreferences("config", Context.MODE_PRIVATE);
    }
}
