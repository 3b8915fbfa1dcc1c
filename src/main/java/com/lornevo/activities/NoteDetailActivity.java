package com.lornevo.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.FileNode;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.SubNoteComment;
import com.lornevo.ui.adapter.GroupNoteAdapter;
import com.lornevo.ui.adapter.NoteCommentParentAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * 笔记详情
 *
 * A note with its comments. The note comes whole (extra noteMsg) or by id (noteMsgId): read with
 * /lornevo/INoteModule/getNote, or getSearchedNote when opened from a search (type_from
 * "from_searchresult"), whose searchKey words are then highlighted in the comments. The note is
 * shown as on the notes board (GroupNoteAdapter), the comments below it newest first
 * (NoteCommentParentAdapter), a page at a time. Tapping a comment or a reply answers it, a long
 * press offers copy and, for its writer or the note's, delete; a comment's further replies load on
 * demand. The board's lists hear of changes on NOTERECEIVER_ACTION (120 deleted, 121 edited, 122
 * comment count changed); a new comment from the push channel (123) reloads the comments and is
 * counted.
 */
public class NoteDetailActivity extends BaseNewActivity implements View.OnClickListener {
	private static final String TAG = "NoteDetailActivity";

	public static final String TYPE_FROM_SEARCHRESULT = "from_searchresult";

	/** Codes the note row (GroupNoteAdapter) and the comment adapters send. */
	private static final int NOTE_FILE_CLICKED = 53;
	private static final int NOTE_SHARE_CLICKED = 56;
	private static final int NOTE_EDIT_CLICKED = 58;
	private static final int NOTE_DELETE_CLICKED = 59;
	private static final int COMMENT_CLICKED = 25;
	private static final int REPLY_CLICKED = 26;
	private static final int COMMENT_LONG_CLICKED = 27;
	private static final int REPLY_LONG_CLICKED = 28;
	private static final int LOAD_MORE_REPLIES = 29;

	private static final int REQUEST_EDIT_NOTE = 1;
	private static final int REQUEST_SHARE_NOTE = 2;
	private static final int PAGE_LIMIT = 20;

	private String noteId;
	private String teId;
	private String searchKey;
	private boolean isFromTimeLine;
	private NoteMessage note;

	private final SortedMap<String, NoteComment> commentList = new SortedMap<String, NoteComment>();
	private final List<String> loadingMoreParentCList = new ArrayList<String>();
	private final List<String> hightlightKeyList = new ArrayList<String>();
	private final SortedMap<String, NoteMessage> noteList = new SortedMap<String, NoteMessage>();
	private boolean isLoadingComments = false;
	private boolean allCommentsDone = false;
	/** The comment or reply being answered; null for a comment on the note. */
	private NoteComment replyTarget;

	private ListView listView;
	private View noteView;
	private GroupNoteAdapter noteAdapter;
	private NoteCommentParentAdapter commentAdapter;
	private EditText commentEt;
	private NoteReceiver receiver;
	private final MyHandler handler = new MyHandler(this);

	private interface OnResult {
		void onResult(Object result);
	}

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.note_detail);
		initActionBar();

		note = (NoteMessage) getIntent().getSerializableExtra("noteMsg");
		noteId = note != null ? note.getId() : getIntent().getStringExtra("noteMsgId");
		teId = getIntent().getStringExtra("teId");
		searchKey = getIntent().getStringExtra("searchKey");
		isFromTimeLine = getIntent().getBooleanExtra("isFromTimeLine", false);

		listView = (ListView) findViewById(R.id.note_detail_list);
		commentEt = (EditText) findViewById(R.id.note_detail_comment_et);
		findViewById(R.id.note_detail_send_btn).setOnClickListener(this);
		commentAdapter = new NoteCommentParentAdapter(this, commentList, handler, loadingMoreParentCList);
		commentAdapter.setHighlightKeys(hightlightKeyList);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page is read when the last row shows.
				if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && commentList.size() > 0) {
					getComments(false);
				}
			}
		});

		receiver = new NoteReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(AppBuffer.NOTERECEIVER_ACTION));

		if (note != null) {
			showNote(note);
		} else if (noteId != null) {
			getNote();
		}
		getHightlightKeys();
		if (getIntent().getBooleanExtra("isNeedShowKeyBorad", false)) {
			commentEt.requestFocus();
			Utils.showSoftKeyboard(this);
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
			actionBar.setTitle(getString(R.string.note_detail_title));
		}
	}

	// ----------------------------------------------------------------- requests

	/**
	 * Sends a command; the outcome is handled on the main thread: onSuccess with the result, or the
	 * error shown (and onFailed run when given). Either way the loading dialog goes.
	 */
	private void request(String address, OnResult onSuccess, Runnable onFailed, Object... args) {
		Command command = Command.create(address, args);
		command.addOnCommandResultListener(result -> handler.post(() -> {
			ProgressDialogUtil.dismiss(this);
			if (result.getResultType() == CommandResult.ResultType.Success) {
				onSuccess.onResult(result.getResult());
			} else {
				onRequestFailed(result.getError() != null ? result.getError().getMessage() : null, onFailed);
			}
		}));
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			handler.post(() -> {
				ProgressDialogUtil.dismiss(this);
				onRequestFailed(e.getMessage(), onFailed);
			});
		}
	}

	private void onRequestFailed(String error, Runnable onFailed) {
		LogEx.d(TAG, "request failed: " + error);
		if (!TextUtils.isEmpty(error)) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		}
		if (onFailed != null) {
			onFailed.run();
		}
	}

	private void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, dialog -> {
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}

	private void getNote() {
		showLoadingDialog();
		boolean fromSearch = TYPE_FROM_SEARCHRESULT.equals(getIntent().getStringExtra("type_from"));
		OnResult onNote = result -> {
			if (result == null) {
				Toast.makeText(this, getString(R.string.res_not_exist), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			showNote((NoteMessage) result);
		};
		if (fromSearch) {
			request("/lornevo/INoteModule/getSearchedNote", onNote, null, noteId);
		} else {
			request("/lornevo/INoteModule/getNote", onNote, null, noteId, null);
		}
	}

	private void getHightlightKeys() {
		if (TextUtils.isEmpty(searchKey)) {
			return;
		}
		request("/lornevo/ISessionModule/SearchHightLightKey", result -> {
			if (result != null) {
				hightlightKeyList.addAll((List<String>) result);
				commentAdapter.notifyDataSetChanged();
			}
		}, null, searchKey, teId);
	}

	/**
	 * The first page (refresh) or the page of comments older than the last one shown.
	 */
	private void getComments(final boolean refresh) {
		if (noteId == null || isLoadingComments || (!refresh && allCommentsDone)) {
			return;
		}
		isLoadingComments = true;
		Long startTime = Long.MAX_VALUE;
		if (!refresh && commentList.size() > 0) {
			startTime = commentList.get(commentList.size() - 1).getCreateTime();
		}
		request("/lornevo/INoteModule/getNoteComments", result -> {
			isLoadingComments = false;
			SortedMap<String, NoteComment> page = (SortedMap<String, NoteComment>) result;
			if (refresh) {
				commentList.clear();
			}
			if (page != null) {
				commentList.putAll(page);
			}
			allCommentsDone = page == null || page.size() < PAGE_LIMIT;
			commentAdapter.notifyDataSetChanged();
		}, () -> isLoadingComments = false, noteId, startTime, 0L, PAGE_LIMIT, true);
	}

	/**
	 * All the replies of a comment, the oldest first.
	 */
	private void loadMoreReplies(final NoteComment parent) {
		if (loadingMoreParentCList.contains(parent.getId())) {
			return;
		}
		loadingMoreParentCList.add(parent.getId());
		commentAdapter.notifyDataSetChanged();
		request("/lornevo/INoteModule/getNoteComments", result -> {
			loadingMoreParentCList.remove(parent.getId());
			parent.setSubCommentsList(sortByCreateTime((SortedMap<String, NoteComment>) result));
			parent.setSubCommentDataDone(true);
			commentAdapter.notifyDataSetChanged();
		}, () -> {
			loadingMoreParentCList.remove(parent.getId());
			commentAdapter.notifyDataSetChanged();
		}, parent.getId(), Long.MAX_VALUE, 0L, Math.max(parent.getcNum(), PAGE_LIMIT), false);
	}

	static SortedMap<String, NoteComment> sortByCreateTime(SortedMap<String, NoteComment> comments) {
		List<NoteComment> sorted = new ArrayList<NoteComment>();
		if (comments != null) {
			sorted.addAll(comments.values());
		}
		Collections.sort(sorted, (a, b) -> Long.compare(a.getCreateTime() != null ? a.getCreateTime() : 0L,
				b.getCreateTime() != null ? b.getCreateTime() : 0L));
		SortedMap<String, NoteComment> result = new SortedMap<String, NoteComment>();
		for (NoteComment comment : sorted) {
			result.put(comment.getId(), comment);
		}
		return result;
	}

	// ----------------------------------------------------------------- the note

	private void showNote(NoteMessage noteMessage) {
		boolean first = noteView == null;
		note = noteMessage;
		noteId = note.getId();
		if (teId == null) {
			teId = note.getTeId();
		}
		noteList.clear();
		noteList.put(note.getId(), note);
		if (noteAdapter == null) {
			noteAdapter = new GroupNoteAdapter(this, handler, noteList, isFromTimeLine);
		}
		noteView = noteAdapter.getView(0, noteView, listView);
		// On the board these open this screen; here the comment mark starts a comment instead.
		noteView.findViewById(R.id.note_comment_mark_tv).setOnClickListener(v -> setReplyTarget(null));
		noteView.findViewById(R.id.note_media_layout).setClickable(false);
		if (first) {
			listView.addHeaderView(noteView, null, false);
			listView.setAdapter(commentAdapter);
			getComments(true);
		}
	}

	/**
	 * Tells the open note lists, in the key forms of both the team list (the id) and the timeline
	 * (id_createTime).
	 */
	private void sendNoteBroadcast(int type) {
		Intent intent = new Intent(AppBuffer.NOTERECEIVER_ACTION);
		intent.putExtra("type", type);
		if (type == 120) {
			intent.putExtra("noteId", note.getId());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			Intent timeLine = new Intent(AppBuffer.NOTERECEIVER_ACTION);
			timeLine.putExtra("type", type);
			timeLine.putExtra("noteId", note.getId() + "_" + note.getCreateTime());
			LocalBroadcastManager.getInstance(this).sendBroadcast(timeLine);
		} else {
			intent.putExtra("note", note);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	private void changeCommentNum(int delta) {
		if (note == null) {
			return;
		}
		note.setCommentNum(Math.max(0, note.getCommentNum() + delta));
		showNote(note);
		sendNoteBroadcast(122);
	}

	private void deleteNote() {
		new AlertDialog.Builder(this).setMessage(getString(R.string.note_delete_notice))
				.setNegativeButton(R.string.dialog_no, (dialog, which) -> dialog.dismiss())
				.setPositiveButton(R.string.dialog_positive, (dialog, which) -> {
					showLoadingDialog();
					request("/lornevo/INoteModule/deleteNote", result -> {
						sendNoteBroadcast(120);
						finish();
					}, null, note.getId());
				}).create().show();
	}

	private void openFile(FileNode fileNode, String msgId) {
		String name = Utils.getFileNameByParame(fileNode.getName(), fileNode.getRid());
		final String filePath = DataUtil.getFilePath(Utils.getSDAbsPath()) + name;
		if (Utils.isFileIsExist(filePath)) {
			Utils.call4SysOpenFile(this, filePath);
			return;
		}
		String url = DataUtil.getNoteFileDownloadUrl(msgId, fileNode.getRid(), fileNode.getSize());
		showLoadingDialog();
		request("/lornevo/IDownloadModule/downloadFile", result -> Utils.call4SysOpenFile(this, filePath), null,
				url, filePath, teId, null);
	}

	// ----------------------------------------------------------------- comments

	/**
	 * Answers a comment or a reply; null answers the note itself.
	 */
	private void setReplyTarget(NoteComment target) {
		replyTarget = target;
		if (target != null) {
			SimpleUser creator = target.getCreator();
			commentEt.setHint(getString(R.string.note_comment_edit_reply) + "@" + (creator != null ? creator.getName() : ""));
		} else {
			commentEt.setHint(R.string.note_detail_comment_hint);
		}
		commentEt.requestFocus();
		Utils.showSoftKeyboard(this);
	}

	/**
	 * The comment to send: on the note, or a reply naming the comment it belongs to (pcid, pcuid)
	 * and the one it answers (rcid, rcuid, rcun).
	 */
	static NoteComment buildComment(String noteId, String teId, String content, NoteComment target) {
		NoteComment comment;
		if (target == null) {
			comment = new NoteComment();
		} else {
			SubNoteComment reply = new SubNoteComment();
			if (target instanceof SubNoteComment) {
				reply.setPcid(((SubNoteComment) target).getPcid());
				reply.setPcuid(((SubNoteComment) target).getPcuid());
			} else {
				reply.setPcid(target.getId());
				reply.setPcuid(target.getCreator().getId());
			}
			reply.setRcid(target.getId());
			reply.setRcuid(target.getCreator().getId());
			reply.setRcun(target.getCreator().getName());
			comment = reply;
		}
		comment.setNoteId(noteId);
		comment.setTeId(teId);
		comment.setContent(content);
		return comment;
	}

	private void sendComment() {
		String content = commentEt.getText().toString().trim();
		if (content.length() == 0 || noteId == null) {
			return;
		}
		final NoteComment sending = buildComment(noteId, teId, content, replyTarget);
		showLoadingDialog();
		request("/lornevo/INoteModule/sendNoteComment", result -> {
			commentEt.setText("");
			Utils.hideSoftKeyboard(this);
			replyTarget = null;
			commentEt.setHint(R.string.note_detail_comment_hint);
			addComment(sending, (NoteComment) result);
		}, null, sending);
	}

	private void addComment(NoteComment sending, NoteComment sent) {
		if (sent == null) {
			getComments(true);
			return;
		}
		if (sent.getCreateTime() == null) {
			sent.setCreateTime(System.currentTimeMillis());
		}
		if (sending instanceof SubNoteComment) {
			SubNoteComment reply = sent instanceof SubNoteComment ? (SubNoteComment) sent : null;
			String pcid = reply != null && reply.getPcid() != null ? reply.getPcid() : ((SubNoteComment) sending).getPcid();
			if (reply != null && reply.getRcun() == null) {
				reply.setRcun(((SubNoteComment) sending).getRcun());
				reply.setRcuid(((SubNoteComment) sending).getRcuid());
				reply.setPcid(pcid);
			}
			NoteComment parent = commentList.get(pcid);
			if (parent != null) {
				parent.getSubCommentsList().put(sent.getId(), sent);
				parent.setcNum(parent.getcNum() + 1);
			}
		} else {
			commentList.insert(0, sent.getId(), sent);
		}
		commentAdapter.notifyDataSetChanged();
		changeCommentNum(1);
	}

	private void showCommentMenu(final NoteComment comment) {
		SimpleUser me = getRuntime().getCurrentUser();
		String myId = me != null ? me.getId() : null;
		boolean canDelete = myId != null && (myId.equals(comment.getCreator().getId())
				|| (note != null && myId.equals(note.getCreator().getId())));
		String[] items = canDelete ? new String[]{getString(R.string.session_message_copy), getString(R.string.universal_del)}
				: new String[]{getString(R.string.session_message_copy)};
		new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
			if (which == 0) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, comment.getContent()));
			} else {
				new AlertDialog.Builder(this).setMessage(getString(R.string.note_comment_delete_notice))
						.setNegativeButton(R.string.dialog_no, (d, w) -> d.dismiss())
						.setPositiveButton(R.string.dialog_positive, (d, w) -> deleteComment(comment)).create().show();
			}
		}).create().show();
	}

	private void deleteComment(final NoteComment comment) {
		showLoadingDialog();
		request("/lornevo/INoteModule/deleteNoteComment", result -> {
			removeComment(commentList, comment.getId());
			commentAdapter.notifyDataSetChanged();
			changeCommentNum(-1);
		}, null, noteId, comment.getId());
	}

	/**
	 * Drops a comment, or a reply from the comment holding it.
	 */
	static void removeComment(SortedMap<String, NoteComment> comments, String commentId) {
		if (comments.containsKey(commentId)) {
			comments.remove(commentId);
			return;
		}
		for (NoteComment parent : comments.values()) {
			if (parent.getSubCommentsList() != null && parent.getSubCommentsList().containsKey(commentId)) {
				parent.getSubCommentsList().remove(commentId);
				parent.setcNum(Math.max(0, parent.getcNum() - 1));
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.note_detail_send_btn) {
			sendComment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_EDIT_NOTE && resultCode == RESULT_OK && data != null) {
			NoteMessage edited = (NoteMessage) data.getSerializableExtra("note");
			if (edited != null) {
				showNote(edited);
				sendNoteBroadcast(121);
			}
		} else if (requestCode == REQUEST_SHARE_NOTE && data != null) {
			ArrayList<String> teList = data.getStringArrayListExtra("teList");
			if (teList != null && teList.size() > 0) {
				showLoadingDialog();
				request("/lornevo/INoteModule/shareNote", result -> Toast.makeText(this,
						getString(Boolean.TRUE.equals(result) ? R.string.share_note_success : R.string.share_note_faile),
						Toast.LENGTH_SHORT).show(), null, noteId, teList);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
	}

	class NoteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("type", -1) == 123 && noteId != null && noteId.equals(intent.getStringExtra("noteId"))) {
				getComments(true);
				changeCommentNum(1);
			}
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<NoteDetailActivity> weakReference;

		MyHandler(NoteDetailActivity activity) {
			weakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NoteDetailActivity activity = weakReference.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case COMMENT_CLICKED:
				case REPLY_CLICKED:
					NoteComment target = (NoteComment) msg.obj;
					activity.setReplyTarget(target == activity.replyTarget ? null : target);
					break;
				case COMMENT_LONG_CLICKED:
				case REPLY_LONG_CLICKED:
					activity.showCommentMenu((NoteComment) msg.obj);
					break;
				case LOAD_MORE_REPLIES:
					activity.loadMoreReplies((NoteComment) msg.obj);
					break;
				case NOTE_FILE_CLICKED:
					activity.openFile((FileNode) msg.obj, msg.getData().getString("noteMsgId"));
					break;
				case NOTE_SHARE_CLICKED:
					Intent forward = new Intent(activity, TopicForwardNewActivity.class);
					forward.putExtra("type", TopicForwardNewActivity.TYPE_FORWARDNODE);
					activity.startActivityForResult(forward, REQUEST_SHARE_NOTE);
					break;
				case NOTE_EDIT_CLICKED:
					Intent edit = new Intent(activity, EditNoteActivity.class);
					edit.putExtra("note", activity.note);
					activity.startActivityForResult(edit, REQUEST_EDIT_NOTE);
					break;
				case NOTE_DELETE_CLICKED:
					activity.deleteNote();
					break;
				default:
					break;
			}
		}
	}
}
