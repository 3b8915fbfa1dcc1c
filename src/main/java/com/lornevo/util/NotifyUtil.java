/*
 * Reads notification settings and prepares data for notifications. The vibration and sound checks
 * each need the master notify switch and their own flag. The new-topic and comment checks also
 * need a logged-in user. mergeText shortens text and runs emoji parsing on it, and
 * getTargetActivity picks the activity to open from the app's top running task.
 */
package com.lornevo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.lornevo.activities.SplashActivity;
import com.lornevo.fragment.AcuMain1Activity;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.emojiutil.EmojiUtil;

import java.util.List;

public class NotifyUtil {
	
	/**
	 * 是否允许通知震动
	 * 
	 * @return
	 */
	public static boolean enableVibration() {
		// False whenever the master switch is off, whatever the vibrate flag says.
		return Runtime.getInstance().getNotifyData().isNotifyOn() && Runtime.getInstance().getNotifyData().isVivrate();
	}

	/**
	 * 是否允许播放通知提示声
	 * 
	 * @return
	 */
	public static boolean enableSound() {
		return Runtime.getInstance().getNotifyData().isNotifyOn() && Runtime.getInstance().getNotifyData().isSound();
	}
	
	
	/**
	 * 终端通知设置开关是否NeedNotifyNewTopicClient
	 */
	public static boolean canNewTopicNotify() {
		// With no logged-in user this is false before the setting is read.
		return DataUtil.getLoginer() != null && DataUtil.isSettingAllowNotify();
	}
	
	/**
	 * 终端 用户“评论业务和飞信”开关设置获取
	 * @param isNoteComment
	 */
	public static boolean canCommentNotify(boolean isNoteComment) {
        return DataUtil.getLoginer() != null && DataUtil.isSettingAllowCommentNotify(isNoteComment);

    }
	
	/**
	 * 合并消息内容<br>
	 * 
	 * @param maxlength
	 *            :合并长度为0取消合并<br>
	 * @return 表情解析后的消息内容<br>
	 */
	static public CharSequence mergeText(CharSequence txt, int maxlength, EmojiParser emojiParser) {
		if (txt != null && maxlength > 0) { // 合并
			// A longer text keeps maxlength - 1 characters. Example: a 10-character text with
			// maxlength 5 keeps the first 4. A maxlength of 0 or less leaves it whole.
			if (txt.length() > maxlength) {
				txt = txt.subSequence(0, maxlength - 1);
			}
		}
		// Null or empty text skips emoji parsing and is returned as is. The emojiParser argument
		// is not used.
		if (!TextUtils.isEmpty(txt)) {
			txt = EmojiUtil.handlerEmojiText(txt, Runtime.getInstance().getContext());
		}
		return txt;
	}
	
	/**
	 * 
	 * @param context
	 * @return 目标Activity
	 */
	public static Class getTargetActivity(Context context) {
		Class targetClass = null;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
		if (am != null) {
			// Only the top task is asked for; the list is empty when the app has no task left
			// (its screens closed, its service still running).
			runningTaskInfos = am.getRunningTasks(1);
		}
		boolean hasTask = runningTaskInfos != null && !runningTaskInfos.isEmpty();
		// When there is no task both names stay null, so the package check below fails and the
		// else branch runs.
		String packageName = hasTask ? runningTaskInfos.get(0).topActivity
				.getPackageName() : null;
		String runningActivity = hasTask ? runningTaskInfos
				.get(0).topActivity.getClassName() : null;
		// 判断包名是否相同
		if (context.getPackageName().equals(packageName)) {
			// 根据类名是否是启动类来区分跳转目标
			if (!SplashActivity.class.getName().equals(runningActivity)) {
				// The result is null only when this app's top activity is SplashActivity; every
				// other case returns AcuMain1Activity.
				targetClass = AcuMain1Activity.class;
			}

		} else { // 处于未运行状态
			if (AppBuffer.isMainActivityAlive) {
				targetClass = AcuMain1Activity.class;
			} else {
				targetClass = AcuMain1Activity.class;
			}
		}
		
		return targetClass;
	}
}
