package com.lornevo.activities.manager.widget;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds paging to a RecyclerView's adapter:
 * LoadMoreWrapper.with(adapter).setFooterView(layout).setListener(l).into(recyclerView) puts a
 * LoadMoreAdapter around the adapter on the RecyclerView.
 */
public class LoadMoreWrapper {

    private final LoadMoreAdapter mLoadMoreAdapter;

    @SuppressWarnings("rawtypes")
    private LoadMoreWrapper(RecyclerView.Adapter adapter) {
        mLoadMoreAdapter = new LoadMoreAdapter(adapter);
    }

    @SuppressWarnings("rawtypes")
    public static LoadMoreWrapper with(RecyclerView.Adapter adapter) {
        return new LoadMoreWrapper(adapter);
    }

    /**
     * The row shown at the end while the next page loads.
     */
    public LoadMoreWrapper setFooterView(@LayoutRes int resId) {
        mLoadMoreAdapter.setFooterView(resId);
        return this;
    }

    /**
     * Whether the end row says there is no more once loading has been switched off.
     */
    public LoadMoreWrapper setShowNoMoreEnabled(boolean enabled) {
        mLoadMoreAdapter.setShowNoMoreEnabled(enabled);
        return this;
    }

    public LoadMoreWrapper setListener(LoadMoreAdapter.OnLoadMoreListener listener) {
        mLoadMoreAdapter.setListener(listener);
        return this;
    }

    public LoadMoreAdapter into(RecyclerView recyclerView) {
        recyclerView.setAdapter(mLoadMoreAdapter);
        return mLoadMoreAdapter;
    }
}
