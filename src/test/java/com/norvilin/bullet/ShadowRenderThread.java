package com.norvilin.bullet;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.view.RenderNodeAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Plays the device's render thread, which is what finishes a circular reveal (a RenderNodeAnimator)
 * and which Robolectric's native graphics lack: once a started animator's delay and duration have
 * passed on the main looper's clock, it gets the finish call a device would give it.
 */
@Implements(value = RenderNodeAnimator.class, isInAndroidSdk = false)
public class ShadowRenderThread {
    @RealObject
    private RenderNodeAnimator mAnimator;

    @Implementation
    protected void invalidateParent(boolean forceRedraw) {
        reflector(AnimatorReflector.class, mAnimator).invalidateParent(forceRedraw);
        if (!mAnimator.isRunning()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAnimator.isRunning()) {
                    ReflectionHelpers.callInstanceMethod(mAnimator, "onFinished");
                }
            }
        }, mAnimator.getStartDelay() + mAnimator.getDuration());
    }

    @ForType(RenderNodeAnimator.class)
    interface AnimatorReflector {
        @Direct
        void invalidateParent(boolean forceRedraw);
    }
}
