// Stand-in for RxFFmpeg's RxFFmpegCommandList (library not served): collects ffmpeg arguments.
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class RxFFmpegCommandList {
    private final List<String> args = new ArrayList<>();

    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    public RxFFmpegCommandList add(String arg) {
        return append(arg);
    }

    public String[] build() {
        return args.toArray(new String[0]);
    }
}
