/*
 * Runs tasks on a fixed set of worker threads, each taking work from its own SynchronizedQueue. A
 * task is first added to the shared waiting list with addThread, then startThread hands it to the
 * first idle worker. When a worker finishes a task it marks itself READY and calls threadReady,
 * which passes it the oldest waiting task. interrupt either drops a task that is still waiting or
 * swaps the worker running it for a new thread on the same queue, registering the old one with
 * AbandonThreads. The instance, waiting list and worker list are static, shared through the single
 * pool getPool or create builds.
 */
package org.norrovan;

import java.util.Vector;

import org.mivetra.Logger;
import org.util.SynchronizedQueue;

public class ThreadPool {

    /**
     * Its DEBUG calls reach standard output only, because Logger's one-argument DEBUG writes
     * nowhere else; ERROR also reaches the log streams.
     */
    private static final Logger logger = Logger.getLogger("ThreadPool");

    /**
     * Waiting tasks in arrival order; threadReady takes index 0 first.
     */
    private static Vector<ThreadEx.InnerRunnable> runnables;

    private static Vector<InnerThread> threadPool;

    private static ThreadPool pool;

    /**
     * Serves as the minimum too: create raises any smaller size to it.
     */
    private static int defaultThreadSize = 10;

    /**
     * Builds the pool lazily with defaultThreadSize workers if create or init has not already made
     * one.
     */
    static synchronized ThreadPool getPool() {
        if (pool == null)
            pool = new ThreadPool(defaultThreadSize);
        return pool;
    }

    /**
     * Reassigns the static lists, so each construction replaces what the whole class sees. Workers
     * start at once with status READY.
     */
    ThreadPool(int poolSize) {
        runnables = new Vector<ThreadEx.InnerRunnable>();
        threadPool = new Vector<ThreadPool.InnerThread>(poolSize);
        InnerThread it;
        for (int i = 0; i < poolSize; ++i) {
            it = new InnerThread(this);
            threadPool.addElement(it);
            it.start();
        }
    }

    /**
     * Throws if a pool exists, including one built lazily by getPool. With the default of 10,
     * create(4) builds 10 workers and create(16) builds 16.
     */
    static void create(int poolSize) {
        if (pool != null)
            throw new IllegalArgumentException("ThreadPool already created!");

        if (poolSize < defaultThreadSize)
            poolSize = defaultThreadSize;

        pool = new ThreadPool(poolSize);
    }

    static void init(int poolSize) {
        if (pool == null)
            create(poolSize);
    }

    /**
     * Affects only pools built afterwards, and the minimum create enforces.
     */
    public static void setPoolSize(int size) {
        defaultThreadSize = size;
    }

    /**
     * Must come before startThread, which only pushes a task it can remove from this list; nothing
     * runs until then or a later threadReady.
     */
    void addThread(ThreadEx.InnerRunnable runnable) {
        runnables.addElement(runnable);
    }

    /**
     * The flag is set first so a worker that dequeues the task later skips it. A running task is
     * not stopped: the old worker leaves its loop only after the task returns and sees the flag.
     */
    synchronized void interrupt(ThreadEx.InnerRunnable runnable) {
        runnable.isInterrupted = true;
        logger.DEBUG("runable interrupted == " + runnable);
        synchronized (runnables) {
            if (runnables.contains(runnable)) {
                runnables.removeElement(runnable);
                logger.DEBUG("Removed from waiting queue!");
                return;
            }
        }
        // Scans a copy because the loop removes from and adds to threadPool.
        int tpSize = threadPool.size();
        InnerThread[] tps = new InnerThread[tpSize];
        threadPool.copyInto(tps);
        InnerThread th1, th2;
        for (int i = 0; i < tpSize; ++i) {
            th1 = tps[i];
            if (th1.runnable == runnable) {
                // The replacement shares the old queue, so tasks already pushed to the old worker
                // are run by the new one.
                th2 = new InnerThread(pool, th1.queue);
                threadPool.removeElement(th1);
                threadPool.addElement(th2);
                th2.start();
                // With nothing queued for it, the new READY worker is offered the oldest waiting
                // task at once.
                if (th1.queue.size() == 0)
                    threadReady(th2);
                th1.close();
                AbandonThreads.getInstance().registerAbandonThread(th1);
                logger.DEBUG("Replaced the interrupted thread with new one. threadPool size is " + threadPool.size());
            }
        }
    }

    /**
     * Picks the first READY worker; if none is READY, the task stays in runnables until a
     * finishing worker calls threadReady. The search ends at the first READY worker even when the
     * task was already taken.
     */
    synchronized void startThread(ThreadEx.InnerRunnable runnable) {
        found: {
            int tpSize = threadPool.size();
            InnerThread[] tps = new InnerThread[tpSize];
            threadPool.copyInto(tps);
            InnerThread it;
            for (int i = 0; i < tpSize; ++i) {
                it = tps[i];
                if (it.getStatus() == it.READY) {
                    // Removed so threadReady cannot also hand it to another thread; if it is
                    // already gone, threadReady has handed it out.
                    if (runnables.removeElement(runnable))
                        it.push(runnable);
                    break found;
                }
            }
        }
    }

    /**
     * Called from a worker's run loop and from interrupt; with an empty list the worker stays
     * READY until startThread picks it.
     */
    synchronized void threadReady(InnerThread thread) {
        synchronized (runnables) {
            if (runnables.size() != 0) {
                logger.DEBUG("runnables size == " + runnables.size());
                ThreadEx.InnerRunnable runnable = runnables.elementAt(0);
                runnables.removeElementAt(0);
                thread.push(runnable);
            } else
                logger.DEBUG("thread Ready, but no thing to do.");
        }
    }

    class InnerThread extends Thread {
        final int START = 1;

        final int WAIT = 2;

        final int END = 3;

        final int READY = 4;

        private int status = READY;

        private SynchronizedQueue queue;

        ThreadPool threadPool;

        InnerThread thread;

        ThreadEx.InnerRunnable runnable;

        InnerThread(ThreadPool pool) {
            threadPool = pool;
            thread = this;
            queue = new SynchronizedQueue("InnerThread");
        }

        /**
         * this(pool) builds a fresh queue that the next line replaces with the shared one.
         */
        InnerThread(ThreadPool pool, SynchronizedQueue queue) {
            this(pool);
            this.queue = queue;
            logger.DEBUG("InnerThread queue size == " + this.queue.size());
        }

        void close() {
            setStatus(END);
            // wake the thread blocked in deQueue so its run loop can end
            queue.enQueue(new ThreadEx.InnerRunnable(new Runnable() {
                public void run() {
                    logger.DEBUG(thread + " ended!; queue.size == " + queue.size());
                }
            }));
        }

        int getStatus() {
            return status;
        }

        /**
         * Setting START before enqueueing makes startThread pass over this worker for the next
         * task.
         */
        void push(ThreadEx.InnerRunnable runnable) {
            logger.DEBUG("push == " + runnable + "; queue.size == " + queue.size());
            setStatus(START);
            queue.enQueue(runnable);
        }

        /**
         * The loop ends on END or when the task just run was interrupted meanwhile. A task
         * interrupted before it started is dequeued and dropped, and the worker goes READY as
         * usual.
         */
        public void run() {
            while (getStatus() != END) {
                runnable = (ThreadEx.InnerRunnable) queue.deQueue();
                logger.DEBUG("InnerThread class == " + this + "; deQueue == " + runnable);
                try {
                    boolean skipped = runnable.isInterrupted;
                    if (!skipped)
                        runnable.task.run();
                    // Interrupted while running: leave without going READY; interrupt has already
                    // put a replacement in the pool.
                    if (!skipped && runnable.isInterrupted) {
                        break;
                    }
                } catch (Throwable e) {
                    logger.ERROR("Inner thread execute failed: " + e.getMessage());
                }
                // A closed worker neither goes READY nor asks for more work.
                if (getStatus() != END) {
                    setStatus(READY);
                    threadPool.threadReady(thread);
                }
            }
            // Drops the record interrupt made once this replaced worker exits.
            if (AbandonThreads.getInstance().isCurrentThreadAbandoned()) {
                AbandonThreads.getInstance().unregisterAbandonThread(Thread.currentThread());
            }
        }

        void setStatus(int st) {
            status = st;
        }

    }

}
