package com.lornevo.view.notifycation;

/**
 * Push of event 83, a new comment on a note.
 */
public class AddNoteCommentNotifycation extends BaseNotifycation {
}
