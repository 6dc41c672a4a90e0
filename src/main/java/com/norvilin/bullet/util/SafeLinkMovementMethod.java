/*
 * Wraps the framework's link handling for TextViews so that a tap on a link whose target no
 * installed app can open is logged and dropped instead of escaping from touch handling.
 * getInstance() lazily creates one shared object and returns it to every caller.
 */
package com.norvilin.bullet.util;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that ignores a tapped link no installed app can open, instead of crashing.
 */
public class SafeLinkMovementMethod extends LinkMovementMethod {

    public static final String TAG = "SafeLinkMovementMethodTAG";
    private static SafeLinkMovementMethod mInstance;

    /**
     * Created on the first call and returned unchanged afterwards; the class adds no fields of its
     * own, so one object can serve every TextView.
     */
    public static MovementMethod getInstance() {
        if (mInstance == null) {
            mInstance = new SafeLinkMovementMethod();
        }
        return mInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            // The parent finds the touched ClickableSpan and runs it on release; a URL span opens
            // its target by starting an activity, which is where ActivityNotFoundException comes
            // from.
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            Flog.a(TAG, "no activity to open the link -> " + e.toString());
            // False reports the event as not handled by link handling.
            return false;
        }
    }
}
