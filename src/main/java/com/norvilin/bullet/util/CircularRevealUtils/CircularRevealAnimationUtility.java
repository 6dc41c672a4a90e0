/*
 * Runs a circular reveal or hide on a child view with the platform ViewAnimationUtils, centered on
 * a corner or the middle of a root view. displayCircularReveal stores the views, mode and corner
 * in fields. It then either computes the center and radii at once, or defers that work to a
 * one-shot global layout listener if waitForTheLayoutToDraw(true) was set beforehand.
 * calculateValues writes mX, mY and the radii that showCircularRevealAnimationCustom passes on.
 * The show and hide helpers then toggle visibility and forward start, end, shown and hidden events
 * to the optional listener. Duration, waiting and the listener must be set before
 * displayCircularReveal is called to affect that run.
 */
package com.norvilin.bullet.util.CircularRevealUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

import com.norvilin.bullet.util.Base.Base;

public class CircularRevealAnimationUtility {
    private final String TAG = "CircularAnimTAG";
    private final int DEFAULT_ANIMATION_DURATION = 500;

    //-----------------------------------------------empty spaces-----------------------------------
    private Animator mRevealAnimator = null;
    private ViewTreeObserver mViewTreeObserver;
    private View mRootLayoutView = null;
    private View mInitialView = null;
    //-----------------------------------------------options----------------------------------------
    private long mAnimDuration = DEFAULT_ANIMATION_DURATION;
    private int mMode = RevealMode.DEFAULT; //0 - default, 1 - show, 2 - hide
    private int mCorner = RevealCorner.CENTER;
    /**
     * mX and mY are the reveal center and mStartRadius and mEndRadius its radii, all written by
     * calculateValues. They keep their previous values when the corner matches no branch, such as
     * CUSTOM.
     */
    private int mX = 0;
    private int mY = 0;
    private float mStartRadius = 0;
    private float mEndRadius = 0;
    /**
     * When true, displayCircularReveal defers the calculation and the animation until the root
     * view's next global layout pass instead of running them immediately.
     */
    private boolean mWaitToDraw = false;
    private boolean mHideInitialViewIfLayoutDrawn  = false;
    //---------------------------------------------animation event listener-------------------------
    private OnCircularAnimationListener mCircularAnimListener = null;
    //-----------------------------------------------methods----------------------------------------
    public interface OnCircularAnimationListener {
        /**
         * Called from the animator listeners: onStart when the animation begins, then onEnd
         * followed by onShown or onHidden depending on whether the view was revealed or concealed.
         */
        void onStart(View pView);
        void onEnd(View pView);
        void onHidden(View pView);
        void onShown(View pView);
    }

    public CircularRevealAnimationUtility()
    {
        mCircularAnimListener = null;
    }


    /**
     * Display a cool circular reveal animation on a view
     * @param pRootView root layout view e.g. LinearLayout
     * @param pInitialView child View for which the animation should be applied
     * @param pCorner    point from where the animation should be started
     * @param pMode      default|show|hide, if 0 automatically hide/show depending on the current visibility
     */
    public void displayCircularReveal(View pRootView, View pInitialView, int pCorner, int pMode)
    {
            // The arguments are stored before validation so that the deferred layout callback can
            // read them later; each call overwrites the previous run's values.
            mRootLayoutView = pRootView;
            mInitialView = pInitialView;
            mMode = pMode;
            mCorner = pCorner;

            try {

                // Circular reveal needs API 21 (Lollipop). On older versions, as with null views,
                // the exception thrown here is caught at the end of this method and nothing is
                // animated.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    throw new NoSuchMethodException("EXCEPTION: pRootView && pInitialView must not be null!!");
                }


                if (Base.isNull(pRootView) || (Base.isNull(pInitialView)))
                {
                    throw new NullPointerException("EXCEPTION: pRootView && pInitialView must not be null!!");
                }

                //start immediately
                if(!mWaitToDraw)
                {
                    // Uses the root's current bounds, so the root must already be laid out. Before
                    // layout the bounds are zero, which makes the end radius 0.
                    this.calculateValues(mRootLayoutView, pCorner);

                    showCircularRevealAnimationCustom(mRootLayoutView, mInitialView, mX, mY, mStartRadius, mEndRadius, mMode);
                }
                //wait for the view to be rendered
                else
                {
                    initLayoutDrawnListenerAndWait(mRootLayoutView);
                }

            } catch (Exception pException) {
            }
    }

    public void setOnCircularAnimationListener(OnCircularAnimationListener pListener)
    {
        mCircularAnimListener = pListener;
    }



    public void clearOnCircularAnimationListener()
    {
        mCircularAnimListener = null;
    }



    public void setAnimDuration(long pMilliseconds)
    {
        // Zero or negative durations are ignored, and the previously set value stays in effect.
        if(pMilliseconds > 0)
        {
            mAnimDuration = pMilliseconds;
        }
    }



    public void waitForTheLayoutToDraw(boolean pWaitToDraw)
    {
        mWaitToDraw = pWaitToDraw;
    }



    /**
     * Registers a listener on the root view's ViewTreeObserver. The listener fires on the next
     * layout pass, then computes the values and starts the animation.
     */
    private void initLayoutDrawnListenerAndWait(final View pRootView)
    {
        mViewTreeObserver = mRootLayoutView.getViewTreeObserver();

        mViewTreeObserver.addOnGlobalLayoutListener(

                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Removed first so that it runs only once; otherwise every later layout
                        // pass would start the animation again.
                        pRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                        // Reads mCorner, mInitialView and mMode at callback time, so a second
                        // displayCircularReveal call made before layout changes which view, corner
                        // and mode this callback uses.
                        calculateValues(pRootView, mCorner);
                        showCircularRevealAnimationCustom(mRootLayoutView, mInitialView, mX, mY, mStartRadius, mEndRadius, mMode);
                    }
                }
        );
    }


    public void setDefaultAnimDuration()
    {
        this.mAnimDuration = DEFAULT_ANIMATION_DURATION;
    }



    /**
     * Public entry point that skips calculateValues, so callers supply their own center and radii.
     * In DEFAULT mode a GONE view is shown and any other visibility, including INVISIBLE, is
     * hidden. Mode values other than 0, 1 and 2 do nothing.
     */
    public void showCircularRevealAnimationCustom(View pRootLayoutView, View pInitialView, int pX, int pY, float pStartRadius, float pEndRadius, int pMode)
    {
        if(pMode == RevealMode.DEFAULT)
        {
             //hide if visible otherwise show
             if(pInitialView.getVisibility() == View.GONE)
             {
                 displayShowCircularAnim(pInitialView, pX, pY, pStartRadius, pEndRadius);
             }
             else
             {
                 displayHideCircularAnim(pInitialView, pX, pY, pStartRadius, pEndRadius);
             }
        }
        else if(pMode == RevealMode.SHOW)
        {
            displayShowCircularAnim(pInitialView, pX, pY, pStartRadius, pEndRadius);
        }
        else if(pMode == RevealMode.HIDE)
        {
            displayHideCircularAnim(pInitialView, pX, pY, pStartRadius, pEndRadius);
        }
    }


    /**
     * Chooses the reveal center from the root's edges and sets the end radius to twice the root's
     * larger side, which exceeds its diagonal, so the circle covers the whole root from any of
     * these points. Example: a 400x800 root at left 0 and top 0 with CENTER gives center (200,
     * 400) and end radius 1600.
     */
    private void calculateValues(View pRootLayoutView, int pCorner)
    {
        if(pCorner == RevealCorner.BOTTOM_RIGHT)
        {
             mX = pRootLayoutView.getRight();
             mY = pRootLayoutView.getBottom();
             mStartRadius = 0;
             mEndRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;
        }
        else if(pCorner == RevealCorner.BOTTOM_LEFT)
        {
             mX = pRootLayoutView.getLeft();
             mY = pRootLayoutView.getBottom();
             mStartRadius = 0;
             mEndRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;
        }
        else if(pCorner == RevealCorner.TOP_RIGHT)
        {
             mX = pRootLayoutView.getRight();
             mY = pRootLayoutView.getTop();
             mStartRadius = 0;
             mEndRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;
        }
        else if(pCorner == RevealCorner.TOP_LEFT)
        {
             mX = pRootLayoutView.getLeft();
             mY = pRootLayoutView.getTop();
             mStartRadius = 0;
             mEndRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;
        }
        else if(pCorner == RevealCorner.CENTER)
        {
            mX = (pRootLayoutView.getLeft() + pRootLayoutView.getRight()) / 2;
            mY = (pRootLayoutView.getTop() + pRootLayoutView.getBottom()) / 2;
            mStartRadius = 0;
            mEndRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;
        }
    }


    /**
     * Grows the clip circle from pStartRadius to pEndRadius. The view is made VISIBLE in
     * onAnimationStart so that it appears as the circle starts to grow rather than before.
     */
    private void displayShowCircularAnim(final View pInitialView, int pX, int pY, float pStartRadius, float pEndRadius)
    {
        mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView,
                                                                        pX,
                                                                        pY,
                                                                        pStartRadius,
                                                                        pEndRadius);

        mRevealAnimator.setDuration(this.mAnimDuration);

        mRevealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                pInitialView.setVisibility(View.VISIBLE);

                triggerAnimStartEvent(pInitialView);
            }



            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                triggerAnimEndEvent(pInitialView);
                triggerAnimShowEvent(pInitialView);

                // mRevealAnimator is read when this callback runs, so it refers to whichever
                // animator was created last, not necessarily this one.
                animation.cancel();
                mRevealAnimator.end();

            }
        });

        mRevealAnimator.start();
    }

    private void displayHideCircularAnim(final View pInitialView, int pX, int pY, float pStartRadius, float pEndRadius)
    {
        // The radii are swapped so the circle shrinks from pEndRadius to pStartRadius. The view
        // stays on screen until onAnimationEnd sets it GONE, which is the state DEFAULT mode
        // checks later to choose a show.
        mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, pX, pY, pEndRadius, pStartRadius);
        mRevealAnimator.setDuration(this.mAnimDuration);

        mRevealAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                pInitialView.setVisibility(View.GONE);

                triggerAnimEndEvent(pInitialView);
                triggerAnimHiddenEvent(pInitialView);

                animation.cancel();
                mRevealAnimator.end();
            }



            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                triggerAnimStartEvent(pInitialView);
            }
        });

        mRevealAnimator.start();
    }



    /**
     * All four trigger methods check for a listener, so events are dropped when none is set or
     * after clearOnCircularAnimationListener.
     */
    private void triggerAnimStartEvent(View pView)
    {
        if(mCircularAnimListener != null)
        {
            mCircularAnimListener.onStart(pView);
        }
    }



    private void triggerAnimEndEvent(View pView)
    {
        if(mCircularAnimListener != null)
        {
            mCircularAnimListener.onEnd(pView);
        }
    }



    private void triggerAnimHiddenEvent(View pView)
    {
        if(mCircularAnimListener != null)
        {
            mCircularAnimListener.onHidden(pView);
        }
    }



    private void triggerAnimShowEvent(View pView)
    {
        if(mCircularAnimListener != null)
        {
            mCircularAnimListener.onShown(pView);
        }
    }



    /**
     * Applies the same toggle as DEFAULT mode with a CENTER corner, but computes the values
     * locally and does not touch the fields. It only changes visibility and fires no listener
     * events.
     */
    private void displayCircularRevealAnimationFromCenter(View pRootLayoutView, final View pInitialView)
    {
        int cx = (pRootLayoutView.getLeft() + pRootLayoutView.getRight()) / 2;
        int cy = (pRootLayoutView.getTop() + pRootLayoutView.getBottom()) / 2;

        float startRadius = 0.0f;
        float endRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;


        // GONE selects the growing reveal; VISIBLE or INVISIBLE selects the shrinking hide.
        if(pInitialView.getVisibility() == View.GONE)
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, startRadius, endRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    pInitialView.setVisibility(View.VISIBLE);
                }


            });

            mRevealAnimator.start();
        }
        else
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, endRadius, startRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    pInitialView.setVisibility(View.GONE);
                }


            });

            mRevealAnimator.start();
        }
    }




    /**
     * The center x is fixed at 0 and y is the root's bottom edge. The GONE check picks show or
     * hide exactly as in the center variant, with no listener events.
     */
    private void displayCircularRevealAnimationFromBottomLeft(View pRootLayoutView, final View pInitialView)
    {
        int cx = 0;
        int cy = pRootLayoutView.getBottom();

        float startRadius = 0.0f;
        float endRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;

        if(pInitialView.getVisibility() == View.GONE)
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, startRadius, endRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    pInitialView.setVisibility(View.VISIBLE);
                }


            });

            mRevealAnimator.start();
        }
        else
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, endRadius, startRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    pInitialView.setVisibility(View.GONE);
                }


            });

            mRevealAnimator.start();
        }
    }



    /**
     * Uses the root's right and bottom edges as the center, with the same local radius calculation
     * and the same GONE-based toggle.
     */
    private void displayCircularRevealAnimationFromBottomRight(View pRootLayoutView, final View pInitialView)
    {
        int cx = pRootLayoutView.getRight();
        int cy = pRootLayoutView.getBottom();

        float startRadius = 0.0f;
        float endRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;

        if(pInitialView.getVisibility() == View.GONE)
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, startRadius, endRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    pInitialView.setVisibility(View.VISIBLE);
                }


            });

            mRevealAnimator.start();
        }
        else
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, endRadius, startRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    pInitialView.setVisibility(View.GONE);
                }


            });

            mRevealAnimator.start();
        }
    }



    /**
     * Uses the root's left and top edges as the center, with the same local radius calculation and
     * the same GONE-based toggle.
     */
    private void displayCircularRevealAnimationFromTopLeft(View pRootLayoutView, final View pInitialView)
    {
        int cx = pRootLayoutView.getLeft();
        int cy = pRootLayoutView.getTop();

        float startRadius = 0.0f;
        float endRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;

        if(pInitialView.getVisibility() == View.GONE)
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, startRadius, endRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    pInitialView.setVisibility(View.VISIBLE);
                }


            });

            mRevealAnimator.start();
        }
        else
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, endRadius, startRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    pInitialView.setVisibility(View.GONE);
                }


            });

            mRevealAnimator.start();
        }
    }



    /**
     * Uses the root's right and top edges as the center, with the same local radius calculation
     * and the same GONE-based toggle.
     */
    private void displayCircularRevealAnimationFromTopRight(View pRootLayoutView, final View pInitialView)
    {
        int cx = pRootLayoutView.getRight();
        int cy = pRootLayoutView.getTop();

        float startRadius = 0.0f;
        float endRadius = Math.max(pRootLayoutView.getWidth(), pRootLayoutView.getHeight()) * 2.0f;

        if(pInitialView.getVisibility() == View.GONE)
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, startRadius, endRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    pInitialView.setVisibility(View.VISIBLE);
                }


            });

            mRevealAnimator.start();
        }
        else
        {
            mRevealAnimator = ViewAnimationUtils.createCircularReveal(pInitialView, cx, cy, endRadius, startRadius);
            mRevealAnimator.setDuration(this.mAnimDuration);

            mRevealAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    pInitialView.setVisibility(View.GONE);
                }


            });

            mRevealAnimator.start();
        }
    }
}
