/*
 * WorkManager job that deletes files in the app-private log directory last modified more than
 * three days ago, logging each delete result and reporting success regardless of outcome.
 */
package com.lornevo.view.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lornevo.runtime.Runtime;
import com.orhanobut.logger.Logger;

import java.io.File;

public class DeleteLogWorker extends Worker {
    private static final String TAG = "DeleteLogWorker";

    public DeleteLogWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        File dir = Runtime.getInstance().getContext().getDir("log", Context.MODE_PRIVATE);
        // listFiles returns null if the directory cannot be read, in which case nothing is
        // deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                long now = System.currentTimeMillis();
                long age = now - file.lastModified();
                //3天前的日志删除
                boolean delete = age > 3 * 24 * 60 * 60 * 1000L;
                if (file.exists() && delete) {
                    boolean deleted = file.delete();
                    Logger.t(TAG).d("delete file ::" + deleted);
                }
            }
        }
        return Result.success();
    }
}
