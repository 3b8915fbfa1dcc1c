package com.lornevo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.ListFragment;

import com.lornevo.R;
import com.lornevo.activities.CreateChatGroupActivity;
import com.lornevo.activities.SearchFunctionActivity;
import com.lornevo.activities.SessionActivity;
import com.lornevo.activities.SetAdminActivity;
import com.lornevo.activities.ThirdPartySession;
import com.lornevo.activities.UeMemberListActivity;
import com.lornevo.activities.WebViewActivity;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.data.DataObject;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopEntity;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.SessionListChangedEvent;
import com.lornevo.messagecenter.event.SpringboardChangedEvent;
import com.lornevo.messagecenter.event.UIEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.adapter.MixDataAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AcuConstant;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.MixComparator;
import com.lornevo.util.Utils;
import com.lornevo.view.RxBroadcastReceiver;
import com.lornevo.view.util.NetUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.command.Command;
import org.command.CommandCenter;
import org.exception.MException;
import org.util.SortedMap;

public class MixListFragment extends ListFragment implements EventListener<UIEvent>,View.OnClickListener {

    private static final String TAG = "MixListFragment";
    public static boolean clickedHadUnread = false;
    private SimpleUser loginer;
    private AcuMain1Activity activity;
    private View cmTempView;
    private DataObject longClickedObj;
    private MixDataAdapter mixAdapter;

    private FrameLayout mFlErrorItem;
    private TextView errorText;
    private SortedMap<String, DataObject> mixList = new SortedMap<String, DataObject>();
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    boolean cycleFlag;
    private int curTopUnreadTePos = 0;
    private boolean userScrolled;
    private int mStartY = 0;
    private int mLastY = 0;

    private final MyHandler handler = new MyHandler(this);

    private static final int LOAD_NETDATA_SUCCESS = 0;
    private static final int REFRESH_LISTVIEW_FORCHANGE = 2;
    private static final int DELETE_SESSION_SUCCESS = 3;
    private static final int DELETE_SESSION_FAILED = 4;
    private static final int DELETE_LAUNCHER_FAILED = 5;
    private static final int DELETE_LAUNCHER_SUCCESS = 6;
    private static final int CHECK_ISLAST_TE_ADMIN_SUCCESS = 7;
    private static final int CHECK_ISLASTADMIN_FAILED = 8;
    private static final int CHECK_ISLAST_UE_ADMIN_SUCCESS = 9;
    private static final int UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS = 10;
    private static final int UPDATEDONOTDISTRUBVALUE2SERVER_FAILED = 11;

    private static final class MyHandler extends Handler {

        private WeakReference<MixListFragment> weakReference;

        public MyHandler(MixListFragment fragment) {
            this.weakReference = new WeakReference<MixListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MixListFragment mixListFragment = weakReference.get();
            if (mixListFragment != null && mixListFragment.isAdded() && mixListFragment.activity != null) {
                switch (msg.what) {
                    case LOAD_NETDATA_SUCCESS:
                        mixListFragment.mixList = mixListFragment.mixDataFromRuntime();
                        mixListFragment.mixAdapter.setMixData(mixListFragment.mixList);
                        mixListFragment.mixAdapter.notifyDataSetChanged();
                        break;
                    case REFRESH_LISTVIEW_FORCHANGE:
                        mixListFragment.mixList = mixListFragment.mixDataFromRuntime();
                        mixListFragment.mixAdapter.setMixData(mixListFragment.mixList);
                        mixListFragment.mixAdapter.notifyDataSetChanged();
                        break;
                    case DELETE_SESSION_SUCCESS:
                        ProgressDialogUtil.dismiss(mixListFragment.activity);
                        break;
                    case DELETE_SESSION_FAILED:
                        LogEx.d(TAG, "DELETE_SESSION_FAILED");
                        ProgressDialogUtil.dismiss(mixListFragment.activity);
                        String msg41 = (String) msg.obj;
                        Toast.makeText(mixListFragment.activity, msg41, Toast.LENGTH_LONG).show();
                        break;
                    case DELETE_LAUNCHER_FAILED:
                        LogEx.d(TAG, "DELETE_LAUNCHER_FAILED");
                        ProgressDialogUtil.dismiss(mixListFragment.activity);
                        String msg51 = (String) msg.obj;
                        Toast.makeText(mixListFragment.activity, msg51, Toast.LENGTH_LONG).show();
                        break;
                    case DELETE_LAUNCHER_SUCCESS:
                        ProgressDialogUtil.dismiss(mixListFragment.activity);
                        break;
                    case CHECK_ISLAST_TE_ADMIN_SUCCESS:
                        ProgressDialogUtil.dismiss(mixListFragment.activity);
                        Boolean tebool = (Boolean) msg.obj;
                        if (tebool != null) {
                            if (mixListFragment.longClickedObj instanceof TopicEntity) {
                                if (tebool) {
                                    mixListFragment.showTeDialog((TopicEntity) mixListFragment.longClickedObj, true);
                                } else {
                                    mixListFragment.showTeDialog((TopicEntity) mixListFragment.longClickedObj, false);
                                }
                            }
                        }
                        break;
                    case CHECK_ISLASTADMIN_FAILED:
                        ProgressDialogUtil.dismiss(mixListFragment.activity);
                        String msg8 = (String) msg.obj;
                        Toast.makeText(mixListFragment.activity, msg8, Toast.LENGTH_LONG).show();
                        break;
                    case CHECK_ISLAST_UE_ADMIN_SUCCESS:
                        ProgressDialogUtil.dismiss(mixListFragment.activity);
                        Boolean uebool = (Boolean) msg.obj;
                        if (uebool != null) {
                            if (mixListFragment.longClickedObj instanceof UrlEntity) {
                                if (uebool) {
                                    mixListFragment.showUeDeleteDialog((UrlEntity) mixListFragment.longClickedObj, true);
                                } else {
                                    mixListFragment.showUeDeleteDialog((UrlEntity) mixListFragment.longClickedObj, false);
                                }
                            }
                        }
                        break;
                    case 168:
                        // context menu requested from the list adapter
                        mixListFragment.cmTempView.showContextMenu();
                        break;
                    case 167:
                        // item click forwarded by the list adapter
                        mixListFragment.dealWithListViewItemOnClickedLogical((DataObject) msg.obj);
                        break;
                    case UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS:
                        ProgressDialogUtil.dismiss(mixListFragment.activity);
                        break;
                    case UPDATEDONOTDISTRUBVALUE2SERVER_FAILED:
                        ProgressDialogUtil.dismiss(mixListFragment.activity);
                        break;
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_list, container, false);
        cmTempView = view.findViewById(R.id.context_menu_temp_view);
        mFlErrorItem = view.findViewById(R.id.fl_error_item);
        registerForContextMenu(cmTempView);
        initActionBar();

        getOverflowMenu();
        setHasOptionsMenu(true);
        return view;
    }

    private void initActionBar() {
        if (isAdded() && activity != null) {
            ActionBar ac = activity.getSupportActionBar();
            if (ac != null) {
                AppBarNewUtil.setBackgroundDrawable(ac, activity);
                ac.setDisplayShowHomeEnabled(false);
                ac.setDisplayHomeAsUpEnabled(false);
                ac.setTitle(getString(R.string.buttom_message));
            }
        }
    }

    public void getOverflowMenu() {
        try {
            if (isAdded() && activity != null) {
                ViewConfiguration config = ViewConfiguration.get(getActivity());
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_actionbar_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menu_notify = menu.findItem(R.id.menu_notify);
        MenuItem menu_new = menu.findItem(R.id.menu_new);
        if (isAdded() && activity != null) {
            if (activity.isTimeLineHadNew) {
                menu_notify.setIcon(R.drawable.header_icon_noti_new);
            } else {
                menu_notify.setIcon(R.drawable.header_icon_noti);
            }
            if (activity.getString(R.string.oem_name).equals("dga")) {
                menu_new.setIcon(R.drawable.actionbar_chat_icon);
            } else {
                menu_new.setIcon(R.drawable.actionbar_add_icon);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (isAdded() && activity != null) {
            if (id == R.id.menu_notify) {
                startActivity(new Intent(getActivity(), AcuNotifyActivity.class));
            } else if (id == R.id.menu_search) {
                startActivity(new Intent(getActivity(), SearchFunctionActivity.class));
            } else if (id == R.id.menu_new) {
                turn2ChatCreateActivity();
            } else {
                Toast.makeText(getActivity(), "You clicked Other", Toast.LENGTH_LONG).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
        initData();
        initMixListener();

        View view = View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
        mFlErrorItem.addView(view);
        errorText = view.findViewById(R.id.tv_connect_errormsg);
        loginer = Runtime.getInstance().getCurrentUser();
        Disposable subscribe = RxBroadcastReceiver.create(getContext(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent intent) throws Exception {
                        String action = intent.getAction();
                        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                            // 获取当前的网络状态
                            int curNetStatus = NetUtil.getNetWorkState(getContext());
                            switch (curNetStatus) {
                                case NetUtil.NETWORK_NONE:
                                    mFlErrorItem.setVisibility(View.VISIBLE);
                                    break;
                                case NetUtil.NETWORK_WIFI:
                                case NetUtil.NETWORK_MOBILE:
                                    mFlErrorItem.setVisibility(View.GONE);
                                    break;
                            }
                        }
                    }
                });
        mCompositeDisposable.add(subscribe);
    }

    public void updataNetstatus() {
        mFlErrorItem.setVisibility(View.GONE);
    }


    private void initData() {
        mixList = mixDataFromRuntime();
        if (AppBuffer.isFromUILogin && mixList.size() == 0) {
            showLoadingDialog();
        }
        LogEx.d(TAG, "initData mixList.size()= " + mixList.size());
        handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
    }

    private void initMixListener() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener", this, SessionListChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener", this, SpringboardChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    private SortedMap<String, DataObject> mixDataFromRuntime() {
        List<DataObject> tempMixList = new ArrayList<>();
        String oemName = Runtime.getInstance().getContext().getString(R.string.oem_name);
        for (int i = 0; i < Runtime.getInstance().getAllTopicEntity().size(); i++) {
            TopicEntity textTe = Runtime.getInstance().getAllTopicEntity().get(i);
            if (oemName.equals("dga") && textTe != null && "robotpost.wallboard".equals(textTe.getType())) {
                continue;
            }

            tempMixList.add(Runtime.getInstance().getAllTopicEntity().get(i));
        }

        if (TextUtils.equals("aculearn",oemName)){
            // url entities are not listed for aculearn
        }else if (TextUtils.equals("mixin",oemName)){
            for (int j = 0; j < Runtime.getInstance().getAllUrlEntity().size(); j++) {
                tempMixList.add(Runtime.getInstance().getAllUrlEntity().get(j));
            }
        }

        Collections.sort(tempMixList, new MixComparator());
        SortedMap<String, DataObject> result = new SortedMap<String, DataObject>();
        for (DataObject object : tempMixList) {
            if (object != null) {
                result.put(object.getId(), object);
            }
        }
        tempMixList.clear();
        return result;
    }

    private void initListView() {
        if (isAdded() && activity != null) {
            mixAdapter = new MixDataAdapter(activity, handler);
            mixAdapter.setMixData(mixList);
            setListAdapter(mixAdapter);
        }
        getListView().setOnItemLongClickListener((parent, view, position, id) -> {
            longClickedObj = mixList.get(position);
            return false;
        });


        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && userScrolled) {
                    int topPos = getListView().getFirstVisiblePosition();
                    if (topPos == curTopUnreadTePos || topPos + 1 == curTopUnreadTePos) {

                    } else {
                        curTopUnreadTePos = topPos;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mStartY = (int) event.getRawY();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        mLastY = (int) event.getRawY();
                        if (Math.abs(mLastY - mStartY) > 10) {
                            userScrolled = true;
                        }
                    }
                    break;
                }
                return false;
            }
        });
    }

    public void showLoadingDialog() {
        if (isAdded() && activity != null) {
            ProgressDialogUtil.showLoading(activity, dialog -> {
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            });
        }

    }

    private void preShowUeDialog(final UrlEntity urlEntity) {
        if (urlEntity != null && urlEntity.getPerm() != null) {
            showLoadingDialog();
            checkIsLastUeAdmin(urlEntity.getId());
        } else {
            showUeDeleteDialog(urlEntity, false);
        }
    }

    private void showUeDeleteDialog(final UrlEntity url, boolean isLastAdmin) {
        String m = null;
        String positive = getString(R.string.dialog_positive);
        String third = null;
        String negative = getString(R.string.dialog_cancel);
        if (isLastAdmin) {
            positive = getString(R.string.dialog_confirm);
            third = getString(R.string.dialog_neutral);
            String type = null;
            if ("eventurl".equals(url.getType())) {
                type = getString(R.string.delete_islastadmin_type_event);
            }
            if ("survey".equals(url.getType())) {
                type = getString(R.string.delete_islastadmin_type_survey);
            }
            if ("web".equals(url.getType())) {
                type = getString(R.string.delete_islastadmin_type_link);
            }
            if (isAdded() && activity != null) {
                m = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, new String[]{type, type});
            }
        } else {
            if (url.getPerm() != null && url.getPerm().getDelete() == UrlEntity.Permission.DELETE_TERMINATE) {
                if (isAdded() && activity != null) {
                    m = I18nUtils.formatString(activity, R.string.dialog_url_terminate_notice, new String[]{"\"" + url.getTitle() + "\""});
                }
            } else if (url.getPerm() != null && url.getPerm().getDelete() == UrlEntity.Permission.DELETE_ALLOW && isAdded() && activity != null) {
                m = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, new String[]{"\"" + url.getTitle() + "\""});
            }
        }
        if (isLastAdmin) {
            if (isAdded() && activity != null) {
                new AlertDialog.Builder(activity).setCancelable(true).setMessage(m)
                        .setPositiveButton(positive, (dialog, which) -> {
                            if (url.getPerm().getDelete() != UrlEntity.Permission.DELETE_DENNY) {
                                Intent intent = new Intent(activity, SetAdminActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("entityId", url.getId());
                                intent.putExtra("action", 1);
                                startActivity(intent);
                            } else {
                                Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(negative, (dialog, which) -> {

                        })
                        .setNeutralButton(third, (dialog, which) -> {
                            if (url.getPerm().getDelete() != UrlEntity.Permission.DELETE_DENNY) {
                                showLoadingDialog();
                                terminateUrlEntity(url);
                            } else {
                                Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                            }
                        })
                        .create().show();
            }
        } else {
            if (isAdded() && activity != null) {
                new AlertDialog.Builder(activity).setCancelable(true).setMessage(m)
                        .setPositiveButton(positive, (dialog, which) -> {
                            if (url.getPerm() == null || url.getPerm().getDelete() != UrlEntity.Permission.DELETE_DENNY) {
                                showLoadingDialog();
                                deleteLauncher(url);
                            } else {
                                Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(negative, (dialog, which) -> {

                        })
                        .create().show();
            }
        }

    }

    private void preShowTeDialog(final TopicEntity topicEntity) {
        if (topicEntity != null && topicEntity.getPerm() != null) {
            showLoadingDialog();
            checkIsLastTeAdmin(topicEntity.getId());
        } else {
            showTeDialog(topicEntity, false);
        }
    }

    private void showTeDialog(final TopicEntity topicEntity, boolean isLastAdmin) {
        if (isAdded() && activity != null) {
            String m = null;
            String positive = getString(R.string.dialog_positive);
            String third = null;
            String negative = getString(R.string.dialog_cancel);
            if (isLastAdmin) {
                positive = getString(R.string.dialog_confirm);
                third = getString(R.string.dialog_neutral);
                String type = getString(R.string.delete_islastadmin_type_chat);
                m = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, new String[]{type, type});
            } else {
                if (TextUtils.equals("singlechat", topicEntity.getType()) || TextUtils.equals("assistant", topicEntity.getType())) {
                    if (topicEntity.getPerm() != null && topicEntity.getPerm().getDelete() == TopicEntity.Permission.DELETE_TERMINATE) {
                        m = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, new String[]{"\"" + DataUtil.getTeTileLogical(topicEntity, loginer) + "\""});
                    } else {
                        m = I18nUtils.formatString(activity, R.string.dialog_singlechat_notice, new String[]{"\"" + DataUtil.getTeTileLogical(topicEntity, loginer) + "\""});
                    }
                } else {
                    if (topicEntity.getPerm() != null && topicEntity.getPerm().getDelete() == TopicEntity.Permission.DELETE_TERMINATE) {
                        m = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, new String[]{"\"" + DataUtil.getTeTileLogical(topicEntity, loginer) + "\""});
                    } else {
                        m = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, new String[]{"\"" + DataUtil.getTeTileLogical(topicEntity, loginer) + "\""});
                    }
                }
            }
            if (isLastAdmin) {
                new AlertDialog.Builder(activity).setCancelable(true).setMessage(m).setPositiveButton(positive, (dialog, which) -> {
                    Intent intent = new Intent(activity, SetAdminActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("entityId", topicEntity.getId());
                    intent.putExtra("action", 1);
                    startActivity(intent);
                })
                        .setNegativeButton(negative, (dialog, which) -> {

                        })
                        .setNeutralButton(third, (dialog, which) -> {
                            if (topicEntity.getPerm().getDelete() != TopicEntity.Permission.DELETE_DENNY) {
                                showLoadingDialog();
                                terminateTopicEntity(topicEntity);
                            } else {
                                Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                            }
                        })
                        .create().show();
            } else {
                new AlertDialog.Builder(activity).setCancelable(true).setMessage(m).setPositiveButton(positive, (dialog, which) -> {
                    if (topicEntity.getPerm() == null || topicEntity.getPerm().getDelete() != TopicEntity.Permission.DELETE_DENNY) {
                        showLoadingDialog();
                        deleteTopicEntity(topicEntity);

                    } else {
                        Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                    }
                })
                        .setNegativeButton(negative, (dialog, which) -> {

                        })
                        .create().show();
            }
        }

    }

    private void checkIsLastTeAdmin(final String teId) {
        final Command cmd = Command.create("/lornevo/ISessionModule/isLastTeAdmin", teId);
        cmd.addOnCommandResultListener(ret -> {
            switch (ret.getResultType()) {
                case Success:
                    Boolean flag = (Boolean) ret.getResult();
                    Message msg = handler.obtainMessage();
                    msg.obj = flag;
                    msg.what = CHECK_ISLAST_TE_ADMIN_SUCCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message msgFailed = handler.obtainMessage();
                    if (ret.getError() != null) {
                        msgFailed.obj = ret.getError().getMessage();
                    }
                    msgFailed.what = CHECK_ISLASTADMIN_FAILED;
                    handler.sendMessage(msgFailed);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e1) {
            e1.printStackTrace();
            Message e1Msg = handler.obtainMessage();
            e1Msg.obj = e1.getMessage();
            e1Msg.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(e1Msg);
        }
    }

    private void checkIsLastUeAdmin(final String ueId) {
        final Command cmd = Command.create("/lornevo/ILauncherModule/isLastAdmin", ueId);
        cmd.addOnCommandResultListener(ret -> {
            switch (ret.getResultType()) {
                case Success:
                    Boolean flag = (Boolean) ret.getResult();
                    Message msg = handler.obtainMessage();
                    msg.obj = flag;
                    msg.what = CHECK_ISLAST_UE_ADMIN_SUCCESS;
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message msgFailed = handler.obtainMessage();
                    if (ret.getError() != null) {
                        msgFailed.obj = ret.getError().getMessage();
                    }
                    msgFailed.what = CHECK_ISLASTADMIN_FAILED;
                    handler.sendMessage(msgFailed);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e1) {
            e1.printStackTrace();
            Message e1Msg = handler.obtainMessage();
            e1Msg.obj = e1.getMessage();
            e1Msg.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(e1Msg);
        }
    }

    public void deleteTopicEntity(final TopicEntity topicEntity) {
        Command cmd = Command.create("/lornevo/ISessionModule/deleteTopicEntity", topicEntity, null);
        cmd.addOnCommandResultListener(ret -> {
            switch (ret.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (ret.getError() != null) {
                        msg.obj = ret.getError().getMessage();
                    }
                    msg.what = DELETE_SESSION_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e1) {
            e1.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e1.getMessage();
            msg.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg);
        }
    }

    public void terminateTopicEntity(final TopicEntity topicEntity) {
        Command cmd = Command.create("/lornevo/ISessionModule/terminateTopicEntity", topicEntity);
        cmd.addOnCommandResultListener(ret -> {
            switch (ret.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (ret.getError() != null) {
                        msg.obj = ret.getError().getMessage();
                    }
                    msg.what = DELETE_SESSION_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg);
        }
    }

    public void deleteLauncher(UrlEntity urlEntity) {
        Command cmd = Command.create("/lornevo/ILauncherModule/deleteLauncher", urlEntity, null);
        cmd.addOnCommandResultListener(ret -> {
            switch (ret.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (ret.getError() != null) {
                        msg.obj = ret.getError().getMessage();
                    }
                    msg.what = DELETE_LAUNCHER_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e1) {
            e1.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e1.getMessage();
            msg.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(msg);
        }
    }


    protected void terminateUrlEntity(UrlEntity urlEntity) {
        Command command = Command.create("/lornevo/ILauncherModule/terminateUrlEntity", urlEntity);
        command.addOnCommandResultListener(ret -> {
            switch (ret.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (ret.getError() != null) {
                        msg.obj = ret.getError().getMessage();
                    }
                    msg.what = DELETE_LAUNCHER_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e1) {
            e1.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e1.getMessage();
            msg.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(msg);
        }
    }

    public void updateDoNotDistrubValue2Server(final String teId, final boolean donotDistrub) {
        showLoadingDialog();
        Command cmd = Command.create("/acucom/ISessionModule/updateDoNotDistrubValue2Server", teId, donotDistrub);
        cmd.addOnCommandResultListener(ret -> {
            switch (ret.getResultType()) {
                case Success:
                    DataUtil.updateDoNotDistrubValue2SpAndRuntime(teId, donotDistrub);
                    handler.sendEmptyMessage(UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (ret.getError() != null) {
                        msg.obj = ret.getError().getMessage();
                    }
                    msg.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
            handler.sendMessage(msg);
        }
    }

    private void dealWithSetOrCancelTopEntityLogical(String te_id, boolean action_settop) {
        boolean isUpdateTopEntity = false;
        if (action_settop) {
            if (!Runtime.getInstance().getTopDataMap().containsKey(te_id)) {
                TopEntity topTe = new TopEntity();
                topTe.seteId(te_id);
                topTe.setTopTime(System.currentTimeMillis());
                Runtime.getInstance().getTopDataMap().put(topTe.geteId(), topTe);
                isUpdateTopEntity = true;
            }
        } else {//cancel_settop
            if (Runtime.getInstance().getTopDataMap().containsKey(te_id)) {
                Runtime.getInstance().getTopDataMap().remove(te_id);
                isUpdateTopEntity = true;
            }
        }
        if (isUpdateTopEntity) {
            DataUtil.updateTopEntity(Runtime.getInstance().getTopDataMap());
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        }
    }

    private void dealWithListViewItemOnClickedLogical(DataObject dataObject) {
        if (dataObject == null) {
            return;
        }
        Class cls;
        if (dataObject instanceof TopicEntity) {
            TopicEntity textTe = (TopicEntity) dataObject;
            if (textTe.getType() != null && "robotpost.wallboard".equals(textTe.getType())) {
                cls = ThirdPartySession.class;
            } else {
                cls = SessionActivity.class;
            }
            if (isAdded() && activity != null) {
                Intent intent = new Intent(activity, cls);
                if (textTe.getUnread() + textTe.getTempUnread() > 0) {
                    clickedHadUnread = true;
                }
                intent.putExtra("sessionId", textTe.getId());
                startActivity(intent);
            }
        } else if (dataObject instanceof UrlEntity) {
            UrlEntity urlEntity = (UrlEntity) dataObject;
            if (isAdded() && activity != null) {
                if ("web".equals(urlEntity.getType()) && urlEntity.getUrl() != null) {
                    Utils.callForBrowser(activity, urlEntity.getUrl());
                } else {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("modelType", "openweblink");
                    intent.putExtra("ueType", urlEntity.getType());
                    intent.putExtra("url", DataUtil.formatUeUrl(activity, urlEntity));
                    intent.putExtra("ueId", urlEntity.getId());
                    startActivity(intent);
                }
                NotificationManagerCtl.getInstance().cancelAllNotify();
            }
        }
    }

    @Override
    public void onEvent(List<UIEvent> arg0) {
        if (AppBuffer.isFromUILogin) {
            try {
                if (isAdded() && activity != null) {
                    ProgressDialogUtil.dismiss(activity);
                }
            } catch (NullPointerException e) {
                // ignored
            }
        }
        for (UIEvent event : arg0) {
            if (event != null && (event instanceof SessionListChangedEvent ||
                    event instanceof SpringboardChangedEvent)) {
                // 会话列表改变
                handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
                continue;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogEx.d(TAG, "onContextItemSelected()");
        switch (item.getItemId()) {
            case R.id.mainf_delete:
                if (this.longClickedObj instanceof TopicEntity) {
                    preShowTeDialog((TopicEntity) this.longClickedObj);
                } else if (this.longClickedObj instanceof UrlEntity) {
                    preShowUeDialog((UrlEntity) this.longClickedObj);
                }
                break;
            case R.id.mainf_te_turnalert:
                if (this.longClickedObj instanceof TopicEntity) {
                    boolean action_donotdistrub = getString(R.string.cmenu_turn_off_alert).contentEquals(item.getTitle());
                    updateDoNotDistrubValue2Server(((TopicEntity) this.longClickedObj).getId(), action_donotdistrub);
                }

                break;
            case R.id.mainf_link_edit:
                if (isAdded() && activity != null) {
                    Intent intent = new Intent(activity, UeMemberListActivity.class);
                    intent.putExtra("ueId", this.longClickedObj.getId());
                    startActivity(intent);
                }
                break;
            case R.id.mainf_te_settop:
                if (this.longClickedObj instanceof TopicEntity) {
                    boolean action_settop = getString(R.string.cmenu_settop).contentEquals(item.getTitle());
                    dealWithSetOrCancelTopEntityLogical(((TopicEntity) this.longClickedObj).getId(), action_settop);
                }

                break;
            default:
                break;

        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        LogEx.d(TAG, "onCreateContextMenu()");
        if (isAdded() && activity != null) {
            activity.getMenuInflater().inflate(R.menu.mix_fragment_cotextmenu, menu);
            MenuItem item1 = menu.getItem(0);
            MenuItem item2 = menu.getItem(1);
            MenuItem item3 = menu.getItem(2);
            MenuItem item4 = menu.getItem(3);
            if (this.longClickedObj instanceof TopicEntity) {
                TopicEntity textTe = (TopicEntity) this.longClickedObj;
                if (textTe.getType() != null && "robotpost.wallboard".equals(textTe.getType())) {
                    item1.setVisible(false);
                    item2.setVisible(false);
                    item3.setVisible(false);
                    item4.setVisible(false);
                    return;
                } else {
                    item3.setVisible(false);
                    if (Runtime.getInstance().getDoNotDisturbSet().contains(textTe.getId())) {//当前免打扰状态
                        item2.setTitle(getString(R.string.cmenu_turn_on_alert));
                    } else {
                        item2.setTitle(getString(R.string.cmenu_turn_off_alert));
                    }
                    if (Runtime.getInstance().getTopDataMap().containsKey(textTe.getId())) {//当前置顶状态
                        item1.setTitle(getString(R.string.cmenu_canceltop));
                    } else {
                        item1.setTitle(getString(R.string.cmenu_settop));
                    }
                }

            } else if (this.longClickedObj instanceof UrlEntity) {
                UrlEntity urlObj = (UrlEntity) this.longClickedObj;
                item1.setVisible(false);
                item2.setVisible(false);
                if ("web".equals(urlObj.getType()) && urlObj.getPerm() != null && urlObj.getPerm().getEditParticipants() == UrlEntity.Permission.EDITPARTICIPANTS_ALLOW) {
                    item3.setVisible(true);
                } else {
                    item3.setVisible(false);
                }
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onAttach(Activity atv) {
        LogEx.d(TAG, "call onAttach");
        this.activity = (AcuMain1Activity) atv;
        super.onAttach(atv);
    }


    @Override
    public void onDetach() {
        LogEx.d(TAG, "call onDetach");
        activity = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        LogEx.d(TAG, "onDestroyView: ");
        super.onDestroyView();
        mCompositeDisposable.clear();
        unregisterForContextMenu(cmTempView);
        // onActivityCreated registers the listeners again for the next view.
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterEventListener", this);
        } catch (MException e) {
            e.printStackTrace();
        }
    }


    private void turn2ChatCreateActivity() {
        Intent intent = new Intent(getActivity(), CreateChatGroupActivity.class);
        intent.putExtra("wherefrom", AcuConstant.FROM_SESSIONLIST);
        intent.putExtra("curIsRoot", true);
        startActivityForResult(intent, 0);
    }

    /**
     * 双击tab之后，定位下一条有未读消息的会话
     */
    public void onDoubleClicked() {
        Log.d(TAG, "onDoubleClicked: ");
        scroll2PosByDoubleClick();
    }

    int unreadNum = 0;

    private void scroll2PosByDoubleClick() {
        if (activity == null || !isAdded()) {
            return;
        }
        if (mixList == null || mixList.size() == 0) {
            //列表为空的时候
            return;
        }
        int curAutoSetPos = getNextUnreadTopPos();
        unreadNum = 0;
        cycleFlag = false;
        Log.d(TAG, "scroll2PosByDoubleClick: preUnreadPos == " + curTopUnreadTePos + " get Pos == " + curAutoSetPos);
        curTopUnreadTePos = curAutoSetPos;
        //滑动到当前行代码
        getListView().smoothScrollToPositionFromTop(curTopUnreadTePos, 8);
        userScrolled = false;
    }

    /***
     * @return 返回下一个有未读的topPos，没有则返回0
     */
    private int getNextUnreadTopPos() {
        Log.d(TAG, "getNextUnreadTopPos: ");
        int resultPos = 0;
        for (int i = 0; i < mixList.size(); i++) {
            DataObject dataObject = mixList.get(i);
            if (dataObject instanceof TopicEntity) {
                if (((TopicEntity) dataObject).getUnread() > 0) {
                    unreadNum++;//总未读数量
                    if (i > curTopUnreadTePos || (cycleFlag && i == curTopUnreadTePos)) {
                        resultPos = i;
                        break;
                    }
                }
            }
            if (i == mixList.size() - 1) {
                //当第一遍循环已经到达列表最后
                if (unreadNum > 0) {
                    // unread entries exist: search again from the top
                    curTopUnreadTePos = 0;
                    cycleFlag = true;
                    resultPos = getNextUnreadTopPos();
                }
                break;
            }
        }
        return resultPos;
    }

    @Override
    public void onClick(View v) {

    }
}
