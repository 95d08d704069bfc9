package com.yahoo.mashebem.yoyoemojination.Utils;

import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract Listener class that implements the {@link RecyclerView.OnScrollListener} to add the
 * ability to detect when the user has scrolled to the bottom of the List. Subclasses would
 * need to implement {@link EndlessRecyclerViewScrollListener#onLoadMore(int, int, androidx.recyclerview.widget.RecyclerView)}.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    public static final String TAG = "ervs";

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 1;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 1;

    private RecyclerView.LayoutManager mLayoutManager;

    private boolean from = true;

    /**
     * The threshold scales with the span count: 5 * 3 spans - 4 = 11 items.
     */
    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager, boolean from) {
        mLayoutManager = layoutManager;
        this.from = from;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount() - 4;
    }

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    /**
     * Returns the largest position, or 0 for an empty array. Index 0 seeds the maximum, so
     * all-negative input keeps its true maximum.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        // Stays 0 if the layout manager is of neither type.
        int lastVisibleItemPosition = 0;
        int totalItemCount = mLayoutManager.getItemCount();

        // GridLayoutManager extends LinearLayoutManager, so both branches make the same call.
        if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // If the total item count has shrunk, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // An empty list re-arms loading, so the next non-empty count counts as the first load
            // finishing.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        Log.d(TAG, "onSuccess: adding " + lastVisibleItemPosition + " " + totalItemCount);
        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && ((lastVisibleItemPosition + visibleThreshold) > totalItemCount)) {
            // No load fires while the list is not larger than the threshold. For example, last
            // visible 16 + threshold 5 = 21 > 20 items triggers a load, but only because 5 < 20.
            if (visibleThreshold < totalItemCount) {
                currentPage++;
                onLoadMore(currentPage, totalItemCount, view);
                // This blocks further calls until getItemCount grows past previousTotalItemCount.
                // If a load adds nothing, onLoadMore is never called again.
                loading = true;
            }
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    // Call this method whenever performing new searches
    public void resetState() {
        // The next rise in item count is then taken as the first page arriving.
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

}
