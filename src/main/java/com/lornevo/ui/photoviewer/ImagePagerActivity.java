/*
 * Shows the image URLs from the launching intent as a full-screen, swipeable pager with one
 * drag-aware detail fragment per page, a page counter on top and a save control at the bottom.
 * Each fragment calls back into this activity. A tap toggles the counter and save bar, a downward
 * drag hides them, and a finished drag closes the activity with a fade. Saving acts on the page
 * last reported by the pager listener. Non-http paths only show a notice, while http URLs are
 * fetched through Glide on a background task, copied into the image folder and registered with the
 * gallery.
 */
package com.lornevo.ui.photoviewer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener, ImageDragDetailFragmentEx.DragViewCallBack {
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    //save
    private RelativeLayout saveLayout;
    private ImageView saveIv;
    private TextView saveTv;
    private ArrayList<String> urls;
    /**
     * Index of the visible page, updated only by onPageSelected. It starts at 0, which already
     * matches the pager's first page when no page change fires.
     */
    private int curViewPos = 0;
    private File mImageFile;
    private static final String TAG = ImagePagerActivity.class.getName();

    //top view
    private TextView indicator;
    /**
     * Set once the drag-to-exit finishes, so taps that arrive while the activity is closing no
     * longer toggle the bars.
     */
    private boolean exitFlag;

    private HackyViewPager mPager;
    private int pagerPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//Android 9.0 设置控制安全区
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets the full-screen content extend into the display cutout on the short edges
            // instead of being letterboxed below it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        setContentView(R.layout.image_detail_pager);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

        if (savedInstanceState != null) {
            // A restored position wins over the intent index, so a rotation keeps the page the
            // user had reached rather than the one first opened.
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){    //SDK_INT >= 19, 即Android 4.4版本开始, 开始有full screen mode, 也就是immersive mode
            // These layout flags draw content behind the navigation bar, which is why
            // initFooterView pads the bottom bar by the system inset.
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }else{
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void initView() {

        //top
        findViewById(R.id.btn_edit).setVisibility(View.GONE);

        mPager = (HackyViewPager) findViewById(R.id.pager);
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);

        //indicator
        indicator = (TextView) findViewById(R.id.indicator);
        if (pagerPosition < 0){
            indicator.setVisibility(View.GONE);
        }else{
            indicator.setVisibility(View.VISIBLE);
        }
        // The counter always starts at page 1. For a start index of 3 in 10 URLs it reads page 1
        // of 10 until setCurrentItem below fires onPageSelected and rewrites it as page 4 of 10.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        TextView media_caption_tv = (TextView)findViewById(R.id.media_caption_tv);
        media_caption_tv.setVisibility(View.GONE);

        //bottom
        initFooterView();

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                curViewPos = position;
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
        // This must run after the listener is added, or the counter and curViewPos would miss the
        // jump to the start page.
        mPager.setCurrentItem(pagerPosition);
    }

    private void initFooterView() {
        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.media_share_layout);
        shareLayout.setVisibility(View.GONE);
        //save
        saveLayout = (RelativeLayout) findViewById(R.id.media_save_layout);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // setMargins takes pixels, so this gap is 40 px above and below regardless of screen
        // density.
        lp.setMargins(0, 40, 0, 40);
        saveLayout.setLayoutParams(lp);

        saveIv = (ImageView) findViewById(R.id.save_icon);
        saveTv = (TextView) findViewById(R.id.save_btn);
        saveIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);

        //底部按钮区域留出系统导航栏的高度
        RelativeLayout mediaButtomLayout = (RelativeLayout)findViewById(R.id.media_buttom_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            mediaButtomLayout.setOnApplyWindowInsetsListener((v, insets) -> {
                // Returning the insets unconsumed lets other views still receive them.
                v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
                return insets;
            });
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void onPhotoTapClicked() {
        if (exitFlag ){
            return;
        }else{
            // Each bar flips from its own current visibility rather than from a shared flag.
            saveLayout.setVisibility(saveLayout.getVisibility() == View.VISIBLE?View.GONE:View.VISIBLE);
            indicator.setVisibility(indicator.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPhotoDragDownStart() {
        if (saveLayout.getVisibility() == View.VISIBLE){
            saveLayout.setVisibility(View.GONE);
        }
        if (indicator.getVisibility() == View.VISIBLE){
            indicator.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDragPhotoExit() {
        exitFlag = true;
        // The exit animation is overridden: there is no enter animation for the screen underneath,
        // and this one fades out.
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * This is the same list object as urls, so the page count and the save index refer to the
         * same entries.
         */
        public ArrayList<String> fileList;

        ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment gets the listener here. Every tap and drag report therefore reaches
            // this activity.
            ImageDragDetailFragmentEx detailFragmentEx = ImageDragDetailFragmentEx.newInstance(fileList.get(position), true, null);
            detailFragmentEx.setDragViewCallBack(ImagePagerActivity.this);
            return detailFragmentEx;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == saveIv || v == saveTv){
            LogEx.d(TAG, "onClick saveBtn ");
            // Guards against a missing URL list and against an index outside it before reading the
            // current entry.
            if (urls != null && curViewPos >= 0 && curViewPos < urls.size()){
                savaImageLogical(urls.get(curViewPos));
            }
        }
    }

    private void savaImageLogical(String path){
        if (path == null){
            return;
        }
        // The prefix test also matches "https". Anything else, such as a local file path, is
        // treated as already on the device, so only the notice is shown and nothing is copied.
        if (!path.startsWith("http")){
            Toast.makeText(this, getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_LONG).show();
        }else{
            saveImageFromGlide(path);
        }
    }

    private void saveImageFromGlide(String imageUri) {
        new MyAsyncTask(imageUri).execute();
    }

    class MyAsyncTask extends AsyncTask{
        String imageUri = null;
        public MyAsyncTask(String imageUri){
            this.imageUri = imageUri;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The name is the last path segment minus its extension. For example,
            // ".../a/photo.jpeg" gives "photo", which is then saved as "photo.jpg".
            String imageName = imageUri.substring(imageUri.lastIndexOf("/")+1);
            // Requiring the dot beyond position 0 keeps names that start with a dot. For example,
            // ".cover" stays ".cover" and is saved as ".cover.jpg".
            if (imageName.lastIndexOf(".") > 0){
                imageName = imageName.substring(0, imageName.lastIndexOf("."));
            }
            File file = null;
            Context context = Runtime.getInstance().getContext();
            try {
                // get() blocks until Glide has the original-size image in its disk cache and
                // returns that cache file. This is why the work runs in doInBackground and not on
                // the main thread.
                file = Glide.with(context)
                        .load(imageUri)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
                String destPath = DataUtil.getImagePath(Utils.getSDAbsPath()) + imageName + ".jpg";
                // If a file with this name already exists, it is left untouched and the same
                // notice is shown. Saving a second image whose name matches an earlier one
                // therefore copies nothing.
                if (new File(destPath).exists()){
                    // Toasts are posted back to the UI thread because this code runs on the task's
                    // worker thread.
                    runOnUiThread(()-> Toast.makeText(ImagePagerActivity.this, getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_LONG).show());
                }else{
                    Utils.copyFile(file.getAbsolutePath(), destPath);
                    File file2 = new File(destPath);
                    // The copy is judged only by whether the destination exists afterwards.
                    if (file2.exists()){
                        // Asks the gallery to index the new file so it shows up there without a
                        // rescan.
                        Utils.refreshOnefileInGallery(ImagePagerActivity.this, destPath);
                        runOnUiThread(()-> Toast.makeText(ImagePagerActivity.this, getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_LONG).show());
                        LogEx.d(TAG, "copy ok the new file path ==== " + file2.getAbsolutePath());
                    }else {
                        LogEx.d(TAG, "copy error !!!");
                    }
                }


            } catch (InterruptedException | ExecutionException e) {
                // A failed or interrupted download only prints the stack trace and shows nothing
                // to the user.
                e.printStackTrace();
            }
            return null;
        }
    }
}
