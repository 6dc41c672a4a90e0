/*
 * Paints expanding, fading filled circles behind the layout's children. start() creates a
 * TimeAnimator whose only job is to store the elapsed time and ask for a redraw; dispatchDraw then
 * derives every circle's radius and alpha from that single time value, so no per-circle state is
 * kept. Setters invalidate, so they show on the next draw. stop(), also run when the view leaves
 * its window, cancels the animator and resets the clock, so the next start() begins from zero.
 */
package com.norvilin.bullet.util.View;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

/**
 * A RelativeLayout that draws pulses behind its children: count circles grow from the centre to
 * the smaller half side while fading out. Each circle takes duration ms, and the circles start
 * duration / count ms apart, so they are evenly spread over one cycle.
 */
public class PulsatorLayout extends RelativeLayout {

    /**
     * Values accepted by setInterpolator(int).
     */
    public static final int INTERP_LINEAR = 0;
    public static final int INTERP_ACCELERATE = 1;
    public static final int INTERP_DECELERATE = 2;
    public static final int INTERP_ACCELERATE_DECELERATE = 3;

    /**
     * Defaults until a setter runs: four circles over a 7000 ms cycle.
     */
    private int mCount = 4;
    private int mDuration = 7000;
    private int mColor = Color.rgb(0, 116, 193);
    private Interpolator mInterpolator = new LinearInterpolator();
    /**
     * One paint reused for every circle; its colour and alpha are set again before each draw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TimeAnimator mAnimator;
    private boolean mIsStarted = false;
    /**
     * Milliseconds since start(); every frame is computed from it.
     */
    private long mElapsedMillis = 0;

    public PulsatorLayout(Context context) {
        this(context, null);
    }

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FILL makes each pulse a solid disc rather than a ring.
        mPaint.setStyle(Paint.Style.FILL);
    }

    public boolean isStarted() {
        return mIsStarted;
    }

    public void setCount(int count) {
        // Negative counts become 0, which turns pulse drawing off in dispatchDraw.
        mCount = Math.max(count, 0);
        invalidate();
    }

    public void setDuration(int millis) {
        // At least 1 ms, because dispatchDraw divides by this value and takes a remainder by it.
        mDuration = Math.max(millis, 1);
        invalidate();
    }

    /**
     * type: 0 linear, 1 accelerate, 2 decelerate, 3 accelerate-decelerate. Other values give
     * linear.
     */
    public void setInterpolator(int type) {
        switch (type) {
            case INTERP_ACCELERATE:
                mInterpolator = new AccelerateInterpolator();
                break;
            case INTERP_DECELERATE:
                mInterpolator = new DecelerateInterpolator();
                break;
            case INTERP_ACCELERATE_DECELERATE:
                mInterpolator = new AccelerateDecelerateInterpolator();
                break;
            case INTERP_LINEAR:
            default:
                mInterpolator = new LinearInterpolator();
                break;
        }
        invalidate();
    }

    /**
     * colorResId is a colour resource id such as R.color.red, resolved here.
     */
    public void setColor(int colorResId) {
        mColor = ContextCompat.getColor(getContext(), colorResId);
        invalidate();
    }

    public void start() {
        // A second start() while running is ignored, so only one animator drives the clock.
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        // Starting from zero makes circle 0 begin at radius zero.
        mElapsedMillis = 0;
        mAnimator = new TimeAnimator();
        mAnimator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // totalTime counts from the animator's own start, matching the reset above.
                mElapsedMillis = totalTime;
                // Each frame only asks for a redraw; all drawing happens in dispatchDraw.
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Stops the pulses and clears the circles.
     */
    public void stop() {
        mIsStarted = false;
        if (mAnimator != null) {
            // After cancel() no more time updates arrive, so the listener stops invalidating.
            mAnimator.cancel();
            mAnimator = null;
        }
        mElapsedMillis = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the animator for a view that is no longer in a window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn only while started and with at least one circle, which also keeps the division
        // below away from zero.
        if (mIsStarted && mCount > 0) {
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 2f;
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            // Integer division: count 4 and duration 7000 give 1750 ms between circle starts.
            long delay = mDuration / mCount;
            int baseAlpha = Color.alpha(mColor);

            for (int i = 0; i < mCount; i++) {
                // Circle i lags i * delay behind the clock: at 2000 ms with delay 1750, circle 0
                // is at 2000, circle 1 at 250, and circles 2 and 3 are still negative.
                long circleTime = mElapsedMillis - i * delay;
                if (circleTime < 0) {
                    continue; // this circle has not started yet
                }
                // The remainder restarts each circle every cycle: at 7250 ms with duration 7000
                // the raw fraction is 250/7000, about 0.036, which the interpolator then reshapes
                // before it sets both radius and fade.
                float fraction = mInterpolator.getInterpolation((circleTime % mDuration) / (float) mDuration);
                mPaint.setColor(mColor);
                // setColor comes first because it also overwrites the paint's alpha; the alpha
                // then falls from the colour's own alpha to 0 as the fraction rises.
                mPaint.setAlpha(Math.round(baseAlpha * (1f - fraction)));
                // The radius grows from 0 to half the smaller side, so the largest circle reaches
                // the nearer edges.
                canvas.drawCircle(centerX, centerY, maxRadius * fraction, mPaint);
            }
        }
        // Children are drawn after the circles, so the pulses stay behind them.
        super.dispatchDraw(canvas);
    }
}
