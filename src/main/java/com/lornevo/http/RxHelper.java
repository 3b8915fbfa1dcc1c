/*
 * Supplies reusable RxJava transformers. handleResult unwraps a Result with code 1 into its data
 * and turns any other code into an HttpRuntimeException carrying that code and message.
 * applySchedulers runs work on the io scheduler and delivers results on the Android main thread.
 * PushUtil chains both onto its token upload.
 */
package com.lornevo.http;

import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {
    private static final String TAG = "RxHelper";

    public ObservableTransformer<String, String> abc(){
        return new ObservableTransformer<String, String>() {

            @Override
            public ObservableSource<String> apply(Observable<String> upstream) {
                return null;
            }
        };
    }

    /**
     * 统一处理返回结果
     */
    public static <T> ObservableTransformer<Result<T>, T> handleResult(){
        return new ObservableTransformer<Result<T>, T>() {

            @Override
            public ObservableSource<T> apply(Observable<Result<T>> upStream) {
                return upStream.flatMap(result -> {
                    Logger.t("RxHelper").d(result);
                    // Code 1 is the only success value. For example, code 0 with message "x"
                    // becomes HttpRuntimeException(0, "x") and ends the stream.
                    if (result.getCode() == 1){
                        return createSuccessData(result.data);
                    } else {
                        return Observable.error(new HttpRuntimeException(result.getCode(), result.getMessage()));
                    }
                });
            }
        };
    }

    private static <T> ObservableSource<T> createSuccessData(final T data) {
        return Observable.create(emitter -> {
            // A null payload is replaced by an empty string cast to T, because RxJava 2 rejects
            // null items with a NullPointerException.
            emitter.onNext(data == null?(T) "":data);
            emitter.onComplete();
        });
    }

    public static <T> ObservableTransformer<T, T> applySchedulers(){
        // subscribeOn moves the whole upstream chain, including the network call, onto io threads.
        // observeOn affects only what follows it, the subscriber.
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
