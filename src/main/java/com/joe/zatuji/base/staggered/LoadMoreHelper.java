/*
 * Watches a RecyclerView's scrolling and calls OnLoadMoreListener.onLoadMore once the last item
 * comes into view during a downward scroll. attachTo builds the inner scroll listener from the
 * RecyclerView's current layout manager; its loading flag then blocks further calls until
 * removeFooter clears it, so the cycle is attachTo, onLoadMore, the caller's fetch, then
 * removeFooter. The list handed to setItems is kept by reference and edited in place by
 * removeFooter.
 */
package com.joe.zatuji.base.staggered;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.joe.zatuji.repo.bean.LoadMore;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Helper class to request more items when the list is scrolled to its end, item list is maintained by hand
 */
public class LoadMoreHelper {
    private MultiTypeAdapter adapter;
    private int footerIndex = -1;
    private OnLoadMoreListener callback;
    private List<Object> items;
    private LoadMoreScrollListener scrollListener;

    public LoadMoreHelper(MultiTypeAdapter adapter, OnLoadMoreListener callback) {
        this.adapter = adapter;
        this.callback = callback;
    }

    /**
     * Stores the caller's list itself, so removals here show up in whatever the adapter displays
     * from that list.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    /**
     * Removes the footer, remember to have refreshing done
     */
    public void removeFooter() {
        // Remove footer
        if (footerIndex != -1) {
            items.remove(footerIndex);
            footerIndex = -1;
        }
        // Clearing the flag re-arms onScrolled; this needs attachTo to have run first, since
        // scrollListener is only created there.
        scrollListener.setLoading(false);
    }

    /**
     * The layout manager is read once here, so it must be set on the RecyclerView before
     * attaching; swapping it later leaves the listener reading the old one.
     */
    public void attachTo(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        scrollListener = new LoadMoreScrollListener(adapter, layoutManager, callback);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        });
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        private OnLoadMoreListener listener;
        private RecyclerView.LayoutManager layoutManager;
        private final int minItems = 1;
        private boolean loading = false;
        private final LoadMore loadMoreState = new LoadMore();

        LoadMoreScrollListener(MultiTypeAdapter adapter, RecyclerView.LayoutManager layoutManager,
            OnLoadMoreListener listener) {
            LoadMoreHelper.this.adapter = adapter;
            this.layoutManager = layoutManager;
            this.listener = listener;
        }

        void setLoading(boolean loading) {
            this.loading = loading;
        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Upward scrolls never trigger a load, only downward or horizontal movement.
            if (dy < 0) return;

            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = 0;
            // GridLayoutManager is a LinearLayoutManager subclass and takes this branch; any other
            // layout manager leaves lastVisibleItem at 0, so loads fire only when the list has at
            // most one item, which minItems then rules out.
            if (layoutManager instanceof LinearLayoutManager) {
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                //StaggeredGridLayoutManager
                int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions((int[]) null);
                //得到最后一个item的位置
                int max = 0;
                // Takes the highest last-visible position across spans; with two spans reporting 7
                // and 9, lastVisibleItem becomes 9. Starting max at 0 also absorbs any -1 an empty
                // span reports.
                for (int lastPosition : lastPositions) {
                    if (max < lastPosition) {
                        max = lastPosition;
                    }
                }
                lastVisibleItem = max;
            }

            // Needs more than one item, no load in flight, and the final position visible: with 20
            // items, last visible position 19 triggers a load, 18 does not.
            if (totalItemCount > minItems && !loading && lastVisibleItem >= totalItemCount - 1) {
                // Set until removeFooter, so further scrolls send no more requests meanwhile.
                loading = true;
                listener.onLoadMore();
            }
        }
    }
}
