/*
 * Writes every message to logcat under "lornevo." plus the tag, prefixed with a formatted
 * timestamp, and appends the same text to a per-day .txt file in the app-private "log" directory.
 * appendLog opens, writes and closes the file on the calling thread for each message. When it
 * creates a new day's file, it deletes the other .txt logs and empties the temp path. showAll
 * splits long text into chunks written through d. Failures are caught and printed, so logging
 * never throws to callers.
 */
package com.lornevo.util;

import android.content.Context;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 工具类，输出日志并写入应用 log 目录下的文件
 */
public class LogEx {

    private static final String PREFIX = "lornevo.";
    private static final String TAG = "LogEx";

    /**
     * These values match the android.util.Log priority constants, VERBOSE 2 through ASSERT 7.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    public static void d(String tag, String text) {
        long time = System.currentTimeMillis();
        Log.d(PREFIX + tag, TimeUtil.formatLogTime(Long.valueOf(time)) + "  " + text);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + text);
    }

    public static void i(String tag, String text) {
        long time = System.currentTimeMillis();
        Log.i(PREFIX + tag, TimeUtil.formatLogTime(Long.valueOf(time)) + "  " + text);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + text);
    }

    public static void e(String tag, String text) {
        long time = System.currentTimeMillis();
        Log.e(PREFIX + tag, TimeUtil.formatLogTime(Long.valueOf(time)) + "  " + text);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + text);
    }

    public static void v(String tag, String text) {
        long time = System.currentTimeMillis();
        Log.v(PREFIX + tag, TimeUtil.formatLogTime(Long.valueOf(time)) + "  " + text);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + text);
    }

    public static void w(String tag, String text) {
        long time = System.currentTimeMillis();
        Log.w(PREFIX + tag, TimeUtil.formatLogTime(Long.valueOf(time)) + "  " + text);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + text);
    }

    public static void wtf(String tag, String text) {
        long time = System.currentTimeMillis();
        // Unlike the other levels, the logcat text here carries no timestamp. The file line still
        // has one.
        Log.wtf(PREFIX + tag, text);
        appenLog(tag, PREFIX + tag + "   " + TimeUtil.formatLogTime(time) + " " + text);
    }

    /**
     * 把日志追加到 log 目录下按天命名的 .txt 文件中，
     * 新建当天文件时删除其他日志文件并清理临时目录
     *
     * @param text 日志文本
     */
    private static void appendLog(String text) {
        try {
            // getDir creates the directory if it is missing. If Runtime has no context yet, the
            // resulting exception is caught below and only the file write is lost.
            File root = com.lornevo.runtime.Runtime.getInstance().getContext().getDir("log", Context.MODE_PRIVATE);
            long currentTime = System.currentTimeMillis();
            // One file per day, named after the formatted date. The first write on a new day takes
            // the creation branch.
            File file = new File(root, TimeUtil.formatYMDTime(Long.valueOf(currentTime)) + ".txt");
            if (!file.exists()) {
                try {
                    boolean isSuccess = file.createNewFile();
                    Logger.t(TAG).d("create log file success ???:" + isSuccess);
                    // Deletes every other .txt file in the directory, so only the current day's
                    // log remains. clearTempDirLogic logs through d, but by then the file exists,
                    // so that nested write skips this branch.
                    deleteFilesInFolder(file.getParentFile(), file.getName());
                    clearTempDirLogic();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // true opens the file in append mode. close in finally releases the file even if
                // append fails.
                BufferedWriter bw = new BufferedWriter(new FileWriter(file, true));
                try {
                    bw.append(text);
                    bw.newLine();
                } finally {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加日志到日志目录下
     */
    private static void appenLog(String tag, String text) {
        // The tag is dropped; the text already contains the prefixed tag.
        appendLog(text);
    }

    /**
     * 分段输出较长的日志，每段最多 4000 个字符
     */
    public static void showAll(String tag, String log) {
        try {
            // Example: 9000 characters after trimming are written as chunks of 4000, 4000 and
            // 1000. Whitespace at chunk edges is trimmed away. A null log throws and is caught.
            log = log.trim();
            int index = 0;
            int maxLength = 4000;
            String sub;
            while (index < log.length()) {
                if (log.length() <= index + maxLength) {
                    sub = log.substring(index);
                } else {
                    sub = log.substring(index, index + maxLength);
                }
                index += maxLength;
                d(tag, sub.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearTempDirLogic() {
        LogEx.d(TAG, "clearTempDirLogic: ");
        // Any exception from the temp cleanup is logged and swallowed, so log-file creation still
        // completes.
        try {
            // will delete some folder under temp folder
            Utils.delAllFile(DataUtil.getTempPath(Utils.getSDAbsPath()));
        }catch (Exception e){
            LogEx.d(TAG, "clearTempDirLogic: error == "+e.getMessage());
        }
    }

    private static void  deleteFilesInFolder(File logFile, String excludedFileName) {

        Log.d(TAG, "deleteFilesInFolder() called with: logFile = ["+logFile+"], excludedFileName = ["+excludedFileName+"]");

        if (logFile != null && logFile.exists()) {

            File[] files = logFile.listFiles();

            if (files != null && files.length > 0) {

                int len = files.length;

                for (File lFile : files) {
                    // Only .txt files whose names do not end with the excluded name are deleted.
                    // Subdirectories and other file types stay, and a failed delete is only
                    // logged.
                    if (lFile != null && lFile.getName().endsWith(".txt") && !lFile.getName().endsWith(excludedFileName)) {
                        try {
                            boolean isSuccess = lFile.delete();
                            Logger.t(TAG).d("delete file success ???:" + isSuccess);
                        } catch (Exception e) {
                        }

                    }
                }
            }
        }
    }

}
