/*
 * Lets the user edit the text of a note passed in the launching intent under "note", saves the
 * change through the command center, and returns the updated note as the result. The text watcher
 * calls invalidateOptionsMenu on every edit, so onPrepareOptionsMenu recomputes canClickAble,
 * which both the done button and the back paths read. When the trimmed text is non-empty and
 * differs from the original, done sends an update command and back asks for confirmation;
 * otherwise both simply close. The command result reaches a listener and is forwarded to the
 * handler, which dismisses the loading dialog and either finishes with RESULT_OK or shows the
 * error as a toast.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.Utils;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;

public class EditNoteActivity extends BaseNewActivity {
	private String existStr;
	private EditText editText;
	/**
	 * Set only in onPrepareOptionsMenu; true means the edited text is worth saving and leaving
	 * needs confirmation.
	 */
	private boolean canClickAble = false;
	private NoteMessage noteMsg;
	private static final int UPDATE_NOTE_SUCCESS = 0;
	private static final int UPDATE_NOTE_FAILED = 1;
	private static final int SHOW_CANCEL_CONFIRM_DIALOG = 2;
	/**
	 * Receives command outcomes posted from updateNote, so dismissing the dialog, showing toasts
	 * and finishing all run through this handler rather than inside the command listener.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_NOTE_SUCCESS:
				ProgressDialogUtil.dismiss(EditNoteActivity.this);
				Intent intent = new Intent();
				// noteMsg already holds the new text here, because the Success branch set it
				// before sending this message.
				intent.putExtra("note", noteMsg);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case UPDATE_NOTE_FAILED:
				ProgressDialogUtil.dismiss(EditNoteActivity.this);
				String errorMsg = (String) msg.obj;
				Toast.makeText(EditNoteActivity.this, errorMsg,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.edit_note);
		// The "note" extra must be present, since its text node is read on the next line.
		noteMsg = (NoteMessage) getIntent().getSerializableExtra("note");
		existStr = noteMsg.getTextNode().getText();
		initActionBar();
		initView();
		Utils.showSoftKeyboard(this);
	}

	private void initView() {
		editText = (EditText) findViewById(R.id.note_edit);
		editText.setText(existStr);
		// Places the cursor after the existing text, e.g. at 5 for "hello".
		editText.setSelection(existStr.length());
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Forces onPrepareOptionsMenu to rerun, keeping canClickAble in step with every
				// keystroke.
				invalidateOptionsMenu();
			}
		});
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);// 替换背景色
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,
					R.drawable.actionbar_back);// 替换返回键
			actionBar.setTitle(R.string.note_edit_title);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_updateuser_done);
		String lastStr = editText.getText().toString().trim();
		// Compares trimmed forms, so "abc " against an original "abc" counts as unchanged, and
		// text that is only whitespace never enables saving.
		if (lastStr.length() > 0 && !lastStr.equals(existStr.trim())) {
			item.setIcon(R.drawable.navigationbar_account_check_disable);
			canClickAble = true;
		} else {
			item.setIcon(R.drawable.navigationbar_account_check_disable);
			canClickAble = false;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.updateuser_actionbar_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			gobackLogical();
		} else if (id == R.id.menu_updateuser_done) {
			if (canClickAble) {
				// Sends the trimmed text; the loaded note's id selects which note is updated.
				updateNote(noteMsg.getId(), editText.getText().toString().trim());
			} else {
				gobackLogical();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(EditNoteActivity.this,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Cancelling the loading dialog cancels every command whose path matches
						// "/lornevo/.*", not only the note update.
						CommandCenter.getInstance().cancelCommand(
								"/lornevo/.*");
						dialog.dismiss();
					}
				});
	}

	/**
	 * Shared by the home button, by the done button when nothing changed, and by the back key:
	 * finishes at once unless canClickAble says there are unsaved changes.
	 */
	private void gobackLogical() {
		if (canClickAble) {
			showDialog(SHOW_CANCEL_CONFIRM_DIALOG);
		} else {
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case SHOW_CANCEL_CONFIRM_DIALOG:
				// Builds and shows the confirmation directly; the positive button discards the
				// edit by finishing without a result, and the negative one only closes the dialog.
				new AlertDialog.Builder(EditNoteActivity.this).setMessage(
							R.string.note_edit_dialog_cancel_notice)
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(R.string.dialog_positive,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).create().show();
			break;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}
	
	@SuppressWarnings("deprecation")
	private void updateNote(String noteId, final String content) {
		// The loading dialog opens before sending, and both handler branches dismiss it.
		showLoadingDialog();
		Command command = Command.create("/lornevo/INoteModule/updateNote", noteId, content);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
				case Success:
					// The in-memory note changes only on success, so the returned extra reflects
					// what was saved.
					noteMsg.getTextNode().setText(content);
					handler.sendEmptyMessage(UPDATE_NOTE_SUCCESS);
					break;
				case Failed:
					Message failMsg = handler.obtainMessage();
					failMsg.what = UPDATE_NOTE_FAILED;
					failMsg.obj = result.getError().getMessage();
					handler.sendMessage(failMsg);
					break;
				}
			}
		});
		// A send that throws is reported through the same failure message as a failed result, so
		// both failures end in the same toast.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (MException e) {
			e.printStackTrace();
			Message failMsg = handler.obtainMessage();
			failMsg.what = UPDATE_NOTE_FAILED;
			failMsg.obj = e.getMessage();
			handler.sendMessage(failMsg);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Only the first event of a held key acts, so holding back does not stack confirmation
			// dialogs; returning true consumes every back press, repeats included.
			if(event.getRepeatCount() == 0){
				gobackLogical();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
