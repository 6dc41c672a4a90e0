package com.norvilin.bullet.util.View;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sothree.slidinguppanel.ScrollableViewHelper;

/**
 * Supplies the scroll position for SwipeRefreshLayout and RecyclerView, so the sliding panel can
 * tell whether a nested list is at its edge. Any other view type reports 0.
 */
public class NestedScrollableViewHelper extends ScrollableViewHelper {
    @Override
    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
        if (scrollableView instanceof SwipeRefreshLayout) {
            final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) scrollableView;
            final View linearLayout = swipeLayout.getChildAt(0);
            if (isSlidingUp) {
                return swipeLayout.getScrollY();
            } else {
                return (linearLayout.getBottom() - (swipeLayout.getHeight() + swipeLayout
                        .getScrollY()));
            }

        }  else if (scrollableView instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) scrollableView;
            final View linearLayout = recyclerView.getChildAt(0);
            if (isSlidingUp) {
                return recyclerView.getScrollY();
            } else {
                return (linearLayout.getBottom() - (recyclerView.getHeight() + recyclerView
                        .getScrollY()));
            }
        } else {
            return  0;
        }
    }
}
