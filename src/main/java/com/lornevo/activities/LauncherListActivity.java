/*
 * Hosts a single list fragment chosen by the intent's "type" extra, "eventurl" or "survey", and
 * gives the action bar a back arrow and a matching title. Any other type adds no fragment and
 * leaves the title null.
 */
package com.lornevo.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.fragment.LauncherListFragment;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;

import java.util.List;

public class LauncherListActivity extends BaseNewActivity implements EventListener<SpringboardChangedEvent> {

    LauncherListFragment eventListFragment;
    LauncherListFragment surveyListFragment;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        String type = getIntent().getStringExtra("type");
        LauncherListFragment fragment = null;
        // Both fragment fields start null on a new instance, so a fresh fragment is built for the
        // matching type.
        if (TextUtils.equals(type, "eventurl")) {
            if (eventListFragment == null)
                eventListFragment = new LauncherListFragment("eventurl");
            fragment = eventListFragment;
            title = getString(R.string.slidemenu_event);
        } else if (TextUtils.equals(type, "survey")) {
            if (surveyListFragment == null)
                surveyListFragment = new LauncherListFragment("survey");
            fragment = surveyListFragment;
            title = getString(R.string.slidemenu_survey);
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fragment != null) {
            // commitAllowingStateLoss lets the transaction go through even if state was already
            // saved, at the risk of losing it on restore.
            fm.beginTransaction()
                    .replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        }
        // Must run after the branch above, since it reads title.
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionbar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionbar, R.drawable.actionbar_back);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow closes the screen; the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEvent(List<SpringboardChangedEvent> evt) {
    }
}
