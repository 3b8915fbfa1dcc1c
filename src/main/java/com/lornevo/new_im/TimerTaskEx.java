package com.lornevo.new_im;

import com.orhanobut.logger.Logger;

import java.util.TimerTask;

/**
 * A TimerTask whose errors are only logged, so one failing task does not end the shared timer
 * thread of TimerEx.
 */
public abstract class TimerTaskEx extends TimerTask {

    public abstract void execute();

    @Override
    public void run() {
        try {
            execute();
        } catch (Throwable e) {
            Logger.t("Conference").e(e, "timer task error");
        }
    }
}
