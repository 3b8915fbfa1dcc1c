package com.lornevo.view.notifycation;

/**
 * Push of event 82, a new note in a chat.
 */
public class AddNoteTopicNotifycation extends BaseNotifycation {
    private String noteId;

    public String getNoteId() {
        return noteId;
    }
}
