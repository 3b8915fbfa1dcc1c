/*
 * Shows a chosen subset of the locally held sessions and links for a search. initData merges every
 * TopicEntity and UrlEntity from Runtime, sorts them with MixComparator and keys them by id, then
 * copies into list only the entries whose ids came in the "idList" extra. The adapter is given
 * list, searchKey and handler; a message whose what is 167 carrying a DataObject opens that item.
 * The title comes from the "title" extra.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornevo.R;
import com.lornevo.data.DataObject;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.runtime.Runtime;
import com.lornevo.server.NotificationManagerCtl;
import com.lornevo.ui.adapter.MixDataAdapter;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.MixComparator;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.util.SortedMap;

public class SearchFunctionResultLocalActivity extends BaseActivity {
    private static final int REFRESH_LISTVIEW = 0;
    private static final String TAG = "SearchFunctionResultLocalActivity";
    private MixDataAdapter adapter;
    private String type;
    private SortedMap<String, DataObject> list = new SortedMap<String, DataObject>();
    private ListView listView;
    private String searchKey;
    private String title;
    private ArrayList<String> idList;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.searchfunction_resutl_local_list);
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        searchKey = getIntent().getStringExtra("searchKey");
        idList = getIntent().getStringArrayListExtra("idList");
        initActionBar();
        initView();
        initData();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackgroundDrawable(actionBar, this);
            ActionBarUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle(title);
        }
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.search_resutl_local_list);
        adapter = new MixDataAdapter(this, handler);
        // The adapter gets list while it is still empty; initData fills this same map and then
        // asks handler to refresh.
        adapter.setMixData(list);
        adapter.setHilightKey(searchKey);
        adapter.setViewBgSelector(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void initData() {
        SortedMap<String, DataObject> mixData = mixDataFromRuntime();
        LogEx.d("SearchFunctionResultLocalActivity", "idList size = " + (idList != null ? idList.size() : "is null"));
        if (idList != null) {
            // Ids absent from the runtime data are skipped, and a null idList leaves the list
            // empty.
            for (String strId : idList) {
                LogEx.d(TAG, "id = " + strId);
                if (mixData.containsKey(strId)) {
                    list.put(strId, mixData.get(strId));
                }
            }
        }
        // The refresh goes through handler, like every other adapter update here.
        handler.sendEmptyMessage(REFRESH_LISTVIEW);
    }

    private void dealWithListViewItemOnClickedLogical(DataObject obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof TopicEntity) {
            TopicEntity te = (TopicEntity) obj;
            // Sessions of type "robotpost.wallboard" open in ThirdPartySession, every other
            // session in SessionActivity.
            Class cls = (te != null && "robotpost.wallboard".equals(te.getType())) ? ThirdPartySession.class : SessionActivity.class;
            Intent intent = new Intent(this, cls);
            intent.putExtra("sessionId", te.getId());
            startActivity(intent);
        } else if (obj instanceof UrlEntity) {
            UrlEntity ue = (UrlEntity) obj;
            // A "web" link with a URL goes to Utils.callForBrowser; any other link opens
            // WebViewActivity with the URL built by DataUtil.formatUeUrl.
            if ("web".equals(ue.getType()) && ue.getUrl() != null) {
                Utils.callForBrowser(this, ue.getUrl());
            } else {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("modelType", "openweblink");
                intent.putExtra("ueType", ue.getType());
                intent.putExtra("url", DataUtil.formatUeUrl(this, ue));
                intent.putExtra("ueId", ue.getId());
                startActivity(intent);
            }
            // cancelAllNotify is called after either link branch, but not for sessions.
            NotificationManagerCtl ntm = NotificationManagerCtl.getInstance();
            ntm.cancelAllNotify();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LISTVIEW:
                    adapter.notifyDataSetChanged();
                    break;

                // Carries the tapped item as a DataObject; classes other than TopicEntity and
                // UrlEntity are ignored by the click handling.
                case 167:
                    DataObject obj = (DataObject) msg.obj;
                    dealWithListViewItemOnClickedLogical(obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 将所有会话与链接合并并排序
     *
     * @return 以id为键的 SortedMap
     */
    private SortedMap<String, DataObject> mixDataFromRuntime() {
        List<DataObject> mixData = new ArrayList<DataObject>();
        // Topics are added first and links after, but the sort below decides the final order.
        for (int i = 0; i < Runtime.getInstance().getAllTopicEntity().size(); i++) {
            TopicEntity te = Runtime.getInstance().getAllTopicEntity().get(i);
            mixData.add(Runtime.getInstance().getAllTopicEntity().get(i));
        }
        for (int i = 0; i < Runtime.getInstance().getAllUrlEntity().size(); i++) {
            mixData.add(Runtime.getInstance().getAllUrlEntity().get(i));
        }
        // Sets the JVM-wide property that selects the legacy merge sort; it stays set for the rest
        // of the process.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(mixData, new MixComparator());

        SortedMap<String, DataObject> mixSortedData = new SortedMap<String, DataObject>();
        for (DataObject obj : mixData) {
            // Each object is put under its id in sorted order.
            mixSortedData.put(obj.getId(), obj);
        }

        // Only the temporary list is cleared; the returned map still holds the objects.
        mixData.clear();
        return mixSortedData;
    }
}
