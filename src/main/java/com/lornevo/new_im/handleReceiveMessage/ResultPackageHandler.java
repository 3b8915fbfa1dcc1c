/*
 * Handles type 100 result packets. Codes 1 and 11 are accepted silently and emit nothing. Any
 * other code is logged as an error together with a fixed text listing named error codes. Codes
 * 2047 and 101010 get their own handling, and then true is emitted.
 */
package com.lornevo.new_im.handleReceiveMessage;

import com.lornevo.new_im.transport.tcp.data.Data;
import com.lornevo.new_im.transport.tcp.data.Result;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class ResultPackageHandler extends IncomingPackageHandler {
    @Override
    public ObservableSource<Boolean> handleIncomingPackage(Data incomingPackage, boolean isOutlineMessage) {
        return Observable.create(e -> {
            Result result = (Result) incomingPackage;
            // The outer switch decides whether anything is logged or emitted at all.
            switch (result.getCode()) {
                case 1:
                case 11:
                    break;
                // Every code except 1 and 11 reaches this branch.
                default:
                    Logger.t("Conference").e("code:" + result.getCode() + "=========ERROR_NO_AVAILABLE_SERVER(2042, \"No available server\"),\n" +
                            "    ERROR_RETURNDATA(2035, \"Return data is error\"),\n" +
                            "    PARAM_ERROR(2007, \"Param is error\"),\n" +
                            "    ERROR_GET_CLASS_USER(PARAM_ERROR.code + 1, \"Deleting classroom failed\"),\n" +
                            "    HTTP_POST_FAILED(2005, \"Http post failed\"),\n" +
                            "    VERIFY_CODE_ILLEGAL(2006, \"code illegal\"),\n" +
                            "    METHOD_NOT_FOUND(2007, \"Method not found, check you message type\"),\n" +
                            "    NO_EMPTY_SEAT(2008, \"Room is full\"),\n" +
                            "    USER_NOT_FOUND(200, \"User not found\")");
                    switch (result.getCode()) {
                        case 1:
                            String msgId = result.getForId();
                            if (msgId != null) {
                                Logger.d("send  success:" + msgId);
                                String serverId = result.getServerId();
                                long time = result.getTime();
                            }
                            break;
                        // 2047 is logged as a kick and passed to senNotifyCation with the full
                        // Result.
                        case 2047:
                            Logger.v("IMLog=====kicked from ResultPackageHandler resultCode="+result.getCode()+"=========");
                            senNotifyCation(result);
                            break;

                        // 101010 is logged as a failed send, along with the id of the message it
                        // answers, when that id is present.
                        case 101010:
                            msgId = result.getForId();
                            if (msgId != null) {
                                Logger.e("send  failed:" + msgId);
                            }
                            break;
                    }
                    // Codes other than 2047 and 101010 that reach this branch also emit true after
                    // the error log.
                    e.onNext(true);
                    break;

            }
        });
    }



    private void senNotifyCation(Result result) {

    }
}
