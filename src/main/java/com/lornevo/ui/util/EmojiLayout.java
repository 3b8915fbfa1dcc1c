/*
 * Implements a custom emoji and sticker keyboard as a LinearLayout. Construction inflates the
 * layout, loads downloaded sticker suits into dataList through a command, builds a horizontal
 * RecyclerView indicator (recent, emoji, one icon per suit) and fills a ViewPager with 20-emoji
 * grid pages. Tapping an indicator swaps the pager content: setViewPager builds 8-sticker pages
 * and initEmotion rebuilds the emoji pages. Emoji taps go to the EmojiClickListener, while sticker
 * taps send message 146 to the host Handler and move the sticker to the front of a persisted
 * recent list. The host must call setHandler and setEmojiClickListenerl before the user interacts,
 * because the click paths dereference both fields.
 */
package com.lornevo.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.data.StickerSortInfo;
import com.lornevo.data.StickerSuit;
import com.lornevo.ui.AcuEmotionGridViewAdapter;
import com.lornevo.ui.EmojiIndicatorView;
import com.lornevo.ui.adapter.EmotionPagerAdapter;
import com.lornevo.ui.adapter.MyViewPagerAdapter;
import com.lornevo.ui.adapter.Sticker_GridViewAdapter;
import com.lornevo.ui.emojiutil.Emoji;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.ui.util.sticker_ind.StickerIconInfo;
import com.lornevo.ui.util.sticker_ind.StickerIndicatorAdapter;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.DataUtil;
import com.lornevo.util.DisplayUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.command.Command;
import org.command.CommandCenter;
import org.command.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * 自定义表情键盘
 */
public class EmojiLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Log tag shared by the LogEx, Log and Logger calls in this class.
     */
    private static final String TAG = "EmojiLayout";

    /**
     * Dot indicator under the pager; it is re-initialised with the new page count every time
     * initEmotion or setViewPager replaces the pager adapter.
     */
    private EmojiIndicatorView stickerPointLayout;

    /**
     * Value compared against curShowType in isShowEmojiLayout; the shown code never assigns it to
     * curShowType.
     */
    private static int TYPE_EMOJISTR = 1;

    private static int TYPE_STICKER = 0;

    /**
     * Assigned only TYPE_STICKER, in inflate, so isShowEmojiLayout always takes its sticker
     * branch.
     */
    private int curShowType;


    /**
     * Constructor context; initEmotion and createStickerGridView cast it to Activity, so this view
     * must be created with an Activity context or those casts throw.
     */
    private Context cx;
    private LayoutInflater inflater;
    /**
     * Preview popup created by setItemClick; it is kept in a field so the preview's own click
     * handler can dismiss it.
     */
    private PopupWindow window;
    private ViewPager stickerViewPager;
    /**
     * Page views for the sticker pager; setViewPager creates the list once and clears and refills
     * it on every later call.
     */
    private List<View> viewPagerList;
    /**
     * Both paths are derived from the SD card root in inflate; sticker files are read from
     * emojiStorePath + suitId + "/" + rid + suffix.
     */
    private String thumbNailLocalPath;
    private String emojiStorePath;

    private ImageButton stickerAddBtn;

    private RelativeLayout stickerLayout;
    /**
     * Index into mStickerIconInfos of the indicator entry currently marked selected; the indicator
     * click handler unselects this entry before selecting the new one.
     */
    private int oldSeletedPos = 0;
    /**
     * Indicator model in display order: an optional recent entry (emojiType 3), the emoji entry
     * (emojiType 2), then one entry per downloaded suit (emojiType 4).
     */
    private List<StickerIconInfo> mStickerIconInfos = new ArrayList<>();
    private StickerIndicatorAdapter mStickerAdapter;
    private RecyclerView mStickerRvIndicator;
    private static final int REFRESH_RECENT_STICKER_DATA = 10;
    private static final int LOADTITLEICON_SUCCESS = 11;
    /**
     * Recent stickers loaded from SharedPreferences in addAllStickerTitle; it stays null when that
     * method is skipped, and the recent-list methods then return early.
     */
    private StickerSuit mRecentSS;

    /**
     * Stickers per pager page; grid positions map back to list indices as page * 8 + position, so
     * page 2, position 3 gives index 19.
     */
    private int mPageSize = 8;

    /**
     * Host handler: receives 157 when the store button is pressed and 146 with the chosen
     * StickerSortInfo in obj.
     */
    private Handler handler;//回调主界面的hanlder

    /**
     * Downloaded suits keyed by suit id, filled by scanLocalSticker and read both by index
     * (indicator building) and by key (click handling).
     */
    private SortedMap<String, StickerSuit> dataList = new SortedMap<>();

    private Map<String, String> downloadingMap = new HashMap<>();

    /**
     * Names the list the sticker pager shows: "recent" or a suit id, set by indicator clicks; the
     * click handlers use it to resolve a tapped sticker.
     */
    private String curShowStickerKey = "";

    /**
     * Preferences file opened by both constructors under the EMOJI_KEYBOARD name.
     */
    private SharedPreferences sharedPreferences;
    private static final String EMOJI_KEYBOARD = "softkeyboradHeight";
    private static final String KEY_SOFT_KEYBOARD_HEIGHT = "SoftKeyboardHeight";
    private EmojiClickListener mEmojiClickListenerl;
    private NumberFormat numberFormat;

    /**
     * Both constructors run the same setup; inflate comes last because it needs the inflater and
     * the context fields.
     */
    public EmojiLayout(Context context) {
        super(context);
        this.cx = context;
        inflater = LayoutInflater.from(context);
        sharedPreferences = context.getSharedPreferences(EMOJI_KEYBOARD, Activity.MODE_PRIVATE);
        inflate();
    }

    /**
     * Two-argument form used when the view is declared in an XML layout.
     */
    public EmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cx = context;
        inflater = LayoutInflater.from(context);
        sharedPreferences = context.getSharedPreferences(EMOJI_KEYBOARD, Activity.MODE_PRIVATE);
        inflate();
    }

    /**
     * 初始化视图
     */
    private void inflate() {
        // Sets up the keyboard in a fixed order. scanLocalSticker must run before
        // addAllStickerTitle, because the latter reads dataList to decide on the recent entry and
        // the per-suit icons. initEmotion then installs the emoji pages as the initial content,
        // and only after that is the inflated tree added.
        LogEx.d(TAG, " call inflate()");
        // Inflated with attachToRoot false and added explicitly at the end with MATCH_PARENT on
        // both sides.
        View view = inflater.inflate(R.layout.mobile_emoji_layout, this, false);
        LinearLayout emoji_layout = (LinearLayout) view.findViewById(R.id.emoji_layout);
        RelativeLayout qqFaceLayout = (RelativeLayout) view.findViewById(R.id.mySticker_area);
        mStickerRvIndicator = view.findViewById(R.id.sticker_rv_indicator);
        // The alpha range is 0 to 255, so 100 leaves the panel background about 39% opaque.
        emoji_layout.getBackground().setAlpha(100);

        stickerAddBtn = (ImageButton) view.findViewById(R.id.sticker_add);
        stickerLayout = (RelativeLayout) view.findViewById(R.id.emoji_sticker_LinearLayout);
        //初始化界面ui


        stickerPointLayout = (EmojiIndicatorView) view.findViewById(R.id.emoji_sticker_pointLayout);
        stickerViewPager = (ViewPager) view.findViewById(R.id.emoji_sticker_viewPager);

        stickerAddBtn.setOnClickListener(this);
        thumbNailLocalPath = DataUtil.getIconPath(Utils.getSDAbsPath());
        emojiStorePath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
        scanLocalSticker();
        // Without an SD card no indicator model or adapter is built, so mStickerAdapter stays
        // null, which doRefresh checks, and mRecentSS stays null.
        if (Utils.isSDCardExist()) {
            addAllStickerTitle();
        } else {
            LogEx.d(TAG, "sdcard not exist in EmojiLayout inflate()");
        }
        initEmotion();
        sticker_emptyShowLogic();
        curShowType = TYPE_STICKER;
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Formatter limited to whole numbers by the next line.
        numberFormat = NumberFormat.getInstance();
        //不显示小数部分，只显示整数。
        numberFormat.setMaximumFractionDigits(0);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * View.isShown is true only while this view and all its ancestors are visible and attached to
     * a window.
     */
    public boolean isEmojiLayoutShow() {
        return this.isShown();
    }

    /**
     * Showing makes the sticker area visible through sticker_emptyShowLogic; hiding makes both
     * this view and the sticker area GONE.
     */
    public void isShowEmojiLayout(Boolean pShow) {
        if (pShow) {
            this.setVisibility(View.VISIBLE);
            if (curShowType == TYPE_STICKER) {
                stickerLayout.setVisibility(View.VISIBLE);
                sticker_emptyShowLogic();
            } else if (curShowType == TYPE_EMOJISTR) {
                stickerLayout.setVisibility(View.GONE);
            }
        } else {
            this.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 往指示栏上添加表情
     */
    public void addAllStickerTitle() {
        // Builds the indicator model from dataList and mRecentSS, attaches it to the RecyclerView
        // and installs the indicator click handler. A recent entry is added only when at least one
        // suit is downloaded; otherwise the stored recent list is cleared and saved, so recents
        // from removed suits do not linger.
        Resources res = getContext().getResources();

        //有已下载的表情时添加一个最近表情
        mRecentSS = DataUtil.getRecentStickersFromSp();
        if (!dataList.isEmpty()) {
            ImageView recentView = new ImageView(cx);
            recentView.setImageResource(R.drawable.stickerbar_recent_sticker);
            int width = cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 5;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;

            LayoutParams layoutParams = new LayoutParams(width, height);
            layoutParams.gravity = Gravity.CENTER;
            recentView.setLayoutParams(layoutParams);
            recentView.setTag("recent");
            recentView.setBackgroundDrawable(res.getDrawable(R.drawable.emojistr_item_normal));

            // The recent indicator starts unselected; the emoji entry below is the initial
            // selection.
            StickerIconInfo info = new StickerIconInfo();
            info.setDrawbleId(R.drawable.stickerbar_recent_sticker);
            info.setType(1);
            info.setEmojiType(3);
            info.setSelected(false);
            mStickerIconInfos.add(info);

        } else {
            //没有已下载的表情,清空最近表情
            mRecentSS.getSortList().clear();
            DataUtil.saveRecentSickers2Sp(mRecentSS);
        }



        //emoji表情按钮
        initEmotion();
        ImageView emojistrIv = new ImageView(cx);
        emojistrIv.setImageResource(R.drawable.new_sticker_dl_list_icon_01_default);
        emojistrIv.setBackgroundDrawable(res.getDrawable(R.color.tabTransparent));
        emojistrIv.setBackgroundColor(Color.WHITE);
        emojistrIv.setTag("emoji");


        // The emoji entry starts selected, and oldSeletedPos records its index: 1 when a recent
        // entry precedes it, 0 otherwise.
        StickerIconInfo info = new StickerIconInfo();
        info.setType(1);
        info.setEmojiType(2);
        info.setSelected(true);
        if (dataList.isEmpty()) {
            oldSeletedPos = 0;
        } else {
            oldSeletedPos = 1;
        }
        info.setDrawbleId(R.drawable.new_sticker_dl_list_icon_01_default);
        mStickerIconInfos.add(info);

        // One indicator entry per suit, in dataList's index order; a suit whose id is "recent"
        // gets no entry.
        if (dataList != null && dataList.size() > 0) {
            int width = cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 5;
            int height = LinearLayout.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

            layoutParams.gravity = Gravity.CENTER;

            for (int i = 0; i < dataList.size(); i++) {
                StickerSuit sticker = dataList.get(i);
                ImageView resImageView = new ImageView(cx);

                if ("recent".equals(sticker.getId())) {
                    resImageView.setImageResource(R.drawable.stickerbar_recent_sticker);
                } else {
                    // The thumbnail URL is built from the suit id and thumbnail name and mapped to
                    // a file under thumbNailLocalPath; if the file exists it is decoded, otherwise
                    // a placeholder is shown and a download is started.
                    String titleIconTemp = DataUtil.getStickerThumByRid(sticker.getId(), sticker.getThumbnail());
                    String sThumbLocalPath = DataUtil.getIconStorePathByUrl(thumbNailLocalPath, titleIconTemp);
                    File file = new File(sThumbLocalPath);

                    if (null != file && file.exists()) {
                        // Catching Throwable also covers OutOfMemoryError from decodeFile, falling
                        // back to the placeholder icon.
                        try {
                            resImageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        } catch (Throwable e) {
                            e.printStackTrace();
                            //本地缓存加载异常显示默认图片
                            resImageView.setImageResource(R.drawable.chat_icon_link);
                        }
                    } else {
                        resImageView.setImageResource(R.drawable.chat_icon_link);
                        //本地缓存不存在从网络上下载
                        LogEx.d(TAG, "addAllStickerTitle() titleIcon not exist will download it ssId==" + sticker.getId() + " sThumbLocalPath==" + sThumbLocalPath);
                        // A successful download only sets downloadStickerTitleIconNeedRefresh
                        // through sHandler; this method does not redraw the indicator.
                        downLoadTitleIcon(titleIconTemp, sThumbLocalPath);

                    }


                    // Suit entry: type 2 with emojiType 4, carrying the thumbnail URL for the
                    // adapter and the suit id the click handler looks up.
                    StickerIconInfo Stickerinfo = new StickerIconInfo();
                    Stickerinfo.setType(2);
                    Stickerinfo.setUrl(titleIconTemp);
                    Stickerinfo.setEmojiType(4);
                    Stickerinfo.setSid(sticker.getId());
                    mStickerIconInfos.add(Stickerinfo);
                }
                resImageView.setLayoutParams(layoutParams);

                resImageView.setTag(sticker.getId());

                resImageView.setBackgroundDrawable(res.getDrawable(R.drawable.emojistr_item_normal));
            }

        }

        stickerViewPager.setCurrentItem(0);
        // Horizontal, non-reversed list of indicator icons backed by mStickerIconInfos.
        mStickerRvIndicator.setLayoutManager(new LinearLayoutManager(cx, RecyclerView.HORIZONTAL, false));
        mStickerAdapter = new StickerIndicatorAdapter(cx, mStickerIconInfos);
        mStickerRvIndicator.setAdapter(mStickerAdapter);

        // Moves the selection and then swaps the pager content by emojiType. Example with [recent,
        // emoji, suitA] and oldSeletedPos 1: tapping position 2 unselects 1, selects 2, redraws
        // both rows and shows suitA's stickers. A repeated tap on the selected entry returns at
        // once.
        mStickerAdapter.setClickStickerIndicatorListener((info1, pos) -> {


            if (oldSeletedPos == pos) {
                //重复点击同一个指示点  不做处理
                return;
            }
            mStickerIconInfos.get(oldSeletedPos).setSelected(false);
            info1.setSelected(true);
            mStickerAdapter.notifyItemChanged(oldSeletedPos);
            mStickerAdapter.notifyItemChanged(pos);
            oldSeletedPos = pos;

            switch (info1.getEmojiType()) {
                case 2: //emoji 图标
                    initEmotion();
                    break;

                case 3:
                    curShowStickerKey = "recent";
                    setViewPager(mRecentSS.getSortList());
                    sticker_emptyShowLogic();
                    break;
                case 4: //sticker 标题
                    String sId = info1.getSid();
                    // An unknown suit id returns here after the highlight has already moved,
                    // leaving the pager content unchanged.
                    if (null == dataList || !dataList.containsKey(sId)) {
                        return;
                    }
                    curShowStickerKey = sId;
                    StickerSuit stiSuit = dataList.get(sId);
                    if (null != stiSuit) {
                        setViewPager(stiSuit.getSortList());
                    }
                    sticker_emptyShowLogic();
                    break;
            }
        });
    }

    /**
     * Loads iconStr into iv through AcuImageLoader with a placeholder and custom header; load
     * results are only logged. An empty or null string sets the default icon as background
     * instead.
     */
    private void simplePicShowLogic(ImageView iv, String iconStr) {
        if (!TextUtils.isEmpty(iconStr)) {
            ImageOptions opHe = new ImageOptions.Builder().targetView(iv).url(iconStr).placeHodler(R.drawable.chat_icon_link).withCustomHeader(true).requestListener(new MyRequestListener() {
                @Override
                public boolean onLoadFailed(String e) {
                    Logger.t(TAG).e(e);
                    return false;
                }

                @Override
                public boolean onResourceReady() {
                    Logger.t(TAG).d("onResourceReady");
                    return false;
                }
            }).build();
            AcuImageLoader.getInstance().loadImage(iv.getContext(), opHe);
        } else {
            iv.setBackgroundResource(R.drawable.new_sticker_dl_list_icon_01_default);
        }
    }

    /**
     * Builds the emoji pages. Seven columns share the screen width with eight 8dp gaps (two
     * paddings plus six spacings). Example: 1080px wide at density 3 gives an 8dp of 24px, a cell
     * of (1080 - 192) / 7 = 126px and a page height of 126 * 3 + 24 * 6 = 522px. Emojis are cut
     * into pages of 20, so 45 emojis give pages of 20, 20 and 5.
     */
    private void initEmotion() {
        // 每行的列数
        int emotionColumnNum = 7;
        int emotionGvMaxWidth = DisplayUtils.getScreenWidthPixels((Activity) cx);
        int itemWidth = DisplayUtils.dp2px(getContext(), 8);
        int emotionViewWidth = (emotionGvMaxWidth - itemWidth * ( 8))/emotionColumnNum;

        int rowNum = 3;
        int emotionViewHeight = emotionViewWidth * rowNum + itemWidth * (2 * rowNum);

        List<GridView> mGridList = new ArrayList<>();

        List<Emoji> pagers = new ArrayList<Emoji>();
        int pageSize=20;
        for (Emoji emoji : EmojiUtil.getEmojiList()) {
            pagers.add(emoji);
            // 每满一页创建一个GridView
            if (pagers.size() == pageSize) {
                mGridList.add(createEmotionGridView(pagers,emotionGvMaxWidth,itemWidth,emotionViewWidth,emotionViewHeight));
                pagers = new ArrayList<Emoji>();
            }
        }
        if ( pagers.size() > 0 ) {
            mGridList.add(createEmotionGridView(pagers,emotionGvMaxWidth,itemWidth,emotionViewWidth,emotionViewHeight));
        }
        EmotionPagerAdapter mEmotionPagerAdapter = new EmotionPagerAdapter(mGridList);
        // Replacing the adapter discards any sticker pages shown before.
        stickerViewPager.setAdapter(mEmotionPagerAdapter);
        RelativeLayout.LayoutParams vLayoutParams = new RelativeLayout.LayoutParams(emotionGvMaxWidth, LayoutParams.WRAP_CONTENT);
        stickerViewPager.setLayoutParams(vLayoutParams);
        stickerPointLayout.initIndicator(mGridList.size());
        // Each new listener starts oldPagerPos at 0, matching the fresh adapter's first page;
        // setOnPageChangeListener replaces the previous listener rather than adding one.
        stickerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                stickerPointLayout.playByStartPointToNext(oldPagerPos, position);
                oldPagerPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Called by initEmotion with the screen width as the grid width and the per-cell width for the
     * adapter; padding and spacing use itemWidth, with double spacing vertically and at the top.
     */
    private GridView createEmotionGridView(List<Emoji> emotionNames, int emotionViewWidth, int itemWidth, int emotionItemWidth, int viewHeight){
        GridView gridview = new GridView(this.getContext());

        /* 列数 */
        int columns = 7;


        /* 生成GridView的布局属性 */
        gridview.setNumColumns(columns);
        gridview.setPadding(itemWidth, itemWidth*2, itemWidth, itemWidth);
        gridview.setHorizontalSpacing(itemWidth);
        gridview.setVerticalSpacing(itemWidth * 2);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(emotionViewWidth, viewHeight);
        gridview.setLayoutParams(params);
        /* GridView设置adpter */
        gridview.setAdapter(new AcuEmotionGridViewAdapter(this.getContext(), emotionNames, emotionItemWidth,0));
        /* GridView的点击事件 */
        gridview.setOnItemClickListener((parent, currentView, position, id) -> {
            Log.d(TAG, "onItemClick: ");
            Adapter adapter = parent.getAdapter();
            if ( adapter instanceof AcuEmotionGridViewAdapter ) {
                AcuEmotionGridViewAdapter mEmotionGridViewAdapter = (AcuEmotionGridViewAdapter)adapter;
                if ( position == mEmotionGridViewAdapter.getCount() - 1 ) {
                    mEmojiClickListenerl.clickDelete();
                } else {
                    String emojkey = mEmotionGridViewAdapter.getItem(position);
                    mEmojiClickListenerl.clickEmoji(emojkey);
                }
            }
        });
        return gridview;
    }


    /**
     * 扫描本地的贴图Sticker到内存
     */
    public void scanLocalSticker() {
        // Runs the download-list command synchronously and merges the result into dataList instead
        // of replacing it. A null result or an MException leaves dataList unchanged.
        LogEx.d(TAG, "befor call scanLocalSticker");
        try {
            SortedMap<String, StickerSuit> list = (SortedMap<String, StickerSuit>)
                    CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getDownloadStickers");
            if (null != list) {
                dataList.putAll(list);
            }
        } catch (MException e) {
            e.printStackTrace();
        }
        LogEx.d(TAG, "after call scanLocalSticker");
    }


    /**
     * Returns the external storage root while the media is mounted, and null otherwise.
     */
    public File getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
            return sdDir;
        }
        return null;
    }


    /**
     * @param pressedView 设置emoji标题状态为已点击
     * @deprecated
     */
    @Deprecated
    public void stickerTitleStateChanged(View pressedView) {
        // Only turns the pressed view's background white.
        Resources resources = getContext().getResources();
        pressedView.setBackgroundColor(Color.WHITE);
    }


    /**
     * sticker显示空的控制逻辑
     */
    private void sticker_emptyShowLogic() {
        // Makes the sticker area visible whether or not the current list is empty.
        stickerLayout.setVisibility(View.VISIBLE);
    }


    public void setStickerTitleOnClickListener(View.OnClickListener listener) {
    }

    public int getMyStickerSize() {
        // Always returns 1, whatever dataList holds.
        return 1;
    }


    @Override
    public void onClick(View pressedView) {

        // 表情商店按钮
        if (pressedView == stickerAddBtn) {
            // The store button is passed to the host as message 157.
            handler.sendEmptyMessage(157);

        }

    }

    /**
     * 把sticker表情添加到最近表情逻辑
     *
     * @param s
     */
    public void addStickerInfo2RecentLogical(StickerSortInfo s) {
        // Moves a sticker to the front of the recent list. Example: recent [a, b, c] with b added
        // becomes [b, a, c], with no duplicate. The list is saved to SharedPreferences each time,
        // and the recent pages are rebuilt through sHandler only while the recent list is showing.
        if (null == mRecentSS) {
            return;
        }
        SortedMap<String, StickerSortInfo> recentList = mRecentSS.getSortList();
        if (recentList.containsKey(s.getId())) {
            recentList.remove(s.getId());
        }
        recentList.insert(0, s.getId(), s);
        DataUtil.saveRecentSickers2Sp(mRecentSS);
        if (null != curShowStickerKey && curShowStickerKey.equals("recent")) {
            sHandler.sendEmptyMessage(REFRESH_RECENT_STICKER_DATA);
        }
    }


    /**
     * 从最近表情中删除属于指定套装的贴图
     *
     * @param suitId
     */
    public void updateRecentStickersAfterRemoveLogical(String suitId) {
        // Collects every recent entry whose suit id matches into a separate map first and removes
        // afterwards, so recentList is not changed while it is walked by index; the list is then
        // saved and the recent pages refreshed if shown.
        if (null == suitId) {
            return;
        }
        if (null == mRecentSS || dataList == null) {
            return;
        }
        if (null == mRecentSS.getSortList() || mRecentSS.getSortList().size() == 0) {
            return;
        }
        SortedMap<String, StickerSortInfo> recentList = mRecentSS.getSortList();
        StickerSortInfo stickinfo;
        SortedMap<String, StickerSortInfo> recordIndexList = new SortedMap<>();
        for (int i = 0; i < recentList.size(); i++) {
            stickinfo = recentList.get(i);
            if (suitId.equals(stickinfo.getSuitId())) {
                recordIndexList.put(stickinfo.getId(), stickinfo);
            }
        }
        if (recordIndexList.size() > 0) {
            for (int i = 0; i < recordIndexList.size(); i++) {
                recentList.remove(recordIndexList.get(i));
            }
        }
        DataUtil.saveRecentSickers2Sp(mRecentSS);
        if (null != curShowStickerKey && curShowStickerKey.equals("recent")) {
            sHandler.sendEmptyMessage(REFRESH_RECENT_STICKER_DATA);
        }
    }


    protected void showPreStickerLogcial(final StickerSortInfo item, float x, float y) {
        // Shifts the touch point 20dp left and 30dp up, floored at 0 and capped so a 120dp preview
        // fits a 360x270dp area. Example at density 2: x = 700 becomes 660, then is capped at 720
        // - 240 = 480.
        int r = Utils.dip2px(this.cx, 20);
        int t = Utils.dip2px(this.cx, 30);
        x = x - r < 0 ? 0 : x - r;
        y = y - t < 0 ? 0 : y - t;
        if (y > Utils.dip2px(cx, 270) - Utils.dip2px(cx, 120)) {
            y = Utils.dip2px(cx, 270) - Utils.dip2px(cx, 120);
        }
        if (x > Utils.dip2px(cx, 360) - Utils.dip2px(cx, 120)) {
            x = Utils.dip2px(cx, 360) - Utils.dip2px(cx, 120);
        }

        String local_file_small = emojiStorePath + item.getSuitId() + "/" + item.getRid() + item.getSuffix();
        LogEx.d(TAG, "suitId= " + item.getSuitId() + "  sticker title= " + item.getTitle() + "  localfile= " + local_file_small);
        //本地存在预览图则加载到缓存
        if (Utils.isSDCardExist()) {
            if (Utils.isFileIsExist(local_file_small)) {
                BitmapCache.getInstance().getBitmap(local_file_small + "_emojiSticker", local_file_small, false, 0f, R.drawable.launcher_loading_bg, null);
            }
        }


    }

    //下载图片logical
    @Deprecated
    private void downLoadTitleIcon(String url, String myStorePath) {
        // Download runs as an asynchronous command. Only a Success result reaches sHandler; other
        // result types are ignored, and a send failure is only logged.
        if (!Utils.isSDCardExist()) {
            return;
        }
        Command cmd = Command.create("/lornevo/IDownloadModule/downloadFile", url, myStorePath, null, null);
        cmd.addOnCommandResultListener((result) -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    sHandler.sendEmptyMessage(LOADTITLEICON_SUCCESS);
                    break;
            }

        });
        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds sticker pages of mPageSize items. totalPage = ceil(n / 8), so 19 stickers give pages
     * of 8, 8 and 3. An empty list gives an empty adapter and zero dots.
     */
    private void setViewPager(final SortedMap<String, StickerSortInfo> list) {

        //通过指定设备上每页的条目数，计算出总页数
        int totalPage = 0;
        if (viewPagerList == null) {
            viewPagerList = new ArrayList<View>();
        } else if (viewPagerList.size() > 0) {
            viewPagerList.clear();
        }
        //1-先得到总页数
        totalPage = (int) Math.ceil((list.size() * 1.0) / mPageSize);

        int verticalSpacing = DisplayUtils.dp2px(getContext(), 8);
        // A fresh map is started per page because createStickerGridView's click lambdas keep the
        // map they were given; reusing one map would change earlier pages.
        SortedMap<String, StickerSortInfo> onePageSticker = new SortedMap<>();

        //2-每一页都单独创建一个自己的GridView,
        for (String cacheKey : list.keySet()) {
            onePageSticker.put(cacheKey, list.get(cacheKey));
            //这里就是指定页的上限值，如果达到了该上限值，就先为该页创建GridView，再重新new一个list存数据
            if (onePageSticker.size() == mPageSize) {
                LinearLayout layoutGridview = createStickerGridView(onePageSticker);
                //把每一页的view都保存到viewpager的适配器上
                viewPagerList.add(layoutGridview);
                onePageSticker = new SortedMap<>();
            }
        }

        //3-当上面的条目数还不够一页的配置数的时候，也要为它单独创建一个GridView，这样才能排到最后
        if (onePageSticker.size() > 0) {
            LinearLayout layoutGridview = createStickerGridView(onePageSticker);
            viewPagerList.add(layoutGridview);
        }

        //设置ViewPage适配器
        MyViewPagerAdapter vpAdapter = new MyViewPagerAdapter(viewPagerList);
        stickerViewPager.setAdapter(vpAdapter);

        //总页数  totalPage
        stickerPointLayout.initIndicator(totalPage);
        // Same dot-animation listener as initEmotion, restarting at page 0 for the new adapter.
        stickerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPagerPos = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                stickerPointLayout.playByStartPointToNext(oldPagerPos, position);
                oldPagerPos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Deprecated
    private void oldSetviewPager(SortedMap<String, StickerSortInfo> list, int totalPage, int verticalSpacing) {
        //每一页都单独创建一个自己的GridView,
        if (totalPage > 0) {
            for (int i = 0; i < totalPage; i++) {
                LinearLayout layoutGridview = (LinearLayout) View.inflate(cx, R.layout.custom_production_mode_griditem, null);
                GridView gridView = (GridView) layoutGridview.findViewById(R.id.custom_production_mode_gridview);
                gridView.setVerticalSpacing(verticalSpacing);
                gridView.setGravity(Gravity.CENTER);
                gridView.setAdapter(new Sticker_GridViewAdapter(cx, list, handler, i, mPageSize));
                //设置监听事件
                gridView.setOnItemClickListener((adapterView, view, position, l) -> {

                    // For the two oem_name values checked here a tap opens the preview; for any
                    // other value the sticker is sent to the host at once.
                    if (TextUtils.equals(cx.getString(R.string.oem_name), "aculearn") || TextUtils.equals(cx.getString(R.string.oem_name), "cat")) {
                        setItemClick(view, position);
                    } else {
                        StickerSuit ss = null;
                        if ((null != curShowStickerKey) && dataList.containsKey(curShowStickerKey)) {
                            ss = dataList.get(curShowStickerKey);
                        }
                        int pageNo = stickerViewPager.getCurrentItem();
                        int realIndex = pageNo * mPageSize + position;
                        StickerSortInfo item = null;
                        if (null != ss) {
                            item = ss.getSortList().get(realIndex);
                        }
                        addStickerInfo2RecentLogical(item);
                        Message msg = handler.obtainMessage();
                        msg.obj = item;
                        msg.what = 146;
                        handler.sendMessage(msg);
                    }
                });

                gridView.setOnItemLongClickListener((parent, view, position, id) -> {
                    setItemClick(view, position);
                    return true;
                });
                layoutGridview.setTag(gridView);
                //把每一页的view都保存到viewpager的适配器上
                viewPagerList.add(layoutGridview);
            }
        }
    }

    /**
     * Builds one 4-column sticker page with the same height maths as initEmotion. Example: a 522px
     * page gives a vertical spacing of (522 - 130) / 3 = 130px. Eight stickers per page therefore
     * fill two rows.
     */
    private LinearLayout createStickerGridView(SortedMap<String, StickerSortInfo> onePageSticker) {
        int emotionGvMaxWidth = DisplayUtils.getScreenWidthPixels((Activity) cx);
        int itemMaxWidth = DisplayUtils.dp2px(getContext(), 8);
        int emotionViewWidth = (emotionGvMaxWidth - itemMaxWidth * (8))/7;
        int rowNum = 3;
        int maxHeight =  emotionViewWidth * rowNum + itemMaxWidth * (2 * rowNum);
        final int emotionGvMaxHeight = maxHeight;
        int gvHeight = 130;
        int verticalSpacing = (emotionGvMaxHeight - gvHeight) / rowNum;
        Logger.t(TAG).d("oone page size :" + onePageSticker.size());
        LinearLayout layoutGridview = (LinearLayout) View.inflate(cx, R.layout.custom_production_mode_griditem, null);
        GridView gridView = (GridView) layoutGridview.findViewById(R.id.custom_production_mode_gridview);

        gridView.setVerticalSpacing(verticalSpacing);

        gridView.setNumColumns(4);
        gridView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(emotionGvMaxWidth, emotionGvMaxHeight);
        layoutParams.gravity = Gravity.CENTER;
        gridView.setLayoutParams(layoutParams);
        gridView.setAdapter(new Sticker_GridViewAdapter(cx, onePageSticker, handler, 0, mPageSize));
        //设置监听事件
        gridView.setOnItemClickListener((adapterView, view, position, l) -> {
            // In the preview branch the sticker is taken from this page's own map. Otherwise it is
            // resolved by page * 8 + position from the current suit, or from mRecentSS when
            // "recent" is showing. Example: page 1, position 5 gives index 13.
            if (TextUtils.equals(cx.getString(R.string.oem_name), "aculearn") || TextUtils.equals(cx.getString(R.string.oem_name), "cat")) {
                setItemClick(view, onePageSticker.get(position));
            } else {
                StickerSuit ss = null;
                if ((null != curShowStickerKey) && dataList.containsKey(curShowStickerKey)) {
                    ss = dataList.get(curShowStickerKey);
                } else if ("recent".equals(curShowStickerKey)) {
                    ss = mRecentSS;
                }
                int pageNo = stickerViewPager.getCurrentItem();
                int realIndex = pageNo * mPageSize + position;
                StickerSortInfo item = null;
                if (null != ss) {
                    item = ss.getSortList().get(realIndex);
                }
                addStickerInfo2RecentLogical(item);
                Message msg = handler.obtainMessage();
                msg.obj = item;
                msg.what = 146;
                handler.sendMessage(msg);
            }
        });

        // A long press always opens the preview, whatever oem_name holds.
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            setItemClick(view, onePageSticker.get(position));
            return true;
        });
        // The grid is stored as the page's tag so it can be reached from the page view.
        layoutGridview.setTag(gridView);
        return layoutGridview;
    }

    /**
     * 刷新ui界面函数
     */
    public void doRefresh() {
        // Does nothing when no suits are loaded. Otherwise it marks only the emoji entry
        // (emojiType 2) as selected, moves oldSeletedPos to it and rebuilds the emoji pages.
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        if (mStickerAdapter != null) {
            for (int i = 0; i < mStickerIconInfos.size(); i++) {
                StickerIconInfo iconInfo = mStickerIconInfos.get(i);
                if (iconInfo.getEmojiType() == 2) {
                    oldSeletedPos = i;
                    iconInfo.setSelected(true);
                } else {
                    iconInfo.setSelected(false);
                }
            }
            mStickerAdapter.notifyDataSetChanged();
        }

        initEmotion();
    }

    public int getVerticalSpacing(int height) {
        // Spare height split across three rows: spaceHeight = 50 + 20 + 2 * 65 = 200dp. Example at
        // density 2: height 500 gives (500 - 400) / 3 = 33px; the result is negative when height
        // is below spaceHeight.
        int grideView_height = 65;
        int marginSpacing = 20;
        int gridview_display_num = 3;
        int dayLabelHeight = 50;
        final int spaceHeight = Utils.dip2px(cx, dayLabelHeight) + Utils.dip2px(cx, marginSpacing) + Utils.dip2px(cx, grideView_height) * 2;
        int verticalSpacing = (height - spaceHeight) / gridview_display_num;
        return verticalSpacing;
    }

    /***
     * 弹出贴图预览，点击预览后发送该贴图
     * @param view
     * @param s
     */
    public void setItemClick(View view, StickerSortInfo s) {

        // Shows the sticker's cached preview in a 120dp square popup raised 150dp from the
        // anchor's bottom edge; tapping the preview dismisses it, records the sticker as recent
        // and sends message 146. Without an SD card or a local file the popup opens empty.
        ImageView imageView = new ImageView(cx);
        String local_file_small = emojiStorePath + s.getSuitId() + "/" + s.getRid() + s.getSuffix();
        LogEx.d(TAG, "suitId= " + s.getSuitId() + "  sticker title= " + s.getTitle() + "  localfile= " + local_file_small);
        //本地存在预览图则显示出来
        if (Utils.isSDCardExist()) {
            if (Utils.isFileIsExist(local_file_small)) {
                Bitmap bitmap = BitmapCache.getInstance().getBitmap(local_file_small + "_emojiSticker", local_file_small, false, 0f, R.drawable.launcher_loading_bg, null);
                if (null != bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        imageView.setOnClickListener((v) -> {
            window.dismiss();
            addStickerInfo2RecentLogical(s);
            Message msg = handler.obtainMessage();
            msg.obj = s;
            msg.what = 146;
            handler.sendMessage(msg);
        });

        // Focusable popup with a background and outside touch enabled, so a tap outside closes it.
        window = new PopupWindow(imageView, Utils.dip2px(this.cx, 120), Utils.dip2px(this.cx, 120), true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);

        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.showAsDropDown(view, 0, -Utils.dip2px(this.cx, 150));
    }

    @Deprecated
    public void setItemClick(View view, int position) {
        // Resolves the sticker by page * 8 + position from the current suit only, then shows the
        // same preview popup as the StickerSortInfo overload.
        StickerSuit ss = null;
        if ((null != curShowStickerKey) && dataList.containsKey(curShowStickerKey)) {
            ss = dataList.get(curShowStickerKey);
        }
        int pageNo = stickerViewPager.getCurrentItem();
        int realIndex = pageNo * mPageSize + position;
        final StickerSortInfo item = ss.getSortList().get(realIndex);
        ImageView imageView = new ImageView(cx);
        String local_file_small = emojiStorePath + item.getSuitId() + "/" + item.getRid() + item.getSuffix();
        LogEx.d(TAG, "suitId= " + item.getSuitId() + "  sticker title= " + item.getTitle() + "  localfile= " + local_file_small);
        //本地存在预览图则显示出来
        if (Utils.isSDCardExist()) {
            if (Utils.isFileIsExist(local_file_small)) {
                Bitmap bitmap = BitmapCache.getInstance().getBitmap(local_file_small + "_emojiSticker", local_file_small, false, 0f, R.drawable.launcher_loading_bg, null);
                if (null != bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        imageView.setOnClickListener((v) -> {
            window.dismiss();
            addStickerInfo2RecentLogical(item);
            Message msg = handler.obtainMessage();
            msg.obj = item;
            msg.what = 146;
            handler.sendMessage(msg);
        });

        window = new PopupWindow(imageView, Utils.dip2px(this.cx, 120), Utils.dip2px(this.cx, 120), true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        window.setBackgroundDrawable(dw);

        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.showAsDropDown(view, 0, -Utils.dip2px(this.cx, 150));
    }

    @Deprecated
    private void oldIndicator() {
    }


    /**
     * clickEmoji receives the adapter's key for a tapped emoji; clickDelete is called for the
     * grid's last cell.
     */
    public interface EmojiClickListener {
        public void clickEmoji(String emoji);

        public void clickDelete();
    }

    public void setEmojiClickListenerl(EmojiClickListener emojiClickListenerl) {
        mEmojiClickListenerl = emojiClickListenerl;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates this view, so
     * recent-list refreshes and download results are handled there. REFRESH_RECENT_STICKER_DATA
     * rebuilds the recent pages; LOADTITLEICON_SUCCESS only raises a flag.
     */
    private Handler sHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_RECENT_STICKER_DATA://最近表情数据改变需要更新UI
                    setViewPager(mRecentSS.getSortList());
                    break;
                case LOADTITLEICON_SUCCESS://刷新iconUI
                    downloadStickerTitleIconNeedRefresh = true;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set to true by sHandler when a title icon download succeeds; the indicator is not redrawn in
     * this class.
     */
    public boolean downloadStickerTitleIconNeedRefresh = false;
}
