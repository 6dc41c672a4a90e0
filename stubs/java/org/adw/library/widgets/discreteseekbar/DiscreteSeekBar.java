// A small replacement for org.adw.library.widgets.discreteseekbar (discreteseekbar), which no
// package registry here serves. It wraps a platform SeekBar and keeps only the members the app
// calls.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A seek bar over the whole numbers min..max (0..100 unless the layout sets the optional
 * dsb_min, dsb_max and dsb_value attributes). The listener gets the value, not the raw position,
 * and hears a user's drag as start, changes with fromUser true, then stop.
 */
public class DiscreteSeekBar extends FrameLayout {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int mMin = 0;
    private int mMax = 100;
    private final SeekBar mSeekBar;
    private OnProgressChangeListener mListener;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int value = mMin;
        // Read by name, so no styleable is needed; the attributes only work if the app's
        // resources declare them.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("dsb_min".equals(name)) {
                    mMin = attrs.getAttributeIntValue(i, mMin);
                } else if ("dsb_max".equals(name)) {
                    mMax = attrs.getAttributeIntValue(i, mMax);
                } else if ("dsb_value".equals(name)) {
                    value = attrs.getAttributeIntValue(i, value);
                }
            }
        }
        if (mMax < mMin) {
            mMax = mMin;
        }

        mSeekBar = new SeekBar(context);
        // The platform SeekBar always starts at 0 (setMin needs API 26), so it holds value - min.
        mSeekBar.setMax(mMax - mMin);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        setProgress(value);
        // android:enabled="false" in the layout disables this view without calling setEnabled.
        mSeekBar.setEnabled(isEnabled());

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(DiscreteSeekBar.this, progress + mMin, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(DiscreteSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(DiscreteSeekBar.this);
                }
            }
        });
    }

    /**
     * Values outside min..max are clamped. A change is reported with fromUser false.
     */
    public void setProgress(int value) {
        int clamped = Math.max(mMin, Math.min(mMax, value));
        mSeekBar.setProgress(clamped - mMin);
    }

    public int getProgress() {
        return mSeekBar.getProgress() + mMin;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    /**
     * A disabled bar ignores touches.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
    }
}
