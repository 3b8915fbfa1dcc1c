package com.lornevo.util;

import android.content.Context;

public class ScreenUtils {

    public static int dp2px(Context context, float dp) {
        return Utils.dip2px(context, dp);
    }
}
