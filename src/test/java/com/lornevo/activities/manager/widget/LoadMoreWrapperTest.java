package com.lornevo.activities.manager.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The paged lists (media galleries, search results, who read) ask for the next page when their
 * end comes into view, stop when told there is no more, and offer a retry after a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreWrapperTest {

    private final List<String> items = new ArrayList<>();
    private final List<LoadMoreAdapter.Enabled> requests = new ArrayList<>();
    private ItemAdapter itemAdapter;
    private RecyclerView recyclerView;
    private LoadMoreAdapter loadMore;

    static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items;

        ItemAdapter(List<String> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        itemAdapter = new ItemAdapter(items);
        recyclerView.setAdapter(itemAdapter);
        loadMore = LoadMoreWrapper.with(itemAdapter)
                .setFooterView(android.R.layout.simple_list_item_1)
                .setShowNoMoreEnabled(true)
                .setListener(requests::add)
                .into(recyclerView);
    }

    private void layout() {
        ShadowLooper.idleMainLooper();
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
    }

    private void deliverPage(int size) {
        for (int i = 0; i < size; i++) {
            items.add("item " + items.size());
        }
        itemAdapter.notifyDataSetChanged();
    }

    @Test
    public void endInViewAsksOncePerPageUntilNoMore() {
        layout();
        assertEquals(1, requests.size());
        assertEquals(LoadMoreAdapter.TYPE_FOOTER, loadMore.getItemViewType(0));

        // While the page is on its way the end row does not ask again.
        recyclerView.requestLayout();
        layout();
        assertEquals(1, requests.size());

        deliverPage(2);
        layout();
        assertEquals(2, requests.size());

        requests.get(1).setLoadMoreEnabled(false);
        layout();
        assertEquals(3, loadMore.getItemCount());
        assertEquals(LoadMoreAdapter.TYPE_NO_MORE, loadMore.getItemViewType(2));
        assertEquals(2, requests.size());
    }

    @Test
    public void failedPageIsAskedForAgainWhenTheRetryRowIsTapped() {
        layout();
        requests.get(0).setLoadFailed(true);
        layout();
        assertEquals(LoadMoreAdapter.TYPE_LOAD_FAILED, loadMore.getItemViewType(0));
        assertEquals(1, requests.size());

        recyclerView.getChildAt(0).performClick();
        layout();

        assertEquals(2, requests.size());
        assertEquals(LoadMoreAdapter.TYPE_FOOTER, loadMore.getItemViewType(0));
    }
}
