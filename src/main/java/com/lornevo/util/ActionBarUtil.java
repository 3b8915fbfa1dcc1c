/*
 * Static helpers for an android.app.ActionBar; the up-indicator setter is the only one that
 * changes anything.
 */
package com.lornevo.util;

import android.app.ActionBar;
import android.content.Context;
import android.os.Build;

public class ActionBarUtil {


    /**
     * 设置ActionBar的返回指示图标
     * @param actionBar
     * @param stringRid
     */
    public static void setHomeAsUpIndicatorLogic(ActionBar actionBar, int stringRid){

        // A null bar or a non-positive resource id is ignored.
        if (actionBar == null || stringRid <= 0) {
            return;
        }

        // setHomeAsUpIndicator(int) exists from API 18 (JELLY_BEAN_MR2), so older devices keep the
        // default indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            actionBar.setHomeAsUpIndicator(stringRid);
        }	
    }


    /**
     * 目前不设置ActionBar的背景
     * @param actionBar
     * @param context
     */
    public static void setBackgroundDrawable(ActionBar actionBar,Context context){
    }
}
