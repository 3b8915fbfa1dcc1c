/*
 * Abstract base for queue workers: subclasses must implement handle, while the start and
 * sticker-task hooks default to doing nothing.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.StickerSuit;

import java.util.concurrent.ExecutorService;

public abstract class Worker<T> {

    private static final String TAG = "Worker";


    protected void ensureStart() {

    }

    protected void ensureStart(ExecutorService executorService) {

    }

    protected abstract void handle();

    protected void addTask(StickerSuit stickerSuit, String downloadUrl) {

    }

}
