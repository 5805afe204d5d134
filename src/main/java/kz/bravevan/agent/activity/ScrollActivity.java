/*
 * Adds endless scrolling to list screens. onScroll watches the list position, and when the last
 * row comes into view it shows the progress bar and calls loadMore. loadMore updates the filter
 * and appends the next page from getItems. isLoad blocks overlapping loads, an empty page sets
 * isScroll false so loading stops, and clearVars resets both flags and the remembered position.
 */
package kz.bravevan.agent.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ScrollActivity<T> extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * isLoad stays true from the trigger in onScroll until addItems finishes. isScroll becomes
     * false once a page comes back empty and stays false until clearVars.
     */
    boolean isLoad = false, isScroll = true;
    /**
     * Last scroll position seen, where -1 means none yet. Since real counts are at least 0, every
     * term differs from -1, so the first callback always counts as a change.
     */
    int mFirstVisible = -1, mVisibleCount = -1, mTotalCount = -1;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isScroll && !isLoad && isTrueScroll(firstVisibleItem, visibleItemCount, totalItemCount)) {
            isLoad = true;
            progressBar().setVisibility(View.VISIBLE);
            loadMore();
        }
    }

    public void loadMore() {
        // updateFilter is skipped while the adapter is empty, so the first page is fetched with
        // the filter unchanged.
        if (adapter().getCount() > 0) {
            updateFilter();
        }
        addItems(getItems());
    }

    public void addItems(List<T> items) {
        if (items.isEmpty()) {
            isScroll = false;
        } else {
            adapter().addAll(items);
            afterAdd();
        }
        listView().setVisibility(View.VISIBLE);
        progressBar().setVisibility(View.GONE);
        isLoad = false;
    }

    protected void clearVars() {
        isLoad = false;
        isScroll = true;
        mFirstVisible = -1;
        mVisibleCount = -1;
        mTotalCount = -1;
    }

    protected boolean isTrueScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!isScrollChanged(firstVisibleItem, visibleItemCount, totalItemCount)) {
            return false;
        }
        mFirstVisible = firstVisibleItem;
        mVisibleCount = visibleItemCount;
        mTotalCount = totalItemCount;
        // Loads only when the last row is on screen. For example, first 15 plus 5 visible of 20
        // total gives 0 and loads, while an empty adapter never triggers a load.
        return (totalItemCount - (firstVisibleItem + visibleItemCount) == 0) && (adapter().getCount() > 0);
    }

    protected boolean isScrollChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Sums the three differences instead of comparing each value, so opposite changes cancel
        // out. First moving from 10 to 11 while visible drops from 5 to 4 gives 0 and counts as
        // unchanged.
        int diff = (mFirstVisible - firstVisibleItem) + (mVisibleCount - visibleItemCount) + (mTotalCount - totalItemCount);
        return diff != 0;
    }

    public abstract List<T> getItems();
    public abstract ArrayAdapter<T> adapter();
    public abstract View listView();
    public abstract View progressBar();
    public abstract void updateFilter();
    public abstract void afterAdd();
}
