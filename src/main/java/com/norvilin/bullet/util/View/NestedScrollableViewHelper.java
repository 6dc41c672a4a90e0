package com.norvilin.bullet.util.View;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sothree.slidinguppanel.ScrollableViewHelper;

/**
 * Supplies the scroll position for SwipeRefreshLayout and RecyclerView, so the sliding panel can
 * tell whether a nested list is at its edge. A SwipeRefreshLayout never scrolls itself and
 * reports its content, the child after its refresh indicator. Any other view type reports 0.
 */
public class NestedScrollableViewHelper extends ScrollableViewHelper {
    @Override
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView instanceof SwipeRefreshLayout) {
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) scrollableView;
            final View content = swipeLayout.getChildAt(1);
            return getScrollableViewScrollPosition(content, isSlidingUp);

        }  else if (scrollableView instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) scrollableView;
            if (isSlidingUp) {
                return recyclerView.computeVerticalScrollOffset();
            } else {
                return (recyclerView.computeVerticalScrollRange() - (recyclerView.computeVerticalScrollExtent() + recyclerView
                        .computeVerticalScrollOffset()));
            }
        } else {
            return  0;
        }
    }
}
