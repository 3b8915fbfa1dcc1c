package com.lornevo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the sticker suit downloads one after another.
 */
public class StickerDownloadSingleThreadPoolHandler {
    private static ExecutorService poolExecutor;

    public static synchronized ExecutorService getPoolExecutor() {
        if (poolExecutor == null || poolExecutor.isShutdown()) {
            poolExecutor = Executors.newSingleThreadExecutor();
        }
        return poolExecutor;
    }
}
