/*
 * Edits the notification settings held in the shared NotifyData from Runtime: an all-day switch,
 * start and end times picked in TimePickerDialogs, and a horizontal list of selected weekdays.
 * Every change is written straight into NotifyData and is only persisted through DataUtil when the
 * activity is destroyed. Setup order matters: NotifyData is fetched before initView, the weekday
 * labels exist before the stored selection is mapped onto them, and picker start values are
 * derived before the dialogs are built.
 */
package com.lornevo.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.NotifyData;
import com.lornevo.ui.adapter.WeekAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;

import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.command.CommandCenter;
import org.util.SortedMap;

/**
 * 设置上下班时间点
 */
public class LocationSettingActivity extends BaseNewActivity implements
        View.OnClickListener {

    private final static String TAG = LocationSettingActivity.class.getName();
    /**
     * Message code for the handler, which redraws the weekday list.
     */
    private final static int REFRESH_LSITVIEW = 0;
    private RelativeLayout wholedayLayout, beginLayout, endLayout;
    private SwitchCompat cb;
    private TextView wholeDayNoticeTv, beginTv, endTv;

    private Long reportBeginTime, reportEndTime, defaultBeginTime = 1402880400141L, defaultEndTime = 1402912800410L;
    private Boolean isReportAllDay;

    private TimePickerDialog beginPicker, endPicker;
    private int beginHour, beginMinutes, endHour, endMinutes;
    private HListView listView;
    private WeekAdapter adapter;
    /**
     * Localized weekday labels, used both as list entries and as selectedMap keys.
     */
    private String suStr, moStr, tuStr, weStr, thStr, frStr, saStr;
    private SortedMap<String, String> list = new SortedMap<String, String>();
    /**
     * Selected weekdays: label to day number, with 0 for Sunday through 6 for Saturday, as
     * getSelectedData maps them.
     */
    private HashMap<String, Integer> selectedMap = new HashMap<String, Integer>();
    private NotifyData mNotifyData;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.location_report_time_setting);
        initActionBar();
        // Must come before initView, whose getSelectedData reads it.
        mNotifyData = com.lornevo.runtime.Runtime.getInstance().getNotifyData();
        initView();
        initData();
    }

    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionbar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionbar, R.drawable.actionbar_back);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setTitle(getString(R.string.acu_set_location));
        }
    }

    private void initView() {
        wholedayLayout = (RelativeLayout) findViewById(R.id.wholdday_layout);
        beginLayout = (RelativeLayout) findViewById(R.id.begin_layout);
        endLayout = (RelativeLayout) findViewById(R.id.end_layout);
        cb = (SwitchCompat) findViewById(R.id.cb);
        wholeDayNoticeTv = (TextView) findViewById(R.id.location_notice);
        beginTv = (TextView) findViewById(R.id.begin_tv);
        endTv = (TextView) findViewById(R.id.end_tv);

        beginLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);

        // Labels must exist before getSelectedData uses them as keys.
        getWeeks(this);
        getSelectedData();

        listView = (HListView) findViewById(R.id.weekListView);
        adapter = new WeekAdapter(this, null, list, selectedMap);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Subtracting header views turns the click position into the day number; with no
            // headers, position 2 gives index 2. This assumes list yields days in
            // Sunday-to-Saturday order.
            int index = listView.getHeaderViewsCount();
            index = position - index;
            String str = list.get(index);
            LogEx.d(TAG, "index= " + index + " str= " + str);
            List<Integer> lis = mNotifyData.getDoNotdisturbWeekList();
            if (selectedMap.containsKey(str)) {
                int val = selectedMap.get(str);
                selectedMap.remove(str);
                // The (Integer) cast makes List.remove delete by value; the int overload would
                // delete by position.
                if (lis.contains(val)) lis.remove((Integer) val);
            } else {
                selectedMap.put(str, index);
                // The containment check keeps day numbers unique in the stored list.
                if (!lis.contains(index)) lis.add(index);
            }
            // The redraw is posted to the handler, not done inline.
            handler.sendEmptyMessage(REFRESH_LSITVIEW);
        });
    }

    private void initData() {
        isReportAllDay = mNotifyData.isNotifyAllDayOn();
        reportBeginTime = mNotifyData.getStartTime();
        reportEndTime = mNotifyData.getEndTime();

        // Loaded values are shown first; later edits update NotifyData directly.
        cb.setChecked(isReportAllDay);
        wholedayLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row flips the switch and stores the new value at once.
                boolean checkValue = !cb.isChecked();
                mNotifyData.setNotifyAllDayOn(checkValue);
                cb.setChecked(checkValue);
            }
        });

        beginTv.setText(TimeUtil.formatSimpleTime(reportBeginTime));
        endTv.setText(TimeUtil.formatSimpleTime(reportEndTime));
        // Must run before the pickers are built, because it fills the hour and minute fields they
        // open with.
        formatSpTime4Show(reportBeginTime, reportEndTime);
        beginPicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Keeps the dialog at the chosen time for its next opening, then stores the time
                // as the long produced by TimeUtil and refreshes the label.
                beginPicker.updateTime(hourOfDay, minute);
                Long timeLong = TimeUtil.formatHoursAndMinutes2LongValue(hourOfDay, minute);
                mNotifyData.setStartTime(timeLong);
                beginTv.setText(TimeUtil.formatSimpleTime(timeLong));
            }

        }, beginHour, beginMinutes, false);

        endPicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                endPicker.updateTime(hourOfDay, minute);
                // Same flow as the start picker, writing the end time instead.
                Long timeLong = TimeUtil.formatHoursAndMinutes2LongValue(hourOfDay, minute);
                mNotifyData.setEndTime(timeLong);
                endTv.setText(TimeUtil.formatSimpleTime(timeLong));
            }
        }, endHour, endMinutes, false);
    }

    private void swichUILogic() {
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LSITVIEW:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Splits each timestamp into hour (00 to 23 via "HH") and minute in the default time zone; a
     * time shown as 09:30 gives hour 9, minute 30.
     */
    private void formatSpTime4Show(Long reportBeginTime2, Long reportEndTime2) {
        SimpleDateFormat formathh = new SimpleDateFormat("HH");
        SimpleDateFormat formatmm = new SimpleDateFormat("mm");
        Calendar cl = Calendar.getInstance();

        cl.setTimeInMillis(reportBeginTime2);
        beginHour = Integer.parseInt(formathh.format(reportBeginTime2));
        beginMinutes = Integer.parseInt(formatmm.format(reportBeginTime2));

        cl.setTimeInMillis(reportEndTime2);
        endHour = Integer.parseInt(formathh.format(reportEndTime2));
        endMinutes = Integer.parseInt(formatmm.format(reportEndTime2));

        LogEx.d(TAG, "beginHour= " + beginHour + " beginMinutes=" + beginMinutes
                + " endHour=" + endHour + " endMinutes=" + endMinutes);
    }

    /**
     * Each label is inserted as both key and value.
     */
    private void getWeeks(Context cx) {
        suStr = cx.getString(R.string.report_setting_week_sun);
        moStr = cx.getString(R.string.report_setting_week_mon);
        tuStr = cx.getString(R.string.report_setting_week_tu);
        weStr = cx.getString(R.string.report_setting_week_we);
        thStr = cx.getString(R.string.report_setting_week_th);
        frStr = cx.getString(R.string.report_setting_week_fr);
        saStr = cx.getString(R.string.report_setting_week_sa);

        list.put(suStr, suStr);
        list.put(moStr, moStr);
        list.put(tuStr, tuStr);
        list.put(weStr, weStr);
        list.put(thStr, thStr);
        list.put(frStr, frStr);
        list.put(saStr, saStr);
    }

    /**
     * Turns the stored day numbers into label keys so the adapter can mark them selected; numbers
     * outside 0 to 6 are ignored.
     */
    private void getSelectedData() {
        List<Integer> lis = mNotifyData.getDoNotdisturbWeekList();
        if (lis.contains(0)) {
            selectedMap.put(suStr, 0);
        }
        if (lis.contains(1)) {
            selectedMap.put(moStr, 1);
        }

        if (lis.contains(2)) {
            selectedMap.put(tuStr, 2);
        }

        if (lis.contains(3)) {
            selectedMap.put(weStr, 3);
        }
        if (lis.contains(4)) {
            selectedMap.put(thStr, 4);
        }

        if (lis.contains(5)) {
            selectedMap.put(frStr, 5);
        }
        if (lis.contains(6)) {
            selectedMap.put(saStr, 6);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row opens its own picker, preset to the last time chosen.
        if (v == beginLayout) {
            beginPicker.show();
        } else if (v == endLayout) {
            endPicker.show();
        }
    }

    @Override
    protected void onActivityDestroy() {

        super.onActivityDestroy();
        // All edits on this screen are persisted here, after the base class teardown.
        DataUtil.saveNotifiSettingData2Sp(mNotifyData);
    }

    protected void showLoadingDialog() {
        // Cancelling the loading dialog aborts every command whose path matches the pattern
        // "/lornevo/.*", then dismisses it.
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                arg0.dismiss();
            }
        });
    }
}
