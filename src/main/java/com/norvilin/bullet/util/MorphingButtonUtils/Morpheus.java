/*
 * Animates a starting view toward an ending view's look by running ValueAnimators together in one
 * AnimatorSet. The corner radius always animates, while size and background colour animate only
 * when enabled. Callers set the views, background colours, flags and optional explicit start and
 * end values, then call morph(). morph() ends any running morph, builds the animators and starts
 * them. Each animator's update listener writes shared fields such as mCornerRadius,
 * mCalculatedWidth, mCalculatedHeight and mCurrentFadingColor, then rebuilds the starting view's
 * background or layout params. A Handler polls wall-clock time during the run to report progress
 * to an optional listener. The class also has two helpers that order map entries by value.
 */
package com.norvilin.bullet.util.MorphingButtonUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.core.content.ContextCompat;

import com.norvilin.bullet.util.Base.BaseMath;
import com.norvilin.bullet.util.Base.DateUtil;
import com.norvilin.bullet.util.Drawables;
import com.norvilin.bullet.util.Flog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A morphing button animator
 * Animates background color, width, height and corner radius to another state
 *
 *
 */
public class Morpheus {

    /**
     * Milliseconds between progress polls: while a morph runs, the runnable reposts itself about
     * every 2 ms on the handler's thread, and each poll sends one onProgress call.
     */
    private static final int PROGRESS_INTERVAL_DELAY = 2;

    private Context mContext;
    private View mStartingView;
    private View mEndingView;
    private AnimatorSet mAnimatorSet;

    /**
     * Window coordinates of the ending view, captured when setEndingView runs, so they reflect its
     * position at that moment.
     */
    private int mEndingViewX;
    private int mEndingViewY;
    /**
     * Colour sampled from the ending view's background; this is the target of the colour fade.
     */
    private int mEndingViewColor;
    /**
     * Latest interpolated colour written by the colour-fade listener; the corner listener reads it
     * so both paint the same colour.
     */
    private int mCurrentFadingColor;
    /**
     * The width and height listeners each write both dimensions into the params, so each reuses
     * the other's latest value here.
     */
    private int mCalculatedWidth;
    private int mCalculatedHeight;
    private int mNormalColor;
    private int mPressedColor;
    private int mRippleColor;

    /**
     * Shared radius: set by the background or starting-view setters and overwritten on every
     * corner frame, so after a morph it holds the end radius, which becomes the next morph's
     * default start radius.
     */
    private float mCornerRadius;
    private float mEndingViewCornerRadius;
    private Drawable mRippleDrawable;
    private Drawable mAnimatedRippleDrawable;

    private boolean mWithColorFade = false;
    private boolean mWithSizeChange = false;

    private ViewGroup.LayoutParams mStartingViewLayoutParams;
    private RelativeLayout.LayoutParams mEndingViewLayoutParams;

    /**
     * Explicit overrides: if either value of a pair is above zero, morph uses that pair instead of
     * measured sizes or stored radii, e.g. setWidth(0, 300) animates 0 to 300 px.
     */
    private float mStartCornerRadius;
    private float mStartWidth;
    private float mStartHeight;
    private float mEndCornerRadius;
    private float mEndWidth;
    private float mEndHeight;

    /**
     * Default run length of 1200 ms, applied to the set and to each animator.
     */
    private long mDurationMillis = 1200;

    private OnMorphAnimationListener mAnimListener;

    private Handler mProgressHandler;
    private Runnable mProgressRunnable;
    /**
     * Wall-clock window of the current run; an end of 0 means no run, and the runnable's time
     * check then always stops polling.
     */
    private long mAnimationEndMillis = 0;
    private long mAnimationStartMillis = 0;

    /**
     * new Handler() with no arguments binds to the calling thread's Looper, so construct this on a
     * thread that has one, such as the main thread.
     */
    public Morpheus(Context context) {
        mContext = context;
        mAnimListener = null;
        mProgressHandler = new Handler();
    }

    public void setOnMorphAnimationListener(OnMorphAnimationListener pAnimListener) {
        mAnimListener = pAnimListener;
    }
    public void clearOnMorphAnimationListener(){
        mAnimListener = null;
    }

    /**
     * onProgress fires repeatedly during a run and once more with 100.0 just before onEnd; onStart
     * fires when the set starts.
     */
    public interface OnMorphAnimationListener {
        void onStart( View pAnimatedStartView, View pAnimatedEndView);

        void onProgress(View pAnimatedStartView, View pAnimatedEndView, double pPercentageOfTimePassed);

        void onEnd( View pAnimatedStartView, View pAnimatedEndView);
    }

    private void triggerAnimStartEvent(View pStartingView, View pEndingView) {
        if (mAnimListener != null) {
            mAnimListener.onStart(pStartingView, pEndingView);
        }
    }

    private void triggerAnimEndEvent(View pStartingView, View pEndingView) {
        if (mAnimListener != null) {
            mAnimListener.onEnd(pStartingView, pEndingView);
        }
    }

    private void triggerAnimProgressEvent(View pStartingView, View pEndingView, double pPercentageOfTimePassed) {
        if (mAnimListener != null) {
            mAnimListener.onProgress(pStartingView, pEndingView, pPercentageOfTimePassed);
        }
    }

    /**
     * set whether blend color during animation's progress from startingView's color to endingView's color
     *
     * @param pWithColorFade
     */
    public void withColorFade(boolean pWithColorFade) {
        mWithColorFade = pWithColorFade;
    }

    /**
     * set whether width and height of starting view will animate to ending view
     *
     * @param pWithSizeChange
     */
    public void withSizeChange(boolean pWithSizeChange) {
        mWithSizeChange = pWithSizeChange;
    }

    /**
     * set the initial starting view's background color and pressed color along with ripple effect
     *
     * @param pCornerRadius
     * @param pNormalColor
     * @param pPressedColor
     */
    public void setRippleDrawableBackground(float pCornerRadius, int pNormalColor, int pPressedColor, int pRippleColor) {
        mCornerRadius = pCornerRadius;
        // The three colour arguments are resource ids, resolved to colour values once here; the
        // corner and fade animators later reuse these resolved values.
        mNormalColor = ContextCompat.getColor(mContext, pNormalColor);
        mPressedColor = ContextCompat.getColor(mContext, pPressedColor);
        mRippleColor = ContextCompat.getColor(mContext, pRippleColor);
        mRippleDrawable = Drawables.getSelectableDrawableFor(mCornerRadius, mNormalColor, mPressedColor, mRippleColor);
        // If no starting view is set yet, setStartingView applies this background when it is
        // called later.
        if (mStartingView != null) {
            mStartingView.setBackground(mRippleDrawable);
        }
    }

    /**
     * set the starting view, need to be called on every state before first animation
     * this enables you change views for different state
     *
     * @param pStartingView
     */
    public void setStartingView(View pStartingView) {
        if (pStartingView != null) {
            mStartingView = pStartingView;

            // Builds fresh WRAP_CONTENT params matching the parent type. They reach the view only
            // through the size animators, where they replace its existing params. For any other
            // parent type, the size animators resize the view's own params.
            if (mStartingView.getParent() instanceof RelativeLayout) {
                mStartingViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof AppBarLayout) {
                mStartingViewLayoutParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof CollapsingToolbarLayout) {
                mStartingViewLayoutParams = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof LinearLayout) {
                mStartingViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof FrameLayout) {
                mStartingViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof TableLayout) {
                mStartingViewLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof AbsListView) {
                mStartingViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                mStartingViewLayoutParams = mStartingView.getLayoutParams();
            }


            // A view swapped in for a new state gets the same ripple background as the one it
            // replaces.
            if (mRippleDrawable != null) {
                mStartingView.setBackground(mRippleDrawable);
            }
        }
    }

    /**
     * set the starting view and its corner radius
     *
     * @param pStartingView
     * @param pCornerRadius
     */
    public void setStartingView(View pStartingView, float pCornerRadius) {
        // Same as the one-argument overload, and it also sets the radius that morph uses as the
        // start radius unless setCornerRadius gave a value above zero.
        if (pStartingView != null) {
            mStartingView = pStartingView;
            mCornerRadius = pCornerRadius;

            if (mStartingView.getParent() instanceof RelativeLayout) {
                mStartingViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof AppBarLayout) {
                mStartingViewLayoutParams = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof CollapsingToolbarLayout) {
                mStartingViewLayoutParams = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof LinearLayout) {
                mStartingViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof FrameLayout) {
                mStartingViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof TableLayout) {
                mStartingViewLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else if (mStartingView.getParent() instanceof AbsListView) {
                mStartingViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                mStartingViewLayoutParams = mStartingView.getLayoutParams();
            }


            if (mRippleDrawable != null) {
                mStartingView.setBackground(mRippleDrawable);
            }
        }
    }

    /**
     * set the end view and its background corner radius, this ending view can be the same view as starting view
     *
     * @param pEndingView
     * @param pCornerRadius
     */
    public void setEndingView(View pEndingView, float pCornerRadius) {
        // Call this after the ending view is laid out: its window position and background colour
        // are read now, not when morph runs.
        if (pEndingView != null) {
            int[] locations = new int[2];
            pEndingView.getLocationInWindow(locations);
            mEndingViewX = locations[0];
            mEndingViewY = locations[1];

            // A ColorDrawable exposes its colour directly; any other background is drawn into a
            // 2x2 bitmap and pixel (1,1) is read as its colour.
            if (pEndingView.getBackground() instanceof ColorDrawable)
                mEndingViewColor = ((ColorDrawable) pEndingView.getBackground()).getColor();
            else if (pEndingView.getBackground() instanceof GradientDrawable) {
                GradientDrawable background = (GradientDrawable) pEndingView.getBackground();
                Canvas canvas = new Canvas();
                Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                background.setBounds(0, 0, 2, 2);
                background.draw(canvas);
                mEndingViewColor = bitmap.getPixel(1, 1);
                bitmap.recycle();
            } else if (pEndingView.getBackground() instanceof RotateDrawable) {
                RotateDrawable background = (RotateDrawable) pEndingView.getBackground();
                Canvas canvas = new Canvas();
                Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                background.setBounds(0, 0, 2, 2);
                background.draw(canvas);
                mEndingViewColor = bitmap.getPixel(1, 1);
                bitmap.recycle();
            } else {
                // This branch requires a non-null background, since it calls setBounds and draw on
                // it directly.
                Drawable background = pEndingView.getBackground();
                Canvas canvas = new Canvas();
                Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(bitmap);
                background.setBounds(0, 0, 2, 2);
                background.draw(canvas);
                mEndingViewColor = bitmap.getPixel(1, 1);
                bitmap.recycle();
            }

            mEndingViewCornerRadius = pCornerRadius;
            mEndingView = pEndingView;
            mEndingViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * set the animation duration
     *
     * @param pDurationMillis
     */
    public void setDuration(long pDurationMillis) {
        mDurationMillis = pDurationMillis;
    }

    private long getDuration() {
        return mDurationMillis;
    }

    public void setWidth(float pStartWidth, float pEndWidth) {
        mStartWidth = pStartWidth;
        mEndWidth = pEndWidth;
    }

    public void setHeight(float pStartHeight, float pEndHeight) {
        mStartHeight = pStartHeight;
        mEndHeight = pEndHeight;
    }

    public void setCornerRadius(float pStartCornerRadius, float pEndCornerRadius) {
        mStartCornerRadius = pStartCornerRadius;
        mEndCornerRadius = pEndCornerRadius;
    }

    public void morph() {
        // Ending the previous set first stops its animators and polling, so two runs never write
        // the same view and fields at once.
        terminate();
        // The runnable reads mAnimationEndMillis on every run; endProgressCallback zeroes it, so a
        // poll already queued stops at its next check.
        mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops polling once wall-clock time reaches the end time taken in
                // onAnimationStart, even if the animators have not yet reported their end.
                if (System.currentTimeMillis() >= mAnimationEndMillis) {
                    endProgressCallback();
                } else {
                    triggerAnimProgressEvent(mStartingView, mEndingView,
                            BaseMath.getPercentageTimePassed(mAnimationStartMillis, mAnimationEndMillis));
                    mProgressHandler.postDelayed(mProgressRunnable, PROGRESS_INTERVAL_DELAY);
                }
            }
        };

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.setDuration(mDurationMillis);


        List<ValueAnimator> animList = new ArrayList<>();
        // Radius choice: with mCornerRadius 8 and an ending radius of 0, a call to
        // setCornerRadius(0, 24) makes this morph animate from 0 to 24 instead.
        float startRadius = mCornerRadius;
        float endRadius = mEndingViewCornerRadius;
        if (mStartCornerRadius > 0|| mEndCornerRadius > 0) {
            startRadius = mStartCornerRadius;
            endRadius = mEndCornerRadius;
        }
        animList.add(animateBackgroundDrawableShape(startRadius,endRadius));

        if (mWithSizeChange) {
            float startWidth;
            float startHeight;
            float endWidth;
            float endHeight ;
            if (mStartWidth > 0 || mEndWidth > 0) {
                startWidth = mStartWidth;
                endWidth = mEndWidth;
            } else {
                // Measured widths are 0 before layout, and if the ending view is the starting
                // view, start and end are equal, so the width stays put unless setWidth gave
                // values.
                startWidth = mStartingView.getWidth();
                endWidth = mEndingView.getWidth();
            }
            animList.add(animateWidth(startWidth, endWidth));

            if (mStartHeight > 0 || mEndHeight > 0) {
                startHeight = mStartHeight;
                endHeight = mEndHeight;
            } else {
                startHeight = mStartingView.getHeight();
                endHeight = mEndingView.getHeight();
            }
            animList.add(animateHeight(startHeight,endHeight));

        }

        if (mWithColorFade){
            animList.add(animateColorFade());
        }

        // playTogether takes varargs, so the list is copied into an array.
        ValueAnimator[] anims = new ValueAnimator[animList.size()];
        for (int i = 0; i < animList.size(); i++) {
            anims[i] = animList.get(i);
        }

        mAnimatorSet.playTogether(anims);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                triggerAnimStartEvent(mStartingView, mEndingView);
                // The end time is the start plus mDurationMillis, e.g. a start at t and 1200 ms
                // give an end at t + 1200, the window over which progress percentages are
                // computed.
                mAnimationStartMillis = System.currentTimeMillis();
                mAnimationEndMillis =  mAnimationStartMillis + mDurationMillis;
                Flog.d("TimePercentageTAG","start time => "+DateUtil.millisToTime(mAnimationStartMillis)+
                        " end time => "+DateUtil.millisToTime(mAnimationStartMillis+mDurationMillis));

                // Starts polling. The runnable reposts itself every PROGRESS_INTERVAL_DELAY ms
                // until the end time passes or endProgressCallback removes it.
                mProgressHandler.post(mProgressRunnable);

            }
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Polling stops before the final events, so no progress call arrives after the
                // 100.0 report and onEnd.
                endProgressCallback();
                triggerAnimProgressEvent(mStartingView, mEndingView, 100.0);
                triggerAnimEndEvent(mStartingView, mEndingView);
            }
        });

        mAnimatorSet.start();
    }

    /**
     * end() moves the animators to their final values, so the view lands in its end state instead
     * of stopping mid-morph.
     */
    public void terminate() {
        if (mAnimatorSet != null) {
            mAnimatorSet.end();
        }
        endProgressCallback();
    }

    /**
     * Clears the run window, removes any queued poll and drops the runnable; morph builds a new
     * runnable on every call.
     */
    private void endProgressCallback(){
        mAnimationEndMillis = 0;
        try {
            if(mProgressHandler != null){
                mProgressHandler.removeCallbacks(mProgressRunnable);
                                mProgressRunnable = null;
            }
        } catch (Exception e){

        }
    }


    /**
     * Drops the views, the animator set and their params but keeps the listener, colours, duration
     * and flags, so the instance can be given new views and morphed again.
     */
    public void clearValues() {
        mAnimatorSet = null;
        mRippleDrawable = null;
        mEndingView = null;
        mStartingView = null;
        mStartingViewLayoutParams = null;
    }

    /**
     * Each frame truncates the value to whole pixels, e.g. 150.7 becomes 150, writes it into the
     * stored params and sets them on the view, which requests a new layout.
     */
    private ValueAnimator animateWidth(final float pStartWidth, final float pEndWidth ) {
        Flog.d("MorpheusWidthTAG","startWidth => "+pStartWidth+" endWidth => "+pEndWidth);
        ValueAnimator widthAnim = ValueAnimator.ofFloat(pStartWidth, pEndWidth);
        widthAnim.setDuration(mDurationMillis);
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float val = (Float) (animation.getAnimatedValue());
                mCalculatedWidth = (int) val;
                // The height written here is the height animator's latest value; before that
                // animator has run in this morph, it is whatever the field last held.
                mStartingViewLayoutParams.width = mCalculatedWidth;
                mStartingViewLayoutParams.height = mCalculatedHeight;
                mStartingView.setLayoutParams(mStartingViewLayoutParams);
                Flog.d("MorpheusWidthTAG","start: "+pStartWidth+" end: "+pEndWidth+" current width => "+mStartingView.getWidth());
            }
        });
        return  widthAnim;
    }

    /**
     * Mirrors animateWidth: this writes the new height and reuses the width animator's latest
     * value.
     */
    private ValueAnimator animateHeight(final float pStartHeight ,final float pEndHeight) {
        ValueAnimator heightAnim = ValueAnimator.ofFloat(pStartHeight, pEndHeight);
        heightAnim.setDuration(mDurationMillis);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float val = (Float) (animation.getAnimatedValue());
                mCalculatedHeight = (int) val;
                mStartingViewLayoutParams.height = mCalculatedHeight;
                mStartingViewLayoutParams.width = mCalculatedWidth;
                mStartingView.setLayoutParams(mStartingViewLayoutParams);
            }
        });
        return heightAnim;
    }

    /**
     * Interpolates from mNormalColor, the ripple background's resolved colour, not the view's
     * current background, to the sampled ending colour.
     */
    private ValueAnimator animateColorFade(){
        final float[] from = new float[3], to = new float[3];
        // HSV drops alpha, and HSVToColor returns an opaque colour, so the fade is always fully
        // opaque.
        Color.colorToHSV(mNormalColor, from);
        Color.colorToHSV(mEndingViewColor, to);
        ValueAnimator colorFadeAnim = ValueAnimator.ofFloat(0, 1);
        colorFadeAnim.setDuration(mDurationMillis);
        final float[] hsv = new float[3];

        colorFadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Hue moves in a straight line, with no wrap, e.g. red (hue 0) to blue (hue 240)
                // passes green (hue 120) at fraction 0.5.
                hsv[0] = from[0] + (to[0] - from[0])* animation.getAnimatedFraction();
                hsv[1] = from[1] + (to[1] - from[1])* animation.getAnimatedFraction();
                hsv[2] = from[2] + (to[2] - from[2])* animation.getAnimatedFraction();
                mCurrentFadingColor = Color.HSVToColor(hsv);
                // Uses the radius the corner listener most recently wrote, so the shape keeps pace
                // with the fade.
                mStartingView.setBackground(Drawables.getSelectableDrawableFor(mCornerRadius, mCurrentFadingColor, mPressedColor, mRippleColor));

            }
        });

        return colorFadeAnim;
    }

    private ValueAnimator animateBackgroundDrawableShape(float pStartRadius, float pEndRadius) {
        ValueAnimator cornerAnimation = ValueAnimator.ofFloat(pStartRadius, pEndRadius);
        cornerAnimation.setDuration(mDurationMillis);
        cornerAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Writes the shared radius, which the colour-fade listener also reads, and which
                // stays at the end radius after the run.
                mCornerRadius = (Float) animation.getAnimatedValue();
                // With the colour fade on, its listener paints the background too, so whichever
                // of the two runs last in a frame paints the current radius and colour.
                if (mWithColorFade) {
                    mAnimatedRippleDrawable = Drawables.getSelectableDrawableFor(mCornerRadius, mCurrentFadingColor, mPressedColor, mRippleColor);
                } else {
                    mAnimatedRippleDrawable = Drawables.getSelectableDrawableFor(mCornerRadius, mNormalColor, mPressedColor, mRippleColor);
                }
                mStartingView.setBackground(mAnimatedRippleDrawable);
            }
        });

        return cornerAnimation;
    }

    // custom comparator to sort the values in descending order
    private Map<String, Float> sortMap(Map<String, Float> map){
        Arrays.sort(map.entrySet().toArray(), new Comparator<Object>() {
            public int compare(Object o1, Object o2) {
                return ((Map.Entry<String, Integer>) o2).getValue().compareTo(((Map.Entry<String, Integer>) o1).getValue());
            }
        });
        return map;
    }

    /**
     * Returns the entries in a LinkedHashMap sorted by ascending value, so the largest value comes
     * last, e.g. {a=3, b=1, c=2} gives b, c, a; returns null, not an empty set, for an empty map.
     */
    private Set<Map.Entry<String, Float>>  getHighestEntry(HashMap<String, Float> map){
        if(!map.isEmpty()) {
            Set<Map.Entry<String, Float>> entries = map.entrySet();
            TreeMap<String, Float> sortedTree = new TreeMap<String, Float>(map);
            Set<Map.Entry<String, Float>> sortedEntries = sortedTree.entrySet();

            Comparator<Map.Entry<String, Float>> byMapValues = new Comparator<Map.Entry<String, Float>>() {
                @Override
                public int compare(Map.Entry<String, Float> left, Map.Entry<String, Float> right) {
                    return left.getValue().compareTo(right.getValue());
                }
            };

            // Sort method needs a List, so let's first convert Set to List in Java
            List<Map.Entry<String, Float>> listOfEntries = new ArrayList<Map.Entry<String, Float>>(entries);
            // sorting HashMap by values using comparator
            Collections.sort(listOfEntries, byMapValues);
            LinkedHashMap<String, Float> sortedByValue = new LinkedHashMap<String, Float>(listOfEntries.size());
            // copying entries from List to Map
            for (Map.Entry<String, Float> entry : listOfEntries) {
                sortedByValue.put(entry.getKey(), entry.getValue());
            }
            Set<Map.Entry<String, Float>> resultEntrySet = sortedByValue.entrySet();
            List<String> list  = new ArrayList<>();
            // Iterate
            for(Map.Entry<String, Float> entry : resultEntrySet){
                // Prints each entry to standard output as key ==> value, in ascending value order.
                System.out.println(entry.getKey() + " ==> " + entry.getValue());
                list.add(entry.getKey()+";"+entry.getValue());
            }
            return resultEntrySet;
        }
        return null;
    }
}
