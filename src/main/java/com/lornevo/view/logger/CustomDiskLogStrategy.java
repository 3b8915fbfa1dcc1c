package com.lornevo.view.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the logger's CSV lines go on disk. Its WriteHandler is handed to orhanobut's
 * DiskLogStrategy, which posts each formatted line to it; the handler's thread does the writing.
 */
public class CustomDiskLogStrategy {

    /**
     * Appends each line to a file in folder named by the day, logs_yyyyMMdd_N.csv. A file that has
     * reached maxFileSize bytes is left, and the next N is started.
     */
    public static class WriteHandler extends Handler {

        private final String folder;
        private final int maxFileSize;

        public WriteHandler(Looper looper, String folder, int maxFileSize) {
            super(looper);
            this.folder = folder;
            this.maxFileSize = maxFileSize;
        }

        @Override
        public void handleMessage(Message msg) {
            String content = (String) msg.obj;
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(getLogFile(), true);
                fileWriter.append(content);
                fileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        File getLogFile() {
            File dir = new File(folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String prefix = "logs_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + "_";
            int index = 0;
            File file = new File(dir, prefix + index + ".csv");
            while (file.exists() && file.length() >= maxFileSize) {
                index++;
                file = new File(dir, prefix + index + ".csv");
            }
            return file;
        }
    }
}
