package com.lornevo.modules.net;

import com.lornevo.data.LinkNode;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;

import java.util.List;

import org.exception.MException;
import org.module.IModule;
import org.util.SortedMap;

/**
 * Notes board and note comments (NoteModuleImpl).
 * CommandCenter reaches the implementation at "/lornevo/INoteModule/" + the method name.
 */
public interface INoteModule extends IModule {
	SortedMap<String, NoteMessage> getNotes(String teId, Long startTime, Long endTime, int limit, String uid) throws MException;

	NoteMessage getNote(String noteId, Long updateTime) throws MException;

	NoteMessage getSearchedNote(String noteId) throws MException;

	void deleteNote(String noteId) throws MException;

	NoteMessage updateNote(String noteId, String content) throws MException;

	NoteComment sendNoteComment(NoteComment noteComment) throws MException;

	void deleteNoteComment(String noteId, String commentId) throws MException;

	SortedMap<String, NoteComment> getNoteComments(String searchDataID, Long startTime, Long endTime, int limit, boolean isGetParentComment) throws MException;

	SortedMap<String, NoteMessage> getNoteTimeLineData(Long startTime, Long endTime, int limit, String uid) throws MException;

	void sendReadTime2Server(Long updateTime) throws MException;

	NoteComment getNoteComment(String commentId) throws MException;

	boolean shareNote(String noteId, List<String> teIdList) throws MException;

	LinkNode getLinkInfoFromUrl(LinkNode linkNode) throws MException;
}
