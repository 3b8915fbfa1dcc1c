/*
 * Orders topics by ascending sequence; Long.compare avoids the overflow that subtracting the
 * values could cause.
 */
package com.lornevo.util;

import com.lornevo.data.msgs.Topic;

import java.util.Comparator;

public class TopicComparator implements Comparator<Topic> {

	@Override
	public int compare(Topic a, Topic b) {
		return Long.compare(a.getSequence(), b.getSequence());
	}

}
