/*
 * Edits the notification settings held in the NotifyData object taken from Runtime: switches for
 * notifications, vibration, sound, note comments, do-not-disturb and whole-day mode, begin and end
 * time pickers, and a horizontal weekday list. Each click or pick writes straight into notifyData,
 * after which viewShowAndHideLogical rebuilds switch states and visibility from it, and the object
 * is saved through DataUtil only when the activity is destroyed. Weekday choices are kept twice,
 * as label-to-index entries in selectedMap for the adapter and as weekday numbers 0 to 6 in
 * notifyData's week list, and the click handler keeps both in step. notifyData must be loaded
 * before initView, and getWeeks must run before getSelectedData.
 */
package com.lornevo.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.NotifyData;
import com.lornevo.ui.adapter.WeekAdapter;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;

import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.util.SortedMap;

public class NotifySettingActivity extends BaseNewActivity implements View.OnClickListener {
    private static final String TAG = NotifySettingActivity.class.getName();
    /**
     * Only message code the handler reacts to; it refreshes the weekday list.
     */
    private static final int REFRESH_LSITVIEW = 0;

    private RelativeLayout notifylayout;
    private SwitchCompat notifyIv;
    private LinearLayout sub_1_layout;//notify for all
    private RelativeLayout shockLayout;
    private SwitchCompat shockIv;
    private RelativeLayout voiceLayout;
    private SwitchCompat voiceIv;
    private RelativeLayout noteNotifyLayout;
    private SwitchCompat noteNotifyIv;
    private RelativeLayout donotdisturbLayout;
    private SwitchCompat donotdisturbIv;
    private TextView donotdisturbNoticeTv;
    private LinearLayout weekAndTimeSettingLayout;

    private RelativeLayout wholedayLayout;
    private SwitchCompat wholeDayCb;
    private TextView wholeDayNoticeTv;

    private RelativeLayout beginLayout;
    private TextView beginTv;
    private RelativeLayout endLayout;
    private TextView endTv;
    private TimePickerDialog beginPicker;
    private TimePickerDialog endPicker;

    private HListView listView;

    private NotifyData notifyData;
    private int beginHour;
    private int beginMinutes;
    private int endHour;
    private int endMinutes;
    /**
     * Weekday labels, each stored as both key and value; the click handler reads an entry by row
     * position and takes that position as the weekday number, so the rows must stay in the order
     * getWeeks adds them, with position 0 the Sunday label.
     */
    private SortedMap<String, String> list = new SortedMap<>();

    /**
     * Label to weekday number for each selected day; the WeekAdapter receives this map by
     * reference, so edits show after notifyDataSetChanged.
     */
    private HashMap<String, Integer> selectedMap = new HashMap<>();
    private WeekAdapter adapter;
    private String suStr, moStr, tuStr, weStr, thStr, frStr, saStr;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_LSITVIEW) {
                adapter.notifyDataSetChanged();
            }
        }

        ;
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.notifysetting);

        initActionBar();

        // Must be set before initView, which reads the stored start and end times for the labels
        // and the pickers' starting time.
        notifyData = com.lornevo.runtime.Runtime.getInstance().getNotifyData();

        initView();
        initData();
    }

    private void initActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayShowHomeEnabled(false);
            bar.setTitle(getString(com.lornevo.R.string.acu_set_notify));
        }
    }

    /**
     * 1. 显示开关
     * 1.1 逻辑: 接收通知 ON---OFF 震动模式提示ON---OFF， 声音模式提示ON---OFF，备注评论ON---OFF
     * 2. 勿扰模式
     * 2.1 勿扰模式字样开关
     * 2.2 不扰模式时生效
     * 2.2.1 全天开关
     * 2.2.2 开始时间---结束时间选择位置
     * 2.2.3 选择星期
     */
    private void initView() {
        notifylayout = (RelativeLayout) findViewById(R.id.notify_layout);
        notifyIv = (SwitchCompat) findViewById(R.id.notify_iv);
        sub_1_layout = (LinearLayout) findViewById(R.id.sub_1_layout);
        shockLayout = (RelativeLayout) findViewById(R.id.shock_layout);
        shockIv = (SwitchCompat) findViewById(R.id.shock_iv);
        voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);
        voiceIv = (SwitchCompat) findViewById(R.id.voice_iv);
        noteNotifyLayout = (RelativeLayout) findViewById(R.id.note_notify_layout);
        noteNotifyIv = (SwitchCompat) findViewById(R.id.note_notify_iv);
        donotdisturbLayout = (RelativeLayout) findViewById(R.id.donotdisturb_layout);
        donotdisturbIv = (SwitchCompat) findViewById(R.id.donotdisturb_iv);
        donotdisturbNoticeTv = (TextView) findViewById(R.id.donotdisturb_notice_tv);
        weekAndTimeSettingLayout = (LinearLayout) findViewById(R.id.week_and_time_setting_layout);

        //日期设置
        wholedayLayout = (RelativeLayout) findViewById(R.id.wholdday_layout);
        wholeDayCb = (SwitchCompat) findViewById(R.id.cb);
        wholeDayNoticeTv = (TextView) findViewById(R.id.location_notice);
        // The whole-day notice is always hidden on this page.
        wholeDayNoticeTv.setVisibility(View.GONE);

        beginLayout = (RelativeLayout) findViewById(R.id.begin_layout);
        beginTv = (TextView) findViewById(R.id.begin_tv);

        endLayout = (RelativeLayout) findViewById(R.id.end_layout);
        endTv = (TextView) findViewById(R.id.end_tv);

        notifylayout.setOnClickListener(this);
        sub_1_layout.setOnClickListener(this);
        shockLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        noteNotifyLayout.setOnClickListener(this);
        donotdisturbLayout.setOnClickListener(this);
        wholedayLayout.setOnClickListener(this);
        beginLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);

        // 格式化开始和结束时间
        beginTv.setText(TimeUtil.formatSimpleTime(notifyData.getStartTime()));
        endTv.setText(TimeUtil.formatSimpleTime(notifyData.getEndTime()));

        //listview init
        listView = (HListView) findViewById(R.id.weekListView);
        adapter = new WeekAdapter(this, null, list, selectedMap);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Header rows are subtracted so the position indexes list; for example, with no
            // headers, tapping the third row gives index 2, the Tuesday label.
            int index = position - listView.getHeaderViewsCount();
            String str = list.get(index);
            LogEx.d(TAG, "index= " + index + " str= " + str);
            List<Integer> doNotdisturbWeekList = notifyData.getDoNotdisturbWeekList();
            // Toggle: a selected day is removed from both selectedMap and the week list, an
            // unselected one is added to both, with duplicates avoided.
            if (selectedMap.containsKey(str)) {
                int no = selectedMap.get(str);
                selectedMap.remove(str);
                if (doNotdisturbWeekList.contains(no)) {
                    // Integer.valueOf makes remove drop the weekday value; remove with a plain int
                    // would drop the element at that position instead.
                    doNotdisturbWeekList.remove(Integer.valueOf(no));
                }
            } else {
                selectedMap.put(str, index);
                if (!doNotdisturbWeekList.contains(index)) {
                    doNotdisturbWeekList.add(index);
                }
            }
            // The refresh goes through the handler, so it runs after this click callback returns.
            handler.sendEmptyMessage(REFRESH_LSITVIEW);
        });

        // Fills beginHour, beginMinutes, endHour and endMinutes, which the two pickers below use
        // as their starting time, so it must run first.
        formatSpTime4Show(notifyData.getStartTime(), notifyData.getEndTime());
        beginPicker = new TimePickerDialog(NotifySettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // updateTime makes the dialog reopen at the chosen time; the picked value is
                // stored in notifyData and shown, but is saved only on destroy.
                beginPicker.updateTime(hourOfDay, minute);
                Long timeValue = TimeUtil.formatHoursAndMinutes2LongValue(hourOfDay, minute);
                notifyData.setStartTime(timeValue);
                beginTv.setText(TimeUtil.formatSimpleTime(timeValue));
            }
        }, beginHour, beginMinutes, false/*is 24 hour view*/);

        endPicker = new TimePickerDialog(NotifySettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                endPicker.updateTime(hourOfDay, minute);
                Long timeValue = TimeUtil.formatHoursAndMinutes2LongValue(hourOfDay, minute);
                notifyData.setEndTime(timeValue);
                endTv.setText(TimeUtil.formatSimpleTime(timeValue));
            }
        }, endHour, endMinutes, false/*is 24 hour view*/);
    }

    private void initData() {
        // getSelectedData uses the label strings that getWeeks loads as its keys, and both must
        // finish before viewShowAndHideLogical notifies the adapter.
        getWeeks(this);
        getSelectedData();
        viewShowAndHideLogical();
    }

    /**
     * Called after every toggle: sets each switch from notifyData, then applies the visibility
     * chain, where notifications off hide everything below them, do-not-disturb off hides its
     * notice and the week and time rows, and whole-day on hides the begin and end rows.
     */
    private void viewShowAndHideLogical() {
        showIvCheckedLogica(notifyIv, notifyData.isNotifyOn());
        showIvCheckedLogica(shockIv, notifyData.isVivrate());
        showIvCheckedLogica(voiceIv, notifyData.isSound());
        showIvCheckedLogica(noteNotifyIv, notifyData.isNoteCommentNotify());
        showIvCheckedLogica(donotdisturbIv, notifyData.isDoNotDisturbOn());

        swichCheckBoxUILogic(wholeDayCb, notifyData.isNotifyAllDayOn());
        adapter.notifyDataSetChanged();

        //fetch data then show according to the checkbox checked status
        if (notifyData.isNotifyOn()) {
            sub_1_layout.setVisibility(View.VISIBLE);

            if (!notifyData.isDoNotDisturbOn()) {
                donotdisturbNoticeTv.setVisibility(View.GONE);
                weekAndTimeSettingLayout.setVisibility(View.GONE);
            } else {
                donotdisturbNoticeTv.setVisibility(View.VISIBLE);
                weekAndTimeSettingLayout.setVisibility(View.VISIBLE);
                if (notifyData.isNotifyAllDayOn()) {
                    beginLayout.setVisibility(View.GONE);
                    endLayout.setVisibility(View.GONE);
                } else {
                    beginLayout.setVisibility(View.VISIBLE);
                    endLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            sub_1_layout.setVisibility(View.GONE);
        }
    }

    private void showIvCheckedLogica(SwitchCompat iv, boolean isCheck) {
        iv.setChecked(isCheck);
    }

    private void swichCheckBoxUILogic(SwitchCompat cb, boolean isCheck) {
        cb.setChecked(isCheck);
    }

    private void formatSpTime4Show(Long start, Long end) {
        // Formats the stored millisecond values in the default time zone to get the pickers' hour
        // and minute; a start value shown as "07" and "30" gives beginHour 7 and beginMinutes 30.
        SimpleDateFormat sfHour = new SimpleDateFormat("HH");
        SimpleDateFormat sfMinudes = new SimpleDateFormat("mm");
        Calendar calendar = Calendar.getInstance();
        String hour;

        calendar.setTimeInMillis(start);
        hour = sfHour.format(start);
        beginHour = Integer.parseInt(hour);
        beginMinutes = Integer.parseInt(sfMinudes.format(start));

        calendar.setTimeInMillis(end);
        hour = sfHour.format(end);
        endHour = Integer.parseInt(hour);
        endMinutes = Integer.parseInt(sfMinudes.format(end));

        LogEx.d(TAG, "beginHour= " + beginHour + " beginMinutes=" + beginMinutes + " endHour=" + endHour + " endMinutes=" + endMinutes);
    }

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

    private void getSelectedData() {
        List<Integer> selectedWeeks = notifyData.getDoNotdisturbWeekList();
        // The int argument is boxed to Integer, so it matches the Integer weekday numbers stored
        // in the list; 0 is paired with the Sunday label, up to 6 for Saturday.
        if (selectedWeeks.contains(0)) {
            selectedMap.put(suStr, 0);
        }
        if (selectedWeeks.contains(1)) {
            selectedMap.put(moStr, 1);
        }
        if (selectedWeeks.contains(2)) {
            selectedMap.put(tuStr, 2);
        }
        if (selectedWeeks.contains(3)) {
            selectedMap.put(weStr, 3);
        }
        if (selectedWeeks.contains(4)) {
            selectedMap.put(thStr, 4);
        }
        if (selectedWeeks.contains(5)) {
            selectedMap.put(frStr, 5);
        }
        if (selectedWeeks.contains(6)) {
            selectedMap.put(saStr, 6);
        }
    }

    @Override
    public void onClick(View v) {
        // A row click stores the opposite of its switch's current state, then
        // viewShowAndHideLogical sets the switch from the stored value, so the switch and
        // notifyData stay equal.
        if (v == notifylayout || v == notifyIv) {
            notifyData.setNotifyOn(!notifyIv.isChecked());
            viewShowAndHideLogical();
        } else if (v == voiceLayout || v == voiceIv) {
            notifyData.setSound(!voiceIv.isChecked());
            viewShowAndHideLogical();
        } else if (v == shockLayout || v == shockIv) {
            notifyData.setVivrate(!shockIv.isChecked());
            viewShowAndHideLogical();
        } else if (v == noteNotifyLayout || v == noteNotifyIv) {
            notifyData.setNoteCommentNotify(!noteNotifyIv.isChecked());
            viewShowAndHideLogical();
        } else if (v == donotdisturbLayout || v == donotdisturbIv) {
            notifyData.setDoNotDisturbOn(!donotdisturbIv.isChecked());
            viewShowAndHideLogical();
        } else if (v == wholedayLayout || v == wholeDayCb) {
            notifyData.setNotifyAllDayOn(!wholeDayCb.isChecked());
            viewShowAndHideLogical();
        } else if (v == beginLayout) {
            // The pickers are built once in initView and reused, so each opens at the last time
            // chosen.
            beginPicker.show();
        } else if (v == endLayout) {
            endPicker.show();
        }
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
        // save data
        DataUtil.saveNotifiSettingData2Sp(notifyData);
    }
}
