package com.calviren.tccore.promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PromiseTest {

    @Test
    public void asyncResultFlowsThroughThenToFinish() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        List<Object> seen = new CopyOnWriteArrayList<>();
        Promise.asyncHandle((ResultHandler<String> resultHandler) -> resultHandler.resolve("sdp"))
                .then(sdp -> sdp + "-answer")
                .finished((ret, throwable) -> {
                    seen.add(ret);
                    seen.add(throwable);
                    done.countDown();
                });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("sdp-answer", seen.get(0));
        assertNull(seen.get(1));
    }

    @Test
    public void errorSkipsLaterStepsAndReachesHandlersAttachedAfterIt() throws InterruptedException {
        List<String> order = new CopyOnWriteArrayList<>();
        IllegalStateException failure = new IllegalStateException("not connected");
        CountDownLatch go = new CountDownLatch(1);
        CountDownLatch rejected = new CountDownLatch(1);
        Promise<String> thenPromise = Promise.asyncHandle((ResultHandler<String> resultHandler) -> {
            go.await();
            resultHandler.reject(failure);
            rejected.countDown();
        }).then(value -> {
            order.add("then");
            return value;
        });
        // The failure has gone down the chain before the handlers are attached.
        go.countDown();
        assertTrue(rejected.await(5, TimeUnit.SECONDS));
        thenPromise.error(throwable -> {
            assertSame(failure, throwable);
            order.add("error");
        }).finished((ret, throwable) -> {
            assertSame(failure, throwable);
            order.add("finish");
        });
        assertEquals("[error, finish]", order.toString());
    }
}
