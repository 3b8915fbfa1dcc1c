/*
 * Shows the text passed under "content" in a one-item list, and closes when the empty area is
 * tapped or when the adapter signals through the handler. It stays open only if started within 500
 * ms of the time stored in AppBuffer.textContentClickedTime; otherwise it finishes at once.
 */
package com.lornevo.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.adapter.FullTextAdapter;
import com.lornevo.util.AppBuffer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FullTextActivity extends BaseNewActivity implements View.OnClickListener{
	/**
	 * Passed to FullTextAdapter so list items can post a message that closes this screen.
	 */
	private MyHandler handler = new MyHandler(this);
	private View emptyView;
	
	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fulltext_ex);
		// Milliseconds since the stored click time; a click at 1000 and a start at 1300 give 300,
		// which shows the text, while a start at 1600 gives 600 and closes.
		Long timeSpace = Long.valueOf(System.currentTimeMillis()) - AppBuffer.textContentClickedTime;
		if(timeSpace > 500){
			finish();
		}else{
			String textContent = this.getIntent().getStringExtra("content");
			initListView(textContent);
		}
		
	}

	private void initListView(String textContent) {
		List<String> list = new ArrayList<String>();
		list.add(textContent);
		emptyView = findViewById(R.id.empty_view);
		emptyView.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.fulltext_list);
		FullTextAdapter adapter = new FullTextAdapter(this, handler, list);
		listView.setAdapter(adapter);
	}

	private static class MyHandler extends Handler {
        private WeakReference<FullTextActivity> weakReference;

        MyHandler(FullTextActivity activity) {
            // Holds the activity weakly so a pending message does not keep a finished activity
            // alive; handleMessage drops messages once it is gone.
            weakReference = new WeakReference<FullTextActivity>(activity);
        }

        public void handleMessage(Message msg) {
            FullTextActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            case 155:
                activity.finish();
                break;
            default:
                break;
            }
        }
    }

	@Override
	public void onClick(View v) {
		if(v == emptyView){
			finish();
		}
	}
}
