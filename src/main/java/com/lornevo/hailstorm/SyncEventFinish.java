package com.lornevo.hailstorm;

/**
 * Posted on RxBus when the push channel's sync with the server has finished.
 */
public class SyncEventFinish {
    private boolean finish;

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
