// Stand-in for RxFFmpeg's RxFFmpegInvoke (library not served; the real one runs native ffmpeg):
// there is no ffmpeg here, so every command ends in an error that the subscriber receives.
package io.microshow.rxffmpeg;

import java.util.Arrays;

import io.reactivex.Flowable;

public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** Emits progress percentages, then completes; here it fails at once. */
    public Flowable<Integer> runCommandRxJava(String[] command) {
        return Flowable.error(new UnsupportedOperationException(
                "ffmpeg is not available in this build: " + Arrays.toString(command)));
    }
}
