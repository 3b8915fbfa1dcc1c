/*
 * Previews images inside a picker, where each page can be checked into or out of the picked list
 * held by the Runtime singleton, up to maxNum images. The check icon and the done button's count
 * stay in sync through a local broadcast on AppBuffer.IMAGEPICKERRECEIVER_ACTION. This activity
 * sends type 180 after each change, and its own receiver refreshes on 180 and finishes on 181 or
 * 182. In view-only mode the bottom bar with those controls is hidden. Done, with at least one
 * pick, opens ImagePickerPreViewActivity with groupName and typeFrom and then closes this screen.
 */
package com.lornevo.ui.photoviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.ImagePickerPreViewActivity;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.util.ArrayList;

public class ImagePickerPageerViewActivity extends FragmentActivity implements View.OnClickListener{
    private static final String STATE_POSITION = "STATE_POSITION";

    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_VIEWTYPE = "image_viewtype";
    private TextView indicator;

    private int pagerPosition;
    private HackyViewPager mPager;

    private ImagePagerAdapter mAdapter;

    public static final int VIEW_TYPE_ONLYVIEW = 0;
    public static final int VIEW_TYPE_WITHCHECK = 1;
    
    /**
     * VIEW_TYPE_ONLYVIEW hides the bottom bar. Any other value, such as VIEW_TYPE_WITHCHECK,
     * leaves it shown.
     */
    private int curViewType = VIEW_TYPE_ONLYVIEW;

    private static final String TAG = ImagePickerPageerViewActivity.class.getName();

    /**
     * Tracks the selected page. It is saved in onSaveInstanceState and is the index used by the
     * check toggle and the receiver.
     */
    private int curViewPos = 0;

    private RelativeLayout subButtomLayout;
    private TextView doneBtn;

    private ImageView pickeed_iv;
    private String groupName;
    private int typeFrom;
    private ArrayList<String> urls;
    /**
     * Cap on how many images may be picked in this session. It is also used to derive the "n/9"
     * figure on the done button.
     */
    int maxNum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imagepicker_pagerview_detail);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        curViewType = getIntent().getIntExtra(EXTRA_IMAGE_VIEWTYPE, VIEW_TYPE_ONLYVIEW);
        groupName = getIntent().getStringExtra("groupName");
        typeFrom = getIntent().getIntExtra("typeFrom", -1);

        LogEx.d(TAG, "onCreate pagerPosition == " + pagerPosition + " curViewType == " + curViewType + " groupName == " + groupName + " typeFrom == " + typeFrom + " urls != null was ----- " + (urls != null) + " urls size == " + (urls != null ? urls.size() : null));

        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
            LogEx.d(TAG, "onCreate() savedInstanceState != null pagerPosition == " + pagerPosition);
        }

        // A remaining count of 0 is read as "no limit set" and falls back to the full 9.
        maxNum = Runtime.getInstance().getPostRemainingPicNum() == 0 ? 9 :Runtime.getInstance().getPostRemainingPicNum();
        initView();
        registerBroadcastReceiver();
    }

    private void initView() {
        indicator = (TextView) findViewById(R.id.indicator);
        subButtomLayout = (RelativeLayout) findViewById(R.id.sub_buttom_layout);
        doneBtn = (TextView) findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(this);
        pickeed_iv = (ImageView) findViewById(R.id.pickeed_iv);
        pickeed_iv.setOnClickListener(this);

        if (curViewType == VIEW_TYPE_ONLYVIEW){
            subButtomLayout.setVisibility(View.GONE);
        }

        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), this.urls);
        mPager.setAdapter(mAdapter);
        if (pagerPosition < 0){
            indicator.setVisibility(View.GONE);
        }else{
            indicator.setVisibility(View.VISIBLE);
        }

        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                curViewPos = position;
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);

                // The check icon is refreshed for each newly shown page, because selection differs
                // per image.
                String curPath = urls.get(curViewPos);
                String srcPath = getImagePathFromImageUrl(curPath);
                updateCheckedState(srcPath);
            }
        });
        // When the start page is already the pager's current item, onPageSelected does not fire.
        // The bounds-checked call below sets the check icon for that case.
        mPager.setCurrentItem(pagerPosition);
        if (urls != null && pagerPosition >= 0 && pagerPosition < urls.size()){
            updateCheckedState(getImagePathFromImageUrl(urls.get(pagerPosition)));
        }
        updateSelectedNumTv();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogEx.d(TAG, "onSaveInstanceState() curViewPos == " + curViewPos);
        // Saves curViewPos rather than asking the pager. This works because onPageSelected keeps
        // the two equal.
        outState.putInt(STATE_POSITION, curViewPos);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Unlike the viewer, no drag callback is attached, so taps and drags on these pages
            // are not reported to this activity.
            return ImageDragDetailFragmentEx.newInstance(fileList.get(position), false, null);
        }

    }



    private void sendBroadCast2RefreshPreUI(){
        Intent intent=new Intent(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        // Type 180 means "selection changed". It also reaches this activity's own receiver, so the
        // icon and count refresh again when it is delivered.
        intent.putExtra("type", 180);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void updateCheckedState(String imagePath){
        // The lookup is by the key from getImagePathFromImageUrl, the same key onClick adds and
        // removes.
        if(Runtime.getInstance().getImagePickedList().contains(imagePath)) {
            pickeed_iv.setImageResource(R.drawable.imagepick_chekicon_pressed);
        } else {
            pickeed_iv.setImageResource(R.drawable.imagepick_chekicon_normal);
        }
    }

    private ActionReciver receiver;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the activity.
     */
    private void registerBroadcastReceiver() {
        IntentFilter ifg=new IntentFilter(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        receiver=new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, ifg);
    }

    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppBuffer.IMAGEPICKERRECEIVER_ACTION)) {
                int action = intent.getIntExtra("type",-1);
                switch (action) {
                    case 180:
                        String curPath = urls.get(curViewPos);
                        String srcPath = getImagePathFromImageUrl(curPath);
                        updateSelectedNumTv();
                        updateCheckedState(srcPath);
                        break;
                    case 182:
                        // Types 181 and 182 both just close the preview.
                        finish();
                        break;
                    case 181:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v){
        if (v == pickeed_iv){
            // Ignores clicks when there is no URL list or the index is outside it. Empty paths
            // below are also skipped.
            if (urls != null && curViewPos > -1 && curViewPos < urls.size()){
                String curPath = urls.get(curViewPos);
                String srcPath = getImagePathFromImageUrl(curPath);
                if (srcPath != null && srcPath.length() > 0){
                    if(Runtime.getInstance().getImagePickedList().contains(srcPath)) {
                        Runtime.getInstance().getImagePickedList().remove(srcPath);
                        // Unchecking also drops any caption stored for that image under the same
                        // key.
                        if (Runtime.getInstance().getImagePickedListText().containsKey(srcPath)){
                            Runtime.getInstance().getImagePickedListText().remove(srcPath);
                        }
                        sendBroadCast2RefreshPreUI();
                    } else {
                        // Checked before adding, so the list never grows past maxNum. With maxNum
                        // 9 and 9 already picked, the tenth tap only shows the limit notice and
                        // leaves the icon and count unchanged.
                        if(Runtime.getInstance().getImagePickedList().size()>=maxNum){
                            Toast.makeText(ImagePickerPageerViewActivity.this, getString(R.string.share_media_max_num_notice), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Runtime.getInstance().getImagePickedList().add(srcPath);
                        sendBroadCast2RefreshPreUI();
                    }
                    updateSelectedNumTv();
                    updateCheckedState(srcPath);
                }
            }
        }else if (v == doneBtn){
            int imagePickedListSize = Runtime.getInstance().getImagePickedList().size();
            // With nothing picked, Done does nothing and the preview stays open.
            if (imagePickedListSize > 0){
                Intent intent = new Intent(ImagePickerPageerViewActivity.this, ImagePickerPreViewActivity.class);
                intent.putExtra("groupName", groupName);
                intent.putExtra("typeFrom", typeFrom);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Protected hook that maps a page URL to the key stored in the picked list. Here it returns
     * the URL unchanged.
     */
    protected String getImagePathFromImageUrl(String curPath){
        return curPath;
    }

    private void updateSelectedNumTv(){
        int selectedNumSize = Runtime.getInstance().getImagePickedList().size();
        if (selectedNumSize == 0){
            doneBtn.setText(getString(R.string.imagepicker_pagerview_done));
        }else{
            // The figure counts images used before this session plus the current picks. For
            // example, maxNum 6 (three already used) with 2 picked gives 9 - 6 + 2 = 5, shown as
            // "(5/9)".
            doneBtn.setText(String.format("%s (%d/9)", getString(R.string.imagepicker_pagerview_done), 9 - maxNum + selectedNumSize));
        }
    }
}
