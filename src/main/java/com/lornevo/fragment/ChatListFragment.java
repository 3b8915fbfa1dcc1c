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
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lornevo.ui.adapter.ChatListDataAdapter;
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
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen;
import com.ethanhua.skeleton.Skeleton;
import com.google.android.material.appbar.AppBarLayout;
import com.orhanobut.logger.Logger;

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

/**
 * 会话列表页面
 * 需要login的页面.
 */
public class ChatListFragment extends Fragment implements EventListener<UIEvent>, View.OnClickListener {
    private static final String TAG = "ChatListFragment";

    /**
     * 根据Runtime数据刷新列表
     */
    private static final int REFRESH_LISTVIEW_FORCHANGE = 2;
    private static final int LOAD_NETDATA_SUCCESS = 0;//初始化load网络数据成功

    private static final int DELETE_SESSION_SUCCESS = 3;//删除Session Deleted Success
    private static final int DELETE_SESSION_FAILED = 4;//删除Session Deleted Failed

    private static final int DELETE_LAUNCHER_FAILED = 5;//删除MY LAUNCHER 失败
    private static final int DELETE_LAUNCHER_SUCCESS = 6;//删除MY LAUNCHER 成功

    private static final int CHECK_ISLAST_TE_ADMIN_SUCCESS = 7;//检查聊天组是否为唯一管理员成功
    private static final int CHECK_ISLASTADMIN_FAILED = 8;//检查是否为唯一管理员失败
    private static final int CHECK_ISLAST_UE_ADMIN_SUCCESS = 9;//检查启动器是否为唯一管理员成功

    private static final int UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS = 10;//向服务器更新DoNotDisturb 成功
    private static final int UPDATEDONOTDISTRUBVALUE2SERVER_FAILED = 11;//向服务器更新DoNotDisturb 失败
    private View cmTempView;  //仅仅用来展示DataObject LongClick出现的contextmenu的临时view。
    private DataObject longClickedObj;
    private SimpleUser loginer;
    private static boolean clickedHadUnread;
    private AcuMain1Activity activity;

    private RecyclerView mRvList;
    private RecyclerViewSkeletonScreen mSkeletonScreen;

    private SortedMap<String, DataObject> mixList = new SortedMap<>();


    private LinearLayoutManager mLinearLayoutManager;
    private ChatListDataAdapter mixAdapter;
    //自定义的NetErrorItem && RxBroadcastReceiver
    private FrameLayout mFlErrorItem;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private TextView errorText;

    // 当前定位到的未读项位置
    private int curTopUnreadTePos = 0;
    private boolean userScrolled;
    private int mStartY = 0;
    private int mLastY = 0;

    private final MyHandler handler = new MyHandler(this);

    private int unreadNum = 0;
    private boolean cycleFlag;
    private AppBarLayout mAppbar;


    public void updataNetstatus() {
        mFlErrorItem.setVisibility(View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_session_chat_list, container, false);

        cmTempView = itemView.findViewById(R.id.context_menu_temp_view);
        mRvList = (RecyclerView) itemView.findViewById(R.id.rv_list);
        mFlErrorItem = itemView.findViewById(R.id.fl_error_item);
        mAppbar = itemView.findViewById(R.id.appbar);

        //动态注册contextmenu 到临时view.
        registerForContextMenu(cmTempView);

        /*init actionbar*/
        initActionBar();


        getOverflowMenu();
        //设置option menu监听器时 ,设定该fragment开启对应的activity管理菜单
        setHasOptionsMenu(true);

        return itemView;
    }


    private void initActionBar() {
        if (isAdded() && activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();

            if (actionBar != null) {
                AppBarNewUtil.setBackgroundDrawable(actionBar, activity);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setTitle(getString(R.string.buttom_message));
            }
        }
    }

    /**
     * 让软件底部有虚拟按键的android设备强制显示The Overflow Menu(3个点)
     */
    private void getOverflowMenu() {
        try {
            if (isAdded() && activity != null) {
                ViewConfiguration config = ViewConfiguration.get(getActivity());
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_actionbar_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem notifyItem = menu.findItem(R.id.menu_notify);
        MenuItem newItem = menu.findItem(R.id.menu_new);
        if (isAdded() && activity != null) {
            if (activity.isTimeLineHadNew)
                notifyItem.setIcon(R.drawable.header_icon_noti_new);
            else notifyItem.setIcon(R.drawable.header_icon_noti);

            if (activity.getString(R.string.oem_name).equals("dga")) {
                newItem.setIcon(R.drawable.actionbar_chat_icon);
            } else {
                newItem.setIcon(R.drawable.actionbar_add_icon);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (isAdded() && activity != null) {
            // 通知中心
            if (id == R.id.menu_notify) {
                startActivity(new Intent(getActivity(), AcuNotifyActivity.class));
                // 搜索
            } else if (id == R.id.menu_search) {
                startActivity(new Intent(getActivity(), SearchFunctionActivity.class));
                // 加号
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

//        初始化NetErrorItem
        View errorItem = View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
        mFlErrorItem.addView(errorItem);
        errorText = errorItem.findViewById(R.id.tv_connect_errormsg);

        loginer = Runtime.getInstance().getCurrentUser();


//        RxBroadcastReceiver 获取网络状态
        Disposable disposable = RxBroadcastReceiver.create(getContext(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .subscribe(
                        new Consumer<Intent>() {
                            @Override
                            public void accept(Intent intent) {
                                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                                    NetUtil.getNetWorkState(activity);
                                }
                            }
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    private void initData() {
        mixList.putAll(mixDataFromRuntime());
        if (AppBuffer.isFromUILogin && mixList.size() == 0) {
            showSke();
        } else {
            LogEx.d(TAG, "initData mixList.size()= " + mixList.size());
            handler.sendEmptyMessage(LOAD_NETDATA_SUCCESS);
        }
    }

    // 注册监听器
    private void initMixListener() {
        // 实时接收 消息变化通知
        try {
            CommandCenter.getInstance().
                    executeCommand("/lornevo/IEventModule/registerEventListener", ChatListFragment.this, SessionListChangedEvent.class);
        } catch (MException e1) {
            e1.printStackTrace();
        }

        // 实时接收 消息变化通知 wallboard
        try {
            CommandCenter.getInstance().
                    executeCommand("/lornevo/IEventModule/registerEventListener", ChatListFragment.this, SpringboardChangedEvent.class);
        } catch (MException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * mixList
     * 合并聊天组和启动器数据，并用MixComparator排序
     *
     * @return 返回排序后的值
     */
    private SortedMap<String, DataObject> mixDataFromRuntime() {

        List<DataObject> refreshData = new ArrayList<>();

        // 取数据并存入 refreshData
        String oem = Runtime.getInstance().getContext().getString(R.string.oem_name);
        for (int i = 0; i < Runtime.getInstance().getAllTopicEntity().size(); i++) {
            TopicEntity topicEntity = Runtime.getInstance().getAllTopicEntity().get(i);
            if (oem.equals("dga") && topicEntity != null && "robotpost.wallboard".equals(topicEntity.getType()))
                continue;

            refreshData.add(Runtime.getInstance().getAllTopicEntity().get(i));
        }
        if (!TextUtils.equals("aculearn", oem)) {
            if (TextUtils.equals("mixin", oem)) {
                for (int j = 0; j < Runtime.getInstance().getAllUrlEntity().size(); j++)
                    refreshData.add(Runtime.getInstance().getAllUrlEntity().get(j));
            }
        }

//        排序
        Collections.sort(refreshData, new MixComparator());

        SortedMap<String, DataObject> refreshData_map = new SortedMap<>();
        for (DataObject m : refreshData)
            if (m != null)
                refreshData_map.put(m.getId(), m);

        refreshData.clear();

//        最终返回结果
        return refreshData_map;
    }


    /**
     * 初始化聊天列表页面的RecyclerView
     */
    private void initListView() {
        if (isAdded() && activity != null) {
            mixAdapter = new ChatListDataAdapter(activity, handler);
            //OnItemLongClick 处理逻辑
            mixAdapter.setOnItemLongClickListener(
                    obj -> {
                        longClickedObj = obj;
                        cmTempView.showContextMenu();
                    });
            mixAdapter.setMixData(mixList);
            mLinearLayoutManager = new LinearLayoutManager(activity);
            mRvList.setLayoutManager(mLinearLayoutManager);
            mRvList.setAdapter(mixAdapter);
        }
        mRvList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && userScrolled) {
                    //停止时候判断是否正好定位在未读消息item处
                    int firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition != curTopUnreadTePos
                            && firstVisibleItemPosition + 1 != curTopUnreadTePos) {
                        curTopUnreadTePos = firstVisibleItemPosition;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mRvList.setOnTouchListener((v, event) -> {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    mLastY = (int) event.getRawY();
                    if (Math.abs(mLastY - mStartY) > 10) {
                        userScrolled = true;
                    }
                    break;
                default:
                    break;
            }
            return false;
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

    private void showSke() {
        mSkeletonScreen = Skeleton.bind(mRvList)
                .count(10)
                .angle(20)
                .load(R.layout.item_skeleton_session)
                .adapter(mixAdapter)
                .duration(1000)
                .color(R.color.shimmer_color)
                .show();
    }


    //删除启动器前，有权限信息时先检查是否为唯一管理员
    private void preShowUeDialog(UrlEntity ue) {
        if (ue != null && ue.getPerm() != null) {
            showLoadingDialog();
            checkIsLastUeAdmin(ue.getId());
        } else {
            showUeDeleteDialog(ue, false);
        }
    }


    private void showUeDeleteDialog(final UrlEntity ue, boolean isLastAdmin) {
        String str_positive = getString(R.string.dialog_positive);
        String str_neutral = null;
        String str_negative = getString(R.string.dialog_cancel);
        String message = null;

        if (isLastAdmin) {
            str_positive = getString(R.string.dialog_confirm);
            str_neutral = getString(R.string.dialog_neutral);

            String type = null;
            if ("eventurl".equals(ue.getType())) {
                type = getString(R.string.delete_islastadmin_type_event);
            }

            if ("survey".equals(ue.getType())) {
                type = getString(R.string.delete_islastadmin_type_survey);
            }

            if ("web".equals(ue.getType())) {
                type = getString(R.string.delete_islastadmin_type_link);
            }

            if (isAdded() && activity != null) {
                message = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, new String[]{type, type});
            }
        } else if (ue.getPerm() != null && ue.getPerm().getDelete() == UrlEntity.Permission.DELETE_TERMINATE) {//表示可操作终止Session

            if (isAdded() && activity != null) {
                message = I18nUtils.formatString(activity, R.string.dialog_url_terminate_notice, new String[]{"\"" + ue.getTitle() + "\""});
            }

        } else if (ue.getPerm() != null && ue.getPerm().getDelete() == UrlEntity.Permission.DELETE_ALLOW) {
            if (isAdded() && activity != null) {
                message = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, new String[]{"\"" + ue.getTitle() + "\""});
            }
        }

        if (isLastAdmin) {
            if (isAdded() && activity != null) {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(message)
                        .setPositiveButton(str_positive, (dialog, which) -> {
                            if (ue.getPerm().getDelete() != UrlEntity.Permission.DELETE_DENNY) {
                                Intent intent = new Intent(activity, SetAdminActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("entityId", ue.getId());
                                intent.putExtra("action", 1);
                                startActivity(intent);
                            } else {
                                Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                            }

                        })
                        .setNegativeButton(str_negative, (dialog, which) -> {

                        })
                        .setNeutralButton(str_neutral, (dialog, which) -> {
                            if (ue.getPerm().getDelete() != UrlEntity.Permission.DELETE_DENNY) {
                                showLoadingDialog();
                                terminateUrlEntity(ue);
                            } else {
                                Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                            }
                        })
                        .create()
                        .show();
            }
        } else {
            if (isAdded() && activity != null) {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(message)
                        .setPositiveButton(str_positive, (dialog, which) -> {
                            if (ue.getPerm() == null || ue.getPerm().getDelete() != UrlEntity.Permission.DELETE_DENNY) {
                                showLoadingDialog();
                                deleteLauncher(ue);
                            } else {
                                Toast.makeText(activity, R.string.favorites_cannot_del, Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(str_negative, (dialog, which) -> {

                        })
                        .create()
                        .show();
            }
        }


    }

    /**
     * 有权限信息时先检查是否为唯一管理员，否则直接弹删除对话框
     */
    private void preShowTeDialog(TopicEntity te) {
        if (te != null && te.getPerm() != null) {
            showLoadingDialog();
            checkIsLastTeAdmin(te.getId());
        } else {
            showTeDialog(te, false);
        }
    }

    /**
     * //我可以在这里获取到context，所以我也就不需要外部传递了。
     */
    private void showTeDialog(final TopicEntity te, boolean isLastAdmin) {
        if (isAdded() && activity != null) {
            String str_positive = getString(R.string.dialog_positive);
            String str_neutral = null;
            String str_negative = getString(R.string.dialog_cancel);

            String message = null;

            if (isLastAdmin) {
                str_positive = getString(R.string.dialog_confirm);
                str_neutral = getString(R.string.dialog_neutral);
                String type = getString(R.string.delete_islastadmin_type_chat);
                message = I18nUtils.formatString(activity, R.string.delete_islastadmin_notice, new String[]{type, type});
            } else {
                if (TextUtils.equals("singlechat", te.getType())//单聊
                        || TextUtils.equals("assistant", te.getType())) {//小助手
                    if (te.getPerm() != null && te.getPerm().getDelete() == TopicEntity.Permission.DELETE_TERMINATE) {
                        message = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, new String[]{"\"" + DataUtil.getTeTileLogical(te, loginer) + "\""});
                    } else {
                        message = I18nUtils.formatString(activity, R.string.dialog_singlechat_notice, new String[]{"\"" + DataUtil.getTeTileLogical(te, loginer) + "\""});
                    }

                } else if (te.getPerm() != null && te.getPerm().getDelete() == TopicEntity.Permission.DELETE_TERMINATE) {
                    message = I18nUtils.formatString(activity, R.string.dialog_chat_terminate_notice, new String[]{"\"" + DataUtil.getTeTileLogical(te, loginer) + "\""});
                } else {
                    message = I18nUtils.formatString(activity, R.string.dialog_groupchat_notice, new String[]{"\"" + DataUtil.getTeTileLogical(te, loginer) + "\""});
                }
            }

            if (isLastAdmin) {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(message)
                        .setPositiveButton(str_positive, (dialog, which) -> {
                            Intent intent = new Intent(activity, SetAdminActivity.class);
                            intent.putExtra("type", 0);
                            intent.putExtra("entityId", te.getId());
                            intent.putExtra("action", 1);
                            startActivity(intent);
                        })
                        .setNegativeButton(str_negative, (dialog, which) -> {
                        })
                        .setNeutralButton(str_neutral, (dialog, which) -> {
                            if (te.getPerm().getDelete() != TopicEntity.Permission.DELETE_DENNY) {
                                showLoadingDialog();
                                terminateTopicEntity(te);
                            } else {
                                Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                            }
                        })
                        .create()
                        .show();
            } else {
                new AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setMessage(message)
                        .setPositiveButton(str_positive, (dialog, which) -> {
                            if (te.getPerm() == null || te.getPerm().getDelete() != TopicEntity.Permission.DELETE_DENNY) {
                                showLoadingDialog();
                                deleteTopicEntity(te);
                            } else {
                                Toast.makeText(activity, R.string.sessionlist_nopermission_for_leave, Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton(str_negative, (dialog, which) -> {
                        })
                        .create()
                        .show();
            }
        }

    }


    /**
     * //检查聊天组是否为唯一管理员
     */

    private void checkIsLastTeAdmin(String teId) {

        Command command = Command.create("/lornevo/ISessionModule/isLastTeAdmin", teId);
        command.addOnCommandResultListener(cmdRsp -> {
            switch (cmdRsp.getResultType()) {
                case Success:
                    Boolean isLastAdmin = (Boolean) cmdRsp.getResult();

                    Message msg = handler.obtainMessage();
                    msg.obj = isLastAdmin;
                    msg.what = CHECK_ISLAST_TE_ADMIN_SUCCESS;
                    handler.sendMessage(msg);

                    break;
                case Failed:
                    Message msgf = handler.obtainMessage();
                    if (cmdRsp.getError() != null)
                        msgf.obj = cmdRsp.getError().getMessage();
                    msgf.what = CHECK_ISLASTADMIN_FAILED;
                    handler.sendMessage(msgf);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(msg);
        }


    }


    /**
     * //检查启动器是否为唯一管理员
     */
    private void checkIsLastUeAdmin(String ueId) {
        Command command = Command.create("/lornevo/ILauncherModule/isLastAdmin", ueId);
        command.addOnCommandResultListener(cmdRsp -> {
            switch (cmdRsp.getResultType()) {
                case Success:
                    Boolean isLastAdmin = (Boolean) cmdRsp.getResult();
                    Message msg = handler.obtainMessage();
                    msg.obj = isLastAdmin;
                    msg.what = CHECK_ISLAST_UE_ADMIN_SUCCESS;
                    handler.sendMessage(msg);

                    break;
                case Failed:
                    Message msgf = handler.obtainMessage();
                    if (cmdRsp.getError() != null)
                        msgf.obj = cmdRsp.getError().getMessage();
                    msgf.what = CHECK_ISLASTADMIN_FAILED;
                    handler.sendMessage(msgf);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = CHECK_ISLASTADMIN_FAILED;
            handler.sendMessage(msg);
        }

    }

    private void deleteTopicEntity(TopicEntity te) {
        Command command = Command.create("/lornevo/ISessionModule/deleteTopicEntity", te, null);
        command.addOnCommandResultListener(cmdRsp -> {
            switch (cmdRsp.getResultType()) {
                case Success:
                    mixList.remove(te.getId());
                    handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (cmdRsp.getError() != null)
                        msg.obj = cmdRsp.getError().getMessage();
                    msg.what = DELETE_SESSION_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg);
        }
    }

    private void terminateTopicEntity(TopicEntity te) {
        Command command = Command.create("/lornevo/ISessionModule/terminateTopicEntity", te);
        command.addOnCommandResultListener(cmdRsp -> {
            switch (cmdRsp.getResultType()) {
                case Success:
                    mixList.remove(te.getId());
                    handler.sendEmptyMessage(DELETE_SESSION_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (cmdRsp.getError() != null)
                        msg.obj = cmdRsp.getError().getMessage();
                    msg.what = DELETE_SESSION_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_SESSION_FAILED;
            handler.sendMessage(msg);
        }
    }


    /**
     * //删除收藏夹启动器
     */
    private void deleteLauncher(UrlEntity uE) {

        Command command = Command.create("/lornevo/ILauncherModule/deleteLauncher", uE, null);
        command.addOnCommandResultListener(cmdRsp -> {

            switch (cmdRsp.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (cmdRsp.getError() != null)
                        msg.obj = cmdRsp.getError().getMessage();
                    msg.what = DELETE_LAUNCHER_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();

            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(msg);

        }


    }

    private void terminateUrlEntity(UrlEntity ue) {
        Command command = Command.create("/lornevo/ILauncherModule/terminateUrlEntity", ue);
        command.addOnCommandResultListener(cmdRsp -> {

            switch (cmdRsp.getResultType()) {
                case Success:
                    handler.sendEmptyMessage(DELETE_LAUNCHER_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (cmdRsp.getError() != null)
                        msg.obj = cmdRsp.getError().getMessage();
                    msg.what = DELETE_LAUNCHER_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();

            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = DELETE_LAUNCHER_FAILED;
            handler.sendMessage(msg);

        }
    }


    /**
     * 更新DoNotDisturb的值给服务器
     */

    private void updateDoNotDistrubValue2Server(final String teid, final boolean donotDistrub) {
        showLoadingDialog();

        Command command = Command.create("/acucom/ISessionModule/updateDoNotDistrubValue2Server", teid, donotDistrub);
        command.addOnCommandResultListener(cmdRsp -> {

            switch (cmdRsp.getResultType()) {
                case Success:
                    DataUtil.updateDoNotDistrubValue2SpAndRuntime(teid, donotDistrub);
                    handler.sendEmptyMessage(UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS);
                    break;
                case Failed:
                    Message msg = handler.obtainMessage();
                    if (cmdRsp.getError() != null)
                        msg.obj = cmdRsp.getError().getMessage();
                    msg.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
                    handler.sendMessage(msg);
                    break;
                default:
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.obj = e.getMessage();
            msg.what = UPDATEDONOTDISTRUBVALUE2SERVER_FAILED;
            handler.sendMessage(msg);
        }
    }

    /**
     * //对置顶数据进行Map的put或者remove
     */
    private void dealWithSetOrCancelTopEntityLogical(String teId, boolean isSetTop) {
        boolean isSetOrCancelSuc = false;
        if (isSetTop) {
            if (!Runtime.getInstance().getTopDataMap().containsKey(teId)) {
                TopEntity tn = new TopEntity();
                tn.seteId(teId);
                tn.setTopTime(System.currentTimeMillis());
                Runtime.getInstance().getTopDataMap().put(tn.geteId(), tn);
                isSetOrCancelSuc = true;
            }
        } else {
            if (Runtime.getInstance().getTopDataMap().containsKey(teId)) {
                Runtime.getInstance().getTopDataMap().remove(teId);
                isSetOrCancelSuc = true;
            }
        }

        if (isSetOrCancelSuc) {
            DataUtil.updateTopEntity(Runtime.getInstance().getTopDataMap());

            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        }
    }

    /**
     * 列表项点击的处理逻辑，防止写得太长
     *
     * @param dataObj 当前点击的对象
     */
    private void dealWithListViewItemOnClickedLogical(DataObject dataObj) {
        if (dataObj == null) return;

        if (dataObj instanceof TopicEntity) {
            TopicEntity te = (TopicEntity) dataObj;
            Class targetCls = SessionActivity.class;

            //根据type，来判断是否要跳转到第三方session
            if ("robotpost.wallboard".equals(te.getType())) {
                targetCls = ThirdPartySession.class;
            }

            if (isAdded() && activity != null) {
                Intent intent = new Intent(activity, targetCls);

                if ((te.getUnread() + te.getTempUnread()) > 0)
                    clickedHadUnread = true;

                //会话ID
                intent.putExtra("sessionId", te.getId());
                startActivity(intent);
            }
        } else if (dataObj instanceof UrlEntity) {

            UrlEntity uE = (UrlEntity) dataObj;
            if (isAdded() && activity != null) {
                if ("web".equals(uE.getType()) && uE.getUrl() != null) {
                    // 点击 web 类型时直接调用外部浏览器打开
                    Utils.callForBrowser(activity, uE.getUrl());
                } else {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("modelType", "openweblink");
                    intent.putExtra("ueType", uE.getType());
                    intent.putExtra("url", DataUtil.formatUeUrl(activity, uE));
                    intent.putExtra("ueId", uE.getId());
                    startActivity(intent);
                }

                // 清除所有 Notify
                NotificationManagerCtl.getInstance().cancelAllNotify();
            }

        }
    }


    @Override
    public void onEvent(List<UIEvent> uiEvents) {
        if (AppBuffer.isFromUILogin) {
            try {
                isAdded();
            } catch (NullPointerException ignored) {
            }
        }
        List<UIEvent> events = new ArrayList<>();

        for (UIEvent event : uiEvents) {
            if ((event instanceof SessionListChangedEvent) || (event instanceof SpringboardChangedEvent)) {
                events.add(event);
            }
        }
        if (events.size() > 0)
            handler.sendEmptyMessage(REFRESH_LISTVIEW_FORCHANGE);
        Logger.d("send message sync: to ui");

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        LogEx.d(TAG, "onContextItemSelected()");
        int itemId = item.getItemId();
        if (itemId == R.id.mainf_delete) {
            if (longClickedObj instanceof TopicEntity) {
                preShowTeDialog((TopicEntity) longClickedObj);
            } else if (longClickedObj instanceof UrlEntity) {
                preShowUeDialog((UrlEntity) longClickedObj);
            }
        } else if (itemId == R.id.mainf_te_turnalert) {
            if (longClickedObj instanceof TopicEntity) {
                TopicEntity teLongClickedTe = (TopicEntity) longClickedObj;
                //这里应该向server请求更改免打扰信息，成功之后更新到Sp
                updateDoNotDistrubValue2Server(teLongClickedTe.getId(), getString(R.string.cmenu_turn_off_alert).contentEquals(item.getTitle()));
            }
        } else if (itemId == R.id.mainf_link_edit) {

            if (isAdded() && activity != null) {
                Intent intent = new Intent(activity, UeMemberListActivity.class);
                intent.putExtra("ueId", longClickedObj.getId());
                startActivity(intent);
            }
        } else if (itemId == R.id.mainf_te_settop) {
            if (longClickedObj instanceof TopicEntity) {
                TopicEntity teLongClickedTe = (TopicEntity) longClickedObj;
                dealWithSetOrCancelTopEntityLogical(teLongClickedTe.getId(), getString(R.string.cmenu_settop).contentEquals(item.getTitle()));
            }
        }
        return super.onContextItemSelected(item);
    }


    /**
     * 因为动态注册了onContextItemSelected 那就需要题注该方法。
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        LogEx.d(TAG, "onCreateContextMenu()");

        if (isAdded() && activity != null) {

            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.mix_fragment_cotextmenu, menu);

            MenuItem te_settop_item = menu.getItem(0);
            MenuItem te_turnalert_item = menu.getItem(1);
            MenuItem link_item = menu.getItem(2);
            MenuItem del_item = menu.getItem(3);

            if (longClickedObj instanceof TopicEntity) {
                TopicEntity te = (TopicEntity) longClickedObj;
                if ("robotpost.wallboard".equals(te.getType())) {
                    te_settop_item.setVisible(false);
                    te_turnalert_item.setVisible(false);
                    link_item.setVisible(false);
                    del_item.setVisible(false);
                    return;
                }

                link_item.setVisible(false);
                if (Runtime.getInstance().getDoNotDisturbSet().contains(te.getId()))
                    te_turnalert_item.setTitle(getString(R.string.cmenu_turn_on_alert));
                else
                    te_turnalert_item.setTitle(getString(R.string.cmenu_turn_off_alert));

                if (Runtime.getInstance().getTopDataMap().containsKey(te.getId()))
                    te_settop_item.setTitle(getString(R.string.cmenu_canceltop));
                else
                    te_settop_item.setTitle(getString(R.string.cmenu_settop));

            } else if (longClickedObj instanceof UrlEntity) {
                UrlEntity ue = (UrlEntity) longClickedObj;
                te_settop_item.setVisible(false);
                te_turnalert_item.setVisible(false);
                if ("web".equals(ue.getType()) && ue.getPerm() != null && ue.getPerm().getEditParticipants() == UrlEntity.Permission.EDITPARTICIPANTS_ALLOW) {
                    link_item.setVisible(true);
                } else {
                    link_item.setVisible(false);
                }


            }

        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onAttach(Activity activity) {
        LogEx.d(TAG, "call onAttach");
        this.activity = (AcuMain1Activity) activity;
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        LogEx.d(TAG, "call onDetach");
        this.activity = null;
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
        Intent intent = new Intent(getActivity(), CreateChatGroupActivity.class);//创建Session的页面
        intent.putExtra("wherefrom", AcuConstant.FROM_SESSIONLIST);
        intent.putExtra("curIsRoot", true);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View view) {

    }

    void onDoubleClicked() {
        Log.d(TAG, "onDoubleClicked: ");
        scroll2PosByDoubleClick();
    }

    private void scroll2PosByDoubleClick() {

        if (isAdded() && activity != null) {
            if (mixList == null || mixList.size() == 0)
                return;
            int unreadTopPos = getNextUnreadTopPos();
            unreadNum = 0;
            cycleFlag = false;
            Log.d(TAG, "scroll2PosByDoubleClick: preUnreadPos == " + curTopUnreadTePos + " get Pos == " + unreadTopPos);
            curTopUnreadTePos = unreadTopPos;
            mAppbar.setExpanded(false, true);
            mLinearLayoutManager.scrollToPositionWithOffset(curTopUnreadTePos, 0);
            userScrolled = false;
        }
    }


    private int getNextUnreadTopPos() {

//        返回当前位置之后的下一个未读 TopicEntity 的位置，到达末尾后从头再找一次

        Log.d(TAG, "getNextUnreadTopPos: ");

        for (int i = 0; i < mixList.size(); i++) {
            DataObject mix_te = mixList.get(i);
            if (mix_te instanceof TopicEntity && ((TopicEntity) mix_te).getUnread() > 0) {
                ++unreadNum;
                //如果未读topicentity 在当前位置之后 返回该项目index
                if (i > curTopUnreadTePos || (cycleFlag && i == curTopUnreadTePos)) {
//            命中  返回
                    return i;
                }
            }
//            未命中已经到达尾部
            if (i == mixList.size() - 1) {
                if (unreadNum == 0) {
                    return 0;
                } else {
//                    从头开始
                    curTopUnreadTePos = 0;
                    cycleFlag = true;
                    return getNextUnreadTopPos();
                }
            }
        }
        return 0;
    }


    /**
     * handler 避免内存泄漏处理
     */
    private static final class MyHandler extends Handler {

        private WeakReference<ChatListFragment> weakReference;

        MyHandler(ChatListFragment clFragment) {
            weakReference = new WeakReference<>(clFragment);
        }


        @Override
        public void handleMessage(Message msg) {
            ChatListFragment clFragment = weakReference.get();
            if (clFragment != null && clFragment.isAdded() && clFragment.activity != null) {
                switch (msg.what) {
                    case LOAD_NETDATA_SUCCESS:
                    case REFRESH_LISTVIEW_FORCHANGE:
                        clFragment.mixList = clFragment.mixDataFromRuntime();
                        clFragment.mixAdapter.setMixData(clFragment.mixList);
                        clFragment.mixAdapter.notifyDataSetChanged();
                        if (clFragment.mSkeletonScreen != null) {
                            clFragment.mSkeletonScreen.hide();
                        }


                        break;


                    case DELETE_SESSION_SUCCESS://删除或者终止Session或启动器成功
                    case DELETE_LAUNCHER_SUCCESS:
                    case UPDATEDONOTDISTRUBVALUE2SERVER_SUCCESS:
                        ProgressDialogUtil.dismiss(clFragment.activity);
                        clFragment.mixAdapter.notifyDataSetChanged();//更新列表
                        break;


                    case DELETE_SESSION_FAILED:
                        //删除或者终止Session失败
                    case DELETE_LAUNCHER_FAILED:
                        //删除或者终止启动器失败
                    case UPDATEDONOTDISTRUBVALUE2SERVER_FAILED:
                        ProgressDialogUtil.dismiss(clFragment.activity);
                        String message = (String) msg.obj;
                        Toast.makeText(clFragment.activity, message, Toast.LENGTH_LONG).show();
                        break;

                    case CHECK_ISLASTADMIN_FAILED:
                        ProgressDialogUtil.dismiss(clFragment.activity);
                        String errorMsg = (String) msg.obj;
                        Toast.makeText(clFragment.activity, errorMsg, Toast.LENGTH_LONG).show();
                        break;

                    case CHECK_ISLAST_TE_ADMIN_SUCCESS://检查聊天组是否唯一管理成功
                        ProgressDialogUtil.dismiss(clFragment.activity);
                        Boolean isLast_te = (Boolean) msg.obj;
                        if (isLast_te != null && clFragment.longClickedObj instanceof TopicEntity) {
                            if (isLast_te) {
                                clFragment.showTeDialog((TopicEntity) clFragment.longClickedObj, true);
                            } else {
                                clFragment.showTeDialog((TopicEntity) clFragment.longClickedObj, false);
                            }
                        }
                        break;

                    case CHECK_ISLAST_UE_ADMIN_SUCCESS://检查启动器是否唯一管理成功
                        ProgressDialogUtil.dismiss(clFragment.activity);
                        Boolean isLast_ue = (Boolean) msg.obj;
                        if (isLast_ue != null && clFragment.longClickedObj instanceof UrlEntity) {
                            if (isLast_ue) {
                                clFragment.showUeDeleteDialog((UrlEntity) clFragment.longClickedObj, true);
                            } else {
                                clFragment.showUeDeleteDialog((UrlEntity) clFragment.longClickedObj, false);
                            }
                        }
                        break;

                    case 168://显示长按的contextmenu
                        clFragment.cmTempView.showContextMenu();
                        break;
                    case 167://打开点击的列表项
                        DataObject dataObj = (DataObject) msg.obj;
                        clFragment.dealWithListViewItemOnClickedLogical(dataObj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
