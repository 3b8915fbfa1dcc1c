// Stand-in for RxFFmpeg's RxFFmpegSubscriber (library not served): turns the command's stream
// into finish, progress, cancel and error callbacks.
package io.microshow.rxffmpeg;

import java.util.concurrent.CancellationException;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class RxFFmpegSubscriber extends DisposableSubscriber<Integer> {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(Integer progress) {
        onProgress(progress, 0);
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    @Override
    public void onError(Throwable t) {
        if (t instanceof CancellationException) {
            onCancel();
        } else {
            onError(String.valueOf(t.getMessage()));
        }
    }
}
