package org.norrovan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The pool runs queued tasks on its threads; the thread of a task that is interrupted while it runs
 * is replaced, and is kept as abandoned until the task ends.
 */
public class ThreadPoolTest {

    @Test
    public void anInterruptedTaskLeavesItsThreadAbandonedUntilItEndsAndThePoolGoesOn() throws Exception {
        ThreadPool pool = ThreadPool.getPool();
        CountDownLatch started = new CountDownLatch(1), release = new CountDownLatch(1), ended = new CountDownLatch(1);
        Thread[] worker = new Thread[1];
        boolean[] abandoned = new boolean[1];
        ThreadEx.InnerRunnable slow = new ThreadEx.InnerRunnable(() -> {
            worker[0] = Thread.currentThread();
            started.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            abandoned[0] = AbandonThreads.getInstance().isCurrentThreadAbandoned();
            ended.countDown();
        });
        run(pool, slow);
        assertTrue(started.await(5, TimeUnit.SECONDS));

        pool.interrupt(slow);
        CountDownLatch next = new CountDownLatch(1);
        run(pool, new ThreadEx.InnerRunnable(next::countDown));
        assertTrue(next.await(5, TimeUnit.SECONDS));
        release.countDown();

        assertTrue(ended.await(5, TimeUnit.SECONDS));
        worker[0].join(5000);
        assertTrue(abandoned[0]);
        assertFalse(worker[0].isAlive());
    }

    private static void run(ThreadPool pool, ThreadEx.InnerRunnable task) {
        pool.addThread(task);
        pool.startThread(task);
    }
}
