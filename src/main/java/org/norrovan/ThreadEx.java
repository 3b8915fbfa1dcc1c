package org.norrovan;

/**
 * A task of the ThreadPool: the pool queues it and hands it to one of its threads.
 */
public class ThreadEx {

    /** The pool's unit of work: the task to run, and whether it was interrupted before or while it ran. */
    static class InnerRunnable {
        final Runnable task;

        volatile boolean isInterrupted;

        InnerRunnable(Runnable task) {
            this.task = task;
        }
    }
}
