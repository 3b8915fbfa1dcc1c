/*
 * Points the account module at a fixed account server and picks the token that identifies this
 * device to it. getJudgedAcuToken prefers the FCM push token saved in preferences, prefixed with
 * "FCM_", and otherwise returns the runtime device token while an asynchronous FCM token fetch
 * starts. getLatestUpdatedAcuToken returns the last saved acu token, or the device token when none
 * is saved.
 */
package com.lornevo.util;

import android.text.TextUtils;
import android.util.Log;

import com.lornevo.hailstorm.push.FCMPushUtil;
import com.lornevo.hailstorm.push.PushUtil;

public class ConfUtil {

	private static final String TAG = "ConfUtil";


	private static final String ACCOUNT_SERVER_URL = "https://accounts.example";

	public static void initConf() {
		Log.d(TAG, "initConf: accountUrl == " + ACCOUNT_SERVER_URL);
		Conf.setAccountServer(ACCOUNT_SERVER_URL);
	}

	// 获取acutoken : 有FCM token时为 "FCM_"+FCM token, 否则为设备token
	public static String getJudgedAcuToken() {
		String acuToken = com.lornevo.runtime.Runtime.getInstance().getDeviceToken();
		PushUtil.isChinaSimService();
		String fcmPushToken = FCMPushUtil.getFCMPushTokenFromSp();

		if (!TextUtils.isEmpty(fcmPushToken)){
			// A saved FCM token "abc" yields "FCM_abc", and the device token is then discarded.
			acuToken = "FCM_"+fcmPushToken;
			LogEx.d(TAG, "getAcuToken: fcmPushToken : "+ fcmPushToken );
		} else {
			//没有fcm token时，会从fcm异步重新获取一次token
			FCMPushUtil.getFCMPushTokenAsync();
		}

		return acuToken;
	}

	// 获取最近一次更新的acutoken，为空时使用设备token代替
	public static String getLatestUpdatedAcuToken(){

		String acuToken = PushUtil.getLatestUpdatedAcuTokenFromSp();
		// An empty or missing saved token falls back to the device token, so the caller still gets
		// a value when the device token is set.
		if (TextUtils.isEmpty(acuToken)){
			Log.d(TAG, "getLatestUpdatedAcuToken: getLatestUpdatedAcuTokenFromSp == null !! will use uuid replace");

			acuToken = com.lornevo.runtime.Runtime.getInstance().getDeviceToken();
		}

		Log.d(TAG, "getLatestUpdatedAcuToken: token == " + acuToken);

		return acuToken;

	}
}
