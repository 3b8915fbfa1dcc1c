package com.lornevo.view.notifycation;

/**
 * Push of event 83, a new comment on a note: it names its note as event 82 does.
 */
public class AddNoteCommentNotifycation extends AddNoteTopicNotifycation {
}
