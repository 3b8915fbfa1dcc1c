/*
 * A chat settings screen with one row that shows and changes the chat font size. On create it
 * reads the current size with the getChatFontSize command and sets the row label to a title plus
 * the size name. Tapping the row opens a single-choice dialog preselected from that size. Picking
 * an entry updates the field and the label, dismisses the dialog and saves the choice with
 * setChatFontSize.
 */
package com.lornevo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.util.ProgressDialogUtil;

import org.command.CommandCenter;
import org.exception.MException;

public class ChatSettingActivity extends BaseNewActivity implements View.OnClickListener {
	RelativeLayout fontSizeLayout;

	/**
	 * These codes are the values exchanged with the font-size commands, and they map to dialog
	 * positions 0, 1 and 2.
	 */
	public static final Integer CHAT_FONT_SIZE_SMALL = 1;
	public static final Integer CHAT_FONT_SIZE_MEDIUM = 2;
	public static final Integer CHAT_FONT_SIZE_LARGE = 3;
	
	/**
	 * Null until getChatFontSize returns, and it stays null if that command throws MException.
	 */
	private Integer fontSize = null;
	
	/**
	 * The dialog id passed to showDialog when the row is tapped and checked in onCreateDialog.
	 */
	private final int DIALOG_SELECT_FONTSIZE = 1;
	private TextView tvFontSize = null;

	String fontSizeTitle = null;
	
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		setContentView(R.layout.chat_setting);
		initActionBar();
		initView();
	}
	
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar,this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar,R.drawable.actionbar_back);
			actionBar.setTitle(getString(R.string.acu_set_chatset));
		}
	}
	
	private void initView() {
		fontSizeLayout = (RelativeLayout) findViewById(R.id.lay_chatsetting_fontsize);
		fontSizeLayout.setOnClickListener(this);
		com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
		tvFontSize = (TextView) fontSizeLayout.findViewById(R.id.tv_chatsetting_fontsize);
		try {
			this.fontSize = (Integer) CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/getChatFontSize");
			// The dialog handler reuses this prefix to rebuild the label after each choice.
			fontSizeTitle = getString(R.string.chat_setting_fontsize) + ": ";
			if (this.fontSize.equals(CHAT_FONT_SIZE_SMALL)) {
				tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_small)));
			} else if (this.fontSize.equals(CHAT_FONT_SIZE_MEDIUM)) {
				tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_medium)));
			} else if (this.fontSize.equals(CHAT_FONT_SIZE_LARGE)) {
				tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_large)));
			} else {
				tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_small)));
			}
		} catch (MException e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_SELECT_FONTSIZE) {
			final CharSequence[] items = { getString(R.string.chat_setting_fontsize_small), getString(R.string.chat_setting_fontsize_medium), getString(R.string.chat_setting_fontsize_large) };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.chat_setting_fontsize);
			// Position 0 is the default, so a null or unknown fontSize preselects small. Example:
			// fontSize 2 gives select_item 1, which checks the medium entry.
			int select_item = 0;
			if (CHAT_FONT_SIZE_SMALL.equals(this.fontSize)) {
				select_item = 0;
			} else if (CHAT_FONT_SIZE_MEDIUM.equals(this.fontSize)) {
				select_item = 1;
			} else if (CHAT_FONT_SIZE_LARGE.equals(this.fontSize)) {
				select_item = 2;
			}
			builder.setSingleChoiceItems(items, select_item, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					{
						// Item positions follow the order of items, so position 1 maps to
						// CHAT_FONT_SIZE_MEDIUM. The save after the switch runs on every tap,
						// including a tap on the entry that is already selected.
						switch (item) {
						case 0:
							fontSize = CHAT_FONT_SIZE_SMALL;
							tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_small)));
							dialog.dismiss();
							break;
						case 1:
							fontSize = CHAT_FONT_SIZE_MEDIUM;
							tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_medium)));
							dialog.dismiss();
							break;
						case 2:
							fontSize = CHAT_FONT_SIZE_LARGE;
							tvFontSize.setText(String.format("%s%s", fontSizeTitle, getString(R.string.chat_setting_fontsize_large)));
							dialog.dismiss();
							break;
						}
						try {
							// An MException is only printed, so the field and the label keep the
							// new size even if saving fails.
							CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/setChatFontSize", fontSize);
						} catch (MException e) {
							e.printStackTrace();
						}
					}

				}
			});
			AlertDialog alert = builder.create();
			// The cancel button is added after create and before show. It only dismisses the
			// dialog and saves nothing.
			alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancle), (dialog, which) -> {
				dialog.dismiss();
			});
			alert.show();
		}
		// The dialog was already shown above, and super's value is returned rather than the alert.
		return super.onCreateDialog(id);
	}
	
	@Override
	public void onClick(View v) {
		if (v == fontSizeLayout) {
			showDialog(DIALOG_SELECT_FONTSIZE);
		}

	}
	
	/**
	 * Shows a spinner whose cancel action cancels pending commands and then closes the spinner.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, dialog -> {
			// The pattern is a regular expression, so this cancels every command under /lornevo/.
			CommandCenter.getInstance().cancelCommand("/lornevo/.*");
			dialog.dismiss();
		});
	}

}
