/*
 * A base for plain Activity screens that fixes the order of create and destroy work; subclasses
 * hook in through onActivityCreate and onActivityDestroy, because onCreate and onDestroy are
 * final. Each instance is added to AppBuffer.appStackList on create and removed on destroy. The
 * first create that sees Runtime not marked natural marks it, then runs DataUtil's interceptor
 * setup and storage load.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;

public abstract class BaseActivity extends Activity {
	public final static String tag = "BaseActivity";

	com.lornevo.runtime.Runtime runtime = null;

	protected com.lornevo.runtime.Runtime getRuntime() {
		return this.runtime;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppBuffer.appStackList.add(this);
		runtime = com.lornevo.runtime.Runtime.getInstance();
		
		LogEx.d(tag, "Current activity (onCreate) = " + this + ". isNatural = " + com.lornevo.runtime.Runtime.getInstance().isNatural());

		if (!com.lornevo.runtime.Runtime.getInstance().isNatural()) {
		
			// The flag is set before the loading calls, so later creates skip this block while the
			// flag stays true.
			com.lornevo.runtime.Runtime.getInstance().setNatural(true);

			if (com.lornevo.runtime.Runtime.getInstance().getCurrentUser() != null) {
				LogEx.d(tag, "Runtime.getInstance().getCurrentUser() != null");
			} else {
				LogEx.d(tag, "Runtime.getInstance().getCurrentUser() is null !!!!!!!!!!!!!!!!");
			}

			DataUtil.initIntercepter();
			
			LogEx.d("aaa", "called DataUtil.storageLoad() in BaseActivity!");

			DataUtil.storageLoad();
		}
		// Errors from subclass setup are logged and the activity is finished, so it does not stay
		// open with incomplete setup.
		try {
			this.onActivityCreate(savedInstanceState);
		} catch (Throwable e) {
			e.printStackTrace();
			finish();
		}
	}

	protected void onActivityCreate(Bundle savedInstanceState) {}

	@Override
	protected final void onDestroy() {

		LogEx.d(tag, "Current activity (onDestroy) = " + this + ". isNatural = " + com.lornevo.runtime.Runtime.getInstance().isNatural());

		try {
			// An error in subclass teardown is only printed, so the stack removal and
			// super.onDestroy still run.
			this.onActivityDestroy();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (AppBuffer.appStackList.contains(this)) {
			AppBuffer.appStackList.remove(this);
		}

		super.onDestroy();
	}

	protected void onActivityDestroy() {}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar's home button closes the screen, and the superclass result is still
		// returned.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
