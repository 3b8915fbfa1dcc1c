// Stand-in for XRecyclerView (library not served): a RecyclerView with a refresh header and a
// load-more footer around the caller's adapter (joined with androidx's ConcatAdapter). It calls
// LoadingListener.onRefresh on refresh() and onLoadMore when scrolling stops near the end.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean isLoadingData;
    private boolean isNoMore;
    private int limitNumberToCallLoadMore = 1;
    private final RefreshHeader refreshHeader;
    private final FootView footView;
    private final SingleViewAdapter headerAdapter;
    private final SingleViewAdapter footAdapter;
    private Adapter<?> userAdapter;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new RefreshHeader(context);
        footView = new FootView(context);
        headerAdapter = new SingleViewAdapter(refreshHeader);
        footAdapter = new SingleViewAdapter(footView);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        userAdapter = adapter;
        super.setAdapter(adapter == null ? null : new ConcatAdapter(headerAdapter, adapter, footAdapter));
    }

    public void setLoadingListener(LoadingListener listener) {
        this.loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    /** Picks the look of the refresh indicator; this stand-in has one plain spinner. */
    public void setRefreshProgressStyle(int style) {
    }

    /** Picks the look of the load-more indicator; this stand-in has one plain spinner. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** How many items before the end the list may stop at and still ask for more. */
    public void setLimitNumberToCallLoadMore(int limit) {
        this.limitNumberToCallLoadMore = limit;
    }

    public RefreshHeader getDefaultRefreshHeaderView() {
        return refreshHeader;
    }

    public FootView getDefaultFootView() {
        return footView;
    }

    /** Shows the refresh header and asks the listener to refresh, if pull-refresh is on. */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            headerAdapter.setShown(true);
            loadingListener.onRefresh();
        }
    }

    /** Ends a refresh or a load-more: hides the header and the footer's spinner. */
    public void refreshComplete() {
        if (headerAdapter.shown) {
            refreshHeader.refreshed();
            headerAdapter.setShown(false);
        }
        isLoadingData = false;
        footView.showState(isNoMore);
        footAdapter.setShown(isNoMore);
    }

    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        footView.showState(noMore);
        footAdapter.setShown(noMore);
    }

    public void destroy() {
        loadingListener = null;
        setAdapter(null);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || isNoMore || userAdapter == null) {
            return;
        }
        if (!(getLayoutManager() instanceof LinearLayoutManager)) return;
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        int total = getAdapter().getItemCount();
        if (lastVisible >= total - limitNumberToCallLoadMore && total > limitNumberToCallLoadMore) {
            isLoadingData = true;
            footView.showState(false);
            footAdapter.setShown(true);
            loadingListener.onLoadMore();
        }
    }

    /** An adapter of one view, present only while shown. */
    private static class SingleViewAdapter extends Adapter<ViewHolder> {
        private final View view;
        boolean shown;

        SingleViewAdapter(View view) {
            this.view = view;
        }

        void setShown(boolean shown) {
            if (this.shown == shown) return;
            this.shown = shown;
            if (shown) notifyItemInserted(0);
            else notifyItemRemoved(0);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return shown ? 1 : 0;
        }
    }

    /** The header shown while refreshing: a spinner and the time of the last refresh. */
    public static class RefreshHeader extends LinearLayout {
        private final TextView timeView;
        private long lastRefresh;

        RefreshHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            addView(new ProgressBar(context));
            timeView = new TextView(context);
            addView(timeView);
        }

        void refreshed() {
            lastRefresh = System.currentTimeMillis();
            timeView.setText(DateUtils.getRelativeTimeSpanString(lastRefresh));
        }

        public void setRefreshTimeVisible(boolean visible) {
            timeView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** The footer: a spinner with the loading hint while loading more, "No more" at the end. */
    public static class FootView extends LinearLayout {
        private final ProgressBar progressBar;
        private final TextView textView;
        private CharSequence loadingHint = "";

        FootView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context);
            textView = new TextView(context);
            addView(progressBar);
            addView(textView);
        }

        public void setLoadingHint(String hint) {
            loadingHint = hint;
        }

        void showState(boolean noMore) {
            progressBar.setVisibility(noMore ? GONE : VISIBLE);
            textView.setText(noMore ? "No more" : loadingHint);
        }
    }
}
