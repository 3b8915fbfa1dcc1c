/*
 * Shows the parts of a SortRichTopic passed in the intent as one list, in the order text,
 * location, images, videos. onActivityCreate sets the store paths and builds the list before the
 * list view, because the adapter and the click listener both read that same list. Tapping an image
 * or video opens the locally stored file when it exists, and tapping a location opens the system
 * location view.
 */
package com.lornevo.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lornevo.R;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.Node;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.ui.adapter.RichNodeAdapter;
import com.lornevo.util.ActionBarUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RichDetalActivity extends BaseActivity {

    private ListView listView;

    private List<Node> list;

    private RichNodeAdapter adapter;

    private String imageStorePath;

    private String videoStorePath;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.rich_detail_list);
        SortRichTopic sortRichTopic = (SortRichTopic) getIntent().getSerializableExtra("sortRichTopic");
        imageStorePath = DataUtil.getImagePath(Utils.getSDAbsPath());
        videoStorePath = DataUtil.getVedioPath(Utils.getSDAbsPath());
        initData(sortRichTopic);
        initActionBar();
        initListView();
    }

    /**
     * handleMessage ignores every message, so whatever the adapter sends through this handler has
     * no effect here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarUtil.setBackgroundDrawable(actionBar, this);
            ActionBarUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listView);
        // When no topic arrived in the intent, list stays null and is passed to the adapter as it
        // is.
        adapter = new RichNodeAdapter(this, handler, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match the order built in initData, and the node type string decides
                // the cast.
                Node tmp = list.get(position);
                if ("image".equals(tmp.getType())) {
                    ImageNode imageNode = (ImageNode) tmp;
                    // The local file is the store path concatenated directly with the resource id
                    // and ".jpg" (".mp4" for video). A tap on a file that is not present yet does
                    // nothing.
                    String tmpPath = imageStorePath + imageNode.getResourceId() + ".jpg";
                    if (Utils.isFileIsExist(tmpPath)) {
                        DataUtil.call4MyImageViewer(RichDetalActivity.this, tmpPath);
                    }
                } else if ("video".equals(tmp.getType())) {
                    VideoNode videoNode = (VideoNode) tmp;
                    String tmpPath = videoStorePath + videoNode.getResourceId() + ".mp4";
                    if (Utils.isFileIsExist(tmpPath)) {
                        Utils.call4SysOpenFile(RichDetalActivity.this, tmpPath);
                    }
                } else if ("location".equals(tmp.getType())) {
                    LocationNode locationNode = (LocationNode) tmp;
                    Utils.call4SysLocation(RichDetalActivity.this, locationNode.getLatitude(), locationNode.getLongitude(),
                            locationNode.getName());
                }
            }
        });

    }

    /**
     * Text is added only when its text is non-null and location only when its latitude is
     * non-null; null or empty image and video lists add nothing.
     */
    private void initData(SortRichTopic sortRichTopic) {
        if (sortRichTopic != null) {
            list = new ArrayList<Node>();
            if (sortRichTopic.getTextNode() != null && sortRichTopic.getTextNode().getText() != null) {
                list.add(sortRichTopic.getTextNode());
            }
            if (sortRichTopic.getLocaitonNode() != null && sortRichTopic.getLocaitonNode().getLatitude() != null) {
                list.add(sortRichTopic.getLocaitonNode());
            }
            if (sortRichTopic.getImageList() != null && sortRichTopic.getImageList().size() > 0) {
                for (ImageNode entity : sortRichTopic.getImageList()) {
                    list.add(entity);
                }
            }
            if (sortRichTopic.getVideoList() != null && sortRichTopic.getVideoList().size() > 0) {
                for (VideoNode entity : sortRichTopic.getVideoList()) {
                    list.add(entity);
                }
            }
        }
    }

    @Override
    protected void onActivityDestroy() {
        super.onActivityDestroy();
    }
}
