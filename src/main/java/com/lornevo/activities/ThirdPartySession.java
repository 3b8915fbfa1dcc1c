/*
 * Shows one session's wall-board posts in a list, fetched page by page through the
 * getWallBoardTopic command, and lets the user write new posts. On creation it finds the session
 * from the "sessionId" extra and puts runtimeList and readCountList into the runtime's active maps
 * under the session id. It then asks for the newest page. Command results go to tHandler, which
 * doesn't read the returned map: it copies runtimeList into a new dataList for the adapter.
 * Scrolling to the top loads the page before the oldest post, and a post returned by the writer
 * screen is added to runtimeList and refreshed the same way.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TopicReadCount;
import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.ui.adapter.ChatAdapter;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.SortedTopicMap;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.MonitorSortedMap;

public class ThirdPartySession extends BaseActivity implements View.OnClickListener
{
    @SuppressWarnings("unused")
    private static final String TAG = "ThirdPartySession";
    
    /**
     * Draws whatever dataList it was last given and receives tHandler, so it can post messages
     * back to this screen.
     */
    ChatAdapter chatAdapter;
    
    ListView listView;
    
    private LinearLayout writePostLayout;
    
    /**
     * Created and registered in registerBroadcastReceiver, and unregistered in onActivityDestroy.
     */
    private ActionReciver receiver;
    
    /**
     * Page size sent with every getWallBoardTopic command, for the first page and for each earlier
     * page.
     */
    private int limit = 10;
    
    /**
     * Set true in onStart and onResume, and false in onPause and onActivityDestroy.
     */
    private boolean chatRunning = false;
    
    /**
     * Stops a second earlier-page request while one is running; tHandler clears it on both the
     * success and the failure message.
     */
    private boolean isLoadingEarlier = false;
    
    private View headView;
    
    /**
     * The constants below are the what codes that tHandler switches on.
     */
    private static final int LOADDATA_FROM_DB_SUCCESS = 0;
    
    private static final int LOADDATA_FROM_DB_FAILED = 1;
    
    private static final int ADD_NEW_WALLBOARD_TOPIC = 2;
    
    private static final int REFRESH_UI_FROMDATACHANGE = 3; //cur just for ui change
    
    /**
     * The active-topic map in the runtime holds this same instance under the session id, so other
     * code can reach it; every access here is synchronized on it.
     */
    private SortedTopicMap<String, Topic> runtimeList = new SortedTopicMap<String, Topic>(); //just for runtime data use
    
    private MonitorSortedMap<Long, TopicReadCount> readCountList = new MonitorSortedMap<Long, TopicReadCount>();//用于缓存更新TopicEntity的最新消息的已读读人数
    
    /**
     * Replaced with a new copy on each refresh rather than changed in place, so the adapter's map
     * changes only on the handler's thread.
     */
    private SortedTopicMap<String, Topic> dataList = new SortedTopicMap<String, Topic>(); //for ui use 
    
    private TopicEntity curSession;
    
    private SimpleUser loginer;
    
    /**
     * Static, so it is shared by every instance and keeps the view type of the last row tapped in
     * any of them.
     */
    public static int type;
    
    @Override
    protected void onActivityCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.thirdpartysession);
        //初始化登录用户信息
        loginer = getRuntime().getCurrentUser();
        
        //初始化当前的信息
        String sessionId = getIntent().getStringExtra("sessionId");
        // If no entity is found for the id, the screen closes before any view, receiver or runtime
        // entry is set up.
        curSession = getRuntime().getAllTopicEntity().get(sessionId);
        if (curSession == null)
        {
            LogEx.e("BaseActivity", "curSession is null in onActivityCreate!");
            finish();
            return;
        }
        // The title is worked out for the logged-in user here because initActionBar reads it
        // later.
        curSession.setTitle(DataUtil.getTeTileLogical(curSession, loginer));
        AppBuffer.curViewTopicEntity = curSession;//当前界面所属TopicEntity
        // Both entries are keyed by the session id and are removed again in onActivityDestroy.
        getRuntime().getActiveTopicEntitiess().put(curSession.getId(), runtimeList);
        getRuntime().getActiveTesReadCount().put(curSession.getId(), readCountList);
        
        // The order matters: initHederView must build headView before initListView adds it, and
        // initData must come last because tHandler uses listView and chatAdapter.
        registerBroadcastReceiver();//注册Broadcast
        initActionBar();
        initView();
        initHederView();
        initListView();
        initData();
    }
    
    private void initView()
    {
        writePostLayout = (LinearLayout)this.findViewById(R.id.post_write_button);
        writePostLayout.setOnClickListener(this);
    }
    
    private void initHederView()
    {
        headView = LayoutInflater.from(this).inflate(R.layout.chat_list_header, null);
    }
    
    private void initListView()
    {
        listView = (ListView)findViewById(R.id.listView);
        
        // A 17-pixel spacer that can't be selected, added as the first header, so the header count
        // is 2 while headView is attached.
        TextView toolbar = new TextView(this);
        toolbar.setHeight(17);
        listView.addHeaderView(toolbar, null, false);
        
        // headView stays hidden until an earlier-page load starts, and tHandler removes it once a
        // page comes back empty.
        headView.setVisibility(View.GONE);
        listView.addHeaderView(headView);
        
        chatAdapter =
            new ChatAdapter(this, curSession.getId(), false, loginer, null, tHandler, curSession.getType());
        chatAdapter.setMessageDataList(dataList);
        listView.setAdapter(chatAdapter);
        // A tap on a post's bubble opens it as a tap on its row does.
        chatAdapter.setOnMessageClickListener(new ChatAdapter.OnMessageListener()
        {
            @Override
            public void onMessageClick(Topic msg, int position, View onclickView)
            {
                // The adapter counts positions without headers, so the header count is added back.
                // For example, with 2 headers, post 0 is sent as list position 2.
                listView.performItemClick(onclickView, position + listView.getHeaderViewsCount(), 0);
            }
            
            @Override
            public boolean onMessageLongClick(Topic m, int viewType)
            {
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // With 2 headers and 5 posts, only positions 2 to 6 pass, giving realPosition 0 to
                // 4. Taps on the spacer, on headView or beyond the posts are ignored.
                int headerViewCount = listView.getHeaderViewsCount();
                if ((view != headView) && (position >= headerViewCount)
                    && position < (dataList.size() + headerViewCount))
                {
                    int realPosition = position - headerViewCount;
                    Topic topic = dataList.get(realPosition);
                    type = chatAdapter.getItemViewType(realPosition);
                    
                    //系统消息
                    if (topic.getContentType().equals("system"))
                    {
                        return;
                    }
                    else if ("sortrich".equals(topic.getContentType()))
                    {
                        SortRichTopic sortRichTopic = (SortRichTopic)topic;
                        Intent intent = new Intent(ThirdPartySession.this, RichDetalActivity.class);
                        intent.putExtra("sortRichTopic", sortRichTopic);
                        startActivity(intent);
                    }
                }
            }
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Runs once the scroll stops with row 0, the spacer header, in view.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    && (listView.getFirstVisiblePosition() == 0)
                    && (listView.getHeaderViewsCount() > 0))
                {
                    // Nothing is requested when the list is empty or a request is already running,
                    // but the log line below still runs.
                    if ((dataList.size() > 0) && !isLoadingEarlier)
                    {
                        isLoadingEarlier = true;
                        headView.setVisibility(View.VISIBLE);
                        Topic topic = dataList.get(0);
                        // For example, if the oldest shown post has create time 1000, the next
                        // request uses 999.
                        long offset = topic.getCreateTime() - 1; //获取当前最久远消息的时间基准,减一的目的是为防止重复取取到该时间边界的第一条消息
                        getTopicsByOffset(offset);
                    }
                    
                    LogEx.d(TAG, "cur has scrooll in the top");
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        
    }
    
    private void initData()
    {
        // Long.MAX_VALUE as the time bound asks for the newest page, since every post is older
        // than it.
        getTopicsByOffset(Long.MAX_VALUE);
    }
    
    private void initActionBar()
    {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackgroundDrawable(actionBar, this);
            ActionBarUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(curSession.getTitle());
        }
    }
    
    private void registerBroadcastReceiver()
    {
        // Only in-process broadcasts with this action reach the receiver, because they go through
        // LocalBroadcastManager.
        IntentFilter intentFilter = new IntentFilter(AppBuffer.SESSIONRECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }
    
    /**
     * Made with the no-argument constructor while the activity is built, so it handles messages on
     * that thread's looper, and command callbacks reach the views through it.
     */
    private Handler tHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case LOADDATA_FROM_DB_SUCCESS:
                    // dataCount is the size of the returned page, or -1 if the result was null;
                    // only 0 removes headView, so -1 leaves it in place.
                    int dataCount = (Integer)msg.obj;
                    isLoadingEarlier = false;
                    // nothing more to load
                    if (dataCount == 0)
                    {
                        headView.setVisibility(View.GONE);
                        listView.removeHeaderView(headView);
                    }
                    
                    // The copy is made under the lock and then handed to the adapter, so the
                    // adapter never iterates the shared map itself.
                    SortedTopicMap<String, Topic> clonedList = new SortedTopicMap<String, Topic>();
                    synchronized (runtimeList)
                    {
                        runtimeList.cloneMap(clonedList);
                    }
                    dataList = clonedList;
                    chatAdapter.setMessageDataList(dataList);
                    chatAdapter.notifyDataSetChanged();
                    break;
                // The error text in msg.obj is not used here; the load flag is only cleared so
                // that the next top scroll can try again.
                case LOADDATA_FROM_DB_FAILED:
                    isLoadingEarlier = false;
                    break;
                case ADD_NEW_WALLBOARD_TOPIC:
                    SortRichTopic newtpoic = (SortRichTopic)msg.obj;
                    if (newtpoic != null)
                    {
                        synchronized (runtimeList)
                        {
                            // Keyed by topic id, so a post with an id already in the map replaces
                            // the existing entry.
                            runtimeList.put(newtpoic.getId(), newtpoic);
                        }
                        // The view is refreshed through the handler queue, after this message is
                        // done, using the same copy step as other data changes.
                        tHandler.sendEmptyMessage(REFRESH_UI_FROMDATACHANGE);
                    }
                    break;
                case REFRESH_UI_FROMDATACHANGE:
                    SortedTopicMap<String, Topic> newDataList = new SortedTopicMap<String, Topic>();
                    synchronized (runtimeList)
                    {
                        runtimeList.cloneMap(newDataList);
                    }
                    dataList = newDataList;
                    chatAdapter.setMessageDataList(dataList);
                    chatAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    
    /**
     * 获取会话消息
     * @param offset 起始偏移量
     */
    public void getTopicsByOffset(long offset)
    {
        // The arguments are session id, time bound and page size, in that order.
        Command getComand =
            Command.create("/lornevo/IMessageModule/getWallBoardTopic", curSession.getId(), new Long(offset), new Integer(limit));
        getComand.addOnCommandResultListener(new Command.OnCommandResultListener()
        {
            public void onCommandResult(CommandResult cmdResult)
            {
                switch (cmdResult.getResultType())
                {
                    case Success:
                    {
                        SortedTopicMap<String, Topic> msgs = (SortedTopicMap<String, Topic>)cmdResult.getResult();
                        Message msg = new Message();
                        msg.what = LOADDATA_FROM_DB_SUCCESS;
                        // -1 is used for a null result so that it isn't mistaken for an empty
                        // page, which would remove headView.
                        msg.obj = msgs != null ? msgs.size() : -1;
                        tHandler.sendMessage(msg);
                    }
                        break;
                    case Failed:
                        Message msg = new Message();
                        msg.obj = cmdResult.getError().getMessage();
                        msg.what = LOADDATA_FROM_DB_FAILED;
                        tHandler.sendMessage(msg);
                        break;
                }
            }
        });
        try
        {
            // If sending throws MException, the failure goes down the same handler path, so
            // isLoadingEarlier is still reset.
            CommandCenter.getInstance().sendCommand(getComand);
        }
        catch (MException e)
        {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = e.getMessage().toString();
            msg.what = LOADDATA_FROM_DB_FAILED;
            tHandler.sendMessage(msg);
        }
    }
    
    class ActionReciver extends BroadcastReceiver
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            
            String action = intent.getAction();
            if (action.equals(AppBuffer.SESSIONRECEIVER_ACTION))
            {
                // Only type 101 is handled; any other type, or a missing one (-1), is ignored.
                int type = intent.getIntExtra("type", -1);
                switch (type)
                {
                    // the topic entity was deleted
                    case 101:
                    {
                        //跳转到主界面
                        DataUtil.clearStackOldExceptAppointedInstance(ThirdPartySession.this);
                        //popToNotice
                        String tips =
                            I18nUtils.formatString(ThirdPartySession.this,
                                R.string.topicentity_had_deleted_notice,
                                new String[] {"\"" + curSession.getTitle() + "\""});
                        Toast.makeText(ThirdPartySession.this, tips, Toast.LENGTH_LONG).show();
                        // The notice names the session by its current title, in quotes, before the
                        // screen closes.
                        finish();
                    }
                        break;
                    
                }
            }
            
        }
        
    }
    
    @Override
    protected void onActivityDestroy()
    {
        // curSession is null when onActivityCreate closed early, so both removals are skipped
        // then.
        if ((curSession != null) && (getRuntime().getActiveTopicEntitiess().containsKey(curSession.getId())))
        {
            getRuntime().getActiveTopicEntitiess().remove(curSession.getId());
        }
        if ((curSession != null) && (getRuntime().getActiveTesReadCount().containsKey(curSession.getId())))
        {
            getRuntime().getActiveTesReadCount().remove(curSession.getId());
        }
        // 注销Broadcast
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        chatRunning = false;
        // Cleared after the receiver is removed, because this screen no longer shows the entity.
        AppBuffer.curViewTopicEntity = null; //清空当前界面所属TopicEntity
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        chatRunning = false;
        // onResume sets it back, so it is set only while this screen is in the foreground.
        AppBuffer.curViewTopicEntity = null; //清空当前界面所属TopicEntity
        
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // onResume sets the same flag again.
        chatRunning = true;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        chatRunning = true;
        AppBuffer.curViewTopicEntity = curSession;//当前界面所属TopicEntity
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onClick(View view)
    {
        if(view.getId()== R.id.post_write_button){
            Category lastCat = null;
            if(dataList != null && dataList.size()>0){
                // The category of the last entry in dataList is passed on so the writer screen can
                // start with it; when the list is empty, null is passed.
                SortRichTopic topic = (SortRichTopic) dataList.get(dataList.size() - 1);
                if(topic!=null){
                    lastCat = topic.getCategory();
                }
            }
            Intent intent = new Intent(this, WallBoardPostActivity.class);
            intent.putExtra("postType", "wallboard");
            intent.putExtra("teId", curSession.getId());
            intent.putExtra("lastCat", lastCat);
            // Request code 133 is what onActivityResult checks before it takes the new post.
            this.startActivityForResult(intent, 133);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Needs request 133, RESULT_OK and a data intent. A missing "wallboardTopic" extra gives
        // null, which ADD_NEW_WALLBOARD_TOPIC skips.
        if(requestCode == 133 && data != null && resultCode == Activity.RESULT_OK){
            SortRichTopic topic = (SortRichTopic) data.getSerializableExtra("wallboardTopic");
            Message msg = tHandler.obtainMessage();
            msg.what = ADD_NEW_WALLBOARD_TOPIC;
            msg.obj = topic;
            tHandler.sendMessage(msg);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
