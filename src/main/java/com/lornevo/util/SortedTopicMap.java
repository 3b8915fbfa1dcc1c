package com.lornevo.util;

import com.lornevo.data.msgs.Topic;

import org.util.SortedMap;

import java.util.Map;

/**
 * The messages of a chat in the order the chat shows them: put places a message with a seq after
 * every message with a lower or equal seq and before the higher ones. Messages without a seq
 * (still being sent) stay at the end in the order they came. insert and replaceByKey keep the
 * place they are given.
 */
public class SortedTopicMap<K, V> extends SortedMap<K, V> {
    private static final long serialVersionUID = 3468920148853208117L;

    public SortedTopicMap() {
        super();
    }

    @Override
    public synchronized V put(K key, V value) {
        Long seq = seqOf(value);
        if (seq == null) {
            return super.put(key, value);
        }
        V old = super.get(key);
        if (containsKey(key)) {
            super.remove(key);
        }
        int index = size() - 1;
        while (index >= 0) {
            Long other = seqOf(get(index));
            if (other != null && other <= seq) {
                break;
            }
            index--;
        }
        insert(index + 1, key, value);
        return old;
    }

    @Override
    public synchronized void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Puts the message under newKey in the place oldKey had (a sent message takes the place of
     * its local copy). Returns the value oldKey had.
     */
    public synchronized V replaceByKey(K oldKey, K newKey, V value) {
        return replace_2(newKey, oldKey, value);
    }

    private static Long seqOf(Object value) {
        if (value instanceof Topic) {
            Long seq = ((Topic) value).getSequence();
            if (seq != null && seq > 0) {
                return seq;
            }
        }
        return null;
    }
}
