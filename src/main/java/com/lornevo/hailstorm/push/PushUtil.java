/*
 * Keeps the push token the server last accepted in the "sysContant" preferences and decides when a
 * new one must be uploaded. checkNewTokenLogical first fetches country info, then reads the saved
 * FCM token and adds the "FCM_" prefix. It uploads the token only when it differs from the stored
 * value, and on success writes it back through saveLatestAcuToken2Sp, so the next call stops at
 * the comparison. updateNewToken2Server and callServerWhenAppInActive go through CommandCenter
 * instead of HTTP and act in result listeners. isPushServiceWorked checks the stored value against
 * the tokens held by XMPushUtil and FCMPushUtil.
 */
package com.lornevo.hailstorm.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lornevo.http.HttpRuntimeException;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.country.CountryService;
import com.lornevo.http.country.CountyInfo;
import com.lornevo.http.country.TokenRequest;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class PushUtil {
    private static final String TAG = "PushUtil";

    /**
     * Reads the SIM operator code (MCC followed by MNC digits) and gives three outcomes. It
     * returns true when the code is one of the six listed below and false for any other code. It
     * returns null when there is no telephony service or no operator code, so callers must check
     * for null before unboxing.
     */
    public static Boolean isChinaSimService(){
        //Returns the unique subscriber ID, for example, the IMSI for a GSM phone. Return null if it is unavailable.
        Boolean chinaCard = null;
        final Context context = Runtime.getInstance().getContext();
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null && tMgr.getSimOperator() != null){
            String  sim = tMgr.getSimOperator();
            Log.d(TAG, "isChinaSimService: "+sim);
            switch (sim){
                case "46000":
                case "46002":
                case "46007":
                    chinaCard = true;
                    break;
                case "46001":
                    chinaCard =true;
                    break;
                case "46003":
                    chinaCard = true;
                    break;
                default:
                    chinaCard = false;
            }
        }
        return chinaCard;
    }

    /**
     * Uses commit(), which writes synchronously, so the value is stored before the method returns.
     * It is called only after the server accepts a token, and getLatestUpdatedAcuTokenFromSp reads
     * the same key back.
     */
    public static void saveLatestAcuToken2Sp(String token){
        Log.d(TAG, "saveLatestAcuToken2Sp() called with: token = [" + token + "]");
        final Context context = Runtime.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("sysContant", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("latestAcuToken", token);
        editor.commit();
    }

    /**
     * Returns the token last uploaded to the server, or an empty string if none.
     */
    public static String getLatestUpdatedAcuTokenFromSp(){
        final Context context = Runtime.getInstance().getContext();
        SharedPreferences sp = context.getSharedPreferences("sysContant", Context.MODE_PRIVATE);
        String acuToken = sp.getString("latestAcuToken","");
        LogEx.d(TAG, "getLatestUpdatedAcuTokenFromSp() acuToken sp = " + acuToken);
        return acuToken;
    }

    /**
     * Number of network retries used by checkNewTokenLogical. It is static, so every call shares
     * it, and this class only ever increments it.
     */
    private static int count;
    @SuppressLint("CheckResult")
    public static void checkNewTokenLogical(){
        ConfUtil.getJudgedAcuToken();

        final String latestAcuToken = getLatestUpdatedAcuTokenFromSp();
        Logger.t("PushUtil").d("latestAcuToken:" + latestAcuToken);
        final TokenRequest request = new TokenRequest();
        // The country request runs first. Its result is only logged, and its arrival starts the
        // token checks in flatMap. handleResult turns any result code other than 1 into an
        // HttpRuntimeException, which skips the flatMap and reaches the error logger.
        NetClient.create(CountryService.class)
                 .getCountry()
                 .compose(RxHelper.handleResult())
                 .flatMap((CountyInfo countyInfo) -> {
                     Logger.t("UPLOAD_TOKEN").d(countyInfo);

                     String token = FCMPushUtil.getFCMPushTokenFromSp();
                     // With no saved FCM token the chain fails with code 3333 here, without asking
                     // for a token. The async fetch is started only by the check further down.
                     if (TextUtils.isEmpty(token)){
                         return Observable
                                 .error(new HttpRuntimeException(3333, "need to get token async"));
                     } else {
                         // For example, a saved "abc" becomes "FCM_abc", while "FCM_abc" is kept
                         // as it is.
                         if (token!=null && !token.startsWith("FCM_")){
                             token = "FCM_" + token;
                         }
                     }

                     // A saved value of exactly "FCM_" has nothing after the prefix. The method
                     // starts an async token fetch and fails this run with 3333; it does not wait
                     // for the fetch.
                     if (TextUtils.isEmpty(token) || token.equals("FCM_")){
                         FCMPushUtil.getFCMPushTokenAsync();
                         return Observable
                                 .error(new HttpRuntimeException(3333, "need to get token async"));
                     }
                     request.setToken(token);

                     // latestAcuToken was read before the request started. If it matches, the
                     // chain ends with code 2222 at the error logger and the preferences are not
                     // touched.
                     if (TextUtils.equals(latestAcuToken, request.getToken())){
                         return Observable.error(new HttpRuntimeException(2222, "token has uploaded"));
                     }

                     // The upload result goes through handleResult again below, so only a server
                     // code of 1 reaches the success handler.
                     return NetClient.create(CountryService.class)
                                     .updateToken2Server(request);
                 })
                 .retryWhen(throwableObservable -> throwableObservable.flatMap(throwable -> {
                     // retry network failures up to 3 times, 10 seconds apart
                     if (throwable instanceof IOException && count < 3){
                         // Because count is shared, the three retries are one budget for all
                         // calls. Once it reaches 3, every IOException goes straight to the error
                         // handler.
                         count++;
                         // Emitting an item after the delay resubscribes the whole chain above, so
                         // the country request and the token checks run again.
                         return Observable.just(1).delay(10, TimeUnit.SECONDS);
                     }
                     // Errors that are not IOExceptions, including the 2222 and 3333 stops, are
                     // passed on without a retry.
                     return Observable.error(throwable);
                 }))
                .compose(RxHelper.handleResult())
                .compose(RxHelper.applySchedulers())
                .subscribe(jsonObjectResult -> {
                    // Saves the token set on the shared request object, so the next run's
                    // comparison matches it. This runs on the main thread because of
                    // applySchedulers.
                    saveLatestAcuToken2Sp(request.getToken());
                    Logger.t("UPLOAD_TOKEN").d(jsonObjectResult);
                }, throwable -> {
                    // Every failure, including the deliberate 2222 and 3333 stops, ends here and
                    // is only logged.
                    Logger.t("UPLOAD_TOKEN").e(throwable, throwable.toString());
                });
    }

    /**
     * Sends the token as a command argument through CommandCenter and returns at once on a null or
     * empty token. The listener saves the token only on Success, so a Failed result leaves the
     * stored value unchanged.
     */
    static void updateNewToken2Server(String token){
        Log.d(TAG, "updateNewToken2Server() called with: token = [" + token + "]");
        if (TextUtils.isEmpty(token)){
            return;
        }
        Command command= Command.create("/acucom/IUserModule/updateToken2Server", token);
        command.addOnCommandResultListener(result -> {
            final CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    LogEx.d(TAG, "updateReadTopicByMultiple2Server success");
                    saveLatestAcuToken2Sp(token);
                    break;
                case Failed:
                    final MException error = result.getError();
                    LogEx.d(TAG, "updateReadTopicByMultiple2Server failed error= " + error.getMessage());
                    break;
                default:
                    break;
            }
        });
        // MException from sendCommand is caught and logged here, so it never reaches callers.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.d(TAG, "updateReadTopicByMultiple2Server occour execption error= " + e.getMessage());
        }
    }

    /**
     * Notifies the server that the app became inactive, then terminates the HailStorm service.
     */
    public static void callServerWhenAppInActive(){
        Log.d(TAG, "callServerWhenAppInActive: ");
        final Command command = Command.create("/lornevo/IUserModule/callServerWhenAppInActive");
        command.addOnCommandResultListener(result -> {
            final CommandResult.ResultType resultType = result.getResultType();
            // Both Success and Failed terminate the service, so a failed notification still shuts
            // it down. Other result types leave it running.
            switch (resultType) {
                case Success:
                    LogEx.d(TAG, "callServerWhenAppInActive success");
                    DataUtil.terminateHailStormService();
                    break;
                case Failed:
                    final MException error = result.getError();
                    LogEx.d(TAG, "callServerWhenAppInActive failed error= " + error.getMessage());
                    DataUtil.terminateHailStormService();
                    break;
                default:
                    break;
            }
        });
        // If sendCommand throws, the exception is only logged, and this method makes no terminate
        // call on that path.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            LogEx.d(TAG, "updateReadTopicByMultiple2Server occour execption error= " + e.getMessage());
        }
    }

    /**
     * Returns true when the last uploaded token contains the saved XM or FCM push token.
     */
    public static boolean isPushServiceWorked(){
        boolean flag = false;
        String xMPushToken = XMPushUtil.getXMPushTokenFromSp();
        String fcmPushToken = FCMPushUtil.getFCMPushTokenFromSp();
        String acuPushToken = PushUtil.getLatestUpdatedAcuTokenFromSp();
        if (acuPushToken != null) {
            // && binds tighter than ||, so this reads (XM token present and contained) or (FCM
            // token present and contained). The stored value carries the "FCM_" prefix, so
            // contains, not equals, is what lets the raw FCM token match.
            if (xMPushToken != null && acuPushToken.contains(xMPushToken) || (
                    fcmPushToken != null && acuPushToken.contains(fcmPushToken))) {
                flag = true;
            }
        }
        Log.d(TAG, "isPushServiceWorked: flag = " + flag);
        return flag;
    }
}
