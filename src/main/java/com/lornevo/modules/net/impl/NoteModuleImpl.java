/*
 * Calls the chat server's /rest/apis/note/ endpoints to list notes, comments and a timeline, fetch
 * single notes and comments, and edit, delete, comment on, share and mark notes as read. Every
 * method except getLinkInfoFromUrl builds its URL from REQUEST_NOTE_ROOT and sends it through
 * HttpConnUtil. It passes the reply to JsonUtil.parseResponseData and reads one named field into
 * NoteMessage or NoteComment objects. The list readers fill a SortedMap keyed by id (the timeline
 * by id and create time). They skip entries that fail to parse but abort on entries that are not
 * JSON objects. IOExceptions become MException with a code per operation.
 */
package com.lornevo.modules.net.impl;

import android.util.Log;

import com.lornevo.data.LinkNode;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.SubNoteComment;
import com.lornevo.modules.net.INoteModule;
import com.lornevo.util.Conf;
import com.lornevo.util.HttpConnUtil;
import com.lornevo.util.JsonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import org.exception.MException;
import org.util.SortedMap;

public class NoteModuleImpl implements INoteModule {

	private static final String TAG = "NoteModuleImpl";
	/**
	 * Concatenated once per instance from Conf when the object is built; every request URL except
	 * getLinkInfoFromUrl's starts with it.
	 */
	private final String REQUEST_NOTE_ROOT = Conf.getAcuChatServer() + "/rest/apis/note/";

	@Override
	public SortedMap<String, NoteMessage> getNotes(String teId, Long startTime,
			Long endTime, int limit, String uid) throws MException {
		try {
			String requestStr = REQUEST_NOTE_ROOT + teId + "/notes";

			// Time bounds and limit go in s, e and l, and a null Long is concatenated as the text
			// "null". uid is appended only when non-empty.
			requestStr += "?s=" + startTime + "&e=" + endTime + "&l=" + limit;
			if (uid != null && !"".equals(uid)) {
				requestStr += "&uid=" + uid;
			}

			JsonObject object = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(requestStr));
			JsonElement jelem = object.get("notes");
			Log.d(TAG, "getNotes: " + object );
			// A reply without a "notes" array raises 20601, the same code as a network failure.
			if (jelem == null || !jelem.isJsonArray()) {
				throw new MException(20601,
						"Invalid JSON");
			}
			JsonArray array = jelem.getAsJsonArray();
			SortedMap<String, NoteMessage> mMsg = new SortedMap<String, NoteMessage>(
					0);
			// An empty array yields an empty map, not null or an error.
			if (array.size() > 0) {
				mMsg = new SortedMap<String, NoteMessage>(array.size());
			}
			for (int i = 0; i < array.size(); i++) {
				JsonElement obj = array.get(i);
				// A non-object element aborts the whole call with 20601. A note that fails inside
				// fromJsonObject is only logged and skipped, so the map can hold fewer entries
				// than the array.
				if (obj == null || !obj.isJsonObject()) {
					throw new MException(20601,
							"Invalid JSON");
				}
				NoteMessage msg = new NoteMessage();
				try {
					msg.fromJsonObject(obj.getAsJsonObject());
					mMsg.put(msg.getId(), msg);
				} catch (Throwable e) {
					e.printStackTrace();
					System.out.println("Parse NoteMessage failed, "
							+ e.getMessage() + " note "
							+ obj.getAsJsonObject().toString());
				}
			}
			return mMsg;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20601, e.getMessage());
		}
	}

	@Override
	public NoteMessage getNote(String noteId, Long updateTime)
			throws MException {
		try {
			String requestStr = REQUEST_NOTE_ROOT +  noteId;

			// u is added only when updateTime is given; otherwise there is no query string.
			if (updateTime != null) {
				requestStr += "?u=" + updateTime;
			}

			JsonObject object = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(requestStr));
			// A missing "note" and a note that fails to parse both return null, so null does not
			// tell the two apart.
			JsonElement jelem = object.get("note");
			if (jelem != null && jelem.isJsonObject()) {
				NoteMessage msg = new NoteMessage();
				try {
					msg.fromJsonObject(jelem.getAsJsonObject());
					return msg;
				} catch (Throwable e) {
					System.out.println("Parse NoteMessage failed, "
							+ e.getMessage() + " note "
							+ jelem.getAsJsonObject().toString());
				}
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20601, e.getMessage());
		}
	}
	/**
	 * 获取Stream 搜索的数据
	 * @param noteId
	 * @return
	 * @throws MException
	 */
	@Override
	public NoteMessage getSearchedNote(String noteId)
			throws MException {
		try {

			// Same reply handling as getNote, but against the getSearchNoteDetail/ path and with
			// no update-time parameter.
			String requestStr = REQUEST_NOTE_ROOT +  "getSearchNoteDetail/" + noteId;

			JsonObject object = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(requestStr));
			JsonElement jelem = object.get("note");
			if (jelem != null && jelem.isJsonObject()) {
				NoteMessage msg = new NoteMessage();
				try {
					msg.fromJsonObject(jelem.getAsJsonObject());
					return msg;
				} catch (Throwable e) {
					System.out.println("Parse NoteMessage failed, "
							+ e.getMessage() + " note "
							+ jelem.getAsJsonObject().toString());
				}
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20601, e.getMessage());
		}
	}

	@Override
	public void deleteNote(String noteId) throws MException {
		try {
			// The reply is parsed and discarded; only an exception reports failure.
			JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_NOTE_ROOT +  noteId));
		}  catch (IOException e) {
			e.printStackTrace();
			throw new MException(20605, e.getMessage());
		}
	}

	@Override
	public NoteMessage updateNote(String noteId, String content)
			throws MException {
		try {
			// Sends PUT with body {"desp":content}, or {} when content is null. Unlike getNote, a
			// failure inside fromJsonObject propagates here instead of returning null.
			JsonObject object = JsonUtil
					.parseResponseData(HttpConnUtil.doPutRequest(REQUEST_NOTE_ROOT +  noteId, null, getUpdateNoteData(content)));
			JsonElement jelem = object.get("note");
			if (jelem != null && jelem.isJsonObject()) {
				NoteMessage msg = new NoteMessage();
				msg.fromJsonObject(jelem.getAsJsonObject());
				return msg;
			}
			return null;
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new MException(20606, e.getMessage());
		}
	}

	private String getUpdateNoteData(String description) {
		JsonObject obj = new JsonObject();
		if (description != null) {
			obj.addProperty("desp", description);
		}
		return obj.toString();
	}

	@Override
	public NoteComment sendNoteComment(NoteComment noteComment) throws MException {
		try {
			// The body comes from the comment's own toSubmitJsonObject. The reply must contain a
			// "comment" object, and its absence raises 20603.
			String requestStr = REQUEST_NOTE_ROOT + noteComment.getNoteId() +  "/comment/upload";
			String commentStr = noteComment.toSubmitJsonObject().toString();

			JsonObject object = JsonUtil.parseResponseData(HttpConnUtil
					.doPostRequest(requestStr, null, commentStr));
			JsonElement jelem = object.get("comment");
			if (jelem == null || !jelem.isJsonObject()) {
				throw new MException(20603,
						"Create session successful,but return invalid data");
			}
			JsonObject obj = jelem.getAsJsonObject();
			NoteComment msg = null;
			if (obj != null && obj.isJsonObject()) {
				// only top-level comments carry a "cNum" field
				if (obj.get("cNum") == null) {
					msg = new SubNoteComment();
					msg.fromJsonObject(obj);
				} else {
					msg = new NoteComment();
					msg.fromJsonObject(obj);
				}
			}
			return msg;

		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20603, e.getMessage());
		}
	}

	@Override
	public void deleteNoteComment(String noteId, String commentId)
			throws MException {
		try {
			JsonUtil.parseResponseData(HttpConnUtil.doDeleteRequest(REQUEST_NOTE_ROOT + noteId + "/comment/" + commentId));
		}  catch (IOException e) {
			e.printStackTrace();
			throw new MException(20607, e.getMessage());
		}
	}

	@Override
	public SortedMap<String, NoteComment> getNoteComments(String searchDataID,
			Long startTime, Long endTime, int limit, boolean isGetParentComment)
			throws MException {
		try {
			String requestStr = REQUEST_NOTE_ROOT + searchDataID + "/comments";
			// Same paging parameters as getNotes but without uid; searchDataID names the note
			// whose comments are listed.
			requestStr += "?s=" + startTime + "&e=" + endTime + "&l=" + limit;
			
			JsonObject object = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(requestStr));
			JsonElement jelem = object.get("comments");
			if (jelem == null || !jelem.isJsonArray()) {
				throw new MException(20604,
						"Invalid JSON");
			}
			JsonArray array = jelem.getAsJsonArray();
			SortedMap<String, NoteComment> mMsg = new SortedMap<String, NoteComment>(
					0);
			if (array.size() > 0) {
				mMsg = new SortedMap<String, NoteComment>(array.size());
			}
			for (int i = 0; i < array.size(); i++) {
				JsonElement obj = array.get(i);
				if (obj == null || !obj.isJsonObject()) {
					throw new MException(20604,
							"Invalid JSON");
				}
				NoteComment msg;
				// The caller's flag, not the reply, picks the class for every element: NoteComment
				// when isGetParentComment is true, SubNoteComment otherwise. sendNoteComment and
				// getNoteComment instead look at "cNum".
				if (isGetParentComment) {
					msg = new NoteComment();
				} else {
					msg = new SubNoteComment();
				}
				try {
					msg.fromJsonObject(obj.getAsJsonObject());
					mMsg.put(msg.getId(), msg);
				} catch (Throwable e) {
					e.printStackTrace();
					System.out.println("Parse NoteComment failed, "
							+ e.getMessage() + " note "
							+ obj.getAsJsonObject().toString());
				}
			}
			return mMsg;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20604, e.getMessage());
		}
	}

	@Override
	public SortedMap<String, NoteMessage> getNoteTimeLineData(Long startTime,
			Long endTime, int limit, String uid) throws MException {
		try {
			String requestStr = REQUEST_NOTE_ROOT + "latest";

			requestStr += "?s=" + startTime + "&e=" + endTime + "&l=" + limit;
			if (uid != null && !"".equals(uid)) {
				requestStr += "&uid=" + uid;
			}

			JsonObject object = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(requestStr));
			Log.d(TAG, "getNoteTimeLineData: " + object );
			// Timeline entries come from "notebases" and are read with fromTimeLineJsonObject
			// rather than fromJsonObject.
			JsonElement jelem = object.get("notebases");
			if (jelem == null || !jelem.isJsonArray()) {
				throw new MException(20608,
						"Invalid JSON");
			}
			JsonArray array = jelem.getAsJsonArray();
			SortedMap<String, NoteMessage> mMsg = new SortedMap<String, NoteMessage>(
					0);
			if (array.size() > 0) {
				mMsg = new SortedMap<String, NoteMessage>(array.size());
			}
			for (int i = 0; i < array.size(); i++) {
				JsonElement obj = array.get(i);
				if (obj == null || !obj.isJsonObject()) {
					throw new MException(20608,
							"Invalid JSON");
				}
				NoteMessage msg = new NoteMessage();
				try {
					msg.fromTimeLineJsonObject(obj.getAsJsonObject());
					// The key joins id and create time, e.g. id "n1" with time 1700 gives
					// "n1_1700". The same note id can therefore appear more than once with
					// different times.
					mMsg.put(msg.getId() + "_" + msg.getCreateTime() , msg);
				} catch (Throwable e) {
					e.printStackTrace();
					System.out.println("Parse NoteMessage failed, "
							+ e.getMessage() + " note "
							+ obj.getAsJsonObject().toString());
				}
			}
			return mMsg;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20608, e.getMessage());
		}
	}

	@Override
	public void sendReadTime2Server(Long updateTime) throws MException {
		try {
			// PUT with a null body; the read time travels only in the t query parameter, and a
			// null updateTime is sent as t=null.
			JsonUtil.parseResponseData(HttpConnUtil.doPutRequest(REQUEST_NOTE_ROOT + "read?t=" + updateTime, null, null));
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20609, e.getMessage());
		}
	}

	@Override
	public NoteComment getNoteComment(String commentId) throws MException {
		try {

			String requestStr = REQUEST_NOTE_ROOT + "getComment/" + commentId;

		
			JsonObject object = JsonUtil.parseResponseData(HttpConnUtil
					.doGetRequest(requestStr));
			// Reads "noteComment" rather than "comment", then picks SubNoteComment or NoteComment
			// by whether "cNum" is present, as sendNoteComment does.
			JsonElement jelem = object.get("noteComment");
			if (jelem == null || !jelem.isJsonObject()) {
				throw new MException(20611, "Invalid JSON");
			}
			JsonObject obj = jelem.getAsJsonObject();
			NoteComment msg = null;
			if (obj != null && obj.isJsonObject()) {
				if (obj.get("cNum") == null) {
					msg = new SubNoteComment();
					msg.fromJsonObject(obj);
				} else {
					msg = new NoteComment();
					msg.fromJsonObject(obj);
				}
			}
			return msg;
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20611, e.getMessage());
		}
	}

	@Override
	public boolean shareNote(String noteId, List<String> teIdList)
			throws MException {
		try {
			String requestStr = REQUEST_NOTE_ROOT + "share/" + noteId;

			// Builds the body by hand: ids a and b give {"tids":["a","b"]} and an empty list gives
			// {"tids":[]}. Each id is written between quotes exactly as given.
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"tids\":[");
			for (int i = 0; i < teIdList.size(); i++) {
				sb.append("\"");
				sb.append(teIdList.get(i));
				if (i == teIdList.size() - 1) {
					sb.append("\"");
				} else {
					sb.append("\",");
				}
			}
			sb.append("]");
			sb.append("}");
			String postJsonStr = sb.toString();
			JsonObject object = JsonUtil.parseResponseData(HttpConnUtil
					.doPostRequest(requestStr, null, postJsonStr));
			// Success means only that the reply has a "notes" array; its contents are not read.
			JsonElement jelem = object.get("notes");
			return jelem != null && jelem.isJsonArray();
		} catch (IOException e) {
			e.printStackTrace();
			throw new MException(20609, e.getMessage());
		} catch (MException e) {
			e.printStackTrace();
			throw new MException(20609, e.getMessage());
		}
	}

	@Override
	public LinkNode getLinkInfoFromUrl(LinkNode linkNode) throws MException {
		// Makes no request and returns the given node unchanged.
		return linkNode;
	}

}
