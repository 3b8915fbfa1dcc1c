/*
 * Reads the chat font size preference once, at construction, and maps it to a text size that
 * setFontSize applies to TextViews.
 */
package com.lornevo.activities.view.data;

import android.util.TypedValue;
import android.widget.TextView;

import com.lornevo.activities.ChatSettingActivity;

import org.command.CommandCenter;
import org.exception.MException;

public class FontUtil {

	private final int FONTSIZE_SMALL = 11;
	private final int FONTSIZE_MEDIUM = 17;
	private final int FONTSIZE_LARGE = 25;

	/**
	 * Stays 17 when the lookup throws MException or returns none of the three settings.
	 */
	private int viewFontSize = FONTSIZE_MEDIUM;

	public FontUtil() {
		init();
	}

	private void init() {
		Integer size;
		try {
			size = (Integer) CommandCenter.getInstance().executeCommand(
					"/lornevo/IPreferenceModule/getChatFontSize");
			// The large setting maps to 25 sp and the small setting to 11 sp.
			if (size.equals(ChatSettingActivity.CHAT_FONT_SIZE_MEDIUM)) {
				viewFontSize = FONTSIZE_MEDIUM;
			} else if (size.equals(ChatSettingActivity.CHAT_FONT_SIZE_LARGE)) {
				viewFontSize = FONTSIZE_LARGE;
			} else if (size.equals(ChatSettingActivity.CHAT_FONT_SIZE_SMALL)) {
				viewFontSize = FONTSIZE_SMALL;
			}
		} catch (MException e) {
			e.printStackTrace();
		}
	}

	public void setFontSize(TextView tv) {
		// Scaled pixels, so the system font scale still applies.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewFontSize);
	}

}
