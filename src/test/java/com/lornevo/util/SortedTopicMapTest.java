package com.lornevo.util;

import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A chat shows its messages in the order of their seq, whatever order the server pages and the
 * local database hand them in; messages still being sent stay last.
 */
public class SortedTopicMapTest {

    private static Topic topic(String id, Long seq) {
        Topic t = new TextTopic();
        t.setId(id);
        t.setSequence(seq);
        return t;
    }

    private static String order(SortedTopicMap<String, Topic> map) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {
            sb.append(map.get(i).getId()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void messagesStandBySeqAndUnsentOnesLast() {
        SortedTopicMap<String, Topic> map = new SortedTopicMap<String, Topic>();
        map.put("s5", topic("s5", 5L));
        map.put("local", topic("local", null));
        map.put("s3", topic("s3", 3L));
        map.put("s9", topic("s9", 9L));
        map.put("s4", topic("s4", 4L));
        assertEquals("s3 s4 s5 s9 local", order(map));

        // the server confirms the local message: its entry takes the server id in the same place
        map.replaceByKey("local", "s10", topic("s10", 10L));
        map.put("s1", topic("s1", 1L));
        assertEquals("s1 s3 s4 s5 s9 s10", order(map));
        // a message put again with a new seq moves to it
        map.put("s5", topic("s5", 12L));
        assertEquals("s1 s3 s4 s9 s10 s5", order(map));
    }

    @Test
    public void putAllSortsToo() {
        Map<String, Topic> page = new LinkedHashMap<String, Topic>();
        page.put("b", topic("b", 20L));
        page.put("a", topic("a", 10L));
        SortedTopicMap<String, Topic> map = new SortedTopicMap<String, Topic>();
        map.put("c", topic("c", 15L));
        map.putAll(page);
        assertEquals("a c b", order(map));
    }
}
