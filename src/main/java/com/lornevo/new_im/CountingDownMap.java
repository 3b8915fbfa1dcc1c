/*
 * Works as a HashMap in which each put starts a five-minute TimerEx task for that key. If the
 * entry is still present when the task fires, it is removed and NewIMHailStormService is told to
 * drop the message from its queue and to report a timeout result. The remove overrides cancel and
 * drop the pending task, so entries removed earlier never expire. Keys must be Strings and values
 * IncomingMessages, because the expiry path casts them.
 */
package com.lornevo.new_im;

import com.lornevo.new_im.transport.tcp.data.IncomingMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CountingDownMap<K, V> extends HashMap<K, V> {

    /**
     * 5 minutes equals 300000 ms.
     */
    private static final long TIMEOUT = TimeUnit.MINUTES.toMillis(5);

    private Map<Object, TimerTaskEx> timerMap = new HashMap<>();

    @Override
    public V put(final K key, V value) {
        TimerTaskEx timerTaskEx = new TimerTaskEx() {
            @Override
            public void execute() {
                removeValueFromMap(key);
            }
        };
        timerMap.put(key, timerTaskEx);
        TimerEx.schedule(timerTaskEx, TIMEOUT);
        return super.put(key, value);
    }

    private void removeValueFromMap(K key){
        // This class's remove already drops and cancels the key's timer, so the next lookup
        // normally finds nothing.
        V value = remove(key);
        TimerTaskEx timerTaskEx = timerMap.remove(key);
        if(timerTaskEx!=null){
            timerTaskEx.cancel();
        }

        // The value is null if the key was already gone; the service then skips the queue removal
        // but still emits the timeout result.
        NewIMHailStormService.getInstance().removeFromSendingQAndWaitResultMap((String)key, (IncomingMessage)value);
    }

    /**
     * Cancels the pending expiry before removing the key.
     */
    @Override
    public V remove(Object key) {
        TimerTaskEx timerTaskEx = timerMap.remove(key);
        if(timerTaskEx!=null){
            timerTaskEx.cancel();
        }
        return super.remove(key);
    }

    @Override
    public boolean remove(Object key, Object value) {
        TimerTaskEx timerTaskEx = timerMap.remove(key);
        if(timerTaskEx!=null){
            timerTaskEx.cancel();
        }
        return super.remove(key, value);
    }
}
