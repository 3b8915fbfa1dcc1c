/*
 * Base for worker managers that gives subclasses one fixed pool of five threads to run workers on;
 * AddTask does nothing here.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.StickerSuit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkerManager<T> {

	protected final ExecutorService mExecutorService= Executors.newFixedThreadPool(5);


    protected void AddTask(StickerSuit stickerSuit, String downloadUrl) {

    }
}
