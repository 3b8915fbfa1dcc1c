package com.lornevo.storage.eventhandler;

import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.messagecenter.event.AddCommentEvent;
import com.lornevo.messagecenter.event.AddNoteEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.NoteOrCommentReadEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.NoteUtil;

import org.exception.MException;

/**
 * Note events: 81 notes were read up to a time, 82 a note was posted, 83 a comment was posted.
 * They move the timeline's new-note mark; others' notes and comments are notified, and an open
 * note shows a new comment.
 */
public class NoteEventStorageHandler extends EventStorageHandler {

	@Override
	public void handleEvent(Event event) throws MException {
		switch (event.getType()) {
		case Event.TYPE_READ_NOTEORCOMMENT_EVENT:
			NoteUtil.dealWithReadEvent4RefreshTimeLineicon(((NoteOrCommentReadEvent) event).getUpdateTime());
			break;
		case Event.TYPE_ADD_NOTE_EVENT: {
			NoteMessage note = ((AddNoteEvent) event).getNote();
			if (note != null) {
				NoteUtil.dealWithAddEvent4RefreshTimeLineIcon(note.getUpdateTime());
				if (!isMine(note.getCreator())) {
					NoteUtil.dealWithNewNote4Notify(note);
				}
			}
			break;
		}
		case Event.TYPE_ADD_COMMENT_EVENT: {
			NoteComment comment = ((AddCommentEvent) event).getComment();
			if (comment != null) {
				NoteUtil.dealWithAddEvent4RefreshTimeLineIcon(comment.getUpdateTime());
				NoteUtil.sendBroadcast2RefreshNoteDetailUI(comment.getNoteId());
				if (!isMine(comment.getCreator())) {
					NoteUtil.dealWithNewNoteComment4Notify(comment);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private boolean isMine(SimpleUser creator) {
		SimpleUser me = Runtime.getInstance().getCurrentUser();
		return creator != null && me != null && me.getId().equals(creator.getId());
	}
}
