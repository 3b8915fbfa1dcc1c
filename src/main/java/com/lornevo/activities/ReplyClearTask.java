/*
 * Runnable that clears the session activity's reply state when the topic being replied to has the
 * same sequence number as this task's topic.
 */
package com.lornevo.activities;

import com.lornevo.data.msgs.Topic;

class ReplyClearTask implements Runnable {
	final Topic topic;
	final SessionActivity activity;

	ReplyClearTask(final SessionActivity activity, final Topic topic) {
		this.activity = activity;
		this.topic = topic;
	}

	@Override
	public void run() {
		if (activity.mReply.isReplyState()) {
			final Topic r = activity.mReply.getReplyTopic();
			if (r != null) {
				final Long seq = topic.getSequence();
				if (seq != null && seq.equals(r.getSequence()))
					activity.mReply.clear();
			}
		}
	}
}
