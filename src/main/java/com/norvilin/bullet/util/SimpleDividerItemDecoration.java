/*
 * Paints a thin separator below each laid-out RecyclerView row, drawn after the rows so it sits on
 * top of them. The paint is built once in the constructor and reused every frame, while onDrawOver
 * works out each line's position from the child's current layout.
 */
package com.norvilin.bullet.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a 1 px grey line under every row, between the list's left and right padding.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_HEIGHT_PX = 1;
    private final Paint mPaint;

    public SimpleDividerItemDecoration(Context context) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        // Resolved once here; the context is not kept.
        mPaint.setColor(ContextCompat.getColor(context, android.R.color.darker_gray));
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Horizontal bounds follow the list's padding, so each line spans only the content area.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // RecyclerView gives its children RecyclerView.LayoutParams, so the cast holds and
            // bottomMargin can be read.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Adding translationY makes the line follow a row that is moving in an animation.
            // Example: bottom 200, margin 4, translation 10.4 gives top 214 and bottom 215.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + DIVIDER_HEIGHT_PX;
            c.drawRect(left, top, right, bottom, mPaint);
        }
    }
}
