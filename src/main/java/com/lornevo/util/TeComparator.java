/*
 * Orders topics newest first. Pinned topics, those in the runtime's top data map, come before all
 * others and sort among themselves by pin time. The rest sort by latest message time, falling back
 * to update time when that is null or 0.
 */
package com.lornevo.util;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.runtime.Runtime;

import java.util.Comparator;

public class TeComparator implements Comparator<TopicEntity> {
    @Override
    public int compare(TopicEntity obj1, TopicEntity obj2) {
        if (obj1 == null || obj2 == null) {
            // Null topics sort after non-null ones, and two nulls are equal.
            return obj1 == obj2 ? 0 : (obj1 == null ? 1 : -1);
        }
        Long obj1CompareValue;
        Long obj2CompareValue;
        if (Runtime.getInstance().getTopDataMap().containsKey(obj1.getId())
                && Runtime.getInstance().getTopDataMap().containsKey(obj2.getId())) {
            obj1CompareValue = Runtime.getInstance().getTopDataMap().get(obj1.getId()).getTopTime();
            obj2CompareValue = Runtime.getInstance().getTopDataMap().get(obj2.getId()).getTopTime();
        } else if (Runtime.getInstance().getTopDataMap().containsKey(obj1.getId())) {
            // MAX_VALUE - 1 puts a pinned topic ahead of any unpinned time.
            obj1CompareValue = Long.MAX_VALUE - 1;
            obj2CompareValue = obj2.getLatestMessageTime() != null && obj2.getLatestMessageTime() != 0 ? obj2.getLatestMessageTime() : obj2.getUpdateTime();
        } else if (Runtime.getInstance().getTopDataMap().containsKey(obj2.getId())) {
            obj1CompareValue = obj1.getLatestMessageTime() != null && obj1.getLatestMessageTime() != 0 ? obj1.getLatestMessageTime() : obj1.getUpdateTime();
            obj2CompareValue = Long.MAX_VALUE - 1;
        } else {
            obj1CompareValue = obj1.getLatestMessageTime() != null && obj1.getLatestMessageTime() != 0 ? obj1.getLatestMessageTime() : obj1.getUpdateTime();
            obj2CompareValue = obj2.getLatestMessageTime() != null && obj2.getLatestMessageTime() != 0 ? obj2.getLatestMessageTime() : obj2.getUpdateTime();
        }
        return getSortValue(obj1CompareValue, obj2CompareValue);
    }

    private int getSortValue(Long obj1CompareValue, Long obj2CompareValue) {
        if (obj1CompareValue == null || obj2CompareValue == null) {
            return obj1CompareValue == obj2CompareValue ? 0 : (obj1CompareValue == null ? 1 : -1);
        }
        // Larger values come first, so 200 against 100 returns -1. Null values sort last.
        return obj1CompareValue > obj2CompareValue ? -1 : (obj1CompareValue < obj2CompareValue ? 1 : 0);
    }

}
