/*
 * Shows three chat font-size choices, marks the one passed in under "fontsize", and on a tap
 * stores the choice and returns it. The tapped label is matched against the same string resources
 * used to fill the list, mapped to the constants 1 to 3, and written through the preference
 * command. The label is then returned with result code 10 and the activity finishes.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.adapter.FontsizeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.command.CommandCenter;
import org.exception.MException;

public class FontSizeActivity extends BaseNewActivity {
	ListView listView;
	FontsizeAdapter adapter;
	/**
	 * Label of the current size from the launching intent, possibly null; handed to the adapter to
	 * mark the selection.
	 */
	String fontzise = null;
	
	public static final Integer CHAT_FONT_SIZE_SMALL = 1;
	public static final Integer CHAT_FONT_SIZE_MEDIUM = 2;
	public static final Integer CHAT_FONT_SIZE_LARGE = 3;
	
	/**
	 * Filled with the three labels after the click listener is attached; list positions index into
	 * this list.
	 */
	List<String> list = new ArrayList<String>();

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		super.onActivityCreate(savedInstanceState);
		this.setContentView(R.layout.fontsize);
		listView = (ListView) findViewById(R.id.fontzise_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String str = list.get(position);
				adapter.setFontzize(list.get(position));
				adapter.notifyDataSetChanged();
				
				// Stays null if the label matches none of the three resources, and is then sent as
				// null.
				Integer chatFontSize = null;
				if(str.equals(getString(R.string.chat_setting_fontsize_small))){
					chatFontSize = CHAT_FONT_SIZE_SMALL;
				}else if(str.equals(getString(R.string.chat_setting_fontsize_medium))){
					chatFontSize = CHAT_FONT_SIZE_MEDIUM;
				}else if(str.equals(getString(R.string.chat_setting_fontsize_large))){
					chatFontSize = CHAT_FONT_SIZE_LARGE;
				}
				// A failed preference write is only logged; the label is still returned and the
				// screen still closes.
				try {
					CommandCenter.getInstance().executeCommand("/lornevo/IPreferenceModule/setChatFontSize", chatFontSize);
				} catch (MException e) {
					e.printStackTrace();
				}
				Intent fonszieIntent = new Intent();
				fonszieIntent.putExtra("fontsize", str);
				// Callers receive result code 10, not RESULT_OK, and the extra carries the label
				// rather than the numeric size.
				setResult(10, fonszieIntent);
				finish();

			}
		});

		list.add(getString(R.string.chat_setting_fontsize_small));
		list.add(getString(R.string.chat_setting_fontsize_medium));
		list.add(getString(R.string.chat_setting_fontsize_large));

		fontzise = this.getIntent().getStringExtra("fontsize");
		
		adapter = new FontsizeAdapter(this, list, fontzise);
		listView.setAdapter(adapter);

		initActionBar();

	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.chat_setting_fontsize));
		}
	}
}
