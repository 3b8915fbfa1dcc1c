/*
 * Turns one file download into an RxJava Observable of MediaDownloadInfo. Each subscription builds
 * its own download command and, when an SD card is present, sends it through CommandCenter. It
 * reports an error when there is no SD card or when the command fails or cannot be sent. It emits
 * an item when the local file already exists or when a "normalfile" download succeeds. A
 * successful "amimenoji" download is unzipped instead and emits nothing.
 */
package com.lornevo.activities.manager.dummy;

import android.content.Context;

import com.lornevo.activities.manager.dummy.util.MediaDownloadInfo;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.lornevo.util.ZipUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class DownloadMedia {

    /**
     * SD card root, read once when the class loads; it is the base of the unzip destination.
     */
    private static String sdcardPath = Utils.getSDAbsPath();

    public static Observable<MediaDownloadInfo> downloadFile(Context context,
                                                                  final MediaTopic messagetopic,
                                                                  final String resUrl,
                                                                  final String storagePath,
                                                                  final String dType,
                                                                  final String msgType,
                                                                  TopicEntity curSession) {
        return Observable.create(emitter -> {
            Command command;
            // The command is built before the SD card check but is sent only after the check
            // passes.
            command = Command.create("/lornevo/IDownloadModule/downloadFile", resUrl, storagePath,
                    curSession.getId(), null);

            if (!Utils.isSDCardExist(context)) {
                // Returning here skips the result listener and the send, so no command runs.
                emitter.onError(new Throwable("SDCard is not exist"));
                return;
            }

            MediaDownloadInfo mediaDownloadInfo=new MediaDownloadInfo();
            mediaDownloadInfo.setCurUrl(resUrl);
            mediaDownloadInfo.setMediaTopic(messagetopic);
            mediaDownloadInfo.setMsgType(msgType);
            mediaDownloadInfo.setStorePath(storagePath);

            // An existing local file is reported at once, before the download; a "normalfile"
            // success then emits a second item with the same info.
            if (Utils.isFileIsExist(messagetopic.getLocalPath())) {
                emitter.onNext(mediaDownloadInfo);
            }

            command.addOnCommandResultListener(commandResult -> {
                CommandResult.ResultType resultType = commandResult.getResultType();
                switch (resultType){
                    case Success:
                        if ("amimenoji".equals(dType)) {
                            try {
                                File file = new File(storagePath);
                                // Unzips into the archive's parent path, appended after a slash to
                                // the amimenoji directory. ZIP and I/O errors are only printed.
                                ZipUtils.upZipFile(file, DataUtil.getAmimenojiPath(sdcardPath) + "/" + file.getParent());
                            } catch (ZipException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if ("normalfile".equals(dType)) {
                            // Images are always added to the gallery and videos only when the path
                            // does not end in ".acl"; other message types are not added but are
                            // still emitted.
                            if ("image".equals(msgType)) {
                                Utils.refreshOnefileInGallery(context, storagePath);
                            } else if ("video".equals(msgType)) {
                                if (!storagePath.endsWith(".acl")){
                                    Utils.refreshOnefileInGallery(context, storagePath);
                                }
                            }
                            emitter.onNext(mediaDownloadInfo);
                        }
                        break;
                    case Failed:
                        // A failed command ends the Observable with the command's error.
                        emitter.onError(commandResult.getError());
                        break;
                }

            });

            try {
                CommandCenter.getInstance().sendCommand(command);
            } catch (MException e) {
                e.printStackTrace();
                // If the command cannot be sent, the error also goes to the subscriber.
                emitter.onError(e);

            }

        });
    }

}
