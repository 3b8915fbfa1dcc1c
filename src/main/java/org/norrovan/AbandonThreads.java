package org.norrovan;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The pool threads that were replaced while their task still ran: each is kept here until its task
 * ends and the thread leaves.
 */
public class AbandonThreads {

    private static final AbandonThreads instance = new AbandonThreads();

    private final Set<Thread> threads = Collections.synchronizedSet(new HashSet<Thread>());

    public static AbandonThreads getInstance() {
        return instance;
    }

    public void registerAbandonThread(Thread thread) {
        threads.add(thread);
    }

    public boolean isCurrentThreadAbandoned() {
        return threads.contains(Thread.currentThread());
    }

    public void unregisterAbandonThread(Thread thread) {
        threads.remove(thread);
    }
}
