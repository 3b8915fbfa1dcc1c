/*
 * Re-encodes a video to H.264 MP4 through the RxFFmpeg library and reports the outcome to a
 * listener supplied by the caller. compressVideo derives the output names from the input file's
 * base name under the shared static output directory. If the final file already exists it returns
 * at once. Otherwise it runs the FFmpeg arguments built by getCompressCommand into a temporary
 * file, and only renames that file to the final name after FFmpeg finishes.
 */
package com.lornevo.activities.camera;

import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;

public class VideoCompressManager {

    //输出路径
    private static String outputDir = DataUtil.getTempPath(Utils.getSDAbsPath());

    /**
     * Builds the FFmpeg argument array: -y overwrites an existing output without asking, -i names
     * the input, -r 30 sets 30 frames per second, libx264 with -crf 30 picks H.264 at constant
     * quality, and -preset superfast gives up compression ratio for encoding speed. The output
     * path must come last, after every output option.
     */
    private static String[] getCompressCommand(String sousePath, String destPath) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-y");
        cmdlist.append("-i");
        cmdlist.append(sousePath);


        cmdlist.add("-r");
        cmdlist.add("30");

        cmdlist.add("-vcodec");
        cmdlist.add("libx264");

        cmdlist.add("-crf");
        cmdlist.add("30");
        cmdlist.append("-preset");
        cmdlist.append("superfast");
        cmdlist.append(destPath);

        return cmdlist.build();
    }


    //压缩到临时文件，完成后重命名为最终文件
    public static void compressVideo(String videoPath, final VideoCompressListener videoCompressListener) {

        // Example: "/a/b/clip.mov" gives fileName "clip.mov", baseName "clip", final path
        // outputDir + "clip.mp4" and temporary path outputDir + "cliptemp.mp4". outputDir is
        // joined with no separator added, and a name with no dot makes lastIndexOf return -1, so
        // substring throws.
        String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        String baseName = fileName.substring(0,fileName.lastIndexOf("."));
        String finishFileName = outputDir + baseName + ".mp4";
        final String destPath = outputDir + baseName + "temp"+".mp4";
        final File finishFile = new File(finishFileName);
        final File oriFile = new File(videoPath);

        //文件已经压缩成功就不需要压缩了
        if (finishFile.exists()) {
            // In this case the success callback runs synchronously on the caller's thread, while
            // every other outcome arrives later through the subscriber.
            videoCompressListener.compressSuccess(finishFileName);
            return;
        }

        RxFFmpegInvoke.getInstance().runCommandRxJava(getCompressCommand(videoPath, destPath))
                .subscribe(new RxFFmpegSubscriber() {

                    @Override
                    public void onFinish() {

                        File destFile = new File(destPath);
                        // The rename is what publishes the result, so if it fails the caller gets
                        // compressError even though FFmpeg finished.
                        if (destFile.renameTo(finishFile)) {
                            videoCompressListener.compressSuccess(finishFileName);
                        } else {
                            videoCompressListener.compressError();
                        }
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        // Values of zero or below are dropped, so the listener only sees positive
                        // progress.
                        if (progress > 0){
                            videoCompressListener.onProgress(progress);
                        }
                    }

                    @Override
                    public void onCancel() {
                        videoCompressListener.compressError();
                    }

                    @Override
                    public void onError(String message) {
                        videoCompressListener.compressError();
                    }
                });
    }


    /**
     * Callbacks for compressVideo; compressSuccess receives the path of the finished .mp4 file.
     */
    public interface VideoCompressListener {
        void compressError();

        void compressSuccess(String desFilePath);

        void onProgress(float progress);
    }

}
