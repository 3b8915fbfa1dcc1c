package com.lornevo.util;

import android.text.TextUtils;

import com.lornevo.data.SimpleUser;
import com.lornevo.runtime.Runtime;

/**
 * Whether a logged-in account is in memory, so the push connection may start.
 */
public class AccountUtils {

    public static boolean isUserIntegrate() {
        SimpleUser user = Runtime.getInstance().getCurrentUser();
        return user != null && !TextUtils.isEmpty(user.getId());
    }

    public static boolean isSidExist() {
        return !TextUtils.isEmpty(Runtime.getInstance().getSid());
    }
}
