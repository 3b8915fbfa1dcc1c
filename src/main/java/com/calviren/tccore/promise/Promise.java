/*
 * Chains handlers on promises, where each promise holds a result or a throwable, a state and a
 * FinishCallback that runs its handler and then passes the outcome on. then() links a single
 * synchronous successor, and asyncThen() adds async successors whose handlers run on a shared
 * thread pool and report back through MyResultHandler. A successor attached to an already finished
 * promise starts at once; otherwise it stays pending until the predecessor's next() starts it.
 * error() and finished() end the chain, and a failure is carried forward by next() to the first
 * promise that has such a handler.
 */
package com.calviren.tccore.promise;

import com.calviren.tccore.utils.LoggerEx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Chains synchronous and asynchronous handlers in a JavaScript-like style.
 * An exception thrown by a handler ends the chain and is passed to the next error or finish handler.
 * @param <R> type of the value this promise produces
 */
public class Promise<R> {
    private static final String TAG = "Promise";
    private static int threadCount = 10;
    /**
     * All async handlers of every promise share these ten threads, so a handler that sleeps holds
     * one thread for that whole time.
     */
    static ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
    /**
     * Set by then(); calling then() twice on the same promise replaces the earlier successor.
     */
    Promise<?> nextPromise;
    /**
     * Async successors in the order asyncThen() was called; next() starts each pending one, and
     * MyResultHandler waits for all of them to finish.
     */
    List<Promise<?>> nextAsyncPromises;
    Promise<?> previousPromise;
    /**
     * Set by error(), finished() or a failure; after that, then() and asyncThen() return this
     * promise and drop their handler.
     */
    boolean isEnded = false;
    ErrorHandler errorHandler;
    FinishHandler<R> finishHandler;

    /**
     * These flags let each handler run at most once, even though both doError/doFinish and next()
     * may try to call it.
     */
    boolean errorHandled = false;
    boolean finishHandled = false;

    R currentReturn;
    Throwable throwable;
    FinishCallback finishCallback;

    public static final int STATE_NONE = 1;
    public static final int STATE_PENDING = 5;
    public static final int STATE_RUNNING = 10;
    public static final int STATE_FINISHED = 20;
    /**
     * Moves from NONE through PENDING (waiting for the predecessor) and RUNNING to FINISHED;
     * next() only acts on FINISHED.
     */
    int state = STATE_NONE;

    /**
     * With no throwable given, the promise fails with IllegalStateException("rejected").
     */
    public static Promise<?> reject() {
        return reject(null);
    }

    public static Promise<?> reject(Throwable throwable) {
        // handle runs synchronously, so the returned promise is already finished and failed, and
        // an error() attached later reports the failure at once.
        return handle(new Handler<Void>() {

            @Override
            public Void handle() throws Throwable {
                if(throwable != null)
                    throw throwable;
                else
                    throw new IllegalStateException("rejected");
            }
        });
    }

    /**
     * Returns a promise that has already finished with data as its result.
     */
    public static<T> Promise<T> resovle(T data) {
        return handle(new Handler<T>() {

            @Override
            public T handle() throws Throwable {
                return data;
            }
        });
    }

    /**
     * The handler runs on the calling thread before this returns.
     */
    public static<P> Promise<P> handle(Handler<P> handler) {
        Promise<P> promise = new Promise<>();
        return handleHandler(handler, promise);
    }

    public static<P> Promise<P> asyncHandle(final AsyncHandler<P> handler) {
        Promise<P> promise = new Promise<>();
        // RUNNING rather than FINISHED, so successors attached before the handler resolves are
        // left pending.
        promise.state = STATE_RUNNING;
        promise.finishCallback = new FinishCallback<P>(promise) {
            @Override
            void execute() {
                handleAsyncHandler(handler, promise);
            }
        };
        // execute() only submits the handler to the pool, without calling next(); next() runs
        // later from MyResultHandler when the handler resolves or rejects.
        promise.finishCallback.execute();
        return promise;
    }

    public synchronized <K> Promise<K> then(final ThenHandler<K, R> handler) {
        if(isEnded) {
            //If ended, return itself, that means after ended, the code lines will never reach forward.
            return (Promise<K>) this;
        }
        Promise<K> promise = (Promise<K>) createPromise(this, false);
        nextPromise = promise;
        // The successor's handler runs now if this promise has finished; otherwise it stays
        // pending for next().
        return handleNext(handler, currentReturn, promise, this);
    }

    public synchronized <K> Promise<K> asyncThen(final AsyncThenHandler<K, R> asyncThenHandler) {
        if(isEnded) {
            //If ended, return itself, that means after ended, the code lines will never reach forward.
            return (Promise<K>) this;
        }
        Promise<K> promise = (Promise<K>) createPromise(this, true);
        if(nextAsyncPromises == null) {
            nextAsyncPromises = new ArrayList<>();
        }
        nextAsyncPromises.add(promise);
        promise.finishCallback = new FinishCallback<R>(promise) {
            @Override
            void execute() {
                // Inside this callback, currentReturn refers to the callback's own field, which is
                // shadowed over the promise's field; it is set before execute, either just below
                // or in next().
                handleAsyncNext(asyncThenHandler, currentReturn, promise, (Promise<R>) promise.previousPromise);
            }
        };
        // The successor is set to RUNNING before it starts, and next() only starts PENDING
        // children, so each child starts once.
        if(promise.previousPromise != null && promise.previousPromise.state == STATE_FINISHED) {
            promise.finishCallback.currentReturn = currentReturn;
            promise.state = STATE_RUNNING;
            promise.finishCallback.execute();
        } else {
            promise.state = STATE_PENDING;
        }
        return promise;
    }

    Promise<?> createPromise(Promise<?> previousPromsie, boolean isAsync) {
        Promise<?> promise = new Promise<>();
        promise.previousPromise = previousPromsie;
        return promise;
    }

    /**
     * Runs the handler and then next(); the state becomes FINISHED in finally, so next() sees
     * FINISHED whether the handler returned or threw.
     */
    static <K> Promise<K> handleHandler(Handler<K> handler, Promise<K> promise) {
        promise.finishCallback = new FinishCallback<K>(promise) {
            @Override
            void execute() {
                try {
                    promise.state = STATE_RUNNING;
                    K ret = handler.handle();
                    promise.currentReturn = ret;
                } catch (Throwable e) {
                    LoggerEx.error("Error occured, " + e.getMessage(), e);
                    promise.throwable = e;
                } finally {
                    promise.state = STATE_FINISHED;
                }
            }
        };
        promise.finishCallback.run();
        return promise;
    }

    /**
     * An exception thrown directly by the handler becomes a reject, which MyResultHandler ignores
     * if a non-null result was already resolved.
     */
    static <R> void handleAsyncHandler(final AsyncHandler<R> handler, Promise<R> currentPromise) {
        final ResultHandler<R> resultHandler = new MyResultHandler<R>(currentPromise);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.handle(resultHandler);
                } catch (Throwable e) {
                    LoggerEx.error("Error occured, " + e.getMessage(), e);
                    if(resultHandler != null)
                        resultHandler.reject(e);
                }
            }
        });
    }

    static <K, R> Promise<K> handleNext(final ThenHandler<K, R> handler, R currentReturn, Promise<K> promise, Promise<?> previousPromise) {
        promise.previousPromise = previousPromise;
        if(previousPromise != null) {
            // In execute, currentReturn is the callback's field, filled by whoever starts the
            // callback, not the currentReturn parameter of this method.
            promise.finishCallback = new FinishCallback<R>(promise) {
                @Override
                void execute() {
                    try {
                        promise.state = STATE_RUNNING;
                        K ret = handler.handle(currentReturn);
                        promise.currentReturn = ret;
                    } catch (Throwable e) {
                        LoggerEx.error("Error occured, " + e.getMessage(), e);
                        promise.throwable = e;
                    } finally {
                        promise.state = STATE_FINISHED;
                    }
                }
            };
            // If the predecessor has finished, the handler runs on the calling thread; otherwise
            // the predecessor's next() runs it later with the result.
            if(promise.previousPromise != null && promise.previousPromise.state == STATE_FINISHED) {
                promise.finishCallback.currentReturn = currentReturn;
                promise.finishCallback.run();
            } else {
                promise.state = STATE_PENDING;
            }
        }
        return promise;
    }

    static <K, R> void handleAsyncNext(final AsyncThenHandler<K, R> handler, final R param, Promise<K> currentPromise, Promise<?> previousPromise) {
        final ResultHandler<K> resultHandler = new MyResultHandler<K>(currentPromise);
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    handler.handle(resultHandler, param);
                } catch (Throwable e) {
                    LoggerEx.error("Error occured, " + e.getMessage(), e);
                    if(resultHandler != null)
                        resultHandler.reject(e);
                }
            }
        });
    }

    /**
     * If this promise has already failed, the handler runs at once; otherwise a later failure
     * reaches it through next().
     */
    public synchronized Promise<R> error(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        this.isEnded = true;
        doError();
        return this;
    }

    synchronized void doError() {
        if(!errorHandled && state == STATE_FINISHED && errorHandler != null && throwable != null) {
            errorHandled = true;
            try {
                errorHandler.handle(throwable);
            } catch (Throwable e) {
                e.printStackTrace();
                LoggerEx.error("Handle error failed, " + e.getMessage(), e);
            }
        }
    }

    /**
     * Unlike error(), this returns nothing, so nothing can be chained after it.
     */
    public void finished(FinishHandler<R> finishHandler) {
        this.finishHandler = finishHandler;
        this.isEnded = true;
        doFinish();
    }

    synchronized void doFinish() {
        // Runs on both success and failure; either the result or the throwable may be null.
        if(!finishHandled && finishHandler != null && state == STATE_FINISHED) {
            finishHandled = true;
            try {
                finishHandler.handle(currentReturn, throwable);
            } catch (Throwable e) {
                e.printStackTrace();
                LoggerEx.error("Handle finish failed, " + e.getMessage(), e);
            }
        }
    }

    /**
     * Holds the work of one promise; currentReturn is the input value for that promise's handler,
     * copied from the predecessor before the callback runs.
     */
    static abstract class FinishCallback<R> {
        private Promise<R> promise;
        R currentReturn;
        FinishCallback(Promise promise) {
            this.promise = promise;
        }
        /**
         * Used by synchronous handlers; async callbacks call execute() alone and rely on
         * MyResultHandler to call next().
         */
        void run() {
            execute();
            next();
        }
        void next() {
            if(promise != null && promise.state == STATE_FINISHED) {
                // Walks forward through nextPromise, or else the first async child. For example,
                // if p1 fails, with p2 after it and then p3 that has an error handler, p2 receives
                // p1's failure and p3's handler is called once.
                if(promise.throwable != null) {
                    promise.isEnded = true;
                    Promise<R> promiseForHandle = promise;
                    Promise<?> loop = promiseForHandle;
                    ErrorHandler errorHandlerForHandle = null;
                    FinishHandler finishHandlerForHandle = null;
                    // Find the first promise down the chain that has an error or finish handler.
                    do {
                        if(loop.errorHandler != null) {
                            errorHandlerForHandle = loop.errorHandler;
                        }
                        if(loop.finishHandler != null) {
                            finishHandlerForHandle = loop.finishHandler;
                        }
                        if(errorHandlerForHandle != null || finishHandlerForHandle != null)
                            break;
                        // Without a handler yet, the promise keeps the failure, so error() or
                        // finished() attached to it later reports it. A handler attached
                        // meanwhile is found by looking at this promise again.
                        synchronized (loop) {
                            loop.throwable = promiseForHandle.throwable;
                            loop.state = STATE_FINISHED;
                            loop.isEnded = true;
                            if(loop.errorHandler != null || loop.finishHandler != null)
                                continue;
                        }
                        if(loop.nextPromise != null) {
                            loop = loop.nextPromise;
                        } else if(loop.nextAsyncPromises != null && !loop.nextAsyncPromises.isEmpty()) {
                            loop = loop.nextAsyncPromises.get(0);
                        } else {
                            // No promise ahead has a handler, so the failure just stays recorded
                            // on every promise walked over.
                            loop = null;
                            break;
                        }
                    } while(true);
                    if(errorHandlerForHandle != null) {
                        synchronized (loop) {
                            if(!loop.errorHandled) {
                                loop.errorHandled = true;
                                try {
                                    errorHandlerForHandle.handle(promiseForHandle.throwable);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    LoggerEx.error("Handle error failed, " + e.getMessage(), e);
                                }
                            }
                        }
                    }
                    if(finishHandlerForHandle != null) {
                        synchronized (loop) {
                            if(!loop.finishHandled) {
                                loop.finishHandled = true;
                                try {
                                    // The finish handler receives the handling promise's own
                                    // currentReturn together with the original failure.
                                    finishHandlerForHandle.handle(loop.currentReturn, promiseForHandle.throwable);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    LoggerEx.error("Handle finish failed, " + e.getMessage(), e);
                                }
                            }
                        }
                    }

                    // Returning here keeps any successor handlers from running after a failure.
                    return ;
                }
                // A successor that is not pending was already started directly by then(). While a
                // then() successor exists, async children are not started from here.
                // Under this promise's lock, which then() and asyncThen() hold while they link a
                // successor and look at this state, so each successor is started exactly once.
                synchronized (promise) {
                    if(promise.nextPromise != null && promise.nextPromise.state == STATE_PENDING) {
                        promise.nextPromise.finishCallback.currentReturn = promise.currentReturn;
                        promise.nextPromise.finishCallback.run();
                    } else if(promise.nextAsyncPromises != null) {
                        int index = 0;
                        // The size is read again on each pass; for an async child, run() only
                        // submits its handler, so its own next() finds it still running and does
                        // nothing.
                        while(index < promise.nextAsyncPromises.size()) {
                            Promise<?> nextPromise = promise.nextAsyncPromises.get(index);
                            if(nextPromise != null && nextPromise.state == STATE_PENDING) {
                                // The child is marked RUNNING first, so a second pass or an
                                // asyncThen() call cannot start it again.
                                nextPromise.state = STATE_RUNNING;
                                nextPromise.finishCallback.currentReturn = promise.currentReturn;
                                nextPromise.finishCallback.run();
                            }
                            index++;
                        }
                    } else {
                        // This is the end of the chain, so the handlers attached here are
                        // reported; doError does nothing when there is no throwable.
                        if(promise.finishHandler != null)
                            promise.doFinish();
                        if(promise.errorHandler != null)
                            promise.doError();
                    }
                }
            }
        }

        abstract void execute();
    }
}
