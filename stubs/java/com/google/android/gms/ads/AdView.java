// A plain stand-in for the AdMob ad service (com.google.android.gms.ads): not the real SDK, it
// shows no ads. Only the members the app calls exist.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain placeholder banner. loadAd reports onAdLoaded on the main thread, to the listener set
 * by the time the posted callback runs. After destroy() nothing is reported.
 */
public class AdView extends View {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private boolean mDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (mDestroyed) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The standard 320x50 dp banner, its height scaled to the width it gets (a plain View would
     * fill the parent); exact sizes and minimum sizes from the layout are kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(Math.max(getSuggestedMinimumWidth(),
                (int) (320 * getResources().getDisplayMetrics().density)), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(Math.max(getSuggestedMinimumHeight(), width * 50 / 320),
                heightMeasureSpec));
    }

    /**
     * A plain grey placeholder where an ad would be.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
    }
}
