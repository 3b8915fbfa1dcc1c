package com.lornevo.activities.manager.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;

import java.util.List;

/**
 * Wraps a list's adapter and adds one row at the end. While more can be loaded the row is the
 * footer view, and each time it comes into view the OnLoadMoreListener is asked for the next
 * page, once until the list's data changes or the state is set again through Enabled. After a
 * failure the row offers a retry on tap; with loading ended it says there is no more, if that is
 * enabled, and is gone otherwise.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    static final int TYPE_LOAD_FAILED = Integer.MIN_VALUE + 2;
    static final int TYPE_NO_MORE = Integer.MIN_VALUE + 3;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter mOriginalAdapter;
    private final Enabled mEnabled = new Enabled();
    private int mFooterResId;
    private boolean mShowNoMoreEnabled;
    private OnLoadMoreListener mListener;
    private boolean mLoadMoreEnabled = true;
    private boolean mLoadFailed;
    private boolean mLoading;
    private RecyclerView mRecyclerView;

    @SuppressWarnings("rawtypes")
    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        mOriginalAdapter = adapter;
        mOriginalAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mLoading = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mLoading = false;
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition, toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    void setFooterView(int resId) {
        mFooterResId = resId;
    }

    void setShowNoMoreEnabled(boolean enabled) {
        mShowNoMoreEnabled = enabled;
    }

    void setListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    private boolean hasFooterRow() {
        return mLoadMoreEnabled || mShowNoMoreEnabled;
    }

    @Override
    public int getItemCount() {
        return mOriginalAdapter.getItemCount() + (hasFooterRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mOriginalAdapter.getItemCount()) {
            if (!mLoadMoreEnabled) {
                return TYPE_NO_MORE;
            }
            return mLoadFailed ? TYPE_LOAD_FAILED : TYPE_FOOTER;
        }
        return mOriginalAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_FOOTER:
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(mFooterResId, parent, false));
            case TYPE_LOAD_FAILED:
                TextView retry = createTextRow(parent, R.string.retry_load);
                retry.setOnClickListener(v -> mEnabled.setLoadFailed(false));
                return new FooterHolder(retry);
            case TYPE_NO_MORE:
                return new FooterHolder(createTextRow(parent, R.string.load_more_no_more));
            default:
                return mOriginalAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    private TextView createTextRow(ViewGroup parent, int textRes) {
        TextView tv = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(Gravity.CENTER);
        tv.setText(textRes);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            if (holder.getItemViewType() == TYPE_FOOTER && mListener != null && !mLoading) {
                mLoading = true;
                // Asked after this layout pass, so the listener may change the list at once.
                View anchor = mRecyclerView != null ? mRecyclerView : holder.itemView;
                anchor.post(() -> {
                    if (mLoadMoreEnabled && !mLoadFailed) {
                        mListener.onLoadMore(mEnabled);
                    } else {
                        mLoading = false;
                    }
                });
            }
            return;
        }
        mOriginalAdapter.onBindViewHolder(holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof FooterHolder) {
            onBindViewHolder(holder, position);
            return;
        }
        mOriginalAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mOriginalAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // The end row spans the whole width of a grid.
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            final GridLayoutManager.SpanSizeLookup original = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == mOriginalAdapter.getItemCount() ? grid.getSpanCount() : original.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = null;
        mOriginalAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FooterHolder)) {
            mOriginalAdapter.onViewRecycled(holder);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnLoadMoreListener {
        /**
         * Load the next page, then report through enabled: setLoadMoreEnabled(false) when no more
         * is left, setLoadFailed(true) when the page could not be had.
         */
        void onLoadMore(Enabled enabled);
    }

    /**
     * The load-more state a listener sets when its page has come back.
     */
    public class Enabled {

        public void setLoadMoreEnabled(boolean enabled) {
            boolean hadRow = hasFooterRow();
            mLoadMoreEnabled = enabled;
            mLoading = false;
            updateEndRow(hadRow);
        }

        public void setLoadFailed(boolean failed) {
            boolean hadRow = hasFooterRow();
            mLoadFailed = failed;
            mLoading = false;
            updateEndRow(hadRow);
        }

        private void updateEndRow(boolean hadRow) {
            int endPosition = mOriginalAdapter.getItemCount();
            boolean hasRow = hasFooterRow();
            if (hadRow && hasRow) {
                notifyItemChanged(endPosition);
            } else if (hadRow) {
                notifyItemRemoved(endPosition);
            } else if (hasRow) {
                notifyItemInserted(endPosition);
            }
        }
    }
}
