/*
 * Sets the action bar's home-as-up icon from a drawable resource id, skipping a null bar, a
 * non-positive id and platforms before API 18.
 */
package com.lornevo.activities.base;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.ActionBar;

public class AppBarNewUtil {

	public static void setHomeAsUpIndicatorLogic(ActionBar actionBar, int dRid) {
		if (actionBar != null && dRid > 0 &&
				Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			actionBar.setHomeAsUpIndicator(dRid);
		}
	}

	public static void setBackgroundDrawable(ActionBar actionBar, Context context) {
	}
}
