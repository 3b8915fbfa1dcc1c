/*
 * Connects an async handler back to its Promise: resolve stores a result and reject stores a
 * failure, and each then marks the promise finished and continues the chain. When the promise is
 * one of several asyncThen() children of the same predecessor, continuePromises waits until every
 * sibling has finished before moving on.
 */
package com.calviren.tccore.promise;

public class MyResultHandler<K> implements ResultHandler<K> {
    private Promise<K> promise;
    public MyResultHandler(Promise<K> promise) {
        this.promise = promise;
    }
    @Override
    public void resolve(K result) {
        // A promise that has already failed ignores a later resolve; in the same way, reject is
        // ignored once a non-null result is stored.
        if(promise.throwable != null) {
            return;
        }
        promise.currentReturn = result;
        continuePromises();
    }

    @Override
    public void reject(Throwable e) {
        if(promise.currentReturn != null) {
            return;
        }
        promise.throwable = e;
        continuePromises();
    }

    private void continuePromises() {
        promise.state = Promise.STATE_FINISHED;
        boolean allAsyncFinished = true;
        // A root promise made by asyncHandle has no predecessor, so it continues from itself.
        Promise<?> targetPromise = promise;
        if(promise.previousPromise != null) {
            if(promise.previousPromise.nextAsyncPromises != null) {
                Promise<?> throwablePromise = null;
                for(Promise<?> subPromise : promise.previousPromise.nextAsyncPromises) {
                    if(subPromise.throwable != null) {
                        throwablePromise = subPromise;
                    }
                    if(subPromise.state != Promise.STATE_FINISHED) {
                        allAsyncFinished = false;
                        break;
                    }
                }
                // Once all siblings have finished, the chain continues from a failed sibling if
                // there is one (the last failed one in list order). For example, with siblings
                // [ok, failed, ok] it continues from the second, so its error reaches the
                // handlers.
                if(allAsyncFinished) {
                    if(throwablePromise != null) {
                        targetPromise = throwablePromise;
                    }
                }
            }
        }
        if(allAsyncFinished) {
            if (targetPromise.finishCallback != null) {
                targetPromise.finishCallback.next();
            }
        }

    }
}
