package com.lornevo.new_im;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One daemon timer thread shared by the push channel's resends and the five-minute expiries.
 */
public class TimerEx {
    private static final Timer sTimer = new Timer("TimerEx", true);

    private TimerEx() {
    }

    public static void schedule(TimerTask task, long delay) {
        sTimer.schedule(task, delay);
    }
}
